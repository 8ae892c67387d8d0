/*
 * Downloads one file on a worker thread and resumes an interrupted download. A
 * DownloadBigFileDBWapper record keyed by the URL stores the expected size, the block count and
 * the number of completed 8 KiB blocks; on restart the resume point is the smaller of that count
 * and the whole blocks already in the file, and the request asks for the rest with a Range header.
 * When the server ignores the range and answers 200, the bytes already held are skipped in the
 * stream. Progress, failure and completion are posted to the main thread, and completion opens or
 * shares the file through the app's FileProvider.
 */
package com.cytenix.chatoa.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.utils.ToastUtil;
import com.dramero.bean.DownloadBigFile;
import com.dramero.db.DownloadBigFileDBWapper;
import com.dramero.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file ("remoteUrl", "name", "size") into the app's file folder in blocks, keeping the count of finished
 * blocks in DownloadBigFileDBWapper so that a broken download resumes where it stopped; shows the progress, then
 * opens the file, or shares it when "type" is "shareFile".
 */
public class DownloadFileActivity extends BaseActivity {

    /**
     * 8 KiB: the unit of the stored block count and the size of the read buffer.
     */
    static final int BLOCK_SIZE = 8 * 1024;

    private String remoteUrl;
    private String type;
    private File file;
    /**
     * Set on the main thread in onDestroy and read by the download thread, hence volatile; it ends
     * the read loop without marking the download done.
     */
    private volatile boolean stopped;

    private ProgressBar progressBar;
    private TextView stateView;
    private Button openButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_file);
        remoteUrl = getIntent().getStringExtra("remoteUrl");
        type = getIntent().getStringExtra("type");
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.tv_file_name)).setText(name);
        progressBar = (ProgressBar) findViewById(R.id.pb_download);
        stateView = (TextView) findViewById(R.id.tv_download_state);
        openButton = (Button) findViewById(R.id.btn_open);
        openButton.setText("shareFile".equals(type) ? R.string.web_share : R.string.web_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrShare();
            }
        });
        file = new File(FileUtils.getExistOrCreateFileDir() + name);
        // A missing or unparsable size becomes 0, which makes download take the length from the
        // response.
        final long size = parseSize(getIntent().getStringExtra("size"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(size);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    private static long parseSize(String size) {
        try {
            return Long.parseLong(size);
        } catch (Exception e) {
            return 0;
        }
    }

    private void download(long size) {
        DownloadBigFileDBWapper db = DownloadBigFileDBWapper.getInstance();
        try {
            DownloadBigFile record = db.getDownloadBigFileByUrl(remoteUrl);
            // Trusts only blocks really on disk: a record count of 10 with a file of 50000 bytes
            // gives min(10, 50000 / 8192 = 6) = 6, so the download resumes at offset 49152.
            int blockpos = record != null && file.exists()
                    ? (int) Math.min(record.blockpos, file.length() / BLOCK_SIZE) : 0;
            // Finished per the record and the file's length matches the stored size, so no request
            // is made.
            if (record != null && file.exists() && record.blockpos >= record.blockcount
                    && file.length() == record.fileSize) {
                finished();
                return;
            }
            long offset = (long) blockpos * BLOCK_SIZE;
            HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                failed("HTTP " + code);
                return;
            }
            // A 206 reply's length counts only the remaining bytes, so the offset is added back:
            // offset 49152 with 30000 bytes to come gives a total of 79152.
            long total = size > 0 ? size : conn.getContentLengthLong() + (code == HttpURLConnection.HTTP_PARTIAL ? offset : 0);
            // Rounds up to whole blocks: 79152 bytes give (79152 + 8191) / 8192 = 10 blocks.
            int blockcount = (int) ((total + BLOCK_SIZE - 1) / BLOCK_SIZE);
            // The record is created only on the first attempt; an existing record keeps its
            // original block count and size.
            if (record == null) {
                record = new DownloadBigFile();
                record.url = remoteUrl;
                record.filepath = file.getAbsolutePath();
                record.filename = file.getName();
                record.blockcount = blockcount;
                record.fileSize = total;
                db.insertDownloadBigFile(record);
            }
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 reply starts at byte 0, so the bytes before the offset are discarded;
                    // skip may return fewer bytes than asked, hence the loop, which stops if skip
                    // returns 0 or less.
                    for (long skipped = 0; skipped < offset; ) {
                        long n = in.skip(offset - skipped);
                        if (n <= 0) break;
                        skipped += n;
                    }
                }
                // Cuts the file back to the resume point so bytes written past it by an earlier
                // run do not remain.
                out.setLength(offset);
                out.seek(offset);
                long done = offset;
                byte[] buf = new byte[BLOCK_SIZE];
                int len;
                while (!stopped && (len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    // The stored count changes only when a block boundary is crossed: done 8000
                    // plus len 500 gives 8500 / 8192 = 1 > 0, so the count becomes 1.
                    if ((done + len) / BLOCK_SIZE > done / BLOCK_SIZE) {
                        db.updateDownloadBigFileByUrl(remoteUrl, (int) ((done + len) / BLOCK_SIZE));
                    }
                    done += len;
                    progress(total > 0 ? (int) (done * 100 / total) : 0);
                }
                // Stopped by onDestroy: returns without the final count and without finished(),
                // leaving the record for a later resume.
                if (stopped) {
                    return;
                }
                // The final count rounds up so a partial last block counts: 79152 bytes give 10,
                // equal to blockcount, which with a matching length lets the next open skip the
                // download.
                db.updateDownloadBigFileByUrl(remoteUrl, (int) ((done + BLOCK_SIZE - 1) / BLOCK_SIZE));
            }
            finished();
        } catch (Exception e) {
            // A failing URL, connection or write shows its message; the record keeps the last
            // stored count for the next resume.
            failed(e.getMessage());
        }
    }

    private void progress(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);
                stateView.setText(percent + "%");
            }
        });
    }

    private void failed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateView.setText(getString(R.string.Failed_to_download_file) + msg);
            }
        });
    }

    private void finished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(100);
                stateView.setText(R.string.web_download_done);
                openButton.setEnabled(true);
                // Opens or shares the file at once; the now enabled button repeats that action.
                openOrShare();
            }
        });
    }

    private void openOrShare() {
        // The authority string names the app's FileProvider; the intent receives a content URI
        // instead of the file path.
        Uri uri = FileProvider.getUriForFile(this, "com.cytenix.chatoa.provider", file);
        String name = file.getName();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        Intent intent;
        if ("shareFile".equals(type)) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(mime != null ? mime : "*/*");
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime != null ? mime : "*/*");
        }
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Sharing goes through a chooser; viewing starts the matching app directly, and no
            // matching app gives a Toast instead of a crash.
            startActivity("shareFile".equals(type) ? Intent.createChooser(intent, getString(R.string.web_send_file)) : intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(getString(R.string.web_no_app));
        }
    }
}
