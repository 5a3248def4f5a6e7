/*
 * Wraps the chat and contact content providers with query and update helpers for a chat list keyed
 * by jid and by service order id. Asynchronous list and existence queries share one
 * AsyncQueryHandler, which init must create before any of them is called. Each query passes its
 * QueryCallBack as the cookie, and the token picks how onQueryComplete reads the cursor.
 * Synchronous helpers read or write through a Context's ContentResolver on the caller's thread.
 * Order lists are written by an AsyncTask that can first mark open orders completed, then inserts
 * each order as a contact or updates the existing row by service_id, and finally reports through
 * onUpdateCompleted.
 */
package cn.sytalor.south.module.chat.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.core.util.CoreLogUtil;
import cn.sytalor.internet.hospital.enums.IhOrderStateEnum;
import cn.sytalor.south.module.chat.db.ChatProvider;
import cn.sytalor.south.module.chat.db.ContactProvider;
import cn.sytalor.south.module.chat.db.GroupProvider;
import cn.sytalor.south.module.chat.db.entitys.Contact;
import cn.sytalor.south.wind.lib.basic.BasicLibApp;
import cn.sytalor.south.wind.lib.basic.bean.AddContactResult;
import cn.sytalor.south.wind.lib.basic.bean.DiagnoseBean;
import cn.sytalor.south.wind.lib.basic.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录的辅助类
 */
public class ChatMessageHelper {

    private static final String TAG = "ChatMessageHelper";

    /**
     * Shared handler, null until init runs; every asynchronous query method calls startQuery on it
     * directly.
     */
    private static AsyncQueryHandler myQueryHandler;

    /**
     * Tokens 0, 1 and 2 make onQueryComplete build a Contact list, while token 3 makes it report
     * only whether any row matched.
     */
    private static final int TOKEN_QUERY_CONTACTS_WITHOUT_SERVICEID = 0;
    private static final int TOKEN_QUERY_CONTACTS_WITH_SERVICEID = 1;

    private static final int TOKEN_QUERY_CONTACTS_ALL = 2;

    private static final int TOKEN_QUERY_MESSAGE_IS_EXIST_BY_MESSAGE_TYPE = 3;

