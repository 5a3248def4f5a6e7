/*
 * Exposes the chatrooms table of the chat database through a content provider, addressed either as
 * the whole table or as one row by id under an authority built from AppIpConfigUtil.getId(). A
 * static UriMatcher turns each URI into one of two codes, and every CRUD method switches on that
 * code. The SQLiteOpenHelper created in onCreate backs all reads and writes, so onCreate must run
 * before any other method. Selections are first routed through ChatDatabaseHelper, and writes send
 * change notifications that the cursors returned by query listen for on their request URI.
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
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.south.module.chat.db.helper.ChatDatabaseHelper;
import cn.sytalor.south.module.chat.utils.AppIpConfigUtil;
import cn.sytalor.south.module.chat.utils.XmppOperationUtil;

import java.util.ArrayList;

public class ChatRoomProvider extends ContentProvider {

    private static final String TAG = "ChatRoomProvider";
    private SQLiteOpenHelper mOpenHelper;
    /**
     * Computed once at class load, so AUTHORITY and CONTENT_URI stay fixed for the process; the
     * static matcher registers against this same value.
     */
    public static final String AUTHORITY = AppIpConfigUtil.getId() + ".ChatRooms";
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/chatrooms");

    private static final UriMatcher URI_MATCHER;

    private static final int CHATROOMS = 1;
    private static final int CHATROOMS_ID = 2;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "chatrooms", CHATROOMS);
        // The "*" pattern accepts any single segment, not only digits, so a non-numeric id reaches
        // Long.parseLong in delete, update and query and throws NumberFormatException there.
        URI_MATCHER.addURI(AUTHORITY, "chatrooms/*", CHATROOMS_ID);
    }

    /**
     * Column names of the chatrooms table and the MIME types getType returns; BaseColumns supplies
     * the _id column that single-row URIs select on.
     */
    public static final class ChatRoomConstants implements BaseColumns {

        public static final String TABLE_NAME = "chatrooms";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smartmedical.chatrooms";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smartmedical.chatrooms";
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        public static final String USER_ID = "user_id";// 用户名
        public static final String JID = "jid";// 该聊天室的jid
        public static final String NAME = "name";// 该聊天室的名称
        public static final String NATURAL_NAME = "natural_name";// 该聊天室的昵称
        public static final String SUBJECT = "subject";// 该聊天室主题
        public static final String DESCRIPTION = "description";// 聊天室描述
        public static final String OCCUPANTS_COUNT = "occupantsCount";// 聊天室成员数量
        public static final String LAST_DATE = "last_date";// 最后一条消息时间
        public static final String LAST_MESSAGE = "last_message";// 最后一条消息内容

        private ChatRoomConstants() {
        }

        /**
         * Builds a fresh list on every call with the columns insert refuses to go without:
         * user_id, name and jid.
         */
        public static ArrayList<String> getRequiredColumns() {
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(USER_ID);
            tmpList.add(NAME);
            tmpList.add(JID);
            return tmpList;
        }
    }

    /**
     * For a single-row URI the id from the second path segment is prepended to the caller's
     * condition, e.g. chatrooms/7 with where "name=?" becomes "_id=7 AND (name=?)". CONTENT_URI is
     * notified even when no row was deleted, and the deleted row count is returned.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        where = ChatDatabaseHelper.buildWhere(where);
        whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);
        int result;
        switch (URI_MATCHER.match(uri)) {
            case CHATROOMS: {
                result = db.delete(ChatRoomConstants.TABLE_NAME, where,
                        whereArgs);
                break;
            }
            case CHATROOMS_ID: {
                long roomId = Long.parseLong(uri.getPathSegments().get(1));
                if (TextUtils.isEmpty(where)) {
                    where = ChatRoomConstants._ID + "=" + roomId;
                } else {
                    where = ChatRoomConstants._ID + "=" + roomId + " AND ("
                            + where + ")";
                }
                result = db.delete(ChatRoomConstants.TABLE_NAME, where,
                        whereArgs);
                break;
            }
            default:
                throw new IllegalArgumentException(
                        "Cannot delete from URL: " + uri);
        }

        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return result;
    }

    /**
     * Maps the table code to the dir type and the row code to the item type; any other URI is
     * rejected.
     */
    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case CHATROOMS:
                return ChatRoomConstants.CONTENT_TYPE;
            case CHATROOMS_ID:
                return ChatRoomConstants.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    /**
     * user_id is overwritten with the current account before any check, so that requirement is
     * always met by the provider itself, while name and jid must come from the caller. Only the
     * table URI is accepted. On success the result is CONTENT_URI with the new row id appended,
     * e.g. .../chatrooms/12, and CONTENT_URI is notified.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        initialValues.put(ChatRoomConstants.USER_ID,
                XmppOperationUtil.getAccount());
        if (URI_MATCHER.match(uri) != CHATROOMS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        ContentValues cv = initialValues != null ? new ContentValues(
                initialValues) : new ContentValues();

        // Check for required columns
        ArrayList<String> requiredColumns = ChatRoomConstants
                .getRequiredColumns();
        for (String requiredColumn : requiredColumns) {
            if (!cv.containsKey(requiredColumn)) {
                throw new IllegalArgumentException("Missing column: "
                        + requiredColumn);
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId;

        rowId = db.insert(ChatRoomConstants.TABLE_NAME, null, cv);

        if (rowId >= 0) {
            Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);

            return noteUri;
        }

        // SQLiteDatabase.insert reports failure with a negative row id, which is turned into an
        // exception here.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Only creates the helper; the database itself is opened lazily by each method, and returning
     * true reports a successful load.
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
            case CHATROOMS: {
                qb.setTables(ChatRoomConstants.TABLE_NAME);
                break;
            }
            case CHATROOMS_ID: {
                qb.setTables(ChatRoomConstants.TABLE_NAME);
                // SQLiteQueryBuilder ANDs this id condition with the caller's selection, so a row
                // URI can only narrow, never widen, the result.
                qb.appendWhere(ChatRoomConstants._ID + "=");
                qb.appendWhere(String.valueOf(Long.parseLong(uri.getPathSegments().get(1))));
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }

        // The default _id ASC order applies only to the table URI; single-row queries keep
        // whatever order the caller passed, including none.
        if (TextUtils.isEmpty(sortOrder)
                && URI_MATCHER.match(uri) == CHATROOMS) {
            sortOrder = ChatRoomConstants.DEFAULT_SORT_ORDER;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor ret = qb.query(db, projection, where, whereArgs, null, null,
                sortOrder);

        if (ret == null) {
            infoLog("GroupProvider.query: failed");
        } else {
            // Binding the cursor to the request URI lets it receive the notifications sent by
            // insert, delete and update; a null cursor is only logged and returned.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return ret;
    }

    /**
     * Routing mirrors delete, but the single-row condition always takes the form "_id=<id> AND
     * (<where>)". An unknown URI raises UnsupportedOperationException here rather than
     * IllegalArgumentException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        int count;

        where = ChatDatabaseHelper.buildWhere(where);
        whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);

        switch (URI_MATCHER.match(uri)) {
            case CHATROOMS: {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                count = db.update(ChatRoomConstants.TABLE_NAME, values, where,
                        whereArgs);
                break;
            }
            case CHATROOMS_ID: {
                long roomId = Long.parseLong(uri.getPathSegments().get(1));
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                count = db.update(ChatRoomConstants.TABLE_NAME, values,
                        ChatRoomConstants._ID + "=" + roomId + " AND (" + where + ")", whereArgs);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Cannot update URL: "
                        + uri);
            }
        }

        // Unlike delete and insert, this notifies the URI that was passed in rather than
        // CONTENT_URI, and it does so even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * info级别的日志输出
     */
    private static void infoLog(String infoContent) {
        Log.i(TAG, infoContent);
    }

}
