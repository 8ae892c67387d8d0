/*
 * All state here is static and guarded by one lock, so every ChatSDK instance shares one simulated
 * client and the ptr arguments are never read. _newInstance clears the server IP, licence, login
 * info and connection and hands out the next handle, but keeps the sent records, which only
 * reset() clears. Each receipt is queued on a single daemon thread that waits ROUND_TRIP_MS and is
 * dropped if the client has disconnected meanwhile; reset() shuts that thread down and starts a
 * new one, so queued receipts are lost. The flag methods return the SHA-256 of their colon-joined
 * parts as 64 lowercase hex characters, and _encryptMessage and _decryptMessage are Base64
 * encoding and decoding over UTF-8.
 */
package host;

import com.dramero.ChatSDK;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the vendor's native chat client (libjni_chat_lib), which cannot be had here: a Robolectric shadow of
 * com.dramero.ChatSDK that implements each of its native methods in Java (robolectric.properties applies it).
 * It keeps the server IP given by _setServerIp ("" until then; the licence text is only kept, nothing is derived
 * from it), the login info and the connection state. _connect reports through ChatSDK.callbackConnect() when a
 * server IP and login info are set, else callbackDisconnect(16); _disConnect reports callbackDisconnect(17).
 * Sends, acks and group/room calls succeed while connected and are recorded in order (sent()). A message sent to
 * a friend or a group is answered, after a short round trip on another thread, by the delivery receipt the peer's
 * client sends (STATE, event "0"). It holds no chat server: nothing else arrives unless a test calls the callbacks.
 */
@Implements(ChatSDK.class)
public class NativeChatClient {

    /** One thing the app handed to the client: kind ("friend", "other", "ack", "group", ...), to, payload. */
    public static final class Sent {
        public final String kind;
        public final String to;
        public final String payload;

        Sent(String kind, String to, String payload) {
            this.kind = kind;
            this.to = to;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return kind + " -> " + to + ": " + payload;
        }
    }

    /** The member of a group whose client answers a group message with its receipt. */
    public static final String GROUP_PEER = "peer";
    /** Milliseconds before a peer's receipt arrives. */
    static final long ROUND_TRIP_MS = 100;

    private static final Object lock = new Object();
    private static final List<Sent> sent = new ArrayList<>();
    private static long lastHandle;
    private static String serverIp = "";
    private static String licence;
    private static String loginUser;
    private static String loginToken;
    private static boolean connected;
    private static ExecutorService peer = newPeer();

    /** Everything the app sent through the client, in order. */
    public static List<Sent> sent() {
        synchronized (lock) {
            return new ArrayList<>(sent);
        }
    }

    public static boolean connected() {
        synchronized (lock) {
            return connected;
        }
    }

    /** Forgets everything: sent records, server IP, licence, login info, connection; drops pending receipts. */
    public static void reset() {
        synchronized (lock) {
            sent.clear();
            serverIp = "";
            licence = null;
            loginUser = null;
            loginToken = null;
            connected = false;
            peer.shutdownNow();
            peer = newPeer();
        }
    }

