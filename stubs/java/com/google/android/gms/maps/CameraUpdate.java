// Stand-in for Google Maps' CameraUpdate in this project: a camera move, worked out against the
// map's current camera and size when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this move, for a map of the given size in pixels. */
    abstract CameraPosition applyTo(CameraPosition current, int width, int height);
}
