// Stand-in for the Google Maps SDK: a map renderer is not rebuilt here. It keeps what the app
// gives the map (polylines, markers, camera bounds, map type) and draws no tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(bounds);
    }
}
