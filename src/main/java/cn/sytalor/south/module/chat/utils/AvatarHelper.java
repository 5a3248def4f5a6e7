/*
 * Keeps contact rows in the chat database in step with the server's user profile. refresh extracts
 * a user id from a chat account's JID and queries the user info API through
 * RxScheduler.ioIoScheduler(). On a successful response with data, it writes the avatar URL and
 * display name into the contact table through updateAvatar, then reports the result to the
 * callback. updateAvatar builds the column values while leaving out empty or placeholder fields.
 * It updates the rows matched by service id, or by service id or JID when no usable service id is
 * given.
 */
package cn.sytalor.south.module.chat.utils;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import cn.sytalor.core.rx.RxLifeManager;
import cn.sytalor.core.rx.RxScheduler;
import cn.sytalor.core.util.CoreLogUtil;
import cn.sytalor.http.lib.http.AbstractNetWorkOperationObserver;
import cn.sytalor.http.lib.http.NetWorkOperationUtil;
import cn.sytalor.south.module.chat.db.ContactProvider;
import cn.sytalor.south.wind.lib.basic.http.Api;
import cn.sytalor.south.wind.lib.basic.http.req.QueryUserInfoByIdReq;
import cn.sytalor.south.wind.lib.basic.http.resp.SimpleUserInfoData;
import cn.sytalor.south.wind.lib.basic.http.resp.UserInfoResp;

import io.reactivex.disposables.Disposable;

public class AvatarHelper {

    public static final String TAG = "AvatarHelper";
    /**
     * A single lifecycle manager shared by all refresh requests and handed to each observer.
     */
    private static final RxLifeManager LIFE_MANAGER = new RxLifeManager();

    /**
     * 更新Avatar回调
     */
    public interface Callback {
        /**
         * 回调
         *
         * @param success      true/false
         * @param simpleUserInfoData 省略的用户信息
         */
        void callback(boolean success, SimpleUserInfoData simpleUserInfoData);
    }

    public static void refresh(final Context context, final String serviceId, final String jid, final Callback callback) {
        String userId = "";
        try {
            // The user id is the JID text between the user account prefix and the last '@'; e.g.
            // prefix 'u' and 'u123@host' give '123'. On a malformed JID the exception is logged
            // and the query goes out with an empty id.
            userId = jid.substring(XmppAccountHelper.getUserAccountPrefix().length(), jid.lastIndexOf("@"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        CoreLogUtil.i(TAG, "userId = " + userId);
        NetWorkOperationUtil.getApi(Api.class)
                .queryUserInfo(new QueryUserInfoByIdReq(userId))
                .compose(RxScheduler.ioIoScheduler())
                .subscribe(new AbstractNetWorkOperationObserver<UserInfoResp>(LIFE_MANAGER) {
                    @Override
                    public void onResponse(boolean success, UserInfoResp userInfoResp, String errorMessage,
                                           Disposable disposable) {
                        // A failed request, an unsuccessful response and missing data all report
                        // false with null data.
                        if (success) {
                            if (userInfoResp != null && userInfoResp.isSuccess() && userInfoResp.getData() != null) {
                                SimpleUserInfoData simpleUserInfoData = userInfoResp.getData();
                                // The display name is the nickname, or the user name when the
                                // nickname is empty.
                                updateAvatar(context, serviceId, jid, simpleUserInfoData.getUserAvatar(),
                                        TextUtils.isEmpty(simpleUserInfoData.getUserNickname()) ? simpleUserInfoData.getUserName() : simpleUserInfoData.getUserNickname(),
                                        "90000", "示例诊所", "");
                                if (callback != null) {
                                    // The callback runs only after the contact update has been
                                    // issued.
                                    callback.callback(true, userInfoResp.getData());
                                }
                            } else {
                                if (callback != null) {
                                    callback.callback(false, null);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.callback(false, null);
                            }
                        }
                    }
                });
    }

    /**
     * 更新数据库中的头像及联系人信息
     *
     * @param context    Context
     * @param serviceId  BasicInfo表中服务Id
     * @param jid        用户Id Jid
     * @param avatarUrl  头像URL
     * @param alias      姓名
     * @param clinicId   appId
     * @param clinicName 医院名称
     */
    public static void updateAvatar(Context context, String serviceId, String jid, String avatarUrl,
                                    String alias, String clinicId, String clinicName, String departmentName) {
        // A blank JID is ignored, and no row update is attempted.
        if (jid == null || jid.trim().length() <= 0) {
            return;
        }
        // 更新数据库
        ContentValues values = new ContentValues();
        values.put("avatar_url", avatarUrl);
        values.put("alias", alias);

        // The jid column is written only for a real account: not empty, not '0', not the bare
        // suffix, and not the doctor prefix with id 0.
        if (!TextUtils.isEmpty(jid) && !"0".equals(jid) &&
                !XmppAccountHelper.ACCOUNT_SUFFIX.equals(jid) &&
                !(XmppAccountHelper.getDoctorAccountPrefix()
                        + "0" + XmppAccountHelper.ACCOUNT_SUFFIX).equals(jid)) {
            values.put("jid", jid);
        }

        // Empty optional fields are left out of the values, so the update does not overwrite
        // stored ones.
        if (!TextUtils.isEmpty(clinicId)) {
            values.put("clinic_id", clinicId);
        }

        if (!TextUtils.isEmpty(clinicName)) {
            values.put("clinic_name", clinicName);
        }

        if (!TextUtils.isEmpty(departmentName)) {
            values.put("department_name", departmentName);
        }

        String selection;
        String[] selectionArgs;

        // With a usable service id, rows are matched on it alone; otherwise the JID is added as an
        // alternative. E.g. serviceId '0' and jid 'x@h' update rows whose service_id is '0' or
        // whose jid is 'x@h'.
        if (!TextUtils.isEmpty(serviceId) && !"0".equals(serviceId)) {
            selection = "service_id =?";
            selectionArgs = new String[]{serviceId};
        } else {
            selection = "service_id =? or jid =?";
            selectionArgs = new String[]{serviceId, jid};
        }

        // The number of updated rows is not checked, so a JID with no matching contact changes
        // nothing and reports nothing.
        context.getContentResolver().update(ContactProvider.CONTENT_URI, values, selection,
                selectionArgs);
    }
}
