/*
 * Creates and versions the local SQLite chat store. onCreate builds seven tables and two indexes
 * on chats in their current shape. onUpgrade brings older files forward by adding columns and
 * rewriting delivery_status, and recreateTables wipes and rebuilds every table. The static helpers
 * build WHERE text that limits queries to the account from XmppOperationUtil.getAccount().
 * buildWhere and buildWhereArgs go together so the account binds to the first placeholder.
 */
package cn.sytalor.south.module.chat.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.south.module.chat.utils.XmppOperationUtil;

public class ChatDatabaseHelper extends SQLiteOpenHelper
{
	public static final String TAG = "ChatDatabaseHelper";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, while fresh installs
	 * run only onCreate. A new column therefore needs both an entry in onCreate and a new case in
	 * onUpgrade.
	 */
	public static final int DATABASE_VERSION = 11;
	public static final String DATABASE_NAME = "chat.db";

	public ChatDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the file does not exist yet, so it must already hold every column that
	 * onUpgrade adds, such as voice_status, service_id and patient_info_state.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.i(TAG, "开始创建聊天数据库！");

		Log.i(TAG, "创建聊天记录表！");
		// 创建聊天记录表
		db.execSQL(
			    "CREATE TABLE chats ("
			    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			    + "user_id TEXT,"
			    + "jid TEXT,"
			    + "type INTEGER,"
			    + "date INTEGER,"
			    + "direction INTEGER,"
			    + "message TEXT,"
			    + "delivery_status INTEGER,"
			    + "room_name TEXT,"
			    + "room_jid TEXT,"
			    + "service_id TEXT,"
			    + "service_type TEXT,"
			    + "voice_status INTEGER default '0',"
			    + "packet_id TEXT"
			    + ");");
		
		Log.i(TAG, "创建聊天记录索引！");
		// Indexing packet_id and date lets lookups by packet id and ordering by date avoid a full
		// scan of chats.
		db.execSQL(
				"create index idxchats0 on chats(packet_id)"
		);
		
		db.execSQL(
			    "create index idxchats1 on chats(date)"
		);
		
		Log.i(TAG, "创建聊天室记录表！");
		// 创建聊天室记录表
		db.execSQL("CREATE TABLE chatrooms ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_id TEXT,"
				+ "jid TEXT,"
				+ "name TEXT,"
				+ "occupantsCount INTEGER,"
				+ "subject TEXT,"
				+ "natural_name TEXT,"
				+ "last_message TEXT, "
				+ "last_date INTEGER, "
				+ "description TEXT);");
		
		Log.i(TAG, "创建多人聊天记录表！");
		// 创建多人聊天记录表
		db.execSQL("CREATE TABLE multiuserchat ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_id TEXT,"
				+ "jid TEXT,"
				+ "type INTEGER,"
				+ "date INTEGER,"
				+ "direction INTEGER,"
				+ "message TEXT,"
				+ "delivery_status INTEGER,"
				+ "room_name TEXT,"
				+ "room_jid TEXT,"
				+ "packet_id TEXT"
				+ ");");
		
		Log.i(TAG, "创建群分组表！");
		// 创建联系人分组
		db.execSQL(
				"CREATE TABLE groups ("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "user_id TEXT,"
						+ "group_name TEXT"
						+ ");"
		);

		Log.i(TAG, "创建联系人表！");
		db.execSQL("CREATE TABLE contacts ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_id TEXT,"
				+ "jid TEXT , " 
				+ "alias TEXT, "
				+ "status_mode INTEGER, " 
				+ "status_message TEXT, "
				+ "last_message TEXT, " 
				+ "last_date INTEGER, "
				+ "avatar_url TEXT, "
				+ "clinic_id TEXT, " 
				+ "clinic_name TEXT, " 
				+ "department_name TEXT, " 
				+ "service_id TEXT, "
				+ "service_type TEXT, "
				+ "service_status TEXT, "
				+ "service_status_name TEXT, " 
				+ "service_price TEXT, "
				+ "evaluate_status INTEGER default '0'," 
				+ "update_time INTEGER default '0',"
				+ "ill_detail TEXT, " 
				+ "unread_count INTEGER DEFAULT '0',"
				+ "system_question_state INTEGER default '0',"
				+ "patient_info_state INTEGER default '0',"
				+ "group_name TEXT"
				+ ");");
		
