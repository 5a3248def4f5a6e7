/*
 * Exposes the groups table of the chat database through a content provider whose authority is
 * built from AppIpConfigUtil.getId(). A static UriMatcher sorts each incoming URI into either the
 * whole table or a single row. query, insert, update and delete each branch on that match before
 * using the SQLiteOpenHelper created in onCreate. Writes pass their where clause and arguments
 * through ChatDatabaseHelper, and inserts set USER_ID from XmppOperationUtil.getAccount(). Changes
 * then go through notifyChange, which merges bursts of writes into fewer resolver notifications on
 * CONTENT_URI. GroupConstants holds the column names, MIME types and localized names of the
 * built-in groups.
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

import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.module.chat.db.helper.ChatDatabaseHelper;
import cn.sytalor.south.module.chat.utils.AppIpConfigUtil;
import cn.sytalor.south.module.chat.utils.XmppOperationUtil;
import cn.sytalor.south.wind.lib.basic.BasicLibApp;

import java.util.ArrayList;
import java.util.Iterator;

public class GroupProvider extends ContentProvider {
	private static final String TAG = "GroupProvider";

	/**
	 * Computed once at class load; the static block registers its patterns under this same value,
	 * so a URI must carry it to match.
	 */
	public static final String AUTHORITY = AppIpConfigUtil.getId() + ".Groups";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/groups");

	private SQLiteOpenHelper mOpenHelper;
	private static final UriMatcher URI_MATCHER;
	private static final int GROUPS = 1;
	private static final int GROUP_ID = 2;

	/**
	 * Wall-clock time of the latest notifyChange call in milliseconds; only notifyChange reads and
	 * rewrites it, to choose between sending now and deferring.
	 */
	long last_notify = 0;
	/**
	 * Sends one notification for the table URI; notifyChange either runs it directly or posts it
	 * on mNotifyHandler.
	 */
	private Runnable mNotifyChange = new Runnable() {
		public void run() {
			Log.d(TAG, "notifying change");
			getContext().getContentResolver()
					.notifyChange(CONTENT_URI, null);
		}
	};
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that
	 * constructs the provider.
	 */
	private Handler mNotifyHandler = new Handler();

	/**
	 * Column names, MIME types and built-in group names for the groups table; the private
	 * constructor stops instantiation.
	 */
	public static final class GroupConstants implements BaseColumns {
		private GroupConstants() {
		}

		public static final String DEFAULT_SORT_ORDER = "_id ASC";

		public static final String GROUP_NAME = "group_name";

		public static final String USER_ID = "user_id";

		public static final String TABLE_NAME = "groups";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smartmedical.group";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smartmedical.group";

		/**
		 * Read from app resources when GroupConstants is first loaded, so these keep the strings
		 * of the locale active at that moment.
		 */
		public static String PERMANENT_GROUP_DEFAULT = BasicLibApp.INSTANCE.getMApplication().getResources()
				.getString(R.string.permanent_group_default);
		public static String PERMANENT_GROUP_FAMILY = BasicLibApp.INSTANCE.getMApplication().getResources()
				.getString(R.string.permanent_group_family);
		public static String PERMANENT_GROUP_DOCTOR = BasicLibApp.INSTANCE.getMApplication().getResources()
				.getString(R.string.permanent_group_doctor);
		public static String PERMANENT_GROUP_SICK = BasicLibApp.INSTANCE.getMApplication().getResources()
				.getString(R.string.permanent_group_sick);
		public static String PERMANENT_GROUP_CUSTOMER_SERVICE =BasicLibApp.INSTANCE.getMApplication().getResources()
				.getString(R.string.permanent_group_customer_service);
		public static String PERMANENT_GROUP_MY_CUSTOMER = BasicLibApp.INSTANCE.getMApplication().getResources()
				.getString(R.string.permanent_group_my_customer);
		public static String PERMANENT_GROUP_STRANGER = BasicLibApp.INSTANCE.getMApplication().getResources()
				.getString(R.string.permanent_group_stranger);

		/**
		 * True for four of the seven built-in names: default, my customer, stranger and sick.
		 * Family, doctor and customer service return false. A null group returns false because
		 * equals is called on the constants.
		 */
		public static boolean isPermanentGroup(String group) {
			return PERMANENT_GROUP_DEFAULT.equals(group) || PERMANENT_GROUP_MY_CUSTOMER.equals(group)
					|| PERMANENT_GROUP_STRANGER.equals(group)|| PERMANENT_GROUP_SICK.equals(group);
		}

		/**
		 * Columns that insert rejects when absent. insert sets USER_ID before the check, so in
		 * practice only GROUP_NAME must come from the caller. A new list is built on each call.
		 */
		public static ArrayList<String> getRequiredColumns() {
			ArrayList<String> tmpList = new ArrayList<String>();
			tmpList.add(USER_ID);
			tmpList.add(GROUP_NAME);

			return tmpList;
		}
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String finalWhere;
		int count = 0;
		where = ChatDatabaseHelper.buildWhere(where);
		whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);

		// By this point where and whereArgs have already been replaced by the ChatDatabaseHelper
		// results, so both branches delete with the rewritten clause.
		switch (URI_MATCHER.match(url)) {
		case GROUPS:
			count = db.delete(GroupConstants.TABLE_NAME, where, whereArgs);
			break;

		case GROUP_ID:
			long id = Long.parseLong(url.getPathSegments().get(1));

			finalWhere = BaseColumns._ID + "=" + id;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(GroupConstants.TABLE_NAME, finalWhere,
					whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}

		// Runs whether or not any row was deleted, unlike update, which notifies only when count
		// is positive.
		notifyChange();
		return count;
	}

	@Override
	public String getType(Uri url) {
		int match = URI_MATCHER.match(url);
		switch (match) {
		case GROUPS:
			return GroupConstants.CONTENT_TYPE;

		case GROUP_ID:
			return GroupConstants.CONTENT_ITEM_TYPE;

		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Overwrites any caller-supplied USER_ID with the current account, on the caller's own
		// ContentValues object as well as on the copy made below.
		initialValues.put(GroupConstants.USER_ID,
				XmppOperationUtil.getAccount());
		ContentValues values;
		long rowId = 0;

		// Only the table URI accepts inserts; a single-row URI is rejected before anything is
		// copied or written.
		switch (URI_MATCHER.match(url)) {
		case GROUPS:
			break;

		default:
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}

		Iterator<String> iter;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		for (iter = GroupConstants.getRequiredColumns().iterator(); iter
				.hasNext();) {
			String key = iter.next();

			if (values.containsKey(key) == false) {
				throw new IllegalArgumentException("Missing column: " + key);
			}
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// GROUP_NAME is the null-column hack passed to SQLite. insert returns -1 on failure, which
		// skips the branch below and reaches the SQLException.
		rowId = db.insert(GroupConstants.TABLE_NAME,
				GroupConstants.GROUP_NAME, values);

		if (rowId >= 0) {
			// Appends the new row id, so row 12 gives .../groups/12, which query and delete then
			// match as GROUP_ID.
			Uri groupUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			notifyChange();
			return groupUri;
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
		case GROUPS:
			qb.setTables(GroupConstants.TABLE_NAME);

			break;

		case GROUP_ID:
			qb.setTables(GroupConstants.TABLE_NAME);
			qb.appendWhere(BaseColumns._ID + "=");
			// The id is parsed and then reformatted, so only a numeric value reaches the WHERE;
			// the builder ANDs it with the caller's selection.
			qb.appendWhere(String.valueOf(Long.parseLong(url.getPathSegments().get(1))));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// The _id ASC default applies only to the whole-table URI; a single-row query with no sort
		// order passes it on unchanged.
		if (TextUtils.isEmpty(sortOrder)
				&& URI_MATCHER.match(url) == GROUPS) {
			finalSortOrder = GroupConstants.DEFAULT_SORT_ORDER;
		} else {
			finalSortOrder = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		c = qb.query(db, projectionIn, selection,selectionArgs, null, null, finalSortOrder);

		if (c == null) {
			infoLog("GroupProvider.query: failed");
		} else {
			// Ties the cursor to the request URI, so resolver notifications for that URI mark the
			// cursor's data as changed.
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
		case GROUPS:
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();

			count = db.update(GroupConstants.TABLE_NAME, values, where,
					whereArgs);
			break;

		case GROUP_ID:
			String segment = url.getPathSegments().get(1);
			rowId = Long.parseLong(segment);
			// The path id is ANDed with the caller's clause, so a row whose _id matches but fails
			// the clause stays unchanged and count is 0.
			count = mOpenHelper.getWritableDatabase().update(
					GroupConstants.TABLE_NAME, values,
					BaseColumns._ID + "=" + rowId + " AND (" + where + ")", whereArgs);
			break;

		default:
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}

		// Only an update that touched at least one row triggers a notification.
		if (count > 0) {
			notifyChange();
		}

		return count;
	}

	/**
	 * Sends at once when more than 500 ms have passed since the previous call; otherwise it drops
	 * any pending post and schedules one 200 ms later. For calls at 0, 100 and 250 ms, the first
	 * notifies at once, the second posts for 300, and the third cancels that post and posts for
	 * 450. The burst therefore yields two notifications.
	 */
	private void notifyChange() {
		// this coelesces all the changes from a transaction
		mNotifyHandler.removeCallbacks(mNotifyChange);

		long now = System.currentTimeMillis();
		// if we haven't sent a notification inside this window
		// send one now. this ensure that short transactions
		// get updated immediately
		if (now > last_notify + 500) {
			mNotifyChange.run();
		} else {
			// we have recently posted a notification.
			// delay a bit. this ensures large updates
			// don't flood the system.
			mNotifyHandler.postDelayed(mNotifyChange, 200);
		}
		// Recorded on both paths, so the window is measured from the latest call rather than from
		// the latest notification actually sent.
		last_notify = now;
	}

	private static void infoLog(String data) {
		Log.i(TAG, data);
	}

	static {
		// NO_MATCH makes any unregistered path return -1, which every method's default branch
		// turns into an exception.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "groups", GROUPS);
		// * matches one segment of any text, so checking that it is a number is left to
		// Long.parseLong in the methods.
		URI_MATCHER.addURI(AUTHORITY, "groups/*", GROUP_ID);
	}
}
