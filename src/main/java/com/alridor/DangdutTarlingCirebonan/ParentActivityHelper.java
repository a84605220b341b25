package com.alridor.DangdutTarlingCirebonan;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;

/**
 * Finds the parent activity declared in the manifest.
 */
final class ParentActivityHelper {
    private ParentActivityHelper() {
    }

    /** The parent's intent, or null when the manifest names none. Never throws. */
    static Intent findParent(Activity a) {
        try {
            return NavUtils.getParentActivityIntent(a);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
