/*
 * Builds the settings screen from an XML preference resource and wires two actions once the
 * activity exists: a manual database update check and a cache wipe behind a confirmation dialog.
 * The update check is shown only when the shared BancoUpdater reports an online update source, and
 * that updater is closed each time the fragment pauses.
 */
package com.dordavik.gynbus;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.dordavik.gynbus.update.BancoUpdater;
import com.dordavik.gynbus.util.Commons;

public class ConfiguracoesFragment extends PreferenceFragmentCompat {
	private Preference cachePreference;
	private PreferenceScreen preferenceScreen;
	private PreferenceCategory updateCategory;
	private Preference appUpdateDb;
	
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.configuracoes);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The four keys must exist in the configuracoes resource, since each result is used
		// without a null check.
		cachePreference = findPreference("appClearCache");
		preferenceScreen = findPreference("preferenceScreen");
		updateCategory = findPreference("updateCategory");
		appUpdateDb = findPreference("appUpdateDb");
		
		if (!BancoUpdater.getInstance(getActivity()).hasOnlineUpdate()){
			// Without an online source the whole update category is dropped, so appUpdateDb gets
			// no listener.
			preferenceScreen.removePreference(updateCategory);
		}else{
			
			appUpdateDb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					BancoUpdater.getInstance(getActivity()).checkForUpdate(true);
					// Returning false leaves the click unhandled here, so any default handling of
					// the preference still runs.
					return false;
				}
			});
		}
		
		cachePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// A detached fragment has no activity to host the dialog, so the click is ignored.
				if (getActivity() == null) return false;
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setMessage(R.string.pref_confirm_delete_cache);
				alert.setTitle(R.string.title_alert);
				
				alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Data is cleared before the restart, so the relaunched app starts empty;
						// if clearing throws, the error is only printed and no restart happens.
						try {
							Commons.clearApplicationData(getActivity());
							Commons.restart(getActivity());
						}catch (Exception e){
							e.printStackTrace();
						}
					}

});
				
				alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
				
				alert.show();
				return true;
			}
		});
	}

	@Override
	public void onPause(){
		super.onPause();
		// The shared updater is closed on every pause, not only when the screen is left for good.
		BancoUpdater.getInstance(getActivity()).close();
	}

}
