/*
 * Browses a server-side document folder tree as a list and hands a tapped file to
 * DownloadFileActivity. Each listing is fetched by updateList on a worker thread from
 * restapi/document/folder. The response becomes row maps keyed by id, name, icon and type, plus
 * url and size for files, which are then swapped into files on the UI thread. Tapping a row reads
 * its type: 10 opens that folder, 30 (the "..." row) asks for the level above, and 20 starts a
 * download. The first listing requested is the root, "/".
 */
package com.cytenix.chatoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramero.ChatSDK;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.fileutils.FileUtils;
import com.cytenix.chatoa.adapter.NetFileListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络文件
 * 
 */
public class NetFileActivity extends BaseActivity {

	/**
	 * Backing list shared with the adapter; it is only changed inside runOnUiThread, so the
	 * ListView never sees it half updated.
	 */
	private ArrayList<HashMap<String, Object>> files = new ArrayList<HashMap<String, Object>>();

	private ListView fileListView;

	private NetFileListAdapter fileListAdapter;

	/**
	 * Static, so every instance and the row-building thread read the same icon set; each row
	 * stores the icon taken from it when the row is built.
	 */
	public static FileTheme.BaseTheme theme = new FileTheme.White();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_net_file);

		fileListView = (ListView) findViewById(R.id.zhou_file_listView);

		fileListAdapter = new NetFileListAdapter(this, files);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows without an id are ignored; every row built by updateList carries one,
				// including the "..." row.
				String fileId = (String) files.get(position).get("id");
				if (fileId == null) {
					return;
				}
				// Every row built by updateList holds an Integer under "type", so this unboxing
				// holds for all of them.
				int fileType = (Integer) files.get(position).get("type");

				switch (fileType) {
				case 10:
					updateList(fileId, "0");
					break;
				case 20:
					int fileSize = (Integer) files.get(position).get("size");

					String fileUrl = (String) files.get(position).get("url");

					String fileName = (String) files.get(position).get("name");
					Intent intent = new Intent(NetFileActivity.this,
							DownloadFileActivity.class);

					String url = (!fileUrl.contains("http://")) ? ("http://"
							+ ChatSDK.Instance().getServerIp() + ":55555/file" + fileUrl)
							: fileUrl;
					intent.putExtra("remoteUrl", url);

					intent.putExtra("name", fileName);

					// The size travels as a string, so 2048 is sent as "2048".
					intent.putExtra("size", String.valueOf(fileSize));
					startActivity(intent);
					break;
				case 30:
					// For the "..." row fileId is the folder currently shown, so the request names
					// where the user is, with isUp "1", rather than a target folder.
					updateList(fileId, "1");
					break;
				}

			}
		});

		fileListView.setAdapter(fileListAdapter);

		// Initial load of the root; the title is set only after this request has been started.
		updateList("/", "0");

		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.name)).setText(title);
	}

	/**
	 * Fetches one folder listing on a worker thread. isUp is "1" only when the "..." row is
	 * tapped, and folderId is then the folder currently shown.
	 */
	private void updateList(final String folderId, final String isUp) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("FILEID", folderId));
				params.add(new BasicNameValuePair("isUp", String.valueOf(isUp)));

				HttpRequestionState hrs = HTTPUtil
						.HTTPRequstionWrapper4OA(
								"restapi/document/folder", params,
								false);

				if (hrs.getState()) {
					// Any missing key or wrong type in the response ends parsing and leaves the
					// shown list as it was; a failed request does the same.
					try {
						JSONObject obj = hrs.jsonObject.getJSONObject("obj");

						JSONArray fileArray = obj.getJSONArray("list");
						final List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
						// The "..." row goes first and only when the requested folder is not the
						// root, so at "/" there is nothing to go up to.
						if(!folderId.equals("/")){
							HashMap<String, Object> map = new HashMap<String, Object>(3);
							map.put("id", folderId);
							map.put("name", "...");
							map.put("icon", theme.upfolder);
							map.put("type", 30);
							rows.add(map);
						}

						for (int i = 0; i < fileArray.length(); i++) {

							JSONObject file = (JSONObject) fileArray.get(i);

							final String type = file.getString("Type");
							final String id = file.getString("Id");
							final String name = file.getString("Name");
							final String fileUrl = file.getString("URL");
							final int fileSize = file.getInt("Size");

							HashMap<String, Object> map = new HashMap<String, Object>(
									3);
							// Type "1" marks a folder; any other value is treated as a file and
							// gets url and size.
							if (type.equals("1")) {
								map.put("id", id);
								map.put("name", name);
								map.put("icon", theme.folder);
								map.put("type", 10);
							} else {
								map.put("id", id);
								map.put("name", name);
								// FileUtils picks the icon category from the name; a value outside
								// 1 to 5 leaves the row without an icon.
								int fileType = FileUtils
										.getFileType(name);
								// 1 audio, 2 video, 3 image, 4 text, 5 other
								if (fileType == 1) {
									map.put("icon", theme.audioIcon);
								} else if (fileType == 2) {
									map.put("icon", theme.videoIcon);
								} else if (fileType == 3) {
									map.put("icon", theme.imageIcon);
								} else if (fileType == 4) {
									map.put("icon", theme.txtIcon);
								} else if (fileType == 5) {
									map.put("icon", theme.otherIcon);
								}

								map.put("url", fileUrl);
								map.put("size", fileSize);
								map.put("type", 20);
							}

							rows.add(map);

						}
						// Rows are built off the UI thread; the old list is then cleared and
						// refilled in one UI-thread step, so each listing fully replaces the
						// previous one.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								files.clear();
								files.addAll(rows);
								fileListAdapter.notifyDataSetChanged();
							}
						});
					} catch (Exception e) {

					}

				}

			}
		}).start();
	}
}
