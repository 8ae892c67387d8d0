/*
 * Covers the launcher's LoginActivity and what a successful login leads to in MainActivity. It
 * uses local OA server stubs, the NativeChatClient test client and the sync reply builders from
 * SyncTest. launch checks that the package's launcher intent targets LoginActivity, login fills
 * both fields and clicks the button, and loginToMain builds MainActivity from the intent that
 * login starts. serveAccount and serveContacts stub the login, permission, role and sync
 * endpoints. Tests cover refused logins, the module grid filtered by permission, joining synced
 * groups, contacts kept across a second login with an empty sync, and reconnecting once the
 * network returns.
 */
package com.cytenix.chatoa.activity;

import static com.dramero.SyncTest.ME;
import static com.dramero.SyncTest.data;
import static com.dramero.SyncTest.group;
import static com.dramero.SyncTest.member;
import static com.dramero.SyncTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.AppEntity;
import com.dramero.ChatSDK;
import com.dramero.SyncTest;

import host.NativeChatClient;
import testing.OaTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class LoginActivityTest extends OaTestBase {

    /**
     * Holds only the modules this test added, so the cleanup removes those and leaves the built-in
     * ones.
     */
    private final List<MainActivity.Module> added = new ArrayList<>();

    @After
    public void forgetModules() {
        // MODULES is static and outlives each test. Without this, a later test's grid would also
        // list these entries.
        MainActivity.MODULES.removeAll(added);
    }

    private LoginActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest's launcher entry is LoginActivity before building it.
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
        // The message is set asynchronously once the login attempt is refused.
        waitFor(() -> message(login).equals("数字证书过期"));
        assertTrue(login.findViewById(R.id.tv_login_message).isShown());
        // The button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void refusedServerLoginShowsWhyAndDisconnects() {
        // The reply has success true but data.isValid "0". The screen shows 用户不存在 for it, as
        // checked below.
        doc("/dramero_restapi/app/loginExt.action", "{\"success\":true,\"msg\":\"\",\"data\":{\"isValid\":\"0\"}}");
        LoginActivity login = launch();
        login(login, "u1");
        waitFor(() -> message(login).equals("用户不存在"));
        waitFor(() -> !NativeChatClient.connected()); // so that the next try connects afresh
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    private void module(String name, String permission) {
        // Each added module opens LoginActivity, so a grid tap can be recognised by that class.
        // The permission string ties the module to a permission name.
        MainActivity.addModule(0, "办公", name, R.drawable.module_signin, permission, LoginActivity.class);
        // addModule appends, so the module just added is the last element.
        added.add(MainActivity.MODULES.get(MainActivity.MODULES.size() - 1));
    }

    /** Serves the login, the given permissions (JSON objects), no roles and empty sync replies. */
    private void serveAccount(String user, String permissions) {
        serveLogin(user);
        doc("/dramero_admin/restapi/permission/getMyPermission", "{\"success\":true,\"msg\":\"\",\"obj\":[" + permissions + "]}");
        doc("/dramero_admin/restapi/role/roleList", "{\"success\":true,\"msg\":\"\",\"obj\":[]}");
        // Every sync endpoint returns data() with no rows. serveContacts must run after this to
        // replace some of those replies.
        for (String path : new String[] {"getOrglistExt", "getBlackList", "friendListExt2C", "friendListExt", "groupListV2Ext"}) {
            doc(SyncTest.R + path + ".action", data());
        }
    }

    /** Serves a first sync: department d1, colleague 136 and the groups g1 and g2. */
    private void serveContacts() {
        doc(SyncTest.R + "getOrglistExt.action", data("{\"orgId\":\"d1\",\"name\":\"研发部\",\"parentOrgId\":\"0\","
                + "\"updateTime\":\"2024-01-05\",\"isValid\":\"1\"}"));
        doc(SyncTest.R + "friendListExt.action", data(user("136", "同事", "2024-04-01", "1")));
        // ME is a member of both g1 and g2, so the login should join both.
        doc(SyncTest.R + "groupListV2Ext.action", data(group("g1", "1", member(ME, "1")), group("g2", "1", member(ME, "1"))));
    }

    /** Logs in on the launcher screen and opens the main screen it starts. */
    private MainActivity loginToMain(String user) {
        LoginActivity login = launch();
        login(login, user);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes itself after starting the main screen.
        assertTrue(login.isFinishing());
        // Built from the started intent, so the main screen receives any extras the login put
        // there.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void loginOpensMainWhoseGridShowsGrantedModules() {
        module("公告", "公告列表");
        module("工资条", "工资条");
        // Only 公告列表 is granted, so the 工资条 module must stay hidden.
        serveAccount("u1", "{\"id\":\"87\","
                + "\"name\":\"公告列表\",\"parentId\":\"0\",\"layer\":\"1\",\"type\":\"1\",\"flag\":\"\",\"resUrl\":\"\","
                + "\"btnId\":\"\",\"btnFun\":\"\",\"icon\":\"\",\"sort\":\"1\",\"isValid\":\"1\",\"description\":\"\",\"cid\":\"1\"}");

        MainActivity main = loginToMain("u1");
        GridView grid = (GridView) main.findViewById(R.id.gv_work);
        ListAdapter adapter = grid.getAdapter();
        // Exactly one entry: the module whose permission matches the granted name.
        assertEquals(1, adapter.getCount());
        assertEquals("公告", ((AppEntity) adapter.getItem(0)).name);
        android.view.ViewGroup tabs = main.findViewById(R.id.ll_tabs);
        // The grid counts as shown only after switching to that tab.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick(); // 工作, the last tab
        assertTrue(grid.isShown());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The tap starts the module's target class, which is LoginActivity here.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginJoinsEverySyncedGroup() {
        serveAccount(ME, "");
        serveContacts();
        loginToMain(ME);
        // Collects the recipients of joinGroup messages. containsAll accepts any order and any
        // extra joins.
        List<String> joined = NativeChatClient.sent().stream().filter(s -> s.kind.equals("joinGroup")).map(s -> s.to)
                .collect(Collectors.toList());
        assertTrue(joined.containsAll(List.of("g1", "g2")));
    }

    @Test
    public void secondLoginWithEmptySyncStillListsTheStoredContactsAndGroups() {
        serveAccount(ME, "");
        serveContacts();
        loginToMain(ME);
        ChatSDK.Instance().logoutAll(null); // as 下线通知 and every logout do
        waitFor(() -> !NativeChatClient.connected());
        // Logging out empties the groups held in memory.
        assertTrue(ChatSDK.Instance().getAllGroups().isEmpty());

        serveAccount(ME, ""); // nothing changed since the first sync
        MainActivity main = loginToMain(ME);
        // Both groups return even though the sync sends none, so they must be reloaded from what
        // the first login stored.
        assertEquals(Set.of("g1", "g2"), ChatSDK.Instance().getAllGroups().keySet());
        ListView tree = main.getFragmentManager().findFragmentByTag("通讯录").getView().findViewById(R.id.id_tree);
        // The colleague from the first sync is still listed, shown as offline.
        assertTrue(ContactsData.rows(tree).contains("同事 离线"));
    }

    @Test
    public void networkLostThenBackReconnectsAndHidesTheErrorRow() {
        serveAccount(ME, "");
        MainActivity main = loginToMain(ME);
        View error = main.getFragmentManager().findFragmentByTag("通讯录").getView().findViewById(R.id.rl_error_item);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, followed by the connectivity broadcast, has the screen treat the
        // network as lost.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(NativeChatClient.connected());

        // A connected Wi-Fi network, followed by another broadcast, should make the client connect
        // again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both must hold together: the client is connected and the error row is gone.
        waitFor(() -> NativeChatClient.connected() && error.getVisibility() == View.GONE);
    }
}
