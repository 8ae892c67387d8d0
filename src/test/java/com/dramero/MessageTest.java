/*
 * Exercises chat messaging end to end against the NativeChatClient host. signIn logs in over HTTP
 * and IM, registers peer 137 as a friend, and installs a NotifyListen that writes each event into
 * heard as a short string. Incoming traffic is fed by calling the ChatSDK.callbackReceive entry
 * points directly, with payloads built by text. Outgoing traffic is read back from
 * NativeChatClient.sent(). Tests then check the in-memory conversation, the ChatRecordWapper and
 * ConversationDBWapper rows, and the replies the SDK sent. LocalStoreTest also uses text.
 */
package com.dramero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dramero.db.ChatRecordWapper;
import com.dramero.db.ConversationDBWapper;

import host.NativeChatClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import testing.OaTestBase;

/** Sending, receiving (friend, other resource, group), receipts, withdraw, conversations, presence, device sync. */
public class MessageTest extends OaTestBase {

    static final String ME = "13800000001";
    static final String PEER = "137";

    /** What the NotifyListen heard, in order. */
    final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void signIn() {
        loginServer(ME);
        connect(ME);
        User peer = new User();
        peer.setUsername(PEER);
        peer.setNick("朋友");
        ChatSDK.Instance().getAllUsers().put(PEER, peer);
        ChatSDK.Instance().addNotifyListen(new NotifyListen() {
            public void onNewMsg(Message m) {
                heard.add("new " + m.getFrom() + " " + ((TextMessageBody) m.getBody()).getMessage());
            }

            public void onRefreshMessages(String id, ChatType type) {
                heard.add("refresh " + id + " " + type);
            }

            public void onNewNotify(String from, String text) {
                heard.add("notify " + from + " " + text);
            }

            public void onRefreshOnlineStatus() {
                heard.add("presence");
            }
        });
    }

    /** A MsgBody payload as the peer's client sends it (SIMPLE: the body encrypted). */
    static String text(String id, String content) throws Exception {
        String body = new JSONObject().put("type", "TEXT").put("content", content).toString();
        // encryptType 1 means the body is the string from encryptMessage, so the receiver must
        // decrypt it. An empty AT mentions no one.
        return new JSONObject().put("id", id).put("AT", "").put("encryptType", "1").put("type", "MsgBody")
                .put("body", ChatSDK.Instance().encryptMessage(body)).toString();
    }

    static Group group(String id) {
        Group g = new Group();
        g.setGroupId(id);
        g.setGroupName("项目组");
        // putGroup makes the group known, so its name shows up as the conversation's user name.
        ChatSDK.Instance().putGroup(g);
        return g;
    }

    @Test
    public void sendingATextStoresItAndTheReceiptMarksItDelivered() throws Exception {
        Conversation c = ChatSDK.Instance().getConversation(PEER, ChatType.Chat);
        Message m = Message.createSendMessage(Message.Type.TXT);
        m.addBody(new TextMessageBody("你好"));
        m.setTo(PEER);
        final int[] receipts = {0};
        // The message is added to the conversation, which also stores it, before it is sent.
        c.addMessage(m);
        assertTrue(ChatSDK.Instance().sendMessage(m, new DrameRoCallBack() {
            public void onSuccess() {
                receipts[0]++;
            }

            public void onError(int code, String msg) {
            }
        }));

        NativeChatClient.Sent sent = NativeChatClient.sent().get(0);
        // A chat message goes out as kind friend to the peer, with the message id as the wire id
        // and the body encrypted.
        assertEquals("friend " + PEER, sent.kind + " " + sent.to);
        JSONObject wire = new JSONObject(sent.payload);
        assertEquals(m.getMsgId(), wire.getString("id"));
        assertEquals("你好", new JSONObject(ChatSDK.Instance().decryptMessage(wire.getString("body"))).getString("content"));

        // The host answers with a receipt, which fires the callback once and marks the message
        // delivered. The stored record may be marked a little later, hence the second wait.
        waitFor(() -> receipts[0] == 1);
        assertTrue(m.isDelivered());
        assertEquals(Message.Status.SUCCESS, m.status);
        Message stored = ChatRecordWapper.getInstance().getLastRecord(PEER).get(0);
        assertEquals("你好", ((TextMessageBody) stored.getBody()).getMessage());
        waitFor(() -> ChatRecordWapper.getInstance().getLastRecord(PEER).get(0).isDelivered);
    }

