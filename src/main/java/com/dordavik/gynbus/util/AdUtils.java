package com.dordavik.gynbus.util;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdSize;

/**
 * Banner slots of the screens. This build has no ad network, so no ad is ever loaded: the slot is
 * hidden and takes no room.
 */
public class AdUtils {

    /**
     * Ad unit of each screen's banner.
     */
    public static class AdUnits {
        public static final String DASHBOARD = "ca-app-pub-XXXXXXXXXXXXXXXX/dashboard";
        public static final String ROUTES_STOPS = "ca-app-pub-XXXXXXXXXXXXXXXX/routes_stops";
        public static final String ROUTES_STOPS_SEARCH = "ca-app-pub-XXXXXXXXXXXXXXXX/routes_stops_search";
        public static final String FAVORITES = "ca-app-pub-XXXXXXXXXXXXXXXX/favorites";
        public static final String MAPS = "ca-app-pub-XXXXXXXXXXXXXXXX/maps";
    }

    public static void addBanner(Activity activity, int containerId, String adUnitId, int delayMillis) {
        addBanner(activity, containerId, adUnitId, null, delayMillis);
    }

    /**
     * No ad is available for adUnitId at any size, so the container is hidden.
     */
    public static void addBanner(Activity activity, int containerId, String adUnitId, AdSize adSize, int delayMillis) {
        View container = activity.findViewById(containerId);
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
