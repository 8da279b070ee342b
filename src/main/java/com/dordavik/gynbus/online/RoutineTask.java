/*
 * Wraps AsyncTask so its pre-execute, progress and post-execute steps are forwarded to an optional
 * listener, checked for null at each step. Subclasses supply the background work; the default
 * doInBackground returns null.
 */
package com.dordavik.gynbus.online;

import android.os.AsyncTask;

public class RoutineTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected OnAsyncTaskListener listener;

    public OnAsyncTaskListener getListener() {
        return listener;
    }

    public void setListener(OnAsyncTaskListener listener) {
        this.listener = listener;
    }

    public interface OnAsyncTaskListener {
        void onTaskInited();

        void onTaskProgress(Object object);

        void onTaskFinished();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener != null) {
            listener.onTaskInited();
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);

        if (listener != null) {
            // Only the first progress value is forwarded; publishing with no values would throw
            // ArrayIndexOutOfBoundsException here.
            listener.onTaskProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onTaskFinished();
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }
}
