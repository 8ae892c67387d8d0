/*
 * Drives the net disk screens through the local OA server. api stubs a restapi path with a success
 * envelope, row builds one list entry, open launches a screen with a title and an optional type,
 * and the list helpers read and tap rows of R.id.zhou_file_listView. Folder tests check the FILEID
 * and isUp form fields sent with each load, the "..." row added inside a folder, and the icon
 * picked from the file extension. permissions serves a permission list and loads it into ChatSDK,
 * so the grid tests can check which entries MainActivity and NetDiskActivity show and which screen
 * each entry opens.
 */
package com.cytenix.chatoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dramero.ChatSDK;
import com.cytenix.chatoa.R;

import host.OaServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import testing.OaTestBase;

/** The net disk grid and its three file screens against the stand-in OA server. */
public class FileScreensTest extends OaTestBase {

    private void api(String path, String obj) {
        // Each call replaces what the path served before. That is why a stub set just before a tap
        // is the reply the tap's load receives.
        doc("/dramero_admin/restapi/" + path, "{\"success\":true,\"msg\":\"\",\"obj\":" + obj + "}");
    }

    private static String row(String type, String id, String name, String url, int size) {
        // In these tests, Type "1" rows are folders and "2" rows are files. Size is written as a
        // bare JSON number and the other fields as strings. Values are inserted without escaping,
        // so they must not contain quotes.
        return "{\"Type\":\"" + type + "\",\"Id\":\"" + id + "\",\"Name\":\"" + name + "\",\"URL\":\"" + url
                + "\",\"Size\":" + size + "}";
    }

    private <T extends Activity> T open(Class<T> cls, String title, String type) {
        Intent intent = new Intent().putExtra("title", title);
        // The type extra is added only when given, so getStringExtra("type") stays null for the
        // personal disk, as the grid test checks.
        if (type != null) {
            intent.putExtra("type", type);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.zhou_file_listView);
    }

    @SuppressWarnings("unchecked")
    private static Object field(Activity a, int position, String key) {
        // Adapter items are maps read by the "name" and "icon" keys. The cast is unchecked.
        return ((Map<String, Object>) list(a).getAdapter().getItem(position)).get(key);
    }

    private static void tap(Activity a, int position) {
        ListView lv = list(a);
        // Builds a fresh row view and passes the index as both position and id, so listeners that
        // use either one get the row index.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** Waits until the list shows rows of these names, in this order. */
    private void waitForRows(Activity a, String... names) {
        // Polls because each screen loads its list asynchronously, and it reads the adapter afresh
        // on every poll.
        waitFor(() -> {
            ListAdapter adapter = list(a).getAdapter();
            List<Object> shown = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                shown.add(field(a, i, "name"));
            }
            // List.equals compares element by element, so both the count and the order must match,
            // with "..." first when present.
            return shown.equals(Arrays.asList(names));
        });
    }

    @Test
    public void netFileBrowsesIntoFoldersAndUp() {
        String path = "/dramero_admin/restapi/document/folder";
        api("document/folder", "{\"list\":[" + row("1", "12", "合同", "", 0) + ","
                + row("2", "13", "a.txt", "/up/a.txt", 2048) + "]}");
        NetFileActivity a = open(NetFileActivity.class, "个人网盘", null);
        waitForRows(a, "合同", "a.txt");
        assertEquals("个人网盘", ((TextView) a.findViewById(R.id.name)).getText().toString());
        // The first load of the root sends FILEID "/" and isUp "0".
        assertEquals("/", server.last(path).form.get("FILEID"));
        assertEquals("0", server.last(path).form.get("isUp"));
        assertEquals("合同", field(a, 0, "name"));
        assertEquals(NetFileActivity.theme.folder, field(a, 0, "icon"));
        assertEquals(NetFileActivity.theme.txtIcon, field(a, 1, "icon"));

        // The reply for the folder is stubbed before the tap that loads it.
        api("document/folder", "{\"list\":[" + row("2", "20", "b.mp3", "/up/b.mp3", 5) + "]}");
        tap(a, 0);
        // Inside a folder a "..." row comes first, so b.mp3 sits at index 1.
        waitForRows(a, "...", "b.mp3");
        // Opening a folder sends its Id, 12, as FILEID with isUp still "0".
        assertEquals("12", server.last(path).form.get("FILEID"));
        assertEquals("0", server.last(path).form.get("isUp"));
        assertEquals(NetFileActivity.theme.audioIcon, field(a, 1, "icon"));

        // "..." asks for the parent of the folder shown
        api("document/folder", "{\"list\":[" + row("1", "12", "合同", "", 0) + "]}");
        // Row 0 is now "...". Going up sends the folder being shown, 12, with isUp "1", and the
        // server's reply is listed.
        tap(a, 0);
        waitForRows(a, "...", "合同");
        assertEquals("12", server.last(path).form.get("FILEID"));
        assertEquals("1", server.last(path).form.get("isUp"));
    }

    @Test
    public void tappingAFileOpensItsDownload() {
        api("document/folder", "{\"list\":[" + row("2", "13", "a.txt", "/up/a.txt", 2048) + "]}");
        NetFileActivity a = open(NetFileActivity.class, "个人网盘", null);
        waitForRows(a, "a.txt");
        tap(a, 0);
        // No wait is needed here: tapping a file row starts the download screen at once.
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(DownloadFileActivity.class.getName(), download.getComponent().getClassName());
        // The relative URL "/up/a.txt" is appended to the server's /file base. The size reaches
        // the download screen as the string "2048".
        assertEquals("http://127.0.0.1:55555/file/up/a.txt", download.getStringExtra("remoteUrl"));
        assertEquals("a.txt", download.getStringExtra("name"));
        assertEquals("2048", download.getStringExtra("size"));
    }

