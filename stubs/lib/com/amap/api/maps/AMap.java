// Stand-in for the AMap 3D SDK (com.amap.api.maps.AMap)
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** The markers, the camera and the listeners of one MapView. */
public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(39.924, 116.398);
    float zoom = 10;
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;
    InfoWindowAdapter infoWindowAdapter;
    private final MapView view;
    private int lastId;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("Marker" + ++lastId, options, this);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        view.hideInfoWindow();
        markers.clear();
        view.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        // The zoom is stored as given, with no clamping to the SDK's minimum and maximum zoom
        // levels.
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        view.requestLayout();
        view.invalidate();
    }

    /** The markers whose position lies inside the view. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            if (view.isOnScreen(marker.getPosition())) {
                shown.add(marker);
            }
        }
        return shown;
    }

    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
        view.invalidate();
    }

    public void showInfoWindow(Marker marker) {
        if (markers.contains(marker)) {
            view.showInfoWindow(marker);
        }
    }

    public void hideInfoWindow(Marker marker) {
        if (isInfoWindowShown(marker)) {
            view.hideInfoWindow();
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return view.infoMarker == marker;
    }
}
