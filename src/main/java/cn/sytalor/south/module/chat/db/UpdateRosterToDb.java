/*
 * Mirrors the XMPP roster held by Smack into local contact and group tables, reached through the
 * ContactProvider and GroupProvider URIs via the service's ContentResolver. updateRosterToDb walks
 * the roster, makes sure each mutual contact's first group exists in the group table, then upserts
 * the contact: it updates by jid and inserts when no row matched. Contact rows are built from the
 * entry's user, name, presence status text and first group. The resolver and roster are recreated
 * on demand when null, and a roster can only be obtained when the connection given was non-null.
 */
package cn.sytalor.south.module.chat.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import cn.sytalor.south.module.chat.services.XMPPService;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.packet.RosterPacket;

/**
 * 更新联系人到本地
 */
public class UpdateRosterToDb {

	XMPPService service;
	static String TAG = "UpdateRosterToDb";
	private Roster mRoster;
	private XMPPConnection mXMPPConnection;

	private ContentResolver mContentResolver;

	public UpdateRosterToDb(XMPPService s, XMPPConnection connection) {
		service = s;
		mXMPPConnection = connection;
		newContentResolver();
		newRoster();

	}

	public void newContentResolver() {
		mContentResolver = service.getContentResolver();
	}

	/**
	 * With a null connection mRoster stays null, and callers that need it call this again later.
	 */
	public void newRoster() {
		if (mXMPPConnection != null) {
			mRoster = Roster.getInstanceFor(mXMPPConnection);
		}
	}

	/**
	 * 更新联系人头像
	 * 
	 * @param jid
	 *            UserId 、 Jid
	 * @param avatarUrl
	 *            头像路径
	 */
	public void updateRosterAvatar(String jid, String avatarUrl) {

		ContentValues values = new ContentValues();
		values.put("avatar_url", avatarUrl);
		mContentResolver.update(ContactProvider.CONTENT_URI, values,
				"jid = ?", new String[] { jid });
	}

	/**
	 * 将联系人从数据库中删除
	 */
	public void deleteRosterEntryFromDB(String jid) {
		int delCount = mContentResolver.delete(ContactProvider.CONTENT_URI,
				"jid = ?", new String[] { jid });
		Log.i(TAG, "将联系人从数据库中删除 : " + jid + "，" + delCount);
	}

	private RosterGroup getRosterGroup(String group) {
		RosterGroup rosterGroup = mRoster.getGroup(group);
		if (group.length() > 0 && rosterGroup == null) {
			rosterGroup = mRoster.createGroup(group);
		}
		return rosterGroup;
	}

	/**
	 * 更新本地联系人分组名称
	 */
	public void updateContactGroupNameToDb(String oldGroupName, String newGroupName) {
		if (mContentResolver == null) {
			newContentResolver();
		}

		ContentValues values = new ContentValues();
		values.put("group_name", newGroupName);
		mContentResolver.update(ContactProvider.CONTENT_URI, values,
				"group_name= ?", new String[] { oldGroupName });
	}

	/**
	 * 从服务端获取联系人和分组
	 */
	public void updateRosterToDb() {
		if (mRoster == null) {
			newRoster();
		}
		// 检查是否存在该好友的分组
		// Only mutual (both) subscriptions are stored. Every entry is visited, so one in no group
		// goes to the default group that getGroup gives.
		for (RosterEntry entry : mRoster.getEntries()) {
			if (entry.getType() == RosterPacket.ItemType.both) {
				// The group row is added before the contact, so the group a contact names is in
				// the group table too.
				addGroupToDb(getGroup(entry.getGroups()));
				updateRosterEntryInDB(entry);
			}
		}

	}

