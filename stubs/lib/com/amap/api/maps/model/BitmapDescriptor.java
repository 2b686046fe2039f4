// Stand-in for the AMap 3D SDK (com.amap.api.maps.model.BitmapDescriptor)
package com.amap.api.maps.model;

/** A marker icon by drawable resource id; the MapView loads it with its own context. */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
