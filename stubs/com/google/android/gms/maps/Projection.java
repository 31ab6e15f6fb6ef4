// Stand-in for the Google Maps SDK (no Google Play services here): the map's view of the world.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Only the visible region; the SDK's Projection also converts between screen points and
 * coordinates.
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
