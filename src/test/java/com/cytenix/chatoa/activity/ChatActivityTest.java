/*
 * Tests ChatActivity with user u1 connected and friend u2 (张三) known to the SDK. Each test opens a
 * chat through open and reads the list back as row texts through ContactsData.rows. Sent texts are
 * checked against NativeChatClient's list of sends and against the records kept in
 * ChatRecordWapper. The database and records are cleared after each test, so record counts start
 * from zero.
 */
package com.cytenix.chatoa.activity;

import static com.cytenix.chatoa.activity.ContactsData.rows;
import static com.cytenix.chatoa.activity.ContactsData.text;
import static com.cytenix.chatoa.activity.ContactsData.user;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.dramero.Group;
import com.dramero.Message;
import com.dramero.TextMessageBody;
import com.dramero.db.ChatRecordWapper;
import com.dramero.db.DbOpenHelper;

import host.NativeChatClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import testing.OaTestBase;

/** Chatting: sending a text, a received message appearing, earlier messages loaded from the records. */
public class ChatActivityTest extends OaTestBase {

    @Before
    public void login() {
        // u2 is registered in the SDK with nick 张三, so its name is available for the title and the
        // message rows.
        connect("u1");
        user("u2", "张三", "d1", 1);
    }

    @After
    public void closeDb() {
        DbOpenHelper.getInstance(app).closeDB();
        ChatRecordWapper.clear();
    }

    private ChatActivity open(ChatType type, String id, String name) {
        // The chat type travels as the enum's ordinal int, alongside the peer's id and display
        // name.
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatType", type.ordinal())
                .putExtra("userId", id).putExtra("userName", name)).setup().get();
    }

    private static List<String> messages(ChatActivity chat) {
        return rows((ListView) chat.findViewById(R.id.lv_chat));
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText(text);
        chat.findViewById(R.id.btn_chat_send).performClick();
    }

    private static NativeChatClient.Sent lastSent() {
        List<NativeChatClient.Sent> sent = NativeChatClient.sent();
        // Only the most recent send is checked; earlier sends in the same test stay in the list.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void sentTextsGoToTheFriendOrGroupAndAreKept() {
        ChatActivity chat = open(ChatType.Chat, "u2", "张三");
        assertEquals("张三", ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString());
        send(chat, "你好");
        // A message the user sent shows as a row starting with 我, and sending empties the input.
        assertEquals(Arrays.asList("我 你好"), messages(chat));
        assertEquals("friend", lastSent().kind);
        assertEquals("u2", lastSent().to);
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_input)).getText().toString());
        // The sent text is also stored under u2, where a search by its content finds exactly one
        // record.
        assertEquals(1, ChatRecordWapper.getInstance().getRecordsByAllContent("u2", "你好").size());

        Group group = new Group();
        group.setGroupId("g1");
        group.setGroupName("项目群");
        // The group is made known to the SDK before its chat opens.
        ChatSDK.Instance().putGroup(group);
        ChatActivity groupChat = open(ChatType.GroupChat, "g1", "项目群");
        send(groupChat, "大家好");
        assertEquals("group", lastSent().kind);
        assertEquals("g1", lastSent().to);
        assertEquals(1, ChatRecordWapper.getInstance().getGroupRecordsByAllContent("g1", "大家好").size());
    }

    @Test
    public void receivedMessageAppearsInTheOpenChat() {
        ChatActivity chat = open(ChatType.Chat, "u2", "张三");
        Message incoming = Message.createSendMessage(Message.Type.TXT);
        incoming.setTo("u1");
        incoming.addBody(new TextMessageBody("在吗"));
        // The message arrives through the SDK's receive callback, and the list does not show it at
        // once, so the test polls with waitFor.
        ChatSDK.callbackReceiveMessageFromFriend("u2", incoming.getContent(), "");
        waitFor(() -> messages(chat).size() == 1);
        assertEquals("张三 在吗", messages(chat).get(0));
    }

    @Test
    public void earlierMessagesLoadPageByPageAndUnreadIsCleared() {
        // Twenty-five records: message i has time i*1000 ms, so in time order they run from 消息1 to
        // 消息25.
        for (int i = 1; i <= 25; i++) {
            ChatRecordWapper.getInstance().insertRecordByUserName("u2", text("u2", "u1", "消息" + i, i * 1000L, ChatType.Chat));
        }
        // Three unread are set before opening, and opening the chat resets the count to zero.
        ChatSDK.Instance().getConversation("u2", ChatType.Chat).setUnreadMsgCount(3);
        ChatActivity chat = open(ChatType.Chat, "u2", "张三");
        assertEquals(0, ChatSDK.Instance().getConversation("u2", ChatType.Chat).getUnreadMsgCount());
        // The first page holds the latest 20 messages, 消息6 through 消息25, which leaves 25 - 20 = 5
        // older ones.
        assertEquals(20, messages(chat).size());
        assertEquals("张三 消息6", messages(chat).get(0));
        assertEquals("张三 消息25", messages(chat).get(19));

        // The earlier button loads the remaining five in front, so 消息1 becomes row 0.
        chat.findViewById(R.id.btn_chat_earlier).performClick();
        assertEquals(25, messages(chat).size());
        assertEquals("张三 消息1", messages(chat).get(0));
        // With nothing older left, a toast says so and the list stays at 25 rows.
        chat.findViewById(R.id.btn_chat_earlier).performClick();
        assertEquals("没有更早的消息", ShadowToast.getTextOfLatestToast());
        assertEquals(25, messages(chat).size());
    }
}
