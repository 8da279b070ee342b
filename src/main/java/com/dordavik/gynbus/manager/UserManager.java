package com.dordavik.gynbus.manager;

import android.location.Location;

/**
 * Process-wide holder of the user's last known location. The map screen sets it from its fixes;
 * the arrivals request sends it along when there is one.
 */
public class UserManager {

    private static UserManager instance;

    private Location location;

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Null until a location was set.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
