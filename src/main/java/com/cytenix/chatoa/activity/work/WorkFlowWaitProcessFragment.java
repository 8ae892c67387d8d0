/*
 * Shows a paged list of workflow tasks fetched from "restapi/workflow/getTodoByPage" and opens a
 * detail screen for a tapped row. onActivityCreated binds a fresh list and adapter, then calls
 * initView, which starts a worker thread; each later pull-up on the list calls initView again for
 * the next page. Each worker sends pageNum, pageSize and the last totalRecord, turns every JSON
 * result into a WorkFlowListItem, and posts the batch to the UI thread, where it is appended to
 * the shared list. pageNum and totalRecord are written only inside a block synchronized on the
 * fragment, so loads run one at a time. onItemClick picks a native detail activity or an H5 page
 * from the item's formId, typeId and orderType.
 */
package com.cytenix.chatoa.activity.work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.wr.ui.CustomListView;
import com.dramero.ChatSDK;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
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
 * Acts as its own row-click listener, so onItemClick receives taps from the list view set up in
 * onActivityCreated.
 */
public class WorkFlowWaitProcessFragment extends Fragment implements AdapterView.OnItemClickListener {

	private CustomListView listView;
	/**
	 * Wraps the same list object that the UI-thread callbacks append to, so each
	 * notifyDataSetChanged shows the new rows.
	 */
	private WorkFlowListAdapter commonAdapter;
	/**
	 * Mutated only in the Runnables posted to the UI thread; the worker threads build their rows
	 * in a separate local list.
	 */
	private List<WorkFlowListItem> list = new ArrayList<WorkFlowListItem>();
	/**
	 * The page to request next. It starts at 1 and is advanced only after a response parses as far
	 * as its results array, so a failed load asks for the same page again.
	 */
	private int pageNum = 1;
	/**
	 * Rows requested per page; with 5, page 3 asks for rows 11 to 15.
	 */
	private int pageSize = 5;
	/**
	 * Copied from each response and sent back with the next request; the first request sends 0.
	 */
	private int totalRecord = 0;

