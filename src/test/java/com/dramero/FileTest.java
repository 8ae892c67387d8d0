/*
 * Drives the SDK's file transfers against the OaServer test server from OaTestBase. Each test
 * registers canned replies with doc or put, starts an upload or download by setting a callback on
 * a message body, and waits on an Outcome. It then checks the body's resulting URLs and the
 * requests the server recorded. signIn runs before every test, so a session cookie exists and
 * getFileGUID answers guid1, which the chunked-upload URLs are built from. A raw-socket peer
 * serves truncated bodies to exercise broken downloads, and the last tests cover a voice clip that
 * arrives as a chat message, and queryUser.
 */
package com.dramero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dramero.db.UploadBigFileDBWapper;

import host.OaServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import testing.OaTestBase;

/** File upload in one block and in chunks, image upload and download, a received voice clip, queryUser. */
public class FileTest extends OaTestBase {

    static final String ME = "13800000001";
    static final String BLOCK = "/dramero_admin/restapi/uploadfile/uploadFileBlock";

    @Before
    public void signIn() {
        loginServer(ME);
        // Chunked uploads ask for a file GUID; answering guid1 here is why the big-file URLs end
        // in guid1.
        doc("/dramero_admin/restapi/uploadfile/getFileGUID", "{\"success\":true,\"msg\":\"\",\"obj\":\"guid1\"}");
    }

    /** Collects an upload's or download's outcome: the first in result, every one in all. */
    static class Outcome extends UploadCallBack implements DownCallBack {
        /**
         * result keeps only the first report, because compareAndSet only succeeds from null, so a
         * second callback cannot overwrite it. all keeps every report, so a test can check the
         * callback fired just once.
         */
        final AtomicReference<String> result = new AtomicReference<>();
        final List<String> all = new CopyOnWriteArrayList<>();

        public void onSuccess() {
            all.add("ok");
            result.compareAndSet(null, "ok");
        }

        public void onError(int code, String error) {
            // An error is recorded as the code, a space, then the message, so an empty message
            // gives for example "-1 ".
            all.add(code + " " + error);
            result.compareAndSet(null, code + " " + error);
        }

        public void onProgress(int progress, String status) {
        }
    }

