/*
 * Receives ringtone service broadcasts for Audio133650. onReceive compares the action with the
 * RINGTONE_SET and ERROR names, but no match changes any state or the activity.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio133650SetRingtoneReceiver extends BroadcastReceiver {

		final Audio133650 activity;

		public Audio133650SetRingtoneReceiver(Audio133650 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (!"com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.alridor.DangdutTarlingCirebonan.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
