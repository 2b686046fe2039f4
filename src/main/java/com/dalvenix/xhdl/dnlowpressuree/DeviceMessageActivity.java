/*
 * Hosts four tabs for one device: a map and three web reports. onCreate reads the device's code,
 * position, status and install type from the launching Intent, binds the tab views and clicks the
 * map tab. Each click runs one fragment transaction that hides every fragment already created,
 * then adds the chosen tab's fragment on first use or shows the kept one. It then updates the tab
 * selection, badge and title. Fragments are built once and reused, so their constructor arguments
 * are fixed at the first click.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;

public class DeviceMessageActivity extends Activity
implements View.OnClickListener{
	private TextView tab_menu_devicemap;
	private TextView tab_menu_devicerealtime;
	private TextView tab_menu_deviceloadlist;
	private TextView tab_menu_deviceloadCurve;
	private TextView tab_menu_devicemap_num;
	private TextView tab_menu_devicerealtime_num;
	private TextView tab_menu_deviceloadlist_num;
	private ImageView tab_menu_deviceloadCurve_partner;
	private LinearLayout ly_tab_menu_devicemap;
	private LinearLayout ly_tab_menu_devicerealtime;
	private LinearLayout ly_tab_menu_deviceloadlist;
	private LinearLayout ly_tab_menu_deviceloadCurve;
	private TextView txt_topbar;
	private FragmentManager fManager;
	/**
	 * Each fragment field stays null until its tab is first clicked, and onClick and
	 * hideAllFragment rely on that null to tell creating a fragment from reusing it.
	 */
	private DeviceMapFragment fg1 = null;// 地理信息图
	private DeviceWebFragment fg4 = null;//负荷曲线
	private DeviceWebFragment fg3 = null;//负荷列表
	private DeviceWebFragment fg2 = null;//实时曲线
			
	private double longitude;
	private double latitude;
	private String devWorkDes = "正常";
	private int installType;
	private String deviceCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicemain);
		txt_topbar = findViewById(R.id.txt_device_topbar);
		bindViews();
		Intent intent = getIntent();
		// DEVICECODE and WORKDES must be present, since trim is called on the returned strings.
		// Missing coordinates fall back to 0.0 and a missing install type falls back to 0.
		deviceCode = intent.getStringExtra("DEVICECODE").trim();
		longitude = intent.getDoubleExtra("LONGITUDE", 0.00);
		latitude = intent.getDoubleExtra("LATITUDE", 0.00);
		devWorkDes = intent.getStringExtra("WORKDES").trim();
		installType = intent.getIntExtra("INSTALL", 0);
		fManager = getFragmentManager();
		// This must come after bindViews, which sets the click listener, and after fManager is
		// assigned, because onClick uses it; the click makes the map tab the first view.
		ly_tab_menu_devicemap.performClick();
	}
	
	/**
	 * 绑定控件
	 */
	private void bindViews() {
		ly_tab_menu_devicemap = findViewById(R.id.ly_tab_menu_devicegis);
		tab_menu_devicemap = findViewById(R.id.tab_device_gis);
		tab_menu_devicemap_num = findViewById(R.id.tab_device_num_gis);
		
		ly_tab_menu_devicerealtime = findViewById(R.id.ly_tab_menu_realtime);
		tab_menu_devicerealtime = findViewById(R.id.tab_device_realtime);
		tab_menu_devicerealtime_num = findViewById(R.id.tab_device_unm_realtime);
		
		ly_tab_menu_deviceloadlist = findViewById(R.id.ly_tab_menu_loadlist);
		tab_menu_deviceloadlist = findViewById(R.id.tab_device_datatable);
		tab_menu_deviceloadlist_num = findViewById(R.id.tab_device_num_datatable);

		ly_tab_menu_deviceloadCurve = findViewById(R.id.ly_tab_menu_loadCurve);
		tab_menu_deviceloadCurve = findViewById(R.id.tab_device_datacurve);
		tab_menu_deviceloadCurve_partner = findViewById(R.id.tab_device_num_datacurve);
		
		ly_tab_menu_devicemap.setOnClickListener(this);
		ly_tab_menu_devicerealtime.setOnClickListener(this);
		ly_tab_menu_deviceloadlist.setOnClickListener(this);
		ly_tab_menu_deviceloadCurve.setOnClickListener(this);
		// The condition holds only when devTypeID is "11", because "11" never equals "05". For
		// that type the realtime and load-curve tabs are removed from the layout, leaving the map
		// and load-list tabs.
		if (!PublicData.devTypeID.equals("05") && PublicData.devTypeID.equals("11")) {
			ly_tab_menu_devicerealtime.setVisibility(View.GONE);
			ly_tab_menu_deviceloadCurve.setVisibility(View.GONE);
		}
		   		  		  
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction fragmentTransaction = fManager.beginTransaction();
		// Every created fragment is hidden first, and the chosen one is shown again in the same
		// transaction, so only one is visible after commit.
		hideAllFragment(fragmentTransaction);
		switch (v.getId()) {
		case R.id.ly_tab_menu_devicegis:
			if (fg1 == null) {
				// The map fragment receives the Intent values read in onCreate.
				fg1 = new DeviceMapFragment(longitude, latitude,devWorkDes,installType);
				fragmentTransaction.add(
						R.id.ly_content_device, fg1, "MyFragment");
			} else {
				fragmentTransaction.show(fg1);
			}
			fragmentTransaction.commit();
			setSelected();
			tab_menu_devicemap.setSelected(true);
			// INVISIBLE hides the badge but keeps its space in the tab layout.
			tab_menu_devicemap_num.setVisibility(View.INVISIBLE);
			txt_topbar.setText(R.string.tab_device_map);
			break;
		case R.id.ly_tab_menu_realtime:
			if (fg2 == null) {
				// The device code is appended unescaped after code=; for a code of A1 the URL ends
				// in "&code=A1".
				fg2 = new DeviceWebFragment(
						PublicData.webURLHttp
								+ "/ReportServer?formlet=DalveNix%2FAPP_DEVICE_ABC.frm&op=h5&code="
								+ deviceCode);
				fragmentTransaction.add(
						R.id.ly_content_device, fg2, "DeviceWebFragment");
			} else {
				fragmentTransaction.show(fg2);
			}
			fragmentTransaction.commit();
			// setSelected clears all four tabs, and then only the chosen tab is marked selected.
			setSelected();
			tab_menu_devicerealtime.setSelected(true);
			tab_menu_devicerealtime_num.setVisibility(View.INVISIBLE);
			txt_topbar.setText(R.string.tab_device_realtime);
			break;
		case R.id.ly_tab_menu_loadlist:
			if (fg3 == null) {
				// Device type "11" reads its today table from the 10kV_drop report folder. All
				// other types use the DalveNix folder. The choice is fixed when the fragment is
				// first built.
				if(PublicData.devTypeID.equals("11")==true){
					fg3 = new DeviceWebFragment(
							PublicData.webURLHttp
									+ "/ReportServer?reportlet=10kV_drop%2FAPP_DEVICE_TODAY.cpt&op=write&op=h5&code="
									+ deviceCode);	
				}else{
					fg3 = new DeviceWebFragment(
							PublicData.webURLHttp
									+ "/ReportServer?reportlet=DalveNix%2FAPP_DEVICE_TODAY.cpt&op=write&op=h5&code="
									+ deviceCode);
				}
				fragmentTransaction.add(
						R.id.ly_content_device, fg3, "DeviceWebFragment");
			} else {
				fragmentTransaction.show(fg3);
			}
			fragmentTransaction.commit();
			setSelected();
			tab_menu_deviceloadlist.setSelected(true);
			tab_menu_deviceloadlist_num.setVisibility(View.INVISIBLE);
			txt_topbar.setText(R.string.tab_device_loadlist);
			break;
		case R.id.ly_tab_menu_loadCurve:
			if (fg4 == null) {
				fg4 = new DeviceWebFragment(
						PublicData.webURLHttp
								+ "/ReportServer?formlet=DalveNix%2FAPP_DEVICE_ABC_TODAY.frm&op=h5&code="
								+ deviceCode);
				fragmentTransaction.add(
						R.id.ly_content_device, fg4, "DeviceWebFragment");
			} else {
				fragmentTransaction.show(fg4);
			}
			fragmentTransaction.commit();
			setSelected();
			tab_menu_deviceloadCurve.setSelected(true);
			// This tab's badge is an ImageView rather than a TextView, and it is hidden the same
			// way.
			tab_menu_deviceloadCurve_partner
					.setVisibility(View.INVISIBLE);
			txt_topbar.setText(R.string.tab_device_loadCurve);

			break;

		default:
			break;
		}
	}
	
	/**
	 * 隐藏所有的Fragment
	 */
	private void hideAllFragment(FragmentTransaction fragmentTransaction) {
		// Null checks skip tabs not yet opened, so only fragments already added are hidden.
		if (fg1 != null) {
			fragmentTransaction.hide(fg1);
		}
		if (fg2 != null) {
			fragmentTransaction.hide(fg2);
		}
		if (fg3 != null) {
			fragmentTransaction.hide(fg3);
		}
		if (fg4 != null) {
			fragmentTransaction.hide(fg4);
		}
		
		
	}

	/**
	 * 将所有的TextView设置为未选择
	 */
	private void setSelected() {
		tab_menu_devicemap.setSelected(false);
		tab_menu_devicerealtime.setSelected(false);
		tab_menu_deviceloadlist.setSelected(false);
		tab_menu_deviceloadCurve.setSelected(false);
	}
}
