/*
 * Wraps a native chat client handle in a singleton that logs in over HTTP and a native connection,
 * keeps contacts, groups, departments and conversations in mostly static in-memory maps, and turns
 * native callbacks into stored messages, delivery updates and app broadcasts. init must run first:
 * it creates the handle, loads the licence and registers the network and call receivers. login
 * then starts a worker thread that connects, and the outcome arrives through callbackConnect or
 * callbackDisconnect, which move m_loginState. Outgoing messages stay cached by id with their
 * callbacks until STATE replies resolve them. The sync methods fetch changes since per-category
 * markers in updateTime, apply them to the maps and UserDao, and advance the markers.
 */
package com.dramero;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.util.DisplayMetrics;
import android.util.Log;
import com.dramero.bean.Permission;
import com.dramero.listener.MoveableListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.Manifest;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.dramero.bean.Advert;
import com.dramero.db.AreaInfoWapper;
import com.dramero.db.ChatRecordWapper;
import com.dramero.db.ConversationDBWapper;
import com.dramero.db.DbOpenHelper;
import com.dramero.db.FriendDBWapper;
import com.dramero.db.GroupDBWapper;
import com.dramero.db.PushDBWapper;
import com.dramero.db.WorkRingCollectionWapper;
import com.dramero.db.WorkRingCommentDBWapper;
import com.dramero.db.WorkRingNewStuationWapper;
import com.dramero.db.WorkRingPraiseDBWapper;
import com.dramero.db.WorkRingTalkDBWapper;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.dramero.util.MD5Util;
import com.dramero.util.PermissionTool;
import com.dramero.util.ResultState;
import java.util.Date;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import android.content.SharedPreferences;
import android.content.Intent;
import com.dramero.util.CastUtil;
import org.json.JSONException;
import com.dramero.Message.EncryptType;
import com.dramero.Message.Status;
import com.dramero.Message.Type;
import com.dramero.db.UserDao;
import java.util.Iterator;
import android.content.BroadcastReceiver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import java.io.File;

/**
 * All conversation, cache and listener state lives in static fields shared by every ChatSDK
 * reference.
 *
 * The cached maps are static, so every instance reads and writes the same data. The methods reach
 * it through ChatSDK.Instance().
 */
public class ChatSDK extends Thread {
	
	/**
	 * Same text that getIncomingCallBroadcastAction returns. The incoming signalling broadcasts in
	 * the friend and group receive paths are built with that method's value, not with this
	 * constant.
	 */
	public static final String INCOMING_CALL_ACTION = "com.incoming.call";
	/**
	 * Same text as getOutcomingCallBroadcastAction, the one action that initCallReceiver registers
	 * MyCallReceiver for.
	 */
	public static final String OUTCOMING_CALL_ACTION = "com.outcoming.call";
	
	private static String SERVER_RESOURCE = "chat";
	
	
	/**
	 * Set by every init call and read by the receivers, the preference writers, the UserDao
	 * instances and the storage helpers. It stays null until init, so those paths need init to
	 * have run first.
	 */
	private Context m_context;
	/**
	 * Handle passed to every native call below. 客户端的句柄
	 *
	 * This is the native client handle that is passed as ptr to the native methods below.
	 */
	private long m_clientPtr;
	private long m_registerClientPtr;
	// 指示消息接收线程是否运行
	private boolean m_recvThreadRunning = false;
	/**
	 * Transitions in this class: init moves none to nologin, login sets logining, onConnect sets
	 * logined, onDisconnect and both logouts set nologin, and NetworkListener sets dislogin when
	 * the network drops. setNoLogin and setConnectState can also overwrite it at any time.
	 */
	public enum LoginState {none, nologin, logining, logined, dislogin};
	/**
	 * 标志是否在登录状态. Send and group calls act only while this is logined.
	 * This starts at none. It is set to dislogin when the network is lost.
	 */
	private LoginState m_loginState = LoginState.none;
	/**
	 * Holds the callback of the last login or logout. onConnect fires onSuccess and clears it.
	 * onDisconnect fires onError but clears it only for codes 9 and 10, so with other codes it
	 * stays and hears later disconnects too.
	 */
	private DrameRoCallBack m_loginCallBack;
	private long m_connectionTimeoutSeconds = 30;

	/**
	 * Worker thread that runs this object's run(). login stops any previous one before starting a
	 * new one, and run clears the field when it finishes.
	 */
	Thread m_thread = null;
	/**
	 * Starts true and turns false at the first login or initUserInfo. NetworkListener asks for a
	 * reconnect only while it is false, so a network coming back before anyone has logged in
	 * triggers nothing.
	 */
	boolean isFirst = true;
	
	/**
	 * 当前用户名. This is used as the "to" of every received message.
	 */
	private static String m_currentUsername = "";
    /**
     * Whatever credential was last handed to the native login info: login stores the password as
     * given, loginServer stores its MD5 digest.
     */
    private static String m_currentPassword;
	
	
	/**
	 * These static maps are shared by all instances, and sendMessage keys both of them by message
	 * id.
	 *
	 * 用户发送过去的消息ID与消息内容 (根据消息id缓存消息). Keyed by message id. Entries are removed on a
	 * read or reject state, but not on a delivered state.
	 */
	private static HashMap<String, Message> m_mapMessage = new HashMap<String, Message>();
	/**
	 * sendMessage appends every message it accepts. Nothing in this class removes entries, and
	 * getMessageList hands out this same list.
	 */
	private static List<Message> m_listMessage = new ArrayList<Message>();
	/**
	 * 用户发送过去的消息ID与消息回调 (根据消息id缓存CallBack). Keyed by message id. Entries are removed
	 * on the first state event that finds the message in memory.
	 */
	private static HashMap<String, DrameRoCallBack> m_mapCallback = new HashMap<String, DrameRoCallBack>();
	/**
	 * Filled by roleList, which clears it first, so after a successful call it holds exactly the
	 * roles in that response.
	 */
	static Map<String, Role> roleMap = new HashMap<String, Role>();
	/**
	 * Filled from UserDao by setAllDepartments and updated row by row by departList. clear()
	 * empties it.
	 */
	static Map<String, Department> departmentMap = new HashMap<String, Department>();

	/**
	 * These maps are shared by the static sync methods and the instance accessors below. Nothing
	 * here copies them.
	 *
	 * 联系人的集合（key:账号 ,value:User类型）
	 */
	static Map<String, User> name2UserX = new HashMap<String, User>();
	/**
	 * Friends from friendList2C, keyed by mobile. getUserByUserId falls back to this map when
	 * name2UserX has no entry.
	 */
	static Map<String, User> name2FriendX = new HashMap<String, User>();
	/**
	 * Blacklisted users keyed by mobile. An incoming friend payload whose sender is a key here is
	 * answered with a reject instead of being handled.
	 */
	static Map<String, User> name2Blacks = new HashMap<String, User>();
	/**
	 * Groups keyed by group id. groupList adds, updates and removes entries, and freshGroupState
	 * and joinGroups rejoin each key on the native client.
	 */
	static Map<String, Group> name2Groups = new HashMap<String, Group>();
	/**
	 * 最近聊天联系人列表 (最近会话). A new chat puts the same Conversation instance here and in
	 * chatConversationList. Every group conversation is also entered here, keyed by group id,
	 * alongside the group-only map below. The same map is used as the lock when unread counts are
	 * summed.
	 */
	private static Map<String, Conversation> conversationList;
	// 聊天记录列表 (好友会话)
	private static Map<String, Conversation> chatConversationList;
	// 终端会话
	private static Map<String, Conversation> deviceConversationList;
	/**
	 * Group conversations keyed by group id. The group receive path checks it for duplicates and
	 * adds each new conversation to it and to conversationList together.
	 */
	private static Map<String, Conversation> groupConversationList;
	/**
	 * Unlike the other conversation maps this is an instance field created with the object, not by
	 * the constructor. Only ChatRoom lookups, loads and deletions use it.
	 */
	private Map<String, Conversation> roomConversationList = new HashMap<String, Conversation>();
	/**
	 * Per-category last-modified markers. Async replaces this reference with the copy UserDao
	 * returns for the current user. Each sync method then advances its own marker on the shared
	 * object.
	 */
	static UpdateTime updateTime = new UpdateTime();
	/**
	 * Static, and set through setContactListener. Every friend callback checks it for null and
	 * does nothing while it is unset.
	 */
	private static ContactListener contactListener = null;
	/**
	 * While this is null, a NewSituation payload raises the unread count of the special contact
	 * keyed item_newsituation_circle instead of calling a listener.
	 */
	private static NewSituationListener newSituationListener = null;
	/**
	 * 服务器服务是否强制退出. This flag is static, so it is shared by every instance. While it is
	 * set, both reconnect paths stay silent.
	 */
	static boolean isForceLogout = false;
	static List<GroupChangeListener> m_listGroupChangeListener = new ArrayList<GroupChangeListener>();
	/**
	 * The receive paths call onNewMsg, onRefreshMessages, onNewNotify and onRefreshOnlineStatus on
	 * each entry in list order, on whatever thread delivered the callback.
	 */
	private static List<NotifyListen> mNotifyListens = new ArrayList<NotifyListen>();
	/**
	 * MyCallReceiver passes each decoded call state to every entry here.
	 */
	private static List<CallStateChangeListener> mCallStateChangeListener = new ArrayList<CallStateChangeListener>();
	
	private BlackListListener m_blackListListener;
	private ContactListener m_contactListener;
	MoveableListener moveableListener;
	/**
	 * Created on the first registration and reused if initNetworkListener runs again.
	 */
	NetworkListener networkLisner;
	private long waitTodoCount;
	/**
	 * SettingOption refills four keys into this map on each call and returns this same instance,
	 * so a caller sees later refreshes in the map it already holds.
	 */
	private Map<String, String> settingOption = new HashMap<String, String>();
	/**
	 * Special contact entries keyed by their fixed usernames, built on first use by
	 * getSpecialContactMap.
	 */
	private Map<String, User> otherMap = new HashMap<String, User>();
	/**
	 * Built on first use by getSpecialContactList. Each entry is inserted at index 0, so the list
	 * ends up in reverse insertion order.
	 */
	private List<User> specialContactList = new ArrayList<User>();
	
	
    /**
     * Broadcast action sent by sendReconnBroadcase and by NetworkListener when a reconnect is
     * wanted. The code here only sends it, through m_context.
     */
    private static String RECONNECT_ACTION = "com.cytenix.tcxlife.reconnect";
    /**
     * Apart from the password key, these strings match the literals that saveUser, saveAboutUrl
     * and saveFunUrl write into the default shared preferences.
     */
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PWD = "pwd";

    private static final String PREF_NICK = "nick";
    private static final String PREF_SEX = "sex";
    private static final String PREF_HEADURL = "headurl";
    private static final String PREF_EMAIL = "email";
    private static final String PREF_TEL = "tel";
    private static final String PREF_SIGN = "sign";
    private static final String PREF_WORKRING_BGURL = "bgurl";
    private static final String PREF_ABOUTURL = "aboutUrl";
    private static final String PREF_FUNURL = "funUrl";
    private static final String PREF_PUBEMAIL = "pubEmail";
    private static final String PREF_COUNTRYID = "countryid";
    private static final String PREF_PROVINCEID = "provinceid";
    private static final String PREF_CITYID = "cityid";
    private static final String PREF_COMPANYID = "companyId";
    private static final String PREF_DEPARTMENTID = "departmentId";

    /**
     * 自己
     */
    public static User myDevice;

    /**
     * Maps permission display names to permission ids
     */
    public static final Map<String, String> permission2permissionIdMap = new HashMap<String, String>() {
        {
            // Built when the class loads, by an instance initializer of an anonymous HashMap
            // subclass. The field is final but the map is not read-only, so any holder of
            // getPermission2permissionIdMap can change it for everyone. Keys are display names and
            // values are numeric ids kept as strings.
            put("\u5185\u52e4\u6253\u5361", "101");
            put("\u5de5\u4f5c\u6d41\u7a0b", "200");
            put("\u65e5\u7a0b\u7ba1\u7406", "1100");
            put("\u516c\u544a\u5217\u8868", "87");
            put("\u5916\u7f51\u90ae\u4ef6", "1520");
            put("\u7f51\u76d8", "2001300");
            put("\u77e5\u8bc6\u7ba1\u7406", "2001350");
            put("\u4e2a\u4eba\u7f51\u76d8", "2001310");
            put("\u5171\u4eab\u6587\u4ef6", "2001320");
            put("\u6211\u7684\u5171\u4eab", "2001321");
            put("\u5171\u4eab\u6211\u7684", "2001322");
            put("\u5de5\u4f5c\u62a5\u544a", "1200");
            put("\u65e5\u62a5", "1210");
            put("\u5468\u62a5", "1220");
            put("\u6708\u62a5", "1230");
            put("\u5e74\u62a5", "1240");
            put("\u6211\u6536\u5230\u7684\u5de5\u4f5c\u62a5\u544a", "1250");
            put("\u6211\u53d1\u9001\u7684\u5de5\u4f5c\u62a5\u544a", "1260");
            // This key is put again further down with the same id, so the later put overwrites it
            // with an equal value and the map keeps one entry. A few other keys repeat the same way.
            put("\u4efb\u52a1\u7ba1\u7406", "1420");
            put("\u6211\u7684\u8003\u52e4", "110");
            put("\u8003\u52e4\u76d8\u70b9", "121");
            put("\u8003\u52e4\u7edf\u8ba1", "122");
            put("\u5de5\u8d44\u6761", "901");
            put("\u6211\u7684\u5de5\u8d44\u6761", "902");
            put("\u8ba2\u5355\u7ba1\u7406", "22100");
            put("\u91c7\u8d2d\u8ba1\u5212", "3103100");
            put("\u91c7\u8d2d\u7533\u8bf7\u5355", "2003100");
            put("\u91c7\u8d2d\u5165\u5e93\u5355", "2103100");
            put("\u91c7\u8d2d\u8ba2\u5355\u5217\u8868", "3100");
            put("\u91c7\u8d2d\u9000\u8d27\u5217\u8868", "4000");
            put("\u9500\u552e\u7533\u8bf7\u5355", "2002640");
            put("\u9500\u552e\u51fa\u5e93\u5355", "2102640");
            put("\u9500\u552e\u8ba2\u5355\u5217\u8868", "2640");
            put("\u9500\u552e\u9000\u8d27\u5217\u8868", "4100");
            put("\u9500\u552e\u9000\u6362\u5217\u8868", "4200");
            put("\u4ea7\u54c1\u8c03\u62e8\u5355\u5217\u8868", "3510");
            put("\u4ea7\u54c1\u6279\u53f7\u8c03\u6574\u5355\u5217\u8868", "3610");
            put("\u4ea7\u54c1\u671f\u521d\u5165\u5e93\u5217\u8868", "3210");
            put("\u4ea7\u54c1\u62a5\u635f\u5355\u5217\u8868", "3310");
            put("\u4ea7\u54c1\u62a5\u6ea2\u5355\u5217\u8868", "3410");
            put("\u5e93\u5b58\u76d8\u70b9\u5355", "3010");
            put("\u6211\u7684\u76d8\u70b9", "3030");
            put("\u9500\u552e\u7ebf\u7d22", "460");
            put("\u5ba2\u6237\u5217\u8868", "430");
            put("\u6240\u6709\u5ba2\u6237", "440");
            put("\u4eca\u65e5\u8ddf\u8fdb\u5ba2\u6237", "21180");
            put("\u5ba2\u6237\u9057\u5931\u9884\u8b66", "21170");
            put("\u8d44\u4ea7\u7533\u8bf7", "720");
            put("\u6211\u7684\u8d44\u4ea7", "710");
            put("\u8d44\u4ea7\u5217\u8868", "700");
            put("\u4f1a\u8bae\u9884\u5b9a", "760");
            put("\u6211\u53c2\u52a0\u7684\u4f1a\u8bae", "770");
            put("\u6211\u53d1\u8d77\u7684\u4f1a\u8bae", "780");
            put("\u9879\u76ee\u7ba1\u7406", "1000");
            // Ids are not unique. This entry and the one above both map to "1000", and two
            // differently worded keys both map to "21180", so inverting this map would lose
            // names.
            put("\u6240\u6709\u9879\u76ee", "1000");
            put("\u6ede\u9500\u4ea7\u54c1\u5206\u6790", "23000");
            put("\u5ba2\u6237\u521b\u5229Top10\u5206\u6790", "686");
            put("\u9500\u552e\u67e5\u8be2(\u6309\u5ba2\u6237)", "21001");
            put("\u5546\u54c1\u5229\u6da6top10", "6810");
            put("\u9500\u552e\u67e5\u8be2(\u6309\u5546\u54c1)", "21002");
            put("\u4f9b\u5e94\u5546TOP10", "3200");
            put("\u91c7\u8d2d\u67e5\u8be2(\u6309\u4f9b\u5e94\u5546)", "3301");
            put("\u4f9b\u5e94\u5546\u83b7\u5229TOP10", "32010");
            put("\u597d\u9500\u552eTop10\u5206\u6790", "685");
            put("\u597d\u9500\u552e\u5229\u6da6Top10", "6811");
            put("\u4ea7\u54c1\u8fc7\u671f\u9884\u8b66", "21110");
            put("\u4ea7\u54c1\u5230\u671f\u9884\u8b66", "21120");
            put("\u4ea7\u54c1\u5e93\u5b58\u9884\u8b66", "21130");
            put("\u4ea7\u54c1\u6ce8\u518c\u8bc1\u6548\u671f\u9884\u8b66", "21140");
            put("\u4f9b\u5e94\u5546\u8d44\u8d28\u6548\u671f\u9884\u8b66", "21150");
            put("\u5ba2\u6237\u8d44\u8d28\u6548\u671f\u9884\u8b66", "21160");
            put("\u5ba2\u6237\u9057\u5931\u9884\u8b66", "21170");
            put("\u4eca\u5929\u8ddf\u8fdb\u5ba2\u6237", "21180");
            put("\u52a0\u73ed\u7533\u8bf7", "211");
            put("\u62a5\u9500\u7533\u8bf7", "212");
            put("\u8bf7\u5047\u7533\u8bf7", "213");
            put("\u8865\u5361\u7533\u8bf7", "214");
            put("\u51fa\u5dee\u7533\u8bf7", "215");
            put("\u901a\u7528\u6d41\u7a0b\u7533\u8bf7", "216");
            put("\u4f1a\u8bae\u7533\u8bf7", "217");
            put("\u4eba\u4e8b\u6d41\u7a0b", "341");
            put("\u62db\u8058\u9700\u6c42\u7533\u8bf7", "219");
            put("\u5165\u804c\u6d41\u7a0b", "220");
            put("\u8f6c\u6b63\u7533\u8bf7", "221");
            put("\u79bb\u804c\u7533\u8bf7", "222");
            put("\u8c03\u5c97\u7533\u8bf7", "978");
            put("\u884c\u653f\u6d41\u7a0b", "342");
            put("\u7528\u5370\u7533\u8bf7", "223");
            put("\u5f00\u5177\u8bc1\u660e\u7533\u8bf7", "224");
            put("\u8d44\u4ea7\u4f7f\u7528", "225");
            put("\u8d44\u4ea7\u5f52\u8fd8", "226");
            put("\u8d22\u52a1\u6d41\u7a0b", "344");
            put("\u4ed8\u6b3e\u7533\u8bf7", "228");
            put("\u8d39\u7528\u652f\u51fa\u7533\u8bf7", "229");
            put("\u91c7\u8d2d\u6d41\u7a0b", "343");
            put("\u91c7\u8d2d\u7533\u8bf7", "227");
            put("\u9500\u552e\u6d41\u7a0b", "345");
            put("\u9500\u552e\u7533\u8bf7", "246");
            put("\u516c\u6587\u6d41\u7a0b", "350");
            put("\u53d1\u6587\u6d41\u7a0b", "230");
            put("\u6536\u6587\u6d41\u7a0b", "231");
            put("\u6587\u4ef6\u5ba1\u6838\u7533\u8bf7", "238");
            put("\u6587\u4ef6\u529e\u7406\u7533\u8bf7", "239");
            put("\u4efb\u52a1\u7ba1\u7406", "1420");
            put("\u65e5\u7a0b\u7ba1\u7406", "1100");
            put("\u751f\u4ea7\u7ba1\u7406", "1000100");
            put("\u751f\u4ea7\u8ba1\u5212\u5217\u8868", "1000200");
            put("\u6240\u6709\u5ba2\u6237", "440");
            put("\u5ba2\u6237\u5217\u8868", "430");
            put("\u5382\u5546", "50050");
            put("\u4f9b\u5e94\u5546", "50000");
            put("\u4ea7\u54c1\u5217\u8868", "540");
            put("\u4ed3\u5e93\u5217\u8868", "561");
            put("\u8ba2\u5355\u76d1\u7ba1", "22102");
            put("\u6240\u6709\u4ea7\u54c1\u671f\u521d\u5165\u5e93\u5217\u8868", "22150");
            put("\u6240\u6709\u4ea7\u54c1\u62a5\u635f\u5355\u5217\u8868", "22151");
            put("\u6240\u6709\u4ea7\u54c1\u62a5\u6ea2\u5355\u5217\u8868", "22152");
            put("\u6240\u6709\u4ea7\u54c1\u8c03\u62e8\u5355\u5217\u8868", "22153");
            put("\u6240\u6709\u4ea7\u54c1\u6279\u53f7\u8c03\u6574\u5355\u5217\u8868", "22154");
            put("\u6240\u6709\u91c7\u8d2d\u8ba2\u5355\u5217\u8868", "22155");
            put("\u6240\u6709\u91c7\u8d2d\u8ba1\u5212", "22165");
            put("\u6240\u6709\u91c7\u8d2d\u8ba2\u5355\u7533\u8bf7", "22156");
            put("\u6240\u6709\u91c7\u8d2d\u5165\u5e93\u5355", "22157");
            put("\u6240\u6709\u91c7\u8d2d\u9000\u8d27\u5217\u8868", "22158");
            put("\u6240\u6709\u9500\u552e\u8ba2\u5355\u5217\u8868", "22159");
            put("\u6240\u6709\u9500\u552e\u8ba2\u5355\u7533\u8bf7", "22160");
            put("\u6240\u6709\u9500\u552e\u51fa\u5e93\u5355", "22161");
            put("\u6240\u6709\u9500\u552e\u9000\u8d27\u5217\u8868", "22162");
            put("\u6240\u6709\u9500\u552e\u9000\u6362\u5217\u8868", "22163");
            put("\u6240\u6709\u751f\u4ea7\u8ba1\u5212", "22164");
        }
    };
    /**
     * 新权限集合
     *
     * This map starts empty; getPermissionListFromServer fills it and clear empties it. Callers get
     * the live map, not a copy.
     */
    public static final Map<String, Permission> permissionId2permissionMap = new HashMap<String, Permission>();
    