	public void updateRosterEntryInDB(RosterEntry entry) {

		if (entry == null) {
			return;
		}

		if (mContentResolver == null) {
			newContentResolver();
		}

		ContentValues values = getContentValuesForRosterEntry(entry);

		Log.e("entry", "" + entry);
		// Tries an update keyed on the entry's user first; only when that touches no row does it
		// fall back to an insert.
		int count = mContentResolver.update(ContactProvider.CONTENT_URI, values,
				"jid = ?", new String[] { entry.getUser() });
		if (count == 0) {
			addRosterEntryToDB(entry);
		}
	}

	private void addRosterEntryToDB(RosterEntry entry) {
		if (mContentResolver == null) {
			newContentResolver();
		}

		ContentValues values = getContentValuesForRosterEntry(entry);
		// service_id and service_type are set only on first insert, so later updates of the same
		// jid leave them as stored.
		values.put("service_id", "0");
		values.put("service_type", "0");

		Uri uri = mContentResolver.insert(ContactProvider.CONTENT_URI, values);

		Log.i(TAG, "添加联系人到数据库 : " + uri);

	}

	public void addGroupToDb(String group) {
		// Checks and then inserts, so calling this again with an existing group name adds no
		// duplicate row.
		if (isGroupExist(group)) {
			Log.i(TAG, group + " 分组已存在");
			return;
		}

		if (mContentResolver == null) {
			newContentResolver();
		}
		// 添加分组到数据库
		ContentValues values = new ContentValues();
		values.put("group_name", group);
		mContentResolver.insert(GroupProvider.CONTENT_URI, values);
	}

	/**
	 * 检查分组是否已经存在
	 */
	public boolean isGroupExist(String group) {

		if (mContentResolver == null) {
			newContentResolver();
		}

		Cursor cursor = mContentResolver.query(GroupProvider.CONTENT_URI,
				new String[] { "group_name" },
				"group_name = ?", new String[] { group }, null);

		// Any matching row counts as existing; the cursor is closed before returning.
		boolean isExist = cursor.getCount() != 0;
		cursor.close();

		return isExist;
	}

	private ContentValues getContentValuesForRosterEntry(RosterEntry entry) {
		ContentValues values = new ContentValues();

		values.put("jid", entry.getUser());
		values.put("alias", getName(entry));

		if (mRoster == null) {
			newRoster();
		}
		// The presence is looked up by getJid, while the stored jid column comes from getUser.
		Presence presence = mRoster.getPresence(entry.getJid());

		int status = getStatusInt(presence);
		values.put("status_mode", status);

		// The presence's status text may be null, and is stored as given.
		values.put("status_message", presence.getStatus());
		values.put("group_name", getGroup(entry.getGroups()));

		return values;
	}

	/**
	 * Falls back from the roster name to the part of the user before its last "@", then to the
	 * whole user; for "alice@host" with no name the alias is "alice".
	 */
	private String getName(RosterEntry rosterEntry) {
		String name = rosterEntry.getName();
		if (name != null && name.length() > 0) {
			return name;
		}

		name = parseName(rosterEntry.getUser());
		if (name.length() > 0) {
			return name;
		}

		return rosterEntry.getUser();
	}

	private static String parseName(String user) {
		if (user == null) {
			return null;
		}

		int atIndex = user.lastIndexOf("@");
		// A user with no "@" (index -1) or starting with "@" (index 0) yields "", which makes
		// getName use the full user string.
		if (atIndex <= 0) {
			return "";
		} else {
			return user.substring(0, atIndex);
		}
	}

	// The presence is not evaluated; every contact is stored with status 1
	private int getStatusInt(Presence presence) {
		return 1;
	}

	/**
	 * Only the first group in iteration order is used, so an entry in several groups is stored
	 * under one; with no groups the default permanent group name is returned.
	 */
	public String getGroup(Collection<RosterGroup> rosterGroup) {
		Iterator<RosterGroup> groIt = rosterGroup.iterator();
		if (groIt.hasNext()) {
			RosterGroup group = groIt.next();
			return group.getName();
		} else {
			return GroupProvider.GroupConstants.PERMANENT_GROUP_DEFAULT;
		}
	}

}