    @Test
    public void aFriendsMessageIsAckedStoredCountedAndNotified() throws Exception {
        ChatSDK.callbackReceiveMessageFromFriend(PEER, text("1700000000001", "在吗"), "");
        // The same id arrives twice; the duplicate is dropped, so the count, the notification and
        // the stored rows all stay at one.
        ChatSDK.callbackReceiveMessageFromFriend(PEER, text("1700000000001", "在吗"), "");

        Conversation c = ChatSDK.Instance().getAllConversations().get(PEER);
        assertEquals(1, c.getMsgCount());
        assertEquals(1700000000001L, c.getLastMessage().getMsgTime());
        assertEquals(List.of("new " + PEER + " 在吗"), heard);
        assertEquals(1, ChatRecordWapper.getInstance().getRecordsCount(PEER, false));
        assertEquals(1, ConversationDBWapper.getInstance().getConversation().get(0).unread);
        NativeChatClient.Sent ack = NativeChatClient.sent().get(0);
        assertEquals("ack " + PEER, ack.kind + " " + ack.to);
        // The first send is an ack: a STATE payload carrying the message id and event 0.
        assertEquals("{\"type\":\"STATE\",\"id\":\"1700000000001\",\"event\":\"0\"}", ack.payload);
        assertEquals(2, NativeChatClient.sent().size());
    }

    @Test
    public void messagesFromSomeoneNotInTheContactsAreKept() throws Exception {
        ChatSDK.callbackReceiveMessageFromFriend("135", text("1700000000040", "你好"), "");
        // A sender missing from the user list still gets a conversation. The WORKFLOW payload from
        // oa is kept too, but adds no entry to heard.
        ChatSDK.callbackReceiveMessageFromFriend("oa", new JSONObject().put("type", "WORKFLOW").put("title", "请假").toString(), "");
        assertEquals(1, ChatSDK.Instance().getAllConversations().get("135").getMsgCount());
        assertEquals(List.of("new 135 你好"), heard);
        assertEquals(1, ChatRecordWapper.getInstance().getRecordsCount("135", false));
        assertEquals(1, ChatSDK.Instance().getAllConversations().get("oa").getMsgCount());
    }

