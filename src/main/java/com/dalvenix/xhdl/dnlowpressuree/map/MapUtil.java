/*
 * Offers navigation to a point through whichever of three map apps are installed. showMapDialog
 * checks each package through the PackageManager and lists the names of those found. On a pick it
 * builds that app's own navigation URI and sends an ACTION_VIEW intent restricted to the app's
 * package. showMapToastDialog only adds a yes/no confirmation in front of the same dialog.
 */
package com.dalvenix.xhdl.dnlowpressuree.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置导航/路线规划：列出手机上已安装的地图应用，选中后由该应用导航到目标点（GCJ-02坐标）。
 */
public class MapUtil {

    /**
     * Parallel arrays: index i names and locates one app, and getNaviUri's cases use the same
     * indices, so all three must change together.
     */
    private static final String[] MAP_NAMES = {"高德地图", "百度地图", "腾讯地图"};
    private static final String[] MAP_PACKAGES = {"com.autonavi.minimap", "com.baidu.BaiduMap", "com.tencent.map"};

    private Context context;

    public MapUtil(Context context) {
        this.context = context;
    }

    /**
     * 故障位置：先确认是否导航，再选择地图。
     */
    public void showMapToastDialog(final double latitude, final double longitude) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("是否导航到故障位置？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMapDialog(latitude, longitude);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void showMapDialog(final double latitude, final double longitude) {
        // installed maps each dialog row to an app index. Example: if only the second and third
        // apps are installed the rows are [1, 2], so picking row 0 opens app 1.
        final List<Integer> installed = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < MAP_PACKAGES.length; i++) {
            if (isInstalled(MAP_PACKAGES[i])) {
                installed.add(i);
                names.add(MAP_NAMES[i]);
            }
        }
        // With no app found there is no dialog, only a toast.
        if (installed.isEmpty()) {
            Utils.makeToast(context, "未安装地图应用，无法导航");
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("位置导航")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int map = installed.get(which);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getNaviUri(map, latitude, longitude)));
                        // Limiting the intent to the chosen package keeps any other app from
                        // handling the URI.
                        intent.setPackage(MAP_PACKAGES[map]);
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Case 0 passes the point as lat and lon, case 1 as a latlng destination marked gcj02, and any
     * other index builds the third app's driving route plan.
     */
    private String getNaviUri(int map, double latitude, double longitude) {
        switch (map) {
            case 0:
                return "androidamap://navi?sourceApplication=" + context.getString(R.string.app_name)
                        + "&lat=" + latitude + "&lon=" + longitude + "&dev=0";
            case 1:
                return "baidumap://map/direction?destination=latlng:" + latitude + "," + longitude
                        + "|name:目的地&coord_type=gcj02";
            default:
                return "qqmap://map/routeplan?type=drive&tocoord=" + latitude + "," + longitude;
        }
    }

    /**
     * The package counts as present if getPackageInfo returns and as absent on
     * NameNotFoundException.
     */
    private boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
