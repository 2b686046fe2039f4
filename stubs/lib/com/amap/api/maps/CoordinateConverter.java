// Stand-in for the AMap 3D SDK (com.amap.api.maps.CoordinateConverter)
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/** Converts GPS (WGS-84) coordinates to the GCJ-02 ones AMap draws in; points outside China stay. */
public class CoordinateConverter {

    /**
     * Only GPS is defined in this stub, while the SDK's CoordType also lists other source systems,
     * such as BAIDU.
     */
    public enum CoordType { GPS }

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private LatLng source;

    public CoordinateConverter(Context context) {
    }

    /**
     * The type is ignored here, so convert always applies the GPS conversion, whereas the SDK
     * converts from whichever source type is passed in.
     */
    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        source = latLng;
        return this;
    }

    /** The converted point, or null when no point was given with coord. */
    public LatLng convert() {
        if (source == null) {
            return null;
        }
        double lat = source.latitude;
        double lng = source.longitude;
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return source;
        }
        double x = lng - 105.0;
        double y = lat - 35.0;
        double pi = Math.PI;
        double common = (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * pi) + 320.0 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * pi;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * pi);
        return new LatLng(lat + dLat, lng + dLng);
    }
}
