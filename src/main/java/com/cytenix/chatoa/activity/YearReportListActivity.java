/*
 * Fetches pages of year reports on background threads through loadPage and appends them on the UI
 * thread to list, which feeds a SnapshotAdapter that draws each report as a comment-style row of
 * author, time and summary. The first page is requested once in onCreate, and later pages when
 * CustomListView signals load-more. pageNum advances only after a page parses, and finished stops
 * further requests once a short page arrives. Because loadPage is synchronized, the first-load
 * thread and a load-more thread cannot request the same page number at once.
 */
package com.cytenix.chatoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.wr.ui.CustomListView;
import com.dramero.ChatSDK;
import com.dramero.User;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.adapter.SnapshotAdapter;
import com.cytenix.chatoa.domain.ReportListItem;
import com.cytenix.chatoa.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 年报: the user's year reports, read one page at a time from restapi/report/listYearReportByPage
 * (the next page when the list's end shows). A tap opens the report in YearReportDetailActivity.
 */
public class YearReportListActivity extends BaseActivity {
	private CustomListView listView;
	private SnapshotAdapter<ReportListItem> adapter;
	/**
	 * This list is handed to the adapter when it is created. loadPage appends to it only on the UI
	 * thread and then notifies the adapter.
	 */
	private List<ReportListItem> list = new ArrayList<ReportListItem>();
	/**
	 * The 1-based number of the next page to request.
	 */
	private int pageNum = 1;
	/**
	 * Also the threshold for deciding that there are no more pages.
	 */
	private int pageSize = 10;
	/**
	 * Set when a page comes back shorter than pageSize.
	 */
	private boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yearreport_list);
		listView = (CustomListView) findViewById(R.id.list);
		listView.setAutoLoadMore(true);
		adapter = new SnapshotAdapter<ReportListItem>(this, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.report_comment_item, parent, false);
					// The attachment line is hidden once, when the row is inflated. These rows
					// never show attachments, so recycled rows keep it hidden.
					convertView.findViewById(R.id.tv_comment_attach).setVisibility(View.GONE);
				}
				ReportListItem item = getItem(position);
				User user = ChatSDK.Instance().getUserByUserId(item.getUserId());
				((TextView) convertView.findViewById(R.id.tv_comment_username)).setText(user != null ? user.getNick() : item.getUserId());
				((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(StringUtils.timeString(item.getCreateTime()));
				((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(item.summary);
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有下拉刷新的头部，位置需要减一
				ReportListItem item = adapter.getItem(position - 1);
				if (item != null) {
					Intent intent = new Intent(YearReportListActivity.this, YearReportDetailActivity.class);
					intent.putExtra("appItem", item);
					startActivity(intent);
				}
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Completion is signalled to the list even when loadPage returned early or
						// the request failed, so the load-more footer is released in those cases
						// too.
						loadPage();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listView.onLoadMoreComplete();
							}
						});
					}
				}).start();
			}
		});
		// The first page does not go through the load-more listener, so no onLoadMoreComplete call
		// follows it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadPage();
			}
		}).start();
	}

	/**
	 * Loads the next page with a blocking HTTP call and appends it on the UI thread. A failed
	 * request or a page that does not parse leaves the list and the page number as they were.
	 */
	private synchronized void loadPage() {
		// Once finished is set, calls return at once, so later load-more events make no request.
		if (finished) {
			return;
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		// This call blocks, so callers run loadPage off the UI thread.
		HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper4OA("restapi/report/listYearReportByPage", params, false);
		if (state.getState()) {
			try {
				// The expected reply shape is {"obj":{"list":[...]}}. getString throws when a
				// report lacks a field, so one incomplete report drops the whole page.
				JSONArray jArray = state.jsonObject.getJSONObject("obj").getJSONArray("list");
				final List<ReportListItem> page = new ArrayList<ReportListItem>();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject report = (JSONObject) jArray.get(i);
					ReportListItem item = new ReportListItem();
					item.id = report.getString("id");
					item.setUserId(report.getString("userId"));
					item.setCreateTime(report.getLong("createTime"));
					item.finishedtask = report.getString("finishedtask");
					item.summary = report.getString("summary");
					item.planedtask = report.getString("planedtask");
					item.helptask = report.getString("helptask");
					item.approver = report.getString("approver");
					item.copytos = report.getString("copytos");
					// attachments: "path|name|size" strings joined with ","; JSON null or empty
					// gives none.
					List<String> attachments = new ArrayList<String>();
					// isNull is checked first because optString on a JSON null returns the text
					// "null" rather than an empty string.
					if (!report.isNull("attachments")) {
						String attachString = report.optString("attachments");
						if (!StringUtils.isEmpty(attachString)) {
							for (String attach : attachString.split(",")) {
								attachments.add(attach);
							}
						}
					}
					item.setAttachments(attachments);
					page.add(item);
				}
				// 返回条数不足一页，说明已全部加载
				if (jArray.length() < pageSize) {
					finished = true;
				}
				// pageNum advances here on the worker while the lock is held; only list itself is
				// changed on the UI thread.
				pageNum++;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// list changes only here, on the UI thread, and notifyDataSetChanged
						// follows at once.
						list.addAll(page);
						adapter.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
			}
		}
	}
}
