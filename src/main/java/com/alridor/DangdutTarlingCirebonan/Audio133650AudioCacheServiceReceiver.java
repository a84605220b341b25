/*
 * Calls the static Audio133650.shouldRefreshCache on every broadcast, whatever its action; the
 * intent's extras are never read.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio133650AudioCacheServiceReceiver extends BroadcastReceiver {
		
		Audio133650 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Audio133650.shouldRefreshCache();
		}
	}
