package com.alridor.DangdutTarlingCirebonan;

import android.os.AsyncTask;

/**
 * Common type of the background track-info loads that the screens hold and cancel. A cancelled
 * task delivers nothing.
 */
abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {
}
