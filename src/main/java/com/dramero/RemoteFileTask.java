/*
 * Runs off the main thread: doInBackground resolves the file in the folder from FileUtils, fetches
 * remoteUrl only when that file is missing, reports progress while copying, then hands the
 * absolute path to Target.setLocalUrl before onSuccess; any Throwable ends in onError(-1, ...).
 */
package com.dramero;

import android.os.AsyncTask;

import com.dramero.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file of a received voice or video message into the file folder under its name,
 * reusing a file already there. All callbacks run on the worker thread.
 */
class RemoteFileTask extends AsyncTask<Void, Void, Void> {
	interface Target {
		void setLocalUrl(String localUrl);
	}

	private final String remoteUrl;
	private final String name;
	private final long size;
	private final Target target;
	private final DownCallBack callback;

	RemoteFileTask(String remoteUrl, String name, long size, Target target, DownCallBack callback) {
		this.remoteUrl = remoteUrl;
		this.name = name;
		this.size = size;
		this.target = target;
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String dir = FileUtils.getExistOrCreateFileDir();
			File file = new File(dir, name);
			// Compares canonical paths, so a name such as "../x" that resolves outside the folder
			// is refused and ends in onError.
			if (!file.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)) {
				throw new IllegalArgumentException("Invalid file name: " + name);
			}
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IllegalStateException("HTTP " + conn.getResponseCode());
				}
				// Copying into a ".part" file and renaming only after the whole copy means a file
				// under the real name appears only when complete.
				File part = new File(dir, name + ".part");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				byte[] buf = new byte[10240];
				long count = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					count += n;
					if (size > 0 && callback != null) {
						// Percent of the declared size: 5000 of 20000 bytes gives 25; a size of 0
						// or less sends no progress.
						callback.onProgress((int) (count * 100 / size), "");
					}
				}
				out.close();
				in.close();
				conn.disconnect();
				if (!part.renameTo(file)) {
					throw new IllegalStateException("rename failed");
				}
			}
			target.setLocalUrl(file.getAbsolutePath());
			if (callback != null) {
				callback.onSuccess();
			}
		} catch (Throwable e) {
			if (callback != null) {
				callback.onError(-1, "下载失败");
			}
		}
		return null;
	}
}
