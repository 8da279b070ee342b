/*
 * Shows Linha suggestions in an autocomplete list, one text row per line taken from its toString
 * value.
 */
package com.dordavik.gynbus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.models.Linha;

import java.util.List;

public class AutoCompleteLinhaAdapter extends ArrayAdapter<Linha> {
	private static final String LOG_TAG = "AUTOCOMPLETE-LINHA-ADAPTER";
	private LayoutInflater inflater=null;
	public AutoCompleteLinhaAdapter(Context context, int resource, List<Linha> objects) {
		super(context, resource, objects);
		// Each adapter keeps the inflater of its own context.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Each call inflates a new autocomplete_simple_item row and writes the item at this position
	 * into its text field. What the user reads is decided by Linha.toString, and a row whose
	 * layout lacks the text id would fail here.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = inflater.inflate(R.layout.autocomplete_simple_item, null);
		Linha linha = getItem(position);
		TextView text = (TextView)itemView.findViewById(R.id.text);
		text.setText(linha.toString());
		return itemView;
	}
}
