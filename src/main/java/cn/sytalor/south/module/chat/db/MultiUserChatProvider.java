/*
 * Serves the multiuserchat table of the chat database as a content provider and addresses rows in
 * three ways: the whole table, one row by numeric _id, or rows by packet_id under
 * multiuserchat/packet_id/<id>. Each method matches the URI with the static UriMatcher. It builds
 * a WHERE from the path plus the caller's clause, after that clause passes through
 * ChatDatabaseHelper. It then runs on the SQLiteOpenHelper from onCreate. Changes are announced
 * straight to the resolver on the affected URI each time, with no batching. MultiUserChatConstants
 * lists the columns and which of them insert requires.
 */
package cn.sytalor.south.module.chat.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import java.util.Iterator;

public class MultiUserChatProvider extends ContentProvider {

	private static final String TAG = "MultiUserChatProvider";

	/**
	 * Built from AppIpConfigUtil.getId() at class load and shared by CONTENT_URI and every matcher
	 * pattern.
	 */
	public static final String AUTHORITY = AppIpConfigUtil.getId() + ".MultiUserChats";
	public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/multiuserchat");

	private SQLiteOpenHelper mOpenHelper;
	private static final UriMatcher URI_MATCHER;
	private static final int MESSAGES = 1;
	private static final int MESSAGE_ID = 2;
	/**
	 * Match code for multiuserchat/packet_id/<text>; the packet id is path segment 2, after the
	 * literal packet_id.
	 */
	private static final int MESSAGE_PACKET_ID = 3;




	/**
	 * Column names and MIME types for the multiuserchat table; the private constructor stops
	 * instantiation.
	 */
	public static final class MultiUserChatConstants implements BaseColumns {
		private MultiUserChatConstants() {
		}

		public static final String DEFAULT_SORT_ORDER = "_id ASC";

		public static final String DATE = "date";

		public static final String DIRECTION = "direction";

		public static final String USER_ID = "user_id";

		public static final String ROOM_JID = "room_jid";

		public static final String ROOM_NAME = "room_name";

		public static final String TYPE = "type";

		public static final String JID = "jid";

		public static final String MESSAGE = "message";

		public static final String DELIVERY_STATUS = "delivery_status";

		public static final String PACKET_ID = "packet_id";

		public static final String TABLE_NAME = "multiuserchat";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smartmedical.multiuserchat";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smartmedical.multiuserchat";

		/**
		 * Seven required columns. USER_ID is always present because insert sets it first, which
		 * leaves six the caller must supply. PACKET_ID, ROOM_JID and DELIVERY_STATUS are optional.
		 */
		public static ArrayList<String> getRequiredColumns() {
			ArrayList<String> tmpList = new ArrayList<String>();
			tmpList.add(DATE);
			tmpList.add(DIRECTION);
			tmpList.add(USER_ID);
			tmpList.add(ROOM_NAME);
			tmpList.add(TYPE);
			tmpList.add(JID);
			tmpList.add(MESSAGE);
			return tmpList;
		}
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		where = ChatDatabaseHelper.buildWhere(where);
		whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);
		int count = 0;
		String finalWhere;

		switch (URI_MATCHER.match(url)) {
		case MESSAGES:
			count = db.delete(MultiUserChatConstants.TABLE_NAME, where,whereArgs);
			break;

		case MESSAGE_ID:
			String id = url.getPathSegments().get(1);

			// The # pattern only matches digits, so the segment is joined without quoting;
			// multiuserchat/42 gives _id=42.
			finalWhere = BaseColumns._ID + "=" + id;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(MultiUserChatConstants.TABLE_NAME, finalWhere,whereArgs);
			break;

		case MESSAGE_PACKET_ID:
			String packetId = url.getPathSegments().get(2);

			if (TextUtils.isEmpty(where)) {
				// sqlEscapeString wraps the id in single quotes and doubles inner ones, so ab'c
				// becomes 'ab''c' and stays one literal.
				finalWhere = MultiUserChatConstants.PACKET_ID + "="+ DatabaseUtils.sqlEscapeString(packetId);
			} else {
				finalWhere = MultiUserChatConstants.PACKET_ID + "="+ DatabaseUtils.sqlEscapeString(packetId) + " AND (" + where + ")";
			}

			count = db.delete(MultiUserChatConstants.TABLE_NAME, finalWhere,whereArgs);

			break;

		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}

