// Stand-in for Google Maps' Circle in this project: a circle kept in its map's circle list until
// removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> shownOn;
    private LatLng center;
    private double radius;

    /** Made by GoogleMap.addCircle, which passes its own circle list. */
    public Circle(CircleOptions options, List<Circle> shownOn) {
        this.shownOn = shownOn;
        center = options.center;
        radius = options.radius;
        shownOn.add(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
