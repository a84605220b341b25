package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts. onReceive only calls shouldRefreshCache, which returns
 * false.
 */
public class Audio133657AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio133657 activity;

	@Override
	public void onReceive( Context context, Intent intent )
	{
		Audio133657.shouldRefreshCache();
	}
}