    @Test
    public void aBlockedFriendsMessageIsRejected() throws Exception {
        ChatSDK.Instance().getAllBlacks().put(PEER, new User());
        ChatSDK.callbackReceiveMessageFromFriend(PEER, text("1700000000001", "在吗"), "");
        // A blocked sender gets an ackReaded reply with event -1, and nothing is announced.
        assertEquals("ackReaded", NativeChatClient.sent().get(0).kind);
        assertTrue(NativeChatClient.sent().get(0).payload.contains("\"event\":\"-1\""));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aMessageFromMyOtherDeviceGoesToItsConversation() throws Exception {
        ChatSDK.callbackReceiveMessageFromOtherResource(ME, "pc", text("1700000000002", "来自电脑"), "");
        // Messages from another resource are taken only when the sender is the current user; the
        // one from someone is ignored.
        ChatSDK.callbackReceiveMessageFromOtherResource("someone", "pc", text("1700000000003", "x"), "");

        Conversation c = ChatSDK.Instance().getConversation("pc", ChatType.Chat2OtherResource);
        // The conversation is keyed by the resource pc, not by the sender.
        assertEquals("我的电脑", c.getUserName());
        assertEquals(1, c.getMsgCount());
        assertEquals(List.of("new pc 来自电脑"), heard);
        assertEquals("other", NativeChatClient.sent().get(0).kind);
        assertEquals(1, ChatRecordWapper.getInstance().getRecordsCount("pc", false));
    }

    @Test
    public void aGroupMessageIsStoredUnderTheGroupWithItsAtList() throws Exception {
        group("g1");
        // AT is set to my own id, and the conversation's last message keeps it in getAtUsers.
        String payload = new JSONObject(text("1700000000004", "大家好")).put("AT", ME).toString();
        ChatSDK.callbackReceiveMessageFromGroup("g1", PEER, payload, "");
        // A group message whose sender is me is not counted, stored or announced.
        ChatSDK.callbackReceiveMessageFromGroup("g1", ME, text("1700000000005", "mine"), "");

        Conversation c = ChatSDK.Instance().getConversation("g1", ChatType.GroupChat);
        assertEquals("项目组", c.getUserName());
        assertEquals(1, c.getMsgCount());
        assertEquals(ME, c.getLastMessage().getAtUsers());
        assertEquals(1, ConversationDBWapper.getInstance().getConversation().get(0).unread);
        assertEquals(List.of("new " + PEER + " 大家好"), heard);
        Message stored = ChatRecordWapper.getInstance().getGroupLastRecord("g1").get(0);
        // The stored record's user name is the group id, not the sender's id.
        assertEquals("g1", stored.getUserName());
        assertEquals(1, ChatRecordWapper.getInstance().getGroupRecordsByAllContent("g1", "大家").size());
    }

    @Test
    public void aGroupReceiptResolvesTheCallbackOnce() throws Exception {
        group("g1");
        Message m = Message.createSendMessage(Message.Type.TXT);
        m.addBody(new TextMessageBody("hi"));
        m.setChatType(ChatType.GroupChat);
        m.setTo("g1");
        final int[] receipts = {0};
        ChatSDK.Instance().getConversation("g1", ChatType.GroupChat).addMessage(m);
        assertTrue(ChatSDK.Instance().sendMessage(m, new DrameRoCallBack() {
            public void onSuccess() {
                receipts[0]++;
            }

            public void onError(int code, String msg) {
            }
        }));
        waitFor(() -> m.isDelivered());
        String read = "{\"type\":\"STATE\",\"id\":\"" + m.getMsgId() + "\",\"event\":\"1\"}";
        ChatSDK.callbackReceiveMessageFromGroup("g1", "136", read, "");
        // A read receipt from another member after delivery does not fire the callback again. It
        // marks the stored record read while the in-memory message stays unread.
        assertEquals(1, receipts[0]);
        assertFalse(m.isReaded);
        assertTrue(ChatRecordWapper.getInstance().getGroupLastRecord("g1").get(0).isReaded);
    }

    @Test
    public void aRejectedMessageFailsItsCallback() throws Exception {
        group("g1");
        // Each chat type takes the rejection through its own receive entry point. Each must fail
        // the callback with -1 and set FAIL.
        for (ChatType type : new ChatType[] {ChatType.Chat, ChatType.Chat2OtherResource, ChatType.GroupChat}) {
            Message m = Message.createSendMessage(Message.Type.TXT);
            m.addBody(new TextMessageBody("hi"));
            m.setChatType(type);
            m.setTo(type == ChatType.GroupChat ? "g1" : PEER);
            LoginTest.Result r = new LoginTest.Result();
            assertTrue(ChatSDK.Instance().sendMessage(m, r));
            String reject = "{\"type\":\"STATE\",\"id\":\"" + m.getMsgId() + "\",\"event\":\"-1\"}";
            if (type == ChatType.Chat) {
                ChatSDK.callbackReceiveMessageFromFriend(PEER, reject, "");
            } else if (type == ChatType.Chat2OtherResource) {
                ChatSDK.callbackReceiveMessageFromOtherResource(ME, "pc", reject, "");
            } else {
                ChatSDK.callbackReceiveMessageFromGroup("g1", "136", reject, "");
            }
            assertEquals(type.toString(), List.of("-1 消息被拒收"), r.get());
            assertEquals(Message.Status.FAIL, m.status);
        }
    }

    @Test
    public void messagesMadeInOneMillisecondGetTheirOwnIds() {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            Message m = Message.createSendMessage(Message.Type.TXT);
            // The id is the creation time as a string. 100 messages made in a tight loop must
            // still differ, so messages created within one millisecond get distinct times.
            assertEquals(m.getMsgId(), String.valueOf(m.getMsgTime()));
            ids.add(m.getMsgId());
        }
        assertEquals(100, ids.size());
    }

