/*
 * Lists bus lines in a fixed simple layout that shows the line code and the name in upper case,
 * and hides the separator below the last row.
 */
package com.dordavik.gynbus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.models.Linha;

import java.util.ArrayList;

public class ListOutrasLinhasSimpleAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Linha> linhas;
    private LayoutInflater inflater = null;

    public ListOutrasLinhasSimpleAdapter(Context context, ArrayList<Linha> linhas ) {
        this.context = context;
        this.linhas = linhas;
        inflater = ( LayoutInflater )this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return null != this.linhas ? this.linhas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.linhas.get( position );
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored.
        View vi = inflater.inflate(R.layout.outras_linhas_simple_item, null);

        Linha linha = (Linha) getItem( position );

        TextView textLinhaNum = vi.findViewById(R.id.numNextPonto);
        TextView textNomeLinhaNext = (TextView)vi.findViewById(R.id.nomeNextPonto);

        try{
            // If the separator view is missing, the exception is swallowed here so the row still
            // binds.
            if( getCount() == position + 1){
                ImageView sepListRow = vi.findViewById(R.id.sep_list_row);
                sepListRow.setVisibility(View.INVISIBLE);
            }
        }catch ( Exception e ){

        }

        textLinhaNum.setText( linha.getCodigo() );
        // The name is shown in upper case, while the content description keeps the original case
        // for screen readers.
        textNomeLinhaNext.setText( linha.getNome().toUpperCase() );
        textNomeLinhaNext.setContentDescription( linha.getNome() );

        return vi;
    }
}
