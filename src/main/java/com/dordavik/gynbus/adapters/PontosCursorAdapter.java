/*
 * Backs an autocomplete field with stops read from a Cursor, each shown as "code - address". As
 * the user types, the framework's filter calls runQueryOnBackgroundThread. That method uses a
 * FilterQueryProvider if one is set, and otherwise queries PontosAdapter with the optional line
 * from setLinha and the typed text. A listener set through setOnStartFilterListener is called each
 * time getFilter is requested. Layout and text view ids can be passed in; otherwise defaults are
 * used.
 */
package com.dordavik.gynbus.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.data.adapters.PontosAdapter;
import com.dordavik.gynbus.models.Linha;

public class PontosCursorAdapter extends CursorAdapter implements Filterable {

    private static final String LOG_TAG = PontosCursorAdapter.class.getCanonicalName();
    private LayoutInflater inflater;
    private PontosAdapter pontosAdapter;
    private int layout = 0;
    private int textViewId = 0;
    private Linha linha;
    private OnStartFilter mListener;

    public PontosCursorAdapter(Context context) {
        // Starts with no cursor and no auto-requery; cursors arrive through filtering.
        super(context, null, false);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pontosAdapter = new PontosAdapter( context );
    }

    public PontosCursorAdapter(Context context, int layout, int textViewId ) {
        super(context, null, false);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pontosAdapter = new PontosAdapter( context );
        this.layout = layout;
        this.textViewId = textViewId;
    }

    public void setLinha( Linha linha ){
        this.linha = linha;
    }

    public void setOnStartFilterListener( OnStartFilter listener ){
        this.mListener = listener;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textView;

        // An id of 0 means none was given, so the default text view is used. The chosen view must
        // exist in the row layout or setText fails.
        if( this.textViewId != 0 )
            textView = view.findViewById( this.textViewId );
        else
            textView = view.findViewById(R.id.text);

        textView.setText( convertToString(cursor) );
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        if( layout != 0 ) {
            return inflater.inflate(layout, null);
        }

        return inflater.inflate(R.layout.autocomplete_simple_item, null);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Requires the codigoPonto and endereco columns. Code 1234 with address Rua A gives "1234
        // - Rua A", which is also the text the field receives when the suggestion is picked.
        return cursor.getString( cursor.getColumnIndex( "codigoPonto" ) ) + " - " + cursor.getString( cursor.getColumnIndex( "endereco" ));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A FilterQueryProvider, when set, takes precedence over the built-in stop query.
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }

        String filter = "";
        // A null constraint becomes an empty filter string.
        if( null != constraint)
            filter = constraint.toString();
        Log.v(LOG_TAG, "Filter: " + filter);
        // linha stays null unless setLinha was called, and it is passed on as it is.
        return this.pontosAdapter.findPontosByComboFilter(this.linha, filter);
    }

    @Override
    public Filter getFilter() {
        // The listener is notified on every request, before the filter is returned.
        if( null != mListener )
            mListener.onStartFilter();
        return super.getFilter();
    }

    public interface OnStartFilter{
        public void onStartFilter();
    }

}
