package com.bm.surveyor.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A photo pin for the cluster renderers: where it stands, its name and the URL of its photo.
 */
public class ImagesModel implements ClusterItem {
    /**
     * The caller sets the fields after construction. position must be set before the item goes to
     * a cluster manager, which reads it through getPosition.
     */
    public LatLng position;
    public String name;
    public String profilePhoto;

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public Float getZIndex() {
        // null keeps the marker at the default z-index.
        return null;
    }
}
