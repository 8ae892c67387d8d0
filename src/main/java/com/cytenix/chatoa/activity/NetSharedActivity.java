/*
 * Lists documents shared with the user or by the user, chosen by the "type" extra, and opens a
 * tapped entry in DownloadFileActivity. getMoreList requests one page on a worker thread and
 * builds a row map per document. It then appends the rows to files on the UI thread. Every row is
 * a file, so a tap always leads to a download.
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
import com.cytenix.chatoa.adapter.NetSharedListAdapter;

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
public class NetSharedActivity extends BaseActivity {

	private ArrayList<HashMap<String, Object>> files = new ArrayList<HashMap<String, Object>>();

	private ListView fileListView;

	private NetSharedListAdapter fileListAdapter;

	public static FileTheme.BaseTheme theme = new FileTheme.White();

	/**
	 * Paging state sent with each request, with 25 rows asked for per page.
	 */
	private int pageNum = 0, pageSize = 25;

	/**
	 * "me" selects documents shared to the current user; any other value selects those shared to
	 * others.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_net_file);
		type = getIntent().getStringExtra("type");
		fileListView = (ListView) findViewById(R.id.zhou_file_listView);

		fileListAdapter = new NetSharedListAdapter(this, files);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows lacking an id are skipped; rows from getMoreList always have one.
				String fileId = (String) files.get(position).get("id");
				if (fileId == null) {
					return;
				}

				int fileSize = (Integer) files.get(position).get("size");

				String fileUrl = (String) files.get(position).get("url");

				String fileName = (String) files.get(position).get("name");

				Intent intent = new Intent(NetSharedActivity.this,
						DownloadFileActivity.class);

				String url = (!fileUrl.contains("http://")) ? ("http://"
						+ ChatSDK.Instance().getServerIp() + ":55555/file" + fileUrl)
						: fileUrl;

				intent.putExtra("remoteUrl", url);

				intent.putExtra("name", fileName);

				intent.putExtra("size", String.valueOf(fileSize));
				startActivity(intent);
				return;
			}
		});

		fileListView.setAdapter(fileListAdapter);

		// Only one page is requested here; rows from any later call would be appended after it.
		getMoreList();

		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.name)).setText(title);
	}

	private void getMoreList() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("pageNum", String
						.valueOf(pageNum)));
				params.add(new BasicNameValuePair("pageSize", String
						.valueOf(pageSize)));
				HttpRequestionState hrs = null;
				if (type.equals("me")) {
					hrs = HTTPUtil.HTTPRequstionWrapper4OA(
							"restapi/document/findShare2MeByPage", params, false);
				} else {
					hrs = HTTPUtil.HTTPRequstionWrapper4OA(
							"restapi/document/findShare2OtherByPage", params,
							false);
				}

				if (hrs.getState()) {
					// Any parse error leaves the list unchanged, as does a failed request.
					try {
						JSONObject obj = hrs.jsonObject.getJSONObject("obj");

						JSONArray fileArray = obj.getJSONArray("list");
						final List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

						for (int i = 0; i < fileArray.length(); i++) {

							JSONObject file = (JSONObject) fileArray.get(i);

							final String id = file.getString("Id");
							final String name = file.getString("Name");
							final String fileUrl = file.getString("URL");
							final int fileSize = file.getInt("Size");

							HashMap<String, Object> map = new HashMap<String, Object>(
									3);

							map.put("id", id);
							map.put("name", name);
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
							// pageNum grows by one per row received, so a first page of 25 rows
							// leaves it at 25 for the next request.
							pageNum++;

							// Type 20 matches the file rows of the folder browser.
							map.put("type", 20);
							map.put("size", fileSize);
							map.put("url", fileUrl);

							rows.add(map);

						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Rows are appended, not replaced, so successive pages accumulate;
								// files is only touched here on the UI thread.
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
