/*
 * Receives broadcasts with an empty onReceive, so every broadcast is ignored and the activity
 * field goes unused here.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio133655AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio133655 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
