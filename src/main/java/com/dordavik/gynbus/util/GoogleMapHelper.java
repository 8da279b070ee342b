/*
 * Builds Google Maps option objects for the user's marker, stop markers, accuracy circles and
 * route polylines, and moves the map camera. animateTo centers the camera on one point using a
 * shared zoom and tilt, while zoomToMarkers and zoomToCoords fit the camera to the bounds of
 * several points. The zoom level is a static field, so setZoomLevel changes the zoom used by every
 * later animateTo call from any instance. The option builders return objects the caller must add
 * to the map; only the camera and padding methods act on the map directly.
 */
package com.dordavik.gynbus.util;

import android.content.Context;
import android.location.Location;

import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.models.Ponto;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapHelper {
    private final Context mContext;
    
    /**
     * Static and mutable, so it is shared by all instances, and buildCameraUpdate reads it on
     * every animateTo call.
     */
    private static float ZOOM_LEVEL = 17f;
    private static int TILT_LEVEL = 0;

    public GoogleMapHelper(Context mContext) {
        this.mContext = mContext;
    }

    public void setZoomLevel(Float zoomLevel) {
        ZOOM_LEVEL = zoomLevel;
    }

    /**
     * A null location is ignored, so callers can pass a last known location before any fix exists.
     */
    public void animateTo(GoogleMap mMap, Location mLastLocation) {
        if (mLastLocation != null) {
            LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            animateTo(mMap, latLng);
        }
    }

    public void animateTo(GoogleMap mMap, LatLng latLng) {
        if (mMap != null && latLng != null) {
            // The animation lasts 10 ms, so the move is almost immediate, and the null callback
            // means no completion notice is sent.
            mMap.animateCamera(buildCameraUpdate(latLng), 10, null);
        }
    }

    private CameraUpdate buildCameraUpdate(LatLng geoCoordinate) {
        CameraPosition position = new CameraPosition.Builder().target(geoCoordinate).tilt(TILT_LEVEL).zoom(ZOOM_LEVEL).build();
        return CameraUpdateFactory.newCameraPosition(position);
    }

    public CircleOptions getAccuracyCircleOptions(LatLng coordinate, double radius, int color) {
        // Alpha 150 of 255 for the outline and 70 for the fill keeps the outline more opaque; for
        // example, 0xFF2196F3 gives a stroke of 0x962196F3 and a fill of 0x462196F3.
        int strokeColor = ColorUtils.setAlphaComponent(color, 150);
        int fillColor = ColorUtils.setAlphaComponent(color, 70);
        return new CircleOptions()
                .center(coordinate)
                .fillColor(fillColor)
                .strokeWidth(2)
                .strokeColor(strokeColor)
                .radius(radius);
    }

    public MarkerOptions getMyMarkerOptions(LatLng latLng) {
        // Anchoring at the icon center puts the user's position in the middle of the image,
        // whereas stop markers keep the default anchor.
        return getMarkerOptions(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
    }

    public MarkerOptions getStopMarkerOptions(Ponto ponto) {
        LatLng latLng = new LatLng(ponto.getLatitude(), ponto.getLongitude());
        return getMarkerOptions(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ponto_marker));
    }

    /**
     * flat(false) keeps markers facing the screen when the map is tilted or rotated.
     */
    private MarkerOptions getMarkerOptions(LatLng latLng) {
        return new MarkerOptions()
                .position(latLng)
                .flat(false);
    }

    public PolylineOptions getPolylineOptions(List<LatLng> coords, int color) {
        return new PolylineOptions()
                .clickable(false)
                .jointType(JointType.ROUND)
                .addAll(coords)
                .color(color);
    }

    /**
     * Collects only the marker positions and hands them to zoomToCoords, so the same non-empty
     * rule applies here.
     */
    public void zoomToMarkers(GoogleMap mMap, List<Marker> markers) {
        ArrayList<LatLng> coords = new ArrayList<>();
        for (Marker marker : markers) {
            coords.add(marker.getPosition());
        }
        zoomToCoords(mMap, coords);
    }

    public void zoomToCoords(GoogleMap mMap, List<LatLng> positions) {
        if (mMap == null) return;

        // positions must hold at least one point, because LatLngBounds.Builder.build throws
        // IllegalStateException when nothing was included; a single point gives bounds of zero
        // size.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng position : positions) {
            builder.include(position);
        }

        // The 80 px padding on each side keeps edge points away from the map border, and the move
        // lasts 100 ms.
        int padding = 80;
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding), 100, null);
    }

    /**
     * Each side goes through Commons.getPixelFromDp before reaching GoogleMap.setPadding.
     */
    public void updateMapPadding(GoogleMap mMap, int left, int top, int right, int bottom) {
        if (mMap == null) return;
        mMap.setPadding(
                Commons.getPixelFromDp(left),
                Commons.getPixelFromDp(top),
                Commons.getPixelFromDp(right),
                Commons.getPixelFromDp(bottom));
    }
}
