package com.dramero;
import android.content.Context;
import com.dramero.db.ChatRecordWapper;
import com.dramero.db.ConversationDBWapper;
import com.dramero.db.UserDao;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSDK extends Thread {
	private static ContactListener contactListener = null;
	static Map<String, User> name2Blacks;

	private Context m_context;

	/**
	 * Removes the entry only from its per-type map. The combined map and the database are left as
	 * they are.
	 */
	public void deleteConversation(String id, ChatType type) {

		switch (type) {
			case Chat:
				chatConversationList.remove(id);
				break;
			case Chat2OtherResource:
				deviceConversationList.remove(id);
				break;
			case GroupChat:
				groupConversationList.remove(id);
				break;
			case ChatRoom:
				roomConversationList.remove(id);
				break;
		}
	}

	/**
	 * Returns the cached conversation, or creates one with unread count 0 and registers it in both
	 * the per-type map and the combined map. The title falls back to "" when no user or group is
	 * found.
	 */
	public Conversation getConversation(String id, ChatType type) {
		Conversation conversation = null;

		switch (type) {
			case Chat:
				conversation = chatConversationList.get(id);
				if (conversation == null) {
					User user = Instance().getUserByUserId(id);
					if (user != null) {
						// The map key is id, while the conversation is built from the user's
						// username.
						conversation = new Conversation(user.getUsername(),
								user.getNick(), type, 0);

						synchronized (chatConversationList) {
							chatConversationList.put(id, conversation);
						}
						synchronized (conversationList) {
							conversationList.put(id, conversation);
						}
					} else {
						conversation = new Conversation(id, "", type, 0);
						synchronized (chatConversationList) {
							chatConversationList.put(id, conversation);
						}
						synchronized (conversationList) {
							conversationList.put(id, conversation);
						}
					}
				}
				break;
			case Chat2OtherResource:
				conversation = deviceConversationList.get(id);
				if (conversation == null) {
					conversation = new Conversation(id, "我的电脑", type, 0);
					synchronized (deviceConversationList) {
						deviceConversationList.put(id, conversation);
					}
					synchronized (conversationList) {
						conversationList.put(id, conversation);
					}
				}
				break;
			case GroupChat:
				conversation = groupConversationList.get(id);
				if (conversation == null) {
					Group g = Instance().getAllGroups().get(id);
					if (g != null) {
						conversation = new Conversation(g.getGroupId(),
								g.getGroupName(), type, 0);
						synchronized (groupConversationList) {
							groupConversationList.put(id, conversation);

						}
						synchronized (conversationList) {
							conversationList.put(id, conversation);
						}
					} else {
						conversation = new Conversation(id, "", type, 0);
						synchronized (groupConversationList) {
							groupConversationList.put(id, conversation);
						}
						synchronized (conversationList) {
							conversationList.put(id, conversation);
						}
					}
				}
				break;
			case ChatRoom:
				conversation = roomConversationList.get(id);
				if (conversation == null) {
					Group g = Instance().getAllGroups().get(id);
					conversation = new Conversation(g.getGroupId(),
							g.getGroupName(), type, 0);
					synchronized (roomConversationList) {
						roomConversationList.put(id, conversation);
					}
					synchronized (conversationList) {
						conversationList.put(id, conversation);
					}
				}
				break;
			default:
				conversation = chatConversationList.get(id);
				if (conversation == null) {
					User user = Instance().getUserByUserId(id);
					conversation = new Conversation(user.getUsername(),
							user.getNick(), type, 0);

					synchronized (chatConversationList) {
						chatConversationList.put(id, conversation);
					}
					synchronized (conversationList) {
						conversationList.put(id, conversation);
					}
				}
				break;
		}
		return conversation;
	}

	public void deleteConversation(String id, ChatType type,
								   boolean deleteMessages) {
		// Records are deleted only for Chat, Chat2OtherResource and GroupChat. Chat2OtherResource
		// records are looked up by user name, like Chat.
		if (deleteMessages == true) {
			try {
				if (type == ChatType.Chat) {
					ChatRecordWapper.getInstance().deleteRecordsByUserName(id);
				} else if (type == ChatType.Chat2OtherResource) {
					ChatRecordWapper.getInstance().deleteRecordsByUserName(id);
				} else if (type == ChatType.GroupChat) {
					ChatRecordWapper.getInstance().deleteRecordsByGroupName(id);
				}
			} catch (Exception e) {
			}
		}
		// Database errors are ignored, so the in-memory removal below always runs.
		try {
			ConversationDBWapper.getInstance().deleteConversationById(id, type);
		} catch (Exception e) {
		}
		synchronized (conversationList) {
			conversationList.remove(id);
		}

		switch (type) {
			case Chat:
				chatConversationList.remove(id);
				break;
			case Chat2OtherResource:
				deviceConversationList.remove(id);
				break;
			case GroupChat:
				groupConversationList.remove(id);
				break;
			case ChatRoom:
				roomConversationList.remove(id);
				break;
			default:
				chatConversationList.remove(id);
				break;
		}
	}

	public Map<String, Conversation> getAllConversations() {
		// The database is read only while the combined map is empty. Once any conversation exists,
		// including one made by getConversation, later calls return the cached map as is.
		if (conversationList.size() == 0) {
			List<ConversationDBWapper.ConversationType> conversationTypes = new ArrayList<ConversationDBWapper.ConversationType>();
			try {
				// On a database error the list stays empty, an empty map is returned, and the next
				// call tries again.
				conversationTypes = ConversationDBWapper.getInstance()
						.getConversation();
			} catch (Exception e) {
			}
			for (ConversationDBWapper.ConversationType conversationType : conversationTypes) {
				Conversation conversation = null;
				if (conversationType.chatType == ChatType.Chat) {
					User user = Instance().getUserByUserId(
							conversationType.id);
					if (user != null) {
						conversation = new Conversation(conversationType.id,
								user.getNick(), conversationType.chatType,
								conversationType.unread);
					} else {
						conversation = new Conversation(conversationType.id,
								conversationType.name, conversationType.chatType,
								conversationType.unread);
					}
				} else if (conversationType.chatType == ChatType.Chat2OtherResource) {
					// The conversation is built from the current user, but it is stored under the
					// database id.
					conversation = new Conversation(
							ChatSDK.getCurrentUser(), "我的电脑",
							conversationType.chatType, conversationType.unread);
				} else {
					Group g = Instance().getAllGroups()
							.get(conversationType.id);
					if (g != null) {
						conversation = new Conversation(g.getGroupId(),
								g.getGroupName(), conversationType.chatType,
								conversationType.unread);
					} else {
						conversation = new Conversation(conversationType.id,
								conversationType.name, conversationType.chatType,
								conversationType.unread);
					}
				}
				if (conversationType.chatType == ChatType.Chat) {
					synchronized (chatConversationList) {
						chatConversationList.put(conversationType.id,
								conversation);
					}
					synchronized (conversationList) {
						conversationList.put(conversationType.id, conversation);
					}
				} else if (conversationType.chatType == ChatType.Chat2OtherResource) {
					synchronized (deviceConversationList) {
						deviceConversationList.put(conversationType.id,
								conversation);
					}
					synchronized (conversationList) {
						conversationList.put(conversationType.id, conversation);
					}
				} else {
					conversation.getLastMessage();
					synchronized (groupConversationList) {
						groupConversationList.put(conversationType.id,
								conversation);
					}
					synchronized (conversationList) {
						conversationList.put(conversationType.id, conversation);
					}
				}
			}
		}
		return conversationList;
	}

	private Map<String, Conversation> roomConversationList;

	private static Map<String, Conversation> conversationList;
	private static Map<String, Conversation> chatConversationList;
	private static Map<String, Conversation> groupConversationList;
	private static Map<String, Conversation> deviceConversationList;

	static Map<String, Role> roleMap;

	public static Map<String, Role> getRoleMap() {
		return roleMap;
	}

	static Map<String, Department> departmentMap;

	public long getWaitTodoCount() {
		return waitTodoCount;
	}

	public void setWaitTodoCount(long waitTodoCount) {
		this.waitTodoCount = waitTodoCount;
	}

	private Map<String, User> otherMap = new HashMap<String, User>();
	private long waitTodoCount;
	private List<User> specialContactList = new ArrayList<User>();

	public Map<String, User> getSpecialContactMap() {
		// Built lazily on first use and keyed by username, so repeated calls do not add
		// duplicates.
		if (otherMap == null || otherMap.size() == 0) {
			initSpecialContactMap();
		}
		return otherMap;
	}

	public List<User> getSpecialContactList() {
		if (specialContactList == null || specialContactList.size() == 0) {
			initSpecialContactList();
		}
		return specialContactList;
	}

	/**
	 * 初始化特别的入口，如群聊，工作圈，新的动态，新的朋友，我的朋友
	 */
	private void initSpecialContactMap() {
		// 添加"群聊"
		User groupUser = new User();
		groupUser.setUsername("item_groups");
		groupUser.setNick("群聊");
		groupUser.setHeader("");
		otherMap.put(groupUser.getUsername(), groupUser);

		// 添加"工作圈"
		User friendsCircleUser = new User();
		friendsCircleUser.setUsername("item_friends_circle");
		friendsCircleUser.setNick("工作圈");
		friendsCircleUser.setHeader("");
		otherMap.put(friendsCircleUser.getUsername(), friendsCircleUser);

		// 添加"新的动态"
		User newSituationUser = new User();
		newSituationUser.setUsername("item_newsituation_circle");
		newSituationUser.setNick("新的动态");
		newSituationUser.setHeader("");
		otherMap.put(newSituationUser.getUsername(), newSituationUser);

		// 添加"新的朋友"
		User newFriendsUser = new User();
		newFriendsUser.setUsername("item_new_friends");
		newFriendsUser.setNick("新的朋友");
		newFriendsUser.setHeader("");
		otherMap.put(newFriendsUser.getUsername(), newFriendsUser);

		// 添加"我的朋友"
		User myFriendsUser = new User();
		myFriendsUser.setUsername("item_my_friends");
		myFriendsUser.setNick("我的朋友");
		myFriendsUser.setHeader("");
		otherMap.put(myFriendsUser.getUsername(), myFriendsUser);
	}

	private void initSpecialContactList() {
		// 添加"群聊"
		User groupUser = new User();
		groupUser.setUsername("item_groups");
		groupUser.setNick("群聊");
		groupUser.setHeader("");
		// Each entry is inserted at index 0, so the final order is the reverse of insertion: 新的朋友,
		// 新的动态, 工作圈, 我的朋友, 群聊.
		specialContactList.add(0, groupUser);

		// 添加"我的朋友"
		User myFriendsUser = new User();
		myFriendsUser.setUsername("item_my_friends");
		myFriendsUser.setNick("我的朋友");
		myFriendsUser.setHeader("");
		specialContactList.add(0, myFriendsUser);

		// 添加"工作圈"
		User friendsCircleUser = new User();
		friendsCircleUser.setUsername("item_friends_circle");
		friendsCircleUser.setNick("工作圈");
		friendsCircleUser.setHeader("");
		specialContactList.add(0, friendsCircleUser);

		// 添加"新的动态"
		User newSituationUser = new User();
		newSituationUser.setUsername("item_newsituation_circle");
		newSituationUser.setNick("新的动态");
		newSituationUser.setHeader("");
		specialContactList.add(0, newSituationUser);

		// 添加"新的朋友"
		User newFriendsUser = new User();
		newFriendsUser.setUsername("item_new_friends");
		newFriendsUser.setNick("新的朋友");
		newFriendsUser.setHeader("");
		specialContactList.add(0, newFriendsUser);
	}

	static UpdateTime updateTime = null;

	synchronized public UpdateTime getUpdateTime() {
		return updateTime;
	}

	public void freshUI() {
		// Does nothing when no listener is set.
		if (contactListener != null)
			contactListener.onContactFresh();
	}

	public synchronized boolean Async(boolean isbackGround) {
		UserDao userDao = null;
		try {
			userDao = new UserDao(this.m_context);
			updateTime = userDao.getUpdateTime(ChatSDK.getCurrentUser());
			// Steps run in a fixed order and stop at the first failure. updateTime is then not
			// persisted here, so the next sync resends the same last times. The static steps read
			// this same updateTime through getUpdateTime, so it must be loaded first.
			if (roleList(updateTime.getDepartLastTime()) == false) {
				return false;
			}
			if (departList(updateTime.getDepartLastTime()) == false) {
				return false;
			}
			if (blackList(updateTime.getBlackLastTime()) == false) {
				return false;
			}
			if (friendList2C(updateTime.getFriendLastTime()) == false) {
				return false;
			}
			if (friendList(updateTime.getUserLastTime()) == false) {
				return false;
			}
			if (groupList(updateTime.getGroupLastTime(), isbackGround) == false) {
				return false;
			}
			userDao.replaceUpdateTime(updateTime);
		} catch (Throwable t) {
			t.printStackTrace();

			return false;
		}
		return true;
	}

	/**
	 * Fetches only departments changed after time and advances the department last time to the
	 * newest updateTime seen.
	 */
	synchronized public static boolean departList(String time) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("lastTime", time));
		HttpRequestionState mResponseObject = HTTPUtil
				.HTTPRequstionWrapper("app/getOrglistExt.action", params,
						false, false);
		if (mResponseObject.getState()) {
			try {
				UserDao dao = new UserDao(Instance().getContext());
				UpdateTime updateTime2 = Instance().getUpdateTime();
				JSONArray result = mResponseObject.jsonObject
						.getJSONArray("data");
				Department department = null;
				for (int i = 0; i < result.length(); i++) {
					department = new Department();
					JSONObject jsonObject = result.getJSONObject(i);
					department.setDepartId(jsonObject.getString("orgId"));
					department.setDepartName(jsonObject.getString("name"));
					department.setParentDepartId(jsonObject
							.getString("parentOrgId"));
					int order = 0;

					String updateTime = jsonObject
							.getString("updateTime");
					try {
						// A missing or non-integer orderNO leaves the order at 0.
						order = jsonObject.getInt("orderNO");
					} catch (Throwable t) {
					}
					department.setDepartOrder(order);
					// compareTo orders by characters, not by value, so "9" sorts after "10". The
					// stored last time only grows correctly while all timestamps have the same
					// width and layout.
					if (!StringUtils.isEmpty(updateTime)
							&& updateTime.compareTo(updateTime2
									.getDepartLastTime()) > 0) {
						updateTime2.setDepartLastTime(updateTime);
					}


					String isValid = jsonObject.getString("isValid");
					if (!StringUtils.isEmpty(isValid)
							&& isValid.equals("1")) {
						departmentMap.put(department.getDepartId(),
								department);
						dao.saveDepartment(department);
					} else {
						departmentMap.remove(department.getDepartId());
						dao.deleteDepartment(department.getDepartId());
					}
				}
				// Runs only after the whole loop. A parse error midway returns false after earlier
				// departments were already saved or deleted, and the in-memory last time has
				// already moved.
				dao.replaceUpdateTime(updateTime2);
			} catch (Throwable t) {
				return false;
			}
		} else {

			return false;
		}
		return true;
	}

	synchronized public static boolean roleList(String time) {

		HttpRequestionState mResponseObject = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		mResponseObject = HTTPUtil.HTTPRequstionWrapper4OA(
				"restapi/role/roleList", params, false);
		if (mResponseObject.getState()) {
			try {
				JSONArray result = mResponseObject.jsonObject.getJSONArray("obj");
				// The map is cleared before parsing, so a failure partway leaves it holding only
				// the roles read so far. The time argument is not sent.
				roleMap.clear();
				for (int i = 0; i < result.length(); i++) {
					JSONObject jsonObject = (JSONObject) result.get(i);
					String id = jsonObject.getString("id");
					String name = jsonObject.getString("name");
					Role role = new Role();
					role.roleId = id;
					role.roleName = name;
					roleMap.put(id, role);
				}
			} catch (Throwable t) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public boolean blackList(String time) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("lastTime", time));
		// Incremental sync of the block list. Entries are keyed by the mobile field.
		HttpRequestionState mResponseObject = HTTPUtil
				.HTTPRequstionWrapper("app/getBlackList.action",
						params, false, false);
		if (mResponseObject.getState()) {
			try {
				UserDao mdb = new UserDao(
						Instance().getContext());
				UpdateTime updateTime = Instance().getUpdateTime();
				JSONArray friends = mResponseObject.jsonObject
						.getJSONArray("data");
				for (int i = 0; i < friends.length(); i++) {
					User user = new User();
					user.setUsername(friends.getJSONObject(i).getString(
							"mobile"));
					user.setNick(friends.getJSONObject(i).getString("name"));
					String avataUrl = friends.getJSONObject(i)
							.getString("headUrl");
					if (StringUtils.isEmpty(avataUrl)
							|| avataUrl.equals("null")) {
						user.avatar = "";
					} else {
						if (avataUrl.contains("http://")) {
							user.avatar = avataUrl;
						} else {
							user.avatar = "http://"
									+ Instance().getServerIp()
									+ ":55555/" + avataUrl;
						}
					}
					String updateTime2 = friends.getJSONObject(i)
							.getString("modificationDate");
					String isValid = friends.getJSONObject(i).getString(
							"isValid");
					if (!StringUtils.isEmpty(updateTime2)
							&& updateTime2.compareTo(updateTime
									.getBlackLastTime()) > 0) {
						updateTime.setBlackLastTime(updateTime2);
					}
					// isValid "1" adds or refreshes the entry, and any other value removes it from
					// both the map and the local database.
					if (!StringUtils.isEmpty(isValid)
							&& isValid.equals("1")) {
						name2Blacks.put(user.getUsername(), user);

						mdb.saveBlack(user);
					} else {
						name2Blacks.remove(user.getUsername());
						mdb.deleteBlack(user.getUsername());
					}
				}
				mdb.replaceUpdateTime(updateTime);

			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public boolean addBlackList(String username) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		// Only the server is told. name2Blacks and the local database change on a later blackList
		// sync.
		HttpRequestionState mResponseObject = HTTPUtil
				.HTTPRequstionWrapper("app/addBlackList.action",
						params, false, false);
		if (mResponseObject.getState()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean deleteBlackList(String username) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		// Only the server is told. name2Blacks and the local database change on a later blackList
		// sync.
		HttpRequestionState mResponseObject = HTTPUtil
				.HTTPRequstionWrapper(
						"app/deleteBlackList.action", params, false,
						false);
		if (mResponseObject.getState()) {
			return true;
		} else {
			return false;
		}
	}
}
