package com.dordavik.gynbus.online;

import java.util.ArrayList;

/**
 * Where a routine shows: the screens named in the config's "where" list, as activity simple names
 * with or without the "Activity" suffix.
 */
public class WhereRoutine {

	private ArrayList<String> locations = new ArrayList<String>();

	public ArrayList<String> getLocations() {
		return locations;
	}

	public void setLocations(ArrayList<String> locations) {
		this.locations = locations;
	}
}
