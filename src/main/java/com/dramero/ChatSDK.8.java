package com.dramero;
import android.content.Context;
import com.dramero.db.UserDao;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cached maps are static, so every instance reads and writes the same data. The methods reach
 * it through ChatSDK.Instance().
 */
public class ChatSDK extends Thread {

    private Context m_context;

    private static String m_currentUsername = "";
    private static String m_currentPassword;

    /**
     * These maps are shared by the static sync methods and the instance accessors below. Nothing
     * here copies them.
     */
    static Map<String, User> name2UserX;
    static Map<String, User> name2FriendX;
    static Map<String, User> name2Blacks;
    static Map<String, Group> name2Groups;
    static Map<String, Department> departmentMap;

    static UpdateTime updateTime;

    // 增量更新我的其它设备消息
    public static boolean asyncMyDeviceMessage() {

        // This locks ChatSDK.class, the same monitor as the static synchronized friendList2C and
        // friendList, so those three never run at the same time. The instance-synchronized methods
        // such as groupList lock the instance instead and are not excluded by this lock.
        synchronized (ChatSDK.class) {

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

                        // Each stored message is passed to the callback before the cursor advances
                        // past its time.
                        ChatSDK.Instance().callbackReceiveMessageFromOtherResource("", fromId, fromResource, content);

                        // The cursor only moves forward, and it moves by String order. Server
                        // times must therefore sort correctly as text: as plain text "100" sorts
                        // before "99", so a field that changes width would stop the cursor from
                        // advancing.
                        if (!StringUtils.isEmpty(time) && time.compareTo(updateTime.getMyDeviceMessageLastTime()) > 0)
                            updateTime.setMyDeviceMessageLastTime(time);
                    }

                    // The cursor is written to the store only after every message has been passed
                    // to the callback. An exception in any entry returns false before this line,
                    // so the stored cursor stays where it was and the batch is requested again
                    // next time.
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
    public synchronized static boolean friendList2C(String orgId) {


        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // The argument named orgId is sent as the lastTime parameter.
        params.add(new BasicNameValuePair("lastTime", orgId ));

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
                        // Unlike headUrl, the text "null" is not treated as empty here and gets
                        // the server prefix.
                        if (StringUtils.isEmpty(bgUrl))
                            user.bgUrl = "";
                        else if (bgUrl.contains("http://"))
                            user.bgUrl = bgUrl;
                        else
                            user.bgUrl = "http://" + ChatSDK.Instance().getServerIp() + ":55555/" + bgUrl;
                    }

                    // getString throws when a key is absent, which sends control to the outer
                    // catch. Entries already handled stay in the map and the store, but the cursor
                    // is not written.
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
                        // A missing or non-integer orderNO becomes 0 and does not abort the entry.
                        user.orderNO = dataArr.getJSONObject(j).getInt("orderNO");
                    } catch (Throwable e) {
                        user.orderNO = 0;
                    }

                    String modifyTime = dataArr.getJSONObject(j).getString("modificationDate");
                    String isValid = dataArr.getJSONObject(j).getString("isValid");
                    // The friend cursor advances on every entry, including entries being removed,
                    // so deletions are not fetched again.
                    if (!StringUtils.isEmpty(modifyTime) && modifyTime.compareTo(updateTime.getFriendLastTime()) > 0)
                        updateTime.setFriendLastTime(modifyTime);

                    // Only isValid equal to "1" keeps or inserts the friend. Any other value,
                    // including empty, deletes the friend from both the map and the store.
                    if (!StringUtils.isEmpty(isValid) && isValid.equals("1")) {
                        // onlineStatus is not read from the response, so it is carried over from
                        // the cached entry. Without this, every sync would reset a friend's
                        // presence.
                        User oldU = name2FriendX.get(user.getUsername());
                        if (oldU != null)
                            user.onlineStatus = oldU.onlineStatus;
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
    public synchronized static boolean friendList(String orgId) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("lastTime", orgId ));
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
                    // Same rules as friendList2C, but applied to the contacts map, the contact
                    // table and the user cursor.
                    if (!StringUtils.isEmpty(modifyTime) && modifyTime.compareTo(updateTime.getUserLastTime()) > 0)
                        updateTime.setUserLastTime(modifyTime);

