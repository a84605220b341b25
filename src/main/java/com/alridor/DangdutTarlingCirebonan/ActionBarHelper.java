/*
 * Works out once per instance whether the home button should act as "up", then returns the saved
 * answer without looking up the parent again.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.app.Activity;

public final class ActionBarHelper {
    private boolean homeAsUp;
    private boolean homeAsUpChecked;

    public final boolean isHomeAsUpEnabled(final Activity activity, final String theme) {
        if (!homeAsUpChecked) {
            // True unless the theme is exactly "none" and no parent activity is found. For
            // example, theme "none" with a parent found still gives true.
            homeAsUp = !"none".equals(theme) || ParentActivityHelper.findParent(activity) != null;
            homeAsUpChecked = true;
        }
        return homeAsUp;
    }
}
