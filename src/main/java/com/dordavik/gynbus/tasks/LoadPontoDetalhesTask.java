/*
 * Loads the full record for the Ponto passed to execute, using a stop adapter built on the
 * background thread. When reloading, it dismisses the progress dialog right after the base class's
 * pre-execute step.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;

import com.dordavik.gynbus.data.adapters.PontosAdapter;
import com.dordavik.gynbus.models.Ponto;

public class LoadPontoDetalhesTask extends UAsyncTask<Ponto, Void, Ponto> {

    private PontosAdapter pontosDbAdapter;
    private boolean reloading = false;

    public LoadPontoDetalhesTask(Context context, boolean reloading) {
        super(context);
        this.reloading = reloading;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Only a reload dismisses the inherited progressDialog; a first load keeps it.
        if (reloading && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Ponto doInBackground(Ponto... args) {

        pontosDbAdapter = new PontosAdapter(context);

        // Only the first argument is used; executing with none throws
        // ArrayIndexOutOfBoundsException.
        return pontosDbAdapter.getPonto(args[0]);
    }

    @Override
    protected void onPostExecute(Ponto ponto) {

        super.onPostExecute(ponto);


    }

}
