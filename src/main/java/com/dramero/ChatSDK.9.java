package com.dramero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import com.dramero.listener.MoveableListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatSDK extends Thread {

	public static void setCurrentPassword(String m_currentPassword) {
		ChatSDK.m_currentPassword = m_currentPassword;
	}

	private Context m_context;
	protected void initCall(ServiceConnection conn){
	}
	public String getIncomingCallBroadcastAction(){
		return "com.incoming.call";
	}
	public String getOutcomingCallBroadcastAction(){
		return "com.outcoming.call";
	}

	/**
	 * The same action string is broadcast here and from the network receiver, so a receiver for
	 * reconnects must register for exactly this value.
	 */
	private static String RECONNECT_ACTION = "com.cytenix.tcxlife.reconnect";

	/**
	 * After a forced logout no reconnect is requested. The network receiver applies the same rule.
	 */
	public void sendReconnBroadcase() {
		if(!isForceLogout){
			Intent intent = new Intent(RECONNECT_ACTION);
			m_context.sendBroadcast(intent);
		}
	}

	// 广播接收者
	public class NetworkListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// 如果是网络状态发生变化
			if (intent.getAction() == ConnectivityManager.CONNECTIVITY_ACTION) {

				ConnectivityManager m_connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				Boolean is_has_net = false;

				// While isLoginedInitState() holds, connectivity changes are ignored entirely:
				// there is no disconnect, no state change and no listener call.
				if (isLoginedInitState())
					return;

				NetworkInfo activeNetInfo = m_connManager
						.getActiveNetworkInfo();

				// is_has_net is true when the network is gone. A null active network counts the
				// same as a connection that is not connected.
				is_has_net = (activeNetInfo == null) ? true : !activeNetInfo
						.isConnected();

				if (is_has_net) {// 网络断开
					// The native disconnect is skipped when isNoLogined() holds, but the state
					// still becomes dislogin and every connection listener is still told
					// NET_DISCONNECT.
					if (!isNoLogined())
						_disConnect(m_clientPtr);
					m_loginState = LoginState.dislogin;
					// The size is read once before the loop, so a listener added during a callback
					// is not called in this pass.
					int sz = m_listConnectionListener.size();
					for (int i = 0; i < sz; i++) {
						m_listConnectionListener.get(i).onDisconnected(
								ChatSDKError.NET_DISCONNECT.ordinal());
					}
				} else {
					// A reconnect is requested only when the client is not logged in, isFirst has
					// been cleared and no forced logout is pending.
					if (isNoLogined() && !isFirst && !isForceLogout) {// 网络连接上
						Intent intent1 = new Intent(RECONNECT_ACTION);
						m_context.sendBroadcast(intent1);
					}

				}

			}
		}
	}

	private static ContactListener contactListener = null;

	public void setContactListener(ContactListener pContactListener) {
		contactListener = pContactListener;
	}

	private static NewSituationListener newSituationListener = null;

	public void setNewSituationListener(
			NewSituationListener pNewSituationListener) {
		newSituationListener = pNewSituationListener;
	}

	static List<GroupChangeListener> m_listGroupChangeListener;

	public static void addGroupChangeListener(GroupChangeListener listener) {
		m_listGroupChangeListener.add(listener);
	}

	public static void removeGroupChangeListener(GroupChangeListener listener) {
		m_listGroupChangeListener.remove(listener);
	}

	List<ConnectionListener> m_listConnectionListener = new ArrayList<ConnectionListener>();

	public void addConnectionListener(ConnectionListener listener) {
		m_listConnectionListener.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		m_listConnectionListener.remove(listener);
	}

	MoveableListener moveableListener;
	public void setMoveableListener(MoveableListener pMoveableListener) {
		moveableListener = pMoveableListener;
	}

	public MoveableListener getMoveableListener() {
		return moveableListener;
	}
	
	private static List<NotifyListen> mNotifyListens;
	public void addNotifyListen(NotifyListen listen){
		mNotifyListens.add(listen);
	}
	public void removeNotifyListen(NotifyListen listen) {
		mNotifyListens.remove(listen);
	}
	
	private static List<CallStateChangeListener> mCallStateChangeListener;
	
	public void addCallStateChangeListener(CallStateChangeListener listener){
		mCallStateChangeListener.add(listener);
	}
	
	public void removeCallStateChangeListener(
			CallStateChangeListener listener) {
		mCallStateChangeListener.remove(listener);
	}

	// 获取未读消息
	public int getUnreadMsgsCount() {
		// Holding the map's lock keeps the sum consistent with any code that changes the map under
		// the same lock. An empty map gives 0.
		synchronized (conversationList) {
			int unreadCount = 0;
			for (Map.Entry<String, Conversation> entry : conversationList
					.entrySet()) {
				unreadCount += entry.getValue().getUnreadMsgCount();
			}
			return unreadCount;
		}
	}

	/**
	 * The message's toName is used as the room id. The native send result is returned unchanged.
	 */
	private boolean sendMessage2Room(Message pMessage) {
		return _sendMessage2Room(m_clientPtr, pMessage.toName,
				pMessage.getContent());
	}

	// 依次创建 TCXLIFE/OA/<用户>/<公司> 目录
	boolean isExistOrCreateUserDir() {
		// Each level is made with mkdir, not mkdirs, so the order matters: every parent must exist
		// before its child. An existing directory counts as success, and the first level that
		// cannot be created returns false. For a user "a" with cId "7" the last directory is
		// <external>/TCXLIFE/OA/a/7.
		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TCXLIFE";
		File rootDir = new File(rootPath);
		if (!rootDir.exists() && !rootDir.mkdir()) {
			return false;
		}
		String oaPath = rootPath + "/OA";
		File oaDir = new File(oaPath);
		if (!oaDir.exists() && !oaDir.mkdir()) {
			return false;
		}
		String userPath = oaPath + "/" + getCurrentUser();
		File userDir = new File(userPath);
		if (!userDir.exists() && !userDir.mkdir()) {
			return false;
		}
		String companyPath = userPath + "/" + COMMON_DATA.myUserInfo.cId;
		File companyDir = new File(companyPath);
		return companyDir.exists() || companyDir.mkdir();
	}

	// isGroup 为 true 时返回群聊目录，否则返回单聊目录；失败返回空串
	public String existOrCreateDBDir(boolean isGroup) {
		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TCXLIFE";
		File rootDir = new File(rootPath);
		if (!rootDir.exists() && !rootDir.mkdir()) {
			return "";
		}
		String oaPath = rootPath + "/OA";
		File oaDir = new File(oaPath);
		if (!oaDir.exists() && !oaDir.mkdir()) {
			return "";
		}
		String userPath = oaPath + "/" + getCurrentUser();
		File userDir = new File(userPath);
		if (!userDir.exists() && !userDir.mkdir()) {
			return "";
		}
		String companyPath = userPath + "/" + COMMON_DATA.myUserInfo.cId;
		File companyDir = new File(companyPath);
		if (!companyDir.exists() && !companyDir.mkdir()) {
			return "";
		}
		String dbPath;
		if (isGroup) {
			dbPath = companyPath + "/group";
			File dbDir = new File(dbPath);
			if (!dbDir.exists() && !dbDir.mkdir()) {
				return "";
			}
		} else {
			dbPath = companyPath + "/chat";
			File dbDir = new File(dbPath);
			if (!dbDir.exists() && !dbDir.mkdir()) {
				return "";
			}
		}
		return dbPath;
	}

	/**
	 * This builds the same chain as the boolean overload but stops at the company directory and
	 * returns its path, or "" if any level fails.
	 */
	public String existOrCreateDBDir() {
		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TCXLIFE";
		File rootDir = new File(rootPath);
		if (!rootDir.exists() && !rootDir.mkdir()) {
			return "";
		}
		String oaPath = rootPath + "/OA";
		File oaDir = new File(oaPath);
		if (!oaDir.exists() && !oaDir.mkdir()) {
			return "";
		}
		String userPath = oaPath + "/" + getCurrentUser();
		File userDir = new File(userPath);
		if (!userDir.exists() && !userDir.mkdir()) {
			return "";
		}
		String companyPath = userPath + "/" + COMMON_DATA.myUserInfo.cId;
		File companyDir = new File(companyPath);
		if (!companyDir.exists() && !companyDir.mkdir()) {
			return "";
		}
		return companyPath;
	}

	/**
	 * This stops at the OA level, above any user or company directory.
	 */
	public String existOrCreateDBDir2All() {
		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TCXLIFE";
		File rootDir = new File(rootPath);
		if (!rootDir.exists() && !rootDir.mkdir()) {
			return "";
		}
		String oaPath = rootPath + "/OA";
		File oaDir = new File(oaPath);
		if (!oaDir.exists() && !oaDir.mkdir()) {
			return "";
		}
		return oaPath;
	}
	
	enum EVENTTYPE {
		Delivered, Displayed
	}

	/**
	 * This is the native client handle that is passed as ptr to the native methods below.
	 */
	private long m_clientPtr;

	/**
	 * Every native method below takes the client handle as its first argument.
	 */
	public native long _newInstance();

	public native void _deleteInstance(long ptr);

	public native void _setServerIp(long ptr, String ip);

	public native void _setLoginInfo(long ptr, String username, String token);

	public native void _setLicenseInfo(long ptr, String token);

	public native boolean _connect(long ptr);

	public native boolean _disConnect(long ptr);

	public native int _recv(long ptr);

	public native boolean _sendMessage2Friend(long ptr, String userName,
			String content);
	public native boolean _sendMessage2OtherResource(long ptr, String userName,String resource,
			String content);

	public native boolean _ackMessage2Friend(long ptr, String userName,
			String rawId);

	public native boolean _ackReadedMessage2Friend(long ptr, String userName,
			String rawId);

	public native boolean _addFriend(long ptr, String userName,
			String friendName, String extra);

	public native boolean _delFriend(long ptr, String userName,
			String friendName, String extra);

	public native boolean _agreeFriend(long ptr, String userName,
			String friendName, String extra);

	public native boolean _declineFriend(long ptr, String userName,
			String friendName, String extra);

	public native boolean _addBlackList(long ptr, String userName,
			String blackName, String extra);

	public native boolean _createGroup(long ptr, String groupId);

	public native boolean _createGroupAndMembers(long ptr, String groupId,
			String[] friends);

	public native boolean _addGroupMember(long ptr, String groupId,
			String friendName, String extra);

	public native boolean _delGroupMember(long ptr, String groupId,
			String friendName, String extra);

	public native boolean _delGroup(long ptr, String groupId, String extra);

	public native boolean _sendMessage2Group(long ptr, String groupId,
			String content);

	public native boolean _agreeGroup(long ptr, String groupId, String userName);

	public native boolean _joinGroup(long ptr, String groupId, String userName);

	public native boolean _leaveGroup(long ptr, String groupId, String userName);

	public native int _getUserCount(long ptr);

	public native String _getUserFlag1(long ptr, String userName);

	public native String _getUserFlag2(long ptr, String userName);

	public native boolean _createRoom(long ptr, String roomName);

	public native boolean _sendMessage2Room(long ptr, String roomId,
			String content);

	public native boolean _addRoomMember(long ptr, String groupId,
			String memberName, String reason);

	public native boolean _delRoomMember(long ptr, String groupId,
			String memberName, String reason);

	public native boolean _delRoom(long ptr, String roomId);

	public native boolean _changeGroupName(long ptr, String roomId,
			String groupName);

	public native boolean _joinRoom(long ptr, String roomId, String userName);

	public native boolean _leaveRoom(long ptr, String roomId, String userName);

	public native String _decryptMessage(long ptr, String content);

	public native String _encryptMessage(long ptr, String msgObj);

	public native String _getServerFlag1(long ptr);

	public native String _getServerFlag2(long ptr);

	public native String _getGroupServerName(long ptr);

	public native String _getServerName(long ptr);

	public native String _getServerIp(long ptr);

	public native int _getServerPort(long ptr);

	public native String _getHTTPFlag(long ptr, String usename);

	/**
	 * This starts at none. It is set to dislogin when the network is lost.
	 */
	private LoginState m_loginState = LoginState.none;

	private static String m_currentPassword;

	/**
	 * This starts true. While it stays true, regaining the network does not trigger a reconnect
	 * broadcast.
	 */
	boolean isFirst = true;
	/**
	 * This flag is static, so it is shared by every instance. While it is set, both reconnect
	 * paths stay silent.
	 */
	static boolean isForceLogout;

	public static void callbackDeletedMemberGroup(String groupId,
			String memberName, String extra) {}

	public static void callbackAddedBlackList(String userName,
			String blackName) {}

	public static void callbackDeletedRoom(String roomId,
			String memberName, String reason) {}

	public static void callbackInvitedRoom(String roomId,
			String memberName, String extra) {}

	public static void callbackKickedRoom(String roomId,
			String memberName, String extra) {}

	public static void callbackNewMemberRoom(String roomId,
			String memberName, String extra) {}

	public static void callbackKickedGroup(String groupId,
			String memberName, String extra) {}

	public static void callbackNewMemberGroup(String groupId,
			String memberName, String extra) {}

	public static void callbackReceiveMessageFromRoom(String roomId,
			String senderName, String content) {}

	public static void callbackReceiveMessageFromPublic(String content) {}

	public static void callbackDeletedMemberRoom(String roomId,
			String memberName, String reason) {}

	public static void callbackGroups(ArrayList<Group> groups) {}

	/**
	 * The same map is used as the lock when unread counts are summed.
	 */
	private static Map<String, Conversation> conversationList;

	/**
	 * Each key is put and committed in its own edit, so the fields are written one at a time. The
	 * method returns true without looking at the individual commit results.
	 */
	public boolean saveUser(User u) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(m_context);
		sp.edit().putString("username", u.getUsername()).commit();
		sp.edit().putString("nick", u.getNick()).commit();
		sp.edit().putString("headurl", u.getAvatar()).commit();
		sp.edit().putString("sex", u.getSex()).commit();
		sp.edit().putString("sign", u.getSign()).commit();
		sp.edit().putString("countryid", u.getCountryId()).commit();
		sp.edit().putString("provinceid", u.getProvinceId()).commit();
		sp.edit().putString("cityid", u.getCityId()).commit();
		sp.edit().putString("bgurl", u.getBgUrl()).commit();
		sp.edit().putString("email", u.getEmailUrl()).commit();
		sp.edit().putString("pubEmail",u.public_emailUrl).commit();
		sp.edit().putString("departmentId", u.getDepartId()).commit();
		sp.edit().putString("companyId", u.getCId()).commit();
		sp.edit().putString("tel", u.tel).commit();
		return true;
	}

	public boolean saveAboutUrl(String urlStr) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(m_context);
		// commit writes synchronously, and its result tells whether the value was stored.
		boolean result = sp.edit().putString("aboutUrl", urlStr).commit();
		return result;
	}

	public boolean saveFunUrl(String urlStr) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(m_context);
		boolean result = sp.edit().putString("funUrl", urlStr).commit();
		return result;
	}

	/**
	 * onReceive is synchronized, so call broadcasts reaching one receiver instance are handled one
	 * at a time. Only the outgoing-call action is handled here.
	 */
	public class MyCallReceiver extends BroadcastReceiver {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			// Call broadcasts are dropped unless the shared instance reports a logged-in state.
			if (!ChatSDK.Instance().isLogined())
				return;
			// Only the outgoing-call action is matched, and the incoming-call action string is not
			// handled in this receiver.
			if(intent.getAction().equals(getOutcomingCallBroadcastAction())){
				// The call state and error arrive as enum ordinals, so the sender and the order of
				// the CallState and CallError constants must agree. Reordering either enum
				// silently changes what each int means. A missing extra reads as 0 and is matched
				// like any other value.
				int action = intent.getIntExtra("callstate", 0);
				String userName = intent.getStringExtra("userId");
				if (action == CallState.ACCEPTED.ordinal()) {// 拨打对方接听了
					int sz = mCallStateChangeListener.size();
					for (int i = 0; i < sz; i++) {
						mCallStateChangeListener.get(i).onCallStateChanged(userName,
								CallState.ACCEPTED, CallError.NONE);
					}
				} else if (action == CallState.CONNECTED.ordinal()) {// 拨打接通了
					int sz = mCallStateChangeListener.size();
					for (int i = 0; i < sz; i++) {
						mCallStateChangeListener.get(i).onCallStateChanged(userName,
								CallState.CONNECTED, CallError.NONE);
					}
				} else if (action == CallState.CONNECTING.ordinal()) {// 拨号中...
					int sz = mCallStateChangeListener.size();
					for (int i = 0; i < sz; i++) {
						mCallStateChangeListener.get(i).onCallStateChanged(userName,
								CallState.CONNECTING, CallError.NONE);
					}
				} else if (action == CallState.DISCONNNECTED.ordinal()) {
					// An error value that matches none of the listed CallError constants reaches
					// no listener. A callstate outside the four handled states is dropped the same
					// way.
					int error = intent.getIntExtra("callerror", 0);
					if (error == CallError.NONE.ordinal()) {
						int sz = mCallStateChangeListener.size();
						for (int i = 0; i < sz; i++) {
							mCallStateChangeListener.get(i).onCallStateChanged(userName,
									CallState.DISCONNNECTED, CallError.NONE);
						}
					} else if (error == CallError.ERROR_NORESPONSE.ordinal()) {
						int sz = mCallStateChangeListener.size();
						for (int i = 0; i < sz; i++) {
							mCallStateChangeListener.get(i).onCallStateChanged(userName,
									CallState.DISCONNNECTED, CallError.ERROR_NORESPONSE);
						}
					} else if (error == CallError.REJECTED.ordinal()) {
						int sz = mCallStateChangeListener.size();
						for (int i = 0; i < sz; i++) {
							mCallStateChangeListener.get(i).onCallStateChanged(userName,
									CallState.DISCONNNECTED, CallError.REJECTED);
						}
					} else if (error == CallError.ERROR_BUSY.ordinal()) {
						int sz = mCallStateChangeListener.size();
						for (int i = 0; i < sz; i++) {
							mCallStateChangeListener.get(i).onCallStateChanged(userName,
									CallState.DISCONNNECTED, CallError.ERROR_BUSY);
						}
					} else if (error == CallError.ERROR_INAVAILABLE.ordinal()) {
						int sz = mCallStateChangeListener.size();
						for (int i = 0; i < sz; i++) {
							mCallStateChangeListener.get(i).onCallStateChanged(userName,
									CallState.DISCONNNECTED, CallError.ERROR_INAVAILABLE);
						}
					} else if (error == CallError.ERROR_OTHER.ordinal()) {
						int sz = mCallStateChangeListener.size();
						for (int i = 0; i < sz; i++) {
							mCallStateChangeListener.get(i).onCallStateChanged(userName,
									CallState.DISCONNNECTED, CallError.ERROR_OTHER);
						}
					} else if (error == CallError.ERROR_TRANSPORT.ordinal()) {
						int sz = mCallStateChangeListener.size();
						for (int i = 0; i < sz; i++) {
							mCallStateChangeListener.get(i).onCallStateChanged(userName,
									CallState.DISCONNNECTED, CallError.ERROR_TRANSPORT);
						}
					}
				}
			}
		}  
	}
	
	public enum LoginState {
		none, nologin, logining, logined, dislogin
	}

}
