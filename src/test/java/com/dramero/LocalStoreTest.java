/*
 * Checks state the SDK keeps on the device: setting options, window size, per-friend and per-group
 * mute rows, rows for resuming big downloads, the AMR voice recorder and TextJustification. Each
 * test works on ChatSDK.Instance() or a database wrapper singleton and reads back what it stored.
 * The mute test also feeds messages through the receive callbacks to see how the stored rows
 * change what NotifyListen hears.
 */
package com.dramero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dramero.bean.DownloadBigFile;
import com.dramero.db.DownloadBigFileDBWapper;
import com.dramero.db.FriendDBWapper;
import com.dramero.db.GroupDBWapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import testing.OaTestBase;

/** Settings, mute lists, download resume rows, voice recording and text justification. */
public class LocalStoreTest extends OaTestBase {

    @Test
    public void settingsAreKept() {
        assertTrue(ChatSDK.Instance().setSettingOption("Notification", "1"));
        assertEquals("1", ChatSDK.Instance().SettingOption().get("Notification"));
        // An option that was never set reads back as an empty string, not null.
        assertEquals("", ChatSDK.Instance().SettingOption().get("VoicePlay"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theWindowSizeIsInPixels() {
        // w360dp at xhdpi, a density of 2, gives 360 × 2 = 720 px. The height is compared with the
        // display metrics rather than a fixed number.
        assertEquals(720, ChatSDK.Instance().getWinWidth());
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, ChatSDK.Instance().getWinHeight());
    }

    @Test
    public void mutedFriendsAndGroupsAreStoredButNotAnnounced() throws Exception {
        loginServer("13800000001");
        connect("13800000001");
        User peer = new User();
        peer.setUsername("137");
        ChatSDK.Instance().getAllUsers().put("137", peer);
        Group g = new Group();
        g.setGroupId("g1");
        ChatSDK.Instance().putGroup(g);
        List<String> heard = new ArrayList<>();
        ChatSDK.Instance().addNotifyListen(new NotifyListen() {
            public void onNewMsg(Message m) {
                heard.add(m.getFrom() + " " + m.getMsgTime());
            }

            public void onRefreshMessages(String id, ChatType type) {
            }

            public void onNewNotify(String from, String text) {
            }

            public void onRefreshOnlineStatus() {
            }
        });
        // A setting of "1" for a friend or group mutes it: its messages still arrive, but onNewMsg
        // is not called.
        assertTrue(FriendDBWapper.getInstance().insertSettingByUserId("137", "1"));
        assertTrue(GroupDBWapper.getInstance().insertSettingByGroupId("g1", "1"));
        assertEquals("1", FriendDBWapper.getInstance().getSettingByUserId("137"));
        ChatSDK.callbackReceiveMessageFromFriend("137", MessageTest.text("1700000000001", "a"), "");
        ChatSDK.callbackReceiveMessageFromGroup("g1", "137", MessageTest.text("1700000000002", "b"), "");
        assertTrue(heard.isEmpty());
        // The muted group message was still added to its conversation.
        assertEquals(1, ChatSDK.Instance().getConversation("g1", ChatType.GroupChat).getMsgCount());

        assertTrue(FriendDBWapper.getInstance().deleteSettingByUserId("137"));
        assertTrue(GroupDBWapper.getInstance().deleteSettingByGroupId("g1"));
        ChatSDK.callbackReceiveMessageFromFriend("137", MessageTest.text("1700000000003", "c"), "");
        ChatSDK.callbackReceiveMessageFromGroup("g1", "137", MessageTest.text("1700000000004", "d"), "");
        // After the rows are deleted, both senders are announced again, in the order they arrived.
        assertEquals(List.of("137 1700000000003", "137 1700000000004"), heard);
    }

    @Test
    public void downloadResumeRowsAreKeptByUrl() {
        loginServer("13800000001");
        DownloadBigFileDBWapper db = DownloadBigFileDBWapper.getInstance();
        assertNull(db.getDownloadBigFileByUrl("http://x/f.zip"));
        DownloadBigFile f = new DownloadBigFile();
        f.url = "http://x/f.zip";
        f.filepath = "/sdcard/f.zip";
        f.filename = "f.zip";
        f.blockcount = 4;
        // Four billion is above Integer.MAX_VALUE, so this checks that fileSize is stored and read
        // back as a long.
        f.fileSize = 4_000_000_000L;
        assertTrue(db.insertDownloadBigFile(f));
        assertTrue(db.updateDownloadBigFileByUrl("http://x/f.zip", 2));
        DownloadBigFile got = db.getDownloadBigFileByUrl("http://x/f.zip");
        assertEquals(2, got.blockpos);
        assertEquals(4_000_000_000L, got.fileSize);

        // An update that fails (its table is gone) leaves no transaction open.
        SQLiteDatabase handle = ReflectionHelpers.getField(db, "downloadBigFile2DB");
        // With the table dropped, the next update fails inside the wrapper. It must return false
        // and end its transaction rather than leave one open on the handle.
        handle.execSQL("drop table downloadbigfile");
        assertFalse(db.updateDownloadBigFileByUrl("http://x/f.zip", 3));
        assertFalse(handle.inTransaction());
    }

    @Test
    public void recordingReportsLevelsAndStops() {
        List<Integer> levels = new ArrayList<>();
        AmrRecorder recorder = new AmrRecorder(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                levels.add(msg.what);
            }
        });
        // The file is placed under /TCXLIFE/OA/voice/ with the name getVoiceFileName gives.
        recorder.startRecording("", "", app);
        assertTrue(recorder.isRecording());
        assertTrue(recorder.getVoiceFilePath().endsWith("/TCXLIFE/OA/voice/" + recorder.getVoiceFileName("")));
        waitFor(() -> !levels.isEmpty());
        // Levels arrive as Message.what on the handler and lie between 0 and 13.
        assertTrue(levels.get(0) >= 0 && levels.get(0) < 14);
        recorder.stopRecoding();
        assertFalse(recorder.isRecording());
        // discardRecording deletes the file that stopRecoding left behind.
        recorder.discardRecording();
        assertFalse(new File(recorder.getVoiceFilePath()).exists());
    }

    @Test
    public void justifyPadsLinesAndKeepsWordsAndParagraphs() {
        TextView view = new TextView(app);
        String text = "alpha beta gamma delta epsilon zeta eta theta\niota kappa";
        view.setText(text);
        // The width fits the first three words plus half a space, so the first paragraph must wrap
        // after gamma.
        float width = view.getPaint().measureText("alpha beta gamma") + view.getPaint().measureText(" ") / 2;
        TextJustification.justify(view, width);
        String out = view.getText().toString();
        assertNotEquals(text, out);
        // Gaps are widened with extra spaces, yet collapsing whitespace gives back the original
        // words in order, and the newline between paragraphs is kept.
        assertTrue(out.contains("  "));
        String[] paragraphs = out.split("\n");
        assertEquals(2, paragraphs.length);
        assertEquals("alpha beta gamma delta epsilon zeta eta theta", paragraphs[0].trim().replaceAll("\\s+", " "));
        // A short last paragraph that fits on one line comes back unpadded.
        assertEquals("iota kappa", paragraphs[1]);
    }
}
