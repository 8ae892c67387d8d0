/*
 * Shows the current user's own started workflow applications as a paged list, and opens a detail
 * screen when one is tapped. onCreate binds myApplylist to a WorkFlowListAdapter, then a
 * background thread fetches page one from restapi/workflow/getMystartByPage behind a
 * non-cancelable progress dialog. The list's load-more callback fetches later pages with the same
 * request and the same row parsing. Both fetch paths share pageNum and totalRecord and turn each
 * JSON result into a WorkFlowListItem. Each finished page goes to the UI thread, which appends it
 * to myApplylist and refreshes the adapter. Taps route by form id, type and order type either to a
 * native detail activity or to an H5 page under the OA base URL, and a search popup can slide the
 * title bar away and back.
 */
package com.cytenix.chatoa.activity.work;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
 * 我发起的流程
 *
 */
public class MyApplyActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	public static final String TAG = "MyApplyActivity";

	/**
	 * List view with auto load-more turned on in onCreate; its onLoadMore callback drives paging,
	 * and every load must end with onLoadMoreComplete so the footer leaves its loading state.
	 */
	private CustomListView myApplyListView;
	/**
	 * Adapter over myApplylist; after every page append it is handed the same list again and told
	 * to redraw.
	 */
	private WorkFlowListAdapter myApplyAdapter;

	/**
	 * Search popup shown by showSearchBar once the slide-up animation ends and closed by
	 * dismissPopupWindow; this activity implements its dismiss callback, which restores the title
	 * bar.
	 */
	private PopupWindow popupWindow;
	private EditText searchEditText;
	private InputMethodManager inputMethodManager;
	/**
	 * Top of the window's visible frame, measured by getStatusBarHeight and used as the popup's y
	 * offset so the popup sits below the status bar.
	 */
	private int statusBarHeight;
	/**
	 * Title bar height captured when the search bar opens; both slide animations move ll_myapply
	 * by this amount, so resetUI relies on showSearchBar having set it.
	 */
	private int moveHeight;
	private TextView cancelTextView;
	private LinearLayout ll_myapply;
	private RelativeLayout rl_title;
	EditText query;
	ImageButton clearSearch;
	
	/**
	 * Backing list shared with the adapter; it is appended to only inside UI-thread runnables
	 * after a page parses without error.
	 */
	protected List<WorkFlowListItem> myApplylist = new ArrayList<WorkFlowListItem>();
	List<WorkFlowListItem> mylist;
	/**
	 * Next page to request, starting at 1; each fetch path increments it only after a page parsed
	 * without error, so a failed load-more asks for the same page again.
	 */
	private int pageNum = 1;
	/**
	 * Rows asked for per request, sent as pageSize on every fetch.
	 */
	private int pageSize = 5;
	/**
	 * Total count reported by the last successful response and echoed back as totalRecord on the
	 * next request; it is 0 on the first request.
	 */
	private int totalRecord = 0;

	/**
	 * Gate checked before dismissing the initial progress dialog; it is set true just before that
	 * dialog is shown.
	 */
	private boolean progressShow;

	/**
	 * Builds the list and its listeners, then starts the first-page fetch; the adapter is bound
	 * before the fetch thread starts, so the UI callback that appends results always finds it in
	 * place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myapply);
		// Kept for hiding the keyboard, both from the list touch listener and from
		// hideSoftKeyboard.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		myApplyListView = (CustomListView) findViewById(R.id.list);
         myApplyListView.setVerticalScrollBarEnabled(false);
		myApplyListView.setDivider(null);
		  // Lets the list call onLoadMore on its own when scrolled to the end, which is how every
		  // page after the first is fetched.
		  myApplyListView.setAutoLoadMore(true);
		myApplyAdapter = new WorkFlowListAdapter(this, myApplylist);
		myApplyListView.setAdapter(myApplyAdapter);
		// Click handler used in place of the activity's own onItemClick; it picks a destination in
		// three tiers: a server-side form, a native detail screen chosen by type, or an H5 page.
		myApplyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 列表带有头部，位置需减一
				WorkFlowListItem appItem = myApplyAdapter
						.getItem(position - 1);
				// A null item ends the click with no navigation.
				if (appItem != null) {

					// formId comes from optString, so a missing key gives an empty string and a
					// JSON null can arrive as the text "null"; both count as no form. With a real
					// form, the H5 workflowFormSelf page opens with permissionId and businesskey
					// joined by a semicolon: permissionId P and businesskey K give
					// workflowFormSelf/P;K.
					if (StringUtils.isNotEmpty(appItem.formId)
							&& !appItem.formId.equals("null")) {
						SystemUtils.toActivity(
								MyApplyActivity.this,
								appItem.getTypeId(),
								ChatSDK.getHttpOABaseUrl()
										+ "h5/erp/workflowFormSelf/"
										+ appItem.permissionId + ";"
										+ appItem.businesskey);
					} else {
						// Without a form, the type string (parsed from attr1) selects the screen;
						// each native branch passes the whole item under appItem and the type
						// under title. Matching is exact, so any unlisted or differently written
						// type falls through to the H5 fallback at the end.
						if (appItem.getTypeId().equals("请假流程")) {
							Intent intent = new Intent(MyApplyActivity.this,
									WorkFlowLeaveDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
						
						} else if (appItem.getTypeId().equals("加班流程")) {
	
							Intent intent = new Intent(MyApplyActivity.this,
									WorkFlowOverTimeDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
						
						} else if (appItem.getTypeId().equals("报销流程")) {
		
							Intent intent = new Intent(MyApplyActivity.this,
									WorkFlowCostDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
						
						} else if (appItem.getTypeId().equals("出差流程")) {
						
							Intent intent = new Intent(MyApplyActivity.this,
									WorkFlowTripDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
						
						} else if (appItem.getTypeId().equals("补卡流程")) {
							Intent intent = new Intent(MyApplyActivity.this,
									WorkFlowPatchCardDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
						
						} else if (appItem.getTypeId().equals("发文流程")) {
								Intent intent = new Intent(MyApplyActivity.this,WorkFlowSenderPaperDetailActivity.class);
								intent.putExtra("appItem", appItem);
								intent.putExtra("title", appItem.getTypeId());
								startActivity(intent);
						} else if (appItem.getTypeId().equals("文件审批流程")) {
							
							Intent intent = new Intent(MyApplyActivity.this, WorkFlowReceivedPaperDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
							
						} else if (appItem.getTypeId().equals("文件办理流程")) {
							Intent intent = new Intent(MyApplyActivity.this, WorkFlowDoPaperDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
							
						} else if (appItem.getTypeId().equals("招聘申请流程")) {
							Intent intent = new Intent(MyApplyActivity.this, WorkFlowRecruitDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
							
						} else if (appItem.getTypeId().equals("入职流程")) {
							Intent intent = new Intent(MyApplyActivity.this, WorkFlowEntryJobDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
							
						} else if (appItem.getTypeId().equals("转正申请流程")) {
							Intent intent = new Intent(MyApplyActivity.this, WorkFlowRegularJobDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
							
						} else if (appItem.getTypeId().equals("离职流程")) {
							Intent intent = new Intent(MyApplyActivity.this, WorkFlowLeaveJobDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
							
						} else if (appItem.getTypeId().equals("调岗流程")) {
							Intent intent = new Intent(MyApplyActivity.this, WorkFlowTransferJobDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
							
						}else if (appItem.getTypeId().equals("用印流程")) {
							Intent intent = new Intent(MyApplyActivity.this, WorkFlowUseSealDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
							
						}else if (appItem.getTypeId().equals("开具流程")) {
							Intent intent = new Intent(MyApplyActivity.this, WorkFlowMakeProofDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
							
						}else if(appItem.getTypeId().equals("付款流程")){
							Intent intent = new Intent(MyApplyActivity.this, WorkFlowPaymentDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
							
						}else if (appItem.getTypeId().equals("通用流程")) { 
							Intent intent = new Intent(MyApplyActivity.this, WorkFlowCommonDetailActivity.class);
							intent.putExtra("appItem", appItem);
							intent.putExtra("title", appItem.getTypeId());
							startActivity(intent);
						} else if (appItem.getTypeId().equals("通用模板流程")) {
							// Template items carry processDetailType as subTypeId; "1" gets the
							// title "职称评定流程" and anything else the generic template title, on the
							// same detail activity.
							if(appItem.getSubTypeId().equals("1") ){
								Intent intent = new Intent(MyApplyActivity.this,
										WorkFlowUserDefineDetailActivity.class);
								intent.putExtra("appItem", appItem);
								intent.putExtra("title", "职称评定流程");
								startActivity(intent);
								
							}else{
								Intent intent = new Intent(MyApplyActivity.this,
										WorkFlowUserDefineDetailActivity.class);
								intent.putExtra("appItem", appItem);
								intent.putExtra("title", "通用模板流程");
								startActivity(intent);
								
								
							}
						
						} else if (appItem.getTypeId().equals("款项审核流程")) {
							
							// These two types open H5 pages keyed by the process instance id from
							// getId, not by businesskey.
							SystemUtils.toActivity(
									MyApplyActivity.this, "款项审核流程",
									ChatSDK.getHttpOABaseUrl()
									+ "h5/erp/paymentDetailEdit/"
									+ appItem.getId());
						} else if (appItem.getTypeId().equals("发票审核流程")){
							
							SystemUtils.toActivity(
									MyApplyActivity.this, "发票审核流程",
									ChatSDK.getHttpOABaseUrl()
									+ "h5/erp/InvoiceDetail/"
									+ appItem.getId());
						} else if (appItem.getTypeId().equals("订单审核流程")){
							

							// Order reviews go to an H5 page chosen by orderType, with businesskey
							// as the path key; an empty orderType or a code outside "1" to "15"
							// matches nothing, so the tap has no effect.
							if(StringUtils.isNotEmpty(appItem.orderType)){
								// Each code maps to one H5 order page and its own title, e.g. "2"
								// opens purchaseOrderDetail/ followed by the businesskey.
								switch(appItem.orderType){
									case "1":
										SystemUtils.toActivity(
												MyApplyActivity.this, "期初订单流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/initInToOrderDetail/"
												+ appItem.businesskey);
										break;
									case "2":
										SystemUtils.toActivity(
												MyApplyActivity.this, "采购订单流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/purchaseOrderDetail/"
												+ appItem.businesskey);
										break;
									case "3":
										SystemUtils.toActivity(
												MyApplyActivity.this, "采购退货流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/purchaseReturnOrderDetail/"
												+ appItem.businesskey);
										break;
									case "4":
										SystemUtils.toActivity(
												MyApplyActivity.this, "销售订单流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/saleOrderDetail/"
												+ appItem.businesskey);
										break;
									case "5":
										SystemUtils.toActivity(
												MyApplyActivity.this, "销售退货流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/saleReturnOrderDetail/"
												+ appItem.businesskey);
										break;
									case "6":
										SystemUtils.toActivity(
												MyApplyActivity.this, "销售退换流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/saleChangeOrderDetail/"
												+ appItem.businesskey);
										break;
									case "7":
										SystemUtils.toActivity(
												MyApplyActivity.this, "报损订单流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/reportLossOrderDetail/"
												+ appItem.businesskey);
										break;
									case "8":
										SystemUtils.toActivity(
												MyApplyActivity.this, "报溢订单流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/overFlowOrderDetail/"
												+ appItem.businesskey);
										break;
									case "9":
										SystemUtils.toActivity(
												MyApplyActivity.this, "调拨订单流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/dispatchOrderDetail/"
												+ appItem.businesskey);
										break;
									case "10":
										SystemUtils.toActivity(
												MyApplyActivity.this, "批号变更流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/batchChangeOrderDetail/"
												+ appItem.businesskey);
										break;
									case "11":
										SystemUtils.toActivity(
												MyApplyActivity.this, "生产计划流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/productPlanDetail/"
												+ appItem.businesskey);
										break;
									case "12":
										SystemUtils.toActivity(
												MyApplyActivity.this, "采购申请流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/purchaseApplyOrderDetail/"
												+ appItem.businesskey);
										break;
									case "13":
										SystemUtils.toActivity(
												MyApplyActivity.this, "采购入库流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/purchaseIntoOrderDetail/"
												+ appItem.businesskey);
										break;
									case "14":
										SystemUtils.toActivity(
												MyApplyActivity.this, "销售申请流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/saleRequestOrderDetail/"
												+ appItem.businesskey);
										break;
									case "15":
										SystemUtils.toActivity(
												MyApplyActivity.this, "销售出库流程",
												ChatSDK.getHttpOABaseUrl()
												+ "h5/erp/saleOutOrderDetail/"
												+ appItem.businesskey);
										break;
									default:
										break;
								}

							}
						}else {

							// Any other type falls back to the same workflowFormSelf page used for
							// items that have a form.
							SystemUtils.toActivity(
									MyApplyActivity.this,
									appItem.getTypeId(),
									ChatSDK.getHttpOABaseUrl()
											+ "h5/erp/workflowFormSelf/"
											+ appItem.permissionId + ";"
											+ appItem.businesskey);

										
						 }
						

					}
				}
			}
		});
		// Hides the keyboard on any touch of the list; returning false leaves the event to the
		// list, so scrolling and item clicks still work.
		myApplyListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MyApplyActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					// With no focused view there is no window token to hide against, so nothing is
					// done.
					if (MyApplyActivity.this.getCurrentFocus() != null)
						inputMethodManager
								.hideSoftInputFromWindow(MyApplyActivity.this
										.getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		// Fetches the next page off the main thread; the footer stays in its loading state until
		// onLoadMoreComplete runs on the UI thread, and each of the three outcome paths below
		// posts that call.
		myApplyListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {

				new Thread(new Runnable() {

					@Override
					public void run() {
						// Request parameters: the next page number, the fixed page size and the
						// last known total.
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("pageNum",String.valueOf(pageNum)));
						params.add(new BasicNameValuePair("pageSize",String.valueOf(pageSize)));
						params.add(new BasicNameValuePair("totalRecord",String.valueOf(totalRecord)));
						// getState decides whether the body is parsed at all; a false state only
						// resets the footer.
						HttpRequestionState hrs = HTTPUtil.HTTPRequstionWrapper4OA("restapi/workflow/getMystartByPage",params,false);

						if (hrs.getState()) {
							try {

								// Expected shape: obj.list holds totalRecord and a results array;
								// if any level is missing, a JSONException is thrown and the catch
								// below drops the whole page.
								JSONObject obj = hrs.jsonObject.getJSONObject("obj");

								JSONObject list = obj.getJSONObject("list");
								// Stored before the rows are parsed, so the total updates even
								// when a later row makes the page fail.
								totalRecord = list.getInt("totalRecord");

								JSONArray currentarr = list.getJSONArray("results");
								final List<WorkFlowListItem> myStartList = new ArrayList<WorkFlowListItem>();
								// Each result becomes one WorkFlowListItem; keys read with
								// getString are required, and one row lacking any of them throws
								// and discards the whole page, including rows already built.
								for (int i = 0; i < currentarr.length(); i++) {
									JSONObject json = (JSONObject) currentarr.get(i);
									String processInstanceId = json.getString("processinstanceid");
									String workflowType = json.getString("workflow_type");
									// formId is optional: optString yields an empty string when
									// the key is absent.
									String formId = json.optString("formId");
									String title = json.getString("presentationsubject");
									String name = json.getString("name");
									String content = json.getString("description");
									int state = json.getInt("status");
									String isAllFinished = json.getString("isAllFinished");
									String createtime = json.getString("createtime");
									String userid = json.getString("creator");
									String assignee = json.getString("assignee");
									String taskid = json.getString("taskid");
									String apptype = json.getString("attr1");
									json.getString("attr2");
									json.getString("attr3");
									json.getString("isNeedReview");
									// orderType and businesskey default to empty strings and are
									// read with optString, so their absence does not fail the row.
									String orderType = "";
									try {
										orderType = json.optString("orderType");
									}catch (Exception e){

									}
									String businesskey = "";
									try {
										businesskey = json.optString("businesskey");
									}catch (Exception e){

									}
									
								    // 出差起始地、目的地
								    String startAddress = "";
								    String destAddress;
								    // Read as a pair: if startAddress is missing both stay empty,
								    // but if only destAddress is missing, startAddress keeps its
								    // value and destAddress becomes empty.
								    try {
								    	startAddress = json.getString("startAddress");
								    	destAddress = json.getString("destAddress");
								    } catch (Exception e) {
								    	destAddress = "";
								    }
								    
								    // 开始、结束时间
								    String startTime = "";
								    String endTime;
								    // Same pairing for times: a missing startTime leaves both
								    // empty, while a missing endTime keeps a found startTime and
								    // sets endTime to empty.
								    try {
								    	startTime = json.getString("startTime");
								    	endTime = json.getString("endTime");
								    } catch (Exception e) {
								    	endTime = "";
								    }
								    
								    // cost, day and reason are each optional and default to empty
								    // strings independently of one another.
								    String cost = "";
								    try {
								    	cost = json.getString("cost");
								    } catch (Exception e) {}
								    String day = "";
								    try {
								    	day = json.getString("day");
								    } catch (Exception e) {}
								    String reason = "";
								    try {
								    	reason = json.getString("reason");
								    } catch (Exception e) {}
								    
								    // processDetailType is required for every row, while its
								    // display name is optional.
								    String processdetailtype = json.getString("processDetailType");
								    String processdetailtypename = json.optString("processDetailTypeName");
								    
								    
								    // approver and copyto are required and stored as the approval
								    // user id and the notify user id.
								    String approver = json.getString("approver");
								    String copyto = json.getString("copyto");
								    
								    // Form variables: a missing varList array leaves the list
								    // empty; inside the array, the first entry lacking one of the
								    // seven keys stops the loop and keeps only the entries before
								    // it. Entries 0 and 1 complete plus entry 2 without VAR_VALUE
								    // give a list of two.
								    List<VarEntity> varList = new ArrayList<VarEntity>();
								    try {
								    	JSONArray carr = json.getJSONArray("varList");
										for (int j = 0; j < carr.length(); j++) {
											JSONObject vJson = (JSONObject) carr.get(j);
											VarEntity entity = new VarEntity();
										    try {
										    	
										    	entity.VAR_KEY = vJson.getString("VAR_KEY");
										    	entity.VAR_NAME = vJson.getString("VAR_NAME");
										    	entity.VAR_TYPE = vJson.getString("VAR_TYPE");
										    	entity.VAR_DESCRIPTION = vJson.getString("VAR_DESCRIPTION");
										    	entity.VAR_VALUE = vJson.getString("VAR_VALUE");
										    	entity.VAR_ISDESCRIPTION = vJson.getString("VAR_ISDESCRIPTION");
										    	entity.VAR_ISNOTEMPTY = vJson.getString("VAR_ISNOTEMPTY");
										    	varList.add(entity);
										    	
										    } catch (Exception e) {
										    	break;
										    }
										}
								    	
								    }catch (Exception e){}
								    // attach keeps the raw comma-joined text while attachs gets
								    // its pieces, e.g. "a.png,b.pdf" becomes two attachments; a
								    // null or empty value leaves attach empty and the list empty.
								    String attach = "";
								    List<String> attachs = new ArrayList<String>();
								    if( ! json.isNull("attach") ){
							            attach = json.optString("attach");
							            if(!StringUtils.isEmpty(attach)) {
								            String[] attachstr = attach.split(",");
								            for (int n=0;n<attachstr.length;n++) {
								            	attachs.add(attachstr[n]);
								            }
							            }
								    }
							            
							            // Common fields are set for every type, and the branches
							            // below add the type-specific ones. permissionId holds
							            // workflow_type, which the click handler puts into the
							            // workflowFormSelf URL.
							            WorkFlowListItem listItem = new WorkFlowListItem();
							            listItem.attach = attach;
							            listItem.permissionId = workflowType;
							            listItem.formId = formId;
							            listItem.setTitle(title);
							            listItem.setId(processInstanceId);
							            listItem.setTaskId(taskid);
							            listItem.setTypeId(apptype);
							            listItem.setApprovalUserId(approver);
							            listItem.setDescription(content);
							            listItem.setAttachments(attachs);
							            ChatSDK.Instance().getUserByUserId(assignee);
							            listItem.setCreateUserId(userid);
							            listItem.setNotifyUserId(copyto);
							            listItem.varList = varList;
							            // Branches keyed on attr1 decide which optional fields are
							            // kept and which extra keys are read; any extra key read
							            // with getString is required only for rows of that type.
							            // Unlisted types keep just the common fields.
							            if(apptype.equals("报销流程")){

								            listItem.reason = reason;
								            
								            listItem.setCost(cost);
								            
								            listItem.setSubTypeId(processdetailtype);
								            listItem.setSubTypeName(processdetailtypename);
								            
										}else if(apptype.equals("加班流程")){

								            listItem.reason = reason;
								            
								            // For this type and for 请假流程 the day count is stored
								            // through setCost.
								            listItem.setCost(day);
								            
								            
								            // Times use the pattern yyyy-MM-dd HH:mm, and the
								            // parsed Date is stored as epoch milliseconds.
								            listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
								            listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
											
										}else if(apptype.equals("请假流程")){
								            listItem.setCost(day);
								            listItem.setSubTypeId(processdetailtype);
								            listItem.reason = reason;
								            listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
								            listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
											
										}else if(apptype.equals("补卡流程")){

								            // Here day supplies the date and startTime and endTime
								            // only the clock time, so day D and time T are parsed
								            // together as "D T" against yyyy-MM-dd HH:mm.
								            listItem.reason = reason;
								            // 补卡日期加上开始、结束时间
								            listItem.setStartTime(DateUtils.StringToDate(day + " " + startTime,"yyyy-MM-dd HH:mm").getTime());
								            listItem.setEndTime(DateUtils.StringToDate(day + " " + endTime, "yyyy-MM-dd HH:mm").getTime());
											
										}else if(apptype.equals("出差流程")){

								            listItem.reason = reason;
								            
								            listItem.setCost(cost);
								            
								            
								            listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
								            listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
								            
								            listItem.setStartAddress(startAddress);
								            listItem.setDestAddress(destAddress);
								            
											
										}else if(apptype.equals("发文流程")){

												
								            // For 发文流程, fileNumber, title, security, urgency,
								            // remark and file are required; remark rather than
								            // reason fills the reason field, and the single file
								            // is also wrapped in a one-element file list.
								            String fileNo = json.getString("fileNumber");
								            String fileTitle = json.getString("title");
								            String secretType = json.getString("security");
								            String responseType = json.getString("urgency");
								            String fileRemark = json.getString("remark");
								            String file = json.getString("file");
								            listItem.fileno = fileNo;
								            listItem.filetitle = fileTitle;
								            listItem.secrettype = secretType;
								            listItem.responsetype = responseType;
								            listItem.reason = fileRemark;
										
										    listItem.file = file;
										    List<String> files = new ArrayList<String>();
										    files.add(file);
										    listItem.setFiles(files);
									}else if(apptype.equals("文件审批流程")) {

										String fileNo = json.getString("fileNumber");
										String fileTitle = json.getString("title");
										String secretType = json.getString("security");
										String responseType = json.getString("urgency");

										listItem.fileno = fileNo;
										listItem.filetitle = fileTitle;
										listItem.secrettype = secretType;
										listItem.responsetype = responseType;
										listItem.reason = reason;

										listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
										listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());

									}else if(apptype.equals("文件办理流程")) {

										String fileNo = json.getString("fileNumber");
										String fileTitle = json.getString("title");
										String secretType = json.getString("security");
										String responseType = json.getString("urgency");

										listItem.fileno = fileNo;
										listItem.filetitle = fileTitle;
										listItem.secrettype = secretType;
										listItem.responsetype = responseType;
										listItem.reason = reason;

										listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
										listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());

									}else if(apptype.equals("招聘申请流程")) {

										String job = json.getString("job");
										String jobRequirement = json.getString("jobRequirement");
										listItem.job = job;
										listItem.jobRequirement = jobRequirement;
										// This type parses startTime and endTime with the
										// date-only pattern yyyy-MM-dd, unlike the types above.
										listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd").getTime());
										listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd").getTime());

									}else if(apptype.equals("入职流程")) {

										String entrydate = json.getString("entrydate");
										String entryname = json.getString("entryname");
										String entryuserid = json.getString("entryuserid");
										String entryroleid = json.getString("entryroleid");
										String entryorgid = json.getString("entryorgid");
										String entrystate = json.getString("entrystate");
										// entrydate is required and stored as the epoch
										// milliseconds of a date-only parse.
										listItem.entrydate = DateUtils.StringToDate(entrydate, "yyyy-MM-dd").getTime();
										listItem.entryname = entryname;
										listItem.entryuserid = entryuserid;
										listItem.entryroleid = entryroleid;
										listItem.entryorgid = entryorgid;
										listItem.entrystate = entrystate;

									}else if(apptype.equals("转正申请流程")) {

										String regularTime = json.getString("regularTime");
										String understanding = json.getString("understanding");
										String workSummary = json.getString("workSummary");
										String companyRecommendation = json.getString("companyRecommendation");

										// regularTime is required and stored the same way, as
										// epoch milliseconds of a yyyy-MM-dd parse.
										listItem.regularTime = DateUtils.StringToDate(regularTime, "yyyy-MM-dd").getTime();
										listItem.understanding = understanding;
										listItem.workSummary = workSummary;
										listItem.companyRecommendation = companyRecommendation;

									}else if(apptype.equals("离职流程")) {

						
										listItem.reason = reason;
									
									}else if(apptype.equals("调岗流程")) {

										String userId = json.getString("userId");
										String roleId = json.getString("roleId");

										listItem.userId = userId;
										listItem.roleId = roleId;
										listItem.reason = reason;

									}else if(apptype.equals("用印流程")) {
										listItem.reason = reason;
									}else if(apptype.equals("开具流程")) {
										String type = json.getString("type");
										listItem.setSubTypeId(type);
										listItem.reason = reason;
									}else if(apptype.equals("付款流程")) {


										String payReason = json.getString("payReason");
										String payTotal =json.getString("payTotal");
										String payMethod = json.getString("payMethod");
										String payObject = json.getString("payObject");
										String bank = json.getString("bank");
										String bankAccount = json.getString("bankAccount");
										listItem.payReason = payReason;
										// A payTotal that is not a number, e.g. "abc" or an empty
										// string, is stored as 0 instead of failing the row.
										try{
											listItem.payTotal = Double.parseDouble(payTotal);
										}catch (Exception e){
											listItem.payTotal = 0;
										}
										listItem.payMethod = payMethod;
										listItem.payObject = payObject;
										listItem.bank = bank;
										listItem.bankAccount = bankAccount;
										listItem.reason = reason;
										// Payment rows use the date-only pattern for their start
										// and end times.
										listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd").getTime() );
										listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd").getTime() );

									}else if(apptype.equals("通用流程")) { 

										listItem.reason = reason;

									}else if(apptype.equals("通用模板流程")) {
										listItem.setSubTypeId(processdetailtype);
										listItem.setTitle(name);
										listItem.reason = reason;
										listItem.setDescription(content);
									}
						            // Read before the branches, these two let the click handler
						            // pick the order page and build the H5 URLs.
						            listItem.orderType = orderType;
						            listItem.businesskey = businesskey;

						            // createtime must be a decimal epoch-millisecond string;
						            // wrapping it in a Date and calling getTime returns the same
						            // number, e.g. "1000" gives 1000. A non-numeric value throws
						            // NumberFormatException, which the outer catch treats like any
						            // parse failure and drops the page.
						            listItem.setCreateTime(new Date( Long.parseLong(createtime)).getTime() );
						            // Status 0 marks the item finished; isAllFinished must be
						            // exactly "1" to set the all-finished flag.
						            listItem.setFinish(state == 0);	        
						            listItem.setAllFinish(isAllFinished.equals("1"));
						            listItem.setApprovals(new ArrayList<>());

						            myStartList.add(listItem);
									
								}
								// The page counter advances only once every row of the page has
								// parsed.
								pageNum++;
								// The adapter and list are touched only on the UI thread: the new
								// rows are appended, the adapter is pointed at the same list
								// again, and the footer is reset.
								MyApplyActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										myApplylist.addAll(myStartList);
										myApplyAdapter.setApplicationItems(myApplylist);
										myApplyAdapter.notifyDataSetChanged();
										myApplyListView.onLoadMoreComplete();
									}
								});
								// Returning here leaves the footer reset below for the
								// parse-failure path only.
								return;
								
							} catch (Exception e) {}
							
							// Reached only when parsing threw: nothing is appended and pageNum
							// stays, so the next scroll to the end asks for the same page.
							MyApplyActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									
									myApplyListView.onLoadMoreComplete();
								}
							});
						}else{
							// Request failed: reset the footer so loading can be tried again.
							MyApplyActivity.this.runOnUiThread(new Runnable() {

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
		// Container that slides in the search animations, and the title bar those animations hide
		// and restore.
		ll_myapply = ((LinearLayout) findViewById(R.id.ll_myapply));
		rl_title = (RelativeLayout) findViewById(R.id.rl_title_bar);

		// Initial load: a non-cancelable progress dialog covers the screen until the first-page
		// thread posts a dismiss, which it does on every outcome below.
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("正在加载中...");
		pd.show();
		// Fetches the first page with the same parameters and row parsing as onLoadMore; the
		// differences are in how the result reaches the UI.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("pageNum",String.valueOf(pageNum)));
				params.add(new BasicNameValuePair("pageSize",String.valueOf(pageSize)));
				params.add(new BasicNameValuePair("totalRecord",String.valueOf(totalRecord)));
				HttpRequestionState hrs = HTTPUtil.HTTPRequstionWrapper4OA("restapi/workflow/getMystartByPage",params,false);

				if (hrs.getState()) {
					try {

						JSONObject obj = hrs.jsonObject.getJSONObject("obj");
						JSONObject list = obj.getJSONObject("list");
						totalRecord = list.getInt("totalRecord");

						JSONArray currentarr = list.getJSONArray("results");

						final List<WorkFlowListItem> myStartList = new ArrayList<WorkFlowListItem>();
						for (int i = 0; i < currentarr.length(); i++) {
							JSONObject json = (JSONObject) currentarr.get(i);
							String processInstanceId = json.getString("processinstanceid");
							String workflowType = json.getString("workflow_type");
							String formId = json.optString("formId");
							String title = json.getString("presentationsubject");
							String name = json.getString("name");
							String content = json.getString("description");
							int state = json.getInt("status");
							String isAllFinished = json.getString("isAllFinished");
							String createtime = json.getString("createtime");
							String userid = json.getString("creator");
							json.getString("assignee");
							String taskid = json.getString("taskid");
							String apptype = json.getString("attr1");
							json.getString("attr2");
							json.getString("attr3");
							json.getString("isNeedReview");
							
						    // 出差起始地、目的地
						    String startAddress = "";
						    String destAddress;
						    try {
						    	startAddress = json.getString("startAddress");
						    	destAddress = json.getString("destAddress");
						    } catch (Exception e) {
						    	destAddress = "";
						    }
						    
						    // 开始、结束时间
						    String startTime = "";
						    String endTime;
						    try {
						    	startTime = json.getString("startTime");
						    	endTime = json.getString("endTime");
						    } catch (Exception e) {
						    	endTime = "";
						    }
						    
						    String cost = "";
						    try {
						    	cost = json.getString("cost");
						    } catch (Exception e) {}
						    String day = "";
						    try {
						    	day = json.getString("day");
						    } catch (Exception e) {}
						    String reason = "";
						    try {
						    	reason = json.getString("reason");
						    } catch (Exception e) {}
						    
						    String processdetailtype = json.getString("processDetailType");
						    String processdetailtypename = json.optString("processDetailTypeName");
						    
						    
						    String approver = json.getString("approver");
						    String copyto = json.getString("copyto");
						    
						    List<VarEntity> varList = new ArrayList<VarEntity>();
						    try {
						    	JSONArray carr = json.getJSONArray("varList");
								for (int j = 0; j < carr.length(); j++) {
									JSONObject vJson = (JSONObject) carr.get(j);
									
									VarEntity entity = new VarEntity();
								    try {
								    	
								    	entity.VAR_KEY = vJson.getString("VAR_KEY");
								    	entity.VAR_NAME = vJson.getString("VAR_NAME");
								    	entity.VAR_TYPE = vJson.getString("VAR_TYPE");
								    	entity.VAR_DESCRIPTION = vJson.getString("VAR_DESCRIPTION");
								    	entity.VAR_VALUE = vJson.getString("VAR_VALUE");
								    	entity.VAR_ISDESCRIPTION = vJson.getString("VAR_ISDESCRIPTION");
								    	entity.VAR_ISNOTEMPTY = vJson.getString("VAR_ISNOTEMPTY");
								    	varList.add(entity);
								    	
								    } catch (Exception e) {
								    	break;
								    }
								}
						    	
						    }catch (Exception e){}
						    String attach = "";
						    List<String> attachs = new ArrayList<String>();
						    if( ! json.isNull("attach") ){
					            attach = json.optString("attach");
					            if(!StringUtils.isEmpty(attach)) {
						            String[] attachstr = attach.split(",");
						            for (int n=0;n<attachstr.length;n++) {
						            	attachs.add(attachstr[n]);
						            }
					            }
						    }
					            
					            WorkFlowListItem listItem = new WorkFlowListItem();
					            
					            listItem.attach = attach;
					            listItem.permissionId = workflowType;
					            listItem.formId = formId;
					            listItem.setTitle(title);
					            listItem.setId(processInstanceId);
					            listItem.setTaskId(taskid);
					            listItem.setTypeId(apptype);
					            listItem.setApprovalUserId(approver);
					            listItem.setDescription(content);
					            listItem.setAttachments(attachs);
					            listItem.setCreateUserId(userid);
					            listItem.setNotifyUserId(copyto);
					            listItem.varList = varList;
					            if(apptype.equals("报销流程")){

						            listItem.reason = reason;
						            
						            listItem.setCost(cost);
						            
						            listItem.setSubTypeId(processdetailtype);
						            listItem.setSubTypeName(processdetailtypename);
						            
								}else if(apptype.equals("加班流程")){

						            listItem.reason = reason;
						            
						            listItem.setCost(day);
						            
						            
						            listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
						            listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
									
								}else if(apptype.equals("请假流程")){
						            listItem.setCost(day);
						            listItem.setSubTypeId(processdetailtype);
						            listItem.reason = reason;
						            listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
						            listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
									
								}else if(apptype.equals("补卡流程")){

						            listItem.reason = reason;
						            // 补卡日期加上开始、结束时间
						            listItem.setStartTime(DateUtils.StringToDate(day + " " + startTime,"yyyy-MM-dd HH:mm").getTime());
						            listItem.setEndTime(DateUtils.StringToDate(day + " " + endTime, "yyyy-MM-dd HH:mm").getTime());
									
								}else if(apptype.equals("出差流程")){

						            listItem.reason = reason;
						            
						            listItem.setCost(cost);
						            
						            
						            listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
						            listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
						            
						            listItem.setStartAddress(startAddress);
						            listItem.setDestAddress(destAddress);
						            
									
								}else if(apptype.equals("发文流程")){

										
						            String fileNo = json.getString("fileNumber");
						            String fileTitle = json.getString("title");
						            String secretType = json.getString("security");
						            String responseType = json.getString("urgency");
						            String fileRemark = json.getString("remark");
						            String file = json.getString("file");
						            listItem.fileno = fileNo;
						            listItem.filetitle = fileTitle;
						            listItem.secrettype = secretType;
						            listItem.responsetype = responseType;
						            listItem.reason = fileRemark;
								    listItem.file = file;
								    List<String> files = new ArrayList<String>();
								    files.add(file);
								    listItem.setFiles(files);
									
								}else if(apptype.equals("文件审批流程")) {

									String fileNo = json.getString("fileNumber");
									String fileTitle = json.getString("title");
									String secretType = json.getString("security");
									String responseType = json.getString("urgency");

									listItem.fileno = fileNo;
									listItem.filetitle = fileTitle;
									listItem.secrettype = secretType;
									listItem.responsetype = responseType;
									listItem.reason = reason;

									listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
									listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());

								}else if(apptype.equals("文件办理流程")) {

									String fileNo = json.getString("fileNumber");
									String fileTitle = json.getString("title");
									String secretType = json.getString("security");
									String responseType = json.getString("urgency");

									listItem.fileno = fileNo;
									listItem.filetitle = fileTitle;
									listItem.secrettype = secretType;
									listItem.responsetype = responseType;
									listItem.reason = reason;

									listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
									listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());

								}else if(apptype.equals("招聘申请流程")) {

									String job = json.getString("job");
									String jobRequirement = json.getString("jobRequirement");
									listItem.job = job;
									listItem.jobRequirement = jobRequirement;							
									listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd").getTime());
									listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd").getTime());

								}else if(apptype.equals("入职流程")) {

									String entrydate = json.getString("entrydate");
									String entryname = json.getString("entryname");
									String entryuserid = json.getString("entryuserid");
									String entryroleid = json.getString("entryroleid");
									String entryorgid = json.getString("entryorgid");
									String entrystate = json.getString("entrystate");
									listItem.entrydate = DateUtils.StringToDate(entrydate, "yyyy-MM-dd").getTime();
									listItem.entryname = entryname;
									listItem.entryuserid = entryuserid;
									listItem.entryroleid = entryroleid;
									listItem.entryorgid = entryorgid;
									listItem.entrystate = entrystate;

								}else if(apptype.equals("转正申请流程")) {

									String regularTime = json.getString("regularTime");
									String understanding = json.getString("understanding");
									String workSummary = json.getString("workSummary");
									String companyRecommendation = json.getString("companyRecommendation");

									listItem.regularTime = DateUtils.StringToDate(regularTime, "yyyy-MM-dd").getTime();
									listItem.understanding = understanding;
									listItem.workSummary = workSummary;
									listItem.companyRecommendation = companyRecommendation;

								}else if(apptype.equals("离职流程")) {


									listItem.reason = reason;

								}else if(apptype.equals("调岗流程")) {

									String userId = json.getString("userId");
									String roleId = json.getString("roleId");

									listItem.userId = userId;
									listItem.roleId = roleId;
									listItem.reason = reason;

								}else if(apptype.equals("用印流程")) {
									listItem.reason = reason;
								}else if(apptype.equals("开具流程")) {
									String type = json.getString("type");
									listItem.setSubTypeId(type);
									listItem.reason = reason;
								}else if(apptype.equals("付款流程")) {


									String payReason = json.getString("payReason");
									String payTotal = json.getString("payTotal");
									String payMethod = json.getString("payMethod");
									String payObject = json.getString("payObject");
									String bank = json.getString("bank");
									String bankAccount = json.getString("bankAccount");
									listItem.payReason = payReason;
									try{
										listItem.payTotal = Double.parseDouble(payTotal);
									}catch (Exception e){
										listItem.payTotal = 0;
									}
									listItem.payMethod = payMethod;
									listItem.payObject = payObject;
									listItem.bank = bank;
									listItem.bankAccount = bankAccount;
									listItem.reason = reason;
									listItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd").getTime() );
									listItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd").getTime() );

								}else if(apptype.equals("通用流程")) {

									listItem.reason = reason;

								}else if(apptype.equals("通用模板流程")) {
									listItem.setSubTypeId(processdetailtype);
									listItem.setTitle(name);
									listItem.setDescription(content);
									listItem.reason = reason;
								}
					            // orderType and businesskey are read inline with optString here,
					            // giving empty strings when absent, the same result as the
					            // load-more path.
					            listItem.orderType = json.optString("orderType");
					            listItem.businesskey = json.optString("businesskey");
							  
					            listItem.setCreateTime(new Date( Long.parseLong(createtime)).getTime() );
					            listItem.setFinish(state == 0);	        
					            
					            listItem.setAllFinish(isAllFinished.equals("1"));
					            listItem.setApprovals(new ArrayList<>());
					            myStartList.add(listItem);
							}
						
						// Appends the first page and dismisses the dialog; there is no footer to
						// reset on this path.
						MyApplyActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								myApplylist.addAll(myStartList);
								myApplyAdapter.setApplicationItems(myApplylist);
								myApplyAdapter.notifyDataSetChanged();
								if (progressShow) {
									pd.dismiss();
								}
							}
						});
						// Unlike load-more, pageNum advances after the UI runnable is posted; the
						// runnable does not read it.
						pageNum++;
						return;
					} catch (Exception e) {}
					
					// Parse failure: only the dialog is dismissed, nothing is appended and pageNum
					// is not advanced.
					MyApplyActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (progressShow) {
								pd.dismiss();
							}
						}
					});
				}else{
					// Request failed: dismiss the dialog and leave the list as it was.
					MyApplyActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (progressShow) {
								pd.dismiss();
							}
						}
					});
				}
					
			}
		}).start();

	}

	/**
	 * Same keyboard hiding as the list touch listener: it skips when the window's soft input mode
	 * is the hidden state or when no view has focus.
	 */
	void hideSoftKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * A no-op when the popup was never created or is already hidden.
	 */
	private void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 获取状态栏高度
	 * 
	 */
	private void getStatusBarHeight() {
		// frame.top of the decor view's visible display frame is the space taken by the status
		// bar; the result is written to statusBarHeight rather than returned.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
	}

	/**
	 * 显示上边的搜索栏
	 * 
	 */
	private void showSearchBar() {
		// Order matters: both heights are measured first, since the slide distance and the popup
		// placement use them.
		getStatusBarHeight();
		moveHeight = rl_title.getHeight();
		// Slides ll_myapply up by the title height over 300 ms, e.g. a 120 px title moves it from
		// offset 0 to -120.
		TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0, 0,
				-moveHeight);
		// 向上滑动的动画时间
		mHiddenAction.setDuration(300);
		ll_myapply.startAnimation(mHiddenAction);
		mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end a zero-distance animation replaces the finished one, the title is
				// hidden with a negative top padding of moveHeight, and the popup is placed under
				// the status bar at the measured offset.
				TranslateAnimation mCleanAction = new TranslateAnimation(0, 0,
						0, 0);
				ll_myapply.setAnimation(mCleanAction);
				rl_title.setVisibility(View.GONE);
				rl_title.setPadding(0, -moveHeight, 0, 0);
				popupWindow.showAtLocation(ll_myapply, Gravity.CLIP_VERTICAL, 0,
						statusBarHeight);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles clicks from views wired to this listener; unlisted ids are ignored.
		switch (v.getId()) {

		case R.id.query:
			showSearchBar();
			break;

		case R.id.rl_error_item:
			// 高版本和低版本打开系统设置的方式不同，需要判断下
			Intent intent;
			// Above API 10 the generic settings action is used; on API 10 and below the settings
			// activity is started by explicit component with the VIEW action.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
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

		case R.id.popup_window_tv_cancel:
			dismissPopupWindow();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// No parent id is handled, so this callback does nothing; list taps go through the
		// anonymous listener set in onCreate.
		switch (parent.getId()) {

		default:
			break;

		}

	}

	/**
	 * 当隐藏搜索栏的时候，恢复界面其他位置的正常显示
	 * 
	 */
	@Override
	public void onDismiss() {
		resetUI();
	}

	/**
	 * Reverses showSearchBar: padding and visibility are restored first so the title is laid out,
	 * then ll_myapply slides down from -moveHeight to 0 over 300 ms. If the search bar was never
	 * shown, moveHeight is 0 and the slide covers no distance.
	 */
	private void resetUI() {
		rl_title.setPadding(0, 0, 0, 0);
		rl_title.setVisibility(View.VISIBLE);
		TranslateAnimation mShowAction = new TranslateAnimation(0, 0,
				-moveHeight, 0);
		// 标题栏下滑显示的动画时间
		mShowAction.setDuration(300);
		ll_myapply.startAnimation(mShowAction);
		mShowAction.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A zero-distance animation replaces the finished one, and the padding is reset
				// again once the slide ends.
				TranslateAnimation mShowAction = new TranslateAnimation(0, 0,
						0, 0);
				ll_myapply.setAnimation(mShowAction);
				rl_title.setPadding(0, 0, 0, 0);
			}
		});
	}

	/**
	 * Only delegates to the base class; no request code is handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Both remaining lifecycle hooks only delegate to the base class.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
