package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR actions, and unregistered
 * in onStop.
 */
public class Audio133645SetRingtoneReceiver 
  extends BroadcastReceiver {

  // The activity object associated with this receiver.
  final Audio133645 activity;

  // Construct the receiver.
  public Audio133645SetRingtoneReceiver(Audio133645 context) {

    activity = context;
  }

  // Receives the results of the {@link SetRingtoneService}; neither 
  // result is acted upon.
  @Override
  public void onReceive (Context context, Intent intent) {

    String action = intent.getAction();

    // The ERROR comparison's result is discarded, so both actions end without any effect.
    if (!"com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_SET"
        .equals(action)) {
      "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.ERROR".equals(action);
    }
  }
}
