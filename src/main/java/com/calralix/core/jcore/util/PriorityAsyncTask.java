package com.calralix.core.jcore.util;

import android.os.AsyncTask;

/**
 * The background task the controls run their short delays and panel work on.
 */
public abstract class PriorityAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
