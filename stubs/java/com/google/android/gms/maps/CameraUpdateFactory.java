// Stand-in for Google Maps' CameraUpdateFactory in this project.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition applyTo(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition applyTo(CameraPosition current, int width, int height) {
                // Google Maps sets a zoom below 2 to 2 and one above 21 to 21, but this stub keeps
                // the given zoom unclamped.
                return new CameraPosition(target, zoom, current.tilt);
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the map less the
     * padding on each side (Web Mercator, 256 pixels per world tile at zoom 0).
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition applyTo(CameraPosition current, int width, int height) {
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                double ySpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
                double usableWidth = Math.max(1, width - 2 * padding);
                double usableHeight = Math.max(1, height - 2 * padding);
                double zoom = MAX_ZOOM;
                if (lngSpan > 0) {
                    zoom = Math.min(zoom, log2(usableWidth * 360 / (256 * lngSpan)));
                }
                if (ySpan > 0) {
                    zoom = Math.min(zoom, log2(usableHeight * 2 * Math.PI / (256 * ySpan)));
                }
                return new CameraPosition(bounds.getCenter(), (float) Math.max(MIN_ZOOM, zoom), 0);
            }
        };
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
