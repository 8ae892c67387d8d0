/*
 * Tests SearchActivity for each SearchType by opening it with an intent that carries the type's
 * ordinal, an optional userId and optional content. Local searches read contacts saved through
 * UserDao and chat records inserted through ChatRecordWapper. The server searches read paged
 * replies registered with doc and are checked through the recorded request forms. Results are read
 * from the adapter wrapped inside the list's HeaderViewListAdapter, where section captions are
 * plain strings and result rows are SearchItems. After each test the database is closed and the
 * record cache is cleared, so inserted data does not carry over to the next test.
 */
package com.cytenix.chatoa.activity;

import static com.cytenix.chatoa.activity.ContactsData.text;
import static com.cytenix.chatoa.activity.ContactsData.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cytenix.chatoa.R;
import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.dramero.Group;
import com.dramero.SearchItem;
import com.dramero.SearchType;
import com.dramero.db.ChatRecordWapper;
import com.dramero.db.DbOpenHelper;
import com.dramero.db.UserDao;
import com.wr.ui.CustomListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.OaTestBase;

/** SearchActivity by search type: local contacts and chat records, and the paged server searches. */
public class SearchActivityTest extends OaTestBase {

    /**
     * Paths for the new-friend and work-circle searches; doc registers replies on them and
     * requests() counts the calls made to them.
     */
    private static final String FRIEND = "/dramero_restapi/app/searchFriend.action";
    private static final String CIRCLE = "/dramero_restapi/app/searchCircle.action";

    @Before
    public void login() {
        loginServer("u1");
    }

    @After
    public void closeDb() {
        // Without this, contacts and chat records inserted by one test would still be there for
        // the next.
        DbOpenHelper.getInstance(app).closeDB();
        ChatRecordWapper.clear();
    }

    /**
     * The search type travels as its ordinal int, and a null userId or content is put as a null
     * extra.
     */
    private CustomListView open(SearchType type, String userId, String content) {
        Intent intent = new Intent().putExtra("searchType", type.ordinal()).putExtra("userId", userId)
                .putExtra("content", content);
        return (CustomListView) Robolectric.buildActivity(SearchActivity.class, intent).setup().get()
                .findViewById(R.id.lv_list);
    }

    /**
     * The search box sits in the list's parent view, not in the list itself; tests then wait for
     * the results that the typed text produces.
     */
    private static void type(ListView list, String text) {
        ((EditText) ((ViewGroup) list.getParent()).findViewById(R.id.et_search)).setText(text);
    }

    private static ListAdapter sections(ListView list) {
        // Unwrapping skips the header and footer, so counts cover only section captions and result
        // rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Section captions, and for each result row its name and description. */
    private static List<String> results(ListView list) {
        // A SearchItem becomes "name desc"; any other item is cast to String as a caption, so an
        // item of another type would throw ClassCastException.
        List<String> out = new ArrayList<>();
        ListAdapter a = sections(list);
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            out.add(item instanceof SearchItem ? ((SearchItem) item).getUserName() + " " + ((SearchItem) item).getDesc()
                    : (String) item);
        }
        return out;
    }

