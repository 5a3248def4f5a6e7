/*
 * Exposes the contacts table through a content provider and adds static helpers that read and
 * write it by jid and service id through the content resolver. A UriMatcher maps each URI to a
 * whole-table or numeric-id code that each CRUD method switches on, and the helper created in
 * onCreate backs every database call. Insert, delete and updates that match rows call a throttled
 * notifyChange, which merges bursts of writes into fewer notifications on CONTENT_URI. The static
 * helpers build quoted SQL literals through escapeSqlValue rather than passing selection
 * arguments.
 */
package cn.sytalor.south.module.chat.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.south.module.chat.db.helper.ChatDatabaseHelper;
import cn.sytalor.south.module.chat.utils.AppIpConfigUtil;
import cn.sytalor.south.module.chat.utils.XmppOperationUtil;
import cn.sytalor.south.wind.lib.basic.bean.LastMsgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表数据库表及其字段封装
 */
public class ContactProvider extends ContentProvider {

    public static final String TAG = "ContactProvider";

    private SQLiteOpenHelper mOpenHelper;

    /**
     * Derived once at class load, so the authority and CONTENT_URI stay fixed for the process and
     * match what the static matcher registers.
     */
    public static final String AUTHORITY = AppIpConfigUtil.getId() + ".Contacts";
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/contacts");

    /**
     * Returned by isContactExist when no row matches; it stays distinct from 0, which means a row
     * exists with no unread messages.
     */
    public static final int CONTACT_IS_NOT_EXIST = -1;

