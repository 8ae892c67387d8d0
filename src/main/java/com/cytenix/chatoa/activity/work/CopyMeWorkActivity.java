/*
 * Shows a paged list of workflow items copied to the current user, fetched from
 * "restapi/workflow/getCopyToMeByPage" five at a time. onCreate loads the first page on a worker
 * thread behind a modal progress dialog, and the list's load-more callback fetches each later page
 * the same way. Both paths parse every JSON result into a WorkFlowListItem, append the page to
 * myApplylist on the UI thread and advance the shared pageNum counter. Tapping a row opens a
 * native detail screen or an H5 page, chosen by the item's formId, type name and order type. A
 * title-bar slide plus a popup window form a search bar, which is undone when the popup is
 * dismissed.
 */
package com.cytenix.chatoa.activity.work;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wr.ui.CustomListView;
import com.dramero.ChatSDK;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.activity.workflowdetail.WorkFlowEntryJobDetailActivity;
import com.cytenix.chatoa.activity.workflowdetail.WorkFlowLeaveJobDetailActivity;
import com.cytenix.chatoa.activity.workflowdetail.WorkFlowMakeProofDetailActivity;
import com.cytenix.chatoa.activity.workflowdetail.WorkFlowPaymentDetailActivity;
import com.cytenix.chatoa.activity.workflowdetail.WorkFlowRecruitDetailActivity;
import com.cytenix.chatoa.activity.workflowdetail.WorkFlowRegularJobDetailActivity;
import com.cytenix.chatoa.activity.workflowdetail.WorkFlowTransferJobDetailActivity;
import com.cytenix.chatoa.activity.workflowdetail.WorkFlowUseSealDetailActivity;
import com.cytenix.chatoa.adapter.WorkFlowListAdapter;
import com.cytenix.chatoa.domain.VarEntity;
import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.DateUtils;
import com.cytenix.chatoa.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses deprecation warnings for ProgressDialog and the other older platform APIs used here.
 * The activity registers itself as the click, item-click and popup-dismiss listener.
 */
