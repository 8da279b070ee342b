package com.dordavik.gynbus.tasks;

import android.content.Context;

/**
 * Background step of the favourites sync with the user's account (online.Favoritos). Each caller
 * supplies the work in doInBackground. It runs behind the screen, so no progress dialog is shown.
 */
public abstract class SyncFavoritosTask extends UAsyncTask<Void, Integer, Integer> {

	public SyncFavoritosTask(Context context) {
		super(context);

		this.showRefresh = false;
	}
}
