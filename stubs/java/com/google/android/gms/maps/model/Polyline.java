// Stand-in for Google Maps' Polyline in this project: a line kept in its map's polyline list until
// removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> shownOn;
    private final List<LatLng> points;
    private final int color;

    /** Made by GoogleMap.addPolyline, which passes its own polyline list. */
    public Polyline(PolylineOptions options, List<Polyline> shownOn) {
        this.shownOn = shownOn;
        points = new ArrayList<>(options.points);
        color = options.color;
        shownOn.add(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
