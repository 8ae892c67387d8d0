package com.dramero.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramero.ChatSDK;
import com.dramero.Department;
import com.dramero.Group;
import com.dramero.UpdateTime;
import com.dramero.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's contacts, friends, black list, groups with their members, departments and
 * sync times, in the tables DbOpenHelper creates (uers, friends, blacks, groups, groupmembers,
 * departments, AsyncTime). A group's own role ("10" owner, "20" admin) is kept as its groupType.
 */
public class UserDao {
	private static final String USER_COLUMNS = "userName, headUrl, bgUrl, sex, sign, countryId, provinceId, cityId, emailUrl, pubEmailUrl, tel, companyId, departId, userId";
	private final DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	// ---- sync times

	/**
	 * The stored sync times of userId; empty times when none are stored.
	 */
	public UpdateTime getUpdateTime(String userId) {
		UpdateTime time = new UpdateTime();
		time.setUserId(userId);
		Cursor cur = db().query("AsyncTime", new String[] { "departLastTime", "userLastTime", "groupLastTime",
				"userMessageLastTime", "groupMessageLastTime", "myDeviceMessageLastTime", "friendLastTime",
				"blackLastTime" }, "userId = ?", new String[] { userId }, null, null, null);
		if (cur.moveToFirst()) {
			time.setDepartLastTime(cur.getString(0));
			time.setUserLastTime(cur.getString(1));
			time.setGroupLastTime(cur.getString(2));
			time.setUserMessageLastTime(cur.getString(3));
			time.setGroupMessageLastTime(cur.getString(4));
			time.setMyDeviceMessageLastTime(cur.getString(5));
			time.setFriendLastTime(cur.getString(6));
			time.setBlackLastTime(cur.getString(7));
		}
		cur.close();
		return time;
	}

