/*
 * Covers screens reached from the contacts area: GroupsActivity, FriendListActivity leading to the
 * FriendChatActivity profile, and NewFriendsMsgActivity for friend invitations. State is put
 * straight into the SDK (groups, friends) or into the new_friends_msgs table before each screen is
 * built. Results are read from the intents that clicks start, the rows each adapter makes and the
 * status column of that table. The database is closed after every test.
 */
package com.cytenix.chatoa.activity;

import static com.cytenix.chatoa.activity.ContactsData.rows;
import static com.cytenix.chatoa.activity.ContactsData.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.friend.FriendListActivity;
import com.cytenix.chatoa.friend.NewFriendsMsgActivity;
import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.dramero.Group;
import com.dramero.User;
import com.dramero.db.DbOpenHelper;

import host.NativeChatClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import testing.OaTestBase;

/** The group list, the friend list, a profile, and answering friend invitations. */
public class ContactScreensTest extends OaTestBase {

    @After
    public void closeDb() {
        DbOpenHelper.getInstance(app).closeDB();
    }

    private static void group(String id, String name) {
        // A group is registered in the SDK before the list screen that shows it is built.
        Group group = new Group();
        group.setGroupId(id);
        group.setGroupName(name);
        ChatSDK.Instance().putGroup(group);
    }

    @Test
    public void groupListOpensGroupChatsAndNewGroup() {
        group("g1", "项目群");
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.lv_groups);
        assertEquals(Arrays.asList("项目群"), rows(list));
        tap(list, 0);
        // A group row opens a group chat and passes the type ordinal, the group id and the group
        // name under the same keys a friend chat uses.
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ChatType.GroupChat.ordinal(), chat.getIntExtra("chatType", -1));
        assertEquals("g1", chat.getStringExtra("userId"));
        assertEquals("项目群", chat.getStringExtra("userName"));

        groups.findViewById(R.id.btn_new_group).performClick();
        // The new-group screen is started for a result; the group list refreshes when that result
        // comes back.
        ShadowActivity.IntentForResult create = shadowOf(groups).getNextStartedActivityForResult();
        assertEquals(NewGroupActivity.class.getName(), create.intent.getComponent().getClassName());
        // The second group is added before the result returns, so the refresh finds both groups.
        group("g2", "新群");
        // The request intent is returned as RESULT_OK; after that the adapter counts two groups.
        shadowOf(groups).receiveResult(create.intent, Activity.RESULT_OK, null);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void friendListOpensTheProfileWhichOpensTheChat() {
        loginServer("u1");
        User friend = new User();
        friend.setUsername("u7");
        friend.setNick("孙七");
        friend.sex = "女";
        friend.sign = "天天向上";
        ChatSDK.Instance().setAllFriends(Collections.singletonMap("u7", friend));
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        ListView list = (ListView) friends.findViewById(R.id.lv_friends);
        // A friend row shows the nick, then the signature.
        assertEquals(Arrays.asList("孙七 天天向上"), rows(list));
        tap(list, 0);
        Intent profile = shadowOf(friends).getNextStartedActivity();
        assertEquals("u7", profile.getStringExtra("userId"));

        FriendChatActivity card = Robolectric.buildActivity(FriendChatActivity.class, profile).setup().get();
        // The area text ends in a space with no value after it, which is why two spaces stand
        // before 签名.
        assertEquals("孙七 账号: u7 性别: 女 地区:  签名: 天天向上",
                String.join(" ", texts(card, R.id.tv_friend_name, R.id.tv_friend_id, R.id.tv_friend_sex,
                        R.id.tv_friend_area, R.id.tv_friend_signature)));
        card.findViewById(R.id.btn_friend_chat).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ChatType.Chat.ordinal(), chat.getIntExtra("chatType", -1));
        assertEquals("u7", chat.getStringExtra("userId"));
    }

    private static String[] texts(Activity a, int... ids) {
        // Makes one string per id, in the given order; every id must name a TextView, or the cast
        // throws.
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) a.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    private void invite(String user, String reason) {
        ContentValues values = new ContentValues();
        values.put("username", user);
        values.put("reason", reason);
        // Status 0 is the unanswered state; the test later expects 1 after agreeing and 2 after
        // declining.
        values.put("status", 0);
        DbOpenHelper.getInstance(app).getWritableDatabase().insert("new_friends_msgs", null, values);
    }

    private int status(String user) {
        try (Cursor c = DbOpenHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT status FROM new_friends_msgs WHERE username = ?", new String[] {user})) {
            // Reads the first matching row; the user has to have been inserted, or getInt fails on
            // the empty cursor.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static void press(ListView list, int row, int button) {
        // Makes a fresh row view from the adapter and clicks its button, so the button's handler
        // acts on that row's entry.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
    }

    @Test
    public void invitationsAreAgreedOrDeclined() {
        connect("u1");
        invite("u8", "我是老八");
        invite("u9", "你好");
        NewFriendsMsgActivity screen = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_new_friends);
        // Newest first: u9 was inserted after u8 and appears at row 0.
        assertEquals(Arrays.asList("u9 你好 同意 拒绝", "u8 我是老八 同意 拒绝"), rows(list));

        // No reply has been set for acceptReq yet, so agreeing fails with a network toast and the
        // status stays 0.
        press(list, 1, R.id.btn_invite_agree);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("操作失败,请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(0, status("u8"));

        // With a success reply set, the same press succeeds: the row shows 已同意, and the reqmobile
        // form field carries u8.
        doc("/dramero_restapi/app/acceptReq.action", "{\"success\":true,\"msg\":\"\",\"data\":null}");
        press(list, 1, R.id.btn_invite_agree);
        waitFor(() -> rows(list).get(1).equals("u8 我是老八 已同意"));
        assertEquals("u8", server.last("/dramero_restapi/app/acceptReq.action").form.get("reqmobile"));
        assertEquals(1, status("u8"));

        // Declining sends a declineFriend through the native chat client and sets the status to 2.
        press(list, 0, R.id.btn_invite_decline);
        waitFor(() -> rows(list).get(0).equals("u9 你好 已拒绝"));
        assertEquals("declineFriend", NativeChatClient.sent().get(NativeChatClient.sent().size() - 1).kind);
        assertEquals(2, status("u9"));
    }
}
