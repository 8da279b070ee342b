/*
 * Base for a routine's action: run and stop do nothing unless overridden, and subclasses report
 * their progress through the listener, which Routine sets after calling run.
 */
package com.dordavik.gynbus.online;

import android.app.Activity;

public abstract class WhatRoutine {

	protected OnNotificationListener listener;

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

	public void run(Activity activity) {

	}

	public void stop(Activity activity) {

	}

}