    /**
     * Binds the handler to the application's ContentResolver, so results are delivered through the
     * handler's callbacks after the background query finishes; calling init again replaces the
     * shared handler.
     */
    public static void init() {
        myQueryHandler = new AsyncQueryHandler(BasicLibApp.INSTANCE.getMApplication().getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                // The cookie is the callback given to startQuery, so a query started with any
                // other cookie, including null, produces no callback.
                if (!(cookie instanceof QueryCallBack)) {
                    return;
                }
                QueryCallBack queryCallBack = (QueryCallBack) cookie;
                if (token == TOKEN_QUERY_CONTACTS_WITH_SERVICEID || token == TOKEN_QUERY_CONTACTS_WITHOUT_SERVICEID || token == ChatMessageHelper.TOKEN_QUERY_CONTACTS_ALL) {
                    List<Contact> contacts = new ArrayList<>();
                    try {
                        // On an empty cursor moveToFirst leaves isAfterLast true, so no rows are
                        // added and an empty list is delivered; a null cursor throws here, is
                        // caught, and an empty list is still delivered.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            Contact contact = ChatMessageHelper.getContactFromCursor(cursor);
                            contacts.add(contact);
                            Log.i("QueryChatList: ","doctorJid ="+ contact.getJid()+",newMessageCounts = "+contact.getNewMessageCounts());
                            cursor.moveToNext();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Success is reported as true for every list token, even when a row failed and
                    // the exception was caught, so the list may hold only the rows read before the
                    // failure.
                    queryCallBack.onQueryCompleted(true, contacts);
                    return;
                }
                if (ChatMessageHelper.TOKEN_QUERY_MESSAGE_IS_EXIST_BY_MESSAGE_TYPE == token) {
                    boolean isExist = false;
                    try {
                        // Any matching row counts as existing, and the list argument is passed as
                        // null for this token.
                        if (cursor != null && cursor.moveToFirst()) {
                            isExist = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    queryCallBack.onQueryCompleted(isExist, null);
                    return;
                }
            }
        };
    }

    /**
     * SQL CASE fragment counting incoming (direction 0) undelivered (delivery_status 0) chats for
     * the current account: when the contact's service_id is '0' it matches chats by jid, otherwise
     * by service_id. Because the field is static final, the account value is read once, when the
     * class is initialised.
     */
    private static final String COUNT_MESSAGES3 = "" +
            "case contacts.service_id when '0' then " +
            "(select count(*) from chats as tableA where tableA.jid=contacts.jid and tableA.direction=0 and tableA.delivery_status=0 and tableA.user_id = '" + XmppOperationUtil.getAccount() + "'" + " and tableA.service_id=contacts.service_id) " +
            "else " +
            "(select count(*) from chats as tableA where tableA.service_id=contacts.service_id and tableA.direction=0 and tableA.delivery_status=0 and tableA.user_id = '" + XmppOperationUtil.getAccount() + "'" + " and tableA.service_id=contacts.service_id) end";

    /**
     * Projection for the list queries; getContactFromCursor reads every column here except _id by
     * name, so dropping one makes each row's parse stop at that column and return a partly filled
     * Contact.
     */
    private static String[] CONTACT_QUERY = new String[]{
            "_id",
            "jid",
            "alias",
            "avatar_url",
            "group_name",
            "last_message",
            "status_mode",
            "status_message",
            "last_date",
            "clinic_name",
            "department_name",
            "service_id",
            "service_type",
            "service_status",
            "service_status_name",
            "service_price",
            "ill_detail",
            "evaluate_status",
            "unread_count"
    };

    /**
     * 查询服务ID为0的联系人数据
     */
    public static void queryContactListNoServiceId(QueryCallBack queryCallBack) {
        // Rows whose service_id is stored as '0' are contacts without an order; the empty args
        // array matches a selection with no placeholders, and the newest last_date comes first.
        String selectionNoServiceId = "service_id" + "=" + "'0'";
        String[] selectionNoServiceIdArgs = new String[0];
        myQueryHandler.startQuery(TOKEN_QUERY_CONTACTS_WITHOUT_SERVICEID,queryCallBack,
                ContactProvider.CONTENT_URI,
                CONTACT_QUERY,
                selectionNoServiceId,
                selectionNoServiceIdArgs,
                "last_date DESC");
    }

    /**
     * 查询服务ID非空的联系人数据
     */
    public static void queryContactListHaveServiceId(String jid, QueryCallBack queryCallBack) {

        // The jid value never enters the SQL; a non-empty jid only adds the filter service_status
        // = IN_SERVER code, which is joined in unquoted.
        String selection =  "service_id" + " IS NOT NULL AND "+
                "service_id" + "!='0'"
                + (TextUtils.isEmpty(jid) ? "" : " AND " + "service_status" + " = " + IhOrderStateEnum.IN_SERVER.code);

        myQueryHandler.startQuery(TOKEN_QUERY_CONTACTS_WITH_SERVICEID, queryCallBack,
                ContactProvider.CONTENT_URI,
                CONTACT_QUERY,
                selection,
                null,
                "last_date DESC");
    }

    /**
     * 查询还没有完成的服务单的数据
     */
    public static void queryContactListForServiceIsNotCompleted(QueryCallBack queryCallBack) {
        // Keeps orders that are neither completed nor closed; under SQLite rules a row whose
        // service_status is NULL fails both != tests and is not returned.
        String orderCompletedCode = IhOrderStateEnum.ALREADY_COMPLETED.code;
        String orderHasClosedCode = IhOrderStateEnum.ORDER_CLOSED.code;
        String selection = "service_id" + " IS NOT NULL AND "+
                "service_id" + " !='0' AND "
                + "service_status" + "!=" + orderCompletedCode + " AND "
                + "service_status" + "!=" + orderHasClosedCode;

        myQueryHandler.startQuery(TOKEN_QUERY_CONTACTS_WITH_SERVICEID, queryCallBack,
                ContactProvider.CONTENT_URI,
                CONTACT_QUERY,
                selection,
                null,
                "last_date DESC");
    }

    /**
     * 查询已完成的服务单的数据
     */
    public static void queryContactListForServiceIsCompletedByUpdateTime(long updateTime, QueryCallBack queryCallBack) {
        String completedCode = IhOrderStateEnum.ALREADY_COMPLETED.code;
        String closedCode = IhOrderStateEnum.ORDER_CLOSED.code;
        // The bound is inclusive; UpdateDbAsyncTask stamps update_time with the value it was
        // given, so passing that same value here returns the completed or closed rows written by
        // that sync run or later ones.
        String time = " AND " + "update_time" + ">=" + updateTime;
        String selection = "service_id" + " IS NOT NULL AND "
                + "service_id" + " !='0' AND "
                + "(" + "service_status" + "=" + completedCode + " OR "
                + "service_status" + "=" + closedCode + ")" + time;

        myQueryHandler.startQuery(TOKEN_QUERY_CONTACTS_WITH_SERVICEID, queryCallBack,
                ContactProvider.CONTENT_URI,
                CONTACT_QUERY,
                selection,
                null,
                "last_date DESC");
    }

    /**
     * 已诊联系人的服务数据
     */
    public static void queryContactListAllData(QueryCallBack queryCallBack) {
        // A null selection returns every contact row, still ordered by last_date descending.
        String selection = null;
        myQueryHandler.startQuery(TOKEN_QUERY_CONTACTS_ALL, queryCallBack,
                ContactProvider.CONTENT_URI,
                CONTACT_QUERY,
                selection,
                null,
                "last_date DESC");
    }


    /**
     * With no real service id (empty or "0") a contact is matched by jid and service_id together;
     * with a real id it is matched by service_id alone, whatever its jid. For example, ("d1", "0")
     * selects jid='d1' AND service_id='0', while ("d1", "A7") selects service_id='A7'.
     */
    public static Contact queryContactByJidServiceId(Context ctx, String jid, String serviceId) {

        boolean byJid = TextUtils.isEmpty(serviceId) || "0".equals(serviceId);
        String where = (byJid ?
                "jid" + "=? AND " + "service_id" + "=?" :
                "service_id" + "=?");
        String[] whereArgs = (byJid ?
                new String[]{String.valueOf(jid), String.valueOf(serviceId)} :
                new String[]{serviceId});

        // A null projection returns all columns, and only the first matching row is turned into a
        // Contact.
        Cursor cursor = ctx.getContentResolver().query(ContactProvider.CONTENT_URI, null, where, whereArgs, null);
        cursor.moveToFirst();
        Contact contact = null;
        if (!cursor.isAfterLast()) {
            contact = getContactFromCursor(cursor);
        }
        cursor.close();
        // A row with both service id and jid empty is treated as if no contact existed, so callers
        // get null.
        return ((contact == null || (TextUtils.isEmpty(contact.getServiceId()) && TextUtils.isEmpty(contact.getJid()))) ? null : contact);
    }

    /**
     * 联系人不存在时插入数据库，已存在则返回其未读数
     */
    public synchronized static AddContactResult addContactIfNotExist(Context ctx, String jid, String serviceId, ContentValues values) {
        // The method is synchronized on the class, so two callers going through it cannot both
        // pass the existence check and insert the same contact twice. Success false means the
        // contact already existed and carries its unread count, while true means a row was
        // inserted and the count is 0.
        AddContactResult addContactResult = new AddContactResult();
        Contact contact = queryContactByJidServiceId(ctx, jid, serviceId);
        if (contact != null) {
            addContactResult.setSuccess(false);
            addContactResult.setUnreadCount(contact.getNewMessageCounts());
            return addContactResult;
        }
        // The inserted row comes only from values; jid and serviceId are used just for the lookup
        // above and the avatar refresh below, so values must carry its own jid and service_id
        // columns.
        Uri uri = ctx.getContentResolver().insert(ContactProvider.CONTENT_URI, values);
        Log.i(TAG, "添加  陌生人 联系人到数据库 : " + uri);
        // The avatar is refreshed only for a real doctor jid, not for "0" or the bare account
        // suffix used for orders without a doctor; a failure there is printed and does not change
        // the result.
        if (!TextUtils.isEmpty(jid) && !"0".equals(jid) && !XmppAccountHelper.ACCOUNT_SUFFIX.equals(jid)) {
            try {
                AvatarHelper.refresh(ctx, serviceId, jid, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addContactResult.setSuccess(true);
        addContactResult.setUnreadCount(0);
        return addContactResult;
    }

    /**
     * Marks incoming messages (direction 0) as delivered by setting delivery_status to 1. Group
     * chats match on room_jid only, while single chats also clear the contact's unread count and
     * then match messages outside any room.
     */
    public static void markAsRead(Context ctx, boolean isGroup, String jid, String serviceId) {
        Log.d(TAG, "markAsRead: " + jid);

        String where;
        String[] selectionArgs;
        ContentValues values = new ContentValues();
        values.put("delivery_status", 1);

        if (isGroup) {
            where = "room_jid" + "=? AND " + "direction" + "=?";
            selectionArgs = new String[]{jid, String.valueOf(0)};
            ctx.getContentResolver().update(ChatProvider.CONTENT_URI, values, where, selectionArgs);
        } else {
            // Empty ids are stored as "0", as ChatDBUpdate does.
            if (TextUtils.isEmpty(serviceId)) {
                // After this substitution serviceId is never empty, so the first branch below
                // handles exactly the "0" case.
                serviceId = "0";
            }
            ContactProvider.clearUnreadCount(ctx, jid, serviceId);

            // A chat without an order is matched by jid, but an order chat is matched by
            // service_id alone, so every incoming non-room message of that order is marked
            // whatever its jid.
            if (TextUtils.isEmpty(serviceId) || "0".equals(serviceId)) {
                where = "jid" + "=? AND " + "room_jid" + " IS NULL AND "
                        + "direction" + "=? AND " + "service_id" + "=?";
                selectionArgs = new String[]{jid, String.valueOf(0), serviceId};
            } else {
                where = "room_jid" + " IS NULL AND "
                        + "direction" + "=? AND " + "service_id" + "=?";
                selectionArgs = new String[]{String.valueOf(0), serviceId};
            }

            ctx.getContentResolver().update(ChatProvider.CONTENT_URI, values, where, selectionArgs);
        }
    }

    /**
     * 根消息体的ID来更新消息体内容
     */
    public static void updateChatMessageContent(Context context, String id, String messageContent) {
        // A null context or resolver ends the call silently with nothing written.
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("message", messageContent);
        // Builds a single-row URI by appending id to the chats path, so the provider picks the row
        // from the URI and no selection is passed.
        String url = "content://" + ChatProvider.AUTHORITY + "/chats/"
                + id;
        resolver.update(Uri.parse(url),
                values, null, null);
    }



    /**
     * Reads the cursor's current row without moving it. A missing column throws, the exception is
     * printed, and the return in finally still hands back the Contact filled up to that point, so
     * this never returns null.
     */
    private static Contact getContactFromCursor(Cursor cursor) {
        Contact contact = new Contact();
        try {
            int jidIdx = cursor.getColumnIndexOrThrow("jid");
            int serviceIdIdx = cursor.getColumnIndexOrThrow("service_id");

            String jid = cursor.getString(jidIdx);
            String serviceId = cursor.getString(serviceIdIdx);

            contact.setJid(jid);
            contact.setAlias(cursor.getString(cursor.getColumnIndexOrThrow("alias")));
            contact.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("group_name")));
            contact.setStatusMessage(cursor.getString(cursor.getColumnIndexOrThrow("status_message")));
            contact.setStatusMode(cursor.getString(cursor.getColumnIndexOrThrow("status_mode")));
            contact.setLastmessage(cursor.getString(cursor.getColumnIndexOrThrow("last_message")));
            contact.setLastDate(cursor.getLong(cursor.getColumnIndexOrThrow("last_date")));
            contact.setNewMessageCounts(cursor.getInt(cursor.getColumnIndexOrThrow("unread_count")));
            contact.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow("avatar_url")));
            contact.setClinicName(cursor.getString(cursor.getColumnIndexOrThrow("clinic_name")));
            contact.setDepartmentName(cursor.getString(cursor.getColumnIndexOrThrow("department_name")));
            contact.setServiceId(serviceId);
            contact.setServiceType(cursor.getString(cursor.getColumnIndexOrThrow("service_type")));
            contact.setServiceState(cursor.getString(cursor.getColumnIndexOrThrow("service_status")));
            contact.setServiceStateName(cursor.getString(cursor.getColumnIndexOrThrow("service_status_name")));
            contact.setServicePrice(cursor.getString(cursor.getColumnIndexOrThrow("service_price")));
            contact.setIsEvaluated(cursor.getString(cursor.getColumnIndexOrThrow("evaluate_status")));
            // When the contact has no last message, the stored illness summary is shown in its
            // place.
            if (TextUtils.isEmpty(contact.getLastMessage())) {
                String illDetail = cursor.getString(cursor.getColumnIndexOrThrow("ill_detail"));
                contact.setLastMessage(illDetail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return contact;
        }
    }

    /**
     * 把服务数据插入数据库，（如果本地已有，则更新）
     *
     * @param setStatusToFinishedBeforeUpdate 是否需要把之前的数据置为已完成
     */
    public static void updateOrderDataToDb(List<DiagnoseBean> orderBeanList,
                                           boolean setStatusToFinishedBeforeUpdate,
                                           long updateTime,
                                           QueryCallBack queryCallBack) {
        // AsyncTask runs doInBackground off the main thread and delivers onPostExecute on the main
        // thread, where the callback's onUpdateCompleted is called.
        UpdateDbAsyncTask task = new UpdateDbAsyncTask(updateTime, setStatusToFinishedBeforeUpdate, queryCallBack);
        task.execute(orderBeanList);
    }

    /**
     * Writes server order data into the contact table in the background; fields hold the sync
     * time, the reset flag and the optional callback.
     */
    private static class UpdateDbAsyncTask extends AsyncTask<List<DiagnoseBean>, Integer, Boolean> {

        private long updateTime;   //已诊的更新时间
        private boolean isSetStatusToFinishedBeforeUpdate;  //是否更新已完成的服务单(如果是就需要把所有状态为空或者在服务中、待处理的都置为已完成)
        /**
         * May be null, in which case completion is not reported.
         */
        private QueryCallBack callBack;

        UpdateDbAsyncTask(long updateTime, boolean isSetStatusToFinishedBeforeUpdate, QueryCallBack callBack) {
            this.updateTime = updateTime;
            this.isSetStatusToFinishedBeforeUpdate = isSetStatusToFinishedBeforeUpdate;
            this.callBack = callBack;
        }

        @Override
        protected Boolean doInBackground(List<DiagnoseBean>... params) {
            // Called with no list argument, nothing is written and the task still reports true.
            if (params == null || params.length == 0) {
                return true;
            }
            List<DiagnoseBean> orderBeanList = params[0];
            ContentResolver resolver = BasicLibApp.INSTANCE.getMApplication().getContentResolver();

            // Moves rows in the listed open states, or with no status, to completed first; orders
            // the server returns again get their real status back from the loop below, so only
            // orders missing from this list stay completed.
            if (isSetStatusToFinishedBeforeUpdate) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("service_status", IhOrderStateEnum.ALREADY_COMPLETED.code);
                contentValues.put("service_status_name", IhOrderStateEnum.ALREADY_COMPLETED.stateName);
                String where = "service_id" + " is not null"
                        + " and " + "service_id" + "!=0"
                        + " and (" + "service_status" + " = " + IhOrderStateEnum.IN_SERVER.code
                        + " OR " + "service_status" + " = " + IhOrderStateEnum.SERVER_WAIT_ACCEPT.code
                        + " OR " + "service_status" + " = " + IhOrderStateEnum.WAIT_ACCEPT.code
                        + " OR " + "service_status" + " = " + IhOrderStateEnum.WAIT_AUDIT.code
                        + " OR " + "service_status" + " = " + IhOrderStateEnum.WAIT_HOSPITAL_GUIDE.code
                        + " OR " + "service_status" + " is null" + ")";
                int count = resolver.update(ContactProvider.CONTENT_URI, contentValues, where, null);
                CoreLogUtil.i(TAG, "把" + count + "条问诊订单的状态先置为已完成,然后通过接口数据更新订单状态");
            }
            // The reset above has already run, so an empty or null list with the flag set still
            // marks all open orders completed.
            if (orderBeanList == null || orderBeanList.size() == 0) {
                return true;
            }
            for (DiagnoseBean bean : orderBeanList) {
                // Orders with no doctor id (empty or "0") are stored under the bare account suffix
                // as jid, which addContactIfNotExist skips for avatar refresh.
                String jid = XmppAccountHelper.ACCOUNT_SUFFIX;
                if (!TextUtils.isEmpty(bean.getDoctorId())&& !"0".equals(bean.getDoctorId())
                        ) {
                    jid = XmppAccountHelper.getDoctorAccount(bean.getDoctorId());
                }
                ContentValues values = new ContentValues();
                values.put("jid", jid);
                values.put("alias", bean.getDoctorName());
                values.put("status_mode", 0);
                values.put("status_message", "");
                values.put("group_name", GroupProvider.GroupConstants.PERMANENT_GROUP_STRANGER);
                values.put("service_id", bean.getOrderId());
                values.put("service_type", bean.getVisitType());
                values.put("avatar_url", bean.getDoctorImageUrl());
                values.put("clinic_id", "90000");
                values.put("clinic_name", "");
                values.put("department_name", "");
                values.put("service_status", bean.getVisitStatus());
                values.put("service_status_name", bean.getVisitStatusName());
                values.put("evaluate_status", bean.getIsEvaluated());
                values.put("service_price", "0");
                values.put("update_time", updateTime);
                String illContent = bean.getHealthInfo();
                // Keeps at most the first 20 UTF-16 characters, so a 35-character description is
                // stored as its first 20 characters.
                if (!TextUtils.isEmpty(illContent)) {
                    illContent = illContent.length() > 20 ? illContent.substring(0, 20) : illContent;
                }
                values.put("ill_detail", illContent);
                // A missing or unparseable order date stores last_date 0, which puts that order
                // last under the "last_date DESC" ordering.
                long createdTimeInLong = 0;
                if (!TextUtils.isEmpty(bean.getOrderDate())) {
                    try {
                        createdTimeInLong = TimeUtils.getTimeMills(bean.getOrderDate());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                values.put("last_date", createdTimeInLong);
                try {
                    // The order id is used as the service id, so a real order id matches an
                    // existing contact by service_id alone.
                    AddContactResult addContactResult = addContactIfNotExist(BasicLibApp.INSTANCE.getMApplication(),
                            jid,
                            bean.getOrderId(),
                            values);
                    if (!addContactResult.isSuccess()) {
                        // 已存在则更新，保留原有的最后时间
                        values.remove("last_date");
                        String where = "service_id" + "=?";
                        String[] updateArgs = new String[]{bean.getOrderId()};
                        resolver.update(ContactProvider.CONTENT_URI, values, where, updateArgs);
                    }
                } catch (Exception e) {
                    // A failing order is printed and skipped, and the loop goes on with the next
                    // one.
                    e.printStackTrace();
                }
            }
            // The task reports true whenever it reaches the end, even if some orders failed.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (callBack != null) {
                callBack.onUpdateCompleted(success);
            }
        }
    }

    public static void queryAllMsg(Context context, String siid) {
    }

    /**
     * Asynchronously checks whether any chat message of the given type exists for a service; the
     * result arrives through token 3 as onQueryCompleted(isExist, null).
     */
    public static void queryRxVerifyMessageIsExistAsync(String serviceId, int messageType, ChatMessageHelper.QueryCallBack queryCallBack) {
        String[] selectionArgs = new String[]{serviceId, String.valueOf(messageType)};
        String selection = "service_id" + "=? AND " + "type" + "=?";
        myQueryHandler.startQuery(ChatMessageHelper.TOKEN_QUERY_MESSAGE_IS_EXIST_BY_MESSAGE_TYPE,
                queryCallBack, ChatProvider.CONTENT_URI,
                new String[]{"service_id"},
                selection,
                selectionArgs,
                null);
    }

    /**
     * Runs the same check on the caller's thread; any exception is printed and reported as false.
     */
    public static boolean queryRxVerifyMessageIsExistSync(Context context, String serviceId, int messageType) {
        Cursor cursor = null;
        boolean isExist = false;
        try {
            String[] selectionArgs = new String[]{serviceId, String.valueOf(messageType)};
            String selection = "service_id" + "=? AND " + "type" + "=?";
            cursor = context.getContentResolver().query(ChatProvider.CONTENT_URI,
                    new String[]{"service_id"},
                    selection,
                    selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * onQueryCompleted receives the results of the asynchronous queries, and onUpdateCompleted
     * receives the result of updateOrderDataToDb. Contact lists are passed through the raw type,
     * so an implementer's T should be Contact for list queries.
     */
    public interface QueryCallBack<T> {
        void onQueryCompleted(boolean success, List<T> list);

        void onUpdateCompleted(boolean success);
    }
}
