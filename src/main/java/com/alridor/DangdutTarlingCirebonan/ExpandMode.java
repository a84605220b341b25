package com.alridor.DangdutTarlingCirebonan;

/**
 * How a built playlist is expanded; kept on the playlist, read by nothing.
 */
enum ExpandMode {
    AUTOMATIC
}
