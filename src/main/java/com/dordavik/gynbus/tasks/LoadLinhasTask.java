/*
 * Loads every line for autocomplete from the local adapter on the background thread, then on the
 * UI thread logs how many came back, or shows a not-found toast when the adapter returns null.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.data.adapters.LinhasAdapter;
import com.dordavik.gynbus.models.Linha;

import java.util.List;

public class LoadLinhasTask extends UAsyncTask<String, Integer, List<Linha>> {

    private LinhasAdapter linhasDbAdapter;

    public LoadLinhasTask(Context context) {
        super(context);
    }


    @Override
    protected List<Linha> doInBackground(String... args) {

        // A new adapter is built on the background thread on each run.
        linhasDbAdapter = new LinhasAdapter(context);

        return linhasDbAdapter.getAllAutoComplete();
    }

    @Override
    protected void onPostExecute(List<Linha> linhas) {

        super.onPostExecute(linhas);

        // An empty list counts as found and logs 0; only null shows the toast.
        if (linhas != null) {
            Log.v(LOG_TAG, "Numero de Linhas: " + linhas.size());
        } else {
            Log.v(LOG_TAG, "Nenhuma linha encontrado");

            Toast.makeText(context, context.getString(R.string.linhas_nao_encontradas), Toast.LENGTH_SHORT).show();
        }
    }

}