    @Test
    public void withdrawPayloadsAreAcceptedByTheReceivers() throws Exception {
        ChatSDK sdk = ChatSDK.Instance();
        ChatSDK.callbackReceiveMessageFromFriend(PEER, text("1700000000006", "说错了"), "");
        // the peer's SDK withdraws it: its payload is what this SDK sends for a withdraw
        sdk.withdrawMessage2Friend(PEER, "1700000000006");
        // The SDK's own outgoing withdraw payload is fed back in as if the peer sent it, so
        // sending and receiving must agree on the format.
        ChatSDK.callbackReceiveMessageFromFriend(PEER, last().payload, "");
        assertTrue(sdk.getConversation(PEER, ChatType.Chat).getMessageByTime(1700000000006L).isWithdrawed);
        assertTrue(ChatRecordWapper.getInstance().getLastRecord(PEER).get(0).isWithdrawed);

        group("g1");
        ChatSDK.callbackReceiveMessageFromGroup("g1", PEER, text("1700000000007", "撤回我"), "");
        sdk.withdrawMessage2Group("g1", "1700000000007");
        ChatSDK.callbackReceiveMessageFromGroup("g1", PEER, last().payload, "");
        assertTrue(sdk.getConversation("g1", ChatType.GroupChat).getMessageByTime(1700000000007L).isWithdrawed);
        // A withdraw refreshes the conversation instead of announcing a new message.
        assertTrue(heard.containsAll(List.of("refresh " + PEER + " Chat", "refresh g1 GroupChat")));
    }