    @Test
    public void knowledgeBrowsesFoldersAndUp() {
        String path = "/dramero_admin/restapi/document/knowledge";
        // The knowledge screen uses its own restapi path but the same row format and FILEID and
        // isUp fields.
        api("document/knowledge", "{\"list\":[" + row("1", "7", "制度", "", 0) + "]}");
        KnowledgeSharedActivity a = open(KnowledgeSharedActivity.class, "知识管理", null);
        waitForRows(a, "制度");
        assertEquals("知识管理", ((TextView) a.findViewById(R.id.name)).getText().toString());

        api("document/knowledge", "{\"list\":[" + row("2", "8", "手册.pdf", "/k/m.pdf", 300) + "]}");
        tap(a, 0);
        waitForRows(a, "...", "手册.pdf");
        assertEquals("7", server.last(path).form.get("FILEID"));
        assertEquals("0", server.last(path).form.get("isUp"));
        // A .pdf gets otherIcon, and this screen's icons come from the same NetFileActivity.theme.
        assertEquals(NetFileActivity.theme.otherIcon, field(a, 1, "icon"));

        // Index 1, because "..." occupies index 0 inside the folder.
        tap(a, 1);
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals("http://127.0.0.1:55555/file/k/m.pdf", download.getStringExtra("remoteUrl"));
        assertEquals("300", download.getStringExtra("size"));

        // "..." asks for the parent of the folder shown
        api("document/knowledge", "{\"list\":[" + row("1", "7", "制度", "", 0) + "]}");
        tap(a, 0);
        waitForRows(a, "...", "制度");
        assertEquals("7", server.last(path).form.get("FILEID"));
        assertEquals("1", server.last(path).form.get("isUp"));
    }

    @Test
    public void sharedListsLoadTheirPage() {
        api("document/findShare2MeByPage", "{\"list\":[" + row("2", "1", "报价.xlsx", "/s/1.xlsx", 10) + ","
                + row("2", "2", "图.png", "http://files.example/2.png", 20) + "]}");
        NetSharedActivity me = open(NetSharedActivity.class, "共享我的", "me");
        waitForRows(me, "报价.xlsx", "图.png");
        OaServer.Request r = server.last("/dramero_admin/restapi/document/findShare2MeByPage");
        // The first page is requested as pageNum "0" with pageSize "25".
        assertEquals("0", r.form.get("pageNum"));
        assertEquals("25", r.form.get("pageSize"));
        assertEquals("共享我的", ((TextView) me.findViewById(R.id.name)).getText().toString());
        assertEquals(NetFileActivity.theme.imageIcon, field(me, 1, "icon"));
        tap(me, 1);
        // An absolute URL is passed on unchanged, unlike relative ones, which get the server's
        // /file base.
        assertEquals("http://files.example/2.png", shadowOf(me).getNextStartedActivity().getStringExtra("remoteUrl"));

        // Type "other" loads from findShare2OtherByPage instead, and .avi gets videoIcon.
        api("document/findShare2OtherByPage", "{\"list\":[" + row("2", "3", "c.avi", "/s/3.avi", 30) + "]}");
        NetSharedActivity other = open(NetSharedActivity.class, "我的共享", "other");
        waitForRows(other, "c.avi");
        assertEquals(NetFileActivity.theme.videoIcon, field(other, 0, "icon"));
    }

    private void permissions(String... ids) {
        // Every entry shares these fixed fields and differs only in id, which is what the grids
        // filter on.
        String perm = "\"name\":\"p\",\"parentId\":\"0\",\"layer\":\"1\",\"type\":\"1\",\"flag\":\"1\",\"resUrl\":\"\","
                + "\"btnId\":\"\",\"btnFun\":\"\",\"icon\":\"\",\"sort\":\"1\",\"isValid\":\"1\",\"description\":\"\",\"cid\":\"1\"";
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            list.add("{\"id\":\"" + id + "\"," + perm + "}");
        }
        // List.toString joins the objects as "[a, b]", which is a valid JSON array.
        api("permission/getMyPermission", list.toString());
        // Loads the list into ChatSDK before any screen is built, so the grids read it during
        // setup.
        ChatSDK.Instance().getPermissionListFromServer();
    }

    @Test
    public void mainGridOpensNetDiskAndOrders() {
        permissions("2001300", "22102"); // 网盘, 订单监管
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.gv_work);
        // Three entries come from two granted ids. Only positions 0 and 1 are tapped.
        assertEquals(3, grid.getAdapter().getCount());
        // A null view is enough because the listener is checked only through position.
        grid.performItemClick(null, 0, 0);
        assertEquals(NetDiskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, 1, 1);
        assertEquals(AllOrderManageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void netDiskShowsPermittedScreensAndOpensThem() {
        permissions("2001310", "2001322"); // 个人网盘, 共享我的
        NetDiskActivity a = Robolectric.buildActivity(NetDiskActivity.class).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.fragment_application_grid);
        // Only the two permitted screens appear, in the order tapped below.
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        Intent file = shadowOf(a).getNextStartedActivity();
        assertEquals(NetFileActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("个人网盘", file.getStringExtra("title"));
        // The personal disk gets no type extra, while the shared screen gets "me".
        assertNull(file.getStringExtra("type"));

        grid.performItemClick(null, 1, 1);
        Intent shared = shadowOf(a).getNextStartedActivity();
        assertEquals(NetSharedActivity.class.getName(), shared.getComponent().getClassName());
        assertEquals("共享我的", shared.getStringExtra("title"));
        assertEquals("me", shared.getStringExtra("type"));
    }
}
