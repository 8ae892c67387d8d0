/*
 * Before each test, u1 is connected, three colleagues are stored in department d1, and
 * NewGroupActivity is opened. save types a name, clicks save and returns whatever activity that
 * started. create then runs GroupPickContactsActivity from that intent, taps rows by nickname and
 * hands the picker's result back to the screen. After the result, the screen calls the addGroup
 * action, sends createGroupAndMembers to the chat client and keeps the group both in ChatSDK and
 * through UserDao. The database helper is closed after each test.
 */
package com.cytenix.chatoa.activity;

import static com.cytenix.chatoa.activity.ContactsData.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.dramero.ChatSDK;
import com.dramero.Group;
import com.dramero.db.DbOpenHelper;
import com.dramero.db.UserDao;

import host.NativeChatClient;
import host.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import testing.OaTestBase;

/** Creating a group: the name checks, picking members, the server call, the SDK call and the group stored. */
public class NewGroupActivityTest extends OaTestBase {

    /**
     * Used both to stub the reply and to find the screen's requests.
     */
    private static final String ADD = "/dramero_restapi/app/addGroup.action";
    private NewGroupActivity screen;

    @Before
    public void open() {
        connect("u1");
        user("u2", "张三", "d1", 1);
        user("u3", "李四", "d1", 2);
        user("u4", "王五", "d1", 3);
        screen = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
    }

    @After
    public void closeDb() {
        DbOpenHelper.getInstance(app).closeDB();
    }

    private Intent save(String name) {
        ((EditText) screen.findViewById(R.id.edit_group_name)).setText(name);
        screen.findViewById(R.id.btn_save_group).performClick();
        // Returns the intent the click started, if any.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Saves the name, picks the named contacts in GroupPickContactsActivity and hands its result back. */
    private void create(String name, String... nicks) {
        save(name);
        // The picker is started for a result. Its request intent is kept so the result can be
        // routed back to the screen.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        GroupPickContactsActivity picker = Robolectric.buildActivity(GroupPickContactsActivity.class, pick.intent)
                .setup().get();
        // The title is the trimmed name followed by ": 选择成员".
        assertEquals(name.trim() + ": 选择成员", ((TextView) picker.findViewById(R.id.tv_pick_title)).getText().toString());
        ListView list = (ListView) picker.findViewById(R.id.lv_pick_contacts);
        // Only the three stored colleagues are listed.
        assertEquals(3, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            // List items are nicknames, so rows are picked by matching them against nicks.
            if (Arrays.asList(nicks).contains(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        picker.findViewById(R.id.btn_pick_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result intent to the screen as the reply to its own request.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void nameMustBeGivenWithoutSpaces() {
        // "  " is blank once trimmed, and "my team" has an inner space. Both must bring up the
        // alert.
        for (String bad : new String[] {"  ", "my team"}) {
            Intent alert = save(bad);
            assertEquals(AlertDialog.class.getName(), alert.getComponent().getClassName());
            AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, alert).setup().get();
            assertEquals("群名不能为空或者包含空格",
                    ((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString());
            dialog.findViewById(R.id.btn_alert_ok).performClick();
            assertTrue(dialog.isFinishing());
        }
        // Outer spaces are trimmed and accepted, so "Team" is passed on as groupName.
        Intent pick = save(" Team ");
        assertEquals(GroupPickContactsActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("Team", pick.getStringExtra("groupName"));
    }

    @Test
    public void pickedMembersMakeTheGroupOnServerAndChatClient() {
        doc(ADD, "{\"success\":true,\"msg\":\"\",\"data\":null}");
        create("Team", "张三", "王五");
        // The screen finishes only after the whole creation path succeeds.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        OaServer.Request request = server.last(ADD);
        String members = request.form.get("invitedUserId");
        // Member order is not fixed, so either order is accepted.
        assertTrue(members.equals("u2,u4") || members.equals("u4,u2"));
        // The id is the creator plus the lowercased name: "u1" + "team" for "Team".
        assertEquals("u1team", request.form.get("groupId"));
        assertEquals("Team", request.form.get("groupName"));
        assertEquals("u1", request.form.get("inviteUserId"));
        NativeChatClient.Sent sent = NativeChatClient.sent().stream()
                .filter(s -> s.kind.equals("createGroupAndMembers")).findFirst().get();
        assertEquals("u1team", sent.to);
        // The chat client receives the same member string that was sent to the server.
        assertEquals(members, sent.payload);

        Group group = ChatSDK.Instance().getAllGroups().get("u1team");
        assertEquals("Team", group.getGroupName());
        assertTrue(group.getIsOwner());
        // The map holds the two picked members, u2 and u4.
        assertEquals(2, group.getMembersMap().size());
        assertEquals("Team", new UserDao(app).getGroup("u1team").getGroupName());
    }

    @Test
    public void existingGroupOrFailedServerCallMakesNoGroup() {
        Group old = new Group();
        old.setGroupId("u1team");
        old.setGroupName("team");
        ChatSDK.Instance().putGroup(old);
        // "TEAM" also yields the id u1team, which collides with the existing group, so only the
        // toast appears.
        create("TEAM", "张三");
        waitFor(() -> "已经存在该群".equals(ShadowToast.getTextOfLatestToast()));

        // Clears the groups so the next name passes the duplicate check.
        ChatSDK.Instance().getAllGroups().clear();
        // ADD is not stubbed in this test, so the server call fails.
        create("Team", "张三");
        waitFor(() -> "建群失败,请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one addGroup request was sent: none for the duplicate, and one for the attempt
        // that failed.
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals(ADD)).count());
        assertTrue(NativeChatClient.sent().stream().noneMatch(s -> s.kind.startsWith("createGroup")));
        assertTrue(ChatSDK.Instance().getAllGroups().isEmpty());
    }
}
