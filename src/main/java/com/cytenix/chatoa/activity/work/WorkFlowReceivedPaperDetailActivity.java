/*
 * Shows one received-paper workflow item passed in the "appItem" extra. It fills the header,
 * copy-to and attachment views from that item right away, then reloads the task detail from the
 * server on a background thread at every resume. The loaded step list decides whether the approval
 * bar appears: the first unfinished step assigned to the current user supplies taskId, id,
 * isNeedReview and processingWorkFlowItem, which the claim, reject and forward buttons pass to
 * their screens. RESULT_OK from any of those screens closes this one. progressShow and
 * progressDialog are shared between the loader and onDestroy.
 */
package com.cytenix.chatoa.activity.work;

import android.app.ProgressDialog;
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
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.activity.MyListView;
import com.cytenix.chatoa.domain.WorkFlowDetailItem;
import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.StringUtils;
import com.cytenix.chatoa.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkFlowReceivedPaperDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Item shown on screen; the loader overwrites its attach, attachments, file and files fields,
	 * and the icon click handlers read its businesskey.
	 */
	private WorkFlowListItem itemDetail;
	private LinearLayout app_item_detail_approval_layout;
	private LinearLayout llAppDetailAttach;
	private ImageView ivAppDetailImageView;
	private TextView tvAppDetailCreateTime, tvAppDetailUsername;
	private TextView tvAppDetail_endtime, tvAppDetail_starttime;
	private TextView tvAppDetail_fileno, tvAppDetail_filetitle;
	private TextView tv_app_item_detail_secrettype, tv_app_item_detail_responsetype,
			tv_app_item_detail_reason, tv_app_item_detail_approval, tv_app_item_detail_copyto;
	private TextView tv_claim, tv_reject, tv_forward;
	private String title;
	private MyListView listView;
	private WorkFlowDetailAdapter adapter;
	private List<WorkFlowDetailItem> appDetailItems = new ArrayList<WorkFlowDetailItem>();
	private boolean progressShow;
	private ProgressDialog progressDialog;
	private boolean isComplete = false;
	private InputMethodManager inputMethodManager;
	/**
	 * This field and the three below are set only when a loaded list contains an unfinished step
	 * of the current user.
	 */
	private String taskId;
	private String id;
	private String isNeedReview;
	private WorkFlowDetailItem processingWorkFlowItem;
	/**
	 * Request codes passed to startActivityForResult by onClick and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_REJECT = 100;
	public static final int REQUEST_CODE_AGREE = 101;
	public static final int REQUEST_CODE_FORWARD = 102;

	/**
	 * Maps the server's secrettype code to its label; an unknown or null code makes get return
	 * null, which the string concatenation prints as "null".
	 */
	private Map<String, String> secretTypeMap = new HashMap<String, String>() {
		{
			put("0", "一般");
			put("1", "内部");
		}
	};
	/**
	 * Maps the responsetype code to its label, e.g. "2" selects the third entry; unknown codes
	 * behave as in secretTypeMap.
	 */
	private Map<String, String> responseTypeMap = new HashMap<String, String>() {
		{
			put("0", "一般");
			put("1", "较急");
			put("2", "特急");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_workflow_receivedpaper_detail);

		// Without the extra the screen closes, and the return keeps initViews from dereferencing a
		// null item.
		itemDetail = (WorkFlowListItem) getIntent().getSerializableExtra("appItem");
		if (itemDetail == null) {
			finish();
			return;
		} else {
			// If the "title" extra is absent, getStringExtra returns null and the heading starts
			// with "null".
			title = getIntent().getStringExtra("title") + "详情";
		}

		inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The shown item is kept when the extra is missing, because the onResume that follows and
		// a load still running read it.
		WorkFlowListItem item = (WorkFlowListItem) intent.getSerializableExtra("appItem");
		if (item == null) {
			finish();
			return;
		}
		itemDetail = item;

		inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

		// Rebinds every view from the new item; title is not re-read here, so the heading keeps
		// its onCreate text.
		initViews();
	}

	/**
	 * Binds views and fills them only from itemDetail and the ChatSDK user cache, with no network
	 * call; the server data arrives later through getAppDetail.
	 */
	private void initViews() {

		TextView tvHead = (TextView) findViewById(R.id.tv_app_item_detail_head);
		tvHead.setText(title);

		// 按钮的初始化，添加事件
		tv_claim = (TextView) this.findViewById(R.id.tv_claim);
		tv_claim.setOnClickListener(this);

		tv_reject = (TextView) this.findViewById(R.id.tv_reject);
		tv_reject.setOnClickListener(this);

		tv_forward = (TextView) this.findViewById(R.id.tv_forward);
		tv_forward.setOnClickListener(this);

		app_item_detail_approval_layout = (LinearLayout) findViewById(R.id.app_item_detail_approval_layout);
		llAppDetailAttach = (LinearLayout) findViewById(R.id.ll_app_item_detail_attach);
		ivAppDetailImageView = (ImageView) findViewById(R.id.img_app_item_detial_icon);
		tvAppDetailUsername = (TextView) findViewById(R.id.tv_app_item_detail_username);
		tvAppDetailCreateTime = (TextView) findViewById(R.id.tv_app_item_detail_create_time);
		tvAppDetail_starttime = (TextView) findViewById(R.id.tv_app_item_detail_start_time);
		tvAppDetail_endtime = (TextView) findViewById(R.id.tv_app_item_detail_end_time);

		tvAppDetail_fileno = (TextView) findViewById(R.id.tv_app_item_detail_fileno);
		tvAppDetail_filetitle = (TextView) findViewById(R.id.tv_app_item_detail_filetitle);
		tv_app_item_detail_secrettype = (TextView) findViewById(R.id.tv_app_item_detail_secret_type);
		tv_app_item_detail_responsetype = (TextView) findViewById(R.id.tv_app_item_detail_response_type);
		tv_app_item_detail_reason = (TextView) findViewById(R.id.tv_app_item_detail_reason);

		tv_app_item_detail_approval = (TextView) findViewById(R.id.tv_app_item_detail_approval);
		tv_app_item_detail_copyto = (TextView) findViewById(R.id.tv_app_item_detail_copyto);

		// The creator's nick comes from ChatSDK's user lookup; when the user is not known there,
		// the raw creator id is shown instead.
		User user = ChatSDK.Instance().getUserByUserId(itemDetail.getCreateUserId());
		if (user != null) {
			if (!TextUtils.isEmpty(user.getAvatar())) {
				// The avatar URL is the stored value with "x200.jpg" appended.
				ImageLoader.getInstance().displayImage(user.getAvatar() + "x200.jpg",
						ivAppDetailImageView);
			}
			tvAppDetailUsername.setText(user.getNick());
		} else {
			tvAppDetailUsername.setText(itemDetail.getCreateUserId());
		}
		tvAppDetailCreateTime.setText(StringUtils.timeString(itemDetail.getCreateTime()));

		tvAppDetail_starttime.setText("开始时间:" + StringUtils.timeString(itemDetail.getStartTime()));
		tvAppDetail_endtime.setText("结束时间:" + StringUtils.timeString(itemDetail.getEndTime()));

		tvAppDetail_fileno.setText("文件编码:" + itemDetail.fileno);
		tvAppDetail_filetitle.setText("文件标题:" + itemDetail.filetitle);
		tv_app_item_detail_secrettype.setText("文件密级："+ secretTypeMap.get(itemDetail.secrettype));
		tv_app_item_detail_responsetype.setText("文件缓急："+ responseTypeMap.get(itemDetail.responsetype));
		tv_app_item_detail_reason.setText("备注：" + itemDetail.reason);// 文件备注

		User approverUser = ChatSDK.Instance().getUserByUserId(itemDetail.getApprovalUserId());
		if (approverUser != null) {

			tv_app_item_detail_approval.setText("审批人:" + approverUser.getNick());
		} else {
			tv_app_item_detail_approval.setText("审批人:" + itemDetail.getApprovalUserId());
		}
		String copyToName = "";

		// Builds a "、"-joined list of nicks, falling back to raw ids, e.g. "a,b" with only a known
		// as "Ann" gives "Ann、b"; with no notify ids the view keeps its layout text.
		if (!StringUtils.isEmpty(itemDetail.getNotifyUserId())) {
			String[] notifyUserNames = itemDetail.getNotifyUserId().split(",");
			for (int j = 0; j < notifyUserNames.length; j++) {
				String notifyUserId = notifyUserNames[j];
				User notifyUser = ChatSDK.Instance().getUserByUserId(notifyUserId);
				if (j == 0) {
					if (notifyUser != null) {
						copyToName = notifyUser.getNick();
					} else {
						copyToName = notifyUserId;
					}
				} else {
					if (notifyUser != null) {
						copyToName += "、" + notifyUser.getNick();
					} else {
						copyToName += "、" + notifyUserId;
					}
				}
			}
			tv_app_item_detail_copyto.setText("抄送:" + copyToName);

		}

		List<String> attachs = itemDetail.getAttachments();
		// Attachments take precedence over files. There is one icon per entry. Every icon opens
		// the same path, and only the index tag tells them apart. A new intent's item replaces the
		// icons of the one shown before.
		llAppDetailAttach.removeAllViews();
		llAppDetailAttach.setVisibility(View.VISIBLE);
		if (attachs != null && attachs.size() > 0) {
			for (int i = 0; i < attachs.size(); i++) {
				// Each icon is given the whole attach string, not its own entry, so the tag set
				// below is what tells the target screen which one was tapped.
				ImageView iv = getImageView(itemDetail.attach);
				iv.setImageResource(R.drawable.chat_item_file);
				iv.setTag(i);
				llAppDetailAttach.addView(iv);
			}
		} else {
			List<String> files = itemDetail.getFiles();
			if (files != null && files.size() > 0) {
				for (int i = 0; i < files.size(); i++) {
					ImageView iv = getImageView(itemDetail.file);
					iv.setImageResource(R.drawable.chat_item_file);
					iv.setTag(i);
					llAppDetailAttach.addView(iv);
				}
			} else {
				llAppDetailAttach.setVisibility(View.GONE);
			}
		}

		listView = (MyListView) findViewById(R.id.list_app_item_detail_reply);

		// The adapter wraps appDetailItems, the same list instance the loader later clears and
		// refills.
		adapter = new WorkFlowDetailAdapter(this, appDetailItems);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows a non-cancelable dialog, then on a new thread fetches the task detail and posts two UI
	 * updates: first the attachment icons, then the step list and approval buttons. Every outcome
	 * branch dismisses the dialog unless onDestroy has cleared progressShow.
	 */
	private void getAppDetail() {
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("正在加载中...");
		pd.show();
		// Kept so onDestroy can dismiss it; each resume creates a new dialog and replaces this
		// reference.
		progressDialog = pd;
		new Thread(new Runnable() {
			@Override
			public void run() {

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

				// The list item's id is sent as the process instance id.
				params.add(new BasicNameValuePair("processinstanceid", itemDetail.getId()));
				HttpRequestionState hrs = HTTPUtil.HTTPRequstionWrapper4OA(
						"restapi/workflow/getTaskDetailX", params, false);
				// On a failed request only the dialog is dismissed, and the views keep what they
				// showed before.
				if (hrs.getState()) {
					try {
						JSONObject obj = hrs.jsonObject.getJSONObject("obj");

						JSONObject task = obj.getJSONObject("task");
						List<String> attachs = new ArrayList<String>();
						// A missing or null "attach" leaves an empty attachments list and
						// itemDetail.attach unchanged; "x,y" gives two entries.
						if (!task.isNull("attach")) {
							String attachStr = task.optString("attach");
							// The icons open this string, so it follows the loaded list.
							itemDetail.attach = attachStr;

							if (!org.apache.commons.lang3.StringUtils.isEmpty(attachStr)) {
								String[] attachsStr = attachStr.split(",");
								for (int k = 0; k < attachsStr.length; k++) {
									attachs.add(attachsStr[k]);
								}
							}
						}
						itemDetail.setAttachments(attachs);

						// A missing "file" key throws here and is swallowed, so file and files
						// keep their previous values and the step list is still parsed.
						try {
							String file = task.getString("file");
							itemDetail.file = file;
							List<String> files = new ArrayList<String>();
							files.add(file);
							itemDetail.setFiles(files);
						} catch (Exception e) {
						}

						// Views may be changed only on the UI thread, so the icon rebuild from
						// initViews is repeated there with the fresh data.
						WorkFlowReceivedPaperDetailActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								llAppDetailAttach.removeAllViews();
								llAppDetailAttach.setVisibility(View.VISIBLE);
								List<String> attachs = itemDetail.getAttachments();
								if (attachs != null && attachs.size() > 0) {
									for (int i = 0; i < attachs.size(); i++) {
										ImageView iv = getImageView(itemDetail.attach);
										iv.setImageResource(R.drawable.chat_item_file);
										iv.setTag(i);
										llAppDetailAttach.addView(iv);
									}
								} else {
									List<String> files = itemDetail.getFiles();
									if (files != null && files.size() > 0) {
										for (int i = 0; i < files.size(); i++) {
											ImageView iv = getImageView(itemDetail.file);
											iv.setImageResource(R.drawable.chat_item_file);
											iv.setTag(i);
											llAppDetailAttach.addView(iv);
										}
									} else {
										llAppDetailAttach.setVisibility(View.GONE);
									}
								}
							}
						});

						// A missing "list" throws into the outer catch, which only dismisses the
						// dialog; the attachment update is already posted by then.
						JSONArray list = obj.getJSONArray("list");
						final List<WorkFlowDetailItem> myStartlist = new ArrayList<WorkFlowDetailItem>();

						for (int i = 0; i < list.length(); i++) {
							// Every getString and getInt throws on a missing key, so one malformed
							// entry aborts the whole list; the attr1 and attr3 values are read but
							// not kept.
							JSONObject temp = (JSONObject) list.get(i);
							String processInstanceId = temp.getString("processinstanceid");
							String taskId = temp.getString("taskid");
							String name = temp.getString("name");
							String applicant = temp.getString("presentationsubject");
							String description = temp.getString("description");
							int status = temp.getInt("status");
							String createTime = temp.getString("createtime");
							String creator = temp.getString("creator");
							String assignee = temp.getString("assignee");
							temp.getString("attr1");
							String state = temp.getString("attr2");
							temp.getString("attr3");
							String isNeedReview = temp.getString("isNeedReview");

							List<String> attachs1 = new ArrayList<String>();
							if (!temp.isNull("attach")) {
								String attachStr = temp.optString("attach");

								if (!org.apache.commons.lang3.StringUtils.isEmpty(attachStr)) {
									String[] attachsStr = attachStr.split(",");
									for (int k = 0; k < attachsStr.length; k++) {
										attachs1.add(attachsStr[k]);
									}
								}
							}
							WorkFlowDetailItem item = new WorkFlowDetailItem();
							item.setId(processInstanceId);
							item.setTaskId(taskId);
							item.setTitle(name);
							item.setUserId(assignee);
							item.setAttachments(attachs1);
							User user = ChatSDK.Instance().getUserByUserId(assignee);
							if (user != null) {
								item.setUserName(user.getNick());
							}

							item.setState(state);
							item.setDescription(description);
							// createtime is parsed as a number of milliseconds; a non-numeric
							// value throws NumberFormatException and ends in the outer catch.
							item.setCreateTime(new Date(Long.parseLong(createTime)).getTime());
							// Status 0 marks the step as finished; any other value leaves it open.
							item.setFinish(status == 0);
							item.setIsNeedReview(isNeedReview);
							myStartlist.add(item);
						}

						WorkFlowReceivedPaperDetailActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// onDestroy sets progressShow to false, so a response arriving
								// after the window is gone returns here without touching views.
								if (!progressShow) {
									return;
								}
								pd.dismiss();

								// Refills the list in place rather than replacing it, keeping the
								// instance the adapter holds.
								appDetailItems.clear();
								appDetailItems.addAll(myStartlist);
								adapter.setApplicationItems(appDetailItems);

								// Scans in server order and stops at the first open step whose
								// assignee matches the current user, so later matches are ignored.
								boolean ownStepFound = false;
								for (WorkFlowDetailItem item : myStartlist) {
									if (!item.isFinish()) {
										if (ChatSDK.getCurrentUser().equals(item.getUserId())) {
											ownStepFound = true;
											taskId = item.getTaskId();
											id = item.getId();
											isNeedReview = item.getIsNeedReview();
											processingWorkFlowItem = item;
											break;
										}
									}
								}

								
								if (ownStepFound) {
									app_item_detail_approval_layout.setVisibility(View.VISIBLE);
									// "0", "1" and "3" show reject and claim only, "2" adds
									// forward; any other value leaves the buttons as the layout or
									// an earlier load set them.
									if (isNeedReview.equals("0")) {
										tv_reject.setVisibility(View.VISIBLE);
										tv_claim.setVisibility(View.VISIBLE);
										tv_forward.setVisibility(View.GONE);
									} else if (isNeedReview.equals("1")|| isNeedReview.equals("3")) {
										tv_reject.setVisibility(View.VISIBLE);
										tv_claim.setVisibility(View.VISIBLE);
										tv_forward.setVisibility(View.GONE);
									} else if (isNeedReview.equals("2")) {
										tv_reject.setVisibility(View.VISIBLE);
										tv_claim.setVisibility(View.VISIBLE);
										tv_forward.setVisibility(View.VISIBLE);
									}
								} else {
									// With no open step for the current user the whole approval
									// bar is hidden, so none of the three buttons can be pressed.
									app_item_detail_approval_layout.setVisibility(View.GONE);
								}

								adapter.notifyDataSetChanged();
							}
						});
					} catch (Exception e) {
						WorkFlowReceivedPaperDetailActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!progressShow) {
									return;
								}
								pd.dismiss();
							}
						});
					}

				} else {
					WorkFlowReceivedPaperDetailActivity.this.runOnUiThread(new Runnable() {
						@Override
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
	 * Builds an attachment icon whose click opens the OA "pdf/seal/signer" page through
	 * SystemUtils with three parameters: the given path string, the icon's index tag (e.g. "0")
	 * and the item's businesskey.
	 */
	private ImageView getImageView(final String data) {
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap map = new HashMap();
				map.put("pdfPath", data);
				map.put("i", v.getTag().toString());
				map.put("id", itemDetail.businesskey);
				SystemUtils.toActivity(WorkFlowReceivedPaperDetailActivity.this, "收文详情",
						ChatSDK.getHttpOABaseUrl() + "pdf/seal/signer", map);
			}
		});
		return iv;
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		// 按钮的点击事件
		switch (v.getId()) {
		// Each button starts its screen for a result and passes processingWorkFlowItem, which
		// holds the step found by the last load.
		case R.id.tv_claim:// 领取
			intent = new Intent(getApplicationContext(), AgreeWorkFlowActivity.class);
			intent.putExtra("title", "同意");
			intent.putExtra("processingItem", processingWorkFlowItem);
			startActivityForResult(intent, REQUEST_CODE_AGREE);
			break;

		case R.id.tv_reject:// 拒绝
			intent = new Intent(getApplicationContext(), RejectWorkFlowActivity.class);
			intent.putExtra("title", "拒绝");
			intent.putExtra("processingItem", processingWorkFlowItem);
			startActivityForResult(intent, REQUEST_CODE_REJECT);
			break;

		case R.id.tv_forward:// 转发

			intent = new Intent(getApplicationContext(), ForwardWorkFlowActivity.class);
			intent.putExtra("title", "转发");
			intent.putExtra("processingItem", processingWorkFlowItem);
			startActivityForResult(intent, REQUEST_CODE_FORWARD);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running must not dismiss the dialog of a destroyed window later.
		progressShow = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on the first display after onCreate and again after every return from a child
		// screen, so the list reflects the latest server state.
		getAppDetail();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK with one of the three request codes closes this screen; any other result
		// keeps it, and the following onResume reloads it.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_REJECT) {// 拒绝
				finish();
			} else if (requestCode == REQUEST_CODE_AGREE) {// 同意or领取
				finish();
			} else if (requestCode == REQUEST_CODE_FORWARD) {// 转发
				finish();
			}
		}
	}

}
