/*
 * Keeps one shared manager that takes routines from the current online config, keeps those whose
 * locations name the current activity's class, and runs them one after another. runRoutinesOn
 * rebinds the singleton to the activity and config, filters again and starts the chain. Each step
 * runs in a background task that waits a second and then starts one routine on the UI thread; that
 * routine's onFinished callback advances currentRoutineIndex and starts the next step.
 * routinesToRun, currentRoutineIndex and activity are shared by the UI thread and these tasks, and
 * removeNotifications stops the routine at the current index.
 */
package com.dordavik.gynbus.online;

import android.app.Activity;
import android.util.Log;

import com.dordavik.gynbus.GynbusApplication;
import com.dordavik.gynbus.util.Network;

import java.util.ArrayList;
import java.util.Collections;

public class RoutineManager {
	private static final String LOG_TAG = "RoutineManager";

	private static RoutineManager instance;

	private ArrayList<Routine> routinesToRun = new ArrayList<Routine>();

	private OnlineConfig config;

	/**
	 * Position in routinesToRun of the routine the chain is on; a fresh chain resets it to 0.
	 */
	private int currentRoutineIndex = 0;

	private Activity activity;

	public Boolean hasRoutines() {

		if (routinesToRun.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing while offline. Reuses the singleton but rebinds it to this activity and to the
	 * config now in force (a new start loads a new one) and filters again.
	 */
	public static void runRoutinesOn(Activity activity) {

		if (Network.isConnected()) {
			RoutineManager manager = getInstance(activity);

			manager.setActivity(activity);
			manager.setConfig(GynbusApplication.getOnlineConfig());
			manager.getRoutinesByLocation();

			if (manager.hasRoutines()) {
				manager.runRoutines();
			}
		}

	}

	public OnlineConfig getConfig() {
		return config;
	}

	public void setConfig(OnlineConfig config) {
		this.config = config;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Filters at once, so the list matches this activity even before runRoutinesOn refilters.
	 */
	public RoutineManager(Activity activity) {
		this.activity = activity;
		config = GynbusApplication.getOnlineConfig();
		getRoutinesByLocation();
	}

	private void runRoutines() {
		runRoutines(false);
	}

	/**
	 * With loop false the chain starts over: index reset and routines sorted not-run first. With
	 * loop true it continues from the already advanced index.
	 */
	private void runRoutines(final boolean loop) {

		Log.v("Routine", "runRoutine");

		new RoutineTask<String, Integer, Boolean>() {
			protected Boolean doInBackground(String... params) {
				if (RoutineManager.this.routinesToRun == null
						|| RoutineManager.this.routinesToRun.size() == 0)
					return true;

				if (!loop) {
					currentRoutineIndex = 0;
					Collections.sort(RoutineManager.this.routinesToRun,
							new RoutineComparator());
				}

				final Routine r = RoutineManager.this.routinesToRun
						.get(currentRoutineIndex);

				// Cancelling here makes the isCancelled check below skip the routine.
				if (RoutineManager.this.activity.isFinishing()) {
					cancel(true);
				}

				// A routine already run ends the chain here, because nothing schedules the next
				// one. A routine finished on this pass is stored as run.
				if (!isCancelled() && r.getStatus() == Routine.NOT_RUNNED) {
					try {
						// One-second pause on the background thread before the routine starts on
						// the UI thread.
						Thread.sleep(1000);

						RoutineManager.this.activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								r.run(RoutineManager.this.activity);
								r.setListener(new Routine.OnNotificationListener() {

									public void onInited() {
									}

									// A finished routine is marked run. Only one with another one
									// after it advances the chain, which stops after the last one.
									public void onFinished() {
										r.setStatus(Routine.RUNNED);
										if (currentRoutineIndex < RoutineManager.this.routinesToRun
												.size() - 1) {
											if (!RoutineManager.this.activity
													.isFinishing()) {
												currentRoutineIndex++;
												runRoutines(true);

											}
										}
									}

									public void onCancelled() {
										// For any other type a cancelled routine stays NOT_RUNNED
										// and is offered again on a later pass.
										if (r.getType() == Routine.CLOSE_ALL_MODE)
											r.setStatus(Routine.RUNNED);
									}
								});
							}
						});
					} catch (InterruptedException e) {
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return true;
			}
		}.execute("");

	}

	/**
	 * Matches either the simple class name or that name without "Activity": for MainActivity, a
	 * location list holding "MainActivity" or "Main" selects the routine.
	 */
	public void getRoutinesByLocation() {

		try {
			ArrayList<Routine> routines = this.config.getRoutines();

			if (routines != null && routines.size() > 0) {

				// The list is cleared only when the config has routines; an empty or null list
				// keeps the previous selection.
				routinesToRun.clear();

				for (Routine r : routines) {

					ArrayList<String> locations = r.getWhere().getLocations();

					String locname = activity.getClass().getSimpleName();

					String locnamereplace = locname.replace("Activity", "");

					if (locations.contains(locname)) {
						routinesToRun.add(r);
					} else {
						if (locations.contains(locnamereplace)) {
							routinesToRun.add(r);
						}
					}
				}
			}

		} catch (Exception e) {
			// A failure, such as a null config or a routine without a WhereRoutine, is logged and
			// leaves the list as built so far.
			Log.e(LOG_TAG, "Problema na configuração das Rotinas", e);
		}
	}

	/**
	 * The activity is used only on the first call; later callers get the existing instance
	 * unchanged.
	 */
	public static RoutineManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new RoutineManager(activity);
		}
		return instance;
	}

	public static void removeNotifications(Activity activity) {
		RoutineManager manager = getInstance(activity);

		if (manager.hasRoutines()) {

			// Stops the action of the routine the chain is on, using the index left by the last
			// step.
			Routine r = manager.routinesToRun.get(manager.currentRoutineIndex);

			if (r != null) {
				r.getWhat().stop(activity);
			}
		}

	}
}
