/*
 * Matches the two ringtone service broadcast actions by their full strings. Both branches are
 * empty, so no broadcast changes the activity.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of SetRingtoneService.
 */
public class Audio133653SetRingtoneReceiver extends BroadcastReceiver {

	final Audio133653 activity;

	/**
	 * Constructor.
	 * 
	 * @param activity Parent activity.
	 */
	public Audio133653SetRingtoneReceiver(Audio133653 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Any other action falls through both tests and is ignored, just like the matched ones.
		if ("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
