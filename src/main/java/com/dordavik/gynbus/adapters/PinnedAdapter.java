/*
 * Feeds a PinnedSectionListView with timetable rows. Items of type 0 are section headers that the
 * list pins, and other items are plain rows. getView fills a bold title and a regular body text,
 * shows each only when it is non-empty, and picks the background by type.
 */
package com.dordavik.gynbus.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.models.TimeTableItem;
import com.dordavik.gynbus.widgets.PinnedSectionListView;

import java.util.List;

public class PinnedAdapter extends ArrayAdapter<TimeTableItem> implements PinnedSectionListView.PinnedSectionListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<TimeTableItem> items;
    private int rawPadding = 10;
    private int padding;

    public PinnedAdapter(Context ctx, List<TimeTableItem> items) {

        // Resource 0 and no items are passed to ArrayAdapter. The rows come from the items field,
        // which getCount and getView read instead.
        super(ctx, 0);
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.items = items;
        Resources r = this.context.getResources();
        // Converts 10dp to pixels for the row padding. At density 1.5 this is round(15.0) = 15 px.
        this.padding =  Math.round(rawPadding * r.getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TimeTableItem item = this.items.get(position);
        View view;
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.tabela_row, null);
        } else {
            view = convertView;
        }
        TextView tabelaRowBold       = view.findViewById(R.id.tabela_row_bold);
        TextView tabelaRowRegular       = view.findViewById(R.id.tabela_row_regular);

        // Both texts are hidden first so a recycled row does not keep the visibility of its
        // previous item.
        tabelaRowBold.setVisibility(View.GONE);
        tabelaRowRegular.setVisibility(View.GONE);

        tabelaRowBold.setText( item.getTitle() );

        // HTML items take their body from getHtml, and other items from getContent.
        if( item.isHtml ){

            tabelaRowRegular.setText(item.getHtml());
        }else{
            tabelaRowRegular.setText( item.getContent() );
        }

        if( tabelaRowBold.getText().length() > 0){
            tabelaRowBold.setVisibility(View.VISIBLE);
        }

        if( tabelaRowRegular.getText().length() > 0){
            tabelaRowRegular.setVisibility(View.VISIBLE);
        }

        if( item.type == 0 ){
            view.setBackgroundResource( R.drawable.tabela_header_br );
        }else{
            view.setBackgroundResource( R.drawable.tabela_row_bg );
        }

        view.setTag("" + position);

        // Padding is applied after the background, which can bring padding of its own.
        view.setPadding(padding, padding, padding, padding);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types: 0 for headers and another value for rows. getItemViewType
        // returns the item's type directly, so it must be 0 or 1 to stay within this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return (0 == viewType);
    }
}
