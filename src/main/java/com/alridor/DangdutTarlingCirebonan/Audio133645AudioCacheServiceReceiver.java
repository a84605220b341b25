package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference, but onReceive ignores every broadcast it receives.
 */
public class Audio133645AudioCacheServiceReceiver
  extends BroadcastReceiver {

  // The activity object associated with this receiver.
  Audio133645 activity;

  // Broadcasts from the {@link AudioCacheService} need no handling here.
  @Override
  public void onReceive (Context context, Intent intent) {
  }
}
