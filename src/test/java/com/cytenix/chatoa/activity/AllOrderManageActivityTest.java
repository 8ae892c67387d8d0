/*
 * Runs AllOrderManageActivity under Robolectric and checks its title, its grid entries, its advert
 * area and the intents its clicks start. Each test first sets server replies through doc and SDK
 * state, then builds the activity. The permissions helper turns a list of ids into a
 * getMyPermission reply and has the SDK fetch it, so the grid is built from those ids. The advert
 * test instead logs in with a reply that carries two adverts. The last test removes the active
 * network after the activity is built and before a grid click.
 */
package com.cytenix.chatoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dramero.ChatSDK;
import com.dramero.util.ResultState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.AppEntity;
import com.cytenix.webview.WebViewActivity;
import com.cytenix.webview.WebViewXActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.OaTestBase;

/** 订单监管: the permitted grid, its pages in WebViewXActivity, and the advert banner. */
public class AllOrderManageActivityTest extends OaTestBase {

    private void permissions(String... ids) {
        // These fields are shared by every permission entry; only the id varies, so which grid
        // entries appear depends on the ids alone.
        String perm = "\"name\":\"p\",\"parentId\":\"0\",\"layer\":\"1\",\"type\":\"1\",\"flag\":\"1\",\"resUrl\":\"\","
                + "\"btnId\":\"\",\"btnFun\":\"\",\"icon\":\"\",\"sort\":\"1\",\"isValid\":\"1\",\"description\":\"\",\"cid\":\"1\"";
        StringBuilder list = new StringBuilder();
        for (String id : ids) {
            // A comma goes only between entries: for ids "a","b" the array becomes
            // {"id":"a",...},{"id":"b",...}. With no ids the obj array is empty.
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",").append(perm).append("}");
        }
        doc("/dramero_admin/restapi/permission/getMyPermission", "{\"success\":true,\"msg\":\"\",\"obj\":[" + list + "]}");
        // The fetch comes after doc and before the activity is built, so the permissions are in
        // place when the grid is made.
        ChatSDK.Instance().getPermissionListFromServer();
    }

    private static String name(GridView grid, int position) {
        // The adapter's items are AppEntity objects, and position indexes the adapter, not a child
        // view.
        return ((AppEntity) grid.getAdapter().getItem(position)).name;
    }

    @Test
    public void gridShowsOnlyPermittedEntriesAndOpensTheirPages() {
        // 所有采购订单列表, 所有销售订单申请, 所有生产计划
        permissions("22155", "22160", "22164");
        AllOrderManageActivity a = Robolectric.buildActivity(AllOrderManageActivity.class).setup().get();
        assertEquals("订单监管", ((TextView) a.findViewById(R.id.message_title)).getText().toString());
        GridView grid = (GridView) a.findViewById(R.id.fragment_application_grid);
        // Three permitted ids give exactly three entries, in this order, so entries tied to other
        // ids are left out.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("所有采购订单", name(grid, 0));
        assertEquals("所有销售申请", name(grid, 1));
        assertEquals("所有生产计划", name(grid, 2));
        // No login carrying adverts happened in this test, so the advert banner stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.rl_adv).getVisibility());

        // The view argument is null; position 1 is the second entry, 所有销售申请.
        grid.performItemClick(null, 1, 1);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewXActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("所有销售申请", page.getStringExtra("title"));
        // Grid entries open WebViewXActivity with the entry name as title and a page path under
        // /dramero_admin/h5/erp on the local test server.
        assertEquals("http://127.0.0.1:55555/dramero_admin/h5/erp/saleRequestOrderList", page.getStringExtra("url"));
    }

    @Test
    public void advertPageOpensItsContent() {
        doc("/dramero_restapi/app/loginExt.action", "{\"success\":true,\"msg\":\"\",\"data\":{"
                + "\"isValid\":\"1\",\"isNoLoginPhone\":\"0\",\"headUrl\":\"\",\"bgUrl\":\"\",\"name\":\"u\",\"mobile\":\"u\","
                + "\"sex\":\"1\",\"signature\":\"\",\"countryId\":\"1\",\"provinceId\":\"1\",\"cityId\":\"1\",\"orgId\":\"1\","
                + "\"cid\":\"1\",\"email\":\"\",\"pubEmail\":\"\",\"tel\":\"\",\"aboutUrl\":\"\",\"funUrl\":\"\",\"listAdvert\":["
                + "{\"id\":\"1\",\"title\":\"新品\",\"picUrl\":\"/ad/1.png\",\"content\":\"<p>新品上市</p>\"},"
                + "{\"id\":\"2\",\"title\":\"促销\",\"picUrl\":\"/ad/2.png\",\"content\":\"<p>促销</p>\"}]}}");
        // The login reply carries listAdvert with two entries, and the activity built afterwards
        // reads them.
        ResultState login = ChatSDK.Instance().loginServer("u", "pw");
        assertEquals(true, login.getState());
        AllOrderManageActivity a = Robolectric.buildActivity(AllOrderManageActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_adv).getVisibility());
        // viewGroup holds one child per advert, so two here.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildCount());

        // The first child of view_pager_content holds the advert pages, and the view found there
        // by id 1 is the 促销 advert.
        ViewGroup pager = (ViewGroup) ((ViewGroup) a.findViewById(R.id.view_pager_content)).getChildAt(0);
        pager.findViewById(1).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("促销", page.getStringExtra("title"));
        assertEquals("<p>促销</p>", page.getStringExtra("content"));
        // Adverts open WebViewActivity with their HTML content and no url extra, unlike grid
        // entries, which pass a url.
        assertNull(page.getStringExtra("url"));
    }

    @Test
    public void withoutNetworkNoPageOpens() {
        permissions("22164");
        AllOrderManageActivity a = Robolectric.buildActivity(AllOrderManageActivity.class).setup().get();
        // The network is removed after setup, so it affects only the click and not the building of
        // the grid.
        shadowOf(a.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        GridView grid = (GridView) a.findViewById(R.id.fragment_application_grid);
        grid.performItemClick(null, 0, 0);
        // The click is refused: no activity starts, and a toast shows network_isnot_available
        // instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.network_isnot_available),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
