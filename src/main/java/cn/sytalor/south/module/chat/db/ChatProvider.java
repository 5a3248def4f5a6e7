/*
 * Exposes the chats table of the database opened by ChatDatabaseHelper as a ContentProvider,
 * routing each call by matching its URI against four patterns registered in the static block: the
 * whole table, one row by numeric _id, rows by packet_id, and a grouped query. Every query,
 * insert, update and delete takes the database from mOpenHelper, which onCreate sets, so onCreate
 * must have run first. Insert stamps user_id with the current account, while delete and update
 * pass their conditions through ChatDatabaseHelper before use. Writes then call notifyChange,
 * which throttles ContentResolver notifications on CONTENT_URI through a Handler and the shared
 * last_notify timestamp.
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
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.south.module.chat.db.helper.ChatDatabaseHelper;
import cn.sytalor.south.module.chat.utils.AppIpConfigUtil;
import cn.sytalor.south.module.chat.utils.XmppOperationUtil;

import java.util.ArrayList;

public class ChatProvider extends ContentProvider{

    private static final String TAG = "ChatProvider";
    /**
     * Computed once at class load from AppIpConfigUtil.getId(), so the authority and every URI
     * built from it stay fixed for the life of the process.
     */
    public static final String AUTHORITY = AppIpConfigUtil.getId() + ".Chats";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chats");
    /**
     * Maps incoming URIs to the codes below; patterns are added in the static block at the end of
     * the class, and a NO_MATCH result makes every method throw.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int MESSAGES = 1;
    private static final int MESSAGE_ID = 2;
    private static final int MESSAGE_PACKET_ID = 3;
    private static final int MESSAGE_GROUP_BY = 4;
	/**
	 * <p>
	 * 聊天数据
	 * </p>
	 */
	public static final class ChatConstants implements BaseColumns{
		private ChatConstants(){
			// do nothing
		}
		
		/**
		 * Builds a fresh list on each call naming the columns insert rejects when absent; USER_ID
		 * always passes because insert puts it before checking.
		 */
		private static ArrayList<String> getRequiredColumns(){
			ArrayList<String> tmpList = new ArrayList<String>();
			tmpList.add(DATE);
			tmpList.add(DIRECTION);
			tmpList.add(USER_ID);
			tmpList.add(TYPE);
			tmpList.add(JID);
			tmpList.add(MESSAGE);
			return tmpList;
		}
		
		/** 消息类型，有纯文本消息，图文消息，语音消息，实时语音，实时视频，地理位置消息+定位状态(wait:等待定位、ok:完成定位) */	
		public static final String TYPE = "type";	
		
		/** 服务类型，普通服务为0，服务升级电话咨询为1，其他待定. */	
		public static final String SERVICE_TYPE = "service_type";
		
		/** 服务ID，存放对应服务的ID（可以是处方或者电话咨询订单对应的ID）. */	
		public static final String SERVICE_ID = "service_id";
		
		/** 群组JID. */	
		public static final String ROOM_JID = "room_jid";
		
		/** 群组昵称. */	
		public static final String ROOM_NAME = "room_name";
	
		/** 和哪个用户在聊 */
		public static final String JID = "jid";
		
		/** 用户ID */
		public static final String USER_ID = "user_id";
		
		/** yyyy-MM-dd HH:mm:ss 	 */	
		public static final String DATE = "date";
		
		/** 0: received, 1: sent. */
		public static final String DIRECTION = "direction";
		
		/** 聊天内容 */
		public static final String MESSAGE = "message";
		
		/** 聊天内容ID */
		public static final String PACKET_ID = "packet_id";
		
		/** 接受的消息未读和阅读状态 */
		public static final String VOICE_STATUS = "voice_status";
		
		/** 消息传递状态 （0：新建数据，1：发送已读，2：读取已读，3，发送失败） */
		public static final String DELIVERY_STATUS = "delivery_status";
		
		public static final int VOICE_UNREAD = 0;
		public static final int VOICE_READ = 1;
		
		/** 消息类型，文本 */
		public static final int TYPE_TEXT = 0;
		
		/** 消息类型，语音 */
		public static final int TYPE_VOICE = 1;
		
		/** 消息类型，图片 */
		public static final int TYPE_PICTURE = 2;
		
		/** 消息类型，地理位置 */
		public static final int TYPE_LOCATION = 3;
		
		/** 消息类型，实时语音 */
		public static final int TYPE_REALTIME_VOICE = 4;
		
		/** 消息类型，实时视频 */
		public static final int TYPE_REALTIME_VIDEO = 5;
		
		/** 消息类型，病例 */
		public static final int TYPE_CASE = 6;
		
		/** 消息类型，视屏 */
		public static final int TYPE_VIDEO = 7;

		/** 消息类型，选周围药店 */
		public static final int TYPE_DRUG_STORE_INFO = 8;

		public static final int TYPE_SELECTOR_DRUG_STORE = 9;

		/** 描述选择了专家团 */
		public static final int TYPE_DESC_SIGNED_EXPERT_TEAM = 10;

		/**
		 * 系统消息，等待接诊
		 */
		public static final int TYPE_SYSTEM_WAITING_DIAGNOSE = 100;
		
		/**
		 * 系统消息，医生已经开始接诊,系统推送
		 */
		public static final int TYPE_SYSTEM_ALREADY_RECEIVER_DIAGNOSE = 101;
		
		/**
		 * 系统消息，医生因开处方太忙暂时拒绝接诊,系统推送
		 */
		public static final int TYPE_SYSTEM_DOCTOR_REJECT_ACCEPT = 102;

		/**
		 * 系统消息，医生正在开处方
		 */
		public static final int TYPE_SYSTEM_DOCTOR_IS_WRITING_RX = 103;
		
		/**
		 * 系统消息，服务常规提示消息
		 */
		public static final int TYPE_SYSTEM_SERVICE_NORMAL_TIP_MESSAGE = 104;
		
		/**
		 * 对方或自己无响应时的提示消息
		 */
		public static final int TYPE_SYSTEM_OTHERS_OR_MYSELF_NO_RESPONSE = 105;
		
		/**
		 * 追问或者购药电话咨询订单获准开始咨询后，通知前端更新UI，也用作购药成功回调
		 */
		public static final int TYPE_ADVANCE_SEND_ORDERS_FINISH = 106;
		
		/**
		 * 系统消息，处方审核通过
		 */
		public static final int TYPE_SYSTEM_RX_PASSED = 200;

		/**
		 * 诊断过期，诊断结束系统消息
		 */
		public static final int TYPE_SYSTEM_DIAGNOSE_END_FOR_OUTTIME = 202;

        public static final int TYPE_RX_QR_CODE = 203;

		public static final int TYPE_PATIENT_INFO = 156;
		
		/**
		 * 系统消息，新的咨询订单
		 */
		public static final int TYPE_NEW_CONSULT_ORDER = 300;
		
		/** 新购药订单 */
		public static final int TYPE_NEW_PRES_ORDER = 303;
		
		/** 支付订单成功,代付地址JID */
		public static final int TYPE_SYSTEM_PAY_FOR_ANOTHER_SUCCESS = 302;
				
		/** 处方审核未通过 */
		public static final int TYPE_SYSTEM_DRUG_AUDIT_NO_PASS_CODE = 502;
		
		/** 处方审核通过 */		
		public static final int TYPE_SYSTEM_DRUG_AUDIT_PASS_CODE = 500;

		/**
		 * 已完成就诊
		 */
		public static final int TYPE_END_OF_DIAGNOSE = 52;

		/**
		 * 已完成开处方
		 */
		public static final int TYPE_MAKE_PRESCRIPTION_FINISHED = 50;
		
		/** 历史处方	**/
		public static final int TYPE_HISTORY_PRESCRIPTION = 51;
		
		/** 系统消息，获取药品方式	 **/
		public static final int TYPE_GET_DRUG_WAY = 53;
		
		/** 健康知识	 **/
		public static final int TYPE_HEALTH_KNOWLEDGE = 54;
		
		public static final int TYPE_RECOMMEND_COMMODITY = 66;


		/**
		 * 消息方向，0-接收，1-发送
		 */
		public static final int INCOMING = 0;
		public static final int OUTGOING = 1;		
		
		/** 消息传递状态 （0：新建数据，1：发送已读，2：读取已读，3，发送失败） */
		public static final int DS_NEW = 0;		
		public static final int DS_SENT_OR_READ = 1;
		public static final int DS_ACKED = 2;
		public static final int DS_Fail = 3;
		
		/** The table name offered by this provider. */
		public static final String TABLE_NAME = "chats";
		
		/**
		 * The MIME types for this table.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smartmedical.chat";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smartmedical.chat";
		/**
		 * The default sort order for this table.
		 */
		public static final String DEFAULT_SORT_ORDER = "date,_id ASC";
	}; // end ChatConstants


	/**
	 * Milliseconds of the most recent notifyChange call, not of the last notification actually
	 * sent; notifyChange compares against it to throttle.
	 */
	long last_notify = 0;
	/**
	 * Set in onCreate; every read and write method gets its database through it.
	 */
	private SQLiteOpenHelper mOpenHelper;
	
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
		where = ChatDatabaseHelper.buildWhere(where);
		whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);
		int count;
		String segment;

		switch (URI_MATCHER.match(url)) {
		case MESSAGES:
			count = db.delete(ChatConstants.TABLE_NAME, where, whereArgs);
			break;

		case MESSAGE_ID:
			// For chats/<id> the segments are [chats, <id>], and the # pattern guarantees digits,
			// so the id is concatenated directly; a caller condition is ANDed in parentheses so
			// its OR terms stay scoped.
			segment = url.getPathSegments().get(1);
			count = db.delete(
					ChatConstants.TABLE_NAME,
					TextUtils.isEmpty(where) ? "_id=" + segment
							: "_id=" + segment + " AND (" + where + ")",
							whereArgs);
			break;
		case MESSAGE_PACKET_ID:
			// For chats/packet_id/<value> the value is segment 2; sqlEscapeString turns it into a
			// quoted literal, doubling inner quotes, so ab'c becomes 'ab''c'.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(
					ChatConstants.TABLE_NAME,
					TextUtils.isEmpty(where) ? ChatConstants.PACKET_ID + "="
							+ segment : ChatConstants.PACKET_ID + "="
									+ segment + " AND (" + where + ")", whereArgs);
			break;

		// group_by URIs match a pattern but are not deletable, so they land here along with
		// unmatched ones.
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}

		// Sent even when count is 0, unlike update, which notifies only when rows changed.
		notifyChange();
		return count;
	}

	@Override
	public String getType(Uri url) {
		switch (URI_MATCHER.match(url)) {
		case MESSAGES:
			return ChatConstants.CONTENT_TYPE;

		case MESSAGE_ID:
		case MESSAGE_PACKET_ID:
			return ChatConstants.CONTENT_ITEM_TYPE;
		// A grouped query returns many rows, hence the directory type.
		case MESSAGE_GROUP_BY:
			return ChatConstants.CONTENT_TYPE;

		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Overwrites any caller-supplied user_id and runs before the URI check, so the caller's
		// ContentValues is changed even when the URI is then rejected.
		initialValues.put(ChatConstants.USER_ID, XmppOperationUtil.getAccount());
		if (URI_MATCHER.match(url) != MESSAGES) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}

		ContentValues values = new ContentValues(initialValues);

		for (String colName : ChatConstants.getRequiredColumns()){
			if (values.containsKey(colName) == false){
				throw new IllegalArgumentException("Missing column: " + colName);
			}
		}

		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();

		// DATE is the null-column hack, which SQLite needs only for empty values; that cannot
		// occur here after the required-column check.
		long rowId = db.insert(ChatConstants.TABLE_NAME, ChatConstants.DATE, values);

		// db.insert returns -1 on failure, so a non-negative id is the new row; the returned URI
		// is CONTENT_URI plus that id, e.g. .../chats/42, which MESSAGE_ID matches.
		if (rowId >= 0) {
			Uri messageUri = ContentUris.withAppendedId(ChatProvider.CONTENT_URI, rowId);
			notifyChange();
			return messageUri;
		}

		throw new SQLException("Failed to insert row into " + url);
	}

	@Override
	public boolean onCreate() {
		// Only creates the helper; SQLiteOpenHelper opens the database file on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new ChatDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		selection = ChatDatabaseHelper.buildSelection(selection);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String groupBy = null;
		String segment;

		switch (URI_MATCHER.match(url)) {
		case MESSAGES:
			qb.setTables(ChatConstants.TABLE_NAME);
			break;

		case MESSAGE_ID:
			qb.setTables(ChatConstants.TABLE_NAME);
			// appendWhere clauses are ANDed with the caller's selection at query time; the id
			// needs no quoting because # matched only digits.
			qb.appendWhere(ChatConstants._ID + "=");
			qb.appendWhere(url.getPathSegments().get(1));
			break;
		case MESSAGE_PACKET_ID:
			segment = url.getPathSegments().get(2);
			qb.setTables(ChatConstants.TABLE_NAME);
			qb.appendWhere(ChatConstants.PACKET_ID + "=");
			// Quotes the packet id as an SQL string literal before adding it to the WHERE clause.
			qb.appendWhereEscapeString(segment);
			break;
		case MESSAGE_GROUP_BY:
			qb.setTables(ChatConstants.TABLE_NAME);
			// For chats/group_by/<cols> the column list comes from segment 2 and becomes GROUP BY
			// with no extra WHERE, e.g. group_by/jid yields one row per jid value.
			segment = url.getPathSegments().get(2);
			groupBy = quoteColumnNames(segment);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// ASC applies to _id; date sorts ascending by SQL default, and its yyyy-MM-dd HH:mm:ss
			// text compares in time order, with _id breaking ties within one second.
			orderBy = ChatConstants.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = this.mOpenHelper.getReadableDatabase();

		// HAVING is never used; callers get aggregates only through their own projection.
		Cursor ret = qb.query(db, projectionIn, selection, selectionArgs,
				groupBy, null, orderBy);

		if (ret == null) {
			infoLog("ChatProvider.query: failed");
		} else {
			// The cursor watches the requested URL, while notifyChange always signals CONTENT_URI,
			// the chats root.
			ret.setNotificationUri(getContext().getContentResolver(), url);
		}

		return ret;
	}

	/**
	 * 更新聊天信息表
	 * @param url 更新地址
	 * @param values 更新的值
	 * @param where 更新规则条件
	 * @param whereArgs 条件值
	 * @return 更新的行数
	 */
	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		where = ChatDatabaseHelper.buildWhere(where);
		whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);
		String segment;
		long rowId = 0;
		int match = URI_MATCHER.match(url);
		int count;
		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();

		switch (match) {
		case MESSAGES:
			count = db.update(ChatConstants.TABLE_NAME, values, where, whereArgs);
			break;

		case MESSAGE_ID:
			// Segment 1 holds the digits matched by #; Long.parseLong throws NumberFormatException
			// if they exceed the long range.
			rowId = Long.parseLong(url.getPathSegments().get(1));
			count = db.update(ChatConstants.TABLE_NAME, values, ChatConstants._ID + "=" + rowId + " AND (" + where + ")", whereArgs);
			break;

		case MESSAGE_PACKET_ID:
			segment = url.getPathSegments().get(2);
			count = db.update(ChatConstants.TABLE_NAME, values, ChatConstants.PACKET_ID + "="
					+ DatabaseUtils.sqlEscapeString(segment) + " AND (" + where + ")", whereArgs);
			break;
		// group_by and unmatched URIs both end here.
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}

		infoLog("*** notifyChange() rowId: " + rowId + " url " + url);
		// A notification is sent only when at least one row was changed.
		if(count > 0){
			notifyChange();
		}

		return count;
	}

	/**
	 * Run directly or posted by notifyChange; it always signals CONTENT_URI, passing no observer
	 * to skip.
	 */
	private Runnable mNotifyChange = new Runnable(){

        @Override
        public void run() {
            Log.d(TAG, "notifying change");
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);            
        }
        
    };
    
    /**
     * The no-argument constructor binds the Handler to the Looper of the thread that constructs
     * the provider.
     */
    private Handler mNotifyHandler = new Handler();
    
    /**
     * Cancels any pending delayed notification, sends at once if the previous call was over 500 ms
     * ago, else reschedules 200 ms out. Since last_notify records every call, bursts keep
     * postponing: calls at 0, 100 and 250 ms notify immediately at 0, then once more at 450.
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

	/**
	 * Makes the group_by segment into quoted identifiers: each comma-separated name is trimmed,
	 * inner double quotes are doubled and the name is wrapped in double quotes, so jid, type
	 * becomes "jid","type".
	 */
	private static String quoteColumnNames(String columns) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns.split(",")) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append('"').append(column.trim().replace("\"", "\"\"")).append('"');
		}
		return sb.toString();
	}
	
	static {
		// # matches only one numeric segment, so chats/packet_id/x and chats/group_by/x never
		// reach MESSAGE_ID.
		URI_MATCHER.addURI(AUTHORITY, "chats", MESSAGES);
		URI_MATCHER.addURI(AUTHORITY, "chats/#", MESSAGE_ID);
		URI_MATCHER.addURI(AUTHORITY, "chats/packet_id/*", MESSAGE_PACKET_ID);
		URI_MATCHER.addURI(AUTHORITY, "chats/group_by/*", MESSAGE_GROUP_BY);
	}


}
