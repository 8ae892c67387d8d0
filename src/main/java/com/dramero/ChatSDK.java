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

public class ChatSDK extends Thread {
	
	public static final String INCOMING_CALL_ACTION = "com.incoming.call";
	public static final String OUTCOMING_CALL_ACTION = "com.outcoming.call";
	
	private static String SERVER_RESOURCE = "chat";
	
	
	private Context m_context;
	private long m_clientPtr;
	private long m_registerClientPtr;
	private boolean m_recvThreadRunning = false;
	/**
	 * none means init has not run yet. init moves the state to nologin. The other values are set
	 * through setConnectState.
	 */
	public enum LoginState {none, nologin, logining, logined, dislogin};
	private LoginState m_loginState = LoginState.none;
	private DrameRoCallBack m_loginCallBack;
	private long m_connectionTimeoutSeconds = 30;

	Thread m_thread = null;
	boolean isFirst = true;
	
	private static String m_currentUsername = "";
    private static String m_currentPassword;
	
	
	private static HashMap<String, Message> m_mapMessage = new HashMap<String, Message>();
	private static List<Message> m_listMessage = new ArrayList<Message>();
	private static HashMap<String, DrameRoCallBack> m_mapCallback = new HashMap<String, DrameRoCallBack>();
	static Map<String, Role> roleMap = new HashMap<String, Role>();
	static Map<String, Department> departmentMap = new HashMap<String, Department>();

	static Map<String, User> name2UserX = new HashMap<String, User>();
	static Map<String, User> name2FriendX = new HashMap<String, User>();
	static Map<String, User> name2Blacks = new HashMap<String, User>();
	static Map<String, Group> name2Groups = new HashMap<String, Group>();
	private static Map<String, Conversation> conversationList;
	private static Map<String, Conversation> chatConversationList;
	private static Map<String, Conversation> deviceConversationList;
	private static Map<String, Conversation> groupConversationList;
	private Map<String, Conversation> roomConversationList;
	static UpdateTime updateTime = new UpdateTime();
	private static ContactListener contactListener = null;
	private static NewSituationListener newSituationListener = null;
	static boolean isForceLogout = false;
	static List<GroupChangeListener> m_listGroupChangeListener = new ArrayList<GroupChangeListener>();
	private static List<NotifyListen> mNotifyListens = new ArrayList<NotifyListen>();
	private static List<CallStateChangeListener> mCallStateChangeListener = new ArrayList<CallStateChangeListener>();
	
	private BlackListListener m_blackListListener;
	private ContactListener m_contactListener;
	MoveableListener moveableListener;
	NetworkListener networkLisner;
	private long waitTodoCount;
	private Map<String, String> settingOption = new HashMap<String, String>();
	private Map<String, User> otherMap = new HashMap<String, User>();
	private List<User> specialContactList = new ArrayList<User>();
	
	
    private static String RECONNECT_ACTION = "com.cytenix.tcxlife.reconnect";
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
            // This key was already put earlier with the same id, so the later put overwrites it
            // with an equal value and the map keeps one entry. The same holds for the repeated
            // keys at 105/207, 146/211, 147/210 and 149/174.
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
            // Ids are not unique. This entry and the one above both map to "1000", and the
            // different keys at 148 and 175 both map to "21180", so inverting this map would lose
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
     * This map starts empty and is filled outside this class's shown code paths. Callers get the
     * live map, not a copy.
     */
    public static final Map<String, Permission> permissionId2permissionMap = new HashMap<String, Permission>();
    
    private ServiceConnection m_sc;
	static ChatSDK g_instance = null;
	static {
    	// A failed library load is only printed and not rethrown. The class still loads, and the
    	// first native call, such as _newInstance in init, then throws UnsatisfiedLinkError.
    	try {
    		System.loadLibrary("jni_chat_lib");
		}
    	catch (Throwable e) {
			e.printStackTrace();
		}
    }
	
	public static Map<String, String> getPermission2permissionIdMap() {
		// This returns the live map, and since it is a mutable HashMap, callers can change the
		// shared table.
		return permission2permissionIdMap;
	}
	
	public static Map<String, Permission> getPermissionId2permissionMap() {
		return permissionId2permissionMap;
	}
	
	/**
	 * The constructor replaces the static conversation maps. Since it is private and only Instance
	 * calls it, that happens once, when g_instance is first created.
	 */
	private ChatSDK() {
		conversationList = new HashMap<String, Conversation>();
		chatConversationList = new HashMap<String, Conversation>();
		deviceConversationList = new HashMap<String, Conversation>();
		groupConversationList = new HashMap<String, Conversation>();
	}
	
