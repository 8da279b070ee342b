// Stand-in for Google Maps' PolylineOptions in this project: the settings a new polyline starts
// with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The Polyline stub reads only the points and color; Google Maps also applies clickable and
 * jointType.
 */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;
    boolean clickable;
    int jointType = JointType.DEFAULT;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public PolylineOptions jointType(int jointType) {
        this.jointType = jointType;
        return this;
    }
}
