/*
 * Tests contact sync and friend, black-list and group calls against a stub HTTP server and a
 * recording native chat client. Helper builders produce JSON for users, group members, groups and
 * the success envelope, and `serveContacts` registers one response for each endpoint that a full
 * sync calls. The main test runs a sync, checks the in-memory caches, checks the rows and update
 * times stored by UserDao, then clears the caches and reloads them from the database. It finishes
 * with a second sync to see the stored time sent back to the server. Other tests check that sync
 * stops at the first failure, that calls reach the right endpoints or native commands, and how
 * group-list refreshes leave or join groups.
 */
package com.dramero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dramero.db.UserDao;

import host.NativeChatClient;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import testing.OaTestBase;

/** Contact sync into the caches and UserDao, friend and black-list calls, groups. */
public class SyncTest extends OaTestBase {

    public static final String ME = "13800000001";
    /**
     * Common path prefix for the app REST endpoints on the stub server.
     */
    public static final String R = "/dramero_restapi/app/";

    /**
     * Builds one user record with a relative avatar path "h/<mobile>.png", province "44" and
     * orderNO 3; `time` becomes modificationDate and `valid` becomes isValid.
     */
    public static String user(String mobile, String name, String time, String valid) {
        return "{\"mobile\":\"" + mobile + "\",\"name\":\"" + name + "\",\"headUrl\":\"h/" + mobile + ".png\","
                + "\"bgUrl\":\"\",\"sex\":\"1\",\"signature\":\"s\",\"email\":\"\",\"countryId\":\"86\","
                + "\"provinceId\":\"44\",\"cityId\":\"4403\",\"orgId\":\"d1\",\"cid\":\"1\",\"pubEmail\":\"\",\"tel\":\"\","
                + "\"modificationDate\":\"" + time + "\",\"isValid\":\"" + valid + "\",\"orderNO\":3}";
    }

    /**
     * A member whose id is ME gets role "10", and every other member gets "30".
     */
    public static String member(String userId, String valid) {
        return "{\"role\":\"" + (userId.equals(ME) ? "10" : "30") + "\",\"cid\":\"1\",\"orgId\":\"d1\",\"userId\":\""
                + userId + "\",\"userName\":\"n" + userId + "\",\"headUrl\":\"\",\"countryId\":\"\",\"provinceId\":\"\","
                + "\"cityId\":\"\",\"bgUrl\":\"\",\"creationDate0\":\"2024-01-01\",\"isValid0\":\"1\",\"isValid\":\""
                + valid + "\",\"modificationDate0\":\"2024-01-02 00:00:00\"}";
    }

    /**
     * The members are raw JSON strings, usually built by `member`, joined into the group's members
     * array.
     */
    public static String group(String id, String valid, String... members) {
        return "{\"groupId\":\"" + id + "\",\"groupName\":\"G" + id + "\",\"groupPicUrl\":\"\",\"myRole\":\"10\","
                + "\"isValid\":\"" + valid + "\",\"updateTime\":\"2024-01-03 00:00:00\",\"members\":["
                + String.join(",", members) + "]}";
    }

    /**
     * Success envelope whose data field is a JSON array of the given items; with no items it gives
     * an empty array.
     */
    public static String data(String... items) {
        return "{\"success\":true,\"msg\":\"\",\"data\":[" + String.join(",", items) + "]}";
    }

    void serveContacts() {
        // The role list answers under "obj" rather than "data", so it cannot use the `data`
        // helper.
        doc("/dramero_admin/restapi/role/roleList", "{\"success\":true,\"msg\":\"\",\"obj\":[{\"id\":\"r1\",\"name\":\"经理\"}]}");
        doc(R + "getOrglistExt.action", data("{\"orgId\":\"d1\",\"name\":\"研发部\",\"parentOrgId\":\"0\","
                + "\"updateTime\":\"2024-01-05\",\"isValid\":\"1\",\"orderNO\":2}",
                "{\"orgId\":\"d9\",\"name\":\"旧部门\",\"parentOrgId\":\"0\",\"updateTime\":\"2024-01-04\",\"isValid\":\"0\"}"));
        doc(R + "getBlackList.action", data("{\"mobile\":\"139\",\"name\":\"黑\",\"headUrl\":\"\","
                + "\"modificationDate\":\"2024-02-01\",\"isValid\":\"1\"}"));
        doc(R + "friendListExt2C.action", data(user("137", "朋友", "2024-03-01", "1")));
        // 135 has isValid "0" and the newest modification time in this list.
        doc(R + "friendListExt.action", data(user("136", "同事", "2024-04-01", "1"), user("135", "离职", "2024-04-02", "0")));
        doc(R + "groupListV2Ext.action", data(group("g1", "1", member(ME, "1"), member("136", "1"))));
    }

