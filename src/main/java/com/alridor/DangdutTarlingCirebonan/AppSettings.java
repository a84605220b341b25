package com.alridor.DangdutTarlingCirebonan;

import android.os.Environment;

/**
 * Flags of the download cache. The two task flags have no preference behind them.
 */
final class AppSettings {
    private AppSettings() {
    }

    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** true: a cached entry keeps its mark while its file exists. */
    static boolean isCacheEnabled() {
        return true;
    }

    /** true: QUEUED entries are started again by the cache-sync tasks. */
    static boolean isAllConcurrent() {
        return false;
    }
}
