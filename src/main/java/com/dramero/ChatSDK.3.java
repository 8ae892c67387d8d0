package com.dramero;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.dramero.util.PermissionTool;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChatSDK extends Thread {

    public enum LoginState {
        none, nologin, logining, logined, dislogin
    }

    private Map<String, String> settingOption = new HashMap<String, String>();

    /**
     * The login state drops to nologin at once, before the thread starts, so send and group calls
     * made after this returns are refused even before any callback runs. All reporting happens on
     * a new thread, so the static callbackDisconnect caller never waits on the HTTP check below.
     */
    public void onDisconnect(final int nErrCode) {
        m_loginState = LoginState.nologin;

        new Thread() {
            public void run() {
                // Code 3 stops here, so neither the login callback nor any connection listener
                // hears of it, though the state is already nologin.
                if (nErrCode == 3) {
                    return;
                }
                // While a login callback is held, the error goes to it only and connection
                // listeners are not told.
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
                    // With no login callback, code 1 asks the server which device holds the login
                    // before choosing between onDisconnected and onOtherDeviceLogin.
                    if (nErrCode == 1) {
                        // 检测另外一台设备是否是本机
                        String urlRequest = "app/loginDevice.action";
                        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                        HttpRequestionState requestionState = HTTPUtil
                                .HTTPRequstionWrapper(urlRequest, params,false,false);
                        // If the request fails, listeners get a plain network disconnect rather
                        // than an other-device login.
                        if (requestionState.getState() == false) {
                            for (int i = 0; i < m_listConnectionListener.size(); i++)
                                m_listConnectionListener.get(i).onDisconnected(
                                        ChatSDKError.NET_DISCONNECT.ordinal());
                            return;
                        } else {
                            // 检测设备是否是本机
                            try {
                                // A missing "data", "deviceType" or "deviceId" field throws, and
                                // the catch falls through to onOtherDeviceLogin.
                                JSONObject jsonObject = requestionState.jsonObject
                                        .getJSONObject("data");
                                String deviceType = jsonObject
                                        .getString("deviceType");
                                String deviceID = jsonObject
                                        .getString("deviceId");

                                // Only an android record is compared with this phone; any other
                                // deviceType is reported as a login elsewhere.
                                if (deviceType != null
                                        && deviceType.equals("android")) {
                                    TelephonyManager tm = (TelephonyManager) m_context
                                            .getSystemService(Context.TELEPHONY_SERVICE);
                                    String androidID = "";
                                    try {
                                        if (PermissionTool.checkPermission(
                                                m_context,
                                                Manifest.permission.READ_PHONE_STATE)) {
                                            androidID = tm.getDeviceId();
                                        } else {
                                            // Without READ_PHONE_STATE a fixed marker is compared
                                            // in place of the real device id.
                                            androidID = "NO DEVICEID";
                                        }
                                    } catch (Exception e) {

                                    }
                                    // A matching id means the server's login record is this phone,
                                    // so it counts as an ordinary disconnect.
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

                            // Reached when the request succeeded but the device was not confirmed
                            // as this phone.
                            for (int i = 0; i < m_listConnectionListener.size(); i++)
                                m_listConnectionListener.get(i).onOtherDeviceLogin();
                        }
                    } else {
                        // Any other code with no login callback becomes a network disconnect for
                        // every listener.
                        for (int i = 0; i < m_listConnectionListener.size(); i++)
                            m_listConnectionListener.get(i).onDisconnected(
                                    ChatSDKError.NET_DISCONNECT.ordinal());
                    }
                }
            }
        }.start();
    }
    
    /**
     * A throwing listener stops the remaining listeners from being called but does not reach the
     * caller.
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
     * Handle passed to every native call below.
     */
    private long m_clientPtr;
    private  DrameRoCallBack m_loginCallBack;
    /**
     * These static maps are shared by all instances, and sendMessage keys both of them by message
     * id.
     */
    private static HashMap<String, Message> m_mapMessage;
    private static List<Message> m_listMessage;
    private static HashMap<String, DrameRoCallBack> m_mapCallback;
    private Context m_context;
    List<ConnectionListener> m_listConnectionListener = new ArrayList<>();

    public static User myDevice;

    public String decryptMessage(String message) {
        return _decryptMessage(m_clientPtr, message);
    }

    public String encryptMessage(String message) {
        return _encryptMessage(m_clientPtr, message);
    }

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

    public String getUserFlag1(String key) {
        return _getUserFlag1(m_clientPtr, key);
    }

    public String getUserFlag2(String key) { return _getUserFlag2(m_clientPtr, key); }

    public String getServerFlag1() { return _getServerFlag1(m_clientPtr); }

    public String getServerFlag2() { return _getServerFlag2(m_clientPtr); }

    public String getHTTPFlag(String tag) { return _getHTTPFlag(m_clientPtr, tag); }

    /**
     * Send and group calls act only while this is logined.
     */
    private LoginState m_loginState = LoginState.none;

    public boolean disConnect()
    {
        return _disConnect(m_clientPtr);
    }


    /**
     * Static entry points forward to the Instance() singleton.
     */
    public static void callbackConnect()
    {
        Instance().onConnect();
    }

    public static void callbackDisconnect(int errorCode)
    {
        Instance().onDisconnect(errorCode);
    }

    private static ContactListener contactListener;
    private static List<NotifyListen> mNotifyListens;

    /**
     * friendReason is not sent; only the requester and group id go to the server.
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
     * Writes to the "START" preferences that SettingOption reads. commit is synchronous, so the
     * value is stored before true is returned. Any throwable, such as a null m_context, gives
     * false.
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
     * Each call re-reads the four keys into the same map field, so every caller gets the same map
     * instance. A key that was never set is stored as an empty string.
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
     * Decline goes through the native client, whereas agree and add use HTTP.
     */
    public boolean declineFriend(String username, String groupid, String friendReason) {
        return _declineFriend(m_clientPtr, username, groupid, friendReason);
    }

    //添加好友
    public boolean addFriend(String username, String groupid, String friendReason) {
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
        // Only the user id is sent; groupid and friendReason are ignored.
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
        // Only the username is sent.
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
        // onContactAdded takes a list, so the single name is wrapped; datetime is unused.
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



    public static void callbackDeletedFriend(String inviter, String message) {
        if(contactListener != null){
            List<String> friendList = new ArrayList<String>();
            friendList.add(inviter);
            contactListener.onContactDeleted(friendList);
        }
    }


    public  boolean createGroup(String chatRoomName) {
        // The group id is the current user name with the room name appended, e.g. "u1" and "team"
        // give "u1team". It is built before the login check runs.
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
        // The same prefixing applies here; reason is not passed on.
        String newGrpid = getCurrentUser() + groupName;
        if(m_loginState!=LoginState.logined) { return false; }

        if(_createGroupAndMembers(m_clientPtr, newGrpid, users)) {
            return true;
        }
        else
            return false;
    }


    public  boolean changeGroupName(String chatRoomId, String newName){
        if(m_loginState!=LoginState.logined) {return false;}

        if(_changeGroupName(m_clientPtr, chatRoomId, newName)) {
            // The cached group is renamed only after the native call succeeds, and chatRoomId must
            // already be in getAllGroups or this line throws.
            getAllGroups().get(chatRoomId).setGroupName(newName);
            return true;
        }
        else
            return false;
    }

    public  synchronized boolean joinGroup(String roomId, String reason){
        if(m_loginState!=LoginState.logined) {return false;}

        if(_joinGroup(m_clientPtr, roomId, reason)) {          return true;

        }else{
            return false;
        }
    }
    public boolean agreeGroup(String roomId, String reason) {
        if(m_loginState!=LoginState.logined) {return false;}

        if(_agreeGroup(m_clientPtr, roomId, reason)) {          return true;
        }else{
            return false;
        }
    }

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

    public static void callbackInvitedGroup(String secret, String inviter, String m_strGroupName) {
        // The invitation arguments are unused; instead the whole group list is refreshed from the
        // last group update time.
        UpdateTime updateTime = Instance().getUpdateTime();
        Instance().groupList(updateTime.getGroupLastTime(),true);
    }


    public synchronized boolean sendMessage(Message message, DrameRoCallBack callback) {
        if (m_loginState != LoginState.logined)
            return false;

        // The message and its callback are registered before sending, so they stay registered even
        // when the send returns false or the chat type is unhandled. A repeated id replaces the
        // earlier map entries, but the list gets another entry.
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
            // Unhandled chat types return false.
            default:
                break;
        }
        return isSuccess;
    }

    public boolean sendMessage2Friend(Message message) {
        // INPROGRESS is set before the native call and stays set even if that call fails.
        message.status = Message.Status.INPROGRESS ;
        return _sendMessage2Friend(m_clientPtr, message.toName, message.getContent());
    }

    public boolean sendMessage2OtherResource(Message message) {
        message.status = Message.Status.INPROGRESS ;
        // "pc" is the resource name used for all other-resource traffic.
        return _sendMessage2OtherResource(m_clientPtr, message.toName, "pc", message.getContent());
    }

    public boolean ackMessage2Friend(Message message) {
        // isAcked is set before the payload is built and stays true even if the send fails.
        message.isAcked = true;
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "STATE");
            // The message is identified by its time, not its id, e.g. a msgTime of 1700000000000
            // gives "id":"1700000000000". Event is "0" here, "1" in the read acks and "-1" in the
            // rejects.
            jsonObject.put("id", String.valueOf(message.getMsgTime()));
            jsonObject.put("event", "0");
            ctx = jsonObject.toString();
        }catch (Throwable e) {
            return false;
        }
        return _ackMessage2Friend(m_clientPtr, message.fromName, ctx);
    }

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
     * Withdrawals use the same native ack call but key the id as "msgid" rather than "id".
     */
    public boolean withdrawMessage2Friend(String toName, String msgid) {
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "WITHDRAW");
            jsonObject.put("msgid", msgid);
            ctx = jsonObject.toString();
        }catch (Throwable e) {
            return false;
        }
        return _ackMessage2Friend(m_clientPtr, toName, ctx);
    }

    public boolean ackWithdrawMessage2Friend(String toName, String msgid) {
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "WITHDRAWSUCCESS");
            jsonObject.put("msgid", msgid);
            ctx = jsonObject.toString();
        }catch (Throwable e) {
            return false;
        }
        return _ackMessage2Friend(m_clientPtr, toName, ctx);
    }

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

    public boolean withdrawMessage2OtherResource(String toName, String msgid) {
        String ctx = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "WITHDRAW");
            jsonObject.put("msgid", msgid);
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
            ctx = jsonObject.toString();
        } catch (Throwable e) {
            return false;
        }
        return _sendMessage2OtherResource(m_clientPtr, toName, "pc", ctx);
    }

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
     * Rejections go through the read-ack native call with event "-1".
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
     * Logout runs before the reconnect broadcast, and the static lock keeps relogins from
     * overlapping.
     */
    public static synchronized void callbackRelogin() {
        Instance().logout(null);

        Instance().sendReconnBroadcase();
    }


    public static synchronized void callbackReceivePrecense(String username, String device, int type) {
        User user = Instance().getUserByUserId(username);
        if(user !=null){

            try {
                // type is taken as an OnlineStatus ordinal. An out-of-range value is ignored, but
                // listeners are still refreshed.
                user.onlineStatus = User.OnlineStatus.values()[type];
            } catch (Exception e) {

            }
        }
        // Listeners refresh even when the user is unknown.
        for (int i=0;i<mNotifyListens.size();i++){
            mNotifyListens.get(i).onRefreshOnlineStatus();
        }
    }


    public static synchronized void callbackReceiveMyPrecense(String username, String device, int type) {
        //自己登录或者退出
        try {
            // The "pc" device updates myDevice; any other device updates the matching user. A null
            // device or an out-of-range type for "pc" lands in the outer catch and returns without
            // refreshing listeners.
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
}