    private static void loadMore(ListView list) {
        // The last position is the footer; clicking its first child asks for the next page.
        ListAdapter all = list.getAdapter();
        ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    private long requests(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    /**
     * Writes count rows, replacing each # in rowFormat with the row number, and places them under
     * "data"; for example from 21 with count 3 it yields rows 21, 22 and 23, comma-separated.
     */
    private static String page(String rowFormat, int from, int count) {
        StringBuilder rows = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            rows.append(i > from ? "," : "").append(rowFormat.replace("#", String.valueOf(i)));
        }
        return "{\"success\":true,\"msg\":\"\",\"data\":[" + rows + "]}";
    }

    @Test
    public void contactSearchListsMatchingContacts() {
        // Only 测试员 contains 测试, so the 通讯录 section holds a single row; 王五 is saved so there is a
        // non-match to leave out.
        new UserDao(app).saveContact(user("u5", "测试员", "d1", 1));
        new UserDao(app).saveContact(user("u6", "王五", "d1", 2));
        ListView list = open(SearchType.SEARCH_CONTACT, null, null);
        type(list, "测试");
        waitFor(() -> sections(list).getCount() == 2);
        assertEquals(Arrays.asList("通讯录", "测试员 测试员的签名"), results(list));
    }

    @Test
    public void historySearchesListFriendAndGroupRecords() {
        // u2 is given the name 张三 while u3 is given none, so the friend rows show 张三 and the bare
        // id u3.
        user("u2", "张三", "d1", 1);
        Group group = new Group();
        group.setGroupId("g1");
        group.setGroupName("项目群");
        ChatSDK.Instance().putGroup(group);
        ChatRecordWapper records = ChatRecordWapper.getInstance();
        records.insertRecordByUserName("u2", text("u2", "u1", "明天开会", 1000, ChatType.Chat));
        records.insertRecordByUserName("u3", text("u3", "u1", "开会地点", 2000, ChatType.Chat));
        records.insertGroupRecordByUserName("g1", text("u2", "g1", "开会通知", 3000, ChatType.GroupChat));

        ListView all = open(SearchType.SEARCH_AllHISTORY, null, null);
        type(all, "开会");
        // Five entries: two captions, two friend records and one group record, with the group row
        // named from the group passed to putGroup.
        waitFor(() -> sections(all).getCount() == 5);
        assertEquals(Arrays.asList("好友聊天记录", "张三 明天开会", "u3 开会地点", "群聊天记录", "项目群 开会通知"),
                results(all));

        // In a single-friend search, userId limits the records to u2 and content supplies the
        // query, so u3's 开会地点 is left out.
        ListView friend = open(SearchType.SEARCH_FRIEND_HISTORY, "u2", "开会");
        waitFor(() -> sections(friend).getCount() == 2);
        assertEquals(Arrays.asList("好友聊天记录", "张三 明天开会"), results(friend));

        ListView inGroup = open(SearchType.SEARCH_GROUP_HISTORY, "g1", "通知");
        waitFor(() -> sections(inGroup).getCount() == 2);
        assertEquals(Arrays.asList("群聊天记录", "项目群 开会通知"), results(inGroup));
    }

    @Test
    public void newFriendSearchPagesThroughTheServer() {
        String row = "{\"mobile\":\"m#\",\"name\":\"张#\",\"headUrl\":\"\",\"signature\":\"签名#\"}";
        doc(FRIEND, page(row, 1, 20));
        ListView list = open(SearchType.SEARCH_NEWFRIEND, null, null);
        type(list, "张");
        // Twenty rows plus the 搜索新的朋友 caption gives 21; a full page of 20 leaves room for another.
        waitFor(() -> sections(list).getCount() == 21);
        assertEquals("搜索新的朋友", results(list).get(0));
        // A new-friend row is expected to show 昵称: before the name, followed by the signature.
        assertEquals("昵称:张1 签名1", results(list).get(1));
        assertEquals("1", server.last(FRIEND).form.get("page"));
        assertEquals("20", server.last(FRIEND).form.get("pageSize"));
        assertEquals("张", server.last(FRIEND).form.get("userName"));

        doc(FRIEND, page(row, 21, 3));
        // The second reply holds only 3 rows, so 21 + 3 = 24 entries; being short of 20, it is the
        // last page.
        loadMore(list);
        waitFor(() -> sections(list).getCount() == 24);
        assertEquals("2", server.last(FRIEND).form.get("page"));
        assertEquals("昵称:张23 签名23", results(list).get(23));
        loadMore(list);
        idle();
        // After the short page, a further load-more sends no request, so the friend endpoint still
        // counts 2 calls.
        assertEquals(2, requests(FRIEND));

        ((CustomListView) list).startRefreshUp();
        // The refresh asks for page 1 again, but the registered reply still holds the 3 rows, so
        // the list drops to the caption plus 3 = 4.
        waitFor(() -> sections(list).getCount() == 4);
        assertEquals("1", server.last(FRIEND).form.get("page"));
    }

    @Test
    public void workCircleSearchFromTheContactListPagesThroughTheServer() {
        // Every work-circle row is posted by u2, so each row shows the name 张三.
        user("u2", "张三", "d1", 1);
        String row = "{\"id\":\"t#\",\"talk\":\"测试#\",\"userId\":\"u2\",\"pubtime\":\"2024-05-01\","
                + "\"pics\":\"up/a#.jpg,http://img/b.jpg\",\"praises\":[{\"remarks\":\"李四\",\"userId\":\"u3\"}],"
                + "\"comments\":[{\"talkId\":\"t#\",\"userId\":\"u1\",\"replyTo\":\"\",\"comments\":\"好\",\"pubtime\":\"x\"}]}";
        doc(CIRCLE, page(row, 1, 20));
        // For SEARCH_WORKRING the query is passed in the userId extra, and the activity is
        // expected to send it as content without any typing.
        ListView list = open(SearchType.SEARCH_WORKRING, "测试", null);
        waitFor(() -> sections(list).getCount() == 21);
        assertEquals("测试", server.last(CIRCLE).form.get("content"));
        assertEquals("1", server.last(CIRCLE).form.get("page"));
        assertEquals(Arrays.asList("搜索工作圈", "张三 测试1"), results(list).subList(0, 2));
        assertEquals("t1", ((SearchItem) sections(list).getItem(1)).talkId);
        // mapFriendRing is static and keyed by talk id, with one entry per row of the page;
        // relative picture paths are expected to become full URLs on the server base, and praise
        // names are taken from remarks.
        assertEquals(20, SearchActivity.mapFriendRing.size());
        assertEquals("http://127.0.0.1:55555/up/a1.jpg", SearchActivity.mapFriendRing.get("t1").getUi().get(0).getUrls());
        assertEquals("李四", SearchActivity.mapFriendRing.get("t1").praises.get(0).name);

        doc(CIRCLE, page(row, 21, 1));
        loadMore(list);
        waitFor(() -> sections(list).getCount() == 22);
        assertEquals("2", server.last(CIRCLE).form.get("page"));
        assertEquals("张三 测试21", results(list).get(21));

        // Page 1 is registered again before the refresh, so the list is expected to go back from
        // 22 entries to 21.
        doc(CIRCLE, page(row, 1, 20));
        ((CustomListView) list).startRefreshUp();
        // Waiting for the third request first makes sure the 21 rows counted next come from the
        // refresh and not from an earlier load.
        waitFor(() -> requests(CIRCLE) == 3);
        waitFor(() -> sections(list).getCount() == 21);
        assertEquals("1", server.last(CIRCLE).form.get("page"));
        assertTrue(results(list).contains("张三 测试20"));
    }
}
