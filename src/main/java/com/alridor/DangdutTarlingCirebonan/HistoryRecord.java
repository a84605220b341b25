package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;

/**
 * One choice in the share history: the activity chosen, when, and how much it counts.
 */
final class HistoryRecord {
    final ComponentName activity;
    final long time;
    final float weight;

    HistoryRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}
