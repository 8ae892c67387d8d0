package com.cytenix.chatoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.AppEntity;

import host.NativeChatClient;
import testing.OaTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class LoginActivityTest extends OaTestBase {

    private final List<MainActivity.Module> added = new ArrayList<>();

    @After
    public void forgetModules() {
        MainActivity.MODULES.removeAll(added);
    }

    private LoginActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private static void login(LoginActivity login, String user) {
        ((EditText) login.findViewById(R.id.et_account)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText("pw");
        login.findViewById(R.id.btn_login).performClick();
    }

    private static String message(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.tv_login_message)).getText().toString();
    }

    @Test
    public void launcherShowsLoginScreen() {
        LoginActivity login = launch();
        assertTrue(login.findViewById(R.id.et_account).isShown());
        assertTrue(login.findViewById(R.id.et_password).isShown());
        assertEquals("登录", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void loginWithoutServerIpShowsCertificateExpired() {
        NativeChatClient.reset(); // no server IP, as for a user: the licence check refuses
        LoginActivity login = launch();
        login(login, "u1");
        waitFor(() -> message(login).equals("数字证书过期"));
        assertTrue(login.findViewById(R.id.tv_login_message).isShown());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void refusedServerLoginShowsWhyAndDisconnects() {
        doc("/dramero_restapi/app/loginExt.action", "{\"success\":true,\"msg\":\"\",\"data\":{\"isValid\":\"0\"}}");
        LoginActivity login = launch();
        login(login, "u1");
        waitFor(() -> message(login).equals("用户不存在"));
        waitFor(() -> !NativeChatClient.connected()); // so that the next try connects afresh
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    private void module(String name, String permission) {
        MainActivity.addModule(0, "办公", name, R.drawable.module_signin, permission, LoginActivity.class);
        added.add(MainActivity.MODULES.get(MainActivity.MODULES.size() - 1));
    }

    @Test
    public void loginOpensMainWhoseGridShowsGrantedModules() {
        module("公告", "公告列表");
        module("工资条", "工资条");
        doc("/dramero_restapi/app/loginExt.action", "{\"success\":true,\"msg\":\"\",\"data\":{\"isValid\":\"1\","
                + "\"headUrl\":\"\",\"bgUrl\":\"\",\"name\":\"张三\",\"mobile\":\"u1\",\"sex\":\"1\",\"signature\":\"\","
                + "\"countryId\":\"1\",\"provinceId\":\"1\",\"cityId\":\"1\",\"orgId\":\"1\",\"cid\":\"1\",\"email\":\"\","
                + "\"pubEmail\":\"\",\"tel\":\"\",\"aboutUrl\":\"\",\"funUrl\":\"\",\"listAdvert\":[]}}");
        doc("/dramero_admin/restapi/permission/getMyPermission", "{\"success\":true,\"msg\":\"\",\"obj\":[{\"id\":\"87\","
                + "\"name\":\"公告列表\",\"parentId\":\"0\",\"layer\":\"1\",\"type\":\"1\",\"flag\":\"\",\"resUrl\":\"\","
                + "\"btnId\":\"\",\"btnFun\":\"\",\"icon\":\"\",\"sort\":\"1\",\"isValid\":\"1\",\"description\":\"\",\"cid\":\"1\"}]}");
        doc("/dramero_admin/restapi/role/roleList", "{\"success\":true,\"msg\":\"\",\"obj\":[]}");
        for (String path : new String[] {"getOrglistExt", "getBlackList", "friendListExt2C", "friendListExt", "groupListV2Ext"}) {
            doc("/dramero_restapi/app/" + path + ".action", "{\"success\":true,\"msg\":\"\",\"data\":[]}");
        }

        LoginActivity login = launch();
        login(login, "u1");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.gv_work);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("公告", ((AppEntity) adapter.getItem(0)).name);
        android.view.ViewGroup tabs = main.findViewById(R.id.ll_tabs);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick(); // 工作, the last tab
        assertTrue(grid.isShown());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