@SuppressWarnings("deprecation")
public class CopyMeWorkActivity extends BaseActivity 
	implements OnClickListener, OnItemClickListener, OnDismissListener {
	public static final String TAG = "MyApplyActivity";
	/**
	 * @目的：搜索相关
	 */
	
	// 搜索框
	private EditText searchEditText;
	
	// 取消文本控件
	private TextView cancelTextView;
	
	/**
	 * Top edge of the window's visible display frame, measured by getStatusBarHeight.
	 * showSearchBar uses it as the popup's y offset.
	 */
	@SuppressWarnings("unused")
	private int statusBarHeight;
	
	/**
	 * Title bar height captured when the search bar opens. The slide-up in showSearchBar and the
	 * slide-back in resetUI both travel this distance.
	 */
	@SuppressWarnings("unused")
	private int moveHeight;

	// 主界面
	private LinearLayout ll_myapply;
	// 标题栏
	private RelativeLayout rl_title;

	EditText query;
	ImageButton clearSearch;

	/**
	 * Used by the list's touch listener and hideSoftKeyboard to close the soft keyboard.
	 */
	private InputMethodManager inputMethodManager;
	
	List<WorkFlowListItem> mylist;
	private CustomListView myApplyListView;
	private WorkFlowListAdapter myApplyAdapter;
	/**
	 * Backing list handed to the adapter. It only grows, and only inside runOnUiThread, so each
	 * change happens on the UI thread right before notifyDataSetChanged.
	 */
	protected List<WorkFlowListItem> myApplylist = new ArrayList<WorkFlowListItem>();
	/**
	 * Next page to request, starting at 1. A worker thread increments it only after a whole page
	 * has parsed, so a page that fails to load or parse is requested again on the next load.
	 */
	private int pageNum = 1;
	/**
	 * Rows requested per page, sent as the "pageSize" parameter on every fetch.
	 */
	private int pageSize = 5;
	/**
	 * Total count last reported by the server, echoed back as "totalRecord" with each request. It
	 * starts at 0 and is written from the worker threads.
	 */
	private int totalRecord = 0;
	private PopupWindow popupWindow;
	/**
	 * Checked before each progress dialog dismissal. It is set to true in onCreate and is not
	 * changed anywhere else in this class.
	 */
	private boolean progressShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copytome);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		myApplyListView = (CustomListView) findViewById(R.id.list);
		myApplyListView.setVerticalScrollBarEnabled(false);
		myApplyListView.setDivider(null);
		// The list handles its own scroll-end detection. The OnLoadMoreListener set below is what
		// actually fetches the next page.
		myApplyListView.setAutoLoadMore(true);

		// The adapter and this activity share the same myApplylist instance, so appending to it
		// and notifying the adapter is enough to show new rows.
		myApplyAdapter = new WorkFlowListAdapter(CopyMeWorkActivity.this,myApplylist);
		myApplyListView.setAdapter(myApplyAdapter);
		myApplyListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter index is one lower than the list position: a tap reported at
				// position 3 reads adapter item 2. A null item makes the tap a no-op.
				WorkFlowListItem item = myApplyAdapter.getItem(position - 1);
				if (item != null) {
					// A formId counts as present only if it is non-empty and is not the literal
					// text "null", which optString can return for a JSON null. Any item with a
					// real formId goes to the generic self-form H5 page, whatever its type.
					if(StringUtils.isNotEmpty(item.formId) && !item.formId.equals("null")){
						// The page path joins the item's permissionId (filled from the
						// "workflow_type" field) and its businesskey with a semicolon after
						// "h5/erp/workflowFormSelf/".
						SystemUtils.toActivity(CopyMeWorkActivity.this, item.getTypeId(),ChatSDK.getHttpOABaseUrl()+"h5/erp/workflowFormSelf/"+item.permissionId+";"+item.businesskey);
					}else{
						// Without a formId, the exact type name (from the "attr1" field) picks the
						// screen. Each native branch passes the whole item as the "appItem" extra
						// and the type name as the "title" extra.
						if(item.getTypeId().equals("请假流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowLeaveDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("加班流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowOverTimeDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("报销流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowCostDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("出差流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowTripDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("补卡流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowPatchCardDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("发文流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowSenderPaperDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("文件审批流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowReceivedPaperDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("文件办理流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowDoPaperDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("招聘申请流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowRecruitDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("入职流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowEntryJobDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("转正申请流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowRegularJobDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("离职流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowLeaveJobDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("调岗流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowTransferJobDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("用印流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowUseSealDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("开具流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowMakeProofDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("付款流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowPaymentDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("通用流程")){
							Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowCommonDetailActivity.class);
							intent.putExtra("appItem",item);
							intent.putExtra("title", item.getTypeId());
							startActivity(intent);
						}else if(item.getTypeId().equals("通用模板流程")){
							// Both branches open the same activity and differ only in the title.
							// subTypeId comes from "processDetailType" during parsing, and the
							// value "1" selects the first fixed title.
							if(item.getSubTypeId().equals("1")){
								Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowUserDefineDetailActivity.class);
								intent.putExtra("appItem",item);
								intent.putExtra("title", "职称评定流程");
								startActivity(intent);
							}else{
								Intent intent = new Intent(CopyMeWorkActivity.this,WorkFlowUserDefineDetailActivity.class);
								intent.putExtra("appItem",item);
								intent.putExtra("title", "通用模板流程");
								startActivity(intent);
							}

						}else if(item.getTypeId().equals("款项审核流程")){
							// The two audit types below build their H5 path from the process
							// instance id (item.getId(), filled from "processinstanceid"), not
							// from businesskey.
							SystemUtils.toActivity(CopyMeWorkActivity.this, "款项审核流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/paymentDetailEdit/"+item.getId());
						}else if(item.getTypeId().equals("发票审核流程")){
							SystemUtils.toActivity(CopyMeWorkActivity.this, "发票审核流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/InvoiceDetail/"+item.getId());
						}else if(item.getTypeId().equals("订单审核流程")){
							// An empty orderType opens nothing. A value outside "1" to "15" also
							// opens nothing, because the switch has no default branch.
							if(StringUtils.isNotEmpty(item.orderType)){
								switch (item.orderType){
									case "1":
										// Each case pairs a fixed title with an H5 detail path
										// plus businesskey. For example, orderType "4" opens
										// "h5/erp/saleOrderDetail/" followed by the item's
										// businesskey.
										SystemUtils.toActivity(CopyMeWorkActivity.this, "期初订单流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/initInToOrderDetail/"+item.businesskey);
										break;
									case "2":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "采购订单流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/purchaseOrderDetail/"+item.businesskey);
										break;
									case "3":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "采购退货流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/purchaseReturnOrderDetail/"+item.businesskey);
										break;
									case "4":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "销售订单流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/saleOrderDetail/"+item.businesskey);
										break;
									case "5":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "销售退货流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/saleReturnOrderDetail/"+item.businesskey);
										break;
									case "6":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "销售退换流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/saleChangeOrderDetail/"+item.businesskey);
										break;
									case "7":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "报损订单流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/reportLossOrderDetail/"+item.businesskey);
										break;
									case "8":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "报溢订单流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/overFlowOrderDetail/"+item.businesskey);
										break;
									case "9":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "调拨订单流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/dispatchOrderDetail/"+item.businesskey);
										break;
									case "10":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "批号变更流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/batchChangeOrderDetail/"+item.businesskey);
										break;
									case "11":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "生产计划流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/productPlanDetail/"+item.businesskey);
										break;
									case "12":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "采购申请流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/purchaseApplyOrderDetail/"+item.businesskey);
										break;
									case "13":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "采购入库流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/purchaseIntoOrderDetail/"+item.businesskey);
										break;
									case "14":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "销售申请流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/saleRequestOrderDetail/"+item.businesskey);
										break;
									case "15":
										SystemUtils.toActivity(CopyMeWorkActivity.this, "销售出库流程",ChatSDK.getHttpOABaseUrl()+"h5/erp/saleOutOrderDetail/"+item.businesskey);
										break;
								}
							}
						}else{
							// Any type name not matched above falls back to the same self-form
							// page used when a formId is present.
							SystemUtils.toActivity(CopyMeWorkActivity.this, item.getTypeId(),ChatSDK.getHttpOABaseUrl()+"h5/erp/workflowFormSelf/"+item.permissionId+";"+item.businesskey);
						}
					}
				}
			}			
		});

		myApplyListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard only when the window's soft input mode is not the hidden
				// state and some view has focus, because the focused view's window token is needed
				// for the call.
				if (CopyMeWorkActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (CopyMeWorkActivity.this.getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(
								CopyMeWorkActivity.this.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// delivers item clicks after the keyboard is hidden.
				return false;
			}
		});

		myApplyListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The request and all JSON parsing run on a new worker thread. Only the list and
				// adapter updates are posted back with runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Sends the current counters. After a successful first page, the first
						// load-more asks for pageNum 2 with pageSize 5 and the totalRecord the
						// server just reported.
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
						params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
						params.add(new BasicNameValuePair("totalRecord", String.valueOf(totalRecord)));
						HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper4OA("restapi/workflow/getCopyToMeByPage", params, false);
						// When the request state is false, nothing is parsed and pageNum is
						// unchanged; only the load-more footer is released.
						if(state.getState()){		
							try {
								// The expected response shape is obj.list with an integer
								// "totalRecord" and a "results" array. A missing level throws and
								// lands in the catch below.
								JSONObject obj = state.jsonObject.getJSONObject("obj");
								JSONObject list = obj.getJSONObject("list");
								
								// totalRecord is stored before the rows are parsed, so it is
								// updated even if a later row makes the page fail.
								totalRecord = list.getInt("totalRecord");

								JSONArray results = list.getJSONArray("results");
								final List<WorkFlowListItem> tmp = new ArrayList<WorkFlowListItem>();
								// Every getString on an absent key throws JSONException, and the
								// outer catch then discards the whole page, including rows already
								// parsed into tmp. The fields read with getString are therefore
								// required in every row.
								for(int i=0; i<results.length(); i++){
									JSONObject result = (JSONObject) results.get(i);
									String id = result.getString("processinstanceid");
									String process_type = result.getString("workflow_type");
									// optString returns an empty string for an absent key, so a
									// row without "formId" still parses and is routed by type on
									// tap.
									String formid = result.optString("formId");
									String title = result.getString("presentationsubject");
									String name = result.getString("name");
									String description = result.getString("description");
									int status = result.getInt("status");
									String isAllFinished = result.getString("isAllFinished");
									String date = result.getString("createtime");
									String CreateUserId = result.getString("creator");
									// read only so that a missing field aborts the page
									result.getString("assignee");
									String TaskId = result.getString("taskid");
									String TypeId = result.getString("attr1");
									result.getString("attr2");
									result.getString("attr3");
									result.getString("isNeedReview");

									// Fields that not every type carries are read inside their own
									// try blocks and default to the empty string. Because each
									// pair shares a try, if "startAddress" exists but
									// "destAddress" does not, the first is kept and the second
									// stays empty.
									String startAddress = "";
									String destAddress = "";
									try {
										startAddress = result.getString("startAddress");
										destAddress = result.getString("destAddress");
									} catch (Exception e) {
									}

									String startTime = "";
									String endTime = "";
									try {
										startTime = result.getString("startTime");
										endTime = result.getString("endTime");
									} catch (Exception e) {
									}

									String Cost = "";
									try {
										Cost = result.getString("cost");
									} catch (Exception e) {
									}

									String reason = "";
									try {
										reason = result.getString("reason");
									} catch (Exception e) {
									}

									String day = "";
									try {
										day = result.getString("day");
									} catch (Exception e) {
									}
									String orderType = "";
									try {
										orderType = result.optString("orderType");
									} catch (Exception e) {
									}
									String businesskey = "";
									try {
										businesskey = result.optString("businesskey");
									} catch (Exception e) {
									}
									// processDetailType, approver and copyto are required.
									// processDetailTypeName is optional and becomes an empty
									// string when absent.
									String processDetailType = result.getString("processDetailType");
									String processDetailTypeName = result.optString("processDetailTypeName");
									String approver = result.getString("approver");
									String copyto = result.getString("copyto");
									// A malformed entry stops the loop at that entry. Entries
									// parsed before it stay in varList, and the row itself is
									// still kept.
									List<VarEntity> varList = new ArrayList<VarEntity>();
									try {
										JSONArray jsonArray = result.getJSONArray("varList");
										for(int j=0; j<jsonArray.length(); j++){
											JSONObject obJson = (JSONObject) jsonArray.get(j);
											VarEntity varEntity = new VarEntity();
											varEntity.VAR_KEY = obJson.getString("VAR_KEY");
											varEntity.VAR_NAME = obJson.getString("VAR_NAME");
											varEntity.VAR_TYPE = obJson.getString("VAR_TYPE");
											varEntity.VAR_DESCRIPTION = obJson.getString("VAR_DESCRIPTION");
											varEntity.VAR_VALUE = obJson.getString("VAR_VALUE");
											varEntity.VAR_ISDESCRIPTION = obJson.getString("VAR_ISDESCRIPTION");
											varEntity.VAR_ISNOTEMPTY = obJson.getString("VAR_ISNOTEMPTY");
											varList.add(varEntity);
										}
									} catch (Exception e) {
									}
									// A non-null "attach" string is split on commas: "a,b" yields
									// the two entries "a" and "b". A missing or null value leaves
									// attach empty and the list empty.
									List<String> attachList = new ArrayList<String>();
									String attach = "";
									try {
										if (!result.isNull("attach")) {
											attach = result.optString("attach");
											if(!StringUtils.isEmpty(attach)){
												String[] attachs = attach.split(",");
												for(int j=0; j<attachs.length; j++){
													attachList.add(attachs[j]);
												}
											}
										}
									} catch (Exception e) {
									}

									// Fields common to every type are filled first. The branch
									// below then adds the type-specific fields, keyed by the exact
									// type name.
									WorkFlowListItem item = new WorkFlowListItem();
									item.attach = attach;
									// The "workflow_type" value is stored as permissionId and
									// reused in the self-form H5 path on tap.
									item.permissionId = process_type;
									item.formId = formid;
									item.setTitle(title);
									item.setId(id);
									item.setTaskId(TaskId);
									item.setTypeId(TypeId);
									item.setApprovalUserId(approver);
									item.setDescription(description);
									item.setAttachments(attachList);
									item.setCreateUserId(CreateUserId);
									item.setNotifyUserId(copyto);
									item.varList = varList;

									if (TypeId.equals("报销流程")) {
										item.reason = reason;
										item.setCost(Cost);
										item.setSubTypeId(processDetailType);
										item.setSubTypeName(processDetailTypeName);
									} else if (TypeId.equals("加班流程")) {
										item.reason = reason;
										// For this type, the "day" value is stored in the cost
										// field, and the times are parsed to the minute with the
										// "yyyy-MM-dd HH:mm" pattern into epoch milliseconds.
										item.setCost(day);
										item.setStartTime(DateUtils.StringToDate(startTime,"yyyy-MM-dd HH:mm").getTime());
										item.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
									} else if (TypeId.equals("请假流程")) {
										item.setCost(day);
										item.setSubTypeId(processDetailType);
										item.reason = reason;
										item.setStartTime(DateUtils.StringToDate(startTime,"yyyy-MM-dd HH:mm").getTime());
										item.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
									} else if (TypeId.equals("补卡流程")) {
										item.reason = reason;
										// For this type, the "day" value and each time value are
										// joined with a single space before parsing against the
										// date-and-minute pattern.
										item.setStartTime(DateUtils.StringToDate(day + " " + startTime,"yyyy-MM-dd HH:mm").getTime());
										item.setEndTime(DateUtils.StringToDate(day + " " + endTime, "yyyy-MM-dd HH:mm").getTime());
									} else if (TypeId.equals("出差流程")) {
										item.reason = reason;
										item.setCost(Cost);
										item.setStartTime(DateUtils.StringToDate(startTime,"yyyy-MM-dd HH:mm").getTime());
										item.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
										item.setStartAddress(startAddress);
										item.setDestAddress(destAddress);
									} else if (TypeId.equals("发文流程")) {
										// For this type, every document field is required. The
										// "remark" value goes into reason instead of "reason", and
										// the single "file" value becomes a one-element files
										// list.
										String fileno = result.getString("fileNumber");
										String filetitle = result.getString("title");
										String secrettype = result.getString("security");
										String responsetype = result.getString("urgency");
										String remark = result.getString("remark");
										String file = result.getString("file");
										item.fileno = fileno;
										item.filetitle = filetitle;
										item.secrettype = secrettype;
										item.responsetype = responsetype;
										item.reason = remark;
										item.file = file;

										List<String> files = new ArrayList<String>();
										files.add(file);
										item.setFiles(files);
									} else if (TypeId.equals("文件审批流程")) {
										String fileno = result.getString("fileNumber");
										String filetitle = result.getString("title");
										String secrettype = result.getString("security");
										String responsetype = result.getString("urgency");
										item.fileno = fileno;
										item.filetitle = filetitle;
										item.secrettype = secrettype;
										item.responsetype = responsetype;
										item.reason = reason;
										item.setStartTime(DateUtils.StringToDate(startTime,"yyyy-MM-dd HH:mm").getTime());
										item.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
									} else if (TypeId.equals("文件办理流程")) {
										String fileno = result.getString("fileNumber");
										String filetitle = result.getString("title");
										String secrettype = result.getString("security");
										String responsetype = result.getString("urgency");
										item.fileno = fileno;
										item.filetitle = filetitle;
										item.secrettype = secrettype;
										item.responsetype = responsetype;
										item.reason = reason;
										item.setStartTime(DateUtils.StringToDate(startTime,"yyyy-MM-dd HH:mm").getTime());
										item.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
									} else if (TypeId.equals("招聘申请流程")) {
										String job = result.getString("job");
										String jobRequirement = result.getString("jobRequirement");
										item.job = job;
										item.jobRequirement = jobRequirement;
										// For this type, the dates use the date-only pattern
										// "yyyy-MM-dd", so both times fall at midnight of their
										// day.
										item.setStartTime(DateUtils.StringToDate(startTime,"yyyy-MM-dd").getTime());
										item.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd").getTime());
									} else if (TypeId.equals("入职流程")) {
										String entrydate = result.getString("entrydate");
										String entryname = result.getString("entryname");
										String entryuserid = result.getString("entryuserid");
										String entryroleid = result.getString("entryroleid");
										String entryorgid = result.getString("entryorgid");
										String entrystate = result.getString("entrystate");
										// The entry date string is converted to epoch milliseconds
										// with the date-only pattern before it is stored on the
										// item.
										item.entrydate = DateUtils.StringToDate(entrydate, "yyyy-MM-dd").getTime();
										item.entryname = entryname;
										item.entryuserid = entryuserid;
										item.entryroleid = entryroleid;
										item.entryorgid = entryorgid;
										item.entrystate = entrystate;
									} else if (TypeId.equals("转正申请流程")) {
										String regularTime = result.getString("regularTime");
										String understanding = result.getString("understanding");
										String workSummary = result.getString("workSummary");
										String companyRecommendation = result.getString("companyRecommendation");
										item.regularTime = DateUtils.StringToDate(regularTime, "yyyy-MM-dd").getTime();
										item.understanding = understanding;
										item.workSummary = workSummary;
										item.companyRecommendation = companyRecommendation;
									} else if (TypeId.equals("离职流程")) {
										item.reason = reason;
									} else if (TypeId.equals("调岗流程")) {
										String userId = result.getString("userId");
										String roleId = result.getString("roleId");
										item.userId = userId;
										item.roleId = roleId;
										item.reason = reason;
									} else if (TypeId.equals("用印流程")) {
										item.reason = reason;
									} else if (TypeId.equals("开具流程")) {
										// For this type, the sub-type comes from the required
										// "type" key rather than from processDetailType.
										item.setSubTypeId(result.getString("type"));
										item.reason = reason;
									} else if (TypeId.equals("付款流程")) {
										String payReason = result.getString("payReason");
										String payTotal = result.getString("payTotal");
										String payMethod = result.getString("payMethod");
										String payObject = result.getString("payObject");
										String bank = result.getString("bank");
										String bankAccount = result.getString("bankAccount");
										item.payReason = payReason;
										try {
											// A payTotal that is not a number becomes 0. For
											// example, "12.5" gives 12.5, while "" gives 0 and
											// does not drop the row.
											item.payTotal = Double.parseDouble(payTotal);
										} catch (Exception e) {
											item.payTotal = 0;
										}
										item.payMethod = payMethod;
										item.payObject = payObject;
										item.bank = bank;
										item.bankAccount = bankAccount;
										item.reason = reason;
										item.setStartTime(DateUtils.StringToDate(startTime,"yyyy-MM-dd").getTime());
										item.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd").getTime());
									} else if (TypeId.equals("通用流程")) {
										item.reason = reason;
									} else if (TypeId.equals("通用模板流程")) {
										// For the template type, the title is replaced by the
										// row's "name" value; the sub-type decides the detail
										// screen's title on tap.
										item.setSubTypeId(processDetailType);
										item.setTitle(name);
										item.setDescription(description);
										item.reason = reason;
									}
									// businesskey and orderType are set for every type, because
									// the tap handler needs them for the H5 order and self-form
									// routes.
									item.businesskey = businesskey;
									item.orderType = orderType;
									// "createtime" is expected to be epoch milliseconds as text. A
									// non-numeric value throws NumberFormatException, which the
									// outer catch handles by dropping the page.
									item.setCreateTime(new Date(Long.parseLong(date)).getTime());
									// A status of 0 marks the row finished, and only the exact
									// text "1" marks it all-finished. Approvals start as an empty
									// list because the list response carries none.
									item.setFinish(status == 0);
									item.setAllFinish(isAllFinished.equals("1"));
									item.setApprovals(new ArrayList<>());
									tmp.add(item);
								}

								// pageNum is incremented on the worker thread only after every row
								// parsed, so the next scroll asks for the following page.
								pageNum++;

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										myApplylist.addAll(tmp);
										// The adapter receives the same list instance it already
										// holds, followed by a refresh.
										myApplyAdapter.setApplicationItems(myApplylist);
										myApplyAdapter.notifyDataSetChanged();
										// onLoadMoreComplete is called in the success path and in
										// both failure paths, so the list can trigger another load
										// after any outcome.
										myApplyListView.onLoadMoreComplete();
									}
								});

							} catch (Exception e) {
								// On a parse failure the rows collected so far are discarded and
								// pageNum stays the same.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										myApplyListView.onLoadMoreComplete();
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									myApplyListView.onLoadMoreComplete();
								}
							});
						}
					}
				}).start();
			}

		});

		// The content container and title bar are the two views moved by the search-bar
		// animations.
		ll_myapply = (LinearLayout) findViewById(R.id.ll_myapply);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title_bar);
		progressShow = true;
		// The dialog cannot be cancelled, so the screen stays blocked until one of the three
		// outcomes below dismisses it.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在加载中...");
		progressDialog.show();
		// Loads the first page. With the initial counters, the request carries pageNum 1, pageSize
		// 5 and totalRecord 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
				params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
				params.add(new BasicNameValuePair("totalRecord", String.valueOf(totalRecord)));
				HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper4OA("restapi/workflow/getCopyToMeByPage", params, false);
				if(state.getState()){		
					try {
						JSONObject obj = state.jsonObject.getJSONObject("obj");
						JSONObject list = obj.getJSONObject("list");
						
						totalRecord = list.getInt("totalRecord");

						JSONArray results = list.getJSONArray("results");
						final List<WorkFlowListItem> tmp = new ArrayList<WorkFlowListItem>();
						// This first-page parser fills the same type-specific fields as the
						// load-more parser above.
						for(int i=0; i<results.length(); i++){
							JSONObject result = (JSONObject) results.get(i);
							String id = result.getString("processinstanceid");
							String process_type = result.getString("workflow_type");
							String formid = result.optString("formId");
							String TaskId = result.getString("taskid");
							String name = result.getString("name");
							String title = result.getString("presentationsubject");
							String description = result.getString("description");
							int status = result.getInt("status");
							String isAllFinished = result.getString("isAllFinished");
							String date = result.getString("createtime");
							String CreateUserId = result.getString("creator");
							// read only so that a missing field aborts the page
							result.getString("assignee");
							String TypeId = result.getString("attr1");
							result.getString("attr2");
							result.getString("attr3");
							result.getString("isNeedReview");

							// Order type and business key are read with optString, so their
							// absence leaves empty strings rather than failing the row.
							String orderType = "";
							try {
								orderType = result.optString("orderType");
							} catch (Exception e) {
							}

							String businesskey = "";
							try {
								businesskey = result.optString("businesskey");
							} catch (Exception e) {
							}

							String startAddress = "";
							String destAddress = "";
							try {
								startAddress = result.getString("startAddress");
								destAddress = result.getString("destAddress");
							} catch (Exception e) {
							}

							String startTime = "";
							String endTime = "";
							try {
								startTime = result.getString("startTime");
								endTime = result.getString("endTime");
							} catch (Exception e) {
							}

							String Cost = "";
							try {
								Cost = result.getString("cost");
							} catch (Exception e) {
							}

							String day = "";
							try {
								day = result.getString("day");
							} catch (Exception e) {
							}
							String reason = "";
							try {
								reason = result.getString("reason");
							} catch (Exception e) {
							}

							// processDetailType, approver and copyto are required here too. A row
							// missing any of them drops the whole first page.
							String processDetailType = result.getString("processDetailType");
							String processDetailTypeName = result.optString("processDetailTypeName");
							String approver = result.getString("approver");
							String copyto = result.getString("copyto");
							List<VarEntity> varList = new ArrayList<VarEntity>();
							try {
								JSONArray jsonArray = result.getJSONArray("varList");
								for(int j=0; j<jsonArray.length(); j++){
									JSONObject obJson = (JSONObject) jsonArray.get(j);
									VarEntity varEntity = new VarEntity();
									varEntity.VAR_KEY = obJson.getString("VAR_KEY");
									varEntity.VAR_NAME = obJson.getString("VAR_NAME");
									varEntity.VAR_TYPE = obJson.getString("VAR_TYPE");
									varEntity.VAR_DESCRIPTION = obJson.getString("VAR_DESCRIPTION");
									varEntity.VAR_VALUE = obJson.getString("VAR_VALUE");
									varEntity.VAR_ISDESCRIPTION = obJson.getString("VAR_ISDESCRIPTION");
									varEntity.VAR_ISNOTEMPTY = obJson.getString("VAR_ISNOTEMPTY");
									varList.add(varEntity);
								}
							} catch (Exception e) {
							}
							List<String> attachList = new ArrayList<String>();
							String attach = "";
							try {
								if (!result.isNull("attach")) {
									attach = result.optString("attach");
									if(!StringUtils.isEmpty(attach)){
										String[] attachs = attach.split(",");
										for(int j=0; j<attachs.length; j++){
											attachList.add(attachs[j]);
										}
									}
								}
							} catch (Exception e) {
							}

							WorkFlowListItem item = new WorkFlowListItem();
							item.attach = attach;
							item.permissionId = process_type;
							item.formId = formid;
							item.setTitle(title);
							item.setId(id);
							item.setTaskId(TaskId);
							item.setTypeId(TypeId);
							item.setApprovalUserId(approver);
							item.setDescription(description);
							item.setAttachments(attachList);
							item.setCreateUserId(CreateUserId);
							item.setNotifyUserId(copyto);
							item.varList = varList;

							if (TypeId.equals("报销流程")) {
								item.reason = reason;
								item.setCost(Cost);
								item.setSubTypeId(processDetailType);
								item.setSubTypeName(processDetailTypeName);
							} else if (TypeId.equals("加班流程")) {
								item.reason = reason;
								item.setCost(day);
								item.setStartTime(DateUtils.StringToDate(startTime,"yyyy-MM-dd HH:mm").getTime());
								item.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
							} else if (TypeId.equals("请假流程")) {
								item.setCost(day);
								item.setSubTypeId(processDetailType);
								item.reason = reason;
								item.setStartTime(DateUtils.StringToDate(startTime,"yyyy-MM-dd HH:mm").getTime());
								item.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
							} else if (TypeId.equals("补卡流程")) {
								item.reason = reason;
								item.setStartTime(DateUtils.StringToDate(day + " " + startTime,"yyyy-MM-dd HH:mm").getTime());
								item.setEndTime(DateUtils.StringToDate(day + " " + endTime, "yyyy-MM-dd HH:mm").getTime());
							} else if (TypeId.equals("出差流程")) {
								item.reason = reason;
								item.setCost(Cost);
								item.setStartTime(DateUtils.StringToDate(startTime,"yyyy-MM-dd HH:mm").getTime());
								item.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
								item.setStartAddress(startAddress);
								item.setDestAddress(destAddress);
							} else if (TypeId.equals("发文流程")) {
								item.fileno = result.getString("fileNumber");
								item.filetitle = result.getString("title");
								item.secrettype = result.getString("security");
								item.responsetype = result.getString("urgency");
								item.reason = result.getString("remark");
								item.file = result.getString("file");
								List<String> files = new ArrayList<String>();
								files.add(item.file);
								item.setFiles(files);
							} else if (TypeId.equals("文件审批流程") || TypeId.equals("文件办理流程")) {
								item.fileno = result.getString("fileNumber");
								item.filetitle = result.getString("title");
								item.secrettype = result.getString("security");
								item.responsetype = result.getString("urgency");
								item.reason = reason;
								item.setStartTime(DateUtils.StringToDate(startTime,"yyyy-MM-dd HH:mm").getTime());
								item.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
							} else if (TypeId.equals("招聘申请流程")) {
								item.job = result.getString("job");
								item.jobRequirement = result.getString("jobRequirement");
								item.setStartTime(DateUtils.StringToDate(startTime,"yyyy-MM-dd").getTime());
								item.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd").getTime());
							} else if (TypeId.equals("入职流程")) {
								item.entrydate = DateUtils.StringToDate(result.getString("entrydate"), "yyyy-MM-dd").getTime();
								item.entryname = result.getString("entryname");
								item.entryuserid = result.getString("entryuserid");
								item.entryroleid = result.getString("entryroleid");
								item.entryorgid = result.getString("entryorgid");
								item.entrystate = result.getString("entrystate");
							} else if (TypeId.equals("转正申请流程")) {
								item.regularTime = DateUtils.StringToDate(result.getString("regularTime"), "yyyy-MM-dd").getTime();
								item.understanding = result.getString("understanding");
								item.workSummary = result.getString("workSummary");
								item.companyRecommendation = result.getString("companyRecommendation");
							} else if (TypeId.equals("离职流程") || TypeId.equals("用印流程")) {
								item.reason = reason;
							} else if (TypeId.equals("调岗流程")) {
								item.userId = result.getString("userId");
								item.roleId = result.getString("roleId");
								item.reason = reason;
							} else if (TypeId.equals("开具流程")) {
								item.setSubTypeId(result.getString("type"));
								item.reason = reason;
							} else if (TypeId.equals("付款流程")) {
								item.payReason = result.getString("payReason");
								String payTotal = result.getString("payTotal");
								item.payMethod = result.getString("payMethod");
								item.payObject = result.getString("payObject");
								item.bank = result.getString("bank");
								item.bankAccount = result.getString("bankAccount");
								try {
									item.payTotal = Double.parseDouble(payTotal);
								} catch (Exception e) {
									item.payTotal = 0;
								}
								item.reason = reason;
								item.setStartTime(DateUtils.StringToDate(startTime,"yyyy-MM-dd").getTime());
								item.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd").getTime());
							} else if (TypeId.equals("通用流程")) {
								item.reason = reason;
							} else if (TypeId.equals("通用模板流程")) {
								item.setSubTypeId(processDetailType);
								item.setTitle(name);
								item.setDescription(description);
								item.reason = reason;
							}
							item.businesskey = businesskey;
							item.orderType = orderType;
							item.setCreateTime(new Date(Long.parseLong(date)).getTime());
							item.setFinish(status == 0);
							item.setAllFinish(isAllFinished.equals("1"));
							item.setApprovals(new ArrayList<>());
							tmp.add(item);
						}

						// The rows are appended and the dialog dismissed on the UI thread. This is
						// posted before pageNum is incremented on the worker thread below.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								myApplylist.addAll(tmp);
								myApplyAdapter.setApplicationItems(myApplylist);
								myApplyAdapter.notifyDataSetChanged();
								if(progressShow) {
									progressDialog.dismiss();
								}
							}
						});
						
						// After the first page, pageNum becomes 2, so the first load-more requests
						// page 2.
						pageNum ++;

					} catch (Exception e) {
						// On any parse error the first page is dropped and the dialog is still
						// dismissed, leaving an empty list.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(progressShow) {
									progressDialog.dismiss();
								}
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(progressShow) {
								progressDialog.dismiss();
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Uses the same keyboard-hiding rule as the list's touch listener: it acts only when the soft
	 * input mode is not hidden and a view holds focus.
	 */
	void hideSoftKeyboard() {
		if (CopyMeWorkActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (CopyMeWorkActivity.this.getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(CopyMeWorkActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Does nothing if the popup was never created or is already hidden.
	 */
	private void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * The top of the visible display frame equals the height of whatever sits above the window
	 * content, usually the status bar.
	 */
	private void getStatusBarHeight(){
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
	}

	/**
	 * Measures the offsets, then slides the content up by the title bar's height over 300 ms. When
	 * the slide ends, it hides the title bar and shows the popup.
	 */
	private void showSearchBar(){

		getStatusBarHeight();
		moveHeight = rl_title.getHeight();

		// The animation runs from 0 to -moveHeight on the y axis. With a 48 px title bar, the
		// content rises 48 px.
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -moveHeight);
		animation.setDuration(300);
		ll_myapply.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A view animation does not move the view's layout. Swapping in a zero-distance
				// animation and hiding the title bar with GONE makes the layout itself shift up,
				// so the content stays where the animation left it.
				TranslateAnimation animation1 = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
				ll_myapply.setAnimation(animation1);
				rl_title.setVisibility(View.GONE);
				// The negative top padding equal to the title height keeps the hidden bar out of
				// the way until resetUI restores a padding of 0.
				rl_title.setPadding(0, -moveHeight, 0, 0);
				// The popup is anchored to the content view and offset down by the measured status
				// bar height, so it sits just below the status bar.
				popupWindow.showAtLocation(ll_myapply, Gravity.CLIP_VERTICAL, 0,statusBarHeight);

			}
		});

	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id: the cancel text closes the popup, the query view opens the search
		// bar, and the error row opens system settings.
		switch (view.getId()) {
		case R.id.popup_window_tv_cancel:
			dismissPopupWindow();
			break;
		case R.id.query:
			showSearchBar();
			break;
		case R.id.rl_error_item:
			Intent intent = null;
			// Above API level 10 the public settings action is used. Older versions target the
			// settings component explicitly with a VIEW action.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				intent = new Intent(Settings.ACTION_SETTINGS);
			} else {
				intent = new Intent();
				ComponentName component = new ComponentName(
						"com.android.settings",
						"com.android.settings.Settings");
				intent.setComponent(component);
				intent.setAction("android.intent.action.VIEW");
			}
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The switch has only a default branch, so this listener does nothing. Row taps are
		// handled by the listener installed on the list in onCreate.
		switch (parent.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onDismiss() {
		// Dismissing the search popup by any means restores the title bar through resetUI.
		resetUI();
	}

	/**
	 * Reverses showSearchBar: it makes the title bar visible again with zero padding and slides
	 * the content from -moveHeight back to its place over 300 ms.
	 */
	private void resetUI(){

		rl_title.setPadding(0, 0, 0, 0);
		rl_title.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -moveHeight, 0.0f);
		animation.setDuration(300);
		ll_myapply.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The zero-distance animation again replaces the finished slide, and the padding
				// is set to 0 a second time once the content has settled.
				TranslateAnimation animation1 = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
				ll_myapply.setAnimation(animation1);
				rl_title.setPadding(0, 0, 0, 0);
			}
		});
	}

	/**
	 * Forwards to the base activity only. No request codes are handled on this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
