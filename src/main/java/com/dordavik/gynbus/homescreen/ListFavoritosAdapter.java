/*
 * Binds a list of Favorito objects to list_row views for a ListView; the widget configuration
 * screen uses it to pick the favourite stop a widget will show. The adapter reads its items from
 * the list passed to its constructor, not from ArrayAdapter's own storage, so the count, item and
 * id lookups all go through that list. getView fills each row with a stop thumbnail loaded by
 * Picasso, the custom name, the current line, and the stop code with its address.
 */
package com.dordavik.gynbus.homescreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.models.Favorito;
import com.dordavik.gynbus.models.Linha;

import java.util.List;

/**
 * Adaptador de Lista de Favoritos
 */
public class ListFavoritosAdapter extends ArrayAdapter<Favorito> {

    private static final String LOG_TAG = "ListFavoritosAdapter";
    /**
     * Each instance keeps the inflater of its own activity.
     */
    private LayoutInflater inflater = null;
    private List<Favorito> favoritos;
    private Activity activity;
    private Boolean isRunningAction = false;
    private ProgressDialog progressDialog;
    private ImageView btDeleteListRow;
    private ImageView btSaveListRow;
    private ImageView btEditListRow;
    private int selectedFav = 0;


    /**
     * The context must be an Activity, since it is cast to one, and the inflater is taken from it.
     */
    public ListFavoritosAdapter(Context context, List<Favorito> favoritos, ProgressDialog progressDialog, int selectedFav) {

        // Only the layout id goes to the superclass and the items stay in the favoritos field,
        // which is why the count and item lookups are overridden.
        super(context, R.layout.list_row);
        this.activity = (Activity) context;
        this.favoritos = favoritos;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.progressDialog = progressDialog;
        this.selectedFav = selectedFav;
    }

    @Override
    public int getCount() {

        return favoritos.size();
    }


    @Override
    public Favorito getItem(int position) {

        return favoritos.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is only the position, so the third row has id 2; it is not the favourite's own
        // id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
     View rowView = convertView;
        // A recycled row is reused as it is, so every view below is set again on each call to keep
        // a previous item's values from showing.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.list_row, null);
        }
        final Favorito fav = getItem(position);
        TextView textNameFav = (TextView) rowView.findViewById(R.id.textNameFav);
        TextView favoritoLinha = (TextView) rowView.findViewById(R.id.favorito_linha);
        TextView favoritoEndereco = (TextView) rowView.findViewById(R.id.favorito_endereco);
        ImageView imFav = (ImageView) rowView.findViewById(R.id.favorito_streetImage);

        // The thumbnail address is built from the stop code alone, so rows for the same stop load
        // the same image.
        String image = String.format("http://api.busapp.example/uploads/stops/%d_thumb.jpg", fav.getCodigoPonto());
        // The placeholder shows at once and stays until the download finishes, so a recycled row
        // does not keep its old image while loading.
        Picasso.get().load(image).placeholder(R.drawable.ic_favorite_placeholder).into(imFav);
        textNameFav.setText(fav.getCustomName());


        Linha linha = fav.getCurrentLinha();
        // With no current line, the line text is cleared, so a recycled row shows no old line.
        if (linha != null) {
            favoritoLinha.setText(linha.getCodigo() + " " + linha.getNome());
        } else {
            favoritoLinha.setText("");
        }
        // For example, stop code 1234 with address "Rua X" shows "1234 Rua X".
        favoritoEndereco.setText(fav.getCodigoPonto() + " " + fav.getEndereco());
        return rowView;
    }
}
