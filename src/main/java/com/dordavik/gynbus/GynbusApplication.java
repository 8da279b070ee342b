/*
 * Holds process-wide state: a static application context, a shared map of route points and an
 * OnlineConfig slot, and starts Firebase Remote Config at launch. getContext returns null until
 * onCreate has run, and remote values are fetched in the background after the defaults are
 * registered.
 */
package com.dordavik.gynbus;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dordavik.gynbus.online.OnlineConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class GynbusApplication extends MultiDexApplication {

	private static Context context;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	private static OnlineConfig config;

	/**
	 * Static and shared: the getter hands out this same map, so a caller that changes it changes
	 * it for everyone, and the setter swaps the whole map.
	 */
	private static HashMap<String,ArrayList<LatLng>> pointsCurrentTrajeto = new HashMap<>();

	public static HashMap<String, ArrayList<LatLng>> getPointsCurrentTrajeto() {
		return pointsCurrentTrajeto;
	}

	public static void setPointsCurrentTrajeto(HashMap<String, ArrayList<LatLng>> pointsCurrentTrajeto) {
		GynbusApplication.pointsCurrentTrajeto = pointsCurrentTrajeto;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		FirebaseApp.initializeApp(this);

		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.build();
		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
		mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

		// 3600 is the cache expiration in seconds, so values fetched within the last hour are
		// reused instead of requested again.
		mFirebaseRemoteConfig.fetch(3600).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if (task.isSuccessful()) {
					mFirebaseRemoteConfig.fetchAndActivate();
				}
			}
		});
	}

	public static Context getContext() {
		return context;
	}

	public static OnlineConfig getOnlineConfig(){
		if (config != null) return config;
		// With nothing set, each call builds a fresh OnlineConfig and keeps none of them, so
		// changes to the returned object are not seen by later calls.
		return new OnlineConfig();
	}

	public static void setOnlineConfig(OnlineConfig onlineConfig) {
		config = onlineConfig;
	}
}