    private ServiceConnection m_sc;
	/**
	 * Created by the first Instance() call and never reset in this class, so every static callback
	 * reaches the same object.
	 */
	static ChatSDK g_instance = null;
	static {
    	// A failed load is printed and swallowed, so the class still initializes. The native
    	// methods then throw UnsatisfiedLinkError when called.
    	try {
    		System.loadLibrary("jni_chat_lib");
		}
    	catch (Throwable e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Returns the shared map itself, not a copy.
	 */
	public static Map<String, String> getPermission2permissionIdMap() {
		return permission2permissionIdMap;
	}
	
	public static Map<String, Permission> getPermissionId2permissionMap() {
		return permissionId2permissionMap;
	}
	
	/**
	 * Creates the four static conversation maps. Only Instance() calls this private constructor,
	 * and only while g_instance is null.
	 */
	private ChatSDK() {
		conversationList = new HashMap<String, Conversation>();
		chatConversationList = new HashMap<String, Conversation>();
		deviceConversationList = new HashMap<String, Conversation>();
		groupConversationList = new HashMap<String, Conversation>();
	}
	
	/**
	 * Overwrites the login state with no other side effect. The logined checks in the send, group
	 * and logout methods read the new value on their next call.
	 */
	public synchronized void setConnectState(LoginState state){
		m_loginState = state;
	}
	
	/**
	 * Lazily creates the singleton on first call and returns it afterwards. Every static callback
	 * and helper in this class goes through it.
	 */
	public static ChatSDK Instance() {
		if (g_instance == null)
			g_instance = new ChatSDK();
		return g_instance;
	}
	
	/**
	 * Builds the base from the http scheme, the server IP the native client reports and the fixed
	 * port 55555. The IP is read from the native side on every call, so a setServerIp takes effect
	 * at once.
	 */
	public static String getHttpUrl(){
		return "http://" + Instance().getServerIp() + ":" + 55555;
	}
	
	/**
	 * Same host and port as getHttpUrl with the REST API path appended.
	 */
	public static String getHttpBaseUrl(){
		return "http://" + Instance().getServerIp() + ":" + 55555+"/dramero_restapi/";
	}
	
	/**
	 * Same host and port as getHttpUrl with the admin path appended.
	 */
	public static String getHttpOABaseUrl(){
		return "http://" + Instance().getServerIp() + ":" + 55555+"/dramero_admin/";
	}
	
	public Context getContext(){
		return m_context;
	}

	public void init(Context context) {
		m_context = context;
		// Only the first call, made while the state is still none, creates the native client, loads
		// the licence into it and starts the receiver thread. Later calls just replace m_context.
		if (m_loginState != LoginState.none)
			return;
		// The native handle must exist before the licence and login info are written into it.
		// Every later native call passes this value.
		m_clientPtr = _newInstance();
		initLicenseInfo();
		Log.d("MsgClient", String.format("m_clientPtr : %d", m_clientPtr));	
		// Leaving none here makes any later init return early, and lets NetworkListener start
		// acting on connectivity events.
		m_loginState = LoginState.nologin;
		
		// Receiver registration runs on a separate thread and any failure there is swallowed, so
		// init returns before the receivers exist and gives no sign if registration failed.
		new Thread(new Runnable() {
			public void run() {
				try {
					initNetworkListener();
					initCallReceiver();
				} catch (Throwable e) {
				}
			}
		}).start();
	}
	
	/**
	 * Calls onConnected on each connection listener in order. The count is read once, so listeners
	 * added during the loop are not called.
	 */
	public void refreshConnection() {
	    int connectCount = m_listConnectionListener.size();
	    for (int i = 0 ; i < connectCount; i++) {
	    	m_listConnectionListener.get(i).onConnected();
	    }
	}
	
	/**
	 * Tells every connection listener about a disconnect, using the ordinal of NET_DISCONNECT as
	 * the code, the same code the other disconnect paths in this class use.
	 */
	public void refreshDisConnection() {
	    int connectCount = m_listConnectionListener.size();
	    for (int i = 0 ; i < connectCount; i++) {
	    	m_listConnectionListener.get(i).onDisconnected(ChatSDKError.NET_DISCONNECT.ordinal());
	    }
	}

	/**
	 * Reads the licence resource with a single read into a 1024-byte buffer, so at most 1024
	 * bytes, or fewer if read returns a short count, are passed on, decoded with the platform
	 * default charset. An empty read or any exception, such as a missing resource, gives false and
	 * leaves the native licence unset.
	 */
	boolean initLicenseInfo() {
		try {
			InputStream stream = m_context
					.getResources()
					.openRawResource(R.raw.txlife);
			byte[] buffer = new byte[1024];
			int nBytes = stream.read(buffer);
			if (nBytes <= 0)
				return false;
			String license = new String(buffer, 0, nBytes);
			_setLicenseInfo(m_clientPtr, license);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
	
	public int getWinWidth() {
		DisplayMetrics dm = m_context.getResources().getDisplayMetrics();
		// The size is already in pixels.
		return dm.widthPixels;
	}
	
	public int getWinHeight() {
		DisplayMetrics dm = m_context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
	List<ConnectionListener> m_listConnectionListener = new ArrayList<ConnectionListener>();
	
	/**
	 * 注册广播事件
	 */
	protected void initNetworkListener() {
		IntentFilter intentFilter = new IntentFilter();
		// This action string equals ConnectivityManager.CONNECTIVITY_ACTION, which
		// NetworkListener.onReceive checks before doing anything.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		if(networkLisner == null){
			networkLisner = new NetworkListener();
		}
		m_context.registerReceiver(networkLisner,
				intentFilter);
	}
	
	MyCallReceiver callReceiver;
	/**
	 * 注册广播事件 拨打电话
	 */
	protected void initCallReceiver() {
		// The filter matches only the outgoing-call action. MyCallReceiver reads the callstate,
		// callerror and userId extras from those broadcasts.
		IntentFilter intentFilter = new IntentFilter(ChatSDK.Instance().getOutcomingCallBroadcastAction());
		if(callReceiver == null){
			callReceiver = new MyCallReceiver();
		}

		m_context.registerReceiver(callReceiver, intentFilter);
	}

    public void login(final String username, final String password, DrameRoCallBack callBack) {
        // Clearing the force-logout flag turns back on the reconnect broadcasts that logoutAll
        // silenced.
        isForceLogout = false;
        isFirst = false;
        // A login while already logined or logining returns at once without touching callBack, so
        // that callback never fires.
        if ( !isNoLogined() ) {
            return;
        }
        // The state becomes logining before anything else, so a second login arriving meanwhile
        // takes the early return above.
        m_loginState = LoginState.logining;
        m_loginCallBack = callBack;

        m_currentUsername = username;
        m_currentPassword = password;
        // The native client gets the credentials before the worker thread calls connect.
        setLoginInfo(username, password);

        // An empty server IP from the native client fails the login on the caller's thread with an
        // error text, and the state goes back to nologin so login can be tried again.
        if (TextUtils.isEmpty(getServerIp())) {
            m_loginCallBack.onError(-1, "数字证书过期");
            m_loginState = LoginState.nologin;
            return;
        }

        // Any previous worker is stopped before a new one starts. An exception from stopping is
        // printed and the new thread is started anyway.
        if( m_thread!=null ) {
            try {
                m_thread.stop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } 
        // The new thread runs this object's run() as its Runnable. The ChatSDK object is not
        // itself started as a thread here.
        m_thread = new Thread(this);
        m_thread.start();
    }
    
    /**
     * Stores credentials in the fields and the native client without connecting. It clears isFirst
     * so that a later network recovery can send a reconnect broadcast.
     */
    public void initUserInfo(String username, String password) {
        m_currentUsername = username;
        m_currentPassword = password;        
        setLoginInfo(m_currentUsername, m_currentPassword);
        isFirst = false;
    }

    /**
     * Performs the HTTP login and, on success, copies the profile into COMMON_DATA.myUserInfo and
     * the preferences. The password is stored and passed on as its MD5 digest. A response that
     * fails a check, or whose data cannot be parsed, becomes a failure by setting state and
     * errInfo on the same object, which is then returned.
     */
    public ResultState loginServer(String account,String password) {
        String pwd = MD5Util.getMD5(password);

        m_currentUsername = account;
        m_currentPassword = pwd;
        setLoginInfo(m_currentUsername, m_currentPassword);

        List<BasicNameValuePair> lv = new ArrayList<BasicNameValuePair>();
        // The same millisecond timestamp is passed to both native user flag calls and is also sent
        // as its own parameter.
        String timestamp = String.valueOf(new Date().getTime());
        lv.add(new BasicNameValuePair("UserFlag1", Instance().getUserFlag1(timestamp)));
        lv.add(new BasicNameValuePair("UserFlag2", Instance().getUserFlag2(timestamp)));
        lv.add(new BasicNameValuePair("timestamp", timestamp));
        // Without a context no deviceId parameter is sent at all. With one, it is the telephony
        // device id when READ_PHONE_STATE is granted, a fixed placeholder text when it is not, and
        // empty if the lookup throws.
        if (m_context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = "";
            try {
                deviceId = PermissionTool.checkPermission(m_context, Manifest.permission.READ_PHONE_STATE) ? telephonyManager.getDeviceId() : "NO DEVICEID";
            } catch (Exception e) {}
            lv.add(new BasicNameValuePair("deviceId", deviceId));
        }
        lv.add(new BasicNameValuePair("deviceType", "android"));
        lv.add(new BasicNameValuePair("ServerFlag1", Instance().getServerFlag1()));
        lv.add(new BasicNameValuePair("ServerFlag2", Instance().getServerFlag1()));

        HttpRequestionState hrs = HTTPUtil.HTTPRequstionWrapper("app/loginExt.action", lv, true, false);
        if (hrs.getState()) {
            try {
                JSONObject obj = hrs.jsonObject.getJSONObject("data");
                String isValid = obj.getString("isValid");
                // isValid must be exactly "1". Anything else, including an empty value, turns the
                // result into a failure before any profile field is copied.
                if (StringUtils.isEmpty(isValid) || !isValid.equals("1")) {
                    hrs.state = false;
                    hrs.errInfo = "用户不存在";
                    return hrs;
                }

                // isNoLoginPhone is optional: a missing field leaves it empty and login goes on,
                // while "1" refuses the login.
                String isNoLoginPhone = "";
                try {
                    isNoLoginPhone = hrs.jsonObject.getJSONObject("data").getString("isNoLoginPhone");
                } catch (Exception e) {}
                if (!StringUtils.isEmpty(isNoLoginPhone) && isNoLoginPhone.equals("1")) {
                    hrs.state = false;
                    hrs.errInfo = "无权限在手机端登录";
                    return hrs;
                }

                // Relative avatar paths get the server base prepended: "a/b.png" becomes the http
                // scheme, the server IP and port 55555, followed by "/a/b.png". A value that
                // already contains the http scheme prefix is kept, and an empty one clears the
                // avatar.
                String headUrl = hrs.jsonObject.getJSONObject("data").getString("headUrl");
                if (StringUtils.isEmpty(headUrl)) {
                    COMMON_DATA.myUserInfo.avatar = "";
                } else {
                    if (headUrl.contains("http://")) {
                        COMMON_DATA.myUserInfo.avatar = headUrl;
                    } else {
                        COMMON_DATA.myUserInfo.avatar = "http://" + getServerIp() + ":55555/" + headUrl;
                    }
                }

                // The background URL follows the same rule as the avatar.
                String bgUrl = hrs.jsonObject.getJSONObject("data").getString("bgUrl");
                if (StringUtils.isEmpty(bgUrl)) {
                    COMMON_DATA.myUserInfo.bgUrl = "";
                } else {
                    if (bgUrl.contains("http://")) {
                        COMMON_DATA.myUserInfo.bgUrl = bgUrl;
                    } else {
                        COMMON_DATA.myUserInfo.bgUrl = "http://" + getServerIp() + ":55555/" + bgUrl;
                    }
                }

                // Each getString below throws if its field is missing. That sends control to the
                // catch and turns the whole login into a failure, even though the fields before it
                // were already copied.
                COMMON_DATA.myUserInfo.nick = hrs.jsonObject.getJSONObject("data").getString("name");
                COMMON_DATA.myUserInfo.username = hrs.jsonObject.getJSONObject("data").getString("mobile");
                COMMON_DATA.myUserInfo.sex = hrs.jsonObject.getJSONObject("data").getString("sex");
                COMMON_DATA.myUserInfo.sign = hrs.jsonObject.getJSONObject("data").getString("signature");
                COMMON_DATA.myUserInfo.countryId = hrs.jsonObject.getJSONObject("data").getString("countryId");
                COMMON_DATA.myUserInfo.provinceId = hrs.jsonObject.getJSONObject("data").getString("provinceId");
                COMMON_DATA.myUserInfo.cityId = hrs.jsonObject.getJSONObject("data").getString("cityId");
                
                COMMON_DATA.myUserInfo.departId = hrs.jsonObject.getJSONObject("data").getString("orgId");
                COMMON_DATA.myUserInfo.cId = hrs.jsonObject.getJSONObject("data").getString("cid");
                COMMON_DATA.myUserInfo.emailUrl = hrs.jsonObject.getJSONObject("data").getString("email");
                COMMON_DATA.myUserInfo.public_emailUrl = hrs.jsonObject.getJSONObject("data").getString("pubEmail");
                COMMON_DATA.myUserInfo.tel = hrs.jsonObject.getJSONObject("data").getString("tel");
                
                COMMON_DATA.aboutUrl = hrs.jsonObject.getJSONObject("data").getString("aboutUrl");
                COMMON_DATA.functionUrl = hrs.jsonObject.getJSONObject("data").getString("funUrl");

                // The pseudo-contact for the user's other device is created once and named after
                // the user current at that time. Later logins keep the first instance.
                if (myDevice == null) {
                    User device = new User();
                    device.setUsername(getCurrentUser());
                    device.setNick("我的电脑");
                    device.setDepartId("我的设备");
                    device.setOrderNO(0);
                    myDevice = device;
                }
                
                // The profile and the two URLs are written to the preferences only after every
                // field above has been read.
                saveUser(COMMON_DATA.myUserInfo);
                saveAboutUrl(COMMON_DATA.aboutUrl);
                saveFunUrl(COMMON_DATA.functionUrl);
                
                // listAdvert is required: a missing array fails the login like a missing profile
                // field.
                JSONArray array = hrs.jsonObject.getJSONObject("data").getJSONArray("listAdvert");
                List<Advert> adverts = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Advert ad = new Advert();
                    ad.setId(array.getJSONObject(i).getString("id"));
                    ad.setTitle(array.getJSONObject(i).getString("title"));
                    // Doubled slashes are collapsed before the "/file" prefix is added.
                    // "/ad//x.png" becomes "/ad/x.png" and then the server base plus
                    // "/file/ad/x.png". A path without a leading slash would join directly onto
                    // "file".
                    String photoPath = array.getJSONObject(i).getString("picUrl").replace("//", "/");
                    ad.setPicUrl("http://"+ ChatSDK.Instance().getServerIp() + ":55555/file" + photoPath);
                    ad.setContent(array.getJSONObject(i).getString("content"));
                    adverts.add(ad);
                }
                // The list is replaced as a whole, and only after every advert has parsed.
                COMMON_DATA.listAvert = adverts;
            } catch (Throwable e) {
                hrs.state = false;
                hrs.errInfo = "网络错误";
            }
        }
        return hrs;
    }

    /**
     * Adds or overwrites permissions by their server id without clearing first, so ids the server
     * stopped returning stay until clear() runs. A missing required field stops the loop silently,
     * keeping the entries parsed before it, and the returned state still reports the request's
     * success.
     */
    public ResultState getPermissionListFromServer() {
        ArrayList<BasicNameValuePair> lv = new ArrayList<BasicNameValuePair>();
        HttpRequestionState hrs = HTTPUtil.HTTPRequstionWrapper4OA("restapi/permission/getMyPermission", lv, false);
        if (hrs.getState()) {
            try {
                JSONArray jsonArray = hrs.jsonObject.getJSONArray("obj");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    Permission m = new Permission();
                    m.id = obj.getString("id");
                    m.name = obj.getString("name");
                    m.parentId = obj.getString("parentId");
                    m.layer = obj.getString("layer");
                    m.type = obj.getString("type");
                    m.flag = obj.getString("flag");
                    m.resUrl = obj.getString("resUrl");
                    m.btnId = obj.getString("btnId");
                    m.btnFun = obj.getString("btnFun");
                    m.icon = obj.getString("icon");
                    m.sort = obj.getString("sort");
                    m.isValid = obj.getString("isValid");
                    m.description = obj.getString("description");
                    // createTime and updateTime are optional. A missing or non-numeric value
                    // leaves that Permission field at its default.
                    try {
                        m.createTime = obj.getLong("createTime");
                    } catch (Exception e) {}
                    try {
                        m.updateTime = obj.getLong("updateTime");
                    } catch (Exception e) {}
                    m.cid = obj.getString("cid");
                    permissionId2permissionMap.put(m.id,m);
                }
            } catch (Exception e) {}
        }
        return hrs;
    }

    public boolean isLogining() {
        if (m_loginState == LoginState.logining)
            return true;
        else
            return false;
    }

    public boolean isLogined() {
        if (m_loginState == LoginState.logined)
            return true;
        else
            return false;
    }

    public void setNoLogin() {
        m_loginState = LoginState.nologin;
    }

    /**
     * True for none, nologin and dislogin alike, so login also goes ahead after NetworkListener
     * has marked the connection as lost.
     */
    public boolean isNoLogined() {
        if (m_loginState != LoginState.logined && m_loginState != LoginState.logining)
            return true;
        else
            return false;
    }
    /**
     * True only before init has run. NetworkListener uses it to ignore connectivity events until
     * then.
     */
    public boolean isLoginedInitState(){
        if(m_loginState == LoginState.none)
            return true;
        else
            return false;
    }

    private boolean running() {
        return m_recvThreadRunning;
    }

    /**
     * Forwards credentials to the native client. login passes the plain password here and
     * loginServer passes its MD5 digest.
     */
    private void setLoginInfo(String userName, String userPasswd) {
        _setLoginInfo(m_clientPtr, userName, userPasswd);
    }

    /**
     * When not logined, the callback gets onError(0, "") at once and true is returned without
     * touching the native client. Otherwise the state drops to nologin before the native
     * disconnect, and the callback stays stored for onDisconnect to report to.
     */
    public boolean logout(DrameRoCallBack callBack) {
        m_loginCallBack = callBack;
        if (m_loginState != LoginState.logined) {
            if (callBack != null) callBack.onError(0, "");
            return true;
        }
        m_loginState = LoginState.nologin;
        return _disConnect(m_clientPtr);
    }

    /**
     * Sets isForceLogout first, so neither sendReconnBroadcase nor NetworkListener asks for a
     * reconnect afterwards. Both branches clear the caches and unbind the call service, but only a
     * logined client is also disconnected natively.
     */
    public boolean logoutAll(DrameRoCallBack callBack) {
        isForceLogout = true;
        m_loginCallBack = callBack;
        if (m_loginState != LoginState.logined) {
            if (callBack != null) callBack.onError(0, "");
            try {
                clear();
                stopCallService();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return true;
        }
        m_loginState = LoginState.nologin;
        try {
            clear();
            stopCallService();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return _disConnect(m_clientPtr);
    }
    /**
     * Unbinds only when a service connection is held.
     */
    public void stopCallService(){
        if(m_sc!=null)
            m_context.unbindService(m_sc);
    }

    private boolean recv() {
        if (m_loginState == LoginState.logining || m_loginState == LoginState.logining) {
            int result = _recv(m_clientPtr);
            Log.d("MsgClient", String.format("recv() result is %d.", result));
            return result == 0;
        }
        return false;
    }

    private void stopRecv() {
        m_recvThreadRunning = false;
    }

    @Override
    public void run() {
        super.run();

        {
            // Already logined means a connect has finished, so the worker exits without connecting
            // again.
            m_recvThreadRunning = true;
            if(isLogined())
            {
                m_recvThreadRunning = false;
                return;
            }
            // run never calls m_loginCallBack itself: success or failure reaches it through
            // onConnect or onDisconnect. Both exit paths reset the running flag and m_thread.
            if (!_connect(m_clientPtr)) {
                m_recvThreadRunning = false;
                m_thread = null;
                return;
            }
            m_recvThreadRunning = false;
            m_thread = null;
        }
    }

    /**
     * The group rejoin runs on a fresh thread. The state then becomes logined, and the login
     * callback fires once and is cleared, so a later reconnect made without a new login callback
     * reports nothing to the old one.
     */
    public void onConnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                freshGroupState();
            }
        }).start();
        m_loginState = LoginState.logined;
        if (m_loginCallBack != null) {
            m_loginCallBack.onSuccess();
            m_loginCallBack = null;
        }
    }

    /**
     * Empties the in-memory conversations, contacts, friends, groups, departments and permissions,
     * then calls clear on each database wrapper. The conversation maps are locked on themselves
     * while cleared. name2Blacks, roleMap and the sent-message caches are left as they are.
     */
    public void clear() {
        if (conversationList != null)
            synchronized (conversationList) {
                conversationList.clear();
            }
        if (chatConversationList != null)
            synchronized (chatConversationList) {
                chatConversationList.clear();
            }
        if (deviceConversationList != null)
            synchronized (deviceConversationList) {
                deviceConversationList.clear();
            }
        if (groupConversationList != null)
            synchronized (groupConversationList) {
                groupConversationList.clear();
            }
        if (name2UserX != null)
            name2UserX.clear();        
        if (name2FriendX != null)
            name2FriendX.clear();        
        if (name2Groups != null)
            name2Groups.clear();
        if (departmentMap != null)
            departmentMap.clear();
        if(permissionId2permissionMap != null){
        	permissionId2permissionMap.clear();
        }

        AreaInfoWapper.clear();
        ChatRecordWapper.clear();
        ConversationDBWapper.clear();
        DbOpenHelper.clear();
        FriendDBWapper.clear();
        GroupDBWapper.clear();
        PushDBWapper.clear();
        WorkRingCollectionWapper.clear();
        WorkRingCommentDBWapper.clear();
        WorkRingNewStuationWapper.clear();
        WorkRingPraiseDBWapper.clear();
        WorkRingTalkDBWapper.clear();
    }

    /**
     * The state becomes nologin at once on the calling thread, and everything else runs on a new
     * thread. Code 3 stops there without telling anyone.
     */
    public void onDisconnect(final int nErrCode) {
        m_loginState = LoginState.nologin;

        new Thread() {
            public void run() {
                if (nErrCode == 3) {
                    return;
                }
                // With a pending callback each known code gets its own error text. Only 9 and 10
                // clear the callback; for 16, 17 and other codes it stays set and is called again
                // on the next disconnect.
                if (m_loginCallBack != null) {
                    if (nErrCode == 16) {
                        m_loginCallBack.onError(nErrCode, "用户或者密码错误");
                    } else if (nErrCode == 17) {
                        m_loginCallBack.onError(nErrCode, "退出登录成功");
                    } else if (nErrCode == 9) {
                        m_loginCallBack.onError(nErrCode, "没有网络连接");
                        m_loginCallBack = null;
                    } else if (nErrCode == 10) {
                        m_loginCallBack.onError(nErrCode, "没有网络连接");
                        m_loginCallBack = null;
                    } else {
                        m_loginCallBack.onError(nErrCode, "网络错误");
                    }
                } else {
                    // Without a callback, code 1 asks the server which device holds the login. An
                    // android device with this phone's device id gives listeners a plain
                    // disconnect, and so does a failed request. Any other answer, such as a
                    // non-android deviceType, or a parse failure, becomes onOtherDeviceLogin.
                    if (nErrCode == 1) {
                        // 检测另外一台设备是否是本机
                        String urlRequest = "app/loginDevice.action";
                        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                        HttpRequestionState requestionState = HTTPUtil
                                .HTTPRequstionWrapper(urlRequest, params,false,false);
                        if (requestionState.getState() == false) {
                            for (int i = 0; i < m_listConnectionListener.size(); i++)
                                m_listConnectionListener.get(i).onDisconnected(
                                        ChatSDKError.NET_DISCONNECT.ordinal());
                            return;
                        } else {
                            // 检测设备是否是本机
                            try {
                                JSONObject jsonObject = requestionState.jsonObject
                                        .getJSONObject("data");
                                String deviceType = jsonObject
                                        .getString("deviceType");
                                String deviceID = jsonObject
                                        .getString("deviceId");

                                if (deviceType != null
                                        && deviceType.equals("android")) {
                                    TelephonyManager tm = (TelephonyManager) m_context
                                            .getSystemService(Context.TELEPHONY_SERVICE);
                                    // The local id is fetched the same way loginServer fetches the
                                    // deviceId it sends, so a match means the login the server
                                    // reports came from this phone.
                                    String androidID = "";
                                    try {
                                        if (PermissionTool.checkPermission(
                                                m_context,
                                                Manifest.permission.READ_PHONE_STATE)) {
                                            androidID = tm.getDeviceId();
                                        } else {
                                            androidID = "NO DEVICEID";
                                        }
                                    } catch (Exception e) {

                                    }
                                    if (deviceID != null
                                            && deviceID.equals(androidID)) {
                                        for (int i = 0; i < m_listConnectionListener
                                                .size(); i++)
                                            m_listConnectionListener
                                                    .get(i)
                                                    .onDisconnected(
                                                            ChatSDKError.NET_DISCONNECT
                                                                    .ordinal());
                                        return;
                                    }
                                }
                            } catch (Exception e) {

                            }

                            for (int i = 0; i < m_listConnectionListener.size(); i++)
                                m_listConnectionListener.get(i).onOtherDeviceLogin();
                        }
                    } else {
                        // Without a callback, codes other than 1 all reach listeners as
                        // NET_DISCONNECT.
                        for (int i = 0; i < m_listConnectionListener.size(); i++)
                            m_listConnectionListener.get(i).onDisconnected(
                                    ChatSDKError.NET_DISCONNECT.ordinal());
                    }
                }
            }
        }.start();
    }
    
    /**
     * Calls onDiskFull on each connection listener. An exception thrown by one listener is printed
     * and skips the rest.
     */
    public void toDoDiskFull() {
        try {
            for (int i = 0; i < m_listConnectionListener.size(); i++)
                m_listConnectionListener.get(i).onDiskFull();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Both directions are done by the native client. The friend, group and other-device receive
     * paths call decryptMessage for any body whose encryptType is not the NOENCRYPT ordinal.
     */
    public String decryptMessage(String message) {
        return _decryptMessage(m_clientPtr, message);
    }

    public String encryptMessage(String message) {
        return _encryptMessage(m_clientPtr, message);
    }

    /**
     * Writes the IP into the native client. getServerIp, and through it every URL built in this
     * class, read it back from there.
     */
    public void setServerIp(String serverIp) {
        _setServerIp(m_clientPtr, serverIp);
    }

    public String getServerIp() {
        return _getServerIp(m_clientPtr);
    }

    public int getServerPort() {
        return  _getServerPort(m_clientPtr);
    }

    public String getServerName() {
        return _getServerName(m_clientPtr);
    }

    public String getGroupServerName() {
        return _getGroupServerName(m_clientPtr);
    }
    public int getUserCount() {
        return _getUserCount(m_clientPtr);
    }

    /**
     * loginServer passes the request timestamp as the key for both user flags.
     */
    public String getUserFlag1(String key) {
        return _getUserFlag1(m_clientPtr, key);
    }

    public String getUserFlag2(String key) { return _getUserFlag2(m_clientPtr, key); }

    public String getServerFlag1() { return _getServerFlag1(m_clientPtr); }

    public String getServerFlag2() { return _getServerFlag2(m_clientPtr); }

    public String getHTTPFlag(String tag) { return _getHTTPFlag(m_clientPtr, tag); }

    /**
     * Disconnects natively without changing m_loginState or the stored callback.
     */
    public boolean disConnect()
    {
        return _disConnect(m_clientPtr);
    }

    /**
     * Static entry points that forward to the singleton. In this class onConnect and onDisconnect
     * are reached only through them.
     */
    public static void callbackConnect()
    {
        Instance().onConnect();
    }

    public static void callbackDisconnect(int errorCode)
    {
        Instance().onDisconnect(errorCode);
    }

    /**
     * Accepts a friend request over HTTP, sending the requester's mobile and the group id, and
     * returns only the request's state.
     */
    public boolean agreeFriend(String username, String groupid, String friendReason) {
        String urlRequest = "app/acceptReq.action";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("reqmobile", username));
        params.add(new BasicNameValuePair("GROUPID", groupid));
        HttpRequestionState requestionState = HTTPUtil
                .HTTPRequstionWrapper(urlRequest, params,false,false);
        if(requestionState.getState())
            return true;
        else
            return false;
    }

    /**
     * Writes one key to the private preferences file "START" with a synchronous commit. Any
     * exception gives false. SettingOption reads four of these keys back.
     */
    public boolean setSettingOption(String key, String value)
    {
        try {
            SharedPreferences sharedPreferences = m_context.getSharedPreferences("START",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key , value);
            editor.commit();
            return  true;
        } catch (Throwable e) {
            return  false;
        }
    }

    /**
     * Reads the four notification settings, with "" for keys never set, into the shared
     * settingOption map, and returns that map.
     */
    public Map<String, String> SettingOption()
    {
        SharedPreferences sharedPreferences = m_context.getSharedPreferences("START", Context.MODE_PRIVATE);
        String notification = sharedPreferences.getString("Notification", "");
        settingOption.put("Notification", notification);

        String soundNotification = sharedPreferences.getString("SoundNotification", "");
        settingOption.put("SoundNotification", soundNotification);

        String moveNotification = sharedPreferences.getString("MoveNotification", "");
        settingOption.put("MoveNotification", moveNotification);

        String voicePlay = sharedPreferences.getString("VoicePlay", "");
        settingOption.put("VoicePlay", voicePlay);

        return settingOption;
    }

    /**
     * Unlike the other friend operations, declining goes through the native client.
     */
    public boolean declineFriend(String username, String groupid, String friendReason) {
        return _declineFriend(m_clientPtr, username, groupid, friendReason);
    }

    //添加好友
    public boolean addFriend(String username, String groupid, String friendReason) {
        // Sends the target's id, the group id and the reason to the request endpoint. Local maps
        // are not touched; an accepted request arrives later as an ACCEPT payload, which runs
        // friendList2C.
        String urlRequest = "app/request.action";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("requestedId", username));
        params.add(new BasicNameValuePair("GROUPID", groupid));
        params.add(new BasicNameValuePair("reason", friendReason));
        HttpRequestionState requestionState = HTTPUtil
                .HTTPRequstionWrapper(urlRequest, params,false,false);
        if(requestionState.getState())
            return true;
        else
            return false;
    }

    //删除好友
    public boolean delFriend(String username, String groupid, String friendReason) {
        // Only the friend's id is sent, and local maps are not touched here.
        String urlRequest = "app/delFriend.action";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", username));
        HttpRequestionState requestionState = HTTPUtil
                .HTTPRequstionWrapper(urlRequest, params,false,false);
        if(requestionState.getState())
            return true;
        else
            return false;
    }

    //添加黑名单
    public boolean addBlackList(String username, String groupid, String friendReason) {
        // Sends only username, to the same endpoint as addBlackList(String). name2Blacks is not
        // changed here.
        String urlRequest = "app/addBlackList.action";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("username", username));
        HttpRequestionState requestionState = HTTPUtil
                .HTTPRequstionWrapper(urlRequest, params,false,false);
        if(requestionState.getState())
            return true;
        else
            return false;
    }

