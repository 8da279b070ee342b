/*
 * Lists recent stops with their line and a favourite star, and lets the star toggle the stop's
 * favourite status. Each row stores its position on the star, and the adapter itself is the click
 * listener. A tap builds a Favorito from the stop and runs a remove or save task; favId on the
 * Ponto marks whether it is a favourite, with zero meaning not.
 */
package com.dordavik.gynbus.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.models.Favorito;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;
import com.dordavik.gynbus.tasks.RemoveFavoritoTask;
import com.dordavik.gynbus.tasks.SaveFavoritoTask;
import com.dordavik.gynbus.util.UserHelper;

import java.util.ArrayList;

public class LastItemsAdapter extends ArrayAdapter<Ponto> implements View.OnClickListener {
	private LayoutInflater inflater;
	/**
	 * Rows come from this list, not from the ArrayAdapter storage, which stays empty; getCount
	 * reports zero while it is null.
	 */
	private ArrayList<Ponto> pontos;
	private Context context;
	private SaveFavoritoTask mSaveFavoritoTask;

	public LastItemsAdapter(Context context, ArrayList<Ponto> pontos) {
		super(context, 0);
		this.context = context;
		this.pontos = pontos;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(ArrayList<Ponto> pontos) {
		this.pontos = pontos;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Ponto ponto = pontos.get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_lastsearches_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		Linha linha = ponto.getCurrentLinha();
		if (linha != null) {
			holder.linhaTextView.setText(ponto.getCodigoLinha() + " - " + linha.getNome());
		}else {
			// Clears the line text so a recycled row does not keep the line of an earlier stop.
			holder.linhaTextView.setText("");
		}

		holder.pontoTextView.setText(ponto.getCodigoPonto() + " - " + ponto.getName());
		// The position tag lets onClick find the Ponto, since one listener serves every row.
		holder.favoriteImageView.setTag(position);
		holder.favoriteImageView.setOnClickListener(this);

		// The icon is set on each bind because a recycled row still shows the previous stop's
		// star.
		if (pontos.get(position).getFavId() != 0) {
			holder.favoriteImageView.setImageResource(R.drawable.ic_fav_small_icon_on);
		}else {
			holder.favoriteImageView.setImageResource(R.drawable.ic_fav_small_icon_off);
		}

		return convertView;
	}

	@Override
	public Ponto getItem(int position) {
		return pontos.get(position);
	}

	@Override
	public int getCount() {
		if (pontos != null) {
			return pontos.size();
		}
		return 0;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.lastSFav) {
			// Only the star is handled; a click on any other view with this listener does nothing.
			final int pos = (int) view.getTag();
			final Ponto ponto = pontos.get(pos);
			final ImageView favoriteImage = (ImageView) view;

			// The branch depends on favId. A removal clears it at once, so a quick second tap saves
			// again; a save sets it when its task finishes. The icon is switched at once, before the
			// task completes.
			if (ponto.getFavId() != 0) {
				Favorito favorito = new Favorito();
				favorito.setId(ponto.getFavId());
				ponto.setFavId(0);
				favorito.setCodigoPonto(ponto.getCodigoPonto());
				favorito.setCodigoLinha(ponto.getCodigoLinha());
				favorito.setSync(0);

				RemoveFavoritoTask mRemoveFavoritoTask = new RemoveFavoritoTask(context) {
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						// pos is looked up again in pontos when the task finishes, so the result
						// lands on whatever stop is at that index then.
						pontos.get(pos).setFavId(0);
					}
				};

				if (UserHelper.getInstance(context).isLoggedIn()) {
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}

					// Sync is set to 1 only for a logged-in user; otherwise it stays 0, and both
					// paths run the same task.
					favorito.setSync(1);
					mRemoveFavoritoTask.execute(favorito);
				}else {
					mRemoveFavoritoTask.execute(favorito);
				}

				favoriteImage.setImageResource(R.drawable.ic_fav_small_icon_off);

			}else {
				final Favorito favorito = new Favorito();
				// A new favourite starts with a view count of 1 and uses the stop's toString as
				// its custom name.
				favorito.setCountViews(1);
				favorito.setCodigoPonto(ponto.getCodigoPonto());
				favorito.setCodigoLinha(ponto.getCodigoLinha());
				favorito.setCustomName(ponto.toString());
				favorito.setSync(0);

				mSaveFavoritoTask = new SaveFavoritoTask(context) {
					@Override
					protected void onPostExecute(Integer favId) {
						super.onPostExecute(favId);
						pontos.get(pos).setFavId(favId);
					}
				};

				if (UserHelper.getInstance(context).isLoggedIn()) {
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}

					favorito.setSync(1);
					mSaveFavoritoTask.execute(favorito);
				}else {
					mSaveFavoritoTask.execute(favorito);
				}
				favoriteImage.setImageResource(R.drawable.ic_fav_small_icon_on);
			}
		}
	}

	private AlertDialog alertDialog;

	/**
	 * Holds the row's views so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder{
		View view;

		TextView linhaTextView;
		TextView pontoTextView;
		ImageView favoriteImageView;

		ViewHolder(View v){
			view = v;
			linhaTextView = (TextView) view.findViewById(R.id.lastSLinha);
			pontoTextView = (TextView) view.findViewById(R.id.lastSPonto);
			favoriteImageView = (ImageView) view.findViewById(R.id.lastSFav);
		}
	}
}