    File file(String name, byte[] bytes) throws Exception {
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    String await(Outcome o) {
        // Waits through OaTestBase.waitFor until either callback has reported, then returns that
        // first report.
        waitFor(() -> o.result.get() != null);
        return o.result.get();
    }

    @Test
    public void aSmallFileIsUploadedInOneRequest() throws Exception {
        doc("/dramero_restapi/app/uploadFile.action", "{\"errno\":0,\"data\":\"file/upload/a.txt\"}");
        FileMessageBody body = new FileMessageBody(file("a.txt", "hello".getBytes()));
        Outcome o = new Outcome();
        // Setting the callback is what starts the upload; no separate send call is made before
        // awaiting.
        body.setUploadCallback(o);
        assertEquals("ok", await(o));
        assertEquals("file/upload/a.txt", body.getRemoteUrl());
        OaServer.Request req = server.last("/dramero_restapi/app/uploadFile.action");
        assertEquals("hello", new String(req.body));
        // The extension after the dot travels as the ext header, and the session travels as a
        // JSESSIONID cookie.
        assertEquals("txt", req.headers.get("ext"));
        assertEquals("JSESSIONID=" + COMMON_DATA.strCookie, req.headers.get("Cookie"));
    }

    @Test
    public void aBigFileGoesInChunksAndIsNotSentTwice() throws Exception {
        // BlockSize is lowered to 2048, so a 5000-byte file needs three chunks: 2048 + 2048 + 904.
        // The finally block restores the old value so other tests keep the real size.
        int blockSize = ReflectionHelpers.getStaticField(FileMessageBody.class, "BlockSize");
        ReflectionHelpers.setStaticField(FileMessageBody.class, "BlockSize", 2048);
        try {
            doc(BLOCK, "{\"res\":1}");
            byte[] bytes = new byte[5000];
            for (int i = 0; i < bytes.length; i++) {
                // Byte i holds i modulo 256, so chunks sent out of order or sent twice would
                // change the reassembled array.
                bytes[i] = (byte) i;
            }
            File f = file("big.bin", bytes);
            FileMessageBody body = new FileMessageBody(f);
            Outcome o = new Outcome();
            body.setUploadCallback(o);
            assertEquals("ok", await(o));
            // The remote URL is /file/bigfile/ followed by the GUID and the file's extension.
            assertEquals("/file/bigfile/guid1.bin", body.getRemoteUrl());
            List<OaServer.Request> chunks = server.requests().stream().filter(r -> r.path.equals(BLOCK))
                    .collect(Collectors.toList());
            // One request per block, with the chunk header counting up from 0.
            assertEquals(List.of("0", "1", "2"), chunks.stream().map(r -> r.headers.get("chunk")).collect(Collectors.toList()));
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (OaServer.Request r : chunks) {
                all.write(r.body);
            }
            assertArrayEquals(bytes, all.toByteArray());
            // The resume row, found by the md5value header sent with the chunks, holds blockpos 3,
            // meaning all three blocks are done.
            assertEquals(3, UploadBigFileDBWapper.getInstance().getUploadBigFileByHashCode(chunks.get(0).headers.get("md5value")).blockpos);

            Outcome again = new Outcome();
            new FileMessageBody(f).setUploadCallback(again);
            assertEquals("ok", await(again));
            // A new body for the same file still reports ok, but the block requests stay at 3: the
            // stored blockpos means no chunk is sent again.
            assertEquals(3, server.requests().stream().filter(r -> r.path.equals(BLOCK)).count());

            Outcome noDot = new Outcome();
            FileMessageBody plain = new FileMessageBody(file("big", bytes));
            plain.setUploadCallback(noDot);
            assertEquals("ok", await(noDot));
            // With no dot in the file name, the URL gets no extension at all.
            assertEquals("/file/bigfile/guid1", plain.getRemoteUrl());
        } finally {
            ReflectionHelpers.setStaticField(FileMessageBody.class, "BlockSize", blockSize);
        }
    }

    @Test
    public void anImageAndItsThumbnailAreUploaded() throws Exception {
        doc("/dramero_restapi/app/uploadImg.action", "{\"errno\":0,\"data\":\"file/img/p.jpg\"}");
        File f = new File(app.getFilesDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 400x300 JPEG is written so that ImageMessageBody has an image to make a
            // thumbnail from.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageMessageBody body = new ImageMessageBody(f);
        // The thumbnail file already exists once the body is constructed, before any upload has
        // started.
        assertTrue(new File(body.getLocalThumbnailUrl()).exists());
        Outcome o = new Outcome();
        body.setUploadCallback(o);
        assertEquals("ok", await(o));
        assertEquals("file/img/p.jpg", body.getThumbnailUrl());
        assertEquals("file/img/p.jpg", body.getRemoteUrl());
        // The image and its thumbnail go out as two uploadImg.action requests; the canned reply
        // gives both the same URL.
        assertEquals(2, server.requests().stream().filter(r -> r.path.endsWith("uploadImg.action")).count());
    }

    @Test
    public void aReceivedImageIsDownloadedIntoTheImageFolder() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        server.put("/file/img/q.png", png);
        // A received image is built with an empty thumbnail URL and the full remote URL. Setting
        // the download callback fetches it into getLocalUrl.
        ImageMessageBody body = new ImageMessageBody("", ChatSDK.getHttpUrl() + "/file/img/q.png", "q.png", png.length);
        Outcome o = new Outcome();
        body.setDownloadImageCallback(o);
        assertEquals("ok", await(o));
        assertArrayEquals(png, Files.readAllBytes(new File(body.getLocalUrl()).toPath()));
    }

    /** A peer on its own port serving bytes, whose link drops after 10 of them until whole is set. */
    static String peer(ServerSocket socket, byte[] bytes, AtomicBoolean whole) {
        // Answers one connection at a time and ends when accept throws, which happens once the
        // test closes the ServerSocket.
        new Thread(() -> {
            while (true) {
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads and discards the request line and headers, up to the blank line that
                    // ends them.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes());
                    // Content-Length always claims the full size. While whole is false the client
                    // gets 10 bytes and then end of stream, a short body it must treat as a
                    // failure.
                    out.write(bytes, 0, whole.get() ? bytes.length : 10);
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    @Test
    public void aFailedImageDownloadIsAFailureAndKeepsNoFile() throws Exception {
        String gone = ChatSDK.getHttpUrl() + "/file/img/gone.png";
        // gone.png is not registered on the server, so both the image and thumbnail downloads
        // fail.
        ImageMessageBody missing = new ImageMessageBody(gone, gone, "gone.png", 9);
        Outcome image = new Outcome();
        missing.setDownloadImageCallback(image);
        // A failed download reports code -1 with an empty message.
        assertEquals("-1 ", await(image));
        Outcome thumb = new Outcome();
        missing.setDownloadImageThumbCallback(thumb);
        assertEquals("-1 ", await(thumb));

        byte[] png = new byte[3000];
        Arrays.fill(png, (byte) 7);
        AtomicBoolean whole = new AtomicBoolean();
        // Port 0 lets the system pick a free loopback port. Closing the socket at the end of this
        // try block also ends the peer thread.
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String url = peer(socket, png, whole);
            ImageMessageBody body = new ImageMessageBody(url + "/t.png", url + "/r.png", "r.png", png.length);
            Outcome broken = new Outcome();
            body.setDownloadImageCallback(broken);
            assertEquals("-1 ", await(broken));
            Outcome brokenThumb = new Outcome();
            body.setDownloadImageThumbCallback(brokenThumb);
            assertEquals("-1 ", await(brokenThumb));

            // Once whole is set, the same body is fetched again and must now succeed with the full
            // bytes, so the failed attempt left no partial file in the way.
            whole.set(true);
            Outcome again = new Outcome();
            body.setDownloadImageCallback(again);
            assertEquals("ok", await(again));
            assertArrayEquals(png, Files.readAllBytes(new File(body.getLocalUrl()).toPath()));
            Outcome thumbAgain = new Outcome();
            body.setDownloadImageThumbCallback(thumbAgain);
            assertEquals("ok", await(thumbAgain));
            assertArrayEquals(png, Files.readAllBytes(new File(body.getLocalThumbnailUrl()).toPath()));
            // Each failed Outcome heard exactly one report, so a failure is never followed by a
            // late success or a second error.
            assertEquals(List.of("-1 "), image.all);
            assertEquals(List.of("-1 "), broken.all);
        }
    }

    @Test
    public void aReceivedVoiceClipIsDownloaded() throws Exception {
        User peer = new User();
        peer.setUsername("137");
        // The sender 137 is added to the user list before the message arrives.
        ChatSDK.Instance().getAllUsers().put("137", peer);
        server.put("/file/v/1.amr", "#!AMR\n..".getBytes());
        JSONObject voice = new JSONObject().put("type", "VOICE").put("content", "file/v/1.amr").put("name", "1.amr")
                .put("size", "8").put("time", "3");
        connect(ME);
        // encryptType 0 carries the VOICE body as plain JSON. The SDK downloads content from the
        // server and marks the message SUCCESS once that is done.
        ChatSDK.callbackReceiveMessageFromFriend("137", new JSONObject().put("id", "1700000000001").put("AT", "")
                .put("encryptType", "0").put("type", "MsgBody").put("body", voice).toString(), "");
        Message m = ChatSDK.Instance().getConversation("137", ChatType.Chat).getLastMessage();
        waitFor(() -> m.status == Message.Status.SUCCESS);
        VoiceMessageBody body = (VoiceMessageBody) m.getBody();
        // The time field, 3, becomes the clip length.
        assertEquals(3, body.getLength());
        assertEquals("#!AMR\n..", new String(Files.readAllBytes(new File(body.getLocalUrl()).toPath())));
    }

    @Test
    public void queryUserReadsTheUserOrNull() {
        doc("/dramero_restapi/app/queryUser.action", "{\"success\":true,\"msg\":\"\",\"data\":{\"mobile\":\"136\","
                + "\"name\":\"李四\",\"headUrl\":\"h.png\",\"bgUrl\":\"\",\"sex\":\"0\",\"signature\":\"s\","
                + "\"countryId\":\"86\",\"provinceId\":\"44\",\"cityId\":\"4403\"}}");
        User u = COMMON_DATA.queryUser("136");
        assertEquals("李四", u.getNick());
        // A relative headUrl gets the server's base address in front of it.
        assertEquals("http://127.0.0.1:55555/h.png", u.getAvatar());
        assertEquals("136", server.last("/dramero_restapi/app/queryUser.action").form.get("mobile"));
        doc("/dramero_restapi/app/queryUser.action", "{\"success\":false,\"msg\":\"无此用户\"}");
        // A reply with success false yields null rather than a User.
        assertNull(COMMON_DATA.queryUser("136"));
    }
}