    private static ExecutorService newPeer() {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "native-chat-peer");
            t.setDaemon(true);
            return t;
        });
    }

    private static boolean record(String kind, String to, String payload) {
        synchronized (lock) {
            if (!connected) {
                return false;
            }
            sent.add(new Sent(kind, to, payload));
            return true;
        }
    }

    /** The peer's client acknowledges a delivered MsgBody with {"type":"STATE","id":<its id>,"event":"0"}. */
    private static void receipt(String payload, final boolean group, final String to) {
        final String state;
        try {
            JSONObject msg = new JSONObject(payload);
            if (!"MsgBody".equals(msg.optString("type")) || !msg.has("id")) {
                return;
            }
            state = new JSONObject().put("type", "STATE").put("id", msg.getString("id")).put("event", "0").toString();
        } catch (Exception e) {
            return;
        }
        synchronized (lock) {
            peer.execute(() -> {
                try {
                    TimeUnit.MILLISECONDS.sleep(ROUND_TRIP_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (!connected()) {
                    return;
                }
                if (group) {
                    ChatSDK.callbackReceiveMessageFromGroup(to, GROUP_PEER, state, "");
                } else {
                    ChatSDK.callbackReceiveMessageFromFriend(to, state, "");
                }
            });
        }
    }

    private static String flag(String... parts) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest(String.join(":", parts).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String user() {
        synchronized (lock) {
            return loginUser == null ? "" : loginUser;
        }
    }

    // --- client life cycle ---

    @Implementation
    protected long _newInstance() {
        synchronized (lock) {
            serverIp = "";
            licence = null;
            loginUser = null;
            loginToken = null;
            connected = false;
            return ++lastHandle;
        }
    }

    @Implementation
    protected void _deleteInstance(long ptr) {
        synchronized (lock) {
            connected = false;
        }
    }

    @Implementation
    protected void _setServerIp(long ptr, String ip) {
        synchronized (lock) {
            serverIp = ip == null ? "" : ip;
        }
    }

    @Implementation
    protected String _getServerIp(long ptr) {
        synchronized (lock) {
            return serverIp;
        }
    }

    @Implementation
    protected void _setLoginInfo(long ptr, String username, String token) {
        synchronized (lock) {
            loginUser = username;
            loginToken = token;
        }
    }

    @Implementation
    protected void _setLicenseInfo(long ptr, String token) {
        synchronized (lock) {
            licence = token;
        }
    }

    @Implementation
    protected boolean _connect(long ptr) {
        boolean ok;
        synchronized (lock) {
            ok = !serverIp.isEmpty() && loginUser != null && !loginUser.isEmpty() && loginToken != null;
            connected = ok;
        }
        if (ok) {
            ChatSDK.callbackConnect();
        } else {
            ChatSDK.callbackDisconnect(16);
        }
        return ok;
    }

    @Implementation
    protected boolean _disConnect(long ptr) {
        synchronized (lock) {
            connected = false;
        }
        ChatSDK.callbackDisconnect(17);
        return true;
    }

    /** The receive loop runs inside this client; there is nothing to poll. */
    @Implementation
    protected int _recv(long ptr) {
        return connected() ? 0 : -1;
    }

    // --- messages ---

    @Implementation
    protected boolean _sendMessage2Friend(long ptr, String userName, String content) {
        if (!record("friend", userName, content)) {
            return false;
        }
        receipt(content, false, userName);
        return true;
    }

    @Implementation
    protected boolean _sendMessage2OtherResource(long ptr, String userName, String resource, String content) {
        return record("other", userName, content);
    }

    @Implementation
    protected boolean _ackMessage2Friend(long ptr, String userName, String rawId) {
        return record("ack", userName, rawId);
    }

    @Implementation
    protected boolean _ackReadedMessage2Friend(long ptr, String userName, String rawId) {
        return record("ackReaded", userName, rawId);
    }

    @Implementation
    protected boolean _sendMessage2Group(long ptr, String groupId, String content) {
        if (!record("group", groupId, content)) {
            return false;
        }
        receipt(content, true, groupId);
        return true;
    }

    @Implementation
    protected boolean _sendMessage2Room(long ptr, String roomId, String content) {
        return record("room", roomId, content);
    }

    // --- friends ---

    @Implementation
    protected boolean _addFriend(long ptr, String userName, String friendName, String extra) {
        return record("addFriend", friendName, extra);
    }

    @Implementation
    protected boolean _delFriend(long ptr, String userName, String friendName, String extra) {
        return record("delFriend", friendName, extra);
    }

    @Implementation
    protected boolean _agreeFriend(long ptr, String userName, String friendName, String extra) {
        return record("agreeFriend", friendName, extra);
    }

    @Implementation
    protected boolean _declineFriend(long ptr, String userName, String friendName, String extra) {
        return record("declineFriend", userName, friendName + ":" + extra);
    }

    @Implementation
    protected boolean _addBlackList(long ptr, String userName, String blackName, String extra) {
        return record("addBlackList", blackName, extra);
    }

    // --- groups and rooms ---

    @Implementation
    protected boolean _createGroup(long ptr, String groupId) {
        return record("createGroup", groupId, "");
    }

    @Implementation
    protected boolean _createGroupAndMembers(long ptr, String groupId, String[] friends) {
        return record("createGroupAndMembers", groupId, friends == null ? "" : String.join(",", friends));
    }

    @Implementation
    protected boolean _addGroupMember(long ptr, String groupId, String friendName, String extra) {
        return record("addGroupMember", groupId, friendName);
    }

    @Implementation
    protected boolean _delGroupMember(long ptr, String groupId, String friendName, String extra) {
        return record("delGroupMember", groupId, friendName);
    }

    @Implementation
    protected boolean _delGroup(long ptr, String groupId, String extra) {
        return record("delGroup", groupId, extra);
    }

    @Implementation
    protected boolean _agreeGroup(long ptr, String groupId, String userName) {
        return record("agreeGroup", groupId, userName);
    }

    @Implementation
    protected boolean _joinGroup(long ptr, String groupId, String userName) {
        return record("joinGroup", groupId, userName);
    }

    @Implementation
    protected boolean _leaveGroup(long ptr, String groupId, String userName) {
        return record("leaveGroup", groupId, userName);
    }

    @Implementation
    protected boolean _changeGroupName(long ptr, String roomId, String groupName) {
        return record("changeGroupName", roomId, groupName);
    }

    @Implementation
    protected boolean _createRoom(long ptr, String roomName) {
        return record("createRoom", roomName, "");
    }

    @Implementation
    protected boolean _addRoomMember(long ptr, String groupId, String memberName, String reason) {
        return record("addRoomMember", groupId, memberName);
    }

    @Implementation
    protected boolean _delRoomMember(long ptr, String groupId, String memberName, String reason) {
        return record("delRoomMember", groupId, memberName);
    }

    @Implementation
    protected boolean _delRoom(long ptr, String roomId) {
        return record("delRoom", roomId, "");
    }

    @Implementation
    protected boolean _joinRoom(long ptr, String roomId, String userName) {
        return record("joinRoom", roomId, userName);
    }

    @Implementation
    protected boolean _leaveRoom(long ptr, String roomId, String userName) {
        return record("leaveRoom", roomId, userName);
    }

    // --- message transform and sign-in flags ---

    @Implementation
    protected String _encryptMessage(long ptr, String msgObj) {
        return msgObj == null ? null : Base64.getEncoder().encodeToString(msgObj.getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected String _decryptMessage(long ptr, String content) {
        return content == null ? null : new String(Base64.getDecoder().decode(content.trim()), StandardCharsets.UTF_8);
    }

    /** Names the user: the login user and the timestamp the app sends beside it. */
    @Implementation
    protected String _getUserFlag1(long ptr, String timestamp) {
        return user() + ":" + timestamp;
    }

    @Implementation
    protected String _getUserFlag2(long ptr, String timestamp) {
        String token;
        synchronized (lock) {
            token = loginToken == null ? "" : loginToken;
        }
        return flag(user(), token, timestamp);
    }

    @Implementation
    protected String _getServerFlag1(long ptr) {
        return flag("server1", user());
    }

    @Implementation
    protected String _getServerFlag2(long ptr) {
        return flag("server2", user());
    }

    @Implementation
    protected String _getHTTPFlag(long ptr, String timestamp) {
        return flag("http", user(), timestamp);
    }

    // --- client facts ---

    @Implementation
    protected int _getUserCount(long ptr) {
        return connected() ? 1 : 0;
    }

    @Implementation
    protected String _getServerName(long ptr) {
        synchronized (lock) {
            return serverIp;
        }
    }

    @Implementation
    protected String _getGroupServerName(long ptr) {
        synchronized (lock) {
            return serverIp;
        }
    }

    @Implementation
    protected int _getServerPort(long ptr) {
        return 55555;
    }
}
