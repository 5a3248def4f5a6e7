package cn.sytalor.south.module.chat.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.sytalor.core.util.CoreToastUtil;

/**
 * Hands a route to a map app installed on the phone.
 */
public class OpenExternalMapAppUtils {

    private static final String AMAP_PACKAGE = "com.autonavi.minimap";

    /**
     * Opens a route from the start point (slat, slon, sname) to the destination (dlat, dlon,
     * dname). Empty start values mean "from where I am". Amap gets the route request with appName
     * as the source application; without Amap the destination goes to any app that shows geo:
     * places. With no map app at all a toast says so.
     */
    public static void openMapDirection(Activity activity, String slat, String slon, String sname,
                                        String dlat, String dlon, String dname, String appName) {
        Intent intent;
        if (isInstalled(activity, AMAP_PACKAGE)) {
            String uri = "amapuri://route/plan/?sourceApplication=" + Uri.encode(appName)
                    + "&slat=" + slat + "&slon=" + slon + "&sname=" + Uri.encode(sname)
                    + "&dlat=" + dlat + "&dlon=" + dlon + "&dname=" + Uri.encode(dname)
                    + "&dev=0&t=0";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(AMAP_PACKAGE);
        } else {
            String uri = "geo:" + dlat + "," + dlon + "?q=" + dlat + "," + dlon + "(" + Uri.encode(dname) + ")";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CoreToastUtil.showShort("未安装地图应用");
        }
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
