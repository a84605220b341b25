package com.alridor.DangdutTarlingCirebonan;

import android.app.Activity;

/**
 * Theme hook of the screens. The theme comes from the manifest, so there is nothing to apply.
 */
final class ThemeHelper {
    private ThemeHelper() {
    }

    static void apply(Activity a) {
    }
}
