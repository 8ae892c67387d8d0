/*
 * Covers the SDK's two sign-ins. One is the IM connection, driven through the NativeChatClient
 * host and reported through ConnectionListener. The other is the HTTP login against OaServer,
 * which fills COMMON_DATA and the session cookie. Result collects DrameRoCallBack reports under a
 * lock because they may arrive on another thread, and tests wait with waitFor before reading them.
 * Later checks show the session cookie goes with following HTTP calls and that the permission list
 * fills the SDK's two lookup maps.
 */
package com.dramero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dramero.util.MD5Util;
import com.dramero.util.ResultState;

import host.NativeChatClient;
import host.OaServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import testing.OaTestBase;

/** Licence refusal, IM login and logout, HTTP login and permissions. */
public class LoginTest extends OaTestBase {

    static final String LOGIN = "/dramero_restapi/app/loginExt.action";

    /** Records what a DrameRoCallBack heard. */
    static class Result implements DrameRoCallBack {
        final List<String> events = new ArrayList<>();

        @Override
        public synchronized void onSuccess() {
            events.add("ok");
        }

        @Override
        public synchronized void onError(int code, String msg) {
            events.add(code + " " + msg);
        }

        synchronized List<String> get() {
            // Returns a copy, so the caller can compare it while callbacks keep adding.
            return new ArrayList<>(events);
        }
    }

    @Test
    public void loginIsRefusedWhileNoServerIpIsSet() {
        // With an empty server IP, login is refused at once with code -1. The state stays
        // not-logged-in and no native connection is made.
        ChatSDK.Instance().setServerIp("");
        Result r = new Result();
        ChatSDK.Instance().login("13800000001", MD5Util.getMD5("pw"), r);
        assertEquals(List.of("-1 数字证书过期"), r.get());
        assertTrue(ChatSDK.Instance().isNoLogined());
        assertFalse(NativeChatClient.connected());
    }

    @Test
    public void imLoginThenLogoutThroughTheCallbacks() {
        List<String> heard = new ArrayList<>();
        ChatSDK.Instance().addConnectionListener(new ConnectionListener() {
            public void onConnected() {
            }

            public void onDisconnected(int error) {
                heard.add("disconnected " + error);
            }

            public void onOtherDeviceLogin() {
                heard.add("other device");
            }

            public void onDiskFull() {
            }
        });
        connect("13800000001");
        assertTrue(ChatSDK.Instance().isLogined());
        assertEquals("13800000001", ChatSDK.getCurrentUser());

        Result r = new Result();
        // logout returns true right away. Its outcome comes later through onError as code 17 with
        // a message, not through onSuccess.
        assertTrue(ChatSDK.Instance().logout(r));
        waitFor(() -> !r.get().isEmpty());
        assertEquals(List.of("17 退出登录成功"), r.get());
        assertFalse(ChatSDK.Instance().isLogined());
        // A deliberate logout calls neither onDisconnected nor onOtherDeviceLogin.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void theLoginStatesAreToldApart() {
        ChatSDK sdk = ChatSDK.Instance();
        // Moves between the logining, no-login and logged-in states; each is-method answers for
        // its own state.
        sdk.setConnectState(ChatSDK.LoginState.logining);
        assertTrue(sdk.isLogining());
        sdk.setNoLogin();
        assertTrue(sdk.isNoLogined());
        connect("13800000001");
        assertFalse(sdk.isLogining());
        sdk.setNoLogin();
        assertTrue(sdk.isNoLogined());
        assertFalse(sdk.isLogined());
    }

    @Test
    public void aLoginOnAnotherDeviceIsToldApartFromALostLink() {
        List<String> heard = new ArrayList<>();
        ConnectionListener l = new ConnectionListener() {
            public void onConnected() {
            }

            public synchronized void onDisconnected(int error) {
                heard.add("disconnected");
            }

            public synchronized void onOtherDeviceLogin() {
                heard.add("other device");
            }

            public void onDiskFull() {
            }
        };
        ChatSDK.Instance().addConnectionListener(l);
        connect("13800000001");
        // This reply reports a pc device as logged in, for the SDK to look at when the link drops.
        doc("/dramero_restapi/app/loginDevice.action",
                "{\"success\":true,\"msg\":\"\",\"data\":{\"deviceType\":\"pc\",\"deviceId\":\"x\"}}");
        // The first drop, code 1, is reported as onOtherDeviceLogin and the second, code 5, as
        // onDisconnected. Afterwards the SDK is not logged in.
        ChatSDK.callbackDisconnect(1);
        waitFor(() -> heard.size() == 1);
        ChatSDK.callbackDisconnect(5);
        waitFor(() -> heard.size() == 2);
        assertEquals(List.of("other device", "disconnected"), heard);
        assertTrue(ChatSDK.Instance().isNoLogined());
    }

