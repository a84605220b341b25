/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts and ignores both. The
 * activity it holds is never used.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio133657SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio133657 activity;
	
	public Audio133657SetRingtoneReceiver( Audio133657 tarlingActivity )
	{
		super();
		
		activity = tarlingActivity;
	}
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();
		// equals is called on the constant, so a null action matches neither branch.
		if( "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_SET".equals( action ) )
		{
			// Nothing to do.
		}
		else if( "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.ERROR".equals( action ) )
		{
			// Nothing to do.
		}
	}
}