    @Test
    public void asyncSyncsContactsIntoCachesAndUserDaoAndReadsThemBack() {
        loginServer(ME);
        serveContacts();
        // Async(false) returns true only when every step succeeded; with all endpoints served, the
        // whole sync is expected to complete.
        assertTrue(ChatSDK.Instance().Async(false));

        ChatSDK sdk = ChatSDK.Instance();
        assertEquals("经理", ChatSDK.getRoleMap().get("r1").roleName);
        assertEquals("研发部", sdk.getAllDepartments().get("d1").getDepartName());
        assertFalse(sdk.getAllDepartments().containsKey("d9"));
        assertTrue(sdk.getAllBlacks().containsKey("139"));
        assertEquals("朋友", sdk.getAllFriends().get("137").getNick());
        assertEquals("同事", sdk.getUserByUserId("136").getNick());
        // The relative headUrl comes back prefixed with the stub server's base address.
        assertEquals("http://127.0.0.1:55555/h/136.png", sdk.getUserByUserId("136").getAvatar());
        // The invalid user 135 is kept out of the user cache.
        assertFalse(sdk.getAllUsers().containsKey("135"));
        // Both members of g1, ME and 136, are cached.
        assertEquals(2, sdk.getGroup("g1").getMembersMap().size());

        UserDao dao = new UserDao(app);
        // The orderNO 3 set by `user` is stored in the contact row.
        assertEquals(3, dao.getContactList().get("136").getOrderNO());
        // The stored user time matches 135's modification time, so the newest time counts even
        // when that record is invalid.
        assertEquals("2024-04-02", dao.getUpdateTime(ME).getUserLastTime());
        assertEquals("2024-03-01", dao.getUpdateTime(ME).getFriendLastTime());
        assertEquals("2024-01-03 00:00:00", dao.getUpdateTime(ME).getGroupLastTime());
        // With myRole "10" in the group JSON, the stored group reads back as owned.
        assertTrue(dao.getGroup("g1").getIsOwner());
        // Filtering by a single character matches only the 136 contact, whose name contains it.
        assertEquals(1, dao.getContactList("同").size());

        // Emptying every cache first means that the values checked next can only have come from
        // the database.
        sdk.getAllUsers().clear();
        sdk.getAllFriends().clear();
        sdk.getAllBlacks().clear();
        sdk.getAllGroups().clear();
        sdk.getAllDepartments().clear();
        sdk.initializeContacts2DB();
        sdk.initializeFriends2DB();
        sdk.initializeBlacks2DB();
        sdk.initializeGroups2DB();
        sdk.initializeDeparts2DB();
        assertEquals("同事", sdk.getAllUsers().get("136").getNick());
        assertEquals("44", sdk.getAllFriends().get("137").getProvinceId());
        assertTrue(sdk.getAllBlacks().containsKey("139"));
        assertEquals("n136", sdk.getGroup("g1").getMembersMap().get("136").getNick());
        assertEquals(2, sdk.getAllDepartments().get("d1").getDepartOrder());

        // the next sync asks only for what changed since
        assertTrue(sdk.Async(false));
        // The lastTime sent is the user time stored by the first sync, so only newer records are
        // requested.
        assertEquals("2024-04-02", server.last(R + "friendListExt.action").form.get("lastTime"));
    }

    @Test
    public void asyncStopsAtTheFirstFailedStep() {
        loginServer(ME);
        serveContacts();
        // Overriding the black list with a failure after `serveContacts` shows that no friend-list
        // request follows, so the black-list step runs before the friend list and a failure stops
        // the sync there.
        doc(R + "getBlackList.action", "{\"success\":false,\"msg\":\"\"}");
        assertFalse(ChatSDK.Instance().Async(false));
        assertNull(server.last(R + "friendListExt2C.action"));
    }

    @Test
    public void friendAndBlackListCallsGoToTheServer() {
        loginServer(ME);
        String ok = "{\"success\":true,\"msg\":\"\",\"data\":{}}";
        // Each endpoint answers with an empty success object, so each call's return value depends
        // only on the server's success flag.
        for (String p : new String[] {"request", "acceptReq", "delFriend", "addBlackList", "deleteBlackList"}) {
            doc(R + p + ".action", ok);
        }
        ChatSDK sdk = ChatSDK.Instance();
        assertTrue(sdk.addFriend("137", "g", "你好"));
        assertEquals("你好", server.last(R + "request.action").form.get("reason"));
        assertTrue(sdk.agreeFriend("137", "g", ""));
        assertEquals("137", server.last(R + "acceptReq.action").form.get("reqmobile"));
        assertTrue(sdk.delFriend("137", "g", ""));
        assertEquals("137", server.last(R + "delFriend.action").form.get("userId"));
        assertTrue(sdk.addBlackList("139"));
        assertTrue(sdk.deleteBlackList("139"));
        assertEquals("139", server.last(R + "deleteBlackList.action").form.get("username"));
        // Switching addBlackList to a failing answer makes the same call return false.
        doc(R + "addBlackList.action", "{\"success\":false,\"msg\":\"no\"}");
        assertFalse(sdk.addBlackList("139", "g", ""));

        // Declining a friend goes through the native client rather than HTTP, so it needs a
        // connection first.
        connect(ME);
        assertTrue(sdk.declineFriend("137", "g", "忙"));
        assertEquals("declineFriend", NativeChatClient.sent().get(0).kind);
    }

