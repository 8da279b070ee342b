/*
 * Resolves a notification icon name to a drawable through a fixed map of four names to resources,
 * loading it once when constructed. The type defaults to drawable, and setIcon does not read it,
 * so the url type changes nothing here.
 */
package com.dordavik.gynbus.online.notification;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dordavik.gynbus.GynbusApplication;
import com.dordavik.gynbus.R;

import java.util.HashMap;
import java.util.Map;

public class Icon {

	private String name = null;
	private String type = Icon.TYPE_DRAWABLE;
	private Drawable icon;
	private Context context;
	static final String TYPE_DRAWABLE = "drawable";
	static final String TYPE_URL = "url";
	/**
	 * Built per instance by an anonymous HashMap subclass whose initializer fills it.
	 */
	Map<String, Integer> map = new HashMap<String, Integer>() {
		private static final long serialVersionUID = -1520346341641048846L;
		{
			put("ic_notification_alert", R.drawable.ic_notification_alert);
			put("ic_notification_error", R.drawable.ic_notification_error);
			put("ic_notification_rating", R.drawable.ic_notification_rating);
			put("ic_notification_success", R.drawable.ic_notification_success);
		}
	};

	public Icon(String name) {
		this(name, TYPE_DRAWABLE);
	}

	public Icon(String name, String type) {
		this.context = GynbusApplication.getContext();
		this.name = name;
		this.type = type;

		// Loaded once here; setName does not reload the drawable unless setIcon is called again.
		setIcon();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Drawable getIcon() {
		return this.icon;
	}

	@SuppressWarnings("deprecation")
	public void setIcon() {

		// A name missing from the map leaves the icon null, so the notice shows without one.
		if (map.containsKey(name))
			this.icon = context.getResources().getDrawable(map.get(name));

	}

}
