/*
 * Checks how the receivers registered at sign-in act on system and chat events. Losing
 * connectivity should drop the native link and report a network disconnect, and regaining it
 * should send one reconnect broadcast. Outgoing-call state intents should reach the call
 * listeners. Call signals and group voice calls should become incoming-call broadcasts, and a
 * group name card should decode with its fields intact. Each test starts from the same signed-in,
 * connected state, and the `heard` list records listener callbacks in the order they arrive.
 */
package com.dramero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import host.NativeChatClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import testing.OaTestBase;

/** The network and call receivers, the incoming-call broadcasts, and the name card's decoding. */
public class ReceiverTest extends OaTestBase {

    /**
     * Account that `signIn` logs in and connects before every test.
     */
    static final String ME = "13800000001";
    /**
     * Shared by whichever listeners a test adds, so assertions can compare the exact order of
     * callbacks.
     */
    final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    /**
     * The wait ensures at least two receivers are registered, because a broadcast sent before
     * registration would reach nobody.
     */
    @Before
    public void signIn() {
        loginServer(ME);
        connect(ME);
        waitFor(() -> shadowOf(app).getRegisteredReceivers().size() >= 2);
    }

    /**
     * Renders each matching broadcast as "userId type package", so a whole list can be compared in
     * one assertion; an absent extra shows up as "null".
     */
    List<String> broadcasts(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction()))
                .map(i -> i.getStringExtra("userId") + " " + i.getStringExtra("type") + " " + i.getPackage())
                .collect(Collectors.toList());
    }

    @Test
    public void losingTheNetworkDisconnectsAndRegainingItAsksForAReconnect() {
        ChatSDK.Instance().addConnectionListener(new ConnectionListener() {
            public void onConnected() {
            }

            public void onDisconnected(int error) {
                heard.add("disconnected " + error);
            }

            public void onOtherDeviceLogin() {
            }

            public void onDiskFull() {
            }
        });
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports that no connectivity is available.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(NativeChatClient.connected());
        assertTrue(heard.contains("disconnected " + ChatSDKError.NET_DISCONNECT.ordinal()));
        assertTrue(ChatSDK.Instance().isNoLogined());
        // While the network is down, the test expects no reconnect request yet.
        assertTrue(broadcasts("com.cytenix.tcxlife.reconnect").isEmpty());

        // A connected Wi-Fi network is the restored state that should trigger exactly one
        // reconnect broadcast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(1, broadcasts("com.cytenix.tcxlife.reconnect").size());
    }

    @Test
    public void callStatesReachTheListeners() {
        // The intents carry enum ordinals, which the listener receives back as enum names; the
        // first intent has no callerror extra and is expected to arrive as NONE.
        ChatSDK.Instance().addCallStateChangeListener((user, state, error) -> heard.add(user + " " + state + " " + error));
        app.sendBroadcast(new Intent("com.outcoming.call").putExtra("userId", "137")
                .putExtra("callstate", CallState.CONNECTED.ordinal()));
        app.sendBroadcast(new Intent("com.outcoming.call").putExtra("userId", "137")
                .putExtra("callstate", CallState.DISCONNNECTED.ordinal()).putExtra("callerror", CallError.REJECTED.ordinal()));
        idle();
        assertEquals(List.of("137 CONNECTED NONE", "137 DISCONNNECTED REJECTED"), heard);
    }

    /**
     * Wraps a body in the MsgBody envelope with encryptType "0" and an empty AT, the form the
     * receive callbacks parse.
     */
    static String payload(String id, JSONObject body) throws Exception {
        return new JSONObject().put("id", id).put("AT", "").put("encryptType", "0").put("type", "MsgBody")
                .put("body", body).toString();
    }

    @Test
    public void callSignalsBecomeIncomingCallBroadcasts() throws Exception {
        JSONObject request = new JSONObject().put("type", "SIGNALLING").put("streamUrl", "rtmp://s")
                .put("signallingType", SignallingMessageBody.SIGNALLING_TYPE.CALL_AUDIO_CMD.ordinal())
                .put("signallingControlType", SignallingMessageBody.SIGNALLING_CONTROL_TYPE.REQUEST.ordinal());
        // A REQUEST-type audio call signal from a friend is expected to produce one VOICECALL
        // broadcast aimed at this app's package, and the first message sent back is an ack.
        ChatSDK.callbackReceiveMessageFromFriend("137", payload("1700000000001", request), "");
        assertEquals(List.of("137 VOICECALL " + app.getPackageName()), broadcasts("com.incoming.call"));
        assertEquals("ack", NativeChatClient.sent().get(0).kind);

        // The group has to be in the SDK's cache so that its name can be put on the broadcast.
        Group g = new Group();
        g.setGroupId("g1");
        g.setGroupName("项目组");
        ChatSDK.Instance().putGroup(g);
        JSONObject call = new JSONObject().put("type", "VOICECALL").put("content", "137").put("opeCallType", "0")
                .put("time", "0");
        ChatSDK.callbackReceiveMessageFromGroup("g1", "137", payload("1700000000002", call), "");
        // Index 1 is the broadcast that follows the friend-call broadcast from the first half of
        // this test.
        Intent group = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("VOICE", group.getStringExtra("type"));
        // For a group call, the username extra carries the group's name rather than the caller's
        // id.
        assertEquals("项目组", group.getStringExtra("username"));
    }

    @Test
    public void aGroupNameCardKeepsItsSignatureReadable() throws Exception {
        Group g = new Group();
        g.setGroupId("g1");
        ChatSDK.Instance().putGroup(g);
        // The card is built as an unencrypted outgoing message, and its content is then fed in as
        // if it were received in g1, so the round trip is checked through the conversation's last
        // message.
        Message card = Message.createSendMessage(Message.Type.NAMECARD);
        card.encryptType = Message.EncryptType.NOENCRYPT;
        card.addBody(new CardMessageBody("136", "王五", "", "1", "深圳", "签名文字"));
        ChatSDK.callbackReceiveMessageFromGroup("g1", "137", card.getContent(), "");
        CardMessageBody got = (CardMessageBody) ChatSDK.Instance().getConversation("g1", ChatType.GroupChat)
                .getLastMessage().getBody();
        assertEquals("王五", got.getName());
        assertEquals("签名文字", got.getSignature());
    }
}