    //回调
    public static void callbackAddedFriend(String friendName, String datetime) {
        //添加好友成功
        List<String> friendList = new ArrayList<String>();
        // The single name is wrapped in a one-element list because onContactAdded takes a list.
        friendList.add(friendName);
        if(contactListener != null){
            contactListener.onContactAdded(friendList);
        }
    }

    //回调
    public static void callbackDeclinedFriend(String friendName, String datetime) {
        //请加好友被拒绝
        if(contactListener != null){
            contactListener.onContactRefused(friendName);
        }

    }

    /**
     * These friend callbacks forward to contactListener and do nothing while no listener is set.
     */
    public static void callbackAgreedFriend(String inviter, String datetime) {
        if(contactListener != null){
            contactListener.onContactAgreed(inviter);
        }
    }

    public static void callbackInvitedFriend(String inviter, String message) {
        if(contactListener != null){
            contactListener.onContactInvited(inviter,message);
        }
    }

    /**
     * A deletion is reported as a one-element list, matching onContactDeleted.
     */
    public static void callbackDeletedFriend(String inviter, String message) {
        if(contactListener != null){
            List<String> friendList = new ArrayList<String>();
            friendList.add(inviter);
            contactListener.onContactDeleted(friendList);
        }
    }

    /**
     * The group id is the current username followed by the given name: user "u1" and name "team"
     * give "u1team". Returns false without calling native code unless logined.
     */
    public  boolean createGroup(String chatRoomName) {
        String newGrpid = getCurrentUser() + chatRoomName;
        if(m_loginState!=LoginState.logined) { return false;}

        if(_createGroup(m_clientPtr, newGrpid)) {
            return true;
        }
        else
            return false;
    }

    //创建群聊
    public boolean createGroup(String groupName, String[] users,String reason) {
        // Same id scheme as the one-argument createGroup. The members array goes to the native
        // call as given.
        String newGrpid = getCurrentUser() + groupName;
        if(m_loginState!=LoginState.logined) { return false; }

        if(_createGroupAndMembers(m_clientPtr, newGrpid, users)) {
            return true;
        }
        else
            return false;
    }

    /**
     * After the native rename succeeds the cached Group is renamed too, so the group must already
     * be in name2Groups.
     */
    public  boolean changeGroupName(String chatRoomId, String newName){
        if(m_loginState!=LoginState.logined) {return false;}

        if(_changeGroupName(m_clientPtr, chatRoomId, newName)) {
            getAllGroups().get(chatRoomId).setGroupName(newName);
            return true;
        }
        else
            return false;
    }

    /**
     * Synchronized on the singleton, like groupList and joinGroups, which call it while already
     * holding that monitor. Java monitors are reentrant, so those calls do not block.
     */
    public  synchronized boolean joinGroup(String roomId, String reason){
        if(m_loginState!=LoginState.logined) {return false;}

        if(_joinGroup(m_clientPtr, roomId, reason)) {          return true;

        }else{
            return false;
        }
    }
    /**
     * This and the group operations below return false without calling native code unless logined,
     * and otherwise return the native result.
     */
    public boolean agreeGroup(String roomId, String reason) {
        if(m_loginState!=LoginState.logined) {return false;}

        if(_agreeGroup(m_clientPtr, roomId, reason)) {          return true;
        }else{
            return false;
        }
    }

    /**
     * groupList calls this for invalid groups and for groups the user is no longer in. When not
     * logined it returns false and the native side is not told.
     */
    public  boolean leaveGroup(String roomId, String reason){
        if(m_loginState!=LoginState.logined){
            return false;
        }
        if(_leaveGroup(m_clientPtr, roomId,reason)){
            return true;
        }else{
            return false;
        }
    }

    //解散群
    public boolean delGroup(String roomId, String reason){
        if(m_loginState!=LoginState.logined){
            return false;
        }
        if(_delGroup(m_clientPtr, roomId,reason)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Member changes go to the native client only. name2Groups is not updated here.
     */
    public boolean addGroupMember(String roomId, String userId, String reason){
        if(m_loginState!=LoginState.logined){
            return false;
        }
        if(_addGroupMember(m_clientPtr, roomId,userId, reason)){
            return true;
        }else{
            return false;
        }
    }

    public boolean delGroupMember(String roomId, String userId, String reason){
        if(m_loginState!=LoginState.logined){
            return false;
        }
        if(_delGroupMember(m_clientPtr, roomId,userId, reason)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Ignores its arguments and runs an incremental group sync with the membership check on the
     * calling thread. The sync caches the new group and rejoins every cached group that lists the
     * current user.
     */
    public static void callbackInvitedGroup(String secret, String inviter, String m_strGroupName) {
        UpdateTime updateTime = Instance().getUpdateTime();
        Instance().groupList(updateTime.getGroupLastTime(),true);
    }

    /**
     * Not logined gives false with nothing cached. Otherwise the message and its callback are
     * cached under the message id before dispatch, so a STATE reply arriving right after the
     * native send still finds them. Chat types without a branch return false.
     */
    public synchronized boolean sendMessage(Message message, DrameRoCallBack callback) {
        if (m_loginState != LoginState.logined)
            return false;

        m_mapMessage.put(message.getMsgId(), message);
        m_listMessage.add(message);
        m_mapCallback.put(message.getMsgId(), callback);

        boolean isSuccess = false;
        switch (message.getChatType())
        {
            case Chat:
                isSuccess = sendMessage2Friend(message);
                break;
            case Chat2OtherResource:
                isSuccess = sendMessage2OtherResource(message);
                break;
            case GroupChat:
                isSuccess = sendMessage2Group(message);
                break;
            case ChatRoom:
                isSuccess = sendMessage2Room(message);
                break;
            default:
                break;
        }
        return isSuccess;
    }

    /**
     * Marks the message in progress and sends its content to toName. The result only says whether
     * the native client accepted it; delivery arrives later as a STATE event.
     */
    public boolean sendMessage2Friend(Message message) {
        message.status = Message.Status.INPROGRESS ;
        return _sendMessage2Friend(m_clientPtr, message.toName, message.getContent());
    }

    public boolean sendMessage2OtherResource(Message message) {
        message.status = Message.Status.INPROGRESS ;
        // Other-device messages go to the "pc" resource of toName.
        return _sendMessage2OtherResource(m_clientPtr, message.toName, "pc", message.getContent());
    }

    /**
     * Builds {"type":"STATE","id":<message time>,"event":"0"}. Received messages take their time
     * from the sender's payload id, so the time echoes that id: a message received with id "42" is
     * acked with "id":"42".
     */
    public boolean ackMessage2Friend(Message message) {
        message.isAcked = true;
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "STATE");
            jsonObject.put("id", String.valueOf(message.getMsgTime()));
            jsonObject.put("event", "0");
            ctx = jsonObject.toString();
        }catch (Throwable e) {
            return false;
        }
        return _ackMessage2Friend(m_clientPtr, message.fromName, ctx);
    }

    /**
     * Same delivery ack, sent to the sender's "pc" resource through the other-device call.
     */
    public boolean ackMessage2OtherResource(Message message) {
        message.isAcked = true;
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "STATE");
            jsonObject.put("id", String.valueOf(message.getMsgTime()));
            jsonObject.put("event", "0");
            ctx = jsonObject.toString();
        }catch (Throwable e) {
            return false;
        }
        return _sendMessage2OtherResource(m_clientPtr, message.fromName, "pc", ctx);
    }

