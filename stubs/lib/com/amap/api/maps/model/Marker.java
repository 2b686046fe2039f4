// Stand-in for the AMap 3D SDK (com.amap.api.maps.model.Marker)
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final String id;
    private final MarkerOptions options;
    private final AMap map;
    private String title;

    public Marker(String id, MarkerOptions options, AMap map) {
        this.id = id;
        this.options = options;
        this.map = map;
    }

    public String getId() { return id; }
    public MarkerOptions getOptions() { return options; }
    public LatLng getPosition() { return options.getPosition(); }
    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void remove() { map.removeMarker(this); }
    public void showInfoWindow() { map.showInfoWindow(this); }
    public void hideInfoWindow() { map.hideInfoWindow(this); }
    public boolean isInfoWindowShown() { return map.isInfoWindowShown(this); }
}