	/**
	 * Only inflates the layout. The list view is looked up later in onActivityCreated, once
	 * getView() can return this view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.work_fragment_common_list, container, false);
	}

	/**
	 * The text argument is not read. Each pull-up only starts the next page load.
	 */
	private void getData(String text) {
		initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is the view returned by onCreateView, so the cast assumes the layout's
		// fragment_common_list element is a CustomListView.
		listView = (CustomListView) getView().findViewById(R.id.fragment_common_list);
		listView.setOnItemClickListener(this);
		// Every load-more event starts a new worker thread. The synchronized block in initView
		// keeps concurrent pulls from requesting the same page in parallel.
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				getData("上拉加载更多");
			}
		});

		// A fresh list is bound to a new adapter each time the activity is created. Rows from an
		// earlier view are not carried over, so paging starts again at page 1.
		list = new ArrayList<WorkFlowListItem>();
		pageNum = 1;
		commonAdapter = new WorkFlowListAdapter(getActivity(), list);
		listView.setAdapter(commonAdapter);
		commonAdapter.notifyDataSetChanged();
		// Loads the first page; later pages come from the load-more listener.
		initView();
	}

	protected void initView() {

		// The network request runs off the UI thread. Each call starts a new thread; the threads
		// load one page at a time, and post to the activity the fragment had when the load began.
		final Activity activity = getActivity();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Holds the fragment's monitor across the network call and the parsing. Threads
				// run one after another, so each reads the pageNum left by the previous one, and
				// pages are posted to the UI thread in request order.
				synchronized (WorkFlowWaitProcessFragment.this) {

				List<BasicNameValuePair> namevaluepairs = new ArrayList<BasicNameValuePair>();
				namevaluepairs.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
				namevaluepairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
				namevaluepairs.add(new BasicNameValuePair("totalRecord", String.valueOf(totalRecord)));

				// The flag returned by state.getState() decides between parsing the body and only
				// ending the loading indicator.
				HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper4OA("restapi/workflow/getTodoByPage", namevaluepairs, false);

				if (state.getState()) {

					try {

						// Expects the shape obj.list.{totalRecord, results}. A missing level
						// throws here, and the outer catch only ends the loading indicator without
						// advancing pageNum.
						JSONObject jsonobject = state.jsonObject.getJSONObject("obj");
						jsonobject = jsonobject.getJSONObject("list");
						totalRecord = jsonobject.getInt("totalRecord");
						JSONArray jsonarray = jsonobject.getJSONArray("results");

						// Collects the parsed rows off the UI thread. The shared list is touched
						// only from the posted Runnable.
						final List<WorkFlowListItem> myStartlist = new ArrayList<WorkFlowListItem>();

						for (int n = 0; n < jsonarray.length(); n++) {

							// A failure anywhere in this block drops only this result; the other
							// results in the page are still kept.
							try {

								JSONObject job = (JSONObject) jsonarray.get(n);

								// Keys read with getString or getInt outside an inner try are
								// required. A missing one throws, and the catch at the end of the
								// loop body skips the row.
								String processInstanceId = job.getString("processinstanceid");
								String permissionId = job.getString("workflow_type");
								// optString gives "" when formId is absent. onItemClick treats
								// both "" and the text "null" as having no form.
								String formId = job.optString("formId");
								String taskId = job.getString("taskid");
								String presentationsubject = job.getString("presentationsubject");
								String description = job.getString("description");
								String name = job.getString("name");

								int status = job.getInt("status");
								String isAllFinished = job.getString("isAllFinished");
								String createTime = job.getString("createtime");
								String creator = job.getString("creator");
								// These values are thrown away, but the keys must still exist, or
								// the row is dropped like any other required field.
								job.getString("assignee");
								String typeId = job.getString("attr1");
								job.getString("attr2");
								job.getString("attr3");
								job.getString("isNeedReview");
								
								// Defaults to "". Because optString does not throw, the row keeps
								// "" when the key is absent.
								String orderType = "";
								
								try {
									
									orderType = job.optString("orderType");
									
								}catch(Exception e) {
									
								}

								String businesskey = "";
								
								try {
									businesskey = job.optString("businesskey");
								} catch (Exception e) {
								}

								// Read as a pair in one try. If startAddress is missing, neither
								// is set; if only destAddress is missing, startAddress keeps its
								// value.
								String startAddress = "";
								String destAddress = "";
								try {
									startAddress = job.getString("startAddress");
									destAddress = job.getString("destAddress");
								} catch (Exception e) {

								}

								// The same pairing as the addresses. Branches that parse these
								// with a date pattern fail into the type-specific catch when the
								// strings are left as "".
								String startTime = "";
								String endTime = "";
								try {
									startTime = job.getString("startTime");
									endTime = job.getString("endTime");
								} catch (Exception e) {

								}

								String cost = "";
								try {
									cost = job.getString("cost");
								} catch (Exception e) {

								}

								// Holds a day count for some types and a date part for others; see
								// the uses of day in the branches below.
								String day = "";
								try {
									day = job.getString("day");
								} catch (Exception e) {

								}

								String reason = "";
								try {
									reason = job.getString("reason");
								} catch (Exception e) {

								}

								// Required for every row, even though only a few type branches use
								// it.
								String processDetailType = job.getString("processDetailType");
								String processDetailTypeName = job.optString("processDetailTypeName");
								String approver = job.getString("approver");
								String copyto = job.getString("copyto");

								List<VarEntity> varList = new ArrayList<VarEntity>();

								// A bad entry stops the loop but keeps what was added so far. If
								// entries 0 and 1 parse and entry 2 lacks VAR_VALUE, varList ends
								// with 2 items.
								try {

									JSONArray varListJsonArray = job.getJSONArray("varList");
									for (int m = 0; m < varListJsonArray.length(); m++) {
										JSONObject varListJson = (JSONObject) varListJsonArray.get(m);
										VarEntity varEntity = new VarEntity();
										varEntity.VAR_KEY = varListJson.getString("VAR_KEY");
										varEntity.VAR_NAME = varListJson.getString("VAR_NAME");
										varEntity.VAR_TYPE = varListJson.getString("VAR_TYPE");
										varEntity.VAR_DESCRIPTION = varListJson.getString("VAR_DESCRIPTION");
										varEntity.VAR_VALUE = varListJson.getString("VAR_VALUE");
										varEntity.VAR_ISDESCRIPTION = varListJson.getString("VAR_ISDESCRIPTION");
										varEntity.VAR_ISNOTEMPTY = varListJson.getString("VAR_ISNOTEMPTY");
										varList.add(varEntity);
									}

								} catch (Exception e) {
								}

								String attach = "";
								List<String> attachList = new ArrayList<String>();
								// A JSON null leaves attach as "" and attachList empty. Otherwise
								// the text is split on commas, so "a.png,b.png" gives two entries.
								if (job.isNull("attach")) {

								} else {
									attach = job.optString("attach");
									if (!StringUtils.isEmpty(attach)) {
										String[] attachArray = attach.split(",");
										for (int j = 0; j < attachArray.length; j++) {
											attachList.add(attachArray[j]);
										}
									}
								}

								WorkFlowListItem workflowListItem = new WorkFlowListItem();
								workflowListItem.attach = attach;
								workflowListItem.permissionId = permissionId;
								workflowListItem.formId = formId;
								// The base fields are set before the type branch, so a failure in
								// the branch still leaves a usable row.
								workflowListItem.setTitle(presentationsubject);
								workflowListItem.setId(processInstanceId);
								workflowListItem.setTaskId(taskId);
								workflowListItem.setTypeId(typeId);
								workflowListItem.setApprovalUserId(approver);
								workflowListItem.setDescription(description);
								workflowListItem.setCreateUserId(creator);
								workflowListItem.setNotifyUserId(copyto);
								workflowListItem.setAttachments(attachList);
								workflowListItem.varList = varList;

								// Type-specific fields are optional: the item is kept even if they fail to parse
								try {
									// Chosen by exact string match on attr1. A typeId that matches
									// no branch keeps only the common fields.
									if (typeId.equals("报销流程")) {
										workflowListItem.reason = reason;
										workflowListItem.setCost(cost);
										workflowListItem.setSubTypeId(processDetailType);
										workflowListItem.setSubTypeName(processDetailTypeName);
									} else if (typeId.equals("加班流程")) {
										workflowListItem.reason = reason;
										// For this type the day value is stored through setCost.
										workflowListItem.setCost(day);
										workflowListItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
										workflowListItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
									} else if (typeId.equals("请假流程")) {
										workflowListItem.reason = reason;
										workflowListItem.setCost(day);
										workflowListItem.setSubTypeId(processDetailType);
										workflowListItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
										workflowListItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
									} else if (typeId.equals("补卡流程")) {
										workflowListItem.reason = reason;
										// Joins day and the time strings with a space before
										// parsing. A day of "D" and a startTime of "08:30" are
										// parsed as "D 08:30" with the minute pattern.
										workflowListItem.setStartTime(DateUtils.StringToDate((day + " " + startTime), "yyyy-MM-dd HH:mm").getTime());
										workflowListItem.setEndTime(DateUtils.StringToDate((day + " " + endTime), "yyyy-MM-dd HH:mm").getTime());
									} else if (typeId.equals("出差流程")) {
										workflowListItem.reason = reason;
										workflowListItem.setCost(cost);
										workflowListItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
										workflowListItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
										workflowListItem.setStartAddress(startAddress);
										workflowListItem.setDestAddress(destAddress);
									} else if (typeId.equals("发文流程")) {
										// These keys are required only inside this branch. A
										// missing one leaves the fields assigned before it, and
										// the catch keeps the row.
										String fileno = job.getString("fileNumber");
										String filetitle = job.getString("title");
										String secrettype = job.getString("security");
										String responsetype = job.getString("urgency");
										String remark = job.getString("remark");
										String file = job.getString("file");
										workflowListItem.fileno = fileno;
										workflowListItem.filetitle = filetitle;
										workflowListItem.secrettype = secrettype;
										workflowListItem.responsetype = responsetype;
										workflowListItem.reason = remark;
										workflowListItem.file = file;
										List<String> fileList = new ArrayList<String>();
										// Wraps the single file value as a one-element list for
										// setFiles.
										fileList.add(file);
										workflowListItem.setFiles(fileList);
									} else if (typeId.equals("文件审批流程")) {
										String fileno = job.getString("fileNumber");
										String filetitle = job.getString("title");
										String secrettype = job.getString("security");
										String responsetype = job.getString("urgency");
										workflowListItem.fileno = fileno;
										workflowListItem.filetitle = filetitle;
										workflowListItem.secrettype = secrettype;
										workflowListItem.responsetype = responsetype;
										workflowListItem.reason = reason;
										workflowListItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
										workflowListItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
									} else if (typeId.equals("文件办理流程")) {
										String fileno = job.getString("fileNumber");
										String filetitle = job.getString("title");
										String secrettype = job.getString("security");
										String responsetype = job.getString("urgency");
										workflowListItem.fileno = fileno;
										workflowListItem.filetitle = filetitle;
										workflowListItem.secrettype = secrettype;
										workflowListItem.responsetype = responsetype;
										workflowListItem.reason = reason;
										workflowListItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd HH:mm").getTime());
										workflowListItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd HH:mm").getTime());
									} else if (typeId.equals("招聘申请流程")) {
										String jobName = job.getString("job");
										String jobRequirement = job.getString("jobRequirement");
										workflowListItem.job = jobName;
										workflowListItem.jobRequirement = jobRequirement;
										// Parsed with a day-only pattern, unlike most other types,
										// which include hours and minutes.
										workflowListItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd").getTime());
										workflowListItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd").getTime());
									} else if (typeId.equals("入职流程")) {
										String entrydate = job.getString("entrydate");
										String entryname = job.getString("entryname");
										String entryuserid = job.getString("entryuserid");
										String entryroleid = job.getString("entryroleid");
										String entryorgid = job.getString("entryorgid");
										String entrystate = job.getString("entrystate");
										workflowListItem.entrydate = DateUtils.StringToDate(entrydate, "yyyy-MM-dd").getTime();
										workflowListItem.entryname = entryname;
										workflowListItem.entryuserid = entryuserid;
										workflowListItem.entryroleid = entryroleid;
										workflowListItem.entryorgid = entryorgid;
										workflowListItem.entrystate = entrystate;
									} else if (typeId.equals("转正申请流程")) {
										String regulartime = job.getString("regularTime");
										String understanding = job.getString("understanding");
										String workSummary = job.getString("workSummary");
										String companyRecommendation = job.getString("companyRecommendation");
										workflowListItem.regularTime = DateUtils.StringToDate(regulartime, "yyyy-MM-dd").getTime();
										workflowListItem.understanding = understanding;
										workflowListItem.workSummary = workSummary;
										workflowListItem.companyRecommendation = companyRecommendation;
									} else if (typeId.equals("离职流程")) {
										workflowListItem.reason = reason;
									} else if (typeId.equals("调岗流程")) {
										String userId = job.getString("userId");
										String roleId = job.getString("roleId");
										workflowListItem.userId = userId;
										workflowListItem.roleId = roleId;
										workflowListItem.reason = reason;
									} else if (typeId.equals("用印流程")) {
										workflowListItem.reason = reason;
									} else if (typeId.equals("开具流程")) {
										String type = job.getString("type");
										workflowListItem.setSubTypeId(type);
										workflowListItem.reason = reason;
									} else if (typeId.equals("付款流程")) {
										String payReason = job.getString("payReason");
										String payTotal = job.getString("payTotal");
										String payMethod = job.getString("payMethod");
										String payObject = job.getString("payObject");
										String bank = job.getString("bank");
										String bankAccount = job.getString("bankAccount");
										workflowListItem.payReason = payReason;
										try {
											// A payTotal that does not parse becomes 0 rather than
											// dropping the row. "12.5" gives 12.5 and "abc" gives
											// 0.
											workflowListItem.payTotal = Double.parseDouble(payTotal);
										} catch (Exception e) {
											workflowListItem.payTotal = 0;
										}
										workflowListItem.payMethod = payMethod;
										workflowListItem.payObject = payObject;
										workflowListItem.bank = bank;
										workflowListItem.bankAccount = bankAccount;
										workflowListItem.reason = reason;
										workflowListItem.setStartTime(DateUtils.StringToDate(startTime, "yyyy-MM-dd").getTime());
										workflowListItem.setEndTime(DateUtils.StringToDate(endTime, "yyyy-MM-dd").getTime());
									} else if (typeId.equals("通用流程")) {
										workflowListItem.reason = reason;
									} else if (typeId.equals("通用模板流程")) {
										workflowListItem.setSubTypeId(processDetailType);
										// Replaces the title set earlier from presentationsubject
										// with the item's name.
										workflowListItem.setTitle(name);
										workflowListItem.setDescription(description);
										workflowListItem.reason = reason;
									}
								} catch (Exception e) {
								}
								
								// Set after the type branch, so these values survive a failure
								// inside it.
								workflowListItem.orderType = orderType;
								
								workflowListItem.businesskey = businesskey;

								// createtime must be epoch milliseconds as digits. "1500" becomes
								// 1500, and text that is not a number drops the row.
								workflowListItem.setCreateTime((new Date(Long.parseLong(createTime))).getTime());
								// Only status 0 counts as finished, and only the text "1" counts
								// as all finished.
								workflowListItem.setFinish(status == 0);
								workflowListItem.setAllFinish(isAllFinished.equals("1"));
								workflowListItem.setApprovals(new ArrayList<>());
								myStartlist.add(workflowListItem);

							} catch (Exception e) {
							}

						}
						
						// Posts to the activity captured when the load began. The batch is
						// appended, the adapter is refreshed, and the pull-up indicator is
						// cleared.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								list.addAll(myStartlist);
								commonAdapter.setApplicationItems(list);
								commonAdapter.notifyDataSetChanged();
								listView.onLoadMoreComplete();
							}
						});
						// Runs after the post is queued but still inside the lock, so the next
						// worker requests the following page.
						pageNum++;
					} catch (Exception e) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								listView.onLoadMoreComplete();
							}
						});
					}
				} else {
					// A failed request only clears the indicator, so the next pull-up asks for the
					// same page again.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listView.onLoadMoreComplete();
						}
					});
				}
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions here are one ahead of adapter indices: position 1 reads item 0.
		WorkFlowListItem appItem = commonAdapter.getItem(position - 1);
		if (appItem != null) {
			// A form-backed item opens a generic H5 page. The URL is base +
			// "h5/erp/workflowFormSelf/" + permissionId + ";" + businesskey, so permissionId "7"
			// and businesskey "k1" end in "workflowFormSelf/7;k1".
			if (StringUtils.isNotEmpty(appItem.formId) && !appItem.formId.equals("null")) {
				SystemUtils.toActivity(getActivity(), appItem.getTypeId(), ChatSDK.getHttpOABaseUrl() + "h5/erp/workflowFormSelf/" + appItem.permissionId + ";" + appItem.businesskey);
			} else {
				// Otherwise the typeId picks the target. Native screens receive the item as the
				// "appItem" extra and the type name as "title"; putExtra accepts the item only
				// because WorkFlowListItem is Serializable or Parcelable.
				if (appItem.getTypeId().equals("请假流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowLeaveDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("加班流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowOverTimeDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("报销流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowCostDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("出差流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowTripDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("补卡流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowPatchCardDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("通用流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowCommonDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("发文流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowSenderPaperDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("文件审批流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowReceivedPaperDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("文件办理流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowDoPaperDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("招聘申请流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowRecruitDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("入职流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowEntryJobDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("转正申请流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowRegularJobDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("离职流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowLeaveJobDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("调岗流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowTransferJobDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("用印流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowUseSealDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("开具流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowMakeProofDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("付款流程")) {
					Intent intent = new Intent(getActivity(), WorkFlowPaymentDetailActivity.class);
					intent.putExtra("appItem", appItem);
					intent.putExtra("title", appItem.getTypeId());
					startActivity(intent);
				} else if (appItem.getTypeId().equals("通用模板流程")){
					// Both choices open the same activity. The subtype only changes the title: "1"
					// gets "职称评定流程", and anything else gets "通用模板流程".
					if(appItem.getSubTypeId().equals("1")) {
						Intent intent = new Intent(getActivity(), WorkFlowUserDefineDetailActivity.class);
						intent.putExtra("appItem", appItem);
						intent.putExtra("title", "职称评定流程");
						startActivity(intent);
					}else {
						Intent intent = new Intent(getActivity(), WorkFlowUserDefineDetailActivity.class);
						intent.putExtra("appItem", appItem);
						intent.putExtra("title", "通用模板流程");
						startActivity(intent);
					}
				}else if (appItem.getTypeId().equals("款项审核流程")) {
					// ERP review types open H5 pages keyed only by businesskey, which is "" when
					// the server sent none.
					SystemUtils.toActivity(getActivity(), "款项审核流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/PaymentDetail/" + appItem.businesskey);
				}else if (appItem.getTypeId().equals("发票审核流程")) {
					SystemUtils.toActivity(getActivity(), "发票审核流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/InvoiceDetail/" + appItem.businesskey);
				}else if(appItem.getTypeId().equals("订单审核流程")){
					// orderType "1" to "15" picks both the page title and the H5 path. An empty or
					// unlisted orderType matches no case, so the tap does nothing.
					if(StringUtils.isNotEmpty(appItem.orderType)) {
						switch(appItem.orderType) {
						case "1":
							SystemUtils.toActivity(getActivity(), "期初订单流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/initInToOrderDetail/" + appItem.businesskey);
							break;
						case "2":
							SystemUtils.toActivity(getActivity(), "采购订单流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/purchaseOrderDetail/" + appItem.businesskey);
							break;
						case "3":
							SystemUtils.toActivity(getActivity(), "采购退货流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/purchaseReturnOrderDetail/" + appItem.businesskey);
							break;
						case "4":
							SystemUtils.toActivity(getActivity(), "销售订单流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleOrderDetail/" + appItem.businesskey);
							break;
						case "5":
							SystemUtils.toActivity(getActivity(), "销售退货流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleReturnOrderDetail/" + appItem.businesskey);
							break;
						case "6":
							SystemUtils.toActivity(getActivity(), "销售退换流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleChangeOrderDetail/" + appItem.businesskey);
							break;
						case "7":
							SystemUtils.toActivity(getActivity(), "报损订单流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/reportLossOrderDetail/" + appItem.businesskey);
							break;
						case "8":
							SystemUtils.toActivity(getActivity(), "报溢订单流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/overFlowOrderDetail/" + appItem.businesskey);
							break;
						case "9":
							SystemUtils.toActivity(getActivity(), "调拨订单流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/dispatchOrderDetail/" + appItem.businesskey);
							break;
						case "10":
							SystemUtils.toActivity(getActivity(), "批号变更流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/batchChangeOrderDetail/" + appItem.businesskey);
							break;
						case "11":
							SystemUtils.toActivity(getActivity(), "生产计划流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/productPlanDetail/" + appItem.businesskey);
							break;
						case "12":
							SystemUtils.toActivity(getActivity(), "采购申请流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/purchaseApplyOrderDetail/" + appItem.businesskey);
							break;
						case "13":
							SystemUtils.toActivity(getActivity(), "采购入库流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/purchaseIntoOrderDetail/" + appItem.businesskey);
							break;
						case "14":
							SystemUtils.toActivity(getActivity(), "销售申请流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleRequestOrderDetail/" + appItem.businesskey);
							break;
						case "15":
							SystemUtils.toActivity(getActivity(), "销售出库流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleOutOrderDetail/" + appItem.businesskey);
							break;
						}
					}
				}else {
					// Any other typeId falls back to the same generic form page as form-backed
					// items.
					SystemUtils.toActivity(getActivity(), appItem.getTypeId(), ChatSDK.getHttpOABaseUrl() + "h5/erp/workflowFormSelf/" + appItem.permissionId + ";" + appItem.businesskey);
				}
			}
		}
	}

	/**
	 * Only delegates to the superclass; showing or hiding the fragment does not reload the list.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Nothing is saved. A recreated fragment starts again from page 1 through onActivityCreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