    @Test
    public void conversationsAreListedPagedAndDeleted() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // Ids 1700000000011 to 1700000000015 carry the five messages m1 to m5.
            ChatSDK.callbackReceiveMessageFromFriend(PEER, text("170000000001" + i, "m" + i), "");
        }
        ChatSDK sdk = ChatSDK.Instance();
        // clear drops the in-memory state, so the conversation is rebuilt from the database with
        // its unread count and last message.
        sdk.clear();
        Conversation c = sdk.getAllConversations().get(PEER);
        assertEquals("朋友", c.getUserName());
        assertEquals(5, c.getUnreadMsgCount());
        assertEquals("m5", ((TextMessageBody) c.getLastMessage().getBody()).getMessage());
        // Loads 3 messages older than id 1700000000015, which are m4, m3 and m2. They go to the
        // front, so index 0 is m2.
        List<Message> more = c.loadMoreMsgFromDB("1700000000015", 3);
        assertEquals(3, more.size());
        assertEquals("m2", ((TextMessageBody) c.getMessage(0).getBody()).getMessage());
        assertEquals(1, ChatRecordWapper.getInstance().getRecordsByAllContent("m3").size());

        // Deleting with true empties the conversation, removes its database row and drops it from
        // the map.
        sdk.deleteConversation(PEER, ChatType.Chat, true);
        assertEquals(0, c.getAllMsgCount());
        assertTrue(ConversationDBWapper.getInstance().getConversation().isEmpty());
        assertNull(sdk.getAllConversations().get(PEER));

        group("r1");
        // A room id that matches a known group takes that group's name.
        assertEquals("项目组", sdk.getConversation("r1", ChatType.ChatRoom).getUserName());
    }

    @Test
    public void roomConversationsAreKeptApartFromGroups() throws Exception {
        ChatSDK sdk = ChatSDK.Instance();
        Conversation room = sdk.getConversation("r2", ChatType.ChatRoom); // a room not among the loaded groups
        // An unknown room has an empty name.
        assertEquals("", room.getUserName());
        Message m = Message.createReceiveMessage(Message.Type.TXT);
        m.addBody(new TextMessageBody("x"));
        m.setChatType(ChatType.ChatRoom);
        m.setMsgTime(1700000000030L);
        room.addMessage(m);

        sdk.clear();
        Conversation stored = sdk.getAllConversations().get("r2");
        assertEquals(ChatType.ChatRoom, ConversationDBWapper.getInstance().getConversation().get(0).chatType);
        // After clear, the room is reloaded from its row with type ChatRoom, and getConversation
        // returns that same object.
        assertSame(stored, sdk.getConversation("r2", ChatType.ChatRoom));
    }

    @Test
    public void everyBodyTypeIsSentAndStoredWhole() throws Exception {
        Conversation c = ChatSDK.Instance().getConversation(PEER, ChatType.Chat);
        MessageBody[] bodies = {new VoiceMessageBody("/v/1.amr", "http://h/1.amr", "1.amr", 8, 3),
                new VideoMessageBody("http://h/1.mp4", "http://h/1.jpg", "1.mp4", 9),
                new LocationMessageBody("深圳", 22.5, 114.1), new VoiceCallMessageBody(PEER, "1", "30"),
                new VideoCallMessageBody(PEER, "2", "40"),
                new SignallingMessageBody("rtmp://s", SignallingMessageBody.SIGNALLING_TYPE.CALL_VEDIO_CMD,
                        SignallingMessageBody.SIGNALLING_CONTROL_TYPE.END),
                new WorkFlowMessageBody(new JSONObject().put("title", "请假"), true)};
        for (MessageBody body : bodies) {
            Message m = Message.createSendMessage(body.getMessageBodyType());
            m.addBody(body);
            m.setTo(PEER);
            c.addMessage(m);
            // Round trip: the stored record must give back the same class and the same record
            // JSON.
            JSONObject stored = new JSONObject(body.getBody4Record(Message.EncryptType.NOENCRYPT));
            MessageBody back = ChatRecordWapper.getInstance().getLastRecord(PEER).get(0).getBody();
            assertEquals(body.getClass(), back.getClass());
            assertEquals(stored.toString(), back.getBody4Record(Message.EncryptType.NOENCRYPT));
            // The wire body, once decrypted, is the record JSON without localUrl.
            stored.remove("localUrl"); // kept on this device only
            String wire = new JSONObject(m.getContent()).getString("body");
            assertEquals(stored.toString(), ChatSDK.Instance().decryptMessage(wire));
            // Records are deleted on each pass, so getLastRecord reads the body just added.
            ChatRecordWapper.getInstance().deleteRecordsByUserName(PEER);
        }
    }

    @Test
    public void presenceUpdatesTheUserAndMyDevice() {
        // The online status is passed as an ordinal.
        ChatSDK.callbackReceivePrecense(PEER, "android", User.OnlineStatus.ONLINE.ordinal());
        assertEquals(User.OnlineStatus.ONLINE, ChatSDK.Instance().getUserByUserId(PEER).onlineStatus);
        ChatSDK.callbackReceiveMyPrecense(ME, "pc", User.OnlineStatus.ONLINE.ordinal());
        assertEquals(User.OnlineStatus.ONLINE, ChatSDK.myDevice.onlineStatus);
        // Each presence update fires onRefreshOnlineStatus once.
        assertEquals(List.of("presence", "presence"), heard);
    }

    @Test
    public void deviceMessageSyncDeliversMyOtherDevicesMessages() throws Exception {
        String path = "/dramero_admin/restapi/chatmessage/asyncAllMyDeviceChatMessage";
        doc(path, new JSONObject().put("success", true).put("msg", "").put("obj", new org.json.JSONArray()
                .put(new JSONObject().put("fromId", ME).put("fromResource", "pc")
                        .put("content", text("1700000000020", "同步")).put("time", "2024-05-01 10:00:00"))).toString());
        assertTrue(ChatSDK.asyncMyDeviceMessage());
        // The sync request asks with RESOURCE set to chat. Each returned entry is handled like a
        // message from my other device, and the time of the entry is saved as the last sync time.
        assertEquals("chat", server.last(path).form.get("RESOURCE"));
        assertEquals(List.of("new pc 同步"), heard);
        assertEquals("2024-05-01 10:00:00", ChatSDK.Instance().getUpdateTime().getMyDeviceMessageLastTime());
    }

    /**
     * The most recent payload the SDK sent, for feeding back in; it throws if nothing has been
     * sent.
     */
    static NativeChatClient.Sent last() {
        List<NativeChatClient.Sent> sent = NativeChatClient.sent();
        return sent.get(sent.size() - 1);
    }
}
