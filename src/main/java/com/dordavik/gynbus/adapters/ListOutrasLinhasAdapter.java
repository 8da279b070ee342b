/*
 * Lists bus lines with their next arrival time, using the layout id given to the constructor for
 * each row. Each row shows the line code and name and hides its separator if it is the last row.
 * It then shows either the first time from the line's schedule or, when none can be read, a
 * no-schedule view in its place.
 */
package com.dordavik.gynbus.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.models.Linha;

import java.util.ArrayList;

public class ListOutrasLinhasAdapter extends BaseAdapter {

    private static final String LOG_TAG = "OUTROS-ONIBUS-ADAPTER";

    private Context context;
    private ArrayList<Linha> linhas;
    private LayoutInflater inflater = null;

    /**
     * Layout resource used for every row. It must contain the numNextPonto and nomeNextPonto
     * views; the separator, time and schedule views are optional and are null-checked.
     */
    private int layout;

    public ListOutrasLinhasAdapter(Context context, ArrayList<Linha> linhas, int layout) {
        this.context = context;
        this.linhas = linhas;
        this.layout = layout;
        inflater = ( LayoutInflater )this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
        return this.linhas.size();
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
        // A fresh row is inflated on every call and convertView is not reused, so no state from an
        // earlier row needs resetting.
        View vi = inflater.inflate(this.layout, null);

        Linha linha = (Linha) getItem( position );

        TextView textLinhaNum = vi.findViewById(R.id.numNextPonto);
        TextView textNomeLinhaNext = (TextView)vi.findViewById(R.id.nomeNextPonto);
        TextView textTempoLinhaNext = (TextView)vi.findViewById(R.id.tempoNextPonto);
        LinearLayout llHorarioLinha = vi.findViewById(R.id.horarioLinha);
        LinearLayout llNoHorarioLinha = vi.findViewById(R.id.noHorarioLinha);

        try{
            // Only the last row hides its separator. With 3 lines, position 2 matches because 3 ==
            // 2 + 1.
            if( getCount() == position + 1){
                ImageView sepListRow = vi.findViewById(R.id.sep_list_row);
                if( null != sepListRow )
                    sepListRow.setVisibility(View.INVISIBLE);
            }
        }catch ( Exception e ){

        }

        textLinhaNum.setText( linha.getCodigo() );
        textNomeLinhaNext.setText( linha.getNome() );
        textNomeLinhaNext.setContentDescription( linha.getNome() );

        // The schedule view is made visible and the no-schedule view hidden first; the catch below
        // swaps them.
        if( null != llHorarioLinha )
            llHorarioLinha.setVisibility( View.VISIBLE );
        if( null != llNoHorarioLinha )
            llNoHorarioLinha.setVisibility( View.GONE );

        try{
            // A failure here, such as a missing schedule, a null time list or an empty list
            // (get(0) throws), falls into the catch and switches the row to the no-schedule state.
            // %d needs an integral value, and any other type also throws and lands in the catch.
            String tempoNext = String.format("%d", linha.getHorario().getTempo().get( 0 ));
            if( null != textTempoLinhaNext )
                textTempoLinhaNext.setText( tempoNext );
        }catch (Exception e){
            Log.v( LOG_TAG, "Linha " + linha.getCodigo() + " Não tem horario definido");
            if( null != textTempoLinhaNext )
                textTempoLinhaNext.setText( "" );
            if( null != llHorarioLinha )
                llHorarioLinha.setVisibility( View.GONE );
            if( null != llNoHorarioLinha )
                llNoHorarioLinha.setVisibility(View.VISIBLE);
        }

        return vi;
    }
}