    @Test
    public void loginServerFillsTheUserAdvertsAndSession() {
        doc(LOGIN, "{\"success\":true,\"msg\":\"\",\"data\":{\"isValid\":\"1\",\"headUrl\":\"file/head.png\","
                + "\"bgUrl\":\"http://cdn/bg.png\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"sex\":\"1\","
                + "\"signature\":\"hi\",\"countryId\":\"86\",\"provinceId\":\"44\",\"cityId\":\"4403\",\"orgId\":\"d1\","
                + "\"cid\":\"c1\",\"email\":\"z@x\",\"pubEmail\":\"p@x\",\"tel\":\"123\",\"aboutUrl\":\"a\",\"funUrl\":\"f\","
                + "\"listAdvert\":[{\"id\":\"1\",\"title\":\"T\",\"picUrl\":\"/up//a.png\",\"content\":\"C\"}]}}");
        ResultState r = ChatSDK.Instance().loginServer("13800000001", "pw");
        assertTrue(r.getState());

        OaServer.Request req = server.last(LOGIN);
        assertEquals("POST", req.method);
        assertEquals("android", req.form.get("deviceType"));
        // UserFlag1 is the mobile number, a colon, and the same timestamp that was sent in the
        // form.
        assertEquals("13800000001:" + req.form.get("timestamp"), req.form.get("UserFlag1"));
        User me = COMMON_DATA.myUserInfo;
        assertEquals("张三", me.getNick());
        assertEquals("c1", me.getCId());
        // A relative headUrl gets the server base in front; an absolute bgUrl is left as it is.
        assertEquals("http://127.0.0.1:55555/file/head.png", me.getAvatar());
        assertEquals("http://cdn/bg.png", me.getBgUrl());
        assertEquals("我的电脑", ChatSDK.myDevice.getNick());
        // The advert picUrl /up//a.png comes out as /file/up/a.png under the base: the doubled
        // slash is collapsed and file is put in front.
        assertEquals("http://127.0.0.1:55555/file/up/a.png", COMMON_DATA.listAvert.get(0).getPicUrl());
        assertNotNull(COMMON_DATA.strCookie);

        // the session goes with later calls
        doc("/dramero_admin/restapi/permission/getMyPermission", "{\"success\":true,\"msg\":\"\",\"obj\":[]}");
        ChatSDK.Instance().getPermissionListFromServer();
        // The session cookie from login is sent as JSESSIONID on the next request.
        assertEquals("JSESSIONID=" + COMMON_DATA.strCookie,
                server.last("/dramero_admin/restapi/permission/getMyPermission").headers.get("Cookie"));
    }

    @Test
    public void loginServerRefusesAnInvalidUserAndReportsFailures() {
        doc(LOGIN, "{\"success\":true,\"msg\":\"\",\"data\":{\"isValid\":\"0\"}}");
        ResultState r = ChatSDK.Instance().loginServer("13800000001", "pw");
        assertFalse(r.getState());
        assertEquals("用户不存在", r.getErrInfo());

        // a reply the app cannot read whole is no login
        doc(LOGIN, "{\"success\":true,\"msg\":\"\",\"data\":{\"isValid\":\"1\",\"name\":\"张三\"}}");
        r = ChatSDK.Instance().loginServer("13800000001", "pw");
        assertFalse(r.getState());
        assertEquals("网络错误", r.getErrInfo());

        // With success false, the server's msg is passed through as the error text.
        doc(LOGIN, "{\"success\":false,\"msg\":\"密码错误\"}");
        r = ChatSDK.Instance().loginServer("13800000001", "pw");
        assertEquals("密码错误", r.getErrInfo());

        // With the server stopped, the call fails with the network error text. server is then set
        // to null.
        server.stop();
        r = ChatSDK.Instance().loginServer("13800000001", "pw");
        assertFalse(r.getState());
        assertEquals("网络错误", r.getErrInfo());
        server = null;
    }

    @Test
    public void permissionsFromTheServerFillTheMap() {
        doc("/dramero_admin/restapi/permission/getMyPermission", "{\"success\":true,\"msg\":\"\",\"obj\":[{"
                + "\"id\":\"101\",\"name\":\"内勤打卡\",\"parentId\":\"0\",\"layer\":\"1\",\"type\":\"1\",\"flag\":\"\","
                + "\"resUrl\":\"\",\"btnId\":\"\",\"btnFun\":\"\",\"icon\":\"\",\"sort\":\"1\",\"isValid\":\"1\","
                + "\"description\":\"\",\"createTime\":1700000000000,\"cid\":\"c1\"}]}");
        // Each permission is keyed both ways, id to record and name to id, and createTime is read
        // as a long.
        assertTrue(ChatSDK.Instance().getPermissionListFromServer().getState());
        assertEquals("内勤打卡", ChatSDK.getPermissionId2permissionMap().get("101").name);
        assertEquals(1700000000000L, ChatSDK.getPermissionId2permissionMap().get("101").createTime);
        assertEquals("101", ChatSDK.getPermission2permissionIdMap().get("内勤打卡"));
    }
}