                    if (!StringUtils.isEmpty(isValid) && isValid.equals("1")) {
                        // onlineStatus is not read from the response, so it is kept from the
                        // cached contact.
                        User oldU = name2UserX.get(user.getUsername());
                        if (oldU != null)
                            user.onlineStatus = oldU.onlineStatus;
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

                    // A cached group is reused so that its members and flags merge with the
                    // update. On a cache miss the group is loaded from the store, and a new one is
                    // created only if that also fails.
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

                        String myRole = dataArr.getJSONObject(j).getString("myRole");
                        // Role "10" marks the owner and "20" an admin. This method only ever sets
                        // these flags and never clears them.
                        if (myRole.equals("10"))
                            group.setIsOwner(true);
                        else if (myRole.equals("20")) {
                            group.setIsAdmin(true);
                        }

                        String isValid = dataArr.getJSONObject(j).getString("isValid");
                        // An invalid group is removed from the cache and the store, its
                        // conversation is deleted, and the group is left. Its members are not
                        // processed.
                        if (StringUtils.isEmpty(isValid) || !isValid.equals("1")) {
                            name2Groups.remove(group.getGroupId());
                            dao.deleteGroup(group.getGroupId());

                            ChatSDK.Instance().deleteConversation(group.getGroupId(), ChatType.GroupChat, true);
                            leaveGroup(group.getGroupId(), "");
                            continue;
                        }

                        // The group is cached before its members are merged, so the member changes
                        // below land on the cached object.
                        this.name2Groups.put(group.getGroupId(), group);

                    } else {

                        // The fields are read first and applied only after the validity check
                        // passes.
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

                        group.setGroupId(groupId);
                        group.setGroupName(groupName);
                        group.setGroupPicUrl(groupImg);

                        if (myRole.equals("10"))
                            group.setIsOwner(true);
                        else if(myRole.equals("20")) {
                            group.setIsAdmin(true);
                        }
                    }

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
                        // A member is dropped when either isValid0 or isValid is anything other
                        // than "1", including empty. Both the in-memory group and the stored
                        // membership row are updated.
                        if (StringUtils.isEmpty(isValid0) || !isValid0.equals("1")
                                || StringUtils.isEmpty(memberOne.getString("isValid"))
                                || !memberOne.getString("isValid").equals("1")) {
                            group.deleteMember(user);
                            dao.deleteGroupMember(group.getGroupId(), user.getUsername());
                        } else
                            group.addMember(user);

                        String modifyTime = memberOne.getString("modificationDate0");
                        if (!StringUtils.isEmpty(modifyTime)
                                && modifyTime.compareTo(updateTime.getGroupLastTime()) > 0)
                            updateTime.setGroupLastTime(modifyTime);


                    }

                    {
                        // The group cursor takes the largest of the members' modificationDate0
                        // values and the group's updateTime. The advanced value stays in the
                        // UpdateTime object, because this method does not call replaceUpdateTime.
                        String modifyTime = dataArr.getJSONObject(j).getString("updateTime");
                        if (!StringUtils.isEmpty(modifyTime)
                                && modifyTime.compareTo(updateTime.getGroupLastTime()) > 0)
                            updateTime.setGroupLastTime(modifyTime);
                    }

                    // This runs after the member merge. If the current user is no longer a key in
                    // the members map, the group leaves the cache and leaveGroup is called. The
                    // stored group is kept when other members remain, and only this user's
                    // membership row is removed. Otherwise the whole group is deleted.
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

                // This sweeps every cached group, including groups absent from this response.
                // Removal goes through the iterator so the map can be changed while it is
                // traversed. Groups that still contain the current user are joined again.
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
                // Changes already made to the cache and the store before the failure are kept.
                e.printStackTrace();
                return false;

            }
        } else
            return false;
    }


    public synchronized void joinGroups() {
        if (ChatSDK.Instance().isLogined()) {
            for (Group group : this.name2Groups.values()) {
                ChatSDK.Instance().joinGroup(group.getGroupId(), "");
            }
        }
    }

    /**
     * Unlike joinGroups, this checks neither the login state nor holds a lock while iterating the
     * group keys.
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
        // This returns the shared map itself, so callers see and make live changes.
        return departmentMap;
    }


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
        // This merges rather than replaces. Keys missing from departMap keep their old values.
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


    public Map<String, Group> getAllGroups(String keyName) {
        Map<String, Group> as = new HashMap<String, Group>();
        for (Group departInfo : name2Groups.values()) {
            String id = departInfo.getGroupId();
            String name = departInfo.getGroupName();
            // contains already covers equality. An empty keyName matches every group.
            if (name.equals(keyName) || name.contains(keyName)) {
                as.put(id, departInfo);
            }
        }
        return as;
    }

    /**
     * 得到用户联系人信息对象
     *
     * @param username String
     * @return User
     */
    public User getUserByUserId(String username) {
        // The contacts map is checked before friends, so a contact entry wins when both hold the
        // username.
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
        // This merges into the shared contact map, so entries absent from users are kept.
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

}
