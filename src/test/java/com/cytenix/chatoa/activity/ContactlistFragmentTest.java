/*
 * Tests the 通讯录 fragment hosted by MainActivity. openContacts logs in as u1 and builds a
 * department tree, with 行政部 and 研发部 at the top and 测试组 under 研发部, plus three users. It then keeps
 * the fragment's root view, so each test finds its lists inside it. The tests check the fixed
 * entry list, the organisation tree and how it reacts to SDK events, the error row shown on a lost
 * connection, and the search pop-up with its sections. Every navigation is read back as the next
 * intent MainActivity started.
 */
package com.cytenix.chatoa.activity;

import static com.cytenix.chatoa.activity.ContactsData.depart;
import static com.cytenix.chatoa.activity.ContactsData.rows;
import static com.cytenix.chatoa.activity.ContactsData.tap;
import static com.cytenix.chatoa.activity.ContactsData.text;
import static com.cytenix.chatoa.activity.ContactsData.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.friend.FriendListActivity;
import com.cytenix.chatoa.friend.NewFriendsMsgActivity;
import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.dramero.Group;
import com.dramero.SearchType;
import com.dramero.db.ChatRecordWapper;
import com.dramero.db.DbOpenHelper;
import com.dramero.db.UserDao;
import com.wr.ui.NSActivity;
import com.wr.ui.WRActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import testing.OaTestBase;

/** The 通讯录 tab: special entries, organisation tree, search pop-up and the error row, hosted by MainActivity. */
public class ContactlistFragmentTest extends OaTestBase {

    private MainActivity main;
    private View view;

    @Before
    public void openContacts() {
        loginServer("u1");
        // The order numbers sort siblings: 行政部 (0) comes before 研发部 (1).
        depart("d0", "行政部", "", 0);
        depart("d1", "研发部", "", 1);
        depart("d2", "测试组", "d1", 1);
        user("u2", "张三", "d2", 1);
        user("u3", "李四", "d1", 2);
        // 王五 has the literal text "null" as its department and cId d0, and the tree shows this
        // user under 行政部.
        user("u4", "王五", "null", 0).cId = "d0";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is looked up by its tag 通讯录, and its view exists once setup has run.
        view = main.getFragmentManager().findFragmentByTag("通讯录").getView();
    }

    @After
    public void closeDb() {
        DbOpenHelper.getInstance(app).closeDB();
        ChatRecordWapper.clear();
    }

    private ListView list(int id) {
        return (ListView) view.findViewById(id);
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void specialEntriesShowUnreadAndOpenTheirScreens() {
        ListView list = list(R.id.list);
        // An incoming invitation makes the first row show a count of 1.
        ChatSDK.callbackInvitedFriend("u9", "你好");
        idle();
        assertEquals(Arrays.asList("新的朋友 1", "新的动态", "工作圈", "我的朋友", "群聊"), rows(list));

        tap(list, 0);
        assertEquals(NewFriendsMsgActivity.class.getName(), next().getComponent().getClassName());
        // Opening the new-friends screen clears the count, so the row reads only 新的朋友.
        assertEquals("新的朋友", rows(list).get(0));
        tap(list, 1);
        Intent ns = next();
        assertEquals(NSActivity.class.getName(), ns.getComponent().getClassName());
        assertEquals("新的动态", ns.getStringExtra("title"));
        tap(list, 2);
        Intent wr = next();
        assertEquals(WRActivity.class.getName(), wr.getComponent().getClassName());
        assertEquals("u1", wr.getStringExtra("mobile"));
        // The work circle screen gets the logged-in user's id u1 as mobile, and type "0".
        assertEquals("0", wr.getStringExtra("type"));
        tap(list, 3);
        assertEquals(FriendListActivity.class.getName(), next().getComponent().getClassName());
        tap(list, 4);
        assertEquals(GroupsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void treeIsBuiltFromDepartmentsAndUsersAndOpensContacts() {
        ListView tree = list(R.id.id_tree);
        // The expanded marker "▾ " is stripped before comparing, while collapsed 测试组 keeps "▸ ".
        // Rows 0 and 1 are the own-device entries, then the departments by order, each followed by
        // its users; 李四 comes after the sub-department 测试组. Only the first seven rows are
        // compared.
        assertEquals(Arrays.asList("我的设备", "我的电脑 离线", "行政部", "王五 离线", "研发部", "▸ 测试组", "李四 离线"),
                rows(tree).subList(0, 7).stream().map(s -> s.replace("▾ ", "")).collect(Collectors.toList()));

        // Expanding 测试组 inserts its user 张三 at row 6 and pushes 李四 down one row.
        tap(tree, 5);
        assertEquals("张三 离线", rows(tree).get(6));
        tap(tree, 6);
        Intent profile = next();
        assertEquals(FriendChatActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra("userId"));
        assertEquals("张三", profile.getStringExtra("userName"));
        assertEquals("张三的签名", profile.getStringExtra("signature"));

        // 我的电脑 opens a chat with the user's own id as Chat2OtherResource.
        tap(tree, 1);
        Intent own = next();
        assertEquals(ChatActivity.class.getName(), own.getComponent().getClassName());
        assertEquals(ChatType.Chat2OtherResource.ordinal(), own.getIntExtra("chatType", -1));
        assertEquals("u1", own.getStringExtra("userId"));
    }

    @Test
    public void contactEventsRebuildTheTreeAndRedrawOnlineStates() {
        user("u6", "赵六", "d0", 1);
        // After freshUI the tree includes a user added after setup.
        ChatSDK.Instance().freshUI();
        idle();
        ListView tree = list(R.id.id_tree);
        assertTrue(rows(tree).contains("赵六 离线"));

        AtomicInteger redraws = new AtomicInteger();
        // Counts data-set change notices, to check that a presence change redraws exactly once.
        tree.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws.incrementAndGet();
            }
        });
        // A presence callback for u4 from "pc" with state 1 shows 王五 online after exactly one
        // redraw.
        ChatSDK.callbackReceivePrecense("u4", "pc", 1);
        idle();
        assertEquals(1, redraws.get());
        assertTrue(rows(tree).contains("王五 在线"));
    }