		// Notifies the exact request URI, whether or not any row was deleted.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public String getType(Uri url) {
		int match = URI_MATCHER.match(url);
		switch (match) {
		case MESSAGES:
			return MultiUserChatConstants.CONTENT_TYPE;

		case MESSAGE_ID:
		// Both row-addressing URI forms report the single-item MIME type.
		case MESSAGE_PACKET_ID:
			return MultiUserChatConstants.CONTENT_ITEM_TYPE;

		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Overwrites any caller-supplied USER_ID with the current account, on the caller's object
		// as well as on the copy below.
		initialValues.put(MultiUserChatConstants.USER_ID,
				XmppOperationUtil.getAccount());
		ContentValues values;
		long rowId = 0;

		switch (URI_MATCHER.match(url)) {
		case MESSAGES:
			break;

		default:
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		for (Iterator<String> iter = MultiUserChatConstants
				.getRequiredColumns().iterator(); iter.hasNext();) {
			String key = iter.next();

			if (values.containsKey(key) == false) {
				throw new IllegalArgumentException("Missing column: " + key);
			}
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// DATE is the null-column hack passed to SQLite; a return of -1 means the insert failed
		// and leads to the SQLException.
		rowId = db.insert(MultiUserChatConstants.TABLE_NAME,
				MultiUserChatConstants.DATE, values);

		if (rowId >= 0) {
			Uri messageUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			// Notifies the new row's own URI, such as .../multiuserchat/15, rather than the table
			// URI.
			getContext().getContentResolver().notifyChange(messageUri, null);
			return messageUri;
		}

		throw new SQLException("Failed to insert row into " + url);
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new ChatDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		String finalSortOrder;

		selection = ChatDatabaseHelper.buildSelection(selection);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (URI_MATCHER.match(url)) {
		case MESSAGES:
			qb.setTables(MultiUserChatConstants.TABLE_NAME);

			break;

		case MESSAGE_ID:
			qb.setTables(MultiUserChatConstants.TABLE_NAME);
			qb.appendWhere(BaseColumns._ID + "=");
			// The # pattern keeps this segment numeric, so it is appended without quoting.
			qb.appendWhere(url.getPathSegments().get(1));
			break;
		case MESSAGE_PACKET_ID:
			String id = url.getPathSegments().get(2);
			qb.setTables(MultiUserChatConstants.TABLE_NAME);
			qb.appendWhere(MultiUserChatConstants.PACKET_ID + "=");
			// Quotes the packet id the same way sqlEscapeString does in delete and update.
			qb.appendWhereEscapeString(id);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// The _id ASC default applies to every URI form whenever no sort order is given.
		if (TextUtils.isEmpty(sortOrder)) {
			finalSortOrder = MultiUserChatConstants.DEFAULT_SORT_ORDER;
		} else {
			finalSortOrder = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		c = qb.query(db, projectionIn, selection,selectionArgs, null, null, finalSortOrder);

		if (c == null) {
			infoLog("MultiUserChatProvider.query: failed");
		} else {
			c.setNotificationUri(getContext().getContentResolver(), url);
		}

		return c;
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		int count;
		long rowId = 0;
		where = ChatDatabaseHelper.buildWhere(where);
		whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);
		switch (URI_MATCHER.match(url)) {
		case MESSAGES:
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();

			count = db.update(MultiUserChatConstants.TABLE_NAME, values, where,
					whereArgs);
			break;

		case MESSAGE_ID:
			String segment = url.getPathSegments().get(1);
			// # guarantees digits, but a digit run beyond the long range still makes parseLong
			// throw NumberFormatException.
			rowId = Long.parseLong(segment);
			count = mOpenHelper.getWritableDatabase().update(
					MultiUserChatConstants.TABLE_NAME, values,
					BaseColumns._ID + "=" + rowId + " AND (" + where + ")", whereArgs);
			break;

		case MESSAGE_PACKET_ID:
			String packetId = url.getPathSegments().get(2);
			count = mOpenHelper.getWritableDatabase().update(
					MultiUserChatConstants.TABLE_NAME, values,
					MultiUserChatConstants.PACKET_ID + "=" + DatabaseUtils.sqlEscapeString(packetId) + " AND (" + where + ")",
					whereArgs);
			break;

		default:
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}

		// rowId stays 0 except in the MESSAGE_ID branch, so this log shows 0 for table and
		// packet-id updates.
		infoLog("*** notifyChange() rowId: " + rowId + " url " + url);

		// Sent after every update, even when count is 0.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	private static void infoLog(String data) {
		android.util.Log.i(TAG, data);
	}

	static {
		// Unregistered paths match NO_MATCH (-1) and fall through to each method's default branch.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "multiuserchat", MESSAGES);
		URI_MATCHER.addURI(AUTHORITY, "multiuserchat/#", MESSAGE_ID);
		// The literal packet_id segment is not digits, so this pattern and multiuserchat/# never
		// match the same URI.
		URI_MATCHER.addURI(AUTHORITY, "multiuserchat/packet_id/*",MESSAGE_PACKET_ID);
	}
}
