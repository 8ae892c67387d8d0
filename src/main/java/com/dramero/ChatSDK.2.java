package com.dramero;
import android.Manifest;
import android.content.Context;
import android.content.ServiceConnection;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dramero.bean.Advert;
import com.dramero.bean.Permission;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSDK extends Thread {

    public enum LoginState {none, nologin, logining, logined, dislogin};

    private static Map<String, Conversation> conversationList;
    private static Map<String, Conversation> chatConversationList;
    private static Map<String, Conversation> deviceConversationList;
    private static Map<String, Conversation> groupConversationList;

    /**
     * 联系人的集合（key:账号 ,value:User类型）
     * */
    static  Map<String, User> name2UserX;
    static  Map<String, User> name2FriendX;
    static  Map<String, Group> name2Groups;
    static Map<String, Department> departmentMap;
    public static User myDevice;

    /**
     * 新权限集合
     * */
    public static final Map<String,Permission> permissionId2permissionMap = new HashMap<>();

    private static String m_currentUsername = "";
    private static String m_currentPassword;

    private long m_clientPtr; // 客户端的句柄
    private boolean m_recvThreadRunning = false; // 指示消息接收线程是否运行
    private LoginState m_loginState = LoginState.none; // 标志是否在登录状态
    private DrameRoCallBack m_loginCallBack;

    private Context m_context;

    Thread m_thread = null;
    boolean isFirst = true;

    public void login(final String username, final String password, DrameRoCallBack callBack) {
        isForceLogout = false;
        isFirst = false;
        if ( !isNoLogined() ) {
            return;
        }
        m_loginState = LoginState.logining;
        m_loginCallBack = callBack;

        m_currentUsername = username;
        m_currentPassword = password;
        setLoginInfo(username, password);

        if (TextUtils.isEmpty(getServerIp())) {
            m_loginCallBack.onError(-1, "数字证书过期");
            m_loginState = LoginState.nologin;
            return;
        }

        if( m_thread!=null ) {
            try {
                m_thread.stop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } 
        m_thread = new Thread(this);
        m_thread.start();
    }
    
    public void initUserInfo(String username, String password) {
        m_currentUsername = username;
        m_currentPassword = password;        
        setLoginInfo(m_currentUsername, m_currentPassword);
        isFirst = false;
    }


    /**
     * 服务器服务是否强制退出
     */
    static boolean isForceLogout = false;

    public ResultState loginServer(String account,String password) {
        String pwd = MD5Util.getMD5(password);

        m_currentUsername = account;
        m_currentPassword = pwd;
        setLoginInfo(m_currentUsername, m_currentPassword);

        List<BasicNameValuePair> lv = new ArrayList<BasicNameValuePair>();
        String timestamp = String.valueOf(new Date().getTime());
        lv.add(new BasicNameValuePair("UserFlag1", Instance().getUserFlag1(timestamp)));
        lv.add(new BasicNameValuePair("UserFlag2", Instance().getUserFlag2(timestamp)));
        lv.add(new BasicNameValuePair("timestamp", timestamp));
        if (m_context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) m_context.getSystemService(this.m_context.TELEPHONY_SERVICE);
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
                if (StringUtils.isEmpty(isValid) || !isValid.equals("1")) {
                    hrs.state = false;
                    hrs.errInfo = "用户不存在";
                    return hrs;
                }

                String isNoLoginPhone = "";
                try {
                    isNoLoginPhone = hrs.jsonObject.getJSONObject("data").getString("isNoLoginPhone");
                } catch (Exception e) {}
                if (!StringUtils.isEmpty(isNoLoginPhone) && isNoLoginPhone.equals("1")) {
                    hrs.state = false;
                    hrs.errInfo = "无权限在手机端登录";
                    return hrs;
                }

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

                if (myDevice == null) {
                    User device = new User();
                    device.setUsername(getCurrentUser());
                    device.setNick("我的电脑");
                    device.setDepartId("我的设备");
                    device.setOrderNO(0);
                    myDevice = device;
                }
                
                saveUser(COMMON_DATA.myUserInfo);
                saveAboutUrl(COMMON_DATA.aboutUrl);
                saveFunUrl(COMMON_DATA.functionUrl);
                
                JSONArray array = hrs.jsonObject.getJSONObject("data").getJSONArray("listAdvert");
                List<Advert> adverts = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Advert ad = new Advert();
                    ad.setId(array.getJSONObject(i).getString("id"));
                    ad.setTitle(array.getJSONObject(i).getString("title"));
                    String photoPath = array.getJSONObject(i).getString("picUrl").replace("//", "/");
                    ad.setPicUrl("http://"+ ChatSDK.Instance().getServerIp() + ":55555/file" + photoPath);
                    ad.setContent(array.getJSONObject(i).getString("content"));
                    adverts.add(ad);
                }
                COMMON_DATA.listAvert = adverts;
            } catch (Throwable e) {}
        }
        return hrs;
    }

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
        if (m_loginState == LoginState.logined)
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
        m_loginState = LoginState.logined;
    }

    public boolean isNoLogined() {
        if (m_loginState != LoginState.logined && m_loginState != LoginState.logining)
            return true;
        else
            return false;
    }
    public boolean isLoginedInitState(){
        if(m_loginState == LoginState.none)
            return true;
        else
            return false;
    }

    private boolean running() {
        return m_recvThreadRunning;
    }

    private void setLoginInfo(String userName, String userPasswd) {
        _setLoginInfo(m_clientPtr, userName, userPasswd);
    }


    public boolean logout(DrameRoCallBack callBack) {
        m_loginCallBack = callBack;
        if (m_loginState != LoginState.logined) {
            if (callBack != null) callBack.onError(0, "");
            return true;
        }
        m_loginState = LoginState.nologin;
        return _disConnect(m_clientPtr);
    }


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
    public void stopCallService(){
        if(m_sc!=null)
            m_context.unbindService(m_sc);
    }
    private ServiceConnection m_sc;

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
            m_recvThreadRunning = true;
            if(isLogined())
            {
                m_recvThreadRunning = false;
                return;
            }
            if (!_connect(m_clientPtr)) {
                m_recvThreadRunning = false;
                m_thread = null;
                return;
            }
            m_recvThreadRunning = false;
            m_thread = null;
        }
    }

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
}
