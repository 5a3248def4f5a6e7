/*
 * Serves one SQLite table of system messages through a content provider, answering URIs for the
 * whole table or for a single row by _id. URI_MATCHER routes each call. insert, update and delete
 * write through the helper created in onCreate, so onCreate must run before any of them. Writes
 * end in notifyChange, which throttles change notifications on CONTENT_URI through a Handler.
 * query registers its cursors on the requested URI so that observers receive those notifications,
 * and SystemMessageConstants supplies the column names, MIME types and the status and type codes
 * callers store.
 */
package cn.sytalor.south.module.chat.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.south.module.chat.db.helper.ChatDatabaseHelper;
import cn.sytalor.south.module.chat.utils.AppIpConfigUtil;
import cn.sytalor.south.module.chat.utils.XmppOperationUtil;

import java.util.ArrayList;

public class SystemMessageProvider extends ContentProvider {

    private static final String TAG = "ChatProvider";

    private static final int SYSTEMMESSAGES = 1;
    private static final int SYSTEMMESSAGE_ID = 2;

    /**
     * AUTHORITY is computed once at class load from AppIpConfigUtil.getId(), so the matcher
     * entries and CONTENT_URI all use whatever id that call returns at that moment.
     */
    public static final String AUTHORITY = AppIpConfigUtil.getId() + ".SystemMessages";
    public static final Uri CONTENT_URI = Uri.parse("content://" +AUTHORITY + "/system_messages");

    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "system_messages", SYSTEMMESSAGES);
        // "#" matches only a numeric segment, so in the row cases path segment 1 holds the digits
        // of the _id.
        URI_MATCHER.addURI(AUTHORITY, "system_messages/#", SYSTEMMESSAGE_ID);

    }

    public static final class SystemMessageConstants implements BaseColumns {
        private SystemMessageConstants() {
        }

        public static final String TABLE_NAME = "system_messages";

        /**
         * Sorts by descending _id, so on a default query the row with the highest id comes first.
         */
        public static final String DEFAULT_SORT_ORDER = "_id DESC";

        public static final String DATE = "date";
        public static final String USER_ID = "user_id";
        public static final String TYPE = "type";
        public static final String PACKET_ID = "packet_id";     //消息的唯一标识
        public static final String DELIVERY_STATUS = "delivery_status";     //发送状态
        public static final String TITLE = "title";
        public static final String MESSAGE = "message";
        public static final String TAG_ID = "tag_id";


        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smartmedical.systemmessage";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smartmedical.systemmessage";

        // DeliveryStatus values
        public static final int DS_NEW = 0;             //新消息
        public static final int DS_SENT_OR_READ = 1;    //消息已发送成功或已读

        // System message type values
        public final static int TYPE_DEFAULT = 0;
        public final static int TYPE_ID_VERIFY = 1000001;
        public final static int TYPE_ZZTJ = 1000002;
        public final static int TYPE_FAMILY_BED = 1000003;

        public final static int TYPE_PULLTOMUC = 1500001;
        public final static int TYPE_EXITMUC = 1500002;
        public final static int TYPE_MUC_ADD_MEMBER = 1500003;
        public final static int TYPE_MUC_REMOVE_MEMBER = 1500004;
        public final static int TYPE_DEL_FRIEND = 1500005;

        public final static int TYPE_ADD_FRIEND = -8888881;
        public final static int TYPE_REJECT_FRIEND = -8888882;
        public final static int TYPE_SUCCEESS_ADD_FRIEND = -8888883;
        public final static int TYPE_NEW_REGISTER_NOTIFY = -8888884;    //新注册用户通知


        /**
         * Builds a new list on each call, so a caller that changes it does not affect later
         * checks; insert rejects values missing any of these four keys.
         */
        public static ArrayList<String> getRequiredColumns() {
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(DATE);
            tmpList.add(USER_ID);
            tmpList.add(TYPE);
            tmpList.add(MESSAGE);
            return tmpList;
        }

    }

    private SQLiteOpenHelper mOpenHelper;


    /**
     * Time in ms of the latest notifyChange call, whether it notified at once or deferred;
     * starting at 0 means the first call always notifies immediately.
     */
    long last_notify = 0;
    private Runnable mNotifyChange = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "notifying change");
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
    };

    /**
     * Created without a Looper argument, so it binds to the looper of the thread constructing the
     * provider, and deferred notifications run there.
     */
    private Handler mNotifyHandler = new Handler();


    @Override
    public int delete(Uri url, String where, String[] whereArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        where = ChatDatabaseHelper.buildWhere(where);
        whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);

        int count = 0;
        switch (URI_MATCHER.match(url)) {
            case SYSTEMMESSAGES:
                count = db.delete(SystemMessageConstants.TABLE_NAME, where,
                        whereArgs);
                break;

            case SYSTEMMESSAGE_ID:
                String segment = url.getPathSegments().get(1);
                // For ".../system_messages/7" with where "type=?" the clause becomes "_id=7 AND
                // (type=?)"; with no where it is just "_id=7".
                if (TextUtils.isEmpty(where)) {
                    where = SystemMessageConstants._ID + "=" + segment;
                } else {
                    where = SystemMessageConstants._ID + "=" + segment
                            + " AND (" + where + ")";
                }
                count = db.delete(SystemMessageConstants.TABLE_NAME, where,
                        whereArgs);
                break;

            default:
                // An unmatched URI throws before notifyChange, so only matched deletes notify, and
                // they do so even when count is 0.
                throw new IllegalArgumentException("Cannot delete from URL: "
                        + url);
        }

        notifyChange();
        return count;
    }

    @Override
    public String getType(Uri url) {
        switch (URI_MATCHER.match(url)) {
            case SYSTEMMESSAGES:
                return SystemMessageConstants.CONTENT_TYPE;

            case SYSTEMMESSAGE_ID:
                return SystemMessageConstants.CONTENT_ITEM_TYPE;

            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        // USER_ID is overwritten with the current account before validation, so a caller's value
        // is replaced and the user_id requirement is met whenever values is non-null.
        if (values != null) values.put(SystemMessageConstants.USER_ID, XmppOperationUtil.getAccount());
        if (URI_MATCHER.match(url) != SYSTEMMESSAGES) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }

        ContentValues finalValues;
        if (values != null) {
            // Copies the values so the required-column check and the insert work on one set of
            // values.
            finalValues = new ContentValues(values);
        } else {
            finalValues = new ContentValues();
        }

        // With null values finalValues is empty, so the first check fails with "Missing column:
        // date".
        for (String s : SystemMessageConstants.getRequiredColumns()) {
            if (!finalValues.containsKey(s)) {
                throw new IllegalArgumentException("Missing column: " + s);
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // DATE is given as the column to set to NULL for an empty row, which cannot happen here
        // because the required columns were already checked.
        long rowId = db.insert(SystemMessageConstants.TABLE_NAME,
                SystemMessageConstants.DATE, finalValues);

        // SQLiteDatabase.insert returns -1 on failure; that case becomes an exception instead of a
        // URI ending in -1.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }

        // For rowId 12 this gives CONTENT_URI followed by "/12", which the matcher routes to
        // SYSTEMMESSAGE_ID.
        Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowId);

        notifyChange();

        return uri;

    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the database lazily, on the first getWritableDatabase or
        // getReadableDatabase call.
        mOpenHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Only selection is adjusted here; selectionArgs go to the query unchanged.
        selection = ChatDatabaseHelper.buildSelection(selection);

        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        int match = URI_MATCHER.match(url);

        switch (match) {
            case SYSTEMMESSAGES:
                qBuilder.setTables(SystemMessageConstants.TABLE_NAME);
                break;

            case SYSTEMMESSAGE_ID:
                qBuilder.setTables(SystemMessageConstants.TABLE_NAME);
                // The two appends form "_id=<segment>", which SQLiteQueryBuilder ANDs with any
                // selection.
                qBuilder.appendWhere(SystemMessageConstants._ID + "=");
                qBuilder.appendWhere(url.getPathSegments().get(1));
                break;

            default:

                throw new IllegalArgumentException("Unknown URL " + url);
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = SystemMessageProvider.SystemMessageConstants.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        Cursor c = qBuilder.query(mOpenHelper.getReadableDatabase(),
                projectionIn, selection, selectionArgs, null, null, orderBy);
        if (c == null) {
            infoLog("SystemMessgeProvider.query: failed");
        } else {
            // Ties the cursor to the requested URI so that it can be re-queried when a change is
            // notified.
            c.setNotificationUri(getContext().getContentResolver(), url);
        }

        return c;
    }

    @Override
    public int update(Uri url, ContentValues values, String where,
                      String[] whereArgs) {
        where = ChatDatabaseHelper.buildWhere(where);
        whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);

        int count = 0;
        // Stays 0 for the whole-table case and is used only in the log line.
        long rowId = 0;
        int match = URI_MATCHER.match(url);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (match) {
            case SYSTEMMESSAGES:
                count = db.update(SystemMessageConstants.TABLE_NAME, values, where,
                        whereArgs);
                break;

            case SYSTEMMESSAGE_ID:
                String segment = url.getPathSegments().get(1);
                rowId = Long.parseLong(segment);
                count = db.update(SystemMessageConstants.TABLE_NAME, values,
                        SystemMessageConstants._ID + "=" + rowId + " AND (" + where + ")", whereArgs);
                break;


            default:
                throw new UnsupportedOperationException(
                        "Cannot update URL: " + url);
        }
        infoLog("*** notifyChange() rowId: " + rowId + " url " + url);

        // Unlike delete and insert, update notifies only when at least one row changed.
        if (count > 0) {
            notifyChange();
        }

        return count;
    }

    private void notifyChange() {
        // Drops any pending deferred notification, so at most one is ever queued.
        mNotifyHandler.removeCallbacks(mNotifyChange);
        long now = System.currentTimeMillis();
        // Example: calls at 0, 100 and 250 ms after a long gap notify at 0, then the call at 100
        // queues a notification for 300, and the call at 250 replaces it with one at 450, so a
        // burst yields one trailing notification.
        if (now > last_notify + 500) {
            // More than half a second since the last notification, notify immediately
            mNotifyChange.run();
        } else {
            // Otherwise notify after 200 milliseconds
            mNotifyHandler.postDelayed(mNotifyChange, 200);
        }
        last_notify = now;
    }

    private static void infoLog(String data) {
        Log.i(TAG, data);
    }


}
