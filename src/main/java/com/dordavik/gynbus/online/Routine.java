/*
 * Holds one routine: an action (WhatRoutine), the screens it applies to (WhereRoutine), a type, a
 * persist mode, an interval in seconds, and whether it has run. getStatus combines an in-memory
 * flag with values kept in the default shared preferences under the routine's name plus "_status"
 * and "_time", and setStatus writes those keys only when marking RUNNED. Because the name forms
 * those keys, two routines with the same name share stored state. run starts the action on an
 * activity and relays its inited, finished and cancelled callbacks to this routine's listener.
 */
package com.dordavik.gynbus.online;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dordavik.gynbus.GynbusApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Routine {

	static final int NOT_RUNNED = -1;
	static final int RUNNED = 1;
	private String name = null;
	private WhatRoutine what = null;
	private WhereRoutine where = null;
	/**
	 * RoutineManager reads the type only on cancel: CLOSE_ALL_MODE makes a cancelled routine count
	 * as run, while the default CLOSE_RESTRICT leaves it not run.
	 */
	private int type = CLOSE_RESTRICT;
	private int persist = ALL_OPEN_TIME;
	/**
	 * 86400 seconds is one day; only the REPEAT_TIME mode reads it.
	 */
	private int interval = 86400; // Segundos
	private OnNotificationListener listener;
	/**
	 * In-memory flag; once set to RUNNED, getStatus returns RUNNED without reading preferences.
	 */
	private int status = NOT_RUNNED;
	static final int CLOSE_ALL_MODE = 32;
	static final int CLOSE_RESTRICT = 31;
	static final int ALL_OPEN_TIME = 21;
	static final int ONE_TIME = 22;
	static final int REPEAT_TIME = 23;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public WhatRoutine getWhat() {
		return what;
	}

	public void setWhat(WhatRoutine what) {
		this.what = what;
	}

	public WhereRoutine getWhere() {
		return where;
	}

	public void setWhere(WhereRoutine where) {
		this.where = where;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPersist() {
		return persist;
	}

	public void setPersist(int persist) {
		this.persist = persist;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * Returns RUNNED or NOT_RUNNED. An in-memory RUNNED status wins. Otherwise the persist mode
	 * decides: ONE_TIME stays run once stored, and REPEAT_TIME counts as run only within interval
	 * seconds of the stored time. ALL_OPEN_TIME and any other mode read no stored state.
	 */
	public int getStatus() {

		if ( status == RUNNED ) {
			return RUNNED;
		}

		try {

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(GynbusApplication.getContext());

			int storedStatus = preferences.getInt(getName() + "_status", NOT_RUNNED);

			String status_time = preferences
					.getString(getName() + "_time", "");

			if (getPersist() == ONE_TIME) {
				if (storedStatus == RUNNED) {
					return RUNNED;
				}

			} else if (getPersist() == REPEAT_TIME) {

				// Both times go through the same second-precision pattern, so the difference below
				// is in whole seconds.
				Calendar c = Calendar.getInstance();

				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd/MM/yyyy HH:mm:ss");

				String datetime = sdf.format(c.getTime());

				// No stored time means the routine was never marked run.
				if (status_time.equalsIgnoreCase(""))
					return NOT_RUNNED;

				Date lastRunTime = sdf.parse(status_time);

				Date now = sdf.parse(datetime);

				// With interval 86400 the limit is 86,400,000 ms; a run stored at 10:00 and
				// checked at 09:59 the next day gives 86,340,000 ms, so it still counts as run.
				if (now.getTime() - lastRunTime.getTime() < getInterval() * 1000) {
					return RUNNED;
				}

			}

		} catch (Exception e) {
			// Any failure, such as a stored time the pattern cannot parse, falls through to
			// NOT_RUNNED.
			e.printStackTrace();
		}

		return NOT_RUNNED;
	}

	public void setStatus(int status) {
		this.status = status;

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(GynbusApplication.getContext());

		// Only RUNNED is persisted; setting NOT_RUNNED changes the in-memory flag and leaves any
		// stored run state in place.
		if (status == RUNNED) {
			Calendar c = Calendar.getInstance();

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

			String datetime = sdf.format(c.getTime());

			preferences
					.edit()
					.putInt(getName() + "_status",
							status).commit();

			preferences
					.edit()
					.putString(getName() + "_time",
							datetime).commit();

		}
	}

	public OnNotificationListener getListener() {
		return listener;
	}

	public void setListener(OnNotificationListener listener) {
		this.listener = listener;
	}

	public interface OnNotificationListener {
		public void onInited();

		public void onFinished();

		public void onCancelled();
	}

	public Boolean run(Activity activity) {

		// Returns false without starting anything when there is no action or the activity is
		// closing.
		if (what == null || activity.isFinishing()) {
			return false;
		}

		getWhat().run(activity);

		// The relay listener is attached only after the action's run has been called.
		getWhat().setListener(new WhatRoutine.OnNotificationListener() {
			public void onInited() {

				if (Routine.this.listener != null) {
					Routine.this.listener.onInited();
				}

				Log.v("ROUTINE-RUNNED", "Rotina '" + getName() + "' executada");

			}

			public void onFinished() {

				if (Routine.this.listener != null) {
					Routine.this.listener.onFinished();
				}
			}

			public void onCancelled() {

				if (Routine.this.listener != null) {
					Routine.this.listener.onCancelled();
				}
			}
		});

		return true;

	}
}
