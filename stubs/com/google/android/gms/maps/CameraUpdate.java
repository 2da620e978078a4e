// Stand-in for the Google Maps SDK: a map renderer is not rebuilt here. It keeps what the app
// gives the map (polylines, markers, camera bounds, map type) and draws no tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLngBounds bounds;

    CameraUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }
}
