/*
 * Shows bus lines as "code - name" rows and filters them by typed text. It keeps two lists:
 * linhas, the full set the filter searches, and flinhas, the visible subset the rows read. Each
 * setter puts the same list in both. The allLinhas flag records whether the full line list or the
 * recent one is loaded.
 */
package com.dordavik.gynbus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.models.Linha;

import java.util.ArrayList;
import java.util.Locale;

public class LastLinhasAdapter extends ArrayAdapter<Linha> implements Filterable {
	private ArrayList<Linha> linhas, flinhas;
	private Context context;
	private LayoutInflater inflater;
	private boolean allLinhas = false;
	
	public LastLinhasAdapter(Context context, ArrayList<Linha> linhas) {
		super(context, 0);
		this.context = context;
		this.linhas = linhas;
		this.flinhas = linhas;

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.layout_search_list, null);
		}

		TextView text = (TextView) vi.findViewById(R.id.infoName);
		text.setText(flinhas.get(position).getCodigo() + " - " + flinhas.get(position).getNome());

		return vi;
	}

	/**
	 * Acts only when the full list is loaded, so repeated calls with recent lines do nothing until
	 * setAllLinhas or setForceAllLinhas runs again.
	 */
	public void setLastLinhas(ArrayList<Linha> linhas){
		if(allLinhas) {
			allLinhas = false;
			this.linhas = linhas;
			this.flinhas = linhas;
			notifyDataSetChanged();
		}
	}

	/**
	 * Skipped when the full list is already loaded; setForceAllLinhas below replaces it regardless
	 * of the flag.
	 */
	public void setAllLinhas(ArrayList<Linha> linhas){
		if(allLinhas == false){
			allLinhas = true;
			this.linhas = linhas;
			this.flinhas = linhas;
			notifyDataSetChanged();
		}
	}

	public void setForceAllLinhas(ArrayList<Linha> linhas){
			allLinhas = true;
			this.linhas = linhas;
			this.flinhas = linhas;
			notifyDataSetChanged();

	}

    @Override
    public Linha getItem(int position) {
        return flinhas.get(position);
    }

    @Override
    public int getCount() {
        if (flinhas != null) {
            return flinhas.size();
        }
        return 0;
    }
    
    private Filter myFilter = new Filter() {
		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults oReturn = new FilterResults();
			ArrayList<Linha> results = new ArrayList<Linha>();

			// A null constraint leaves values null and count 0, so publishResults sets flinhas to
			// null and getCount then reports 0.
			if (constraint != null && linhas != null) {
				String query = constraint.toString().toLowerCase(new Locale("pt-br"));
				int resultsSize = linhas.size();
				for (int i = 0; i < resultsSize; i++) {
					Linha linha = linhas.get(i);

					// Names and the typed text are both lowercased, so capitals match too.
					if (linha.getNome().toLowerCase(new Locale("pt-br")).contains(query) || linha.getCodigo().contains(constraint)) {
						// The line code is checked against the text as typed, without lowercasing,
						// unlike the name.
						results.add(linha);
					}
				}
				oReturn.values = results;
				oReturn.count = results.size();
			}
			return oReturn;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			flinhas = (ArrayList<Linha>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			}else {
				// With no matches the list is marked invalid rather than only changed.
				notifyDataSetInvalidated();
			}
		}
		
	};
	
	@Override
	public Filter getFilter() {
		return myFilter;
	}
}
