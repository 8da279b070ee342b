/*
 * Shows stops as "code - name" rows and filters them by typed text. pontos is the full list the
 * filter searches and fpontos the visible subset the rows read; setLastPontos replaces both.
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
import com.dordavik.gynbus.models.Ponto;

import java.util.ArrayList;
import java.util.Locale;

public class LastPontosAdapter extends ArrayAdapter<Ponto> implements Filterable{
	private ArrayList<Ponto> pontos, fpontos;
	private Context context;
	private LayoutInflater inflater;
	
	public LastPontosAdapter(Context context, ArrayList<Ponto> pontos) {
		super(context, 0);
		this.context = context;
		this.pontos = pontos;
		this.fpontos = pontos;

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Reuses convertView when given and rewrites only the text, so each row's content comes from
	 * fpontos at this position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.layout_search_list, null);
		}

		TextView text = (TextView) vi.findViewById(R.id.infoName);

		text.setText(fpontos.get(position).getCodigoPonto() + " - " + fpontos.get(position).getName());

		return vi;
	}
	
	/**
	 * Putting the same object in both lists drops any active filter until the filter runs again.
	 */
	public void setLastPontos(ArrayList<Ponto> pontos){
		this.pontos = pontos;
		this.fpontos = pontos;

		notifyDataSetChanged();
	}

	@Override
	public Ponto getItem(int position) {
		// Positions refer to the filtered list, so after filtering a caller gets the stop that is
		// shown, not the one at that index in pontos.
		return fpontos.get(position);
	}

	@Override
	public int getCount() {
		if (fpontos != null) {
			return fpontos.size();
		}
		return 0;
	}
	
	private Filter myFilter = new Filter() {
		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults oReturn = new FilterResults();
			ArrayList<Ponto> results = new ArrayList<>();

			// A null constraint leaves values null and count 0, so publishResults sets fpontos to
			// null and getCount then reports 0.
			if (constraint != null && pontos != null) {
				String query = constraint.toString().toLowerCase(new Locale("pt-br"));
				int resultsSize = pontos.size();

				for (int i = 0; i < resultsSize; i++) {
					Ponto ponto = pontos.get(i);

					// Names and the typed text are both lowercased, so capitals match too. The stop
					// code matches through its string form, for example the input "12" matches code
					// 3125.
					if (ponto.getName().toLowerCase(new Locale("pt-br")).contains(query) || ponto.getCodigoPonto().toString().contains(constraint)) {
						results.add(ponto);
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
			fpontos = (ArrayList<Ponto>)results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				// Zero matches invalidate the list instead of only notifying a change.
				notifyDataSetInvalidated();
			}
		}
		
	};

	@Override
	public Filter getFilter() {
		return myFilter;
	}
}