    private static final UriMatcher URI_MATCHER;

    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        // "#" matches only digit segments, so the id branches receive numeric text and every other
        // path falls through to the default case.
        URI_MATCHER.addURI(AUTHORITY, "contacts/#", CONTACT_ID);
    }

    /**
     * Column names of the contacts table and the MIME types for getType; BaseColumns supplies _id
     * for single-row URIs.
     */
    public static final class ContactConstants implements BaseColumns {

        public static final String TABLE_NAME = "contacts";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smartmedical.contact";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smartmedical.contact";
        /**
         * Newest rows first; query applies it only to the table URI when the caller gives no
         * order.
         */
        public static final String DEFAULT_SORT_ORDER = "_id DESC";
        public static final String USER_ID = "user_id";// 用户名
        public static final String JID = "jid";// 该好友的jid
        public static final String ALIAS = "alias";// 该好友的别名
        public static final String AVATAR_URL = "avatar_url";// 头像URL
        public static final String STATUS_MODE = "status_mode";// 该好友的状态
        public static final String STATUS_MESSAGE = "status_message";// 该好友的状态信息
        public static final String GROUP_NAME = "group_name";// 该好友所在的组名
        public static final String SERVICE_ID = "service_id";// 业务流水号
        public static final String CLINIC_ID = "clinic_id";// 医生id
        public static final String CLINIC_NAME = "clinic_name";// 医生名字
        public static final String DEPARTMENT_NAME = "department_name";//科室名称
        public static final String LAST_DATE = "last_date";// 最后一条消息时间
        public static final String LAST_MESSAGE = "last_message";// 最后一条消息内容
        public static final String UPDATE_TIME = "update_time";// 更新时间
        public static final String SERVICE_TYPE = "service_type";// 会话类型
        public static final String EVALUATE_STATUS = "evaluate_status";// 评价状态
        public static final String SERVICE_STATUS = "service_status";// 服务状态
        public static final String ILL_DETAIL = "ill_detail";// 病情描述
        public static final String SYSTEM_QUESTION_STATE = "system_question_state";// 是否有系统题
        public static final String PATIENT_INFO_STATE = "patient_info_state";// 是否填写患者信息
        public static final String SERVICE_STATUS_NAME = "service_status_name";// 服务状态名称
        public static final String SERVICE_PRICE = "service_price";//价格
        public static final String UNREAD_COUNT = "unread_count";//未读消息

        private ContactConstants() {
        }

        /**
         * The eight columns insert requires; user_id is always present because insert fills it
         * before checking.
         */
        public static ArrayList<String> getRequiredColumns() {
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(JID);
            tmpList.add(USER_ID);
            tmpList.add(ALIAS);
            tmpList.add(STATUS_MODE);
            tmpList.add(STATUS_MESSAGE);
            tmpList.add(GROUP_NAME);
            tmpList.add(SERVICE_ID);
            tmpList.add(SERVICE_TYPE);
            return tmpList;
        }
    }


    /**
     * The id segment is spliced in as text without parsing, e.g. contacts/5 with where "jid=?"
     * gives "_id=5 AND (jid=?)". notifyChange runs even when nothing was deleted, and the deleted
     * row count is returned.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        where = ChatDatabaseHelper.buildWhere(where);
        whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);
        int result;
        switch (URI_MATCHER.match(uri)) {
            case CONTACTS: {
                result = db.delete(ContactConstants.TABLE_NAME, where,
                        whereArgs);
                break;
            }
            case CONTACT_ID: {
                String rosterId = uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = ContactConstants._ID + "=" + rosterId;
                } else {
                    where = ContactConstants._ID + "=" + rosterId + " AND ("
                            + where + ")";
                }
                result = db.delete(ContactConstants.TABLE_NAME, where,
                        whereArgs);
                break;
            }
            default:
                throw new IllegalArgumentException(
                        "Cannot delete from URL: " + uri);
        }

        notifyChange();
        return result;
    }

    /**
     * Maps the table code to the dir type and the id code to the item type; other URIs are
     * rejected.
     */
    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case CONTACTS:
                return ContactConstants.CONTENT_TYPE;
            case CONTACT_ID:
                return ContactConstants.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    /**
     * Fills user_id from the current account, accepts only the table URI, copies the values and
     * requires all eight columns before writing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        initialValues.put(ContactConstants.USER_ID,
                XmppOperationUtil.getAccount());

        if (URI_MATCHER.match(uri) != CONTACTS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        ContentValues cv = initialValues != null ? new ContentValues(
                initialValues) : new ContentValues();

        // Check for required columns
        ArrayList<String> requiredColumns = ContactConstants
                .getRequiredColumns();
        for (String requiredColumn : requiredColumns) {
            if (!cv.containsKey(requiredColumn)) {
                throw new IllegalArgumentException("Missing column: "
                        + requiredColumn);
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId;
        // The JID null-column hack is only used by SQLite when the values are empty, which the
        // required-column check above already rules out.
        rowId = db.insert(ContactConstants.TABLE_NAME, ContactConstants.JID, cv);

        // A non-negative id means success: the caller receives .../contacts/<rowId> and observers
        // are notified; otherwise SQLException is thrown.
        if (rowId >= 0) {
            Uri contactUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            notifyChange();
            return contactUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Only creates the shared helper; each method opens the database itself when it needs it.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where,
                        String[] whereArgs, String sortOrder) {
        where = ChatDatabaseHelper.buildSelection(where);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case CONTACTS: {
                qb.setTables(ContactConstants.TABLE_NAME);
                break;
            }
            case CONTACT_ID: {
                qb.setTables(ContactConstants.TABLE_NAME);
                qb.appendWhere(ContactConstants._ID + "=");
                // The segment is appended as text; the "#" pattern means it holds only digits, and
                // the builder ANDs it with the caller's selection.
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }

        // The _id DESC default applies only to the table URI; single-row queries keep the caller's
        // order or none.
        if (TextUtils.isEmpty(sortOrder) && URI_MATCHER.match(uri) == CONTACTS) {
            sortOrder = ContactConstants.DEFAULT_SORT_ORDER;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor ret = qb.query(db, projection, where, whereArgs, null, null,
                sortOrder);

        if (ret == null) {
            infoLog("ContactProvider.query: failed");
        } else {
            // Binding the cursor to the request URI lets it hear notifyChange on CONTENT_URI; a
            // null cursor is only logged and returned as is.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return ret;
    }

    /**
     * Routing mirrors delete, but the id is parsed to a long and the single-row condition always
     * takes the form "_id=<id> AND (<where>)".
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        int count;

        where = ChatDatabaseHelper.buildWhere(where);
        whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);
        switch (URI_MATCHER.match(uri)) {
            case CONTACTS: {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                count = db.update(ContactConstants.TABLE_NAME, values, where,
                        whereArgs);
                break;
            }
            case CONTACT_ID: {
                long rosterId = Long.parseLong(uri.getPathSegments().get(1));
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                count = db.update(ContactConstants.TABLE_NAME, values,
                        ContactConstants._ID + "=" + rosterId + " AND (" + where + ")", whereArgs);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Cannot update URL: "
                        + uri);
            }
        }
        // Notifies only when at least one row was affected, whereas delete notifies every time.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * 查询系统题填写状态
     */
    public static String querySysQues(Context context, String serviceId) {
        // Returns system_question_state from the first row whose service_id equals serviceId. It
        // returns null when no row matches, the cursor is null, or any exception is caught,
        // including getColumnIndexOrThrow failing on a missing column; finally closes the cursor
        // on every path.
        String where = ContactConstants.SERVICE_ID + "='" + escapeSqlValue(serviceId) + "'";
        Cursor contactlsCursor = null;
        try {
            contactlsCursor = context.getContentResolver().query(
                    CONTENT_URI, null, where, null, null);
            if (contactlsCursor != null) {
                if (contactlsCursor.moveToFirst()) {
                    String sysQues = contactlsCursor.getString(contactlsCursor
                            .getColumnIndexOrThrow(ContactConstants.SYSTEM_QUESTION_STATE));// 系统题状态
                    return sysQues;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contactlsCursor != null) {
                contactlsCursor.close();
            }
        }
        return null;
    }

    /**
     * 判断service是否存在，存在时返回未读消息数
     */
    public static int isContactExist(Context context, String jid,
                                     String serviceId) {
        String where;
        // An empty or "0" service id does not pick out a conversation alone, so the jid joins the
        // match: jid "a" with serviceId "0" gives "jid='a' AND service_id='0'", while serviceId
        // "42" gives only "service_id='42'".
        if (TextUtils.isEmpty(serviceId) || "0".equals(serviceId)) {
            where = ContactConstants.JID + "='" + escapeSqlValue(jid) + "' AND "
                    + ContactConstants.SERVICE_ID + "='" + escapeSqlValue(serviceId) + "'";
        } else {
            where = ContactConstants.SERVICE_ID + "='" + escapeSqlValue(serviceId) + "'";
        }
        // The query runs outside the try, so an exception thrown by the resolver reaches the
        // caller instead of producing 0.
        Cursor contactlsCursor = context.getContentResolver().query(CONTENT_URI,
                null, where, null, null);
        try {
            if (contactlsCursor != null) {
                // Returns the first row's unread count. A caught exception yields 0, the same as a
                // row with no unread messages, and a missing row or null cursor yields
                // CONTACT_IS_NOT_EXIST.
                if (contactlsCursor.moveToFirst()) {
                    int unreadCount = contactlsCursor.getInt(contactlsCursor
                            .getColumnIndexOrThrow(ContactConstants.UNREAD_COUNT));//未读消息数
                    return unreadCount;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (contactlsCursor != null) {
                contactlsCursor.close();
            }
        }
        return CONTACT_IS_NOT_EXIST;
    }

    /**
     * 查询指定业务流水号的最后一条消息信息
     */
    @NonNull
    public static ArrayList<LastMsgInfo> getLastMsgList(Context context, List<String> serviceList) {
        // Builds the IN list from quoted, escaped ids, e.g. ["12", "O'K"] becomes "service_id in
        // ('12','O''K')" after the trailing comma is removed.
        StringBuilder sb = new StringBuilder();
        for (String s : serviceList) {
            sb.append('\'')
                    .append(escapeSqlValue(s))
                    .append("',");
        }
        // Trims only when something was appended; with an empty serviceList the clause stays "in
        // ()".
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        String where = ContactConstants.SERVICE_ID + " in (" + sb.toString() + ")";
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                null, where, null, null);
        ArrayList<LastMsgInfo> lastMsgList = new ArrayList<>();
        // A null cursor yields an empty list, never null, in keeping with @NonNull. Rows with null
        // or empty last_message are skipped, so the result can be shorter than serviceList, and
        // the cursor is closed once the loop ends.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String lastMessage = cursor.getString(cursor
                        .getColumnIndex(ContactConstants.LAST_MESSAGE));// 最后一条消息内容
                String serviceId = cursor.getString(cursor
                        .getColumnIndex(ContactConstants.SERVICE_ID));// 该好友的service_id
                String lastDate = cursor.getString(cursor
                        .getColumnIndex(ContactConstants.LAST_DATE));// 最后一条消息时间
                int unreadCount = cursor.getInt(cursor.getColumnIndex(ContactConstants.UNREAD_COUNT));//未读消息数
                if (!TextUtils.isEmpty(lastMessage)) {
                    lastMsgList.add(new LastMsgInfo(serviceId, lastMessage, unreadCount, lastDate));
                }
            }
            cursor.close();
        }
        return lastMsgList;
    }

    /**
     * 清除当前用户的未读消息数
     *
     * @param context
     * @param jid         好友的ID
     */
    public static boolean clearUnreadCount(Context context, String jid,
                                           String serviceId) {
        String where;
        // Uses the same matching rule as isContactExist: jid plus service id for an empty or "0"
        // service id, service id alone otherwise.
        if (TextUtils.isEmpty(serviceId) || "0".equals(serviceId)) {
            where = ContactConstants.JID + "='" + escapeSqlValue(jid) + "' AND "
                    + ContactConstants.SERVICE_ID + "='" + escapeSqlValue(serviceId) + "'";
        } else {
            where = ContactConstants.SERVICE_ID + "='" + escapeSqlValue(serviceId) + "'";
        }
        ContentValues cv = new ContentValues();
        cv.put(ContactConstants.UNREAD_COUNT, 0);
        // Sent to CONTENT_URI, so it lands in the table branch of update; the method reports true
        // when at least one row matched.
        int count = context.getContentResolver().update(CONTENT_URI, cv, where,
                null);
        return count > 0;
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal.
     */
    private static String escapeSqlValue(String value) {
        // Doubling quotes keeps the value inside its literal, e.g. "O'Neil" becomes "O''Neil";
        // null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Always notifies CONTENT_URI whichever row changed; it runs either directly from notifyChange
     * or later from the handler queue.
     */
    private Runnable mNotifyChange = new Runnable() {
        public void run() {
            Log.d(TAG, "notifying change");
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
    };

    /**
     * Time in milliseconds of the latest notifyChange call, whether it notified at once or
     * deferred; starting at 0 makes the first call notify at once.
     */
    long last_notify = 0;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * provider, so deferred notifications run on that thread.
     */
    private Handler mNotifyHandler = new Handler();

    /**
     * Notifies at once when more than 500 ms have passed since the previous call, and otherwise
     * schedules one notification 200 ms later. Trace: calls at 0, 300 and 400 ms notify at 0, post
     * for 500, then replace that post with one for 600; with no further calls a single deferred
     * notification fires at 600.
     */
    private void notifyChange() {
        // Removing any pending run first keeps at most one deferred notification queued, so a
        // burst of writes collapses into one.
        mNotifyHandler.removeCallbacks(mNotifyChange);

        long now = System.currentTimeMillis();

        // Notify at once unless the last notification was very recent
        if (now > last_notify + (0.5 * 1000)) {
            mNotifyChange.run();
        } else {
            mNotifyHandler.postDelayed(mNotifyChange, (long) (0.2 * 1000));
        }

        last_notify = now;
    }

    /**
     * info级别的日志输出
     */
    private static void infoLog(String infoContent) {
        Log.i(TAG, infoContent);
    }
}