	public void replaceUpdateTime(UpdateTime time) {
		ContentValues values = new ContentValues();
		values.put("userId", time.getUserId() == null ? ChatSDK.getCurrentUser() : time.getUserId());
		values.put("departLastTime", time.getDepartLastTime());
		values.put("userLastTime", time.getUserLastTime());
		values.put("groupLastTime", time.getGroupLastTime());
		values.put("userMessageLastTime", time.getUserMessageLastTime());
		values.put("groupMessageLastTime", time.getGroupMessageLastTime());
		values.put("myDeviceMessageLastTime", time.getMyDeviceMessageLastTime());
		values.put("friendLastTime", time.getFriendLastTime());
		values.put("blackLastTime", time.getBlackLastTime());
		db().insertWithOnConflict("AsyncTime", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// ---- contacts, friends, black list

	public void saveContact(User user) {
		saveUser("uers", user);
	}

	public void deleteContact(String username) {
		db().delete("uers", "userId = ?", new String[] { username });
	}

	public Map<String, User> getContactList() {
		return getUsers("uers", null, null);
	}

	/**
	 * The contacts whose name or account contains keyword.
	 */
	public Map<String, User> getContactList(String keyword) {
		return getUsers("uers", "instr(userName, ?) > 0 or instr(userId, ?) > 0", new String[] { keyword, keyword });
	}

	public void saveFriend(User user) {
		saveUser("friends", user);
	}

	public void deleteFriend(String username) {
		db().delete("friends", "userId = ?", new String[] { username });
	}

	public Map<String, User> getFriendList() {
		return getUsers("friends", null, null);
	}

	public void saveBlack(User user) {
		saveUser("blacks", user);
	}

	public void deleteBlack(String username) {
		db().delete("blacks", "userId = ?", new String[] { username });
	}

	public Map<String, User> getBlackList() {
		return getUsers("blacks", null, null);
	}

	private static ContentValues userValues(User user) {
		ContentValues values = new ContentValues();
		values.put("userId", user.getUsername());
		values.put("userName", user.getNick());
		values.put("headUrl", user.getAvatar());
		values.put("bgUrl", user.getBgUrl());
		values.put("sex", user.getSex());
		values.put("sign", user.getSign());
		values.put("countryId", user.getCountryId());
		values.put("provinceId", user.getProvinceId());
		values.put("cityId", user.getCityId());
		values.put("emailUrl", user.getEmailUrl());
		values.put("pubEmailUrl", user.public_emailUrl);
		values.put("tel", user.tel);
		values.put("companyId", user.getCId());
		values.put("departId", user.getDepartId());
		return values;
	}

	private void saveUser(String table, User user) {
		ContentValues values = userValues(user);
		values.put("orderNO", user.getOrderNO());
		values.put("unread", user.getUnreadMsgCount());
		db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private Map<String, User> getUsers(String table, String where, String[] args) {
		Map<String, User> users = new HashMap<String, User>();
		Cursor cur = db().query(table, (USER_COLUMNS + ", orderNO, unread").split(", "), where, args, null, null, null);
		while (cur.moveToNext()) {
			User user = readUser(cur);
			user.setOrderNO(cur.getInt(14));
			user.setUnreadMsgCount(cur.getInt(15));
			users.put(user.getUsername(), user);
		}
		cur.close();
		return users;
	}

	/**
	 * Reads the columns of USER_COLUMNS (userId is 13) of a user row or a member row.
	 */
	private static User readUser(Cursor cur) {
		User user = new User();
		user.setNick(cur.getString(0));
		user.avatar = cur.getString(1);
		user.bgUrl = cur.getString(2);
		user.sex = cur.getString(3);
		user.sign = cur.getString(4);
		user.countryId = cur.getString(5);
		user.provinceId = cur.getString(6);
		user.cityId = cur.getString(7);
		user.emailUrl = cur.getString(8);
		user.public_emailUrl = cur.getString(9);
		user.tel = cur.getString(10);
		user.cId = cur.getString(11);
		user.departId = cur.getString(12);
		user.setUsername(cur.getString(13));
		return user;
	}

	// ---- departments

	public void saveDepartment(Department department) {
		ContentValues values = new ContentValues();
		values.put("departId", department.getDepartId());
		values.put("departName", department.getDepartName());
		values.put("departDesc", department.getDepartDesc());
		values.put("parentDepartId", department.getParentDepartId());
		values.put("departOrder", department.getDepartOrder());
		db().insertWithOnConflict("departments", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteDepartment(String departId) {
		db().delete("departments", "departId = ?", new String[] { departId });
	}

	public Map<String, Department> getDepartmentList() {
		Map<String, Department> departments = new HashMap<String, Department>();
		Cursor cur = db().query("departments", new String[] { "departId", "departName", "departDesc",
				"parentDepartId", "departOrder" }, null, null, null, null, null);
		while (cur.moveToNext()) {
			Department department = new Department();
			department.setDepartId(cur.getString(0));
			department.setDepartName(cur.getString(1));
			department.setDepartDesc(cur.getString(2));
			department.setParentDepartId(cur.getString(3));
			department.setDepartOrder(cur.getInt(4));
			departments.put(department.getDepartId(), department);
		}
		cur.close();
		return departments;
	}

	// ---- groups

	/**
	 * Stores the group and exactly its current members.
	 */
	public void updateGroup(Group group) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("groupId", group.getGroupId());
			values.put("groupName", group.getGroupName());
			values.put("groupHeadUrl", group.getGroupPicUrl());
			values.put("groupType", group.getIsOwner() ? "10" : group.getIsAdmin() ? "20" : "");
			db.insertWithOnConflict("groups", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			db.delete("groupmembers", "groupId = ?", new String[] { group.getGroupId() });
			for (User member : group.getMembersMap().values()) {
				if (member == null) {
					continue;
				}
				ContentValues row = userValues(member);
				row.put("groupId", group.getGroupId());
				row.put("type", member.getGroupRole());
				row.put("createTime", member.getGroupCreateTime());
				db.insertWithOnConflict("groupmembers", null, row, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public Group getGroup(String groupId) {
		Map<String, Group> groups = getGroups("groupId = ?", new String[] { groupId });
		return groups.get(groupId);
	}

	public Map<String, Group> getGroupList() {
		return getGroups(null, null);
	}

	private Map<String, Group> getGroups(String where, String[] args) {
		Map<String, Group> groups = new HashMap<String, Group>();
		Cursor cur = db().query("groups", new String[] { "groupId", "groupName", "groupHeadUrl", "groupType" }, where,
				args, null, null, null);
		while (cur.moveToNext()) {
			Group group = new Group();
			group.setGroupId(cur.getString(0));
			group.setGroupName(cur.getString(1));
			group.setGroupPicUrl(cur.getString(2));
			group.setIsOwner("10".equals(cur.getString(3)));
			group.setIsAdmin("20".equals(cur.getString(3)));
			groups.put(group.getGroupId(), group);
		}
		cur.close();
		cur = db().query("groupmembers", (USER_COLUMNS + ", groupId, type, createTime").split(", "), where, args, null,
				null, null);
		while (cur.moveToNext()) {
			Group group = groups.get(cur.getString(14));
			if (group != null) {
				User member = readUser(cur);
				member.setGroupRole(cur.getString(15));
				member.setGroupCreateTime(cur.getString(16));
				group.addMember(member);
			}
		}
		cur.close();
		return groups;
	}

	public void deleteGroup(String groupId) {
		db().delete("groups", "groupId = ?", new String[] { groupId });
		db().delete("groupmembers", "groupId = ?", new String[] { groupId });
	}

	public void deleteGroupMember(String groupId, String username) {
		db().delete("groupmembers", "groupId = ? and userId = ?", new String[] { groupId, username });
	}
}
