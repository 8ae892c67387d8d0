package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.os.Environment;
import android.os.Looper;

import com.dramero.COMMON_DATA;
import com.dramero.ChatSDK;
import com.dramero.DrameRoCallBack;
import com.dramero.UpdateTime;
import com.dramero.User;
import com.dramero.db.DownloadBigFileDBWapper;
import com.dramero.db.UploadBigFileDBWapper;
import com.dramero.util.MD5Util;
import com.dramero.util.ResultState;

import host.NativeChatClient;
import host.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Base of the Robolectric tests: a fresh ChatSDK (static state reset) on the native client stand-in, the stand-in
 * OA server on a new data folder, external storage mounted, and the server IP set to 127.0.0.1 (tests begin
 * behind the licence check).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OaTestBase {

    protected OaServer server;
    protected Application app;
    private File dataDir;

    @Before
    public void setUpOa() throws IOException {
        app = RuntimeEnvironment.getApplication();
        ChatSDK appStarted = ReflectionHelpers.getStaticField(ChatSDK.class, "g_instance");
        if (appStarted != null) {
            waitFor(() -> ReflectionHelpers.getField(appStarted, "callReceiver") != null); // its receiver thread ran
        }
        resetChatSdk();
        NativeChatClient.reset();
        dataDir = Files.createTempDirectory("oa-server").toFile();
        server = OaServer.start(dataDir);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatSDK sdk = ChatSDK.Instance();
        sdk.init(app);
        sdk.setServerIp("127.0.0.1");
        // The application's own start made a ChatSDK when none was left from an earlier test: only the fresh
        // instance's receivers may hear the broadcasts.
        waitFor(() -> receivers().contains(ReflectionHelpers.getField(sdk, "callReceiver")));
        for (BroadcastReceiver r : receivers()) {
            if (r.getClass().getEnclosingClass() == ChatSDK.class && r != ReflectionHelpers.getField(sdk, "callReceiver")
                    && r != ReflectionHelpers.getField(sdk, "networkLisner")) {
                app.unregisterReceiver(r);
            }
        }
    }

    private List<BroadcastReceiver> receivers() {
        List<BroadcastReceiver> list = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            list.add(w.getBroadcastReceiver());
        }
        return list;
    }

    @After
    public void tearDownOa() throws IOException {
        NativeChatClient.reset();
        if (server != null) {
            server.stop();
        }
        try (Stream<java.nio.file.Path> files = Files.walk(dataDir.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** ChatSDK keeps its singleton, caches, listeners and DB wrappers in statics that outlive a test. */
    private static void resetChatSdk() {
        try {
            ChatSDK.Instance().clear();
        } catch (Throwable e) {
            // a wrapper that never opened has nothing to close
        }
        DownloadBigFileDBWapper.clear();
        UploadBigFileDBWapper.clear();
        ReflectionHelpers.setStaticField(ChatSDK.class, "g_instance", null);
        for (String name : new String[] {"m_mapMessage", "m_listMessage", "m_mapCallback", "roleMap",
                "departmentMap", "name2UserX", "name2FriendX", "name2Blacks", "name2Groups", "conversationList",
                "chatConversationList", "deviceConversationList", "groupConversationList",
                "m_listGroupChangeListener", "mNotifyListens", "mCallStateChangeListener",
                "permissionId2permissionMap"}) {
            Object v = ReflectionHelpers.getStaticField(ChatSDK.class, name);
            if (v instanceof Map) {
                ((Map<?, ?>) v).clear();
            } else if (v instanceof Collection) {
                ((Collection<?>) v).clear();
            }
        }
        ReflectionHelpers.setStaticField(ChatSDK.class, "m_currentUsername", "");
        ReflectionHelpers.setStaticField(ChatSDK.class, "m_currentPassword", null);
        ReflectionHelpers.setStaticField(ChatSDK.class, "updateTime", new UpdateTime());
        ReflectionHelpers.setStaticField(ChatSDK.class, "contactListener", null);
        ReflectionHelpers.setStaticField(ChatSDK.class, "newSituationListener", null);
        ReflectionHelpers.setStaticField(ChatSDK.class, "isForceLogout", false);
        ChatSDK.myDevice = null;
        COMMON_DATA.strCookie = null;
        COMMON_DATA.myUserInfo = new User();
        COMMON_DATA.listAvert = null;
        COMMON_DATA.functionUrl = null;
        COMMON_DATA.aboutUrl = null;
    }

    /** Serves a document for a URL path such as "/dramero_restapi/app/loginExt.action". */
    protected void doc(String path, String json) {
        server.put(path, json);
    }

    /** Serves a valid loginExt reply for user. */
    protected void serveLogin(String user) {
        doc("/dramero_restapi/app/loginExt.action", "{\"success\":true,\"msg\":\"\",\"data\":{"
                + "\"isValid\":\"1\",\"isNoLoginPhone\":\"0\",\"headUrl\":\"\",\"bgUrl\":\"\","
                + "\"name\":\"" + user + "\",\"mobile\":\"" + user + "\",\"sex\":\"1\",\"signature\":\"\","
                + "\"countryId\":\"1\",\"provinceId\":\"1\",\"cityId\":\"1\",\"orgId\":\"1\",\"cid\":\"1\","
                + "\"email\":\"\",\"pubEmail\":\"\",\"tel\":\"\",\"aboutUrl\":\"\",\"funUrl\":\"\","
                + "\"listAdvert\":[]}}");
    }

    /** HTTP login: serves a valid loginExt reply for user and calls ChatSDK.loginServer(user, "pw"). */
    protected void loginServer(String user) {
        serveLogin(user);
        ResultState r = ChatSDK.Instance().loginServer(user, "pw");
        if (!r.getState()) {
            throw new AssertionError("loginServer failed: " + r.getErrInfo());
        }
    }

    /** IM login through ChatSDK.login until the native client stand-in reports the connection. */
    protected void connect(String user) {
        final AtomicReference<String> result = new AtomicReference<>();
        ChatSDK.Instance().login(user, MD5Util.getMD5("pw"), new DrameRoCallBack() {
            @Override
            public void onSuccess() {
                result.set("");
            }

            @Override
            public void onError(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        waitFor(() -> result.get() != null);
        if (!result.get().isEmpty()) {
            throw new AssertionError("login failed: " + result.get());
        }
    }

    /** Runs what is queued on the main looper. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for cond, running the main looper between checks. */
    protected void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