		Log.i(TAG, "创建系统消息表！");
		// 创建系统消息表
		db.execSQL(
			    "CREATE TABLE system_messages ("
			    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			    + "user_id TEXT,"
			    + "type INTEGER,"
			    + "date INTEGER,"
			    + "tag_id TEXT,"
			    + "title TEXT,"
			    + "message TEXT,"
			    + "delivery_status INTEGER,"
			    + "packet_id TEXT"
			    + ");"
		);    
		
		createChatRoomContactTable(db);
	}

	private void createChatRoomContactTable(SQLiteDatabase db) {
		Log.i(TAG, "创建群聊联系人表！");
		db.execSQL("CREATE TABLE chatroomcontacts ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_id TEXT,"
				+ "jid TEXT , " 
				+ "alias TEXT, "
				+ "status_mode INTEGER, " 
				+ "status_message TEXT, "
				+ "last_message TEXT, " 
				+ "last_date INTEGER, "
				+ "avatar_url TEXT, "
				+ "member_type TEXT, "
				+ "room_name TEXT, "
				+ "room_jid TEXT);");
	}

	/**
	 * The switch has no breaks, so it enters at the old version and falls through every later
	 * case. For example, oldVersion 8 runs case 8's delivery_status update, then adds
	 * system_question_state (case 9) and patient_info_state (case 10). Case 2 has no steps of its
	 * own and continues into case 3. An oldVersion outside 1 to 10 reaches default and changes
	 * nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "数据库版本升级: from " + oldVersion + " to " + newVersion);
		String sql = "";
		// 每个版本的升级依次向下执行到最新版本
        switch (oldVersion) {
        case 1:
        	Log.i(TAG, "聊天消息表增加字段 ");
        	db.execSQL("ALTER TABLE  chats ADD voice_status INTEGER default '0'");
        	Log.i(TAG, "聊天消息表增加字段成功 ");
        case 2:
        case 3:
        	sql = "ALTER TABLE  chats ADD service_id TEXT default '0'";
        	db.execSQL(sql);
        	Log.i(TAG, "聊天消息表增加字段service_id成功 ");	
        	sql = "ALTER TABLE  chats ADD service_type TEXT default '0'";
        	db.execSQL(sql);
        	Log.i(TAG, "聊天消息表增加字段service_type成功 ");
        	sql = "ALTER TABLE  contacts ADD service_id TEXT default '0'";
        	db.execSQL(sql);
        	Log.i(TAG, "会话列表增加字段service_id成功 ");	
        	sql = "ALTER TABLE  contacts ADD service_type TEXT default '0'";
        	db.execSQL(sql);
        	Log.i(TAG, "会话列表增加字段service_type成功 ");
        	sql = "ALTER TABLE  contacts ADD service_status TEXT default '6'";
        	db.execSQL(sql);
        	Log.i(TAG, "会话列表增加字段service_status成功 ");
        	sql = "ALTER TABLE  contacts ADD service_status_name TEXT ";
        	db.execSQL(sql);
        	Log.i(TAG, "聊天消息表增加字段service_status_name成功 ");
        	sql = "ALTER TABLE  contacts ADD service_price TEXT ";
        	db.execSQL(sql);
        	Log.i(TAG, "聊天消息表增加字段service_price成功 ");
        case 4:
        	sql = "ALTER TABLE  contacts ADD ill_detail TEXT ";
        	db.execSQL(sql);
        	Log.i(TAG, "聊天消息表增加字段ill_detail成功 ");
        case 5:
        	sql = "ALTER TABLE  contacts ADD evaluate_status INTEGER default '0'";
        	db.execSQL(sql);
        	Log.i(TAG, "聊天消息表增加字段evaluate_status成功 ");
        case 6:
        	sql = "ALTER TABLE  contacts ADD update_time INTEGER default '0'";
        	db.execSQL(sql);
        	Log.i(TAG, "聊天消息表增加字段update_time成功 ");
        case 7:
        	sql = "ALTER TABLE  contacts ADD unread_count INTEGER default '0'";
        	db.execSQL(sql);
        	Log.i(TAG, "会话列表增加字段update_time成功 ");
        	// Runs only for files at version 7 or below, before case 8's update. Every row with
        	// direction '0' gets delivery_status 1.
        	sql = "UPDATE chats set delivery_status=1 where direction='0'";
        	db.execSQL(sql);
        case 8:
        	// Rows with direction '1' get delivery_status 2 unless they already hold 3, so 3
        	// survives the upgrade.
        	sql = "UPDATE chats set delivery_status=2 where direction='1' and delivery_status!='3'";
        	db.execSQL(sql);
        case 9:
        	db.execSQL("ALTER TABLE  contacts ADD system_question_state INTEGER default '0' ");
        case 10:
        	db.execSQL("ALTER TABLE  contacts ADD patient_info_state INTEGER default '0' ");
        default:break;
        }
        
	}

	/**
	 * Dropping the tables also drops the chats indexes, and onCreate then rebuilds them empty. All
	 * stored rows are lost and the version number stays unchanged.
	 */
	public void recreateTables(SQLiteDatabase db) {
		Log.i(TAG, "重建聊天数据库 ");
		db.execSQL("DROP TABLE IF EXISTS chats");
		db.execSQL("DROP TABLE IF EXISTS chatrooms");
		db.execSQL("DROP TABLE IF EXISTS multiuserchat");
		db.execSQL("DROP TABLE IF EXISTS groups");
		db.execSQL("DROP TABLE IF EXISTS contacts");
		db.execSQL("DROP TABLE IF EXISTS chatroomcontacts");
		db.execSQL("DROP TABLE IF EXISTS system_messages");
		onCreate(db);
	}
	
	public static String buildWhere(String where) {
		// With no caller clause, only the current account's rows match. With a clause, rows whose
		// USER_ID is the empty string match too. The clause is joined by AND without parentheses,
		// so a clause containing OR must bring its own. Example: "jid = ?" gives "(USER_ID = ? or
		// USER_ID = '') and jid = ?".
		return TextUtils.isEmpty(where) ? "USER_ID = ? " : "(USER_ID = ? or USER_ID = '') and " + where;
	}

	/**
	 * Puts the account first so it binds to buildWhere's leading USER_ID placeholder, shifting the
	 * caller's arguments one place right. Null or empty input yields just the account. Example:
	 * {"a"} becomes {account, "a"}.
	 */
	public static String[] buildWhereArgs(String[] args) {
		String[] retArgs = null; 
		if(args == null || args.length == 0){
			retArgs = new String[]{XmppOperationUtil.getAccount()};
		} else {
			retArgs = new String[args.length + 1];
			retArgs[0] = XmppOperationUtil.getAccount(); 
			System.arraycopy(args, 0, retArgs, 1, args.length);
		}
		return retArgs;
	}
	
	public static String buildSelection(String selection) {
		// Writes the account into the SQL text in quotes rather than as a bound argument, so no
		// extra args are needed. Unlike buildWhere, it never matches rows with an empty USER_ID.
		return TextUtils.isEmpty(selection) ? "USER_ID = '" + XmppOperationUtil.getAccount() + "' " :  "USER_ID = '" + XmppOperationUtil.getAccount() + "' and " + selection;
	}

}