    @Test
    public void friendRequestsAndAcceptancesReachTheContactListener() {
        loginServer(ME);
        List<String> heard = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        ChatSDK.Instance().setContactListener(new ContactListener() {
            public void onContactAdded(List<String> names) {
                heard.add("added " + names);
            }

            public void onContactDeleted(List<String> names) {
            }

            public void onContactInvited(String name, String reason) {
                heard.add("invited " + name);
            }

            public void onContactAgreed(String name) {
                heard.add("agreed " + name);
            }

            public void onContactRefused(String name) {
            }

            public void onContactFresh() {
                heard.add("fresh");
            }
        });
        doc(R + "friendListExt2C.action", data(user("137", "朋友", "2024-03-01", "1")));
        // A REQUEST message should fire onContactInvited; the wait makes sure it has arrived
        // before the next message is sent.
        ChatSDK.callbackReceiveMessageFromFriend("137", "{\"type\":\"REQUEST\"}", "");
        waitFor(() -> heard.size() == 1);
        // An ACCEPT is expected to refresh the friend list from the endpoint served above and to
        // fire onContactFresh before onContactAgreed, which accounts for two more entries.
        ChatSDK.callbackReceiveMessageFromFriend("137", "{\"type\":\"ACCEPT\"}", "");
        waitFor(() -> heard.size() == 3);
        // No wait is used here, so the added callback is expected to happen before the call
        // returns.
        ChatSDK.callbackAddedFriend("138", "");
        assertEquals(List.of("invited 137", "fresh", "agreed 137", "added [138]"), heard);
        assertEquals("朋友", ChatSDK.Instance().getAllFriends().get("137").getNick());
    }

    @Test
    public void groupCallsNeedALoginAndUseTheUserPrefixedId() {
        loginServer(ME);
        // Before `connect`, group creation returns false.
        assertFalse(ChatSDK.Instance().createGroup("team", new String[] {"136"}, ""));
        connect(ME);
        ChatSDK sdk = ChatSDK.Instance();
        assertTrue(sdk.createGroup("team", new String[] {"136", "137"}, ""));
        // Group ids take the creator's id as a prefix, so "team" becomes ME + "team".
        assertTrue(sdk.joinGroup(ME + "team", ""));
        assertTrue(sdk.leaveGroup(ME + "team", ""));
        assertEquals(List.of("createGroupAndMembers " + ME + "team 136,137", "joinGroup " + ME + "team",
                "leaveGroup " + ME + "team"), kinds());
    }

    /**
     * The first list puts ME in g1 and g2. In the second list ME is no longer a valid member of g1
     * and g2 itself is invalid, so both are expected to be left and removed from the caches. A
     * later list with a new group g3 should lead to a join.
     */
    @Test
    public void groupListDropsInvalidGroupsLeavesOnesWithoutMeAndRejoinsTheRest() {
        loginServer(ME);
        connect(ME);
        doc(R + "groupListV2Ext.action", data(group("g1", "1", member(ME, "1")), group("g2", "1", member(ME, "1"))));
        ChatSDK sdk = ChatSDK.Instance();
        assertTrue(sdk.groupList("", false));
        // Opening a g2 conversation here lets the test check afterwards that dropping the group
        // also drops its conversation.
        sdk.getConversation("g2", ChatType.GroupChat);
        // Only the commands sent after this point are compared.
        int before = kinds().size();

        doc(R + "groupListV2Ext.action", data(group("g1", "1", member(ME, "0")), group("g2", "0")));
        assertTrue(sdk.groupList("", true));
        assertTrue(sdk.getAllGroups().isEmpty());
        assertFalse(sdk.getAllConversations().containsKey("g2"));
        assertNull(new UserDao(app).getGroup("g2"));
        // `kinds()` includes the payload only when it is non-empty, so these leave commands have
        // no payload.
        assertEquals(List.of("leaveGroup g1", "leaveGroup g2"), kinds().subList(before, kinds().size()));

        doc(R + "groupListV2Ext.action", data(group("g3", "1", member(ME, "1"))));
        assertTrue(sdk.groupList("", true));
        assertTrue(kinds().get(kinds().size() - 1).startsWith("joinGroup g3"));
    }

    /**
     * Formats each recorded native command as "kind to", with " payload" appended only when the
     * payload is non-empty.
     */
    static List<String> kinds() {
        return NativeChatClient.sent().stream().map(s -> s.kind + " " + s.to + (s.payload.isEmpty() ? "" : " " + s.payload))
                .collect(Collectors.toList());
    }
}
