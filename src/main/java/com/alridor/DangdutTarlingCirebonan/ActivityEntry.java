package com.alridor.DangdutTarlingCirebonan;

import android.content.pm.ResolveInfo;

/**
 * One activity that resolves the model's intent, with the weight the sorter gave it.
 */
final class ActivityEntry implements Comparable<ActivityEntry> {
    final ResolveInfo resolveInfo;
    float weight;

    ActivityEntry(ActivityChooserModel model, ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    // Heavier entries come first.
    @Override
    public int compareTo(ActivityEntry another) {
        return Float.compare(another.weight, this.weight);
    }
}
