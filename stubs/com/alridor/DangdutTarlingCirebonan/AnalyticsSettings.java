package com.alridor.DangdutTarlingCirebonan;

/*
 * Stand-in for the app's ad/analytics layer (its settings, loaded by the About dialog).
 * That layer is not rebuilt: every method here does nothing.
 */
final class AnalyticsSettings {
    private AnalyticsSettings() {
    }

    static void load() {
    }
}
