package com.alridor.DangdutTarlingCirebonan;

import android.app.Activity;
import android.widget.LinearLayout;

/*
 * Stand-in for the app's ad/analytics layer, which the screens call at each lifecycle step.
 * That layer is not rebuilt: every method here does nothing.
 */
final class ActivityHooks {
    private ActivityHooks() {
    }

    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }

    static void onRestart() {
    }
}
