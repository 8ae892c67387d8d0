/*
 * Checks DownloadFileActivity end to end against the local HTTP server. Before each test, stored
 * download records are cleared, the user logs in and a 20000-byte REPORT is served at one path.
 * start launches the activity with the extras it reads. Tests wait until the activity starts
 * another activity, then check that intent, the bytes reached through its FileProvider URI via
 * read, and the block record kept in DownloadBigFileDBWapper. Another test seeds a partial file
 * and a record at block 1 to check the Range header of the resumed request, and one asks for an
 * unserved path to check the failure text.
 */
package com.cytenix.chatoa.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.dramero.bean.DownloadBigFile;
import com.dramero.db.DownloadBigFileDBWapper;
import com.dramero.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import testing.OaTestBase;

public class DownloadFileActivityTest extends OaTestBase {

    /**
     * Served as report.pdf. Its length is sent as the size extra and, together with BLOCK_SIZE,
     * sets the block count checked below.
     */
    static final byte[] REPORT = new byte[20000];

    static {
        // Uses the low byte of i*7, a pattern that repeats every 256 bytes. The content is not all
        // zeros and differs from byte to byte within each run of 256.
        for (int i = 0; i < REPORT.length; i++) {
            REPORT[i] = (byte) (i * 7);
        }
    }

    @Before
    public void login() {
        // Clears stored records first, so a record left by an earlier test cannot make the
        // activity resume rather than start from the first block.
        DownloadBigFileDBWapper.clear();
        loginServer("13900000001");
        // The path matches the remoteUrl that start passes, under the server's /file base.
        server.put("/file/docs/report.pdf", REPORT);
    }

    DownloadFileActivity start(String name, String type) {
        // Size goes as a decimal string. A null type means open after download, while "shareFile"
        // leads to the share chooser, as the tests below check.
        Intent intent = new Intent().putExtra("remoteUrl", "http://127.0.0.1:55555/file/docs/report.pdf")
                .putExtra("name", name).putExtra("size", String.valueOf(REPORT.length)).putExtra("type", type);
        return Robolectric.buildActivity(DownloadFileActivity.class, intent).setup().get();
    }

    /** The file that the FileProvider serves for a URI (its name and size come from the provider). */
    public static byte[] read(Uri uri, Context context) throws Exception {
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            // The display name is resolved inside the same directory the activity downloads into,
            // and the provider's SIZE column must equal that file's length.
            File file = new File(FileUtils.getExistOrCreateFileDir() + c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
            return Files.readAllBytes(file.toPath());
        }
    }

    @Test
    public void downloadsThenOpensTheFile() throws Exception {
        DownloadFileActivity a = start("report.pdf", null);
        // The download runs asynchronously. The first activity the screen starts is taken as the
        // sign that it finished.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertArrayEquals(REPORT, read(view.getData(), a));
        assertEquals("下载完成", ((TextView) a.findViewById(R.id.tv_download_state)).getText().toString());
        DownloadBigFile record = DownloadBigFileDBWapper.getInstance()
                .getDownloadBigFileByUrl("http://127.0.0.1:55555/file/docs/report.pdf");
        // The 20000 bytes are recorded as three blocks, and the position equal to the count marks
        // every block as written.
        assertEquals(3, record.blockcount);
        assertEquals(3, record.blockpos);
    }

    @Test
    public void brokenDownloadResumesAtItsLastBlock() throws Exception {
        File part = new File(FileUtils.getExistOrCreateFileDir() + "report-part.pdf");
        // The partial file holds one full block plus 100 bytes. Because the expected Range starts
        // at BLOCK_SIZE, the resume follows the record's block position rather than the file
        // length, and the 100 extra bytes are written over.
        Files.write(part.toPath(), Arrays.copyOf(REPORT, DownloadFileActivity.BLOCK_SIZE + 100));
        DownloadBigFile record = new DownloadBigFile();
        record.url = "http://127.0.0.1:55555/file/docs/report.pdf";
        record.filepath = part.getAbsolutePath();
        record.filename = part.getName();
        record.blockcount = 3;
        record.fileSize = REPORT.length;
        DownloadBigFileDBWapper.getInstance().insertDownloadBigFile(record);
        // Position 1 means one block is done, so the next request should begin at byte 1 ×
        // BLOCK_SIZE.
        DownloadBigFileDBWapper.getInstance().updateDownloadBigFileByUrl(record.url, 1);

        // Uses the seeded file's name, and the record is keyed by the same URL, so the activity
        // continues into that file.
        DownloadFileActivity a = start("report-part.pdf", null);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("bytes=" + DownloadFileActivity.BLOCK_SIZE + "-",
                server.last("/file/docs/report.pdf").headers.get("Range"));
        // After resuming, the whole file must equal REPORT, including the 100 bytes that were
        // written again.
        assertArrayEquals(REPORT, Files.readAllBytes(part.toPath()));
    }

    @Test
    public void sharedFileGoesToTheShareChooser() throws Exception {
        DownloadFileActivity a = start("report-share.pdf", "shareFile");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and the file URI travels in
        // EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(REPORT, read(send.getParcelableExtra(Intent.EXTRA_STREAM), a));
    }

    @Test
    public void missingFileShowsTheFailure() {
        // gone.pdf is never served, so the server answers 404. No type extra is given.
        Intent intent = new Intent().putExtra("remoteUrl", "http://127.0.0.1:55555/file/docs/gone.pdf")
                .putExtra("name", "gone.pdf").putExtra("size", "0");
        DownloadFileActivity a = Robolectric.buildActivity(DownloadFileActivity.class, intent).setup().get();
        TextView state = a.findViewById(R.id.tv_download_state);
        // Waits for the prefix first because the text is set asynchronously, then checks the full
        // message including the HTTP status.
        waitFor(() -> state.getText().toString().startsWith("下载文件失败"));
        assertEquals("下载文件失败：HTTP 404", state.getText().toString());
        // After a failure, the open button stays disabled and no viewer is started.
        assertTrue(!a.findViewById(R.id.btn_open).isEnabled());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
