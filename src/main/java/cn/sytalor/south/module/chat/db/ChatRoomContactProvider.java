/*
 * Exposes the chatroomcontacts table, kept in the database ChatDatabaseHelper opens, as a
 * ContentProvider with two URI forms: the whole table and one row by numeric _id. Each call
 * matches its URI, takes the database from mOpenHelper, which onCreate must set first, and throws
 * for unmatched URIs. Insert stamps user_id with the current account and requires jid, user_id and
 * alias; delete and update pass their conditions through ChatDatabaseHelper first. Writes then
 * call notifyChange, update only when rows changed, which throttles ContentResolver notifications
 * on CONTENT_URI with a Handler and last_notify.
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

public class ChatRoomContactProvider extends ContentProvider {
	public static final String TAG = "ChatRoomContactProvider";
	
    /**
     * Computed once at class load from AppIpConfigUtil.getId(), so the authority and CONTENT_URI
     * stay fixed for the process.
     */
    public static final String AUTHORITY = AppIpConfigUtil.getId() + ".ChatRoomContacts";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chatroomcontacts");

    /**
     * Patterns are registered in the static block below; NO_MATCH makes every method throw.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;

    public static final class ChatRoomContactConstants implements BaseColumns {

        private ChatRoomContactConstants() {
            // do nothing
        }
        
        /**
         * Returns a new list each call; insert checks the names in this order and reports the
         * first one missing.
         */
        public static ArrayList<String> getRequiredColumns() {
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(JID);
            tmpList.add(USER_ID);
            tmpList.add(ALIAS);
            return tmpList;
        }

        /** 联系人JID */
        public static final String JID = "jid";
        
        /** roomJid. */	
        public static final String ROOM_JID = "room_jid";
		
		/** 用户ID */
		public static final String USER_ID = "user_id";

        /** 最后一条聊天记录发送日期 */
        public static final String LAST_DATE = "last_date";
        
        /** 最后一条聊天记录 */
        public static final String LAST_MESSAGE = "last_message";

        /** 用户备注名称. */
        public static final String ALIAS = "alias";

        /** 群名称. */
        public static final String ROOM_NAME = "room_name";

        /** 状态信息 */
        public static final String STATUS_MESSAGE = "status_message";

        /** 联系人与自己的关系，好友或陌生人 */
        public static final String MEMBER_TYPE = "member_type";

        /** 用户头像链接. */
        public static final String AVATAR_URL = "avatar_url";

        /** 用户在线状态. */
        public static final String STATUS_MODE = "status_mode";
        
        /** The table name offered by this provider. */
        public static final String TABLE_NAME = "chatroomcontacts";

        /**
         * The MIME types for this table.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smartmedical.chatroomcontacts";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smartmedical.chatroomcontacts";

        /**
         * The default sort order for this table.
         */
        public static final String DEFAULT_SORT_ORDER = "_id DESC";
    }; // end ChatRoomContactConstants

    /**
     * Set in onCreate; every read and write method gets its database through it.
     */
    private SQLiteOpenHelper mOpenHelper;

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        where = ChatDatabaseHelper.buildWhere(where);
        whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);
        int count;
        switch (URI_MATCHER.match(url)) {
        case CONTACTS:
            count = db.delete(ChatRoomContactConstants.TABLE_NAME, where, whereArgs);
            break;

        case CONTACT_ID:
            // Segments for chatroomcontacts/<id> are [chatroomcontacts, <id>]; # guarantees
            // digits, so the id is concatenated, and a caller condition is ANDed in parentheses.
            String segment = url.getPathSegments().get(1);
            count = db.delete(ChatRoomContactConstants.TABLE_NAME, TextUtils.isEmpty(where) ? ChatRoomContactConstants._ID + "=" + segment
                    : ChatRoomContactConstants._ID + "=" + segment + " AND (" + where + ")", whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }

        // Sent even when nothing was deleted.
        notifyChange();
        return count;
    }

    @Override
    public String getType(Uri url) {
        int match = URI_MATCHER.match(url);
        switch (match) {
        case CONTACTS:
            return ChatRoomContactConstants.CONTENT_TYPE;

        case CONTACT_ID:
            return ChatRoomContactConstants.CONTENT_ITEM_TYPE;

        default:
            throw new IllegalArgumentException("Unknown URL");
        }
    }  

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
		// Stamps user_id only for non-null values; a null argument becomes an empty ContentValues
		// below, which then fails with Missing column: jid.
		if (initialValues != null) initialValues.put(ChatRoomContactConstants.USER_ID, XmppOperationUtil.getAccount());
        if (URI_MATCHER.match(url) != CONTACTS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        

        ContentValues values = (initialValues != null) ? new ContentValues(
                initialValues) : new ContentValues();
                
		for (String colName : ChatRoomContactConstants.getRequiredColumns()) {
			if (values.containsKey(colName) == false) {
				throw new IllegalArgumentException("Missing column: " + colName);
			}
		}

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        // JID is the null-column hack, needed only for empty values, which the required-column
        // check already rules out.
        long rowId = db.insert(ChatRoomContactConstants.TABLE_NAME, ChatRoomContactConstants.JID, values);

        // db.insert returns -1 on failure; success yields CONTENT_URI plus the new id, e.g.
        // .../chatroomcontacts/7, which CONTACT_ID matches.
        if (rowId >= 0) {
            Uri rUrl = ContentUris.withAppendedId(CONTENT_URI, rowId);
            notifyChange();
            return rUrl;
        }

        throw new SQLException("Failed to insert row into " + url);
    }

    @Override
    public boolean onCreate() {
        // Only creates the helper; SQLiteOpenHelper opens the database file on first use.
        mOpenHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
            String[] selectionArgs, String sortOrder) {
        selection = ChatDatabaseHelper.buildSelection(selection);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = URI_MATCHER.match(url);

        switch (match) {
        case CONTACTS:
            qb.setTables(ChatRoomContactConstants.TABLE_NAME);
            break;

        case CONTACT_ID:
            qb.setTables(ChatRoomContactConstants.TABLE_NAME);
            // ANDed with the caller's selection at query time; the id needs no quoting because #
            // matched only digits.
            qb.appendWhere(ChatRoomContactConstants._ID + "=");
            qb.appendWhere(url.getPathSegments().get(1));
            break;

        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // If no sort order is specified use the default
        String orderBy;
        // The _id DESC default, newest rows first, applies only to whole-table queries; a
        // CONTACT_ID query without sortOrder passes it through, so a null or empty value adds no
        // ORDER BY.
        if (TextUtils.isEmpty(sortOrder) && match == CONTACTS) {
            orderBy = ChatRoomContactConstants.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor ret = qb.query(db, projectionIn, selection, selectionArgs, null,
                null, orderBy);

        if (ret == null) {
            infoLog("ChatRoomContactProvider.query: failed");
        } else {
            // The cursor watches the requested URL, while notifyChange always signals CONTENT_URI.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }
        return ret;
    }

    @Override
    public int update(Uri url, ContentValues values, String where,
            String[] whereArgs) {
        where = ChatDatabaseHelper.buildWhere(where);
        whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);
        int match = URI_MATCHER.match(url);

        int count;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (match) {
        case CONTACTS:
            count = db.update(ChatRoomContactConstants.TABLE_NAME, values, where, whereArgs);
            break;

        case CONTACT_ID:
            // Long.parseLong throws NumberFormatException for digit strings beyond the long range.
            long id = Long.parseLong(url.getPathSegments().get(1));
            count = db.update(ChatRoomContactConstants.TABLE_NAME, values, ChatRoomContactConstants._ID + "=" + id + " AND (" + where + ")", whereArgs);
            break;

        default:
            throw new UnsupportedOperationException("Cannot update URL: "
                    + url);
        }

        // Notifies only when at least one row was changed.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    static {
        URI_MATCHER.addURI(AUTHORITY, "chatroomcontacts", CONTACTS);
        URI_MATCHER.addURI(AUTHORITY, "chatroomcontacts/#", CONTACT_ID);
    }
    
    /**
     * Run directly or posted by notifyChange; it always signals CONTENT_URI with no observer
     * excluded.
     */
    private Runnable mNotifyChange = new Runnable(){

        @Override
        public void run() {
            Log.d(TAG, "notifying change");
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);            
        }
        
    };
    
    /**
     * The no-argument constructor binds it to the Looper of the thread constructing the provider.
     */
    private Handler mNotifyHandler = new Handler();
    
    /**
     * Time of the most recent notifyChange call, whether or not that call sent a notification.
     */
    long last_notify = 0;
    /**
     * Cancels any pending notification, then sends at once if over 500 ms have passed since the
     * previous call, otherwise posts it 200 ms later; calls at 0 and 600 ms both notify
     * immediately, while calls at 0 and 300 ms notify at 0 and again at 500.
     */
    private void notifyChange() {
        mNotifyHandler.removeCallbacks(mNotifyChange);
        long ts = System.currentTimeMillis();
        // 500 ms from last notification
        if (ts > last_notify + 500) {
            mNotifyChange.run();
        } else {
            mNotifyHandler.postDelayed(mNotifyChange, 200);
        }
        last_notify = ts;
    }
    
    private static void infoLog(String data) {
        Log.i(TAG, data);
    }
}
