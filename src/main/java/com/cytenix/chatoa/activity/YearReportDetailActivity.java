/*
 * Shows one year report, passed in the "appItem" extra, and loads its comments from the server.
 * onCreate and onNewIntent store the item and fill the views through initViews. onResume then runs
 * getAppDetail, which fetches the comments on a background thread behind a dialog that can't be
 * cancelled, and hands them to the adapter on the UI thread. progressShow and progressDialog are
 * shared between that load and onDestroy, so a late result does not touch the dialog of a
 * destroyed screen. The claim button opens ReportCommentActivity with the item, and a RESULT_OK
 * for any of the three request codes closes this screen.
 */
package com.cytenix.chatoa.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dramero.ChatSDK;
import com.dramero.User;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.work.ExpandableTextView;
import com.cytenix.chatoa.domain.ReportCommentListItem;
import com.cytenix.chatoa.domain.ReportListItem;
import com.cytenix.chatoa.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class YearReportDetailActivity extends BaseActivity implements View.OnClickListener {
	private String title;
	private ReportListItem itemDetail;
	private TextView tvAppDetailUsername, tvAppDetailCreateTime;
	private ExpandableTextView tvAppDetailFinishedTask, tvAppDetailSummaryTask, tvAppDetailPlanedTask, tvAppDetailHelpTask;
	private TextView tv_app_item_detail_approval,tv_app_item_detail_copyto;
	private InputMethodManager inputMethodManager;
	private ImageView ivAppDetailImageView;
	private MyListView listView;
	private ReportCommentListAdapter adapter;
	/**
	 * Backing list given to each new adapter in initViews; loaded comments reach the adapter
	 * through setApplicationItems.
	 */
	private List<ReportCommentListItem> commentList = new ArrayList<ReportCommentListItem>();
	private TextView tv_claim,tv_reject;
	/**
	 * onActivityResult treats all three codes the same way: a RESULT_OK for any of them finishes
	 * this screen.
	 */
	public static final int REQUEST_CODE_REJECT = 100;
	public static final int REQUEST_CODE_AGREE = 101;
	public static final int REQUEST_CODE_FORWARD = 102;
	private LinearLayout llAppDetailAttach,app_item_detail_approval_layout;
	/**
	 * Set to true when a load starts and to false in onDestroy; every UI callback of the load
	 * checks it before dismissing the dialog or touching views.
	 */
	private boolean progressShow;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yearreport_detail);
		// The item must be a serialized ReportListItem. Without it the screen closes before
		// initViews, which reads itemDetail at once.
		itemDetail = (ReportListItem) getIntent().getSerializableExtra("appItem");
		if (itemDetail == null) {
			finish();
			return;
		}
		// Must be set before initViews, which copies it into the header view.
		title = "年报详情";
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same guard as onCreate, but the shown item is kept, because the onResume that follows
		// and a load still running read it. The new item replaces the old one and the views are
		// filled again from it.
		ReportListItem item = (ReportListItem) intent.getSerializableExtra("appItem");
		if (item == null) {
			finish();
			return;
		}
		itemDetail = item;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getAppDetail();
	}

	/**
	 * Fills every view from itemDetail. It runs again on each onNewIntent, so it has to reset
	 * whatever it adds, such as the attachment icons, and it builds a fresh adapter over the same
	 * commentList.
	 */
	private void initViews() {
		((TextView) findViewById(R.id.tv_app_item_detail_head)).setText(title);
		tv_claim = (TextView) findViewById(R.id.tv_claim);
		tv_claim.setOnClickListener(this);
		tv_reject = (TextView) findViewById(R.id.tv_reject);
		tv_reject.setOnClickListener(this);
		app_item_detail_approval_layout= (LinearLayout) findViewById(R.id.app_item_detail_approval_layout);
		llAppDetailAttach = (LinearLayout) findViewById(R.id.ll_app_item_detail_attach);
		ivAppDetailImageView =  (ImageView) findViewById(R.id.img_app_item_detial_icon);
		tvAppDetailUsername = (TextView) findViewById(R.id.tv_app_item_detail_username);
		tvAppDetailCreateTime = (TextView) findViewById(R.id.tv_app_item_detail_create_time);
		tvAppDetailFinishedTask = (ExpandableTextView) findViewById(R.id.tv_app_item_finishedtask);
		tvAppDetailSummaryTask = (ExpandableTextView) findViewById(R.id.tv_app_item_summarytask);
		tvAppDetailPlanedTask = (ExpandableTextView) findViewById(R.id.tv_app_item_planedtask);
		tvAppDetailHelpTask = (ExpandableTextView) findViewById(R.id.tv_app_item_helptask);
		tv_app_item_detail_approval = (TextView) findViewById(R.id.tv_app_item_detail_approval);
		tv_app_item_detail_copyto = (TextView) findViewById(R.id.tv_app_item_detail_copyto);
		// Names come from ChatSDK's user lookup. An unknown owner shows as the raw user id and
		// gets no avatar, and a known user with an empty avatar keeps the layout's default image.
		User user = ChatSDK.Instance().getUserByUserId(itemDetail.getUserId());
		if (user != null) {
			if (!TextUtils.isEmpty(user.getAvatar())) {
				ImageLoader.getInstance().displayImage(user.getAvatar() + "x200.jpg", ivAppDetailImageView);
			}
			tvAppDetailUsername.setText(user.getNick());
		} else {
			tvAppDetailUsername.setText(itemDetail.getUserId());
		}
		tvAppDetailCreateTime.setText(StringUtils.timeString(itemDetail.getCreateTime()));
		tvAppDetailFinishedTask.setText(itemDetail.finishedtask);
		tvAppDetailSummaryTask.setText(itemDetail.summary);
		tvAppDetailPlanedTask.setText(itemDetail.planedtask);
		tvAppDetailHelpTask.setText(itemDetail.helptask);

		// The approver follows the same fallback: nick if the user is known, raw id otherwise.
		User approverUser = ChatSDK.Instance().getUserByUserId(itemDetail.approver);
		if (approverUser != null) {
			tv_app_item_detail_approval.setText("审批人:" + approverUser.getNick());
		} else {
			tv_app_item_detail_approval.setText("审批人:" + itemDetail.approver);
		}
		// copytos is a comma-separated list of user ids, joined with "、". A known user shows as
		// their nick and an unknown one as the raw id, so "a,b" with only a known gives "NickA、b".
		// When copytos is empty the view shows the bare label.
		tv_app_item_detail_copyto.setText("抄送:");
		if (!StringUtils.isEmpty(itemDetail.copytos)) {
			String[] userids = itemDetail.copytos.split(",");
			String names = "";
			for (int i = 0; i < userids.length; i++) {
				String userId = userids[i];
				User u = ChatSDK.Instance().getUserByUserId(userId);
				if (i == 0) {
					if (u != null) {
						names = u.getNick();
					} else {
						names = userId;
					}
				} else {
					if (u != null) {
						names = names + "、" + u.getNick();
					} else {
						names = names + "、" + userId;
					}
				}
			}
			tv_app_item_detail_copyto.setText("抄送:" + names);
		}
		List<String> attachments = itemDetail.getAttachments();
		// Cleared first so that a second pass from onNewIntent does not append a duplicate set of
		// icons.
		llAppDetailAttach.removeAllViews();
		if (attachments != null && attachments.size() > 0) {
			llAppDetailAttach.setVisibility(View.VISIBLE);
			for (int i = 0; i < attachments.size(); i++) {
				// Each attachment gets the generic file icon; tapping it starts a download through
				// getImageView.
				ImageView iv = getImageView(attachments.get(i));
				iv.setImageResource(R.drawable.chat_item_file);
				llAppDetailAttach.addView(iv);
			}
		} else {
			llAppDetailAttach.setVisibility(View.GONE);
		}
		listView = (MyListView) findViewById(R.id.list_app_item_detail_reply);
		adapter = new ReportCommentListAdapter(this, commentList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs on every onResume, so coming back to this screen fetches the comments again. Each call
	 * creates a new dialog and stores it in progressDialog, so onDestroy can only dismiss the
	 * latest one.
	 */
	private void getAppDetail() {
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("正在加载中...");
		pd.show();
		progressDialog = pd;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<ReportCommentListItem> loadedComments = new ArrayList<ReportCommentListItem>();
				final List<BasicNameValuePair> listParams = new ArrayList<BasicNameValuePair>();
				// Comments are requested by the report's id, which is read when the thread runs,
				// so it uses whatever item onNewIntent last stored.
				listParams.add(new BasicNameValuePair("WORKREPORT_ID",itemDetail.id));
				HttpRequestionState state  = HTTPUtil.HTTPRequstionWrapper4OA("restapi/report/listByWorkReportId", listParams, false);
				// On success, "obj" must be an array whose elements all carry ID, WORKREPORT_ID,
				// USER_ID, COMMENTS and CREATETIME. One missing key throws, jumps to the catch
				// below and drops the whole batch, leaving only the dialog dismissal.
				if(state.getState()){
					try {
						JSONArray jArray = state.jsonObject.getJSONArray("obj");
						for(int i = 0 ;i < jArray.length(); i++){
							JSONObject jsonElement = (JSONObject) jArray.get(i);
							String id = jsonElement.getString("ID");
							String workreportId = jsonElement.getString("WORKREPORT_ID");
							String userId = jsonElement.getString("USER_ID");
							String comments = jsonElement.getString("COMMENTS");
							String createTime = jsonElement.getString("CREATETIME");
							List<String> attachments = new ArrayList<String>();
							// ATTACH is optional. Null or empty gives an empty list; otherwise it
							// is split on commas, so "a|x.doc|12,b|y.png|3" gives two entries,
							// each later split on "|" by getImageView.
							if(!jsonElement.isNull("ATTACH")){
								String attachString = jsonElement.optString("ATTACH");
								if(!org.apache.commons.lang3.StringUtils.isEmpty(attachString)){
									String[] parts = attachString.split(",");
									for(int j = 0; j < parts.length; j++){
										attachments.add(parts[j]);
									}
								}
							}
							ReportCommentListItem rcli = new ReportCommentListItem();
							rcli.id = id;
							rcli.workreportId = workreportId;
							rcli.userId = userId;
							rcli.comment = comments;
							rcli.setAttachments(attachments);
							// CREATETIME must be a decimal count of milliseconds; anything else
							// makes Long.parseLong throw, and that is handled like a missing key.
							// Wrapping the value in a Date and calling getTime returns the same
							// number.
							rcli.setCreateTime(new Date(Long.parseLong(createTime)).getTime());
							loadedComments.add(rcli);
						}
						// Views may only change on the UI thread. The approval area and both
						// buttons become visible only after every comment has parsed.
						runOnUiThread(new Runnable() {
							public void run() {
								// onDestroy has run: the dialog is already gone and the views
								// belong to a destroyed window, so nothing is done.
								if (!progressShow) {
									return;
								}
								pd.dismiss();
								adapter.setApplicationItems(loadedComments);
								app_item_detail_approval_layout.setVisibility(View.VISIBLE);
								tv_reject.setVisibility(View.VISIBLE);
								tv_claim.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							}
						});
					}catch (Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (!progressShow) {
									return;
								}
								pd.dismiss();
							}
						});
					}
				}else{
					runOnUiThread(new Runnable() {
						public void run() {
							if (!progressShow) {
								return;
							}
							pd.dismiss();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Builds one clickable attachment icon. data must hold at least three "|"-separated fields
	 * (path, name, size), because the click handler reads indexes 0 to 2.
	 */
	private ImageView getImageView(final String data) {
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// attachment data format: path|name|size
				String[] filedata = data.split("[|]");
				Intent intent = new Intent(YearReportDetailActivity.this, DownloadFileActivity.class);
				intent.putExtra("remoteUrl", filedata[0].contains("http://") ? filedata[0] : "http://" + ChatSDK.Instance().getServerIp()+ ":55555/" + filedata[0]);
				intent.putExtra("name", filedata[1]);
				intent.putExtra("size", filedata[2]);
				startActivity(intent);
			}
		});
		return iv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen directly, without a result and without a request to the server.
		case R.id.tv_reject:
			finish();
			break;
		case R.id.tv_claim:
			// Opens the comment screen titled "同意" with the whole item; when it returns RESULT_OK,
			// onActivityResult closes this screen as well.
			Intent agree = new Intent(getApplicationContext(), ReportCommentActivity.class);
			agree.putExtra("title", "同意");
			agree.putExtra("processingItem", itemDetail);
			startActivityForResult(agree, REQUEST_CODE_AGREE);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running must not dismiss the dialog of a destroyed window later.
		progressShow = false;
		// progressDialog stays null if the screen is destroyed before any onResume, for example
		// after onCreate finished early for a missing extra.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void back(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK leave the screen open, and the following onResume loads the
		// comments again.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_REJECT) {
				finish();
			} else if (requestCode == REQUEST_CODE_AGREE) {
				finish();
			} else if (requestCode == REQUEST_CODE_FORWARD) {
				finish();
			}
		}
	}
}
