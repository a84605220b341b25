package com.alridor.DangdutTarlingCirebonan;

import java.util.List;

/**
 * Orders the model's activity entries using its history records.
 */
interface ActivitySorter {
    void sort(List activities, List historicalRecords);
}
