package com.alridor.DangdutTarlingCirebonan;

/**
 * Told when an activity is chosen; returning true cancels the launch.
 */
interface ChooseListener {
    boolean onChoose();
}
