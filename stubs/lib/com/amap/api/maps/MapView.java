// Stand-in for the AMap 3D SDK (com.amap.api.maps.MapView)
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * Draws a plain background and each marker's icon at its position, projected around the camera
 * target in Web Mercator (256 * 2^zoom pixels per world). A tap on an icon goes to the marker
 * listener, a tap elsewhere to the map listener; the info window is a child view above its marker.
 */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final ShapeDrawable defaultIcon = new ShapeDrawable(new OvalShape());
    private final float dp;
    private View infoWindow;
    Marker infoMarker;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        dp = context.getResources().getDisplayMetrics().density;
        defaultIcon.getPaint().setColor(Color.rgb(51, 136, 255));
        defaultIcon.setIntrinsicWidth(Math.round(20 * dp));
        defaultIcon.setIntrinsicHeight(Math.round(20 * dp));
    }

    // Nothing to set up or free: the stand-in renders with the view itself.
    public void onCreate(Bundle savedInstanceState) { }
    public void onResume() { }
    public void onPause() { }
    public void onSaveInstanceState(Bundle outState) { }
    public void onDestroy() { }

    public AMap getMap() {
        return map;
    }

    private double worldX(LatLng p) {
        return (p.longitude + 180) / 360 * 256 * Math.pow(2, map.zoom);
    }

    private double worldY(LatLng p) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, map.zoom);
    }

    private double screenX(LatLng p) {
        return getWidth() / 2.0 + worldX(p) - worldX(map.target);
    }

    private double screenY(LatLng p) {
        return getHeight() / 2.0 + worldY(p) - worldY(map.target);
    }

    boolean isOnScreen(LatLng p) {
        return p != null && screenX(p) >= 0 && screenX(p) <= getWidth() && screenY(p) >= 0 && screenY(p) <= getHeight();
    }

    private Drawable icon(Marker marker) {
        MarkerOptions options = marker.getOptions();
        return options.getIcon() == null ? defaultIcon : getContext().getDrawable(options.getIcon().getResourceId());
    }

    /** Where the marker's icon is drawn, or null for a marker without a position. */
    private Rect iconBounds(Marker marker, Drawable icon) {
        MarkerOptions options = marker.getOptions();
        if (options.getPosition() == null) {
            return null;
        }
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : Math.round(20 * dp);
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : Math.round(20 * dp);
        int left = (int) Math.round(screenX(options.getPosition()) - options.getAnchorU() * w);
        int top = (int) Math.round(screenY(options.getPosition()) - options.getAnchorV() * h);
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(242, 239, 233));
        for (Marker marker : map.markers) {
            Drawable icon = icon(marker);
            Rect bounds = iconBounds(marker, icon);
            if (bounds != null) {
                icon.setBounds(bounds);
                icon.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled: no drag or pinch moves or zooms the camera, unlike the SDK's
        // MapView, which pans and zooms on those gestures by default.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            tap(event.getX(), event.getY());
        }
        return true;
    }

    private void tap(float x, float y) {
        if (infoWindow != null && x >= infoWindow.getLeft() && x < infoWindow.getRight()
                && y >= infoWindow.getTop() && y < infoWindow.getBottom()) {
            return;
        }
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            Rect bounds = iconBounds(marker, icon(marker));
            if (bounds != null && bounds.contains((int) x, (int) y)) {
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (map.mapClickListener != null) {
            double world = 256 * Math.pow(2, map.zoom);
            double wx = worldX(map.target) + x - getWidth() / 2.0;
            double wy = worldY(map.target) + y - getHeight() / 2.0;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
            map.mapClickListener.onMapClick(new LatLng(lat, wx / world * 360 - 180));
        }
    }

    /** Adds the adapter's window, or its contents (or the title) in a plain frame, above the marker. */
    void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View window = map.infoWindowAdapter == null ? null : map.infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            View contents = null;
            if (map.infoWindowAdapter != null) {
                contents = map.infoWindowAdapter.getInfoContents(marker);
            } else if (marker.getTitle() != null) {
                contents = new TextView(getContext());
                ((TextView) contents).setText(marker.getTitle());
            }
            if (contents == null) {
                return;
            }
            detach(contents);
            FrameLayout frame = new FrameLayout(getContext());
            frame.setBackgroundColor(Color.WHITE);
            int pad = Math.round(6 * dp);
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(contents, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            window = frame;
        }
        detach(window);
        infoWindow = window;
        infoMarker = marker;
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = null;
        infoMarker = null;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null) {
            Rect bounds = iconBounds(infoMarker, icon(infoMarker));
            if (bounds != null) {
                int l = bounds.centerX() - infoWindow.getMeasuredWidth() / 2;
                infoWindow.layout(l, bounds.top - infoWindow.getMeasuredHeight(), l + infoWindow.getMeasuredWidth(), bounds.top);
            }
        }
    }
}
