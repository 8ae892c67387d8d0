/*
 * Shows a paged list of finished approval workflows and opens a detail screen for a tapped row.
 * onActivityCreated sets up the list, resets paging and starts the first load. Each pull-up
 * load-more goes through getData to initView. initView fetches the next page on a worker thread,
 * turns each JSON record into a WorkFlowListItem by its workflow type, and appends the page on the
 * UI thread. pageNum, totalRecord and the row list are shared between that worker and the UI
 * thread. A tap either opens a web page through SystemUtils.toActivity or starts a native detail
 * activity with the item attached.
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
 * 审批 - 已完结 - 流程 - 列表视图Fragment
 */
public class WorkFlowProcessedFragment extends Fragment implements AdapterView.OnItemClickListener{
 
	/**
	 * Rows shown by the adapter. Only the UI-thread runnable in initView appends to it.
	 * onActivityCreated replaces it with a fresh empty list before the adapter is built on it.
	 */
	private List<WorkFlowListItem> list = new ArrayList<WorkFlowListItem>();
	/**
	 * Created in onActivityCreated before the first initView call, because the UI runnable in
	 * initView and onItemClick both use it.
	 */
	private WorkFlowListAdapter commonAdapter;
	private CustomListView listView;

	/**
	 * Next page to request, starting at 1. initView increments it only after a page parses fully,
	 * so a failed page is requested again on the next load-more.
	 */
	private int pageNum = 1;
	/**
	 * Number of records asked for in each request.
	 */
	private int pageSize = 5;
	/**
	 * Sent back with each request and overwritten by the totalRecord of every parsed response. It
	 * is 0 until the first page parses.
	 */
	private int totalRecord = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.work_fragment_common_list, container,false);
	}

	/**
	 * The tip text is not used; each load-more request goes straight to initView.
	 */
	private void getData(String tip) {
		initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up here because getView() only returns the inflated layout once onCreateView has
		// returned.
		listView = (CustomListView)getView().findViewById(R.id.fragment_common_list);
        listView.setOnItemClickListener(this);
		// Pulling past the last row triggers the next page. The listener is released through
		// onLoadMoreComplete on every path in initView.
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				getData("上拉加载更多");
			}
		});

		// Paging restarts from page 1 with an empty list each time this runs, so earlier rows are
		// dropped. totalRecord keeps its last value.
		list = new ArrayList<WorkFlowListItem>();
		pageNum = 1;
		commonAdapter = new WorkFlowListAdapter(getActivity(), list);
		listView.setAdapter(commonAdapter);
		commonAdapter.notifyDataSetChanged();

		// Loads the first page using the reset pageNum.
		initView();
	}

    /**
     * Loads one page on a worker thread so the network call stays off the main thread. All view
     * updates are posted back through runOnUiThread of the activity the fragment had when the load
     * began. The threads load one page at a time.
     */
    protected void initView() {
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The fragment's monitor is held for the whole request and parse. A second
				// load-more waits and then sees the pageNum already advanced by the first.
				synchronized (WorkFlowProcessedFragment.this) {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
				params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
				params.add(new BasicNameValuePair("totalRecord", String.valueOf(totalRecord)));
				// A false state skips parsing and only calls onLoadMoreComplete, leaving pageNum
				// unchanged.
				HttpRequestionState hrs = HTTPUtil.HTTPRequstionWrapper4OA("restapi/workflow/getComplateByPage", params, false);
				if (hrs.getState()) {
					try {
						// The expected shape is obj, then list, holding totalRecord and a results
						// array. A missing key throws JSONException, which the outer catch turns
						// into dropping the whole page.
						JSONObject obj = hrs.jsonObject.getJSONObject("obj");
						JSONObject object = obj.getJSONObject("list");
						totalRecord = object.getInt("totalRecord");
						JSONArray startList = object.getJSONArray("results");
						// Filled off the UI thread and handed to the shared list only inside the
						// runOnUiThread runnable.
						final List<WorkFlowListItem> myStartlist = new ArrayList<WorkFlowListItem>();
						for (int i = 0; i < startList.length(); i++) {
							JSONObject result = (JSONObject) startList.get(i);
							// getString throws on a missing key, so every getString field is
							// required in every record, and one bad record discards the page.
							// optString returns an empty string instead.
							String processInstanceId = result.getString("processinstanceid");
							String permissionId = result.getString("workflow_type");
							String formId = result.optString("formId");
							String taskid = result.getString("taskid");
							String orderType = "";
							try {
								orderType = result.optString("orderType");
							} catch (Exception e) {
							}
							String businessKey = "";
							try {
								businessKey = result.optString("businesskey");
							}catch (Exception e){
							}
							String taskname = result.getString("name");
							String subject = result.getString("presentationsubject");
							String subTypeId = "";
							String subTypeName = "";
							String description = result.getString("description");
							int status = result.getInt("status");
							String isAllFinished = result.getString("isAllFinished");
							String createTime = result.getString("createtime");
							String creator = result.getString("creator");
							// required fields whose values are not used; a missing one aborts the page
							result.getString("assignee");
							// attr1 carries the workflow type name that selects a branch below and
							// later the tap target in onItemClick.
							String type = result.getString("attr1");
							result.getString("attr2");
							result.getString("attr3");
							result.getString("isNeedReview");
							// Fields that only some types carry start empty. They are filled by
							// the optional reads below or inside that type's branch.
							String reason = "";
							String start_Addr = "";
							String dest_Addr = "";
							String start_Time = "";
							String end_Time = "";
							String cost = "";
							String day = "";
							String payReason = "";
							String payTotal = "";
							String payMethod = "";
							String payObject = "";
							String bank = "";
							String bankAccount = "";
							String file = "";
							String notifyUserId = "";
							String fileNumber = "";
							String fileTitle = "";
							String secrettype = "";
							String responsetype = "";
							//入职流程
							String entry_date = "";
							String entry_name = "";
							String entry_userId = "";
							String entry_roleId = "";
							String entry_orgId = "";
							String entry_status = "";
							//转正流程
							String regular_time = "";
							String understand = "";
							String work_summary = "";
							String company_recommend = "";
							//调岗流程
							String userId = "";
							String roleId = "";
							//招聘
							String job = "";
							String jobRequirement = "";
							// Each optional group has its own try, so a missing key empties only
							// that group. Inside a group, a failed first read skips the second:
							// with startAddress missing, destAddress stays empty even if present.
							try {
								start_Addr = result.getString("startAddress");
								dest_Addr = result.getString("destAddress");
							} catch (Exception e) {

							}
							try {
								start_Time = result.getString("startTime");
								end_Time = result.getString("endTime");
							} catch (Exception e) {

							}
							try {
								cost = result.getString("cost");
							} catch (Exception e) {

							}
							try {
								day = result.getString("day");
							} catch (Exception e) {

							}
							try {
								reason = result.getString("reason");
							} catch (Exception e) {

							}
							// required fields; a missing one aborts the page
							subTypeId = result.getString("processDetailType");
							subTypeName = result.optString("processDetailTypeName");
							String approver = result.getString("approver");
							notifyUserId = result.getString("copyto");
							// varList is optional, so a missing array leaves it empty. A bad entry
							// stops the loop there but keeps the entries already added.
							List<VarEntity> varList = new ArrayList<>();
							try {
								JSONArray  jsonArray = result.getJSONArray("varList");
								for (int j = 0;j < jsonArray.length();j++) {
									JSONObject object2 = (JSONObject) jsonArray.get(j);
									VarEntity varEntity = new VarEntity();
									varEntity.VAR_KEY = object2.getString("VAR_KEY");
									varEntity.VAR_NAME = object2.getString("VAR_NAME");
									varEntity.VAR_TYPE = object2.getString("VAR_TYPE");
									varEntity.VAR_DESCRIPTION = object2.getString("VAR_DESCRIPTION");
									varEntity.VAR_VALUE = object2.getString("VAR_VALUE");
									varEntity.VAR_ISDESCRIPTION = object2.getString("VAR_ISDESCRIPTION");
									varEntity.VAR_ISNOTEMPTY = object2.getString("VAR_ISNOTEMPTY");
									varList.add(varEntity);
								}
							} catch (Exception e) {

							}

							final List<String> attachments = new ArrayList<String>();
							String attach = "";
							// A JSON null or absent attach leaves both attach and attachments
							// empty. Otherwise the text is split on commas, so "a,b" gives two
							// attachments.
							if (!result.isNull("attach")) {
								attach = result.optString("attach");
								if (!StringUtils.isEmpty(attach)) {
									String[] attach_data = attach.split(",");
									for (int j = 0;j < attach_data.length;j++) {
										attachments.add(attach_data[j]);
									}
								}
							}

							// Fields set for every type. The branches below add the type-specific
							// ones.
							WorkFlowListItem applicationItem = new WorkFlowListItem();
							applicationItem.attach = attach;
							applicationItem.permissionId = permissionId;
							applicationItem.formId = formId;
							applicationItem.setTitle(subject);
							applicationItem.setId(processInstanceId);
							applicationItem.setTaskId(taskid);
							applicationItem.setTypeId(type);
							applicationItem.setApprovalUserId(approver);
							applicationItem.setDescription(description);
							applicationItem.setAttachments(attachments);
							applicationItem.setCreateUserId(creator);
							applicationItem.setNotifyUserId(notifyUserId);
							applicationItem.varList = varList;
							// The type string picks which extra fields are copied; an unknown type
							// keeps only the common fields. Time strings must match the pattern
							// passed with them: date and time for overtime, leave, trips and the
							// file types, date only for recruiting and payment.
							if (type.equals("报销流程")) {
								applicationItem.reason = reason;
								applicationItem.setCost(cost);
								applicationItem.setSubTypeId(subTypeId);
								applicationItem.setSubTypeName(subTypeName);
							} else if (type.equals("加班流程")) {
								applicationItem.reason = reason;
                                //加班天数存在cost里面
                                applicationItem.setCost(day);
								applicationItem.setStartTime(DateUtils.StringToDate(start_Time, "yyyy-MM-dd HH:mm").getTime());
								applicationItem.setEndTime(DateUtils.StringToDate(end_Time, "yyyy-MM-dd HH:mm").getTime());
							} else if (type.equals("请假流程")) {
								//请假持续时间存在cost里面
								applicationItem.setCost(day);
								//请假类型为subTypeId
								applicationItem.setSubTypeId(subTypeId);
								applicationItem.reason = reason;
								applicationItem.setStartTime(DateUtils.StringToDate(start_Time, "yyyy-MM-dd HH:mm").getTime());
								applicationItem.setEndTime(DateUtils.StringToDate(end_Time, "yyyy-MM-dd HH:mm").getTime());
							} else if (type.equals("补卡流程")) {
								applicationItem.reason = reason;
								// Patch-card records keep the date in day and only clock times in
								// startTime and endTime. They are joined with a space to fit the
								// yyyy-MM-dd HH:mm pattern.
								applicationItem.setStartTime(DateUtils.StringToDate(day+" "+start_Time, "yyyy-MM-dd HH:mm").getTime());
								applicationItem.setEndTime(DateUtils.StringToDate(day+" "+end_Time, "yyyy-MM-dd HH:mm").getTime());
							} else if (type.equals("出差流程")) {
								applicationItem.reason = reason;
								applicationItem.setCost(cost);
								applicationItem.setStartTime(DateUtils.StringToDate(start_Time, "yyyy-MM-dd HH:mm").getTime());
								applicationItem.setEndTime(DateUtils.StringToDate(end_Time, "yyyy-MM-dd HH:mm").getTime());
								applicationItem.setStartAddress(start_Addr);
								applicationItem.setDestAddress(dest_Addr);
							} else if (type.equals("发文流程")) {
								// For this type these keys are required, and a missing one drops
								// the page. Here reason comes from remark instead of the optional
								// reason key.
								fileNumber = result.getString("fileNumber");
								fileTitle = result.getString("title");
								secrettype = result.getString("security");
								responsetype = result.getString("urgency");
								reason = result.getString("remark");
								file = result.getString("file");

								applicationItem.fileno = fileNumber;
								applicationItem.filetitle = fileTitle;
								applicationItem.secrettype = secrettype;
								applicationItem.responsetype = responsetype;
								applicationItem.reason = reason;
								applicationItem.file = file;
								// The single file value is also exposed as a one-element files
								// list.
								List<String> files = new ArrayList<>();
								files.add(file);
								applicationItem.setFiles(files);
							} else if (type.equals("文件审批流程")) {
								// The file-number fields are required here, while reason and the
								// times come from the optional reads above.
								fileNumber = result.getString("fileNumber");
								fileTitle = result.getString("title");
								secrettype = result.getString("security");
								responsetype = result.getString("urgency");

								applicationItem.fileno = fileNumber;
								applicationItem.filetitle = fileTitle;
								applicationItem.secrettype = secrettype;
								applicationItem.responsetype = responsetype;
								applicationItem.reason = reason;
								applicationItem.setStartTime(DateUtils.StringToDate(start_Time, "yyyy-MM-dd HH:mm").getTime());
								applicationItem.setEndTime(DateUtils.StringToDate(end_Time, "yyyy-MM-dd HH:mm").getTime());
							} else if (type.equals("文件办理流程")) {
								fileNumber = result.getString("fileNumber");
								fileTitle = result.getString("title");
								secrettype = result.getString("security");
								responsetype = result.getString("urgency");

								applicationItem.fileno = fileNumber;
								applicationItem.filetitle = fileTitle;
								applicationItem.secrettype = secrettype;
								applicationItem.responsetype = responsetype;
								applicationItem.reason = reason;
								applicationItem.setStartTime(DateUtils.StringToDate(start_Time, "yyyy-MM-dd HH:mm").getTime());
								applicationItem.setEndTime(DateUtils.StringToDate(end_Time, "yyyy-MM-dd HH:mm").getTime());
							} else if (type.equals("招聘申请流程")) {
								// job and jobRequirement are required for recruiting records.
								job = result.getString("job");
								jobRequirement = result.getString("jobRequirement");

								applicationItem.job = job;
								applicationItem.jobRequirement = jobRequirement;
								applicationItem.setStartTime(DateUtils.StringToDate(start_Time, "yyyy-MM-dd").getTime());
								applicationItem.setEndTime(DateUtils.StringToDate(end_Time, "yyyy-MM-dd").getTime());
							} else if (type.equals("入职流程")) {
								// Every entry field is required for this type. The entry date is
								// stored as epoch milliseconds.
								entry_date = result.getString("entrydate");
								entry_name = result.getString("entryname");
								entry_userId = result.getString("entryuserid");
								entry_roleId = result.getString("entryroleid");
								entry_orgId = result.getString("entryorgid");
								entry_status = result.getString("entrystate");

								applicationItem.entrydate = DateUtils.StringToDate(entry_date, "yyyy-MM-dd").getTime();
								applicationItem.entryname = entry_name;
								applicationItem.entryuserid = entry_userId;
								applicationItem.entryroleid = entry_roleId;
								applicationItem.entryorgid = entry_orgId;
								applicationItem.entrystate = entry_status;
							} else if (type.equals("转正申请流程")) {
								// The regularization date is stored as epoch milliseconds; the
								// three text fields are required.
								regular_time = result.getString("regularTime");
								understand = result.getString("understanding");
								work_summary = result.getString("workSummary");
								company_recommend = result.getString("companyRecommendation");

								applicationItem.regularTime = DateUtils.StringToDate(regular_time, "yyyy-MM-dd").getTime();
								applicationItem.understanding = understand;
								applicationItem.workSummary = work_summary;
								applicationItem.companyRecommendation = company_recommend;
							} else if (type.equals("离职流程")) {
								applicationItem.reason = reason;
							} else if (type.equals("调岗流程")) {
								// userId and roleId are required for transfer records.
								userId = result.getString("userId");
								roleId = result.getString("roleId");

								applicationItem.userId = userId;
								applicationItem.roleId = roleId;
								applicationItem.reason = reason;
							} else if (type.equals("用印流程")) {
								applicationItem.reason = reason;
							} else if (type.equals("开具流程")) {
								// The subtype comes from the record's type key instead of
								// processDetailType.
								subTypeId = result.getString("type");

								applicationItem.setSubTypeId(subTypeId);
								applicationItem.reason = reason;
							} else if (type.equals("付款流程")) {
								// Every payment field is required as text.
								payReason = result.getString("payReason");
								payTotal = result.getString("payTotal");
								payMethod = result.getString("payMethod");
								payObject = result.getString("payObject");
								bank = result.getString("bank");
								bankAccount = result.getString("bankAccount");
								applicationItem.payReason = payReason;
								try {
									// An amount that does not parse becomes 0.0: "12.5" gives 12.5
									// and "abc" gives 0.0, so a bad amount never drops the page.
									applicationItem.payTotal = Double.parseDouble(payTotal);
								}catch (Exception e){
									applicationItem.payTotal = 0.0;
								}
								applicationItem.payMethod = payMethod;
								applicationItem.payObject = payObject;
								applicationItem.bank = bank;
								applicationItem.bankAccount = bankAccount;
								applicationItem.reason = reason;
								applicationItem.setStartTime(DateUtils.StringToDate(start_Time, "yyyy-MM-dd").getTime());
								applicationItem.setEndTime(DateUtils.StringToDate(end_Time, "yyyy-MM-dd").getTime());
							} else if (type.equals("通用流程")) {
								applicationItem.reason = reason;
							} else if (type.equals("通用模板流程")) {
								// Template records are titled by the task name instead of the
								// subject.
								applicationItem.setSubTypeId(subTypeId);
								applicationItem.setTitle(taskname);
								applicationItem.reason = reason;
								applicationItem.setDescription(description);
							}

							applicationItem.orderType = orderType;
							applicationItem.businesskey = businessKey;
							// createtime is epoch milliseconds as text. A non-numeric value throws
							// NumberFormatException, which the outer catch turns into a dropped
							// page.
							applicationItem.setCreateTime(new Date(Long.parseLong(createTime)).getTime());
							// Status 0 marks the task finished. All-finished is true only for the
							// exact text "1".
							applicationItem.setFinish(status == 0);
							applicationItem.setAllFinish(isAllFinished.equals("1"));
							applicationItem.setApprovals(new ArrayList<>());
							myStartlist.add(applicationItem);
						}

						// The list and the adapter are touched only on the UI thread. The list is
						// appended, passed to the adapter again, and then the view is refreshed.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								list.addAll(myStartlist);
								commonAdapter.setApplicationItems(list);
								commonAdapter.notifyDataSetChanged();
								listView.onLoadMoreComplete();
							}
						});
						// The page counter advances on the worker once the UI post is queued,
						// possibly before that runnable has run.
						pageNum ++;
						// Returning here skips the failure post below, so onLoadMoreComplete is
						// called once per load.
						return;
					} catch (Exception e) {
					}
					// Reached after any parse exception: the load-more state ends without new
					// rows, and the same page is requested next time.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listView.onLoadMoreComplete();
						}

					});
				} else {
					// Request failed: only the load-more state is ended.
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
		// Tap positions are one ahead of adapter positions, so position 1 maps to the first item.
		WorkFlowListItem item = commonAdapter.getItem(position - 1);
		if (item == null) {
			return;
		}

		// A record with a formId opens the generic web form addressed by permissionId and
		// businesskey. The check against the text "null" also rejects a JSON null read through
		// optString, which yields that string.
		if (StringUtils.isNotEmpty(item.formId) && !item.formId.equals("null")) {
			SystemUtils.toActivity(getActivity(), item.getTypeId(), ChatSDK.getHttpOABaseUrl() + "h5/erp/workflowFormSelf/" + item.permissionId + ";" + item.businesskey);
		} else {

			// Each native detail screen gets the whole item under appItem and the type name under
			// title. WorkFlowListItem must therefore be Serializable or Parcelable for putExtra to
			// accept it.
			if (item.getTypeId().equals("请假流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowLeaveDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("加班流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowOverTimeDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("报销流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowCostDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("出差流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowTripDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("补卡流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowPatchCardDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("发文流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowSenderPaperDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("文件审批流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowReceivedPaperDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("文件办理流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowDoPaperDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("招聘申请流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowRecruitDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("入职流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowEntryJobDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("转正申请流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowRegularJobDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			}else if (item.getTypeId().equals("离职流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowLeaveJobDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("调岗流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowTransferJobDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("用印流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowUseSealDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("开具流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowMakeProofDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("付款流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowPaymentDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("通用流程")) {
				Intent intent = new Intent(getActivity(), WorkFlowCommonDetailActivity.class);
				intent.putExtra("appItem", item);
				intent.putExtra("title", item.getTypeId());
				startActivity(intent);
			} else if (item.getTypeId().equals("通用模板流程")) {          
				// Subtype "1" gets a fixed screen title; any other subtype shows the generic
				// template title.
				if (item.getSubTypeId().equals("1")) {
					Intent intent = new Intent(getActivity(), WorkFlowUserDefineDetailActivity.class);
					intent.putExtra("appItem", item);
					intent.putExtra("title", "职称评定流程");
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), WorkFlowUserDefineDetailActivity.class);
					intent.putExtra("appItem", item);
					intent.putExtra("title", "通用模板流程");
					startActivity(intent);
				}
			} else if (item.getTypeId().equals("款项审核流程")) {
				// Payment-review and invoice-review pages are addressed by the process instance id
				// instead of businesskey.
				SystemUtils.toActivity(getActivity(), "款项审核流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/paymentDetailEdit/" + item.getId());
            } else if (item.getTypeId().equals("发票审核流程")) {
                SystemUtils.toActivity(getActivity(), "发票审核流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/InvoiceDetail/" + item.getId());
            } else if (item.getTypeId().equals("订单审核流程")) {
	            // orderType "1" to "15" each pick a web page addressed by businesskey. An empty or
	            // any other value makes the tap do nothing.
	            if (StringUtils.isNotEmpty(item.orderType)) {
		            switch (item.orderType) {
			            case "1":
				            SystemUtils.toActivity(getActivity(), "期初订单流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/initInToOrderDetail/" + item.businesskey);
				            break;
			            case "2":
				            SystemUtils.toActivity(getActivity(), "采购订单流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/purchaseOrderDetail/" + item.businesskey);
				            break;
			            case "3":
				            SystemUtils.toActivity(getActivity(), "采购退货流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/purchaseReturnOrderDetail/" + item.businesskey);
				            break;
			            case "4":
				            SystemUtils.toActivity(getActivity(), "销售订单流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleOrderDetail/" + item.businesskey);
				            break;
			            case "5":
				            SystemUtils.toActivity(getActivity(), "销售退货流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleReturnOrderDetail/" + item.businesskey);
				            break;
			            case "6":
				            SystemUtils.toActivity(getActivity(), "销售退换流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleChangeOrderDetail/" + item.businesskey);
				            break;
			            case "7":
				            SystemUtils.toActivity(getActivity(), "报损订单流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/reportLossOrderDetail/" + item.businesskey);
				            break;
			            case "8":
				            SystemUtils.toActivity(getActivity(), "报溢订单流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/overFlowOrderDetail/" + item.businesskey);
				            break;
			            case "9":
				            SystemUtils.toActivity(getActivity(), "调拨订单流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/dispatchOrderDetail/" + item.businesskey);
				            break;
			            case "10":
				            SystemUtils.toActivity(getActivity(), "批号变更流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/batchChangeOrderDetail/" + item.businesskey);
				            break;
			            case "11":
				            SystemUtils.toActivity(getActivity(), "生产计划流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/productPlanDetail/" + item.businesskey);
				            break;
			            case "12":
				            SystemUtils.toActivity(getActivity(), "采购申请流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/purchaseApplyOrderDetail/" + item.businesskey);
				            break;
			            case "13":
				            SystemUtils.toActivity(getActivity(), "采购入库流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/purchaseIntoOrderDetail/" + item.businesskey);
				            break;
			            case "14":
				            SystemUtils.toActivity(getActivity(), "销售申请流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleRequestOrderDetail/" + item.businesskey);
				            break;
			            case "15":
				            SystemUtils.toActivity(getActivity(), "销售出库流程", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleOutOrderDetail/" + item.businesskey);
				            break;
		            }
	            }
            } else {
				// Types not matched above fall back to the same web form used for records with a
				// formId.
				SystemUtils.toActivity(getActivity(), item.getTypeId(), ChatSDK.getHttpOABaseUrl() + "h5/erp/workflowFormSelf/" + item.permissionId + ";" + item.businesskey);
			}
		}
	}

	/**
	 * Only delegates to the superclass; hiding or showing the fragment does not reload the list.
	 */
	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

	/**
	 * Only delegates to the superclass. A worker thread already running keeps its captured
	 * activity and finishes its page.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * No paging state is saved, so a recreated fragment starts again from page 1 in
	 * onActivityCreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