	public synchronized void setConnectState(LoginState state){
		m_loginState = state;
	}
	
	/**
	 * This creates the singleton lazily on first use. The URL helpers below call it, so they can
	 * create it too.
	 */
	public static ChatSDK Instance() {
		if (g_instance == null)
			g_instance = new ChatSDK();
		return g_instance;
	}
	
	public static String getHttpUrl(){
		return "http://" + Instance().getServerIp() + ":" + 55555;
	}
	
	public static String getHttpBaseUrl(){
		return "http://" + Instance().getServerIp() + ":" + 55555+"/dramero_restapi/";
	}
	
	public static String getHttpOABaseUrl(){
		return "http://" + Instance().getServerIp() + ":" + 55555+"/dramero_admin/";
	}
	
	public Context getContext(){
		return m_context;
	}

	public void init(Context context) {
		// The context is stored before the state check and before the thread starts, because both
		// receivers register on m_context.
		m_context = context;
		// Only the first call, made while the state is still none, creates the native client and
		// starts the receiver thread. Later calls just replace m_context.
		if (m_loginState != LoginState.none)
			return;
		m_clientPtr = _newInstance();
		Log.d("MsgClient", String.format("m_clientPtr : %d", m_clientPtr));	
		m_loginState = LoginState.nologin;
		
		// Receiver registration runs off the calling thread, and any Throwable it raises is
		// swallowed. init therefore returns with nologin set even if neither receiver got
		// registered.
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
	
	public void refreshConnection() {
	    // The listener count is read once before the loop, and listeners are called in list order.
	    int connectCount = m_listConnectionListener.size();
	    for (int i = 0 ; i < connectCount; i++) {
	    	m_listConnectionListener.get(i).onConnected();
	    }
	}
	
	public void refreshDisConnection() {
	    int connectCount = m_listConnectionListener.size();
	    for (int i = 0 ; i < connectCount; i++) {
	    	// Listeners receive the ordinal of NET_DISCONNECT, not the enum itself, so reordering
	    	// the constants in ChatSDKError changes the code every listener sees.
	    	m_listConnectionListener.get(i).onDisconnected(ChatSDKError.NET_DISCONNECT.ordinal());
	    }
	}

	boolean initLicenseInfo() {
		try {
			InputStream stream = m_context
					.getResources()
					.openRawResource(R.raw.txlife);
			byte[] buffer = new byte[1024];
			int nBytes = stream.read(buffer);
			// An empty resource returns false without touching the native client, and so does any
			// exception, including a missing resource.
			if (nBytes <= 0)
				return false;
			// The license is built only from the bytes that one read call returned, at most 1024.
			String license = new String(buffer, 0, nBytes);
			_setLicenseInfo(m_clientPtr, license);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
	
	public int getWinWidth() {
		DisplayMetrics dm;
		dm = m_context.getResources().getDisplayMetrics();
		// The pixel size is multiplied by density. For example, 1080 px at density 3.0 returns
		// 3240.
		int nWidth = (int) (dm.widthPixels * dm.density);
		return nWidth;
	}
	
	public int getWinHeight() {
		DisplayMetrics dm;
		dm = m_context.getResources().getDisplayMetrics();
		int nHeight = (int) (dm.heightPixels * dm.density);
		return nHeight;
	}
	
	/**
	 * Both refresh methods iterate this list by index, so its order decides the callback order.
	 */
	List<ConnectionListener> m_listConnectionListener = new ArrayList<ConnectionListener>();
	
	/**
	 * 注册广播事件
	 */
	protected void initNetworkListener() {
		IntentFilter intentFilter = new IntentFilter();
		// This is the platform connectivity broadcast. It is delivered only while the receiver
		// stays registered on m_context.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// An existing receiver instance is reused, so repeated calls register the same object
		// rather than a new one.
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
		IntentFilter intentFilter = new IntentFilter(ChatSDK.Instance().getOutcomingCallBroadcastAction());
		// The receiver is created once and reused. Its action comes from
		// getOutcomingCallBroadcastAction on the singleton, not from the constants above.
		if(callReceiver == null){
			callReceiver = new MyCallReceiver();
		}

		m_context.registerReceiver(callReceiver, intentFilter);
	}
}
