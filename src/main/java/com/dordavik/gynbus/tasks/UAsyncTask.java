/*
 * Base for the app's AsyncTasks, holding the context, a log tag built from the concrete class name
 * and an optional listener. Around the background work it can show a modal progress dialog and
 * dismiss it again. In onPreExecute it opens the dialog when asked to and when the context is a
 * running Activity. onCancelled and onPostExecute dismiss the dialog, and each callback also
 * forwards to the listener.
 */
package com.dordavik.gynbus.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.util.ActivityHelper;

public abstract class UAsyncTask<Params,Progress,Result> extends AsyncTask<Params, Progress, Result> {

    protected String LOG_TAG;
    public Exception exception;

    protected ProgressDialog progressDialog;
    protected Context context;
    protected OnAsyncTaskListener listener;
    /**
     * Defaults to true; subclasses set it before execution to suppress the dialog.
     */
    boolean showRefresh = true;

    public UAsyncTask(Context context) {
        this.context = context;
        LOG_TAG = "UASYNCTASK- "+getClass().getName();
    }

    public UAsyncTask(Context context, OnAsyncTaskListener listener) {
        this.context = context;
        this.listener = listener;
        LOG_TAG = "UASYNCTASK- "+getClass().getName();
    }

    public OnAsyncTaskListener getListener() {
        return listener;
    }

    public void setListener(OnAsyncTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // The dialog is made only once per task, and it cannot be cancelled by the user. A
            // context that is not an Activity throws ClassCastException here, which is caught, so
            // no dialog appears but the listener is still told.
            if(progressDialog == null && ActivityHelper.isRunning((Activity) context) && showRefresh){
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setTitle(R.string.title_loading);
                progressDialog.setMessage(context.getResources().getString(R.string.text_loading));
                progressDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The listener is notified whether or not a dialog was shown.
        if(listener != null) listener.onTaskInited();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(progressDialog != null && ActivityHelper.isRunning((Activity) context)  && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if(listener != null) listener.onTaskCancelled();
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);
        // Only the first progress value reaches the listener; any further values are dropped.
        if(listener != null) listener.onTaskProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if(progressDialog != null && ActivityHelper.isRunning((Activity) context)  && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if(listener != null) listener.onTaskFinished();

    }

    /**
     * This is the callback contract for observers of a task. onTaskInited is called before the
     * work starts, onTaskProgress once for each progress update, and then either onTaskCancelled
     * or onTaskFinished.
     */
    public interface OnAsyncTaskListener {
        public void onTaskInited();
        public void onTaskProgress(Object param);
        public void onTaskCancelled();
        public void onTaskFinished();
    }
}
