/*
 * Checks and requests Android runtime permissions for one Activity held through a weak reference,
 * and sorts request results into denied, rationale and never-ask lists. Requests go through
 * ActivityCompat with a fixed or caller-chosen code, and the Activity must pass its
 * onRequestPermissionsResult arguments to registerOnRequestPermissionsResult to get the sorted
 * callback. A switch maps dangerous permissions to a group key and a localized group name; the key
 * picks one permission per group from the manifest for the global request, and the name words the
 * explanatory dialogs. Below API 23 checks report granted and requests do nothing.
 */
package cn.sytalor.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.sytalor.core.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CoreDgPermissionUtil {


    private static final String TAG = CoreDgPermissionUtil.class.getSimpleName();

    /**
     * The only link to the Activity; checks, requests, dialogs and string lookups all dereference
     * it, so they assume the Activity is still alive when called.
     */
    private WeakReference<Activity> mWeakReference ;

    public CoreDgPermissionUtil(Activity activity) {
        if (mWeakReference == null) {
            mWeakReference = new WeakReference<>(activity);
        }
    }


    /**
     * Code used by the request methods that take no code; results carrying it reach the Activity's
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x202;


    /**
     * Returns true only when every given permission is granted, stopping at the first one that is
     * not; an empty argument list also returns true.
     */
    public boolean isHasPermission(@NonNull String... permissions){

        //如果小于23系统 则默认有权限
        /**
         * 权限申请建议
         * <p>
         * 1.某些权限一起存在。比如READ_CONTACTS和WRITE_CONTACTS；在分组中的意思是“读写联系人” ，所以如果你请求READ_CONTACTS，系统可能会回应用户给予你这两个权限。所以你应该明确地申请这两个权限，谷歌也是这种建议。
         * 2.为了更好的用户体验，你不用在一开始把所有理由所有权限都申请。最好的办法就是，当你在使用某个功能的时候再申请对应的权限。这也被称为及时申请。
         * 3.方法.shouldShowRequestPermissionRationale() ,如果应用之前请求过此权限但用户拒绝，
         * 此方法将返回 true。如果用户在过去拒绝了权限请求，并在权限请求系统对话框中选择了 Don't ask again 选项，此方法将返回 false。如果设备规范禁止应用具有该权限，此方法将也返回 false。
         * 4.尽量解释你申请这个权限不过的理由。
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }


        boolean isHas = false;
        for (String permission : permissions) {
            isHas = ContextCompat.checkSelfPermission(mWeakReference.get(), permission)
                    == PackageManager.PERMISSION_GRANTED;

            if (!isHas) {
                return isHas;
            }

        }
        return true;
    }


    /**
     * 申请全局权限.
     */
    public void checkGlobalDgPermission() {
        // Requests, in one system prompt, the not yet granted permissions among one representative
        // per known group that the manifest declares.
        checkDgPermission(obtainAllDgPermissionArray());
    }


    /**
     * Flattens the group map's values; a null map, from no requested permissions or a failed
     * package lookup, gives an empty array, which then requests nothing. HashMap order makes the
     * request order unspecified.
     */
    private String[] obtainAllDgPermissionArray() {
        HashMap<String, String> result = obtainAllPermission();

        List<String> list = new ArrayList<>();
        if (result != null && result.size() > 0) {
            list.addAll(result.values());
        }

        return listToArray(list);
    }




    /**
     * Requests only the permissions not yet granted, under REQUEST_CODE_PERMISSION; when all are
     * granted no prompt appears and no result callback follows.
     */
    public void checkDgPermission(String[] permissions) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        List<String> list = obtainDeniedPermissionList(permissions);

        if (list != null && list.size() > 0) {
            ActivityCompat.requestPermissions(mWeakReference.get(), listToArray(list), REQUEST_CODE_PERMISSION);
        }

    }


    /**
     *
     * 回调.
     */
    public interface ICheckDgPermissionCallback {
        /**
         * Receives the permission state as it stood at the moment of the check.
         */
        void call(boolean hasPermission);
    }

    /**
     * Reports the current state through the callback at once; when not granted it calls back with
     * false and only then starts a request, so the callback never carries the user's answer, which
     * arrives later through the Activity's result method.
     */
    public void checkDgPermission(String permission, ICheckDgPermissionCallback iCheckDgPermissionCallback) {

        if (isHasPermission(permission)) {

            if (iCheckDgPermissionCallback != null) {
                iCheckDgPermissionCallback.call(true);
            }
        } else {
            if (iCheckDgPermissionCallback != null) {
                iCheckDgPermissionCallback.call(false);
            }
            checkDgPermission(new String[]{permission});
        }

    }



    /**
     * Same flow as checkDgPermission(String[]) but with a caller-chosen request code, letting the
     * Activity tell results of different requests apart.
     */
    public void checkDgPermissionWithRequestCode(String[] permissions,int requestCode) {

        // The instance hash in the log shows whether a request and its later result were handled
        // by the same helper object.
        CoreLogUtil.i(TAG, "checkDgPermissionWithRequestCode -> " + this.hashCode());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        List<String> list = obtainDeniedPermissionList(permissions);

        if (list != null && list.size() > 0) {
            ActivityCompat.requestPermissions(mWeakReference.get(), listToArray(list), requestCode);
        }

    }



    /**
     * Sorts a permission result: when every entry is granted the callback gets true, the requested
     * permissions in the denied slot and null for the other two. Otherwise each denied entry goes
     * to the denied list and also to the rationale or never-ask list. Example: permissions
     * {CAMERA, READ_SMS} with results {GRANTED, DENIED} and no rationale for READ_SMS give denied
     * [READ_SMS], rationale [] and never-ask [READ_SMS]. An empty result array ends in false with
     * three empty arrays.
     */
    public void registerOnRequestPermissionsResult(int requestCode,
                                                   @NonNull String[] permissions,
                                                   @NonNull int[] grantResults,
                                                   @NonNull IPermissionCallBack callBack) {
        CoreLogUtil.i(TAG, "registerOnRequestPermissionsResult->" + this.hashCode());
        // An empty grantResults array (an interrupted request) counts as not granted.
        if (isAllPermissionGranted(grantResults)) {
            callBack.onResult(true, requestCode, permissions, null, null);
        } else {

            List<String> deniedPermission = new ArrayList<>();
            List<String> rationalePermission = new ArrayList<>();//用户关闭了但是没有点不询问
            List<String> neverAskPermission = new ArrayList<>();//用户关闭了并且点了不询问

            // Pairs results with permissions by index, so permissions must be at least as long as
            // grantResults.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermission.add(permissions[i]);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mWeakReference.get(), permissions[i])) {
                        neverAskPermission.add(permissions[i]);
                    }else {
                        rationalePermission.add(permissions[i]);
                    }

                }
            }
            callBack.onResult(false,requestCode,  listToArray(deniedPermission),  listToArray(rationalePermission), listToArray(neverAskPermission));
        }
    }


    /**
     * granted is true only when every result was granted; the arrays are empty, never null, when
     * granted is false.
     */
    public interface IPermissionCallBack {
        void onResult(boolean granted,int requestCode, String[] deniedPermission,String[] rationalePermission ,String[] neverAskPermission);
    }




    /**
     * Reads the permissions the manifest requests via GET_PERMISSIONS and groups them; returns
     * null when none are requested or the package lookup throws NameNotFoundException.
     */
    private HashMap<String, String> obtainAllPermission() {
        PackageManager packageManager = mWeakReference.get().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mWeakReference.get().getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                return obtainDgPermissionHashMap(permissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            CoreLogUtil.e(TAG, e.toString());
        }
        return null;
    }


    /**
     * Keeps the first permission seen for each group key; permissions the switch doesn't know get
     * an empty key and are dropped. Example: READ_CONTACTS followed by GET_ACCOUNTS both map to
     * CONTACTS, so only READ_CONTACTS stays.
     */
    private HashMap<String, String> obtainDgPermissionHashMap(String[] permissions) {

        HashMap<String, String> result = new HashMap<>();
        for (String permission : permissions) {
            // Each lookup also resolves the group name from the Activity's resources, though only
            // the key is used here.
            String key = obtainPermissionBean(permission).getKey();
            if (!TextUtils.isEmpty(key) && !result.containsKey(key)) {
                result.put(key, permission);
            }
        }
        return result;
    }


    /**
     * Does no SDK check itself; its callers run their own API 23 check first.
     */
    private List<String> obtainDeniedPermissionList(String[] permissions) {

        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            boolean isHasPermission = ContextCompat.checkSelfPermission(mWeakReference.get(),
                    permission) == PackageManager.PERMISSION_GRANTED;
            if (!isHasPermission) {
                list.add(permission);
            }
        }

        return list;

    }

    /**
     * Returns false at the first result that is not PERMISSION_GRANTED.
     */
    private boolean isAllPermissionGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps, index by index, the permissions whose result is granted; the arrays must line up as
     * in the result callback.
     */
    private String[] obtainGrantedPermissionArray(String[] permissions, int[] grantResults) {

        List<String> list = new ArrayList<>();

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                list.add(permissions[i]);
            }
        }
        return listToArray(list);
    }


    /**
     * Mirror of obtainGrantedPermissionArray, keeping the entries whose result is not granted.
     */
    private String[] obtainDeniedPermissionArray(String[] permissions, int[] grantResults) {

        List<String> list = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                list.add(permissions[i]);
            }
        }

        return listToArray(list);
    }


    /**
     * Shows a dialog naming the permission's group. The cancel button runs the caller's listener;
     * the settings button calls CoreSystemUiUtil.jumpSystemSettingAty and then finishes the
     * Activity if it is still referenced. An unmapped permission leaves the name out of the
     * message.
     */
    public void showDialogForNoRemind(String permission, DialogInterface.OnClickListener listener){

        AlertDialog alertDialog = new AlertDialog.Builder(mWeakReference.get())
                .setTitle("温馨提醒")
                .setMessage("当前应用缺少"+obtainPermissionBean(permission).getName()+"，该功能暂时无法使用。如若需要，请单击【设置】按钮，前往设置中心进行权限授权。")
                .setNegativeButton("取消", listener)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        CoreSystemUiUtil.jumpSystemSettingAty(mWeakReference.get());

                        if (mWeakReference.get() != null) {
                            mWeakReference.get().finish();
                        }


                    }
                }).create();

        // Non-cancelable, so back or an outside touch can't close it and the user must press a
        // button.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }


    /**
     * Plain notice with the same wording minus the settings hint; its only button just dismisses
     * the dialog.
     */
    public void showSimpleDialog(String permission){

        AlertDialog alertDialog = new AlertDialog.Builder(mWeakReference.get())
                .setTitle("温馨提醒")
                .setMessage("当前应用缺少"+obtainPermissionBean(permission).getName()+"，该功能暂时无法使用。")
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        alertDialog.setCancelable(false);
        alertDialog.show();

    }





    /**
     * Matches the two storage permissions by their literal strings, the same pair the STORAGE
     * group covers.
     */
    public boolean isWriteReadPermission (String permission){


        if ("android.permission.READ_EXTERNAL_STORAGE".equals(permission)
                || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)){

            return true;
        }

        return false;

    }

    /**
     * 根据申请的权限不同文字不同。
     */
    private PermissionBean obtainPermissionBean(String permission) {

        PermissionBean permissionBean = new PermissionBean();

        // Permissions that share a case block share a key and so count as one group; any other
        // string gets an empty key and name. Each named case resolves its text through the
        // Activity at once.
        switch (permission) {


            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:

                permissionBean.setKey("STORAGE");
                permissionBean.setName(R.string.PermissionSTORAGE);

                break;


            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:

                permissionBean.setKey("CALENDAR");
                permissionBean.setName(R.string.PermissionCALENDAR);
                break;

            case Manifest.permission.CAMERA:



                permissionBean.setKey("CAMERA");
                permissionBean.setName(R.string.PermissionCamera);

                break;

            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:

                permissionBean.setKey("CONTACTS");
                permissionBean.setName(R.string.PermissionCONTACTS);
                break;

            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:

                permissionBean.setKey("LOCATION");
                permissionBean.setName(R.string.PermissionLOCATION);
                break;

            case Manifest.permission.RECORD_AUDIO:

                permissionBean.setKey("RECORD");
                permissionBean.setName(R.string.PermissionAUDIO);
                break;

            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:

                permissionBean.setKey("PHONEState");
                permissionBean.setName(R.string.PermissionPHONE);
                break;

            case Manifest.permission.BODY_SENSORS:

                permissionBean.setKey("SENSORS");
                permissionBean.setName(R.string.PermissionSENSORS);
                break;

            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                permissionBean.setKey("SMS");
                permissionBean.setName(R.string.PermissionSMS);
                break;

            default:
                permissionBean.setKey("");
                permissionBean.setName("");

        }

        return permissionBean;
    }


    /**
     * 将list转String数组
     */
    private String[] listToArray(List<String> list) {
        // A presized array lets toArray fill it directly instead of allocating a second one.
        return list.toArray(new String[list.size()]);
    }

    /**
     * Inner, non-static class so setName(int) can use the outer Activity reference to resolve
     * string resources.
     */
    class PermissionBean {

        private String key;
        private String name;

        String getKey() {
            return key;
        }

        void setKey(String key) {
            this.key = key;
        }

        String getName() {
            return name;
        }

        void setName(String name) {
            this.name = name;
        }

        /**
         * Resolves the string when it is set, so the Activity must still be alive at that moment.
         */
        void setName(@StringRes int resid) {
            this.name = mWeakReference.get()
                    .getResources().getString(resid);
        }
    }

}
