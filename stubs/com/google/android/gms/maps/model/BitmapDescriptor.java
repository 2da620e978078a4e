// Stand-in for the Google Maps SDK: a map renderer is not rebuilt here. It keeps what the app
// gives the map (polylines, markers, camera bounds, map type) and draws no tiles.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
