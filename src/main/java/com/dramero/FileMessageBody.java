/*
 * Describes a file attachment by local path, remote URL, name and size. It serializes itself to
 * JSON for sending and for local records, and moves between Android components as a Parcel.
 * setUploadCallback starts an AsyncTask upload of the local file. The file's MD5 hash finds or
 * creates a resumable upload record. Files of one block are posted whole, while larger files go
 * block by block, with the next block index stored after each block so a later run can continue.
 * On success remoteUrl is filled in, and the callback is notified from the background thread.
 */
package com.dramero;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.dramero.bean.UploadBigFile;
import com.dramero.db.UploadBigFileDBWapper;
import com.dramero.util.FileUtils;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class FileMessageBody extends MessageBody implements Parcelable {
	public static final int READ_BUFFER_SIZE = 1024;

	/**
	 * Local path of the file. It is kept in the record JSON but never put into the sent JSON.
	 */
	private String localUrl = "";// Local url
	/**
	 * An empty value tells the single-block upload path that the file still has to be posted. The
	 * upload fills it in on success.
	 */
	private String remoteUrl = "";// Remote url
	private String filename = "";
	private Long filesize;

	/**
	 * Chunk size for block uploads and the threshold between the single-post path and the block
	 * path. A file up to 10 MiB has a blockcount of 1.
	 */
	private static int BlockSize = 10 * 1024 * 1024; // 10M

	private UploadCallBack uploadCallBack;

	public FileMessageBody(File file) {
		localUrl = file.getAbsolutePath();
		filename = file.getName();
		filesize = file.length();
	}

	public FileMessageBody(String url, String filename, long filesize) {
		this.remoteUrl = url;
		this.filename = filename;
		this.filesize = filesize;
	}

	public FileMessageBody(String localurl, String remoteurl, String filename, long filesize) {
		this.localUrl = localurl;
		this.remoteUrl = remoteurl;
		this.filename = filename;
		this.filesize = filesize;
	}

	@Override
	public Message.Type getMessageBodyType() {
		return Message.Type.FILE;
	}

	@Override
	public void getContent(Message.EncryptType encryptType, JSONObject body) {
		try {
			body.put("type", "MsgBody");
			JSONObject json = new JSONObject();
			json.put("type", "FILE");
			json.put("content", remoteUrl);
			json.put("name", filename);
			json.put("size", filesize.toString());
			if (encryptType == Message.EncryptType.NOENCRYPT) {
				body.put("body", json);
			}
			if (encryptType == Message.EncryptType.SIMPLE) {
				body.put("body", ChatSDK.Instance().encryptMessage(json.toString()));
			} else {
				body.put("body", json);
			}

		} catch (Throwable e) {
		}
	}

	@Override
	public String getBody4Record(Message.EncryptType encryptType) {
		try {
			JSONObject json = new JSONObject();
			json.put("type", "FILE");
			json.put("content", remoteUrl);
			json.put("localUrl", localUrl);
			json.put("name", filename);
			json.put("size", filesize.toString());
			if (encryptType == Message.EncryptType.NOENCRYPT) {
				return json.toString();
			}
			if (encryptType == Message.EncryptType.SIMPLE) {
				return ChatSDK.Instance().encryptMessage(json.toString());
			} else
				return json.toString();

		} catch (Throwable e) {
		}

		return "";
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getFileName() {
		return filename;
	}

	public long getFileSize() {
		return filesize;
	}

	public static final Parcelable.Creator<FileMessageBody> CREATOR = new Creator<FileMessageBody>() {

		@Override
		public FileMessageBody createFromParcel(Parcel source) {
			return new FileMessageBody(source);
		}

		@Override
		public FileMessageBody[] newArray(int size) {
			return new FileMessageBody[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the Parcel constructor's reads: localUrl, remoteUrl,
		// filename, filesize.
		dest.writeString(localUrl);
		dest.writeString(remoteUrl);
		dest.writeString(filename);
		dest.writeLong(filesize);
	}

	public FileMessageBody(Parcel in) {
		localUrl = in.readString();
		remoteUrl = in.readString();
		filename = in.readString();
		filesize = in.readLong();
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	/**
	 * Setting the callback starts the upload at once. localUrl must already point at the file, and
	 * the callback gets this body through setMessageBody before the task starts.
	 */
	public void setUploadCallback(UploadCallBack callback) {
		uploadCallBack = callback;
		uploadCallBack.setMessageBody(this);

		new FileUploadTask().execute();
	}

	class FileUploadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			File file = new File(localUrl);
			if (!file.exists()) {
				uploadCallBack.onError(-1, "文件不存在");
				return "";
			}
			long fileSize = file.length();
			try {
				// The hash is over the file contents. The same bytes at another path therefore
				// match an existing upload record and resume it.
				String hashcode = DigestUtils.md5Hex(new FileInputStream(localUrl));

				// Resume a previously started upload of the same file content
				UploadBigFile bigfile = UploadBigFileDBWapper.getInstance().getUploadBigFileByHashCode(hashcode);
				if (bigfile == null) {
					bigfile = new UploadBigFile();

					bigfile.hashcode = hashcode;
					bigfile.filepath = localUrl;
					bigfile.filename = file.getName();

					// Ceiling division. For a 25 MiB file, 25/10 gives 2 and the 5 MiB remainder
					// adds 1, so there are 3 blocks. An empty file gives 0, which takes the error
					// branch below.
					bigfile.blockcount = (int) (fileSize / BlockSize) + ((fileSize % BlockSize) > 0 ? 1 : 0);
					bigfile.blockpos = 0;

					HttpRequestionState hRequest = HTTPUtil.HTTPRequstionWrapper4OA("restapi/uploadfile/getFileGUID",
							new ArrayList<>(), false);
					if (!hRequest.state) {
						uploadCallBack.onError(-1, "分配文件ID失败");
						return "";
					}

					// The guid from the server names the upload in every block request and in the
					// final remote path. The record is saved only after the guid is obtained.
					bigfile.guid = hRequest.jsonObject.getString("obj");

					UploadBigFileDBWapper.getInstance().insertUploadBigFile(bigfile);
				}

				if (bigfile.blockcount <= 0) {
					uploadCallBack.onError(-1, "文件内容不存在");
					return "";
				} else if (bigfile.blockcount == 1) {
					// If remoteUrl is already set, the post is skipped and onSuccess is still
					// reported.
					if (remoteUrl.equals("")) {
						try {
							URL url = new URL(ChatSDK.getHttpBaseUrl() + "app/uploadFile.action");

							HttpURLConnection conn = (HttpURLConnection) url.openConnection();

							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setRequestMethod("POST");
							conn.setUseCaches(false);
							conn.setInstanceFollowRedirects(true);
							conn.setRequestProperty("Cookie", "JSESSIONID=" + COMMON_DATA.strCookie);
							conn.setRequestProperty("Content-Type", "multpart/form-data;");
							String filename = file.getName();
							String ext = "";
							// Only the part after the last dot is sent, without the dot:
							// "a.tar.gz" sends "gz" and "readme" sends "".
							String[] sList = filename.split("\\.");
							if (sList.length > 1)
								ext = sList[sList.length - 1];
							conn.setRequestProperty("ext", ext);
							conn.setRequestProperty("id", FileUtils.genFileId());

							OutputStream output = conn.getOutputStream();
							InputStream input = new FileInputStream(file);

							byte[] bytes = new byte[READ_BUFFER_SIZE];
							long total = 0;
							int count;
							while ((count = input.read(bytes)) != -1) {
								output.write(bytes, 0, count);

								total += count;

								// Progress is reported after every 1024-byte write as a
								// percentage. For example, 512 KiB sent of 2 MiB gives 25.
								uploadCallBack.onProgress((int) (total * 100 / fileSize), "");
							}

							InputStream is = conn.getInputStream();

							BufferedReader in = new BufferedReader(new InputStreamReader(is));
							String line, uploadResult = "";
							while ((line = in.readLine()) != null) {
								uploadResult += line;
							}

							conn.disconnect();

							JSONObject jsonObj = new JSONObject(uploadResult);

							// errno 0 means success, and "data" holds the remote path stored in
							// remoteUrl.
							if (jsonObj.getInt("errno") != 0) {
								uploadCallBack.onError(-1, "上传文件失败");
								return "";
							} else {
								remoteUrl = jsonObj.getString("data");
							}
						} catch (Throwable e) {
							uploadCallBack.onError(-1, "上传文件失败");
							return "";
						}
					} else {

					}

					uploadCallBack.onSuccess();
					return "";
				} else {
					// The loop starts at the stored blockpos, so a resumed upload skips the blocks
					// already sent. A new record starts at 0.
					for (int i = bigfile.blockpos; i < bigfile.blockcount; i++) {
						try {
							URL url = new URL(ChatSDK.getHttpOABaseUrl() + "restapi/uploadfile/uploadFileBlock");

							HttpURLConnection conn = (HttpURLConnection) url.openConnection();

							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setRequestMethod("POST");
							conn.setUseCaches(false);
							conn.setInstanceFollowRedirects(true);
							conn.setRequestProperty("Cookie", "JSESSIONID=" + COMMON_DATA.strCookie);
							conn.setRequestProperty("Content-Type", "multpart/form-data;");
							String filename = file.getName();

							conn.setRequestProperty("guid", bigfile.guid);
							conn.setRequestProperty("md5value", bigfile.hashcode);
							conn.setRequestProperty("chunks", String.valueOf(bigfile.blockcount));
							conn.setRequestProperty("chunk", String.valueOf(i));
							conn.setRequestProperty("name", filename);

							OutputStream output = conn.getOutputStream();

							InputStream input = new FileInputStream(file);
							// Each block opens a new stream and skips to i * BlockSize. The last
							// block returns only the bytes that remain.
							byte[] readByte = readStreamAsByteArray(input, (long) i * BlockSize, BlockSize);

							output.write(readByte, 0, readByte.length);

							InputStream is = conn.getInputStream();

							BufferedReader in = new BufferedReader(new InputStreamReader(is));
							String line, uploadResult = "";
							while ((line = in.readLine()) != null) {
								uploadResult += line;
							}

							conn.disconnect();

							JSONObject jsonObj = new JSONObject(uploadResult);

							// This endpoint signals success with "res" equal to 1, not errno. Any
							// other value stops the upload at this block.
							if (jsonObj.getInt("res") != 1) {
								uploadCallBack.onError(-1, "上传文件失败");
								return "";
							} else {
								// Progress counts whole earlier blocks plus this block's length.
								// For block 2 of a 25 MiB file holding 5 MiB, this gives (20 + 5)
								// * 100 / 25 = 100.
								uploadCallBack.onProgress(
										(int) (((long) i * BlockSize + readByte.length) * 100 / fileSize), "");

								// Passes i + 1, the index of the next block to send, for this
								// hash.
								UploadBigFileDBWapper.getInstance().updateUploadBigFileByHashCode(hashcode, i + 1);
							}
						} catch (Throwable e) {
							uploadCallBack.onError(-1, "上传文件失败");
							return "";
						}
					}

					// The extension keeps its dot and is lowercased. A name without a dot has none.
					String ext = file.getName().lastIndexOf(".") < 0 ? "" : file.getName().substring(file.getName().lastIndexOf("."), file.getName().length())
							.toLowerCase();
					remoteUrl = "/file/bigfile/" + bigfile.guid + ext;

					uploadCallBack.onSuccess();
					return "";
				}
			} catch (Exception e) {

			}

			// Reached only when an exception escapes the inner handlers, for example from hashing
			// or getting the file ID.
			uploadCallBack.onError(-1, "文件上传失败");
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// Cancellation is reported with code 0, while every other failure uses -1.
			if (uploadCallBack != null)
				uploadCallBack.onError(0, "Cancelled");
		}
	}

	/**
	 * Returns up to readLen bytes that start skip bytes into the stream, or fewer if the stream
	 * ends first. A null stream gives an empty array.
	 */
	public byte[] readStreamAsByteArray(InputStream is, long skip, int readLen) throws IOException {
		if (is == null) {
			return new byte[] {};
		}
		is.skip(skip);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[READ_BUFFER_SIZE];
		int len;

		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
			// Before each write, out holds at most readLen - 1024 bytes, so one 1024-byte read can
			// never push it past readLen. Once it is within one buffer of readLen, only the
			// missing bytes are read. Example: with readLen 10485760 and short reads leaving
			// 10485000, a 760-byte buffer is used.
			if (out.size() > (readLen - READ_BUFFER_SIZE)) {
				if (out.size() != readLen) {
					// Read only the bytes still missing up to readLen
					buf = new byte[readLen - out.size()];
					while ((len = is.read(buf)) != -1) {
						out.write(buf, 0, len);
						if (out.size() == readLen) {
							break;
						} else {
							// A short read leaves a gap, so the buffer is resized to the new
							// remainder before the next read.
							buf = new byte[readLen - out.size()];// 重新赋值读取
						}
					}
				}
				break;
			}
		}

		return out.toByteArray();
	}
}
