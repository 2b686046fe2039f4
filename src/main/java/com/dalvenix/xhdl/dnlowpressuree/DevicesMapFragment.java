/*
 * Shows the devices in MainActivity.devices in one of two modes: as markers on an AMap map, or as
 * a fixed tree list. From either mode the user can open DeviceMessageActivity for an item. The
 * mode integer passed at construction picks the layout in onCreateView. In map mode each device
 * becomes one marker, and its icon is chosen from PublicData.devTypeID, the install type, the
 * status string and the rate string. devMarkerMap links each marker id back to its device. Tapping
 * a marker looks up the device and shows a popup with its status text from getWorkingConditionMsg,
 * and tapping the popup starts the detail activity.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalvenix.xhdl.dnlowpressuree.model.Device;
import com.dalvenix.xhdl.dnlowpressuree.model.Node;
import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DevicesMapFragment extends Fragment {
    /**
     * 地图显示
     */
    private AMap aMap;
    private MapView mapView;
    /**
     * Root view returned by onCreateView. The popup uses it as its anchor, and its measured height
     * sets the popup's vertical offset.
     */
    private View view;
    /**
     * Set only in tree mode (viewlogo 2); it stays null in map mode.
     */
    private ListView deviceListView;
    // Marker id -> device shown by that marker
     private HashMap<String, Device> devMarkerMap = new HashMap<String, Device>();
    /**
     * The host activity, captured in onCreateView. The coordinate converter and the popup inflater
     * both use it, so neither works before onCreateView has run.
     */
    private Context mContext;
    /**
     * Mode chosen at construction and kept in the arguments, so a fragment re-created by the system
     * gets it back. mapView is assigned only when this is 1, so every lifecycle forward to mapView
     * is guarded by the same check.
     */
    private int viewlogo;

    /**
     * Used when the system re-creates the fragment; viewlogo is then read back from the restored
     * arguments rather than from this constructor.
     */
    public DevicesMapFragment(){
    }

    /**
     * Stores the mode in both the field and the argument bundle. onCreateView reads only the
     * bundle, so the bundle decides the layout.
     */
    public DevicesMapFragment(int vlogo){
        super();
        this.viewlogo = vlogo;
        Bundle args = new Bundle();
        args.putInt("viewlogo", vlogo);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mContext = getActivity();
        // getArguments() must be non-null here, which holds when the fragment was built through
        // the int constructor. With a value other than 1 or 2 nothing is inflated and null is
        // returned, so the fragment shows no UI.
        viewlogo = getArguments().getInt("viewlogo");
        if(viewlogo == 1){
            view = inflater.inflate(R.layout.fg_devicesmap,container,false);
            mapView = view.findViewById(R.id.mymap);
            // The MapView must receive onCreate with the saved state before its map is used, which
            // is why this call comes before initMap.
            mapView.onCreate(savedInstanceState);
            initMap();
        }else if (viewlogo == 2){
            view = inflater.inflate(R.layout.fg_devicetree,container,false);
            deviceListView = view.findViewById(R.id.deviceTree);
            deviceListView.setOnItemClickListener(new DeviceTreeItemClickListener());
            setDeviceTree();
        }
        return view;
    }

    /**
     * Adds one marker per device, using the list as it stands at the time of the call. Each
     * device's GPS position is converted to the map's coordinate system with the single converter
     * configured below.
     */
    private void initMap() {
        // The map is fetched once per MapView and reused on later calls for the same view.
        if (aMap != mapView.getMap()) {
            aMap = mapView.getMap();
        }

        CoordinateConverter converter = new CoordinateConverter(mContext);
        // CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        ArrayList<Device> devices = MainActivity.devices;
        // A null list leaves the map empty. An empty list adds no markers and does not move the
        // camera.
        if (devices != null) {
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.anchor(0.5f,0.5f);
            // With the converter set to GPS input, coord followed by convert yields the map-system
            // position. It is computed once per device and reused by every branch below.
            LatLng latLng = converter.coord(new LatLng(device.getLatitude(), device.getLongitude())).convert();
            String workingCondition = device.getWorkingCondition();

            int installType = device.getInstallType();
            String deviceStatus = device.getDeviceStatus();
            String realRate = device.getRealRate();
                // For type 05, install type 1 uses the yhc* icons and install type 2 the byqc*
                // icons. A ct icon is picked only when the status is 000000, the rate starts with
                // 1 and workingCondition is 00000. An empty rate, any other first character or a
                // non-zero condition gives the cf icon. Example: status 000000, rate 1…, condition
                // 00000, install type 2 gives byqct. deviceStatus and realRate must be non-null,
                // or equals throws.
                if(PublicData.devTypeID.equals("05")) {
                    if (installType == 1) {
                        if (deviceStatus.equals("000000") && !deviceStatus.equals("111111") && !deviceStatus.equals("011111")) {
                            // Checking the empty rate first keeps substring(0, 1) below from
                            // running on an empty string.
                            if (realRate.equals("")) {
                                converter.convert();
                                markerOptions.position(latLng);
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.yhcf));
                            } else if (realRate.substring(0, 1).equals("1")) {
                                if (!workingCondition.equals("00000")) {
                                    converter.convert();
                                    markerOptions.position(latLng);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.yhcf));
                                } else {
                                    converter.convert();
                                    markerOptions.position(latLng);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.yhct));
                                }
                            } else {
                                converter.convert();
                                markerOptions.position(latLng);
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.yhcf));
                            }
                        } else if (!deviceStatus.equals("000000") && !deviceStatus.equals("111111") && !deviceStatus.equals("011111")) {
                            converter.convert();
                            markerOptions.position(latLng);
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.yhcf));
                        }
                    } else if (installType == 2) {
                        if (deviceStatus.equals("000000") && !deviceStatus.equals("111111") && !deviceStatus.equals("011111")) {
                            if (realRate.equals("")) {
                                converter.convert();
                                markerOptions.position(latLng);
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.yhcf));
                            } else if (realRate.substring(0, 1).equals("1")) {
                                if (!workingCondition.equals("00000")) {
                                    converter.convert();
                                    markerOptions.position(latLng);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.byqcf));
                                } else {
                                    converter.convert();
                                    markerOptions.position(latLng);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.byqct));
                                }
                            } else {
                                converter.convert();
                                markerOptions.position(latLng);
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.byqcf));
                            }
                        } else if (!deviceStatus.equals("000000") && !deviceStatus.equals("111111") && !deviceStatus.equals("011111")) {
                            converter.convert();
                            markerOptions.position(latLng);
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.byqcf));
                        }
                    }
                }else if(PublicData.devTypeID.equals("11")){
                    if(workingCondition.equals("1")){
                        converter.convert();
                        markerOptions.position(latLng);
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.yhct));
                    }else{
                        converter.convert();
                        markerOptions.position(latLng);
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.yhcf));
                    }
                }
            // The click listener later uses the marker id assigned here as the key to find the
            // device, so the map entry can only be written after addMarker returns.
            Marker marker = aMap.addMarker(markerOptions);
            marker.setTitle(device.getDevPole());
            devMarkerMap.put(marker.getId(), device);

            // AMap keeps a single marker click listener, so each iteration replaces the previous
            // one. The one left after the loop still resolves every marker, because it looks the
            // device up by marker id rather than using the device it was given.
            aMap.setOnMarkerClickListener(new MapMarkerClickListener(device));

            // A device with either coordinate at zero does not move the camera. The camera ends on
            // the last device with both coordinates non-zero; for example, devices at (0, 0) and
            // then (30.5, 114.3) leave it on the second.
            if (device.getLatitude() != 0.0 && device.getLongitude() != 0.0) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            }
        }
        }
    }
    // marker点击监听器
    class MapMarkerClickListener implements AMap.OnMarkerClickListener{
         private Device device;
        public MapMarkerClickListener(Device dev){
            this.device = dev;
        }
        //判断是否点击了地图上的ｍａｒｋｅｒ
        @Override
        public boolean onMarkerClick(Marker marker) {
            // For a marker that initMap did not add, dev is null, and initPopWindow reads fields
            // from it.
            Device dev = devMarkerMap.get(marker.getId());
            initPopWindow(view, dev);
            // Returning false lets AMap continue with its own marker-click handling after the
            // popup is shown.
            return false;
        }
    }
    /**
     * The MapView lifecycle forwards below follow the fragment's own callbacks, as the map SDK
     * needs them to manage rendering and release resources.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(viewlogo==1){
            mapView.onResume();
        }

    }
    @Override
    public void onPause(){
        super.onPause();
        if(viewlogo==1){
            mapView.onPause();
        }

    }
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if(viewlogo == 1){
            mapView.onSaveInstanceState(outState);
        }

    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(viewlogo == 1){
            mapView.onDestroy();
        }

    }
    public void onClick(View v){
        v.getId();
    }


    /**
     * Removes the markers AMap reports for the current screen. It uses aMap, so it works only in
     * map mode after onCreateView.
     */
    public void removeMarkers(){
        List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
        for (int i = 0; i < mapScreenMarkers.size(); i++) {
            mapScreenMarkers.get(i).remove();
        }
    }

    /**
     * Builds and shows a focusable popup for one device, centred over mAnchor. The status text
     * depends on PublicData.devTypeID: type 05 uses getWorkingConditionMsg, type 11 maps
     * workingCondition 1 to 合 and anything else to 分, and other types keep 正常. Returns the
     * inflated content view.
     */
    private View initPopWindow(View mAnchor,final Device device) {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.item_suspension, null, false);
        // getDevCode() must be non-null because toString is called on it. The values are held in
        // finals so the click listener below can put them into the intent.
        final String deviceCodeStr = device.getDevCode().toString();
        final String devicePointdescription = device.getDevicePointdescription();
        final double longitude = device.getLongitude();
        final double latitude = device.getLatitude();
        final String workingCondition =device.getWorkingCondition();
        final int installType = device.getInstallType();
        String finalWorkC = "正常";
        if(PublicData.devTypeID.equals("05")){
            finalWorkC = getWorkingConditionMsg(workingCondition,device);
        }else if(PublicData.devTypeID.equals("11")){
            if(workingCondition.equals("1")){
                finalWorkC = "合";
            }else{
                finalWorkC = "分";
            }
        }
        TextView deviceName = contentView.findViewById(R.id.titleDev);
        deviceName.setText("设备安装点位:"+devicePointdescription);
        TextView textWorking = contentView.findViewById(R.id.workingCondition);
        textWorking.setText("设备工况:"+finalWorkC);
        // The final true makes the popup focusable, so it takes key and touch focus while it is
        // shown.
        PopupWindow mPopupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // Measured sizes are zero until the fragment view has been laid out; h sets the vertical
        // offset used by showAtLocation.
        int w = this.view.getMeasuredWidth();
        int h = this.view.getMeasuredHeight();
        mPopupWindow.setAnimationStyle(R.anim.anim_pop);
        int[] location= new int[2];
        mPopupWindow.setTouchable(true);
        // Returning false passes every touch on to the popup's normal handling.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mapView.getLocationOnScreen(location);
        final String finalWorkC1 = finalWorkC;
        // Tapping anywhere on the popup content opens DeviceMessageActivity with the device code,
        // the coordinates, the status text shown here and the install type.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(getActivity(), DeviceMessageActivity.class);
                                intent.putExtra("DEVICECODE", deviceCodeStr);
                                intent.putExtra("LONGITUDE", longitude);
                                intent.putExtra("LATITUDE", latitude);
                                intent.putExtra("WORKDES", finalWorkC1);
                                intent.putExtra("INSTALL",installType);
                              startActivity(intent);

            }
        });
        // Centred on the anchor, then moved up by 38 percent of the view height; for example, a
        // measured height of 1000 px gives a y offset of -380.
        mPopupWindow.showAtLocation(mAnchor, Gravity.CENTER, 0, -
            (int) (h * 0.38));
        return contentView;
    }

    /**
     * Turns a device's status strings into display text. With status 000000 and a rate starting
     * with 1, the text is decoded from the five-digit workingCondition. With status 000000 and any
     * other rate, including a null or empty rate (treated as 0), the result is 设备离线. Among other
     * statuses, 001111 gives 设备离线, 000100, 000010 and 000001 each give their own message, and
     * anything else gives 正常.
     */
    private String getWorkingConditionMsg(String workingCondition,Device device) {
        int installType = device.getInstallType();
        String deviceStatus = device.getDeviceStatus();
        String realRate = device.getRealRate();
        String rated = "0";
        if(realRate!=null && !realRate.isEmpty()){
            rated = realRate.substring(0,1);
        }
        // deviceStatus must be non-null, or this equals call throws.
        if(deviceStatus.equals("000000")){
            if(rated.equals("1")){
                if(workingCondition==null || workingCondition.equals("00000")){
                    return "正常";
                }else{
                    // workingCondition must be at least five characters long and its first five
                    // must be decimal digits, or substring or parseInt throws. Digits one, three,
                    // four and five are phase masks where A=1, B=2 and C=4 are summed, so 3 means
                    // AB and 7 means ABC. The second digit is 1 for three-phase imbalance. For
                    // example, 30100 yields AB相过载 followed by A相过电压.
                    int a1 = Integer.parseInt(workingCondition.substring(0,1));
                    int a2 = Integer.parseInt(workingCondition.substring(1,2));
                    int a3 = Integer.parseInt(workingCondition.substring(2,3));
                    int a4 = Integer.parseInt(workingCondition.substring(3,4));
                    int a5 = Integer.parseInt(workingCondition.substring(4,5));
                    int[] digits = {a1,a2,a3,a4,a5};
                    String over_load = "";
                    String three_load = "";
                    String over_volt = "";
                    String under_volt = "";
                    String loss_volt = "";
                    switch (digits[0]){
                        case 0:
                            break;
                        case 1:
                            over_load="A相过载 "; break;
                        case 2:
                            over_load="B相过载 "; break;
                        case 3:
                            over_load="AB相过载 ";break;
                        case 4:
                            over_load="C相过载 ";break;
                        case 5:
                            over_load="AC相过载 ";break;
                        case 6:
                            over_load="BC相过载 ";break;
                        case 7:
                            over_load="ABC相过载 ";break;

                        // Digits 8 and 9 match no case and, like 0, add nothing.
                        default:break;
                    }
                    switch (digits[1]){
                        case 0:
                            break;
                        case 1:
                            three_load="三相不平衡 ";break;
                        default:break;
                    }
                    switch (digits[2]){
                        case 0:
                            break;
                        case 1:
                            over_volt="A相过电压 ";break;
                        case 2:
                            over_volt="B相过电压 ";break;
                        case 3:
                            over_volt="AB相过电压 ";break;
                        case 4:
                            over_volt="C相过电压 ";break;
                        case 5:
                            over_volt="AC相过电压 ";break;
                        case 6:
                            over_volt="BC相过电压 ";break;
                        case 7:
                            over_volt="ABC相过电压 ";break;
                        default:break;
                    }
                    switch (digits[3]){
                        case 0:
                            break;
                        case 1:
                            under_volt="A相欠压 ";break;
                        case 2:
                            under_volt="B相欠压 ";break;
                        case 3:
                            under_volt="AB相欠压 ";break;
                        case 4:
                            under_volt="C相欠压 ";break;
                        case 5:
                            under_volt="AC相欠压 ";break;
                        case 6:
                            under_volt="BC相欠压 ";break;
                        case 7:
                            under_volt="ABC相欠压 ";break;
                        default:break;
                    }
                    switch (digits[4]){
                        case 0:
                            break;
                        case 1:
                            loss_volt="A相失压 ";break;
                        case 2:
                            loss_volt="B相失压 ";break;
                        case 3:
                            loss_volt="AB相失压 ";break;
                        case 4:
                            loss_volt="C相失压 ";break;
                        case 5:
                            loss_volt="AC相失压 ";break;
                        case 6:
                            loss_volt="BC相失压 ";break;
                        case 7:
                            loss_volt="ABC相失压 ";break;
                        default:break;
                    }
                    // Each non-empty part ends with a space, so the text carries a trailing space.
                    // A condition such as 80000 produces an empty string.
                    return over_load+three_load+over_volt+under_volt+loss_volt;
                }
            }else{
                return "设备离线";
            }
        }else{
            if(deviceStatus.equals("001111")){
                return "设备离线";
            }else if(deviceStatus.equals("000100")){
                return "电流异常";
            }else if(deviceStatus.equals("000010")){
                return "电压异常";
            }else if(deviceStatus.equals("000001")){
                return "定位异常";
            }
        }
        // Reached only for statuses other than 000000 that match none of the four codes above.
        return "正常";

    }

    /**
     * 树形结构　选择设备界面加载
     * */
    private void setDeviceTree(){
            // Builds a fixed tree that does not depend on MainActivity.devices: one root with five
            // line nodes, each holding eight nodes named SSD台区0 to SSD台区7, 40 in all.
            Node root = new Node("兴汇变","000000", 20);
            root.setCheckBox(false);
            for (int j = 0; j < 5; j++) {
                Node lineNode = new Node("技术中心支线", "技术中心支线", 18);
                //每个节点加入对应的数据源
                lineNode.setParent(root);
                lineNode.setCheckBox(false);
                for (int i = 0; i < 8; i++) {
                    Node transNode = new Node("SSD台区"+i,"","", "".trim(), 16);
                    //每个节点加入对应的数据源
                    transNode.setParent(lineNode);
                    transNode.setCheckBox(false);
                    lineNode.add(transNode);

                }
                root.add(lineNode);
            }
            // 创建适配器
            TreeAdapter mAdapter = new TreeAdapter(getActivity(), root);
            // 设置是否开启选择框
            mAdapter.setCheckBox(true);
            // 设置展开/收起图标
            mAdapter.setExpandedCollapsedIcon(R.drawable.tree_ec, R.drawable.tree_ex);
            mAdapter.setExpandLevel(2);
            // Uses deviceListView, so this call must come after onCreateView has found it.
            deviceListView.setAdapter(mAdapter);
    }
    /**
     * When isExpandable returns true for the row, the tap only toggles it. Otherwise nodes
     * above level 1 open DeviceMessageActivity.
     */
    class DeviceTreeItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            //树的展开与收缩
            if(((TreeAdapter)parent.getAdapter()).isExpandable(position)){
                ((TreeAdapter)parent.getAdapter()).ExpandOrCollapse(position);
            }else{
                // Only rows that isExpandable reports as not expandable reach here; the adapter
                // item is cast to Node.
                Node treeNode = (Node) ((TreeAdapter)parent.getAdapter()).getItem(position);
                if(treeNode.getLevel()>1){
                   Intent intent = new Intent(getActivity(), DeviceMessageActivity.class);
                    // The receiving activity must read the node text under this exact key,
                    // LINEMAME, alongside the node's coordinates.
                    intent.putExtra("LINEMAME",treeNode.getText());
                    intent.putExtra("LONGITUDE",treeNode.getLongitude());
                    intent.putExtra("LATITUDE",treeNode.getLatitude());
                   startActivity(intent);
                }
            }
        }
    }
}
