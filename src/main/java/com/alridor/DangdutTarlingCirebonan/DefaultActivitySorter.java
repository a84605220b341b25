/*
 * Scores share-target activities against the choice history and reorders the caller's own list in
 * place. The final order comes from the natural ordering of ActivityEntry.
 */
package com.alridor.DangdutTarlingCirebonan;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weighs each activity by the history records of its package, newest first, each older record
 * counting 0.95 times the one after it, then sorts the heaviest first.
 */
final class DefaultActivitySorter implements ActivitySorter {
    private static final float WEIGHT_DECAY = 0.95f;
    /**
     * This map is reused and cleared on each sort. It maps a package name to its entry, so when
     * two activities share a package, only the later one collects weight.
     */
    private final Map packageToEntry = new HashMap();

    DefaultActivitySorter(ActivityChooserModel model) {
    }

    @Override
    public final void sort(List activities, List historicalRecords) {
        Map packageToEntry = this.packageToEntry;
        packageToEntry.clear();
        int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            ActivityEntry entry = (ActivityEntry) activities.get(i);
            entry.weight = 0.0f;
            packageToEntry.put(entry.resolveInfo.activityInfo.packageName, entry);
        }
        float recordWeight = 1.0f;
        // Worked example with records A, B, A (A newest): A gets 1 + 0.9025 and B gets 0.95.
        // Records whose package has no entry do not advance the decay.
        for (int i = historicalRecords.size() - 1; i >= 0; i--) {
            HistoryRecord record = (HistoryRecord) historicalRecords.get(i);
            ActivityEntry entry = (ActivityEntry) packageToEntry.get(record.activity.getPackageName());
            if (entry != null) {
                entry.weight += record.weight * recordWeight;
                recordWeight *= WEIGHT_DECAY;
            }
        }
        Collections.sort(activities);
    }
}
