/*
 * Browses a server-side knowledge document tree in a list, starting at the root "/", with the
 * screen title taken from the intent extra "title". updateList fetches a folder's children on a
 * background thread and builds one map per row, tagged with type 10 for a folder, 20 for a file or
 * 30 for the "..." up-row. It then swaps the rows into files on the UI thread. The click handler
 * switches on that type: it opens a folder, goes up a level, or starts DownloadFileActivity with
 * the file's url, name and size.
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
import com.cytenix.chatoa.adapter.KnowledgeSharedListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络文件
 */
public class KnowledgeSharedActivity extends BaseActivity {

	private ListView fileListView;
	private KnowledgeSharedListAdapter fileListAdapter;
	private ArrayList<HashMap<String, Object>> files = new ArrayList<>();

	public static FileTheme.BaseTheme theme = new FileTheme.White();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_file);

		fileListView = (ListView) findViewById(R.id.zhou_file_listView);
		fileListAdapter = new KnowledgeSharedListAdapter(this, files);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Rows with no "id" are ignored, though every row built by updateList has one.
				String fileId = (String) files.get(position).get("id");
				if (fileId == null) return;

				// The cast unboxes the Integer stored by updateList, which only writes 10, 20 or
				// 30.
				int type = (int) files.get(position).get("type");
				switch (type) {
					case 10:
						// Opening a folder requests its contents with isUp "0". The "..." row
						// sends the folder shown with isUp "1" to go up a level.
						updateList(fileId, "0");
						break;
					case 20:
						// Unboxes the int stored under "size" for file rows, and sends it on as a
						// string.
						int fileSize = (int) files.get(position).get("size");
						String fileUrl = (String) files.get(position).get("url");
						String name = (String) files.get(position).get("name");
						Intent intent = new Intent(KnowledgeSharedActivity.this, DownloadFileActivity.class);
						if (!fileUrl.contains("http://")) {
							fileUrl = "http://" + ChatSDK.Instance().getServerIp() + ":55555/file" + fileUrl;
						}
						intent.putExtra("remoteUrl", fileUrl);
						intent.putExtra("name", name);
						intent.putExtra("size", String.valueOf(fileSize));
						startActivity(intent);
						break;
					case 30:
						updateList(fileId, "1");
						break;
				}
			}
		});

		fileListView.setAdapter(fileListAdapter);

		// The root id is the only one for which updateList adds no up-row.
		updateList("/", "0");

		String title = getIntent().getStringExtra("title");
		TextView tv = (TextView)findViewById(R.id.name);
		tv.setText(title);
	}

	/**
	 * id is the folder to list. isUp "0" asks for its children, and "1" asks for the level above
	 * it.
	 */
	private void updateList(final String id, final String isUp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("FILEID", String.valueOf(id)));
				params.add(new BasicNameValuePair("isUp", String.valueOf(isUp)));

				HttpRequestionState result = HTTPUtil.HTTPRequstionWrapper4OA("restapi/document/knowledge", params, false);
				if (result.getState()) {
					// Any parse exception is swallowed and a failed request does nothing, so in
					// both cases the current listing stays on screen unchanged.
					try {
						JSONObject resultObj = result.jsonObject;
						JSONObject extra = resultObj.getJSONObject("obj");
						JSONArray dataArray = extra.getJSONArray("list");

						final List<HashMap<String, Object>> rows = new ArrayList<>();
						HashMap<String, Object> item;
						// The up-row carries the id of the folder being listed. Clicking it sends
						// that id back with isUp "1".
						if (!id.equals("/")) {
							item = new HashMap<>(3);
							item.put("id", id);
							item.put("name", "...");
							item.put("icon", NetFileActivity.theme.upfolder);
							item.put("type", 30);
							rows.add(item);
						}

						for (int i=0; i<dataArray.length(); i++) {
							JSONObject itemObj = (JSONObject)dataArray.get(i);
							String strType = itemObj.getString("Type");
							String strId = itemObj.getString("Id");
							String strName = itemObj.getString("Name");
							String strUrl = itemObj.getString("URL");
							int size = itemObj.getInt("Size");

							item = new HashMap<String, Object>(3);
							if (strType.equals("1")) {
								item.put("id", strId);
								item.put("name", strName);
								item.put("icon", NetFileActivity.theme.folder);
								item.put("type", 10);
							}
							else {
								item.put("id", strId);
								item.put("name", strName);
								// File type codes 1 to 5 choose an icon. Any other code leaves the
								// row without an "icon" entry.
								int nType = FileUtils.getFileType(strName);
								if (nType == 1) {
									item.put("icon", NetFileActivity.theme.audioIcon);
								} else if (nType == 2) {
									item.put("icon", NetFileActivity.theme.videoIcon);
								} else if (nType == 3){
									item.put("icon", NetFileActivity.theme.imageIcon);
								} else if (nType == 4){
									item.put("icon", NetFileActivity.theme.txtIcon);
								} else if (nType == 5){
									item.put("icon", NetFileActivity.theme.otherIcon);
								}
								item.put("url", strUrl);
								item.put("size", size);
								item.put("type", 20);
							}
							rows.add(item);
						}

						// Rows are built fully on the worker thread and swapped in on the UI
						// thread in one step, so the adapter never reads a half-built list.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								files.clear();
								files.addAll(rows);
								fileListAdapter.notifyDataSetChanged();
							}
						});

					} catch (Exception ex) {

					}
				}

			}
		}).start();
	}

}
