/*
 * Image payload of a chat message: it keeps local and remote paths for the full image and its
 * thumbnail, writes them into the outgoing JSON and the stored record, and moves the bytes over
 * HTTP. Sending starts from the File constructor, which writes a scaled, rotated JPEG thumbnail;
 * setUploadCallback then posts the thumbnail and a compressed copy of the image and stores the
 * returned URLs in thumbnailUrl and remoteUrl. Receiving starts from the URL constructors, and
 * each download setter starts a background task that saves into the image directory and fills
 * localUrl or localThumbnailUrl. These tasks read and write the fields from worker threads.
 */
package com.dramero;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dramero.util.FileUtils;
import com.dramero.util.ImageUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ImageMessageBody extends MessageBody {

	/**
	 * Empty string means not yet known: the thumbnail download and both upload steps test for ""
	 * to decide whether to run.
	 */
	private String localUrl = "";
	private String remoteUrl = "";
	private String thumbnailUrl = "";
	private String localThumbnailUrl = "";
	private String name = "";
	/**
	 * Byte count used as the denominator for download progress; a value of 0 or less turns
	 * progress reporting off.
	 */
	private Long size;
	/**
	 * One listener per background task; each is stored just before its task starts and is read
	 * from that task's threads.
	 */
	private DownCallBack callback;
	private UploadCallBack uploadCallBack;
	private DownCallBack thumbCallback;

	/**
	 * Prepares an outgoing image: records the path, name and length, then writes a thumbnail into
	 * the image directory under a name built from the current time in milliseconds. Any failure is
	 * swallowed and leaves localThumbnailUrl empty, so a later upload finds no thumbnail file and
	 * reports an error.
	 */
	public ImageMessageBody(File img) {
		super();
		try {
			localUrl = img.getAbsolutePath();
			name = img.getName();
			size = img.length();
			String imageDir = FileUtils.getExistOrCreateImageDir();
			File thumbFile = new File(imageDir, "thimage" + System.currentTimeMillis()+ ".jpg");

			// Options are first filled from the file's bounds. Clearing inJustDecodeBounds makes
			// the next decode return pixels, downsampled by the sample size computed with 200 as
			// the target.
			BitmapFactory.Options newOpts = ImageUtils.getBitmapOptions(localUrl);
			newOpts.inJustDecodeBounds = false;
			newOpts.inSampleSize = ImageUtils.calculateInSampleSize2Width(newOpts,200);
			Bitmap bitmap = BitmapFactory.decodeFile(localUrl,newOpts);

			// The decoded bitmap is turned by the degree read from the source file before saving,
			// so the rotation is baked into the thumbnail's pixels.
			int degree = ImageUtils.readPictureDegree(localUrl);
			bitmap = ImageUtils.rotatingImageView(degree,bitmap);
			FileOutputStream out = new FileOutputStream(thumbFile);

			// Quality 100: the size saving comes from the sample size above, not from JPEG
			// compression.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// Recycling frees the bitmap's pixel memory at once; the bitmap is not used after
			// this.
			if (bitmap != null) {
				bitmap.recycle();
				System.gc();
			}
			localThumbnailUrl = thumbFile.getAbsolutePath();
		} catch (Throwable e) {
		}
	}

	/**
	 * Received image known only by its remote URLs; the local paths stay empty until a download
	 * task fills them.
	 */
	public ImageMessageBody(String thumbnailUrl, String remoteUrl, String name,
							long size) {
		super();
		this.thumbnailUrl = thumbnailUrl;
		this.remoteUrl = remoteUrl;
		this.name = name;
		this.size = size;
	}

	/**
	 * Takes the same six values that getBody4Record writes, so a stored record can be turned back
	 * into a body with its local paths.
	 */
	public ImageMessageBody(String localUrl, String remoteUrl,
							String localThumbnailUrl, String thumbnailUrl, String name, long size) {
		super();
		this.localUrl = localUrl;
		this.remoteUrl = remoteUrl;
		this.localThumbnailUrl = localThumbnailUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public Long getSize() {
		return size;
	}

	@Override
	public Message.Type getMessageBodyType() {
		return Message.Type.IMAGE;
	}

	/**
	 * Fills msg in place: type MsgBody at the top level and a body object with the remote URL as
	 * content and the size as a string. For SIMPLE the body becomes the encrypted text of that
	 * object, and every other type, BLOWFISH and AES included, sends the plain object. If size is
	 * null, toString throws and msg is left with only its type key.
	 */
	@Override
	public void getContent(Message.EncryptType encryptType, JSONObject msg) {
		try {
			msg.put("type", "MsgBody");
			JSONObject body = new JSONObject();
			body.put("type", "IMAGE");
			body.put("content", remoteUrl);
			body.put("thumbnailUrl", thumbnailUrl);
			body.put("name", name);
			body.put("size", size.toString());
			if (encryptType == Message.EncryptType.NOENCRYPT) {
				msg.put("body", body);
			}
			if (encryptType == Message.EncryptType.SIMPLE) {
				msg.put("body", ChatSDK.Instance().encryptMessage(body.toString()));
			} else {
				msg.put("body", body);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Same fields as getContent plus both local paths. SIMPLE returns ciphertext and every other
	 * type the plain JSON; any exception, such as a null size, gives an empty string.
	 */
	@Override
	public String getBody4Record(Message.EncryptType encryptType) {
		try {
			JSONObject object = new JSONObject();
			object.put("type", "IMAGE");
			object.put("content", remoteUrl);
			object.put("localUrl", localUrl);
			object.put("thumbnailUrl", thumbnailUrl);
			object.put("localThumbnailUrl", localThumbnailUrl);
			object.put("name", name);
			object.put("size", size.toString());
			if (encryptType == Message.EncryptType.NOENCRYPT) {
				return object.toString();
			}
			if (encryptType == Message.EncryptType.SIMPLE) {
				return ChatSDK.Instance().encryptMessage(object.toString());
			}
			return object.toString();
		} catch (Throwable e) {
		}
		return "";
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getLocalThumbnailUrl() {
		return localThumbnailUrl;
	}

	public void setLocalThumbnailUrl(String localThumbnailUrl) {
		this.localThumbnailUrl = localThumbnailUrl;
	}

	/**
	 * The thumbnail download starts only when thumbnailUrl is non-empty; otherwise the callback is
	 * not stored and is never called.
	 */
	public void setDownloadImageThumbCallback(DownCallBack callback) {
		if (!thumbnailUrl.equals("")) {
			this.thumbCallback = callback;
			new ThumImageFileTask().execute(thumbnailUrl);
		}
	}

	/**
	 * Unlike the thumbnail setter, this tests only for null, so an empty remoteUrl still starts a
	 * download task.
	 */
	public void setDownloadImageCallback(DownCallBack callback) {
		if (remoteUrl != null) {
			this.callback = callback;
			new ImageFileTask().execute(remoteUrl);
		}
	}

	/**
	 * Stores the callback, hands it this body and starts the upload. The callback must be
	 * non-null, because it is dereferenced here and in the task without checks.
	 */
	public void setUploadCallback(UploadCallBack callback) {
		this.uploadCallBack = callback;
		this.uploadCallBack.setMessageBody(this);
		new ImageFileUploadTask().execute();
	}

	/**
	 * Builds dir + fileName and rejects it unless its canonical path lies under the directory's
	 * canonical path plus a separator. Example: dir "/sd/img/" with name "../x.jpg" resolves to
	 * "/sd/x.jpg", which is outside "/sd/img/", so IOException is thrown. The name is appended
	 * with no separator, so dir must end in one: "/sd/img" + "a.jpg" gives "/sd/imga.jpg" and is
	 * rejected.
	 */
	private static File resolveInDir(String dir, String fileName) throws IOException {
		File file = new File(dir + fileName);
		String base = new File(dir).getCanonicalPath();
		String target = file.getCanonicalPath();
		if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return file;
	}

	/**
	 * Downloads the full image into the image directory under the body's name. Progress and
	 * success reach the callback on the main thread through publishProgress and onPostExecute,
	 * while errors are reported from the worker thread.
	 */
	class ImageFileTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient httpClient = new DefaultHttpClient();

				HttpGet httpGet = new HttpGet(params[0]);

				HttpResponse response = httpClient.execute(httpGet);
				// An error reply (such as 404) is not the image.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
				}

				HttpEntity entity = response.getEntity();

				InputStream is = entity.getContent();

				if (is != null) {

					String sdcardPathDir = FileUtils.getExistOrCreateImageDir();

					// localUrl receives this raw concatenation, not the canonical path that
					// resolveInDir checked.
					String imgPath = sdcardPathDir + name;
					File sf = resolveInDir(sdcardPathDir, name);
					// An existing file of that name is reused without downloading, and
					// onPostExecute still reports success. The bytes go to a ".part" file that
					// takes the name only once complete, so a broken download is not reused.
					if (sf.exists()) {
						localUrl = imgPath;
						return "";
					}

					File part = new File(sf.getPath() + ".part");
					FileOutputStream fileOutputStream = new FileOutputStream(
							part);
					byte[] buf = new byte[10240];
					int ch = -1;
					int count = 0;
					// Progress is a percentage of the declared size: 51200 bytes read of a
					// 204800-byte image gives 25. The 100 ms pause per read adds up, so a 1 MB
					// image takes at least about 10 s across roughly 102 chunks of 10240 bytes.
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
						count += ch;
						if (size > 0) {
							publishProgress((int) ((count / (float) size) * 100));
						}
						Thread.sleep(100);
					}
					fileOutputStream.close();
					// If the rename fails, the .part file stays behind and the next attempt
					// overwrites it.
					if (!part.renameTo(sf)) {
						throw new IOException("rename failed");
					}
					localUrl = imgPath;
				}
			} catch (Throwable e) {
				// Runs on the worker thread. The null result keeps onPostExecute from reporting
				// success.
				if (callback != null) {
					callback.onError(-1, "");
				}
				return null;
			}

			return "";
		}

		/**
		 * Runs on the main thread in place of onPostExecute after a cancel; code 0 separates a
		 * cancel from the -1 used for failures.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (callback != null) {
				callback.onError(0, "Cancelled");
			}
		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * A null result means doInBackground has already reported an error. Success is therefore
		 * sent only for a non-null result, which includes reuse of an existing file.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (callback != null && result != null) {
				callback.onSuccess();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (callback != null) {
				callback.onProgress(values[0], "");
			}
		}
	}

	/**
	 * Uploads in two POSTs to the same endpoint: first the thumbnail file as it is, then a
	 * compressed copy of the image from ImageUtils. Each reply is JSON whose errno must be 0 and
	 * whose data becomes thumbnailUrl or remoteUrl. A step is skipped when its URL is already set,
	 * so a retry after the thumbnail succeeded sends only the image. Every callback call happens
	 * on the worker thread.
	 */
	class ImageFileUploadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				File thumbFile = new File(localThumbnailUrl);
				File imageFile = new File(localUrl);
				if (thumbFile.exists() && imageFile.exists()) {

					// Progress is counted over both files' sizes: with a 20000-byte thumbnail and
					// an 80000-byte image, finishing the thumbnail reports 20.
					long totalSize = thumbFile.length() + imageFile.length();
					long counted = 0;

					if(thumbnailUrl.equals(""))
					{
						URL url = new URL(ChatSDK.getHttpBaseUrl() + "app/uploadImg.action");

						HttpURLConnection con = (HttpURLConnection)url.openConnection();
						con.setDoOutput(true);
						con.setDoInput(true);
						con.setRequestMethod("POST");
						con.setUseCaches(false);
						con.setInstanceFollowRedirects(true);
						// The session cookie is read from COMMON_DATA.strCookie each time a
						// request is built.
						con.setRequestProperty("Cookie", "JSESSIONID=" + COMMON_DATA.strCookie);
						con.setRequestProperty("Content-Type","multpart/form-data;");

						// The "ext" header is the text after the last dot of the full image's
						// name, "png" when there is no dot, and "jpg" for "JPEG" in any case; for
						// example, "a.b.JPEG" gives "jpg". The thumbnail upload also takes its
						// extension from the full image's name.
						String[] tokens = imageFile.getName().split("\\.");
						String ext = "png";
						if (tokens.length > 1) ext = tokens[tokens.length - 1];
						if (ext.equalsIgnoreCase("JPEG")) ext = "jpg";
						con.setRequestProperty("ext",ext);
						con.setRequestProperty("id",FileUtils.genFileId());

						OutputStream out = con.getOutputStream();
						InputStream is = new FileInputStream(thumbFile);
						byte[] buf = new byte[1024];
						int nbytes = -1;
						while ((nbytes = is.read(buf)) != -1) {
							out.write(buf, 0, nbytes);

							counted += nbytes;
							uploadCallBack.onProgress((int) ((counted * 100) / totalSize), "");

						}

						// Reading the reply completes the request; lines are joined without
						// newlines before they are parsed as JSON.
						InputStream replyStream = con.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(replyStream));
						String line = null;
						String result = "";
						while ((line = reader.readLine()) != null)
							result += line;

						con.disconnect();

						// A reply that is not JSON or has no errno throws and lands in the outer
						// catch with the same failure report.
						JSONObject dataJson = new JSONObject(result);

						int code = dataJson.getInt("errno");
						if (code != 0) {
							uploadCallBack.onError(-1, "上传文件失败");
							return "";
						}

						// Stored before the image upload, so if the second step fails, a later
						// call skips the thumbnail.
						thumbnailUrl = dataJson.getString("data");
					}
					else
						counted += thumbFile.length();  // already uploaded

					if(remoteUrl.equals(""))
					{
						URL url = new URL(ChatSDK.getHttpBaseUrl() + "app/uploadImg.action");

						HttpURLConnection con = (HttpURLConnection)url.openConnection();
						con.setDoOutput(true);
						con.setDoInput(true);
						con.setRequestMethod("POST");
						con.setUseCaches(false);
						con.setInstanceFollowRedirects(true);
						con.setRequestProperty("Cookie", "JSESSIONID=" + COMMON_DATA.strCookie);
						con.setRequestProperty("Content-Type","multpart/form-data;");

						String[] tokens = imageFile.getName().split("\\.");
						String ext = "png";
						if (tokens.length > 1) ext = tokens[tokens.length - 1];
						if (ext.equalsIgnoreCase("JPEG")) ext = "jpg";
						con.setRequestProperty("ext",ext);
						con.setRequestProperty("id",FileUtils.genFileId());

						// The compressed copy is sent rather than the raw file, so the bytes
						// counted here can differ from the imageFile.length() used in totalSize.
						ByteArrayOutputStream out = ImageUtils.getImage2SizeCompress2Output(localUrl);
						if (out == null) {
							uploadCallBack.onError(-1, "上传文件失败");
							return "";
						}

						OutputStream os = con.getOutputStream();
						InputStream is = new ByteArrayInputStream(out.toByteArray());
						byte[] buf = new byte[1024];
						int nbytes = -1;
						while ((nbytes = is.read(buf)) != -1) {
							os.write(buf, 0, nbytes);

							counted += nbytes;
							uploadCallBack.onProgress((int) ((counted * 100) / totalSize), "");

						}

						InputStream replyStream = con.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(replyStream));
						String line = null;
						String result = "";
						while ((line = reader.readLine()) != null)
							result += line;

						con.disconnect();
						out.reset();

						JSONObject dataJson = new JSONObject(result);

						int code = dataJson.getInt("errno");
						if (code != 0) {
							uploadCallBack.onError(-1, "上传文件失败");
							return "";
						}

						remoteUrl = dataJson.getString("data");
					}
					else
						counted += imageFile.length();  // already uploaded

					// Reached with both URLs set, either returned just now or set beforehand.
					uploadCallBack.onSuccess();
				} else {
					uploadCallBack.onError(-1, "文件不存在");
				}
			} catch (Throwable e) {
				uploadCallBack.onError(-1, "上传文件失败");
			}

			return "";
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (uploadCallBack != null) {
				uploadCallBack.onError(0, "Cancelled");
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}

	/**
	 * Downloads the thumbnail to "thimage" plus the body's name. Unlike ImageFileTask, it calls
	 * every callback, success included, from the worker thread and always returns null. A file
	 * that is already present is reused with an immediate success.
	 */
	class ThumImageFileTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {

				String sdcardPathDir = FileUtils.getExistOrCreateImageDir();
				String imgPath = sdcardPathDir + "thimage" + name;
				File sf = resolveInDir(sdcardPathDir, "thimage" + name);
				if (sf.exists()) {
					localThumbnailUrl = imgPath;
					if (thumbCallback != null) {
						thumbCallback.onSuccess();
					}
					return "";
				}

				HttpClient httpClient = new DefaultHttpClient();

				HttpGet httpGet = new HttpGet(params[0]);

				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
				}

				HttpEntity entity = response.getEntity();

				InputStream is = entity.getContent();

				if (is != null) {

					// Written under ".part" and renamed once complete, as for the full image.
					File part = new File(sf.getPath() + ".part");
					FileOutputStream fileOutputStream = new FileOutputStream(
							part);
					byte[] buf = new byte[10240];
					int ch = -1;
					int count = 0;
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
						count += ch;
						if (size > 0) {
							// Progress is measured against size, the full image's byte count, so
							// for a thumbnail smaller than the image it stays below 100: 10240
							// bytes of a 102400-byte image report 10.
							if (thumbCallback != null) {
								thumbCallback
										.onProgress(
												(int) ((count * 100 / size)),
												"");
							}
						}
						Thread.sleep(100);
					}
					fileOutputStream.close();
					if (!part.renameTo(sf)) {
						throw new IOException("rename failed");
					}
					localThumbnailUrl = imgPath;
					if (thumbCallback != null) {
						thumbCallback.onSuccess();
					}
				}
			} catch (Throwable e) {
				if (thumbCallback != null) {
					thumbCallback.onError(-1, "");
				}
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (thumbCallback != null) {
				thumbCallback.onError(0, "Cancelled");
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}
}
