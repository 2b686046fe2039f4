// Stand-in for the AMap 3D SDK (com.amap.api.maps.CameraUpdate)
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** A new camera target, a new zoom, or both (null / NaN = unchanged). */
public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