    /**
     * Acks by raw id when no message object is at hand, as for the duplicates that the friend
     * receive path detects.
     */
    public boolean ackMessage2Friend(String toName, String msgid) {
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "STATE");
            jsonObject.put("id", msgid);
            jsonObject.put("event", "0");
            ctx = jsonObject.toString();
        }catch (Throwable e) {
            return false;
        }
        return _ackMessage2Friend(m_clientPtr, toName, ctx);
    }

    /**
     * Withdrawals use the same native ack call, name their target in "msgid" and carry an "id" of
     * their own, which the receivers require.
     */
    public boolean withdrawMessage2Friend(String toName, String msgid) {
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "WITHDRAW");
            jsonObject.put("msgid", msgid);
            jsonObject.put("id", Message.genMessageId());
            ctx = jsonObject.toString();
        }catch (Throwable e) {
            return false;
        }
        return _ackMessage2Friend(m_clientPtr, toName, ctx);
    }

    /**
     * Confirms a withdrawal. The receive paths in this class have no branch for WITHDRAWSUCCESS,
     * so such a payload arriving here is ignored after the id and blacklist checks.
     */
    public boolean ackWithdrawMessage2Friend(String toName, String msgid) {
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "WITHDRAWSUCCESS");
            jsonObject.put("msgid", msgid);
            jsonObject.put("id", Message.genMessageId());
            ctx = jsonObject.toString();
        }catch (Throwable e) {
            return false;
        }
        return _ackMessage2Friend(m_clientPtr, toName, ctx);
    }

    /**
     * Other-device version of the raw-id delivery ack, sent to the "pc" resource.
     */
    public boolean ackMessage2OtherResource(String toName, String msgid) {
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "STATE");
            jsonObject.put("id", msgid);
            jsonObject.put("event", "0");
            ctx = jsonObject.toString();
        } catch (Throwable e) {
            return false;
        }
        return _sendMessage2OtherResource(m_clientPtr, toName, "pc", ctx);
    }

    /**
     * Other-device withdrawal, with the same payload shape as withdrawMessage2Friend.
     */
    public boolean withdrawMessage2OtherResource(String toName, String msgid) {
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "WITHDRAW");
            jsonObject.put("msgid", msgid);
            jsonObject.put("id", Message.genMessageId());
            ctx = jsonObject.toString();
        } catch (Throwable e) {
            return false;
        }
        return _sendMessage2OtherResource(m_clientPtr, toName, "pc", ctx);
    }

    public boolean ackWithdrawMessage2OtherResource(String toName, String msgid) {
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "WITHDRAWSUCCESS");
            jsonObject.put("msgid", msgid);
            jsonObject.put("id", Message.genMessageId());
            ctx = jsonObject.toString();
        } catch (Throwable e) {
            return false;
        }
        return _sendMessage2OtherResource(m_clientPtr, toName, "pc", ctx);
    }

    /**
     * Event "1" tells the sender the message was read. The flags are set before sending, so they
     * stay set even if building the JSON fails.
     */
    public boolean ackReadedMessage2Friend(Message message) {
        message.isAcked = true;
        message.isAckReaded = true ;
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "STATE");
            jsonObject.put("id", String.valueOf(message.getMsgTime()));
            jsonObject.put("event", "1");
            ctx = jsonObject.toString();
        }catch (Throwable e) {
            return false;
        }

        return _ackReadedMessage2Friend(m_clientPtr, message.fromName, ctx);
    }

    /**
     * Other-device read ack, sent to the sender's "pc" resource.
     */
    public boolean ackReadedMessage2OtherResource(Message message) {
        message.isAcked = true;
        message.isAckReaded = true ;
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "STATE");
            jsonObject.put("id", String.valueOf(message.getMsgTime()));
            jsonObject.put("event", "1");
            ctx = jsonObject.toString();
        }catch (Throwable e) {
            return false;
        }
        return _sendMessage2OtherResource(m_clientPtr, message.fromName, "pc", ctx);
    }

    /**
     * Event "-1" tells the sender the message was refused; the friend receive path sends this to
     * blacklisted senders. It goes out through the read-ack native call.
     */
    public boolean rejectMessage2Friend(String toName, String msgid) {
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "STATE");
            jsonObject.put("id", msgid);
            jsonObject.put("event", "-1");
            ctx = jsonObject.toString();
        } catch (Throwable e) {
            return false;
        }

        return _ackReadedMessage2Friend(m_clientPtr, toName, ctx);
    }

    /**
     * Other-device reject, sent to the "pc" resource.
     */
    public boolean rejectMessage2OtherResource(String toName, String msgid) {
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "STATE");
            jsonObject.put("id", msgid);
            jsonObject.put("event", "-1");
            ctx = jsonObject.toString();
        } catch (Throwable e) {
            return false;
        }
        return _sendMessage2OtherResource(m_clientPtr, toName, "pc", ctx);
    }

    /**
     * Logs out without a callback, then asks for a reconnect unless logoutAll forced the logout.
     * Synchronized on the class, like the other static callbacks.
     */
    public static synchronized void callbackRelogin() {
        Instance().logout(null);

        Instance().sendReconnBroadcase();
    }

    /**
     * type is used as an index into User.OnlineStatus.values(). A value outside that range is
     * ignored and an unknown username changes nothing, but listeners are asked to refresh in every
     * case.
     */
    public static synchronized void callbackReceivePrecense(String username, String device, int type) {
        User user = Instance().getUserByUserId(username);
        if(user !=null){

            try {
                user.onlineStatus = User.OnlineStatus.values()[type];
            } catch (Exception e) {

            }
        }
        for (int i=0;i<mNotifyListens.size();i++){
            mNotifyListens.get(i).onRefreshOnlineStatus();
        }
    }

    /**
     * Presence from the user's own devices: device "pc" updates myDevice, any other device updates
     * the matching contact. A null device makes equals throw, and an out-of-range type for "pc"
     * throws too; both return without notifying listeners.
     */
    public static synchronized void callbackReceiveMyPrecense(String username, String device, int type) {
        //自己登录或者退出
        try {
            if (device.equals("pc")) {
                if(myDevice != null)
                    myDevice.onlineStatus = User.OnlineStatus.values()[type];
            } else {
                User user = Instance().getUserByUserId(username);
                if(user !=null){

                    try {
                        user.onlineStatus = User.OnlineStatus.values()[type];
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {
            return;
        }
        for (int i=0;i<mNotifyListens.size();i++){
            mNotifyListens.get(i).onRefreshOnlineStatus();
        }
    }

	/**
	 * Handles every payload a friend sends. NewSituation, AsyncGroup, WORKFLOW, ACCEPT and REQUEST
	 * are handled before the id is read, so they need no id and skip the blacklist check.
	 * Everything else needs an id, is refused for blacklisted senders, and then goes to STATE,
	 * WITHDRAW or MsgBody handling. Any exception ends processing silently.
	 */
	public static synchronized void callbackReceiveMessageFromFriend(final String fromUserId, String payload, String name) {
		String jsonText;
		try {
			// Copies the payload. The guard only matters for a null payload, where the constructor
			// throws.
			jsonText = new String(payload);
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}

		try {
			JSONObject json = new JSONObject(jsonText);
			String type = json.getString("type");

			if (type.equals("NewSituation")) {
				if (newSituationListener != null) {
					newSituationListener.onUpdateUnread();
				} else {
					// getSpecialContactMap builds the special contacts on first use, so this entry
					// exists even if nothing asked for them before.
					User newSituationUser = Instance().getSpecialContactMap().get("item_newsituation_circle");
					newSituationUser.setUnreadMsgCount(newSituationUser.getUnreadMsgCount() + 1);
				}

				return;
			} else if (type.equals("AsyncGroup")) {
				// Waits three seconds before the group sync, on its own thread, so this
				// synchronized callback returns at once.
				Thread threadAckSync = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							UpdateTime userUpdateTime = Instance().getUpdateTime();
							Instance().groupList(userUpdateTime.getGroupLastTime(), true);
						} catch (Throwable t) {
						}
					}
				});

				threadAckSync.start();

				return;
			} else if (type.equals("WORKFLOW")) {
				if (newSituationListener != null) {
					newSituationListener.onWorkFlowUpdateUnread();
				}
				// The whole payload, not a nested body, becomes the workflow body. The message
				// time comes from the freshly generated message id, which must therefore parse as
				// a long.
				WorkFlowMessageBody busMsg = new WorkFlowMessageBody(json, true);

				Message message = Message.createReceiveMessage(Message.Type.WORKFLOW);
				message.setMsgTime(Long.parseLong(message.getMsgId()));
				message.setChatType(ChatType.Chat);
				message.addBody(busMsg);
				message.setFrom(fromUserId);
				message.setTo(m_currentUsername);
				// 将消息加入内存
				Conversation conversation = chatConversationList.get(fromUserId);
				if (conversation != null) {
					conversation.addMessage(message);
				} else {
					User user = Instance().getUserByUserId(fromUserId);
					// A sender found in neither contacts nor friends gets a conversation with its
					// id as name and an empty nick.
					conversation = user != null ? new Conversation(user.getUsername(), user.getNick(), ChatType.Chat, 0)
							: new Conversation(fromUserId, "", ChatType.Chat, 0);
					conversation.addMessage(message);
					synchronized (chatConversationList) {
						chatConversationList.put(fromUserId, conversation);
					}
					synchronized (conversationList) {
						conversationList.put(fromUserId, conversation);
					}
				}

				// The setting list holds ids whose notifications are muted. A listed sender, or a
				// null list, means the message is kept but no listener hears of it.
				List<String> setting = FriendDBWapper.getInstance().getSetting();
				if (message != null && setting != null) {
					if (!setting.contains(fromUserId)) {
						for (int i = 0; i < mNotifyListens.size(); i++) {
							mNotifyListens.get(i).onNewMsg(message);
						}
					}
				}

				return;
			} else if (type.equals("ACCEPT")) {//添加同意
				// Refreshes the friend list first, so by the time onContactAgreed runs the new
				// friend is already in name2FriendX and the UI has been told to refresh.
				Thread threadAckUpdateTime = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							UpdateTime ut = Instance().getUpdateTime();
							Instance().friendList2C(ut.getUserLastTime());
							Instance().freshUI();
							if(contactListener!=null){
								contactListener.onContactAgreed(fromUserId);
							}
						} catch (Throwable t) {
						}
					}
				});
				threadAckUpdateTime.start();

				return;
			}else if (type.equals("REQUEST")) {//添加请求
				// No reason travels with a REQUEST payload; listeners always get an empty one.
				final String reason = "";
				Thread threadAckUpdateTime = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if(contactListener!=null){
								contactListener.onContactInvited(fromUserId, reason);
							}
						} catch (Throwable t) {
						}
					}
				});
				threadAckUpdateTime.start();

				return;
			}

			// From here on an id is required. A payload without one throws and is dropped by the
			// outer catch.
			String payloadId = json.getString("id");

			// 是否是黑名单中用户
			try {
				// A blacklisted sender gets a reject for the payload id, so even its STATE and
				// WITHDRAW payloads are answered that way and not applied.
				if (Instance().getAllBlacks().containsKey(fromUserId)) {
					//回复消息已拒收
					Instance().rejectMessage2Friend(fromUserId, payloadId);
					return;
				}
			} catch (Throwable t) {
				t.printStackTrace();
				return;
			}

			if (type.equals("STATE")) {
				// event: "0" 已送达, "1" 已读, "-1" 被拒收
				try {
					String event = json.getString("event");
					Message message = m_mapMessage.get(payloadId);
					// 消息在内存中存在
					if (message != null) {
						message.status = Message.Status.SUCCESS;
						if (event.equals("0")) {
							message.setDelivered(true);
							try {
								ChatRecordWapper.getInstance().updateMessage(fromUserId, message);
							} catch (Throwable t) {
								t.printStackTrace();
							}

							// Each event resolves the callback (onSuccess, or onError for a reject)
							// and then removes it, so the callback fires at most once per message id.
							DrameRoCallBack callback = m_mapCallback.get(payloadId);
							if (callback != null) {
								callback.onSuccess();
								m_mapCallback.remove(payloadId);
							}

						} else if (event.equals("1")) {
							message.isReaded = true;

							try {
								ChatRecordWapper.getInstance().updateMessage(fromUserId, message);
							} catch (Throwable t) {
								t.printStackTrace();
							}

							DrameRoCallBack callback = m_mapCallback.get(payloadId);
							if (callback != null) {
								callback.onSuccess();
								m_mapCallback.remove(payloadId);
							}

							m_mapMessage.remove(payloadId);
						} else if (event.equals("-1")) {
							message.status = Message.Status.FAIL;
							message.isReject = true;
							try {
								ChatRecordWapper.getInstance().updateMessage(fromUserId, message);
							} catch (Throwable t) {
								t.printStackTrace();
							}

							DrameRoCallBack callback = m_mapCallback.get(payloadId);
							if (callback != null) {
								callback.onError(-1, "消息被拒收");
								m_mapCallback.remove(payloadId);
							}

							m_mapMessage.remove(payloadId);
						}
					} else {
						// For a message no longer cached, only the stored record is updated by id:
						// event "0" becomes state "1", "1" becomes "2", and "-1" stays "-1".
						try {
							if (event.equals("0")) {
								ChatRecordWapper.getInstance()
										.updateMessageStateById(fromUserId,
												payloadId,
												"1");
							} else if (event.equals("1")) {
								ChatRecordWapper.getInstance()
										.updateMessageStateById(fromUserId,
												payloadId,
												"2");
							} else if (event.equals("-1")) {
								ChatRecordWapper.getInstance()
										.updateMessageStateById(fromUserId,
												payloadId,
												"-1");
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				} catch (JSONException e1) {
					return;
				}

				return;
			} else if (type.equals("WITHDRAW")) {
				// 消息撤回
				String withdrawMsgid = json.getString("msgid");
				// The withdrawn message is matched by time both in ChatRecordWapper and in memory,
				// since a message's time equals its id.
				try {
					ChatRecordWapper.getInstance().updateMessageStateByTime(fromUserId, withdrawMsgid,"2");
				} catch (Throwable t) {
					t.printStackTrace();
				}
				// getConversation creates a conversation when none exists, so a withdrawal from an
				// unknown sender leaves an empty conversation in chatConversationList and
				// conversationList.
				Message withdrawMessage = Instance().getConversation(fromUserId,ChatType.Chat).getMessageByTime(Long.parseLong(withdrawMsgid));
				if(withdrawMessage!=null){
					withdrawMessage.status = Message.Status.SUCCESS;
					withdrawMessage.isWithdrawed=true;
					for (int i = 0; i < mNotifyListens.size(); i++) {
						mNotifyListens.get(i).onRefreshMessages(fromUserId,ChatType.Chat);
					}
				}

				return;
			} else if (type.equals("MsgBody")) {
				try {
					// If ChatRecordWapper reports the id as already received, the payload is acked
					// again and dropped, so a resend after a lost ack does not add the message
					// twice.
					if (ChatRecordWapper.getInstance().isExitReceiveMessage(fromUserId, payloadId)) {
						Instance().ackMessage2Friend(fromUserId, payloadId);
						return;
					}
				}catch (Exception e) {
				}

				try {
					// 判断消息是否在内存中已经存在
					Conversation conversation = chatConversationList.get(fromUserId);
					if (conversation != null) {
						// The in-memory check uses the payload id as a time, which is how received
						// messages store it.
						if (conversation.getMessageByTime(Long.valueOf(payloadId)) != null) {
							// 已经存在该消息，不用继续
							Instance().ackMessage2Friend(fromUserId, payloadId);
							return;
						}
					}
				} catch (Throwable t) {
				}

				Message message = null;
				String encryptType = json.getString("encryptType");
				JSONObject jsonBody;

				// encryptType is a number held in text. Equal to the NOENCRYPT ordinal means body
				// is a JSON object; any other value means body is a string to decrypt and then
				// parse.
				if (Integer.valueOf(encryptType) == Message.EncryptType.NOENCRYPT
						.ordinal()) {
					jsonBody = json.getJSONObject("body");
				} else {
					// 解密
					String body = json.getString("body");
					String decryptBody = Instance().decryptMessage(body);
					jsonBody = new JSONObject(decryptBody);
				}

				String busType = jsonBody.getString("type");
				// A busy notice goes to listeners only: it is neither stored nor acked.
				if (busType.equals("NOTIFY")) {
					for (int i = 0; i < mNotifyListens.size(); i++) {
						mNotifyListens.get(i).onNewNotify(fromUserId,"对方忙，请稍候再试");
					}
					return;
				} else if (busType.equals("TEXT")) {
					message = Message.createReceiveMessage(Message.Type.TXT);
					// The encryption type is kept on the message by ordinal; a number outside the
					// enum's range throws and drops the payload.
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					// The payload id becomes the message time, which the duplicate checks, acks
					// and withdrawals later match against.
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					String text = jsonBody.getString("content");
					TextMessageBody txtBody = new TextMessageBody(text);
					// 设置消息body
					message.addBody(txtBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("SHAKE")) {
					message = Message.createReceiveMessage(Message.Type.SHAKE);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					ShakeMessageBody shakeBody = new ShakeMessageBody();
					// 设置消息body
					message.addBody(shakeBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("IMAGE")) {
					message = Message.createReceiveMessage(Message.Type.IMAGE);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String accessUrl = jsonBody.getString("content");
					// Media URL rule: empty or the text "null" becomes "", a value containing the
					// http scheme prefix is kept, and anything else is taken as a server-relative
					// path, so "f/a.jpg" becomes the server base with port 55555 followed by
					// "/f/a.jpg".
					if(StringUtils.isEmpty(accessUrl)||accessUrl.equals("null")){
						accessUrl = "";
					}else {
						if(accessUrl.contains("http://")){
						}else {
							accessUrl = "http://" + Instance().getServerIp() + ":55555/" + accessUrl;
						}
					}

					String thumbnailUrl = jsonBody.getString("thumbnailUrl");
					if(StringUtils.isEmpty(thumbnailUrl)){
						thumbnailUrl = "";
					}
					else{
						if (thumbnailUrl.contains("http://")){
						}else{
							thumbnailUrl = "http://"+Instance().getServerIp()+":55555/"+thumbnailUrl;
						}
					}

					String imgName = jsonBody.getString("name");
					// size must be a numeric string. Otherwise parseLong throws and the payload is
					// dropped without an ack.
					long imageSize = Long.parseLong(jsonBody.getString("size"));
					ImageMessageBody imageBody = new ImageMessageBody(thumbnailUrl, accessUrl, imgName, imageSize);
					// 设置消息body
					message.addBody(imageBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("VIDEO")) {
					message = Message.createReceiveMessage(Message.Type.VIDEO);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String attachfileUrl = jsonBody.getString("content");
					if(StringUtils.isEmpty(attachfileUrl)||attachfileUrl.equals("null")){
						attachfileUrl = "";
					}else {
						if(attachfileUrl.contains("http://")){
						}else {
							attachfileUrl = "http://" + Instance().getServerIp() + ":55555/" + attachfileUrl;
						}
					}

					String thumbnailUrl = jsonBody.getString("thumbnailUrl");
					if(StringUtils.isEmpty(thumbnailUrl)){
						thumbnailUrl = "";
					}
					else{
						if (thumbnailUrl.contains("http://")){
						}else{
							thumbnailUrl = "http://"+Instance().getServerIp()+":55555/"+thumbnailUrl;
						}
					}
					String attachfileName = jsonBody.getString("name");
					long videoSize = Long.parseLong(jsonBody.getString("size"));
					// The video body takes the file URL first and the thumbnail second, the
					// reverse of the image body's argument order.
					VideoMessageBody videoBody =  new VideoMessageBody(attachfileUrl, thumbnailUrl, attachfileName, videoSize);
					// 设置消息body
					message.addBody(videoBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("VOICE")) {
					message = Message.createReceiveMessage(Message.Type.VOICE);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String voiceUrl = jsonBody.getString("content");
					if(StringUtils.isEmpty(voiceUrl)||voiceUrl.equals("null")){
						voiceUrl = "";
					}else {
						if(voiceUrl.contains("http://")){
						}else {
							voiceUrl = "http://" + Instance().getServerIp() + ":55555/" + voiceUrl;
						}
					}

					String voiceName = jsonBody.getString("name");
					long voiceSize = Long.parseLong(jsonBody.getString("size"));
					// The voice duration comes from the time field as an int, and the first
					// constructor argument is left empty.
					int voiceTime = Integer.parseInt(jsonBody.getString("time"));
					VoiceMessageBody voiceBody = new VoiceMessageBody("", voiceUrl, voiceName, voiceSize, voiceTime);
					// 设置消息body
					message.addBody(voiceBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("FILE")) {
					message = Message.createReceiveMessage(Message.Type.FILE);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody

					String localUrl = jsonBody.getString("content");
					if(StringUtils.isEmpty(localUrl)||localUrl.equals("null")){
						localUrl = "";
					}else {
						if(localUrl.contains("http://")){
						}else {
							localUrl = "http://" + Instance().getServerIp() + ":55555/" + localUrl;
						}
					}

					// The normalized server URL goes in the second argument and the first stays
					// empty, the same layout the group and other-device paths use.
					String fileUrl = "";
					String fileName = jsonBody.getString("name");
					long fileSize = Long.parseLong(jsonBody.getString("size"));
					FileMessageBody fileBody = new FileMessageBody(fileUrl, localUrl, fileName, fileSize);
					// 设置消息body
					message.addBody(fileBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("LOCATION")) {
					message = Message.createReceiveMessage(Message.Type.LOCATION);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String locationAddress = jsonBody.getString("content");
					// Coordinates arrive as strings and are parsed here; a malformed one drops the
					// payload.
					Double latitude = Double.parseDouble(jsonBody.getString("latitude"));
					Double longitude = Double.parseDouble(jsonBody.getString("longitude"));
					LocationMessageBody locationBody = new LocationMessageBody(locationAddress, latitude, longitude);
					// 设置消息body
					message.addBody(locationBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("VIDEOCALL")) {
					message = Message.createReceiveMessage(Message.Type.VIDEO_CALL);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String content = jsonBody.getString("content");
					String opeCallType = jsonBody.getString("opeCallType");
					String time = jsonBody.getString("time");
					VideoCallMessageBody videoMessageBody = new VideoCallMessageBody(content, opeCallType, time);
					// 设置消息body
					message.addBody(videoMessageBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("VOICECALL")) {
					message = Message.createReceiveMessage(Message.Type.VOICE_CALL);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String content = jsonBody.getString("content");
					String opeCallType = jsonBody.getString("opeCallType");
					String time = jsonBody.getString("time");
					VoiceCallMessageBody voiceCallMessageBody = new VoiceCallMessageBody(content, opeCallType, time);
					// 设置消息body
					message.addBody(voiceCallMessageBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				}else if (busType.equals("CARD")) {
					message = Message.createReceiveMessage(Message.Type.NAMECARD);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String toUserId = jsonBody.getString("content");
					String toUserNick = "";
					try{
						// name and signature arrive as hex-encoded UTF-8. A missing field leaves
						// "", and a value that fails to decode is kept as received.
						toUserNick = jsonBody.getString("name");
						try{
							toUserNick = new String(CastUtil.hexStringToBytes(toUserNick), "UTF-8");
						}catch (Throwable t){
						}
					}catch (Throwable t){
					}

					String toUserHead = jsonBody.getString("headUrl");
					if(StringUtils.isEmpty(toUserHead)||toUserHead.equals("null")){
						toUserHead = "";
					}else {
						if(toUserHead.contains("http://")){
						}else {
							toUserHead = "http://" + Instance().getServerIp() + ":55555/" + toUserHead;
						}
					}

					String toUserSex = jsonBody.getString("sex");
					String toUserAddr = jsonBody.getString("area");

					String toUserDesc = "";
					try{
						toUserDesc = jsonBody.getString("signature");
						try{
							toUserDesc = new String(CastUtil.hexStringToBytes(toUserDesc), "UTF-8");
						}catch (Throwable t){
						}
					}catch (Throwable t){
					}

					CardMessageBody cardBody = new CardMessageBody(toUserId,toUserNick,toUserHead,toUserSex,toUserAddr,toUserDesc);
					// 设置消息body
					message.addBody(cardBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				}else if (busType.equals("SIGNALLING")) {
					message = Message.createReceiveMessage(Message.Type.SIGNALLING);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					Integer signallingType = jsonBody.getInt("signallingType");
					Integer signallingControlType = jsonBody.getInt("signallingControlType");
					String streamUrl = jsonBody.getString("streamUrl");
					// Both enum values are looked up by ordinal, so an index outside either enum
					// throws and drops the payload before any broadcast.
					SignallingMessageBody signallingMessageBody = new SignallingMessageBody(streamUrl,
							SignallingMessageBody.SIGNALLING_TYPE.values()[signallingType],
							SignallingMessageBody.SIGNALLING_CONTROL_TYPE.values()[signallingControlType]
					);
					// 设置消息body
					message.addBody(signallingMessageBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);

					// Broadcasts go out only when name is empty. Each signalling kind and control
					// type maps to one type extra: a video call with REJECT gives
					// "VIDEOCALL_REJECT", and a screen share REQUEST gives "SHARESCREEN".
					if(name.isEmpty()){
						switch (signallingMessageBody.getSignallingType()){  //信令类型
							case CALL_AUDIO_CMD:
								switch (signallingMessageBody.getSignallingControlType()){    //信令控制类型
									case REQUEST:
										Intent intent =new Intent(Instance().getIncomingCallBroadcastAction());
										intent.putExtra("userId", fromUserId);
										intent.putExtra("type","VOICECALL");
										sendIncomingCallBroadcast(intent);
										break;
									case REJECT:
										Intent intent2 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent2.putExtra("userId", fromUserId);
										intent2.putExtra("type","VOICECALL_REJECT");
										sendIncomingCallBroadcast(intent2);
										break;
									case ACCEPT:
										Intent intent3 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent3.putExtra("userId", fromUserId);
										intent3.putExtra("type","VOICECALL_ACCEPT");
										sendIncomingCallBroadcast(intent3);
										break;
									case END:
										Intent intent4 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent4.putExtra("userId", fromUserId);
										intent4.putExtra("type","VOICECALL_END");
										sendIncomingCallBroadcast(intent4);
										break;
									case CANCEL:
										Intent intent5 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent5.putExtra("userId", fromUserId);
										intent5.putExtra("type","VOICECALL_CANCEL");
										sendIncomingCallBroadcast(intent5);
										break;
									case EXCEPTION_END:
										Intent intent6 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent6.putExtra("userId", fromUserId);
										intent6.putExtra("type","VOICECALL_EXCEPTIONEND");
										sendIncomingCallBroadcast(intent6);
										break;

								}
								break;
							case CALL_VEDIO_CMD:
								switch (signallingMessageBody.getSignallingControlType()){    //信令控制类型
									case REQUEST:
										Intent intent =new Intent(Instance().getIncomingCallBroadcastAction());
										intent.putExtra("userId", fromUserId);
										intent.putExtra("type","VIDEOCALL");
										sendIncomingCallBroadcast(intent);
										break;
									case REJECT:
										Intent intent2 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent2.putExtra("userId", fromUserId);
										intent2.putExtra("type","VIDEOCALL_REJECT");
										sendIncomingCallBroadcast(intent2);
										break;
									case ACCEPT:
										Intent intent3 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent3.putExtra("userId", fromUserId);
										intent3.putExtra("type","VIDEOCALL_ACCEPT");
										sendIncomingCallBroadcast(intent3);
										break;
									case END:
										Intent intent4 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent4.putExtra("userId", fromUserId);
										intent4.putExtra("type","VIDEOCALL_END");
										sendIncomingCallBroadcast(intent4);
										break;
									case CANCEL:
										Intent intent5 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent5.putExtra("userId", fromUserId);
										intent5.putExtra("type","VIDEOCALL_CANCEL");
										sendIncomingCallBroadcast(intent5);
										break;
									case EXCEPTION_END:
										Intent intent6 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent6.putExtra("userId", fromUserId);
										intent6.putExtra("type","VIDEOCALL_EXCEPTIONEND");
										sendIncomingCallBroadcast(intent6);
										break;

								}
								break;
							case SCREEM_SHARE_CMD:
								switch (signallingMessageBody.getSignallingControlType()){    //信令控制类型
									case REQUEST:
										Intent intent =new Intent(Instance().getIncomingCallBroadcastAction());
										intent.putExtra("userId", fromUserId);
										intent.putExtra("type","SHARESCREEN");
										sendIncomingCallBroadcast(intent);
										break;
									case REJECT:
										Intent intent2 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent2.putExtra("userId", fromUserId);
										intent2.putExtra("type","SHARESCREEN_REJECT");
										sendIncomingCallBroadcast(intent2);
										break;
									case ACCEPT:
										Intent intent3 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent3.putExtra("userId", fromUserId);
										intent3.putExtra("type","SHARESCREEN_ACCEPT");
										sendIncomingCallBroadcast(intent3);
										break;
									case END:
										Intent intent4 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent4.putExtra("userId", fromUserId);
										intent4.putExtra("type","SHARESCREEN_END");
										sendIncomingCallBroadcast(intent4);
										break;
									case CANCEL:
										Intent intent5 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent5.putExtra("userId", fromUserId);
										intent5.putExtra("type","SHARESCREEN_CANCEL");
										sendIncomingCallBroadcast(intent5);
										break;
									case EXCEPTION_END:
										Intent intent6 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent6.putExtra("userId", fromUserId);
										intent6.putExtra("type","SHARESCREEN_EXCEPTIONEND");
										sendIncomingCallBroadcast(intent6);
										break;

								}
								break;
							case REMOTE_CONTROL_CMD:
								switch (signallingMessageBody.getSignallingControlType()){    //信令控制类型
									case REQUEST:
										Intent intent =new Intent(Instance().getIncomingCallBroadcastAction());
										intent.putExtra("userId", fromUserId);
										intent.putExtra("type","REMOTECONTROL");
										sendIncomingCallBroadcast(intent);
										break;
									case REJECT:
										Intent intent2 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent2.putExtra("userId", fromUserId);
										intent2.putExtra("type","REMOTECONTROL_REJECT");
										sendIncomingCallBroadcast(intent2);
										break;
									case ACCEPT:
										Intent intent3 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent3.putExtra("userId", fromUserId);
										intent3.putExtra("type","REMOTECONTROL_ACCEPT");
										sendIncomingCallBroadcast(intent3);
										break;
									case END:
										Intent intent4 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent4.putExtra("userId", fromUserId);
										intent4.putExtra("type","REMOTECONTROL_END");
										sendIncomingCallBroadcast(intent4);
										break;
									case CANCEL:
										Intent intent5 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent5.putExtra("userId", fromUserId);
										intent5.putExtra("type","REMOTECONTROL_CANCEL");
										sendIncomingCallBroadcast(intent5);
										break;
									case EXCEPTION_END:
										Intent intent6 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent6.putExtra("userId", fromUserId);
										intent6.putExtra("type","REMOTECONTROL_EXCEPTIONEND");
										sendIncomingCallBroadcast(intent6);
										break;
								}
								break;
							default:
								break;
						}
					}

					// Signalling is acked and then never added to a conversation or passed to
					// listeners, whether or not a broadcast went out.
					Instance().ackMessage2Friend(message);
					return;

				}

				// The ack goes out before the message is stored. A later failure leaves the
				// message acked but not kept.
				Instance().ackMessage2Friend(message);

				// 将消息加入内存
				Conversation conversation = chatConversationList.get(fromUserId);
				if (conversation != null) {
					conversation.addMessage(message);
				} else {
					// A new conversation is keyed by user id but named with the user's username
					// and nick, or with the id and "" for a sender not among the contacts.
					User user = Instance().getUserByUserId(fromUserId);
					conversation = user != null ? new Conversation(user.getUsername(), user.getNick(), ChatType.Chat, 0)
							: new Conversation(fromUserId, "", ChatType.Chat, 0);
					conversation.addMessage(message);
					synchronized (chatConversationList) {
						chatConversationList.put(fromUserId, conversation);
					}
					synchronized (conversationList) {
						conversationList.put(fromUserId, conversation);
					}
				}

				List<String> setting = FriendDBWapper.getInstance().getSetting();
				if (message != null && setting != null) {
					if (!setting.contains(fromUserId)) {
						for (int i = 0; i < mNotifyListens.size(); i++) {
							mNotifyListens.get(i).onNewMsg(message);
						}
					}
				}
			}
		} catch (Throwable t) {
			return;
		}
	}

	/**
	 * setPackage limits delivery to receivers in this app's own package.
	 */
	private static void sendIncomingCallBroadcast(Intent intent) {
		intent.setPackage(Instance().getContext().getPackageName());
		Instance().getContext().sendBroadcast(intent);
	}

	/**
	 * Handles payloads from another device of the same account. Anything addressed to a different
	 * user, or coming from the "chat" resource, is ignored. Parse errors before the type checks
	 * are swallowed and leave the id empty, and a payload that is not JSON does nothing.
	 */
	public static synchronized void callbackReceiveMessageFromOtherResource(String toName, String fromResource, String msg, String msgTime) {
		if (!toName.equals(getCurrentUser()))
			return;

		if(fromResource.equals("chat"))
			return;

		String jsonMsg = "";
		String type = "";
		String id = "";
		JSONObject jObj = null;
		try {
			jsonMsg = new String(msg);
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}
		try {
			jObj = new JSONObject(jsonMsg);
			type = jObj.getString("type");
			// NewSituation and AsyncGroup behave as in the friend path, but here they return
			// before the id is read.
			if (type.equals("NewSituation")) {
				if (newSituationListener != null)
					newSituationListener.onUpdateUnread();
				else { //如果没有设置newSituationListener，则增加该特殊联系人的未读数
					User user = Instance().getSpecialContactMap().get("item_newsituation_circle");
					user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);
				}
				return;
			}
			else if (type.equals("AsyncGroup")) {
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(3000);
							UpdateTime updateTime = Instance().getUpdateTime();
							Instance().groupList(updateTime.getGroupLastTime(), true);
						} catch (Throwable t) {
						}
					}
				}).start();
				return;
			}
			
			// A missing id is swallowed and leaves id empty, so a MsgBody without one fails when
			// its id is parsed as a time.
			id = jObj.getString("id");
		} catch (Throwable t) {
		}

		try {
			if (null != jObj) {
				// STATE events: "0" means delivered, "1" read and "-1" rejected. A message still
				// in m_mapMessage is updated in memory and in the record store, and its callback
				// fires once, with onError on rejection. After "0" the entry is kept so a
				// later read or reject event can still find it. After "1" or "-1" it is removed.
				if (type.equals("STATE")) {
					String state = jObj.getString("event");
					Message mess = m_mapMessage.get(id);
					if (mess != null) {
						mess.status = Status.SUCCESS;
						if (state.equals("0")) {
							mess.setDelivered(true);
							try {
								ChatRecordWapper.getInstance().updateMessage(fromResource, mess);
							} catch (Throwable t) {
								t.printStackTrace();
							}
							DrameRoCallBack cb = m_mapCallback.get(id);
							if (cb != null) {
								cb.onSuccess();
								m_mapCallback.remove(id);
							}
						} else if (state.equals("1")) {
							mess.isReaded = true;
							try {
								ChatRecordWapper.getInstance().updateMessage(fromResource, mess);
							} catch (Throwable t) {
								t.printStackTrace();
							}
							DrameRoCallBack cb = m_mapCallback.get(id);
							if (cb != null) {
								cb.onSuccess();
								m_mapCallback.remove(id);
							}
							m_mapMessage.remove(id);
						} else if (state.equals("-1")) {
							mess.status = Status.FAIL;
							mess.isReject = true;
							
							try {
								ChatRecordWapper.getInstance().updateMessage(fromResource, mess);
							} catch (Throwable t) {
								t.printStackTrace();
							}
							
							DrameRoCallBack cb = m_mapCallback.get(id);
							if (cb != null) {
								cb.onError(-1, "消息被拒收");
								m_mapCallback.remove(id);
							}
							m_mapMessage.remove(id);
						}
					} else {
						// Uncached messages only get their stored state updated by id, mapping "0"
						// to "1", "1" to "2" and "-1" to "-1", as in the friend path.
						try {
							if (state.equals("0"))
								ChatRecordWapper.getInstance().updateMessageStateById(fromResource, id, "1");
							else if (state.equals("1"))
								ChatRecordWapper.getInstance().updateMessageStateById(fromResource, id, "2");
							else if (state.equals("-1"))
								ChatRecordWapper.getInstance().updateMessageStateById(fromResource, id, "-1");
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				} else if (type.equals("WITHDRAW")) {
					String msgid = jObj.getString("msgid");
					
					try {
						ChatRecordWapper.getInstance().updateMessageStateByTime(fromResource, msgid, "2");
					} catch (Throwable t) {
						t.printStackTrace();
					}
					
					// getConversation creates the device conversation if needed, so the lookup
					// below always has a conversation to search.
					Conversation c = ChatSDK.Instance().getConversation(fromResource, ChatType.Chat2OtherResource);
					Message mess = c.getMessageByTime(Long.parseLong(msgid));

					if (mess != null) {
						mess.status = Status.SUCCESS;
						mess.isWithdrawed = true;

						for (int i = 0; i < mNotifyListens.size(); i++)
						    mNotifyListens.get(i).onRefreshMessages(fromResource, ChatType.Chat2OtherResource);
					}					
				} else if (type.equals("MsgBody")) {
					// Duplicates are detected first through ChatRecordWapper and then in
					// deviceConversationList, and either way they are only acked again.
					try {
						// 判断是否存在recvdata，如果存在，则不重复接收
						if (ChatRecordWapper.getInstance().isExitReceiveMessage(fromResource, id)) {
							Instance().ackMessage2OtherResource(fromResource, id);
							return;
						}
					} catch (Exception e1) {
					}

					try {
						// 判断消息是否在内存中
						Conversation con = deviceConversationList.get(fromResource);
						if (con != null) {
							if (con.getMessageByTime(Long.valueOf(id)) != null) {
								Instance().ackMessage2OtherResource(fromResource, id);
								return;
							}
						}
					} catch (Throwable t) {
					}

					// 判断是否加密
					String jsondata = "";
					String encrypttype = jObj.getString("encryptType");
					JSONObject jsonBody;
					if (Integer.valueOf(encrypttype) == EncryptType.NOENCRYPT
							.ordinal()) {
						jsonBody = jObj.getJSONObject("body");
					} else {
						jsondata = jObj.getString("body");
						String decryptData = Instance().decryptMessage(jsondata);
						jsonBody = new JSONObject(decryptData);
					}
					String subType = jsonBody.getString("type");
					Message message = null;
					// Busy notices go to listeners only and are neither stored nor acked.
					if(subType.equals("NOTIFY")){
					    for (int i = 0; i < mNotifyListens.size(); i++)
	                        mNotifyListens.get(i).onNewNotify(fromResource, "对方忙，请稍候再试");					    
					    return;
					} else if (subType.equals("TEXT")) {
						message = Message.createReceiveMessage(Type.TXT);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						String content = jsonBody.getString("content");
						TextMessageBody txtBody = new TextMessageBody(content);
						message.addBody(txtBody);
						message.setFrom(fromResource);// 使用终端ID作为用户ID
						message.setTo(m_currentUsername);
					} else if (subType.equals("SHAKE")) {
						message = Message.createReceiveMessage(Type.SHAKE);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						ShakeMessageBody shakeMsgBoby = new ShakeMessageBody();
						message.addBody(shakeMsgBoby);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("IMAGE")) {
						message = Message.createReceiveMessage(Type.IMAGE);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						// 相对路径补全为服务器上的完整地址
						String fileContext = jsonBody.getString("content");
						if (!StringUtils.isEmpty(fileContext) && !fileContext.equals("null")) { 
						    if(!fileContext.contains("http://"))
						        fileContext = "http://" + Instance().getServerIp() + ":55555/" + fileContext;
						} else
							fileContext = "";                                                 

                        String thumbnailUrl = jsonBody.getString("thumbnailUrl");
						if (StringUtils.isEmpty(thumbnailUrl))
							thumbnailUrl = "";
						else {
                            if(!thumbnailUrl.contains("http://"))
                                thumbnailUrl = "http://" + Instance().getServerIp() + ":55555/" + thumbnailUrl;
                        }

						String fileName = jsonBody.getString("name");
						long fileSize = Long.parseLong(jsonBody.getString("size"));
						ImageMessageBody imgBody = new ImageMessageBody(thumbnailUrl, fileContext, fileName, fileSize);
						message.addBody(imgBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("VIDEO")) {
						message = Message.createReceiveMessage(Type.VIDEO);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);
						
						// 相对路径补全为服务器上的完整地址
						String fileContext = jsonBody.getString("content");
						if (!StringUtils.isEmpty(fileContext) && !fileContext.equals("null")) { 
                            if(!fileContext.contains("http://"))
                                fileContext = "http://" + Instance().getServerIp() + ":55555/" + fileContext;
                        } else
							fileContext = "";                                                 

                        String thumbnailUrl = jsonBody.getString("thumbnailUrl");
						if (StringUtils.isEmpty(thumbnailUrl))
							thumbnailUrl = "";
						else {
                            if(!thumbnailUrl.contains("http://"))
                                thumbnailUrl = "http://" + Instance().getServerIp() + ":55555/" + thumbnailUrl;
                        }

						String fileName = jsonBody.getString("name");
						long fileSize = Long.parseLong(jsonBody.getString("size"));
						
						VideoMessageBody videoBody = new VideoMessageBody(fileContext, thumbnailUrl, fileName, fileSize);
						message.addBody(videoBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("VOICE")) {
						message = Message.createReceiveMessage(Type.VOICE);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						String fileContext = jsonBody.getString("content");
						if (!StringUtils.isEmpty(fileContext) && !fileContext.equals("null")) { 
                            if(!fileContext.contains("http://"))
                                fileContext = "http://" + Instance().getServerIp() + ":55555/" + fileContext;
                        } else
							fileContext = "";                                                  
                        
						String fileName = jsonBody.getString("name");
						long fileSize = Long.parseLong(jsonBody.getString("size"));
						int voiceLength = Integer.parseInt(jsonBody.getString("time"));
						
						VoiceMessageBody voiceBody = new VoiceMessageBody("", fileContext, fileName, fileSize, voiceLength);
						message.addBody(voiceBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("FILE")) {
						message = Message.createReceiveMessage(Type.FILE);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);
						
						String fileContext = jsonBody.getString("content");
						if (!StringUtils.isEmpty(fileContext) && !fileContext.equals("null")) { 
                            if(!fileContext.contains("http://"))
                                fileContext = "http://" + Instance().getServerIp() + ":55555/" + fileContext;
                        } else
							fileContext = "";                                                 
                        
						String fileName = jsonBody.getString("name");
						long fileSize = Long.parseLong(jsonBody.getString("size"));
						FileMessageBody fileBody = new FileMessageBody("", fileContext, fileName, fileSize);
						message.addBody(fileBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("LOCATION")) {

						message = Message.createReceiveMessage(Type.LOCATION);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);				

						String addr = jsonBody.getString("content");
						Double latitude = Double.parseDouble(jsonBody.getString("latitude"));
						Double longitude = Double.parseDouble(jsonBody.getString("longitude"));

						LocationMessageBody locBody = new LocationMessageBody(addr, latitude, longitude);
						message.addBody(locBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("VIDEOCALL")) {
						message = Message.createReceiveMessage(Type.VIDEO_CALL);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						String content = jsonBody.getString("content");
						String opeCallType = jsonBody.getString("opeCallType");
						String endCallTime = jsonBody.getString("time");
						VideoCallMessageBody vidCallBody = new VideoCallMessageBody(content, opeCallType, endCallTime);
						message.addBody(vidCallBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("VOICECALL")) {
						message = Message.createReceiveMessage(Type.VOICE_CALL);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						String content = jsonBody.getString("content");
						String opeCallType = jsonBody.getString("opeCallType");
						String endCallTime = jsonBody.getString("time");
						VoiceCallMessageBody vidCallBody = new VoiceCallMessageBody(
								content, opeCallType, endCallTime);
						message.addBody(vidCallBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("CARD")) {
						message = Message.createReceiveMessage(Type.NAMECARD);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						String address = jsonBody.getString("content");
						String nickname = "";
						try {
							nickname = jsonBody.getString("name");

							// 名称以十六进制编码的UTF-8传输
							try {
								nickname = new String(CastUtil.hexStringToBytes(nickname),"UTF-8");
							} catch (Throwable t) {
							}
						} catch (Throwable t) {
						}

						String headUrl = jsonBody.getString("headUrl");
						if (!StringUtils.isEmpty(headUrl) && !headUrl.equals("null")) { 
                            if(!headUrl.contains("http://"))
                                headUrl = "http://" + Instance().getServerIp() + ":55555/" + headUrl;
                        } else
							headUrl = "";                                                  

                        String sex = jsonBody.getString("sex");
						String area = jsonBody.getString("area");

						String signature = "";
						try {
							signature = jsonBody.getString("signature");

							try {
								signature = new String(CastUtil.hexStringToBytes(signature),"UTF-8");
							} catch (Throwable t) {
							}
						} catch (Throwable t) {
						}

						CardMessageBody cardBody = new CardMessageBody(address, nickname, headUrl, sex, area, signature);
						message.addBody(cardBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					}

					// The ack goes out before the message is stored, as in the friend path.
					Instance().ackMessage2OtherResource(message);

					// 查看终端的会话是否在内存中。
					Conversation conv = deviceConversationList.get(fromResource);
					if (conv != null)
						// 如果此终端的会话在内存中, 那么添加此终端下面对应的消息
						conv.addMessage(message);
					else {
						/**
						 * 如果会话不在内存中, 创建CONVERSATION, 然后往里面添加消息。
						 */
						Conversation con = new Conversation(fromResource, "我的电脑", ChatType.Chat2OtherResource, 0);
						// A new device conversation gets a fixed display name and is put into
						// deviceConversationList and conversationList under the resource name.
						con.addMessage(message);

						synchronized (deviceConversationList) {
							// 添加此终端到deviceConversationList队列中
							deviceConversationList.put(fromResource, con);
						}

						synchronized (conversationList) {
							// 添加此终端到最近会话队列里
							conversationList.put(fromResource, con);
						}
					}

					// 循环通知消息接收
					List<String> filter = FriendDBWapper.getInstance().getSetting();

					// Uses the friend mute list: a resource listed there, or a null list, stops
					// listener notification but not storage.
					if (message != null && filter != null && !filter.contains(fromResource))
					    for (int i = 0; i < mNotifyListens.size(); i++)
						    mNotifyListens.get(i).onNewMsg(message);
				}
			}
		} catch (Throwable t) {
		}
	}
	
	/** 获取消息 */
	public List<Message> getMessageList() {
		// Returns the live list that sendMessage appends to, not a copy.
		return m_listMessage;
	}

	/* 保存消息到对应会话 */
	public void saveMessage(Message message){
		// getConversation creates any missing conversation for the message's chat type under the
		// sender id, and the message is added to the conversation it returns.
		String senderId = message.getFrom();
		Conversation con = getConversation(senderId, message.getChatType());
		if (con != null) { // 如果存在此会话，则在会话里面添加消息
			con.addMessage(message);
		} else { // 否则按发送者的用户信息新建会话
			User user = Instance().getUserByUserId(senderId);

			Conversation co = user != null ? new Conversation(user.getUsername(), user.getNick(), ChatType.Chat, 0)
					: new Conversation(senderId, "", ChatType.Chat, 0);
			synchronized (chatConversationList) {
				chatConversationList.put(senderId, co);
			}

			synchronized (conversationList) {
				conversationList.put(senderId, co);
			}
			co.addMessage(message);
		}
	}
	
	/**
	 * 发送消息-------群消息(同步)
	 */
	public synchronized boolean sendMessage2Group(Message message) {
		// Sends the content to the group. The entry that sendMessage cached is resolved when a
		// group STATE event arrives.
		message.status = Status.INPROGRESS;
		return _sendMessage2Group(m_clientPtr, message.toName, message.getContent());
	}

	/**
	 * Sends {"type":"WITHDRAW","msgid":msgTime,"id":newId}. The receiver parses msgid as a long time, so
	 * msgTime must be the message's numeric time. Returns false only if the JSON cannot be built.
	 */
	public boolean withdrawMessage2Group(String groupId, String msgTime) {
		String body;
		try {			
			JSONObject msgBody = new JSONObject();
			msgBody.put("type", "WITHDRAW");
			msgBody.put("msgid", msgTime);
			msgBody.put("id", Message.genMessageId());
			body = msgBody.toString();
		} catch (Throwable t) {
			return false;
		}
		return _sendMessage2Group(m_clientPtr, groupId, body);
	}
	
	//通知撤销成功的状态
	public boolean ackWithdrawMessage2Group(String groupId, String msgTime) {
		// Confirms a group withdrawal with a WITHDRAWSUCCESS payload. The group receive path has
		// no branch for that type.
		String body;
		try {			
			JSONObject msgBody = new JSONObject();
			msgBody.put("type", "WITHDRAWSUCCESS");
			msgBody.put("msgid", msgTime);
			msgBody.put("id", Message.genMessageId());
			body = msgBody.toString();
		} catch (Throwable t) {
			return false;
		}
		return _sendMessage2Group(m_clientPtr, groupId, body);
	}

    /**
     * Handles group payloads. Payloads from the current user are dropped, and so is any payload
     * without an id. STATE, WITHDRAW and MsgBody are handled, and any exception ends processing
     * silently. Unlike the friend and device paths, nothing here is acked back.
     */
    public static synchronized void callbackReceiveMessageFromGroup(String groupid, String from, String message,
                                                                    String msgid) {
        try {
            ChatSDK sdk = ChatSDK.Instance();
            /****** 防止自己发给自己 ****/
            if (from.equals(ChatSDK.getCurrentUser())) {
                return;
            }
            JSONObject json = null;

            String messageText = new String(message);
            try {
                json = new JSONObject(messageText);
            }
            catch (Throwable e) {
                return;
            }
            String id = "";
            try {
                id = json.getString("id");
            } catch (Throwable e1) {
                return;
            }
            try {
                String type = json.getString("type");
                Message msg = null;
                if (type.equals("STATE")) {
                    String event = json.getString("event");

                    msg = sdk.m_mapMessage.get(id);
                    if (msg != null) {
                        msg.status = Message.Status.SUCCESS;
                        // Unlike the friend path, the cached message is removed on any event, "0"
                        // included, so a later read or reject for the same id only updates the
                        // stored record.
                        m_mapMessage.remove(id);

                        if (event.equals("0")) {
                            // [回执消息] 消息被接收
                            msg.setDelivered(true);
                        } else if (event.equals("1")) {
                            // [回执消息] 消息被阅读
                            msg.isReaded = true;
                        } else if (event.equals("-1")) {
                            msg.status = Message.Status.FAIL;
                            msg.isReject = true;
                        }

                        try {
                            ChatRecordWapper.getInstance().updateGroupMessage(groupid, msg);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // The callback registered for this id is only reached when the message was
                        // still cached. It gets onSuccess for every event but "-1", which gets onError.
                        DrameRoCallBack callback = m_mapCallback.get(id);
                        if (callback != null) {
                            if (event.equals("-1"))
                                callback.onError(-1, "消息被拒收");
                            else
                                callback.onSuccess();
                            m_mapCallback.remove(id);
                        }
                    } else {
                        // 不存在此消息，直接在本地找到消息更新
                        try {
                            if (event.equals("0")) {
                                // [回执消息] 消息被接收
                                ChatRecordWapper.getInstance().updateGroupMessageState(groupid, id, "1");
                            } else if (event.equals("1")) {
                                // [回执消息] 消息被阅读
                                ChatRecordWapper.getInstance().updateGroupMessageState(groupid, id, "2");
                            } else if (event.equals("-1")) {
                                ChatRecordWapper.getInstance().updateGroupMessageState(groupid, id, "-1");
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
                else if (type.equals("WITHDRAW")) {
                    // Withdrawals are matched by id in ChatRecordWapper and by time in memory,
                    // both taken from msgid.
                    String withdrawMsgid = json.getString("msgid");

                    try {
                        ChatRecordWapper.getInstance().updateGroupMessageState(groupid, withdrawMsgid, "2");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    Conversation conversation = ChatSDK.Instance().getConversation(groupid, ChatType.GroupChat);
                    Message oldMessage = conversation.getMessageByTime(Long.parseLong(withdrawMsgid));
                    if (oldMessage != null) {
                        oldMessage.status = Message.Status.SUCCESS;
                        oldMessage.isWithdrawed = true;
                        for (int i = 0; i < sdk.mNotifyListens.size(); i++) {
                            sdk.mNotifyListens.get(i).onRefreshMessages(groupid, ChatType.GroupChat);
                        }
                    }
                }
                else if (type.equals("MsgBody")) {
                    // Duplicates are dropped without an ack, checked first through
                    // ChatRecordWapper by group, sender and id, then in groupConversationList by
                    // time.
                    try {
                        boolean isExitMessage = ChatRecordWapper.getInstance()
                                .isExitReceiveGroupMessage(groupid, from, id);
                        if (isExitMessage) {
                            return;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        Conversation conversation = sdk.groupConversationList.get(groupid);
                        if (conversation != null) {
                            Message cachedMessage = conversation.getMessageByTime(Long.valueOf(id));
                            if (cachedMessage != null) {
                                return;
                            }
                        }
                    } catch (Throwable e) {
                    }

                    String encryptType = json.getString("encryptType");
                    // AT is required: a payload without it throws and is dropped. Its value is
                    // kept as the message's mentioned users.
                    String atInfo = json.getString("AT");
                    JSONObject bodyJson = null;
                    if (Integer.valueOf(encryptType) == Message.EncryptType.NOENCRYPT.ordinal()) {
                        bodyJson = json.getJSONObject("body");
                    } else {
                        // 加密型
                        String body = json.getString("body");
                        String decryptBody = sdk.decryptMessage(body);
                        bodyJson = new JSONObject(decryptBody);
                    }

                    String bodyType = bodyJson.getString("type");
                    /**** 文本****/
                    if (bodyType.equals("TEXT")) {
                        msg = Message.createReceiveMessage(Message.Type.TXT);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String content = bodyJson.getString("content");
                        TextMessageBody txt_body = new TextMessageBody(content);
                        msg.addBody(txt_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (bodyType.equals("IMAGE")) {
                        msg = Message.createReceiveMessage(Message.Type.IMAGE);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String remoteUrl = bodyJson.getString("content");
                        if (StringUtils.isEmpty(remoteUrl) || remoteUrl.equals("null")) {
                            remoteUrl = "";
                        } else {
                            if (!remoteUrl.contains("http://")) {
                                remoteUrl = "http://" + Instance().getServerIp() + ":55555/" + remoteUrl;
                            }
                        }
                        String thumbnailUrl = bodyJson.getString("thumbnailUrl");
                        if (StringUtils.isEmpty(thumbnailUrl)) {
                            thumbnailUrl = "";
                        } else {
                            if (!thumbnailUrl.contains("http://")) {
                                thumbnailUrl = "http://" + Instance().getServerIp() + ":55555/" + thumbnailUrl;
                            }
                        }

                        String remoteName = bodyJson.getString("name");
                        String remoteSize = bodyJson.getString("size");
                        long size = Long.parseLong(remoteSize);

                        ImageMessageBody image_body = new ImageMessageBody(thumbnailUrl, remoteUrl, remoteName, size);
                        msg.addBody(image_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (bodyType.equals("VIDEO")) {
                        msg = Message.createReceiveMessage(Message.Type.VIDEO);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String remoteUrl = bodyJson.getString("content");
                        if (StringUtils.isEmpty(remoteUrl) || remoteUrl.equals("null")) {
                            remoteUrl = "";
                        } else {
                            if (!remoteUrl.contains("http://")) {
                                remoteUrl = "http://" + Instance().getServerIp() + ":55555/" + remoteUrl;
                            }
                        }
                        String thumbnailUrl = bodyJson.getString("thumbnailUrl");
                        if (StringUtils.isEmpty(thumbnailUrl)) {
                            thumbnailUrl = "";
                        } else {
                            if (!thumbnailUrl.contains("http://")) {
                                thumbnailUrl = "http://" + Instance().getServerIp() + ":55555/" + thumbnailUrl;
                            }
                        }
                        String remoteName = bodyJson.getString("name");
                        String remoteSize = bodyJson.getString("size");
                        long size = Long.parseLong(remoteSize);
                        VideoMessageBody video_body = new VideoMessageBody(remoteUrl, thumbnailUrl, remoteName, size);
                        msg.addBody(video_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (bodyType.equals("VOICE")) {
                        msg = Message.createReceiveMessage(Message.Type.VOICE);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String remoteUrl = bodyJson.getString("content");
                        if (StringUtils.isEmpty(remoteUrl) || remoteUrl.equals("null")) {
                            remoteUrl = "";
                        } else {
                            if (!remoteUrl.contains("http://")) {
                                remoteUrl = "http://" + Instance().getServerIp() + ":55555/" + remoteUrl;
                            }
                        }

                        String remoteName = bodyJson.getString("name");
                        String remoteSize = bodyJson.getString("size");
                        long size = Long.parseLong(remoteSize);
                        int remoteLength = Integer.parseInt(bodyJson.getString("time"));
                        VoiceMessageBody voice_body = new VoiceMessageBody("", remoteUrl, remoteName, size,
                                remoteLength);
                        msg.addBody(voice_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (bodyType.equals("FILE")) {
                        msg = Message.createReceiveMessage(Message.Type.FILE);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String remoteUrl = bodyJson.getString("content");
                        if (StringUtils.isEmpty(remoteUrl) || remoteUrl.equals("null")) {
                            remoteUrl = "";
                        } else {
                            if (!remoteUrl.contains("http://")) {
                                remoteUrl = "http://" + Instance().getServerIp() + ":55555/" + remoteUrl;
                            }
                        }
                        String remoteName = bodyJson.getString("name");
                        String remoteSize = bodyJson.getString("size");
                        long size = Long.parseLong(remoteSize);
                        FileMessageBody file_body = new FileMessageBody("", remoteUrl, remoteName, size);
                        msg.addBody(file_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (bodyType.equals("LOCATION")) {
                        msg = Message.createReceiveMessage(Message.Type.LOCATION);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String remoteAddress = bodyJson.getString("content");
                        Double dLatitude = Double.parseDouble(bodyJson.getString("latitude"));
                        Double dLongitude = Double.parseDouble(bodyJson.getString("longitude"));
                        LocationMessageBody loc_body = new LocationMessageBody(remoteAddress, dLatitude, dLongitude);
                        msg.addBody(loc_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (bodyType.equals("VIDEOCALL")) {
                        msg = Message.createReceiveMessage(Message.Type.VIDEO_CALL);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String userId = bodyJson.getString("content");
                        String opeCallType = bodyJson.getString("opeCallType");
                        String callTime = bodyJson.getString("time");
                        VideoCallMessageBody video_body = new VideoCallMessageBody(userId, opeCallType, callTime);
                        msg.addBody(video_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                        // A call broadcast goes out only when msgid is empty and opeCallType is
                        // "0", and the message is stored either way. userId is the content field,
                        // and the group's name and picture are added when the group is cached.
                        if (StringUtils.isEmpty(msgid) && !StringUtils.isEmpty(opeCallType) && opeCallType.equals("0")) {
                            Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                            intent.putExtra("userId", userId);
                            Group group = sdk.getAllGroups().get(groupid);
                            if (group != null) {
                                intent.putExtra("username", group.getGroupName());
                                intent.putExtra("headUrl", group.getGroupPicUrl());
                            }
                            intent.putExtra("type", "VIDEO");
                            sendCallBroadcast(intent);
                        }
                    } else if (bodyType.equals("VOICECALL")) {
                        msg = Message.createReceiveMessage(Message.Type.VOICE_CALL);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String userId = bodyJson.getString("content");
                        String opeCallType = bodyJson.getString("opeCallType");
                        String callTime = bodyJson.getString("time");
                        VoiceCallMessageBody voice_body = new VoiceCallMessageBody(userId, opeCallType, callTime);
                        msg.addBody(voice_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                        if (StringUtils.isEmpty(msgid) && !StringUtils.isEmpty(opeCallType) && opeCallType.equals("0")) {
                            Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                            intent.putExtra("userId", userId);
                            Group group = sdk.getAllGroups().get(groupid);
                            if (group != null) {
                                intent.putExtra("username", group.getGroupName());
                                intent.putExtra("headUrl", group.getGroupPicUrl());
                            }
                            intent.putExtra("type", "VOICE");
                            sendCallBroadcast(intent);
                        }
                    } else if (bodyType.equals("CARD")) {
                        msg = Message.createReceiveMessage(Message.Type.NAMECARD);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String userId = bodyJson.getString("content");
                        String nickName = "";
                        try {
                            nickName = bodyJson.getString("name");

                            try {
                                nickName = new String(CastUtil.hexStringToBytes(nickName), "UTF-8");
                            } catch (Throwable e) {

                            }
                        } catch (Throwable e) {

                        }

                        String remoteAvatarUrl = bodyJson.getString("headUrl");
                        if (StringUtils.isEmpty(remoteAvatarUrl) || remoteAvatarUrl.equals("null")) {
                            remoteAvatarUrl = "";
                        } else {
                            if (!remoteAvatarUrl.contains("http://")) {
                                remoteAvatarUrl = "http://" + Instance().getServerIp() + ":55555/" + remoteAvatarUrl;
                            }
                        }
                        String sex = bodyJson.getString("sex");
                        String area = bodyJson.getString("area");
                        String signature = bodyJson.getString("signature");
                        try {
                            try {
                                signature = new String(CastUtil.hexStringToBytes(signature), "UTF-8");
                            } catch (Throwable e) {

                            }
                        } catch (Throwable e) {

                        }
                        CardMessageBody card_body = new CardMessageBody(userId, nickName, remoteAvatarUrl, sex, area,
                                signature);
                        msg.addBody(card_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (bodyType.equals("SIGNALLING")) {
                        msg = Message.createReceiveMessage(Message.Type.SIGNALLING);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        Integer signallingType = bodyJson.getInt("signallingType");
                        Integer code = bodyJson.getInt("signallingControlType");
                        String streamUrl = bodyJson.getString("streamUrl");
                        SignallingMessageBody signalling_body = new SignallingMessageBody(streamUrl,
                                SignallingMessageBody.SIGNALLING_TYPE.values()[signallingType],
                                SignallingMessageBody.SIGNALLING_CONTROL_TYPE.values()[code]);
                        msg.addBody(signalling_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                        // A non-empty msgid ends processing here with no broadcast; an empty one
                        // sends the broadcast below. Either way signalling is never stored.
                        if (!msgid.isEmpty()) {
                            return;
                        }
                        // Type extras carry a GROUP prefix, so an audio call REQUEST gives
                        // "GROUPVOICECALL", and each broadcast carries the group id and the
                        // sender.
                        switch (signalling_body.getSignallingType()) {
                            case CALL_AUDIO_CMD: {
                                switch (signalling_body.getSignallingControlType()) {
                                    case REQUEST: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVOICECALL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case REJECT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVOICECALL_REJECT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case ACCEPT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVOICECALL_ACCEPT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVOICECALL_END");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case CANCEL: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVOICECALL_CANCEL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case EXCEPTION_END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVOICECALL_EXCEPTIONEND");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    default:
                                        break;
                                }
                            }
                                break;
                            case CALL_VEDIO_CMD: {
                                switch (signalling_body.getSignallingControlType()) {
                                    case REQUEST: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVIDEOCALL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case REJECT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVIDEOCALL_REJECT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case ACCEPT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVIDEOCALL_ACCEPT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVIDEOCALL_END");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case CANCEL: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVIDEOCALL_CANCEL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case EXCEPTION_END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVIDEOCALL_EXCEPTIONEND");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    default:
                                        break;
                                }
                            }
                                break;
                            case SCREEM_SHARE_CMD: {
                                switch (signalling_body.getSignallingControlType()) {
                                    case REQUEST: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPSHARESCREEN");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case REJECT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPSHARESCREEN_REJECT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case ACCEPT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPSHARESCREEN_ACCEPT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPSHARESCREEN_END");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case CANCEL: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPSHARESCREEN_CANCEL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case EXCEPTION_END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPSHARESCREEN_EXCEPTIONEND");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    default:
                                        break;
                                }
                            }
                                break;
                            case REMOTE_CONTROL_CMD: {
                                switch (signalling_body.getSignallingControlType()) {
                                    case REQUEST: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPREMOTECONTROL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case REJECT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPREMOTECONTROL_REJECT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case ACCEPT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPREMOTECONTROL_ACCEPT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPREMOTECONTROL_END");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case CANCEL: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPREMOTECONTROL_CANCEL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case EXCEPTION_END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPREMOTECONTROL_EXCEPTIONEND");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    default:
                                        break;
                                }
                            }
                                break;
                            default:
                                break;
                        }

                        return;
                    }

                    if (msg != null) {
                        msg.atUsers = (atInfo == null ? "" : atInfo);
                    }

                    // A group not yet in groupConversationList gets a conversation named from
                    // name2Groups. If the group is not cached there, the lookup gives null, the
                    // next call throws and the message is dropped.
                    Conversation conversation = sdk.groupConversationList.get(groupid);
                    if (conversation != null) {
                        conversation.addMessage(msg);
                    } else {
                        Group group = sdk.getAllGroups().get(groupid);
                        conversation = new Conversation(group.getGroupId(), group.getGroupName(),
                                ChatType.GroupChat, 0);
                        synchronized (sdk.groupConversationList) {
                            sdk.groupConversationList.put(groupid, conversation);
                        }
                        synchronized (sdk.conversationList) {
                            sdk.conversationList.put(groupid, conversation);
                        }
                        conversation.addMessage(msg);
                    }

                    // Group mute list: a listed group id, or a null list, stops listener
                    // notification only.
                    List<String> unnotifyUserList = GroupDBWapper.getInstance().getSetting();
                    if (msg != null && unnotifyUserList != null && !unnotifyUserList.contains(groupid)) {
                        for (int i = 0; i < sdk.mNotifyListens.size(); i++)
                            sdk.mNotifyListens.get(i).onNewMsg(msg);
                    }
                }
            } catch (Throwable e) {
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as sendIncomingCallBroadcast: delivery is limited to this app's package.
     */
    private static void sendCallBroadcast(Intent intent) {
        intent.setPackage(ChatSDK.Instance().getContext().getPackageName());
        ChatSDK.Instance().getContext().sendBroadcast(intent);
    }

	/**
	 * Removes the conversation only from its type's map. conversationList, the stored records and
	 * the stored conversation row stay; the three-argument overload removes those too.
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
	 * Returns the conversation for id, creating a missing one and putting it in its type's map and
	 * in conversationList. Contacts and cached groups supply the display name, unknown ids get "",
	 * and device conversations always get the fixed device name.
	 */
	public Conversation getConversation(String id, ChatType type) {
		Conversation conversation = null;

		switch (type) {
			case Chat:
				conversation = chatConversationList.get(id);
				if (conversation == null) {
					User user = Instance().getUserByUserId(id);
					if (user != null) {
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
					conversation = g != null ? new Conversation(g.getGroupId(),
							g.getGroupName(), type, 0) : new Conversation(id, "", type, 0);
					synchronized (roomConversationList) {
						roomConversationList.put(id, conversation);
					}
					synchronized (conversationList) {
						conversationList.put(id, conversation);
					}
				}
				break;
			default:
				// Other chat types are kept in chatConversationList, and a new one here takes its
				// name from the contact or friend with this id.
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

	/**
	 * Removes a conversation everywhere: optionally its records (chat and device by user name,
	 * group by group name, ChatRoom records kept), then the stored conversation row, then the
	 * in-memory entries. Storage failures are swallowed, so the in-memory removal always happens.
	 */
	public void deleteConversation(String id, ChatType type,
								   boolean deleteMessages) {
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

	/**
	 * Rebuilds from stored conversations only when conversationList is empty; a non-empty map is
	 * returned as is. Contact and group names win over stored names. Device conversations are
	 * named with the current user whatever id they were stored with, but keyed by the stored id.
	 * ChatRoom rows go to roomConversationList and other group-like types to
	 * groupConversationList.
	 */
	public Map<String, Conversation> getAllConversations() {
		if (conversationList.size() == 0) {
			List<ConversationDBWapper.ConversationType> conversationTypes = new ArrayList<ConversationDBWapper.ConversationType>();
			try {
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
					Map<String, Conversation> typeList = conversationType.chatType == ChatType.ChatRoom
							? roomConversationList : groupConversationList;
					synchronized (typeList) {
						typeList.put(conversationType.id,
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

	public static Map<String, Role> getRoleMap() {
		return roleMap;
	}

	public long getWaitTodoCount() {
		return waitTodoCount;
	}

	public void setWaitTodoCount(long waitTodoCount) {
		this.waitTodoCount = waitTodoCount;
	}

	/**
	 * Builds the special contacts on first use; later calls return the same map and the same User
	 * objects, so unread counts set on them persist.
	 */
	public Map<String, User> getSpecialContactMap() {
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
		// These usernames are the map keys; the receive paths look up item_newsituation_circle by
		// that key to raise its unread count.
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

	/**
	 * Inserting each entry at index 0 reverses the order, so the final list is item_new_friends,
	 * item_newsituation_circle, item_friends_circle, item_my_friends, item_groups. These User
	 * objects are separate from the special contact map's, so an unread count raised there does
	 * not show here.
	 */
	private void initSpecialContactList() {
		// 添加"群聊"
		User groupUser = new User();
		groupUser.setUsername("item_groups");
		groupUser.setNick("群聊");
		groupUser.setHeader("");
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

	/**
	 * Synchronized on the singleton, while Async may replace the static field it returns.
	 */
	synchronized public UpdateTime getUpdateTime() {
		return updateTime;
	}

	/**
	 * Asks contactListener to refresh; the ACCEPT path calls this right after updating friends.
	 */
	public void freshUI() {
		if (contactListener != null)
			contactListener.onContactFresh();
	}

	/**
	 * Runs the full incremental sync in order: roles, departments, blacklist, friends, contacts,
	 * then groups. The first failing step returns false and skips the final replaceUpdateTime,
	 * though departList, blackList and both friend syncs have already passed their own markers to
	 * it.
	 */
	public synchronized boolean Async(boolean isbackGround) {
		UserDao userDao = null;
		try {
			userDao = new UserDao(this.m_context);
			// The stored markers for the current user replace the in-memory object before any step
			// runs, so each step starts from what was last written.
			updateTime = userDao.getUpdateTime(ChatSDK.getCurrentUser());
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
	 * Applies department changes since time. A row with isValid "1" is put into departmentMap and
	 * passed to saveDepartment; any other row is removed from both. The department marker advances
	 * to the largest updateTime seen, compared as strings: marker "0005" with rows "0003" and
	 * "0007" ends as "0007".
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
				UpdateTime lastTimes = Instance().getUpdateTime();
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
					// orderNO is optional; a missing or non-integer value gives order 0.
					try {
						order = jsonObject.getInt("orderNO");
					} catch (Throwable t) {
					}
					department.setDepartOrder(order);
					if (!StringUtils.isEmpty(updateTime)
							&& updateTime.compareTo(lastTimes
									.getDepartLastTime()) > 0) {
						lastTimes.setDepartLastTime(updateTime);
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
				dao.replaceUpdateTime(lastTimes);
			} catch (Throwable t) {
				return false;
			}
		} else {

			return false;
		}
		return true;
	}

	/**
	 * Full refresh: the map is cleared once the array is read and then refilled, so a failure part
	 * way leaves only the roles parsed before it.
	 */
	synchronized public static boolean roleList(String time) {

		HttpRequestionState mResponseObject = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		mResponseObject = HTTPUtil.HTTPRequstionWrapper4OA(
				"restapi/role/roleList", params, false);
		if (mResponseObject.getState()) {
			try {
				JSONArray result = mResponseObject.jsonObject.getJSONArray("obj");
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

	/**
	 * Same incremental scheme as departList for the blacklist, keyed by mobile, advancing the
	 * blacklist marker from modificationDate. Relative avatars get the server base prepended.
	 */
	public boolean blackList(String time) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("lastTime", time));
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
					String modifyTime = friends.getJSONObject(i)
							.getString("modificationDate");
					String isValid = friends.getJSONObject(i).getString(
							"isValid");
					if (!StringUtils.isEmpty(modifyTime)
							&& modifyTime.compareTo(updateTime
									.getBlackLastTime()) > 0) {
						updateTime.setBlackLastTime(modifyTime);
					}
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

	/**
	 * Server-only change; name2Blacks picks it up when a later blackList sync reports it.
	 */
	public boolean addBlackList(String username) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		HttpRequestionState mResponseObject = HTTPUtil
				.HTTPRequstionWrapper("app/addBlackList.action",
						params, false, false);
		if (mResponseObject.getState()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Server-only removal; the local blacklist stays as it is until a later sync reports the
	 * change.
	 */
	public boolean deleteBlackList(String username) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", username));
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

    // 增量更新我的其它设备消息
    public static boolean asyncMyDeviceMessage() {

        // Locks the class, the same monitor the static synchronized callbacks use, so replays do
        // not interleave with live other-device payloads.
        synchronized (ChatSDK.class) {

            // Fetches messages sent from the account's other devices since the stored marker and
            // replays each through callbackReceiveMessageFromOtherResource, so they are
            // deduplicated, acked and stored like live ones. The marker advances to the largest
            // time seen and is passed to replaceUpdateTime once after the loop.
            UserDao dao = new UserDao(ChatSDK.Instance().getContext());
            UpdateTime updateTime = ChatSDK.Instance().getUpdateTime();
            String lastTime = updateTime.getMyDeviceMessageLastTime();

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("lastTime", lastTime));

            String resource = "chat";
            params.add(new BasicNameValuePair("RESOURCE", resource));

            HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper4OA(
                    "restapi/chatmessage/asyncAllMyDeviceChatMessage",
                    params, false
            );
            if (state.getState()) {
                try {

                    JSONArray dataArr = state.jsonObject.getJSONArray("obj");
                    for (int j = 0; j < dataArr.length(); j++) {

                        String fromId = dataArr.getJSONObject(j).getString("fromId");
                        String fromResource = dataArr.getJSONObject(j).getString("fromResource");
                        String content = dataArr.getJSONObject(j).getString("content");
                        String time = dataArr.getJSONObject(j).getString("time");

                        // fromId is passed as the recipient, so a record addressed to any other
                        // user is skipped by the callback's first check.
                        ChatSDK.Instance().callbackReceiveMessageFromOtherResource(fromId, fromResource, content, time);

                        // Markers compare as strings, so a record's time only advances the marker
                        // when it sorts after the current value.
                        if (!StringUtils.isEmpty(time) && time.compareTo(updateTime.getMyDeviceMessageLastTime()) > 0)
                            updateTime.setMyDeviceMessageLastTime(time);
                    }

                    dao.replaceUpdateTime(updateTime);
                } catch (Throwable e) {
                    return false;
                }
            } else
                return false;

        }
        return true;

    }

    // 增量更新新朋友列表
    public synchronized static boolean friendList2C(String lastTime) {

        // Incremental friend sync: a row with isValid "1" replaces the cached friend, keeping its
        // online status, and is passed to saveFriend; other rows are removed from the map and
        // deleteFriend. The friend marker advances to the largest modificationDate.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("lastTime", lastTime ));

        HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper(
                "app/friendListExt2C.action",
                params,
                false,
                false
        );

        if (state.getState()) {
            try {

                UserDao dao = new UserDao(ChatSDK.Instance().getContext());
                UpdateTime updateTime = ChatSDK.Instance().getUpdateTime();
                JSONArray dataArr = state.jsonObject.getJSONArray("data");

                for (int j = 0; j < dataArr.length(); j++) {

                    User user = new User();
                    user.setUsername(dataArr.getJSONObject(j).getString("mobile"));
                    user.setNick(dataArr.getJSONObject(j).getString("name"));

                    {
                        String headUrl = dataArr.getJSONObject(j).getString("headUrl");
                        if (StringUtils.isEmpty(headUrl)
                                || headUrl.equals("null"))
                            user.avatar = "";
                        else if (headUrl.contains("http://"))
                            user.avatar = headUrl;
                        else
                            user.avatar = "http://" + ChatSDK.Instance().getServerIp() + ":55555/" + headUrl;
                    }

                    {
                        String bgUrl = dataArr.getJSONObject(j).getString("bgUrl");
                        if (StringUtils.isEmpty(bgUrl))
                            user.bgUrl = "";
                        else if (bgUrl.contains("http://"))
                            user.bgUrl = bgUrl;
                        else
                            user.bgUrl = "http://" + ChatSDK.Instance().getServerIp() + ":55555/" + bgUrl;
                    }

                    user.sex = dataArr.getJSONObject(j).getString("sex");
                    user.sign = dataArr.getJSONObject(j).getString("signature");
                    user.emailUrl = dataArr.getJSONObject(j).getString("email");
                    user.countryId = dataArr.getJSONObject(j).getString("countryId");
                    user.provinceId = dataArr.getJSONObject(j).getString("provinceId");
                    user.cityId = dataArr.getJSONObject(j).getString("cityId");
                    user.departId = dataArr.getJSONObject(j).getString("orgId");
                    user.cId = dataArr.getJSONObject(j).getString("cid");
                    user.public_emailUrl = dataArr.getJSONObject(j).getString("pubEmail");
                    user.tel = dataArr.getJSONObject(j).getString("tel");
                    // orderNO falls back to 0 when it is missing or not an integer.
                    try {
                        user.orderNO = dataArr.getJSONObject(j).getInt("orderNO");
                    } catch (Throwable e) {
                        user.orderNO = 0;
                    }

                    String modifyTime = dataArr.getJSONObject(j).getString("modificationDate");
                    String isValid = dataArr.getJSONObject(j).getString("isValid");
                    if (!StringUtils.isEmpty(modifyTime) && modifyTime.compareTo(updateTime.getFriendLastTime()) > 0)
                        updateTime.setFriendLastTime(modifyTime);

                    if (!StringUtils.isEmpty(isValid) && isValid.equals("1")) {
                        // Keeps the online status that presence callbacks set on the old object,
                        // since the new User starts with the default.
                        User oldUser = name2FriendX.get(user.getUsername());
                        if (oldUser != null)
                            user.onlineStatus = oldUser.onlineStatus;
                        name2FriendX.put(user.getUsername(), user);
                        dao.saveFriend(user);
                    } else {
                        name2FriendX.remove(user.getUsername());
                        dao.deleteFriend(user.getUsername());
                    }
                }

                dao.replaceUpdateTime(updateTime);
                return true;
            } catch (Throwable e) {
                return false;
            }
        } else
            return false;
    }

    // 增量更新通讯录
    public synchronized static boolean friendList(String lastTime) {

        // Same as friendList2C but for the contact list in name2UserX, using the contact marker
        // and the contact DAO calls.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("lastTime", lastTime ));
        HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper(
                "app/friendListExt.action",
                params,
                false,
                false
        );

        if (state.getState()) {
            try {

                UserDao dao = new UserDao(ChatSDK.Instance().getContext());
                UpdateTime updateTime = ChatSDK.Instance().getUpdateTime();
                JSONArray dataArr = state.jsonObject.getJSONArray("data");
                for (int j = 0; j < dataArr.length(); j++) {

                    User user = new User();
                    user.setUsername(dataArr.getJSONObject(j).getString("mobile"));
                    user.setNick(dataArr.getJSONObject(j).getString("name"));

                    {
                        String headUrl = dataArr.getJSONObject(j).getString("headUrl");
                        if (StringUtils.isEmpty(headUrl)
                                || headUrl.equals("null"))
                            user.avatar = "";
                        else if (headUrl.contains("http://"))
                            user.avatar = headUrl;
                        else
                            user.avatar = "http://" + ChatSDK.Instance().getServerIp() + ":55555/" + headUrl;
                    }

                    {
                        String bgUrl = dataArr.getJSONObject(j).getString("bgUrl");
                        if (StringUtils.isEmpty(bgUrl))
                            user.bgUrl = "";
                        else if (bgUrl.contains("http://"))
                            user.bgUrl = bgUrl;
                        else
                            user.bgUrl = "http://" + ChatSDK.Instance().getServerIp() + ":55555/" + bgUrl;
                    }

                    user.sex = dataArr.getJSONObject(j).getString("sex");
                    user.sign = dataArr.getJSONObject(j).getString("signature");
                    user.emailUrl = dataArr.getJSONObject(j).getString("email");
                    user.countryId = dataArr.getJSONObject(j).getString("countryId");
                    user.provinceId = dataArr.getJSONObject(j).getString("provinceId");
                    user.cityId = dataArr.getJSONObject(j).getString("cityId");
                    user.departId = dataArr.getJSONObject(j).getString("orgId");
                    user.cId = dataArr.getJSONObject(j).getString("cid");
                    user.public_emailUrl = dataArr.getJSONObject(j).getString("pubEmail");
                    user.tel = dataArr.getJSONObject(j).getString("tel");
                    try {
                        user.orderNO = dataArr.getJSONObject(j).getInt("orderNO");
                    } catch (Throwable e) {
                        user.orderNO = 0;
                    }

                    String modifyTime = dataArr.getJSONObject(j).getString("modificationDate");
                    String isValid = dataArr.getJSONObject(j).getString("isValid");
                    if (!StringUtils.isEmpty(modifyTime) && modifyTime.compareTo(updateTime.getUserLastTime()) > 0)
                        updateTime.setUserLastTime(modifyTime);

                    if (!StringUtils.isEmpty(isValid) && isValid.equals("1")) {
                        User oldUser = name2UserX.get(user.getUsername());
                        if (oldUser != null)
                            user.onlineStatus = oldUser.onlineStatus;
                        name2UserX.put(user.getUsername(), user);
                        dao.saveContact(user);
                    } else {
                        name2UserX.remove(user.getUsername());
                        dao.deleteContact(user.getUsername());
                    }
                }

                dao.replaceUpdateTime(updateTime);
                return true;
            } catch (Throwable e) {
                return false;
            }
        } else
            return false;
    }

    // 增量更新群列表
    public synchronized boolean groupList(String lastTime, boolean checkMembership) {

        // Incremental group sync. Each row updates the cached group, or one loaded from UserDao,
        // or a new one. An invalid row deletes the group, its conversation and records, and leaves
        // it natively. Members are then added or removed, the group marker advances, and a group
        // without the current user is dropped. Unlike the other syncs, replaceUpdateTime is not
        // called here.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("lastTime", lastTime ));
        HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper(
                "app/groupListV2Ext.action",
                params,
                false,
                false
        );

        if (state.getState()) {

            UserDao dao = new UserDao(ChatSDK.Instance().getContext());
            UpdateTime updateTime = ChatSDK.Instance().getUpdateTime();
            try {
                JSONArray dataArr = state.jsonObject.getJSONArray("data");
                for (int j = 0; j < dataArr.length(); j++) {

                    String groupId = dataArr.getJSONObject(j).getString("groupId");

                    // Lookup order: the in-memory cache, then UserDao, then a new Group.
                    Group group = this.name2Groups.get(groupId);

                    if (group == null) {
                        group = dao.getGroup(groupId);
                        if (group==null)
                            group = new Group();
                        group.setGroupId(groupId);
                        group.setGroupName( dataArr.getJSONObject(j).getString("groupName"));

                        {
                            String groupImg = dataArr.getJSONObject(j).getString("groupPicUrl");
                            if (StringUtils.isEmpty(groupImg)
                                    || groupImg.equals("null"))
                                groupImg = "";
                            else if (groupImg.contains("http://")) {

                            } else
                                groupImg = "http://" + ChatSDK.Instance().getServerIp() + ":55555/" + groupImg;

                            group.setGroupPicUrl(groupImg);
                        }

                        // myRole "10" marks the owner and "20" an admin; other values set neither
                        // flag.
                        String myRole = dataArr.getJSONObject(j).getString("myRole");
                        if (myRole.equals("10"))
                            group.setIsOwner(true);
                        else if (myRole.equals("20")) {
                            group.setIsAdmin(true);
                        }

                        String isValid = dataArr.getJSONObject(j).getString("isValid");
                        // An invalid group is removed from the cache and UserDao, its conversation
                        // and records are deleted, and it is left natively. Its members are not
                        // processed.
                        if (StringUtils.isEmpty(isValid) || !isValid.equals("1")) {
                            name2Groups.remove(group.getGroupId());
                            dao.deleteGroup(group.getGroupId());

                            ChatSDK.Instance().deleteConversation(group.getGroupId(), ChatType.GroupChat, true);
                            leaveGroup(group.getGroupId(), "");
                            continue;
                        }

                        // Only valid groups reach the cache.
                        this.name2Groups.put(group.getGroupId(), group);

                    } else {

                        String groupName = dataArr.getJSONObject(j).getString("groupName");
                        String groupImg = dataArr.getJSONObject(j).getString("groupPicUrl");
                        if (StringUtils.isEmpty(groupImg)
                                || groupImg.equals("null"))
                            groupImg = "";
                        else if (groupImg.contains("http://"))
                        {

                        }
                        else
                            groupImg = "http://" + ChatSDK.Instance().getServerIp() + ":55555/" + groupImg;

                        String isValid = dataArr.getJSONObject(j).getString("isValid");
                        String myRole = dataArr.getJSONObject(j).getString("myRole");
                        if (StringUtils.isEmpty(isValid) || !isValid.equals("1")) {
                            name2Groups.remove(group.getGroupId());
                            dao.deleteGroup(group.getGroupId());
                            ChatSDK.Instance().deleteConversation(group.getGroupId(), ChatType.GroupChat, true);
                            leaveGroup(group.getGroupId(), "");
                            continue;
                        }

                        // For a cached group, only the name, picture and role flags are refreshed;
                        // its members are updated below like those of a new group.
                        group.setGroupId(groupId);
                        group.setGroupName(groupName);
                        group.setGroupPicUrl(groupImg);

                        if (myRole.equals("10"))
                            group.setIsOwner(true);
                        else if(myRole.equals("20")) {
                            group.setIsAdmin(true);
                        }
                    }

                    // Each member becomes a new User. A member counts as removed when either
                    // isValid0 or isValid is not "1": isValid0 "1" with isValid "0" removes it.
                    JSONArray membersArr = dataArr.getJSONObject(j).getJSONArray("members");
                    for (int k = 0; k < membersArr.length(); k++) {

                        JSONObject memberOne = membersArr.getJSONObject(k);

                        String role = memberOne.getString("role");
                        String cid = memberOne.getString("cid");
                        String orgId = memberOne.getString("orgId");
                        String userId = memberOne.getString("userId");
                        String userName = memberOne.getString("userName");
                        String headUrl = memberOne.getString("headUrl");

                        User user = new User();
                        user.setCId(cid);
                        user.setDepartId(orgId);
                        user.setUsername(userId);
                        user.setNick(userName);
                        if (StringUtils.isEmpty(headUrl))
                            user.avatar = "";
                        else if (headUrl.contains("http://"))
                            user.avatar = headUrl;
                        else
                            user.avatar = "http://" + ChatSDK.Instance().getServerIp() + ":55555/" + headUrl;

                        user.setCountryId(memberOne.getString("countryId"));
                        user.setProvinceId(memberOne.getString("provinceId"));
                        user.setCityId(memberOne.getString("cityId"));

                        {
                            String bgUrl = memberOne.getString("bgUrl");
                            if (StringUtils.isEmpty(bgUrl))
                                user.bgUrl = "";
                            else if (bgUrl.contains("http://"))
                                user.bgUrl = bgUrl;
                            else
                                user.bgUrl = "http://" + ChatSDK.Instance().getServerIp() + ":55555/" + bgUrl;
                        }

                        user.setGroupRole(role);
                        user.setGroupCreateTime(memberOne.getString("creationDate0"));

                        String isValid0 = memberOne.getString("isValid0");
                        if (StringUtils.isEmpty(isValid0) || !isValid0.equals("1")
                                || StringUtils.isEmpty(memberOne.getString("isValid"))
                                || !memberOne.getString("isValid").equals("1")) {
                            // Removal goes to both the Group object and deleteGroupMember; an
                            // addition changes only the Group object here.
                            group.deleteMember(user);
                            dao.deleteGroupMember(group.getGroupId(), user.getUsername());
                        } else
                            group.addMember(user);

                        // Both the member's modificationDate0 and the group's updateTime feed the
                        // single group marker, which keeps the largest.
                        String modifyTime = memberOne.getString("modificationDate0");
                        if (!StringUtils.isEmpty(modifyTime)
                                && modifyTime.compareTo(updateTime.getGroupLastTime()) > 0)
                            updateTime.setGroupLastTime(modifyTime);

                    }

                    {
                        String modifyTime = dataArr.getJSONObject(j).getString("updateTime");
                        if (!StringUtils.isEmpty(modifyTime)
                                && modifyTime.compareTo(updateTime.getGroupLastTime()) > 0)
                            updateTime.setGroupLastTime(modifyTime);
                    }

                    // If the current user is not among the members, the group is dropped from the
                    // cache and left natively. With other members still present only the user's
                    // membership is deleted from UserDao, otherwise the whole group.
                    if (!group.getMembersMap().containsKey(ChatSDK.Instance().getCurrentUser())) {
                        name2Groups.remove(group.getGroupId());
                        leaveGroup(group.getGroupId(), "");

                        if (group.getMembersMap().size() > 0)
                            dao.deleteGroupMember(group.getGroupId(), ChatSDK.Instance().getCurrentUser());
                        else
                            dao.deleteGroup(group.getGroupId());
                    } else {
                        dao.updateGroup(group);
                    }
                }

                // Walks every cached group, not just those in this response. The iterator's remove
                // avoids a ConcurrentModificationException, and groups that still contain the user
                // are rejoined natively.
                if (checkMembership) {
                    // 判断我还在不在群里
                    for (Iterator<Group> it = this.name2Groups.values().iterator(); it.hasNext(); ) {
                        Group group = it.next();
                        if (!group.getMembersMap().containsKey(ChatSDK.Instance().getCurrentUser())) {
                            it.remove();
                            if (group.getMembersMap().size() > 0)
                                dao.deleteGroupMember(group.getGroupId(), ChatSDK.Instance().getCurrentUser());
                            else
                                dao.deleteGroup(group.getGroupId());
                        } else {
                            ChatSDK.Instance().joinGroup(group.getGroupId(), "");
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;

            }
        } else
            return false;
    }

    /**
     * Rejoins every cached group, but only while logined.
     */
    public synchronized void joinGroups() {
        if (ChatSDK.Instance().isLogined()) {
            for (Group group : this.name2Groups.values()) {
                ChatSDK.Instance().joinGroup(group.getGroupId(), "");
            }
        }
    }

    /**
     * Called from onConnect. joinGroup returns false unless logined, so joins only happen once the
     * state has changed.
     */
    void freshGroupState() {
        for (String gid : this.name2Groups.keySet()) {
            ChatSDK.Instance().joinGroup(gid, "");
        }
    }

    /**
     * 得到部门列表
     *
     * @return
     */
    public synchronized Map<String, Department> getAllDepartments() {
        return departmentMap;
    }

    /**
     * Loads stored contacts into memory with putAll: stored entries overwrite matching keys and
     * users held only in memory are kept. The friends, blacks, groups and departments loaders
     * below merge the same way.
     */
    public void initializeContacts2DB() {
        UserDao dao = new UserDao(m_context);
        Map<String, User> map = dao.getContactList();
        ChatSDK.Instance().setAllUsers(map);
    }

    public void initializeFriends2DB() {
        UserDao dao = new UserDao(m_context);
        Map<String, User> map = dao.getFriendList();
        ChatSDK.Instance().setAllFriends(map);
    }

    public void initializeBlacks2DB() {
        UserDao dao = new UserDao(m_context);
        Map<String, User> map = dao.getBlackList();
        ChatSDK.Instance().setAllBlacks(map);
    }

    public void initializeGroups2DB() {
        UserDao dao = new UserDao(m_context);
        Map<String, Group> map = dao.getGroupList();
        ChatSDK.Instance().putAllGroups(map);
    }

    public void initializeDeparts2DB() {
        UserDao dao = new UserDao(m_context);
        Map<String, Department> map = dao.getDepartmentList();
        ChatSDK.Instance().setAllDepartments(map);
    }

    public void setAllDepartments(Map<String, Department> departMap) {
        this.departmentMap.putAll(departMap);
    }

    public Map<String, Group> getAllGroups() {
        return name2Groups;
    }

    public void putAllGroups(Map<String, Group> groups) {
        this.name2Groups.putAll(groups);
    }

    public void putGroup(Group group) {
        this.name2Groups.put(group.getGroupId(), group);
    }

    /**
     * Case-sensitive substring search over cached group names; an empty keyName matches every
     * group. The result is a new map, so changes to it do not touch the cache.
     */
    public Map<String, Group> getAllGroups(String keyName) {
        Map<String, Group> matches = new HashMap<String, Group>();
        for (Group group : name2Groups.values()) {
            String id = group.getGroupId();
            String name = group.getGroupName();
            if (name.equals(keyName) || name.contains(keyName)) {
                matches.put(id, group);
            }
        }
        return matches;
    }

    /**
     * 得到用户联系人信息对象
     *
     * @param username String
     * @return User
     */
    public User getUserByUserId(String username) {
        // Contacts win: a user present in both maps is returned from name2UserX.
        User user = name2UserX.get(username);
        if (user == null) {
            user = name2FriendX.get(username);
        }
        return user;
    }

    public Map<String, User> getAllUsers() {
        return name2UserX;
    }

    public void setAllUsers(Map<String, User> users) {
        this.name2UserX.putAll(users);
    }

    public Map<String, User> getAllFriends() {
        return name2FriendX;
    }

    public void setAllFriends(Map<String, User> users) {
        this.name2FriendX.putAll(users);
    }

    public Map<String, User> getAllBlacks() {
        return name2Blacks;
    }

    public void setAllBlacks(Map<String, User> users) {
        this.name2Blacks.putAll(users);
    }

    public Group getGroup(String groupId) {
        return name2Groups.get(groupId);
    }

    public static String getCurrentUser() {
        return m_currentUsername;
    }

    public static void setCurrentUser(String currentUser) {
        m_currentUsername = currentUser;
    }

    public static String getCurrentPassword() {
        return m_currentPassword;
    }

	public static void setCurrentPassword(String m_currentPassword) {
		ChatSDK.m_currentPassword = m_currentPassword;
	}

	protected void initCall(ServiceConnection conn){
	}
	/**
	 * Returns the same text as INCOMING_CALL_ACTION; every incoming signalling broadcast is built
	 * with this value.
	 */
	public String getIncomingCallBroadcastAction(){
		return "com.incoming.call";
	}
	public String getOutcomingCallBroadcastAction(){
		return "com.outcoming.call";
	}

	/**
	 * Does nothing after logoutAll; otherwise sends the reconnect action through m_context.
	 */
	public void sendReconnBroadcase() {
		if(!isForceLogout){
			Intent intent = new Intent(RECONNECT_ACTION);
			m_context.sendBroadcast(intent);
		}
	}

	// 广播接收者
	public class NetworkListener extends BroadcastReceiver {
		/**
		 * Reacts only to connectivity changes, and only after init. A lost network disconnects
		 * natively when a login was active or in progress, marks the state dislogin and tells
		 * every connection listener. A restored network asks for a reconnect only when not logged
		 * in, a login was attempted, and logoutAll was not used.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			// 如果是网络状态发生变化
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

				ConnectivityManager connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				boolean isNetworkLost = false;

				if (isLoginedInitState())
					return;

				NetworkInfo activeNetInfo = connManager
						.getActiveNetworkInfo();

				// A null active network counts the same as a connection that is not connected.
				isNetworkLost = (activeNetInfo == null) ? true : !activeNetInfo
						.isConnected();

				if (isNetworkLost) {// 网络断开
					// The native disconnect is skipped when already out, but the state still
					// becomes dislogin and the listeners are still told.
					if (!isNoLogined())
						_disConnect(m_clientPtr);
					m_loginState = LoginState.dislogin;
					int sz = m_listConnectionListener.size();
					for (int i = 0; i < sz; i++) {
						m_listConnectionListener.get(i).onDisconnected(
								ChatSDKError.NET_DISCONNECT.ordinal());
					}
				} else {
					// dislogin counts as not logged in, so a drop followed by a recovery leads to
					// a reconnect broadcast.
					if (isNoLogined() && !isFirst && !isForceLogout) {// 网络连接上
						Intent reconnectIntent = new Intent(RECONNECT_ACTION);
						m_context.sendBroadcast(reconnectIntent);
					}

				}

			}
		}
	}

	/**
	 * Static listener set from an instance method; a new listener replaces the old one.
	 */
	public void setContactListener(ContactListener pContactListener) {
		contactListener = pContactListener;
	}

	public void setNewSituationListener(
			NewSituationListener pNewSituationListener) {
		newSituationListener = pNewSituationListener;
	}

	public static void addGroupChangeListener(GroupChangeListener listener) {
		m_listGroupChangeListener.add(listener);
	}

	public static void removeGroupChangeListener(GroupChangeListener listener) {
		m_listGroupChangeListener.remove(listener);
	}

	public void addConnectionListener(ConnectionListener listener) {
		m_listConnectionListener.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		m_listConnectionListener.remove(listener);
	}

	public void setMoveableListener(MoveableListener pMoveableListener) {
		moveableListener = pMoveableListener;
	}

	public MoveableListener getMoveableListener() {
		return moveableListener;
	}
	
	/**
	 * Listeners are kept in a plain list, so adding the same listener twice makes it hear each
	 * event twice.
	 */
	public void addNotifyListen(NotifyListen listen){
		mNotifyListens.add(listen);
	}
	public void removeNotifyListen(NotifyListen listen) {
		mNotifyListens.remove(listen);
	}
	
	public void addCallStateChangeListener(CallStateChangeListener listener){
		mCallStateChangeListener.add(listener);
	}
	
	public void removeCallStateChangeListener(
			CallStateChangeListener listener) {
		mCallStateChangeListener.remove(listener);
	}

	// 获取未读消息
	public int getUnreadMsgsCount() {
		synchronized (conversationList) {
			int unreadCount = 0;
			// Sums over conversationList only. The per-type maps hold the same Conversation
			// objects, so each conversation is counted once.
			for (Map.Entry<String, Conversation> entry : conversationList
					.entrySet()) {
				unreadCount += entry.getValue().getUnreadMsgCount();
			}
			return unreadCount;
		}
	}

	/**
	 * Room messages are sent without being marked in progress, unlike friend and group sends.
	 */
	private boolean sendMessage2Room(Message pMessage) {
		return _sendMessage2Room(m_clientPtr, pMessage.toName,
				pMessage.getContent());
	}

	// 依次创建 TCXLIFE/OA/<用户>/<公司> 目录
	boolean isExistOrCreateUserDir() {
		// mkdir creates one level at a time, so each parent is checked and created before the
		// next, and an existing directory counts as success.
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
		// The company level uses the cId that loginServer stored, so this needs a completed login.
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
		// With user "u1" and company "c9", the group directory is the fixed root, then
		// OA/u1/c9/group; the chat case ends in chat instead.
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
	 * Same chain without the last level; returns the company directory, or "" at the first
	 * failure.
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
	 * Creates only the root and OA levels, so it does not depend on the current user.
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
	 * Creates the native client; the handle it returns is the ptr that every other native method
	 * takes.
	 */
	public native long _newInstance();

	public native void _deleteInstance(long ptr);

	public native void _setServerIp(long ptr, String ip);

	/**
	 * token receives whatever credential setLoginInfo is given.
	 */
	public native void _setLoginInfo(long ptr, String username, String token);

	public native void _setLicenseInfo(long ptr, String token);

	/**
	 * run() treats false as a failed connect and leaves through its early exit.
	 */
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
	 * Writes fourteen profile fields to the default preferences, each with its own edit and
	 * synchronous commit, and returns true whatever the commits return.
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

	/**
	 * Returns the commit result, unlike saveUser.
	 */
	public boolean saveAboutUrl(String urlStr) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(m_context);
		return sp.edit().putString("aboutUrl", urlStr).commit();
	}

	public boolean saveFunUrl(String urlStr) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(m_context);
		return sp.edit().putString("funUrl", urlStr).commit();
	}

	/**
	 * Turns outgoing-call state broadcasts into CallStateChangeListener calls.
	 */
	public class MyCallReceiver extends BroadcastReceiver {
		/**
		 * Ignores every broadcast while not logined; synchronized on the receiver instance.
		 */
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			if (!ChatSDK.Instance().isLogined())
				return;
			if(intent.getAction().equals(getOutcomingCallBroadcastAction())){
				// callstate is compared with CallState ordinals. A missing extra reads as 0 and so
				// matches whichever state has ordinal 0; values that match no branch notify
				// nobody.
				int action = intent.getIntExtra("callstate", 0);
				String userName = intent.getStringExtra("userId");
				if (action == CallState.ACCEPTED.ordinal()) {// 拨打对方接听了
					// The listener count is read once per dispatch, so listeners added during it
					// are not called.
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
					// For a disconnected state the callerror extra picks the error passed on,
					// defaulting to 0 when absent; an error value that matches no branch notifies
					// nobody.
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
}
