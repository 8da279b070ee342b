/*
 * Base task whose subclasses put their API work in doApiInBackground. An ApiException is posted to
 * the main thread, going to the exception listener when one is set and otherwise to
 * onApiException, and is recorded with Crashlytics. A NullPointerException is recorded and printed
 * with no callback. Either way the task is cancelled, so AsyncTask calls onCancelled instead of
 * onPostExecute with the null result.
 */
package com.dordavik.gynbus.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordavik.gynbus.api.ApiException;
import com.dordavik.gynbus.api.OnApiExceptionListener;

public abstract class ApiAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private OnApiExceptionListener exceptionListener;

    protected abstract Result doApiInBackground(Params... params) throws ApiException;

    @SuppressWarnings("unused")
    protected void onApiException(ApiException e){ }

    /**
     * Final, so subclasses cannot bypass the exception handling.
     */
    @Override
    protected final Result doInBackground(Params... args) {
        try {

            return doApiInBackground(args);

        } catch (final ApiException e) {

            //CHAMADA NA UI THREAD
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
					// The listener is read when the posted runnable runs on the main thread, not
					// when the exception was caught.
					if(getExceptionListener() != null) {
						getExceptionListener().onApiException(e);
					} else {
						onApiException(e);
					}
                }
            });

            //cancelamos o retorno
            cancel(true);
            FirebaseCrashlytics.getInstance().recordException(e);
        }catch (NullPointerException npe){
        	FirebaseCrashlytics.getInstance().recordException(npe);
			npe.printStackTrace();
			cancel(true);
		}

        //deve ser cancelado
        return null;
    }

	public OnApiExceptionListener getExceptionListener() {
		return exceptionListener;
	}

	public void setExceptionListener(OnApiExceptionListener exceptionListener) {
		this.exceptionListener = exceptionListener;
	}
}
