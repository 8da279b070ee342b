/*
 * Shows saved favorites as list rows and lets the user rename or delete one through a popup menu
 * on each row. getView binds a Favorito to a new or recycled row, loads a stop thumbnail with
 * Picasso, and tags the row's control icon with its position. onClick reads that tag into
 * actualPosition and opens the popup, and onMenuItemClick then acts on the favorite at that
 * position. The isRunningAction flag is shared by the menu handler, the dialog callbacks and the
 * task callbacks, so a second menu action is ignored until the running one clears it. The progress
 * and alert dialogs come from the caller, and the task callbacks dismiss the progress dialog.
 */
package com.dordavik.gynbus.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.squareup.picasso.Picasso;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.models.Favorito;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.tasks.RemoveFavoritoTask;
import com.dordavik.gynbus.tasks.SaveFavoritoTask;
import com.dordavik.gynbus.util.UserHelper;

import java.util.ArrayList;

public class ListFavoritosAdapter extends BaseAdapter implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private static final String LOG_TAG = "ListFavoritosAdapter";

    private Activity activity;
    private ArrayList<Favorito> favoritos;
    private LayoutInflater inflater = null;
    private ProgressDialog progressDialog;
    /**
     * Position of the row whose menu icon was tapped last. onClick sets it before the popup shows
     * and onMenuItemClick reads it, so it must still point at the same item when a menu entry is
     * chosen.
     */
    private int actualPosition;
    private PopupMenu popup;
    private ImageView btDeleteListRow;
    private ImageView btEditListRow;
    private ImageView btSaveListRow;
    private Spinner ctrls;
    private ImageView favCtrl;
    private AlertDialog alertDialog;
    /**
     * Guards against overlapping menu actions. It is set true at the start of onMenuItemClick and
     * cleared by the Salvar, Cancelar and cancel callbacks or by a task's onPostExecute.
     */
    private Boolean  isRunningAction = false;
    private RemoveFavoritoTask mRemoveFavoritoTask;

    public ListFavoritosAdapter( Activity activity, ArrayList<Favorito> favoritos, ProgressDialog progressDialog, AlertDialog alertDialog ){
        this.activity = activity;
        this.favoritos = favoritos;
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.progressDialog = progressDialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return null != favoritos ? favoritos.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return favoritos.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View mView = view;

        // A recycled row is reused as it is; only a missing row is inflated.
        if( null == mView )
            mView = inflater.inflate(R.layout.list_row, null);

        Favorito favorito = (Favorito) getItem(position);

        // A null entry returns the row without binding any of its fields.
        if( null == favorito)
            return mView;

        TextView textNameFav = mView.findViewById(R.id.textNameFav);
        TextView textLinhaFav = mView.findViewById(R.id.favorito_linha);
        TextView textDescListRow = mView.findViewById(R.id.favorito_endereco);
        ImageView ivStreetImage = mView.findViewById(R.id.favorito_streetImage);

        // The thumbnail file name is built from the stop code formatted as an integer, so stop
        // 1234 gives 1234_thumb.jpg. The placeholder shows until the image loads.
        String urlImage = String.format("http://api.busapp.example/uploads/stops/%d_thumb.jpg", favorito.getCodigoPonto());
        Picasso.get()
                .load(urlImage)
                .placeholder(R.drawable.ic_favorite_placeholder)
                .into(ivStreetImage);

        textNameFav.setText(favorito.getCustomName());

        Linha linha = favorito.getCurrentLinha();
        // Without a current line the text is cleared, so a recycled row shows no earlier line.
        if( null != linha){
            textLinhaFav.setText(linha.getCodigo() + " " + linha.getNome());
        }else{
            textLinhaFav.setText("");
        }

        textDescListRow.setText(favorito.getCodigoPonto() + " " + favorito.getEndereco());

        // The position tag is set on every bind because a recycled row's icon still carries the
        // position of the row it showed before, and onClick reads this tag back.
        favCtrl = mView.findViewById(R.id.fav_ctrls_icon);
        favCtrl.setOnClickListener(this);
        favCtrl.setTag(position);

        return mView;
    }

    @Override
    public void onClick(View v) {

        // Only the control icon opens the menu. A new PopupMenu is built on each tap and kept in
        // popup so that onMenuItemClick can dismiss it.
        if(v.getId() == R.id.fav_ctrls_icon) {
            popup = new PopupMenu(activity, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.favorite_ctrls, popup.getMenu());

            popup.setOnMenuItemClickListener( this );

            actualPosition = (int) v.getTag();

            popup.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // While an action is running, further menu taps are consumed and do nothing.
        if( isRunningAction )
            return true;
        isRunningAction = true;
        switch (item.getItemId()) {
            case R.id.fav_editar: {
                // fav is the object held in the list, so setCustomName changes the row's data
                // directly before it is saved.
                final Favorito fav = (Favorito) getItem(actualPosition);

                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle("Editar Favorito");

                final EditText input = new EditText(activity);
                input.setText(fav.getCustomName());
                alert.setView(input);

                alert.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        input.getText().toString();
                        fav.setCustomName( input.getText().toString());
                        // When the save task finishes, the progress dialog is dismissed, the list
                        // is redrawn with the new name and the guard is cleared.
                        new SaveFavoritoTask( activity ){
                            @Override
                            protected void onPostExecute(Integer rows) {
                                super.onPostExecute(rows);
                                progressDialog.dismiss();
                                notifyDataSetChanged();
                                isRunningAction = false;
                            }
                        }.execute( fav );
                    }
                });

                alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        isRunningAction = false;
                    }
                });
                // Back or a tap outside cancels the dialog without a button.
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        isRunningAction = false;
                    }
                });
                alert.show();

                popup.dismiss();
                input.requestFocus();
                break;
            }
            case R.id.fav_excluir: {
                int position = actualPosition;
                final Favorito fav = (Favorito) getItem(position);

                // The item leaves the list at once, and the list is told at once, so a layout
                // before the task completes sees the same count.
                favoritos.remove( position );
                notifyDataSetChanged();

                popup.dismiss();
                // On completion the list is redrawn and the guard released; the row itself was
                // already removed above.
                mRemoveFavoritoTask = new RemoveFavoritoTask(activity) {
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        progressDialog.dismiss();
                        notifyDataSetChanged();
                        isRunningAction = false;
                    }
                };

                // For a logged-in user, any alert dialog on screen is closed and the favorite's
                // sync is set to 1 before the task runs. Otherwise the favorite is passed to the
                // task unchanged.
                if( UserHelper.getInstance( activity ).isLoggedIn() ){
                    if( null != alertDialog && alertDialog.isShowing() ){
                        alertDialog.dismiss();
                    }
                    fav.setSync( 1 );
                    mRemoveFavoritoTask.execute( fav );
                }else{
                    mRemoveFavoritoTask.execute( fav );
                }

                break;
            }
        }
        // false is returned for every item, including the ones handled above.
        return false;
    }
}
