/*
 * Shows one device as a single marker on an AMap map. The constructor stores the coordinates,
 * status text and install type. onCreateView inflates the layout, forwards onCreate to the MapView
 * and calls initMap, which converts the GPS point, picks an icon from PublicData.devTypeID and the
 * stored values, adds the marker and centers the camera on it. The other lifecycle callbacks
 * forward to the MapView so the map pauses, resumes, saves and releases along with the fragment.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;

public class DeviceMapFragment extends Fragment {

	private MapView mapView;
	private AMap aMap;// 地图对象
	private Context mContext;
	private double longitude;
	private double latitude;
	private String workDesStr;
	private int installType;
	private View view;
	
	public DeviceMapFragment() {
	}

	/**
	 * Holds the values initMap reads; latitude and longitude are raw GPS degrees that are
	 * converted later.
	 */
	public DeviceMapFragment(double longitude, double latitude,String workDesStr,int installType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.workDesStr = workDesStr;
		this.installType = installType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fg_devicemap, container, false);	
		mapView = view.findViewById(R.id.devicemap);
		// The MapView gets onCreate here, before initMap calls getMap.
		mapView.onCreate(savedInstanceState);
		mContext = getActivity();
		initMap();
		return view;
	}

	private void initMap() {
		// The map object and the initial zoom level of 20 are set once per MapView. A later call on
		// the same view reuses the existing map and its current zoom.
		if (aMap != mapView.getMap()) {
			aMap = mapView.getMap();
			aMap.moveCamera(CameraUpdateFactory.zoomTo(20));
		}
		CoordinateConverter converter = new CoordinateConverter(mContext);
		converter.from(CoordinateConverter.CoordType.GPS); // GPS表明传入的经纬度需要进行GPS转换
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.anchor(0.5f, 0.5f);
		// The converter maps the raw GPS pair into the map's coordinate system, and the same
		// converted point is used for both the marker and the camera center; LatLng takes latitude
		// first.
		LatLng latLng = converter.coord(new LatLng(latitude, longitude)).convert();
		markerOptions.position(latLng);
		
		// Type "05" with installType 1 uses yhct when workDesStr is "正常", otherwise yhcf, and
		// installType 2 picks between byqct and byqcf the same way. Type "11" uses yhct only for
		// "合", otherwise yhcf. Any other type, or type "05" with another installType, sets no
		// icon. workDesStr must be non-null on the branches that compare it.
		if (PublicData.devTypeID.equals("05")) {
			if (installType == 1) {
				if(workDesStr.equals("正常")){
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.mipmap.yhct));
				}else{
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.mipmap.yhcf));
				}
			} else if (installType == 2) {
				if(workDesStr.equals("正常")){
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.mipmap.byqct));
				}else{
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.mipmap.byqcf));
				}
			}
		}else if (PublicData.devTypeID.equals("11")) {
			if (workDesStr.equals("合")) {
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.mipmap.yhct));
			} else {
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.mipmap.yhcf));
			}
		}
		aMap.addMarker(markerOptions);//将资源对象放到地图上
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng)); // 设置地图中心点
	}

	class MapMarkerClickListener implements AMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Returning true marks the click as handled by this listener.
			LogUtils.v("66666", marker.getId());
			return true;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
		mapView.onDestroy();
	}

	public void onClick(View v) {
		v.getId();
	}

}