    @Test
    public void lostConnectionShowsTheErrorRowWhichOpensSettings() {
        View error = view.findViewById(R.id.rl_error_item);
        assertEquals(View.GONE, error.getVisibility());
        // A disconnect shows the error row, and a later reconnect hides it again.
        ChatSDK.Instance().refreshDisConnection();
        idle();
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        // Tapping the error row opens the system settings.
        assertEquals(Settings.ACTION_SETTINGS, next().getAction());
        ChatSDK.Instance().refreshConnection();
        idle();
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void searchPopupListsEverySectionAndOpensTheSearches() {
        user("u5", "测试员", "d1", 3);
        // u5 is also saved as a contact through UserDao, and the 联系人 section of the search finds
        // it.
        new UserDao(app).saveContact(ChatSDK.Instance().getUserByUserId("u5"));
        Group group = new Group();
        group.setGroupId("u1测试群");
        group.setGroupName("测试群");
        ChatSDK.Instance().putGroup(group);
        ChatRecordWapper.getInstance().insertRecordByUserName("u2", text("u2", "u1", "测试一下", 1000, ChatType.Chat));
        ChatRecordWapper.getInstance().insertGroupRecordByUserName("u1测试群",
                text("u3", "u1测试群", "群里测试", 2000, ChatType.GroupChat));

        view.findViewById(R.id.query).performClick();
        // The pop-up is read only after the main looper has advanced one second past the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ListView results = (ListView) content.findViewById(R.id.popup_window_lv);
        ((EditText) content.findViewById(R.id.popup_window_et_search)).setText("测试");
        assertEquals(View.VISIBLE, results.getVisibility());
        // Typing shows the result list and hides the button list.
        assertEquals(View.GONE, content.findViewById(R.id.popup_window_btnlist).getVisibility());
        // The ten rows are four sections, each a header followed by its match, plus the
        // work-circle header and its 搜索:测试 entry. The regex removes the timestamps, which begin
        // with a four-digit year, from the record rows.
        waitFor(() -> results.getAdapter().getCount() == 10);
        assertEquals(Arrays.asList("联系人", "测试员 测试员的签名", "群", "测试群", "好友聊天记录", "张三 测试一下",
                "群聊天记录", "测试群 群里测试", "搜索工作圈", "搜索:测试"),
                rows(results).stream().map(s -> s.replaceAll(" \\d{4}-.*", "")).collect(Collectors.toList()));

        // The last row, position 9, opens SearchActivity for the work circle with the typed text
        // as userId.
        results.performItemClick(null, 9, 9);
        Intent workring = next();
        assertEquals(SearchActivity.class.getName(), workring.getComponent().getClassName());
        assertEquals(SearchType.SEARCH_WORKRING.ordinal(), workring.getIntExtra("searchType", -1));
        assertEquals("测试", workring.getStringExtra("userId"));

        int[] buttons = {R.id.popup_window_tv_contactlist, R.id.popup_window_tv_record, R.id.popup_window_tv_workring};
        SearchType[] types = {SearchType.SEARCH_CONTACT, SearchType.SEARCH_AllHISTORY, SearchType.SEARCH_WORKRING};
        // Each of the three buttons opens a search of its own type, in the order listed.
        for (int i = 0; i < 3; i++) {
            content.findViewById(buttons[i]).performClick();
            assertEquals(types[i].ordinal(), next().getIntExtra("searchType", -1));
        }
        // Cancel dismisses the pop-up.
        content.findViewById(R.id.popup_window_tv_cancel).performClick();
        assertFalse(popup.isShowing());
    }
}
