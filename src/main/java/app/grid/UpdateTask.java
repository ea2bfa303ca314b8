/*
 * Refreshes a GridView shortly after the task starts: the background step only waits, and the
 * refresh then runs through onPostExecute on the UI thread.
 */
package app.grid;

import android.os.AsyncTask;

class UpdateTask extends AsyncTask<String, Void, Void> {
    GridView gridView;

    // short delay before the view is refreshed on the UI thread
    @Override
    protected Void doInBackground(final String... params) {
        try {
            Thread.sleep(50L);
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        this.updateView(result);
    }

    public UpdateTask(GridView gridView) {
        this.gridView = gridView;
    }

    /**
     * Any exception thrown by OnUpdateView is swallowed and not reported.
     */
    protected void updateView(final Void result) {
        try {
            this.gridView.OnUpdateView();
        } catch (Exception ex) {
        }
    }
}
