/*
 * Shows one outgoing-document workflow item passed in the "appItem" extra and lets the current
 * user act on their own pending step. initViews fills the header from that item and from ChatSDK
 * user lookups. Every onResume runs getAppDetail, which fetches the task detail on a worker
 * thread, writes the attachment and file lists back into the shared itemDetail, rebuilds the icon
 * row and the step list on the UI thread, and shows the agree/reject/forward buttons when an
 * unfinished step belongs to the current user. Those buttons start follow-up screens, and a
 * RESULT_OK from any of them closes this screen.
 */
package com.cytenix.chatoa.activity.work;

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
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.activity.MyListView;
import com.cytenix.chatoa.domain.WorkFlowDetailItem;
import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.StringUtils;
import com.cytenix.chatoa.utils.ToastUtil;
import com.cytenix.webview.WebViewXActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each button click goes through this class's onClick. Attachment icons get their own listener
 * from getImageView.
 */
public class WorkFlowSenderPaperDetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Read from the intent and replaced by onNewIntent. The worker thread in getAppDetail also
     * changes it (attachments, files, file), and the UI thread reads it at the same time, both
     * when rebuilding views and when an icon is tapped.
     */
    private WorkFlowListItem itemDetail;// 传送过来的对象
    /**
     * This one list instance is handed to every adapter that initViews creates. A successful load
     * clears it and refills it on the UI thread.
     */
    private List<WorkFlowDetailItem> appDetailItems = new ArrayList<WorkFlowDetailItem>();
    private TextView tvAppDetail_fileno, tvAppDetail_filetitle,
            tv_app_item_detail_secrettype, tv_app_item_detail_responsetype,
            tv_app_item_detail_approval, tv_app_item_detail_copyto,
            tv_app_item_detail_reason;
    private MyListView listView;
    private WorkFlowDetailAdapter adapter;
    private InputMethodManager inputMethodManager;
    private String title;
    private TextView tvAppDetailUsername;
    private TextView tvAppDetailCreateTime;
    private TextView tv_claim, tv_reject, tv_forward;
    private LinearLayout llAppDetailAttach;
    private LinearLayout app_item_detail_approval_layout;
    /**
     * Taken from the first unfinished step assigned to the current user. isNeedReview then decides
     * which action buttons are shown.
     */
    private String taskId, id, isNeedReview;// 从列表中得到taskId,id,isNeedReview
    /**
     * Every request code is handled the same way in onActivityResult: RESULT_OK closes this
     * screen.
     */
    public static final int REQUEST_CODE_REJECT = 100;// 拒绝
    public static final int REQUEST_CODE_AGREE = 101;// 同意
    public static final int REQUEST_CODE_FORWARD = 102;// 转发
    /**
     * Passed as "processingItem" to every follow-up screen. It stays null until a load finds the
     * user's own step, and the buttons stay hidden until then too.
     */
    private WorkFlowDetailItem processingWorkFlowItem;
    /**
     * Set true when a load starts and false in onDestroy. Each UI callback of the load checks it
     * before it touches the dialog or the views.
     */
    private boolean progressShow;
    /**
     * Holds only the latest dialog. Each resume makes a new one, so onDestroy can dismiss only the
     * most recent.
     */
    private ProgressDialog progressDialog;
    private boolean isComplete = false;// 办结

    private ImageView ivAppDetailImageView;
    /**
     * Maps the secrecy code to its label. A code not in the map gives null, and string
     * concatenation then shows the text "null".
     */
    private Map<String, String> secretTypeMap = new HashMap<String, String>() {
        {
            put("0", "一般");
            put("1", "内部");
        }
    };
    /**
     * Maps the urgency code ("0" to "2") to its label. Unmapped codes also show as "null".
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
        setContentView(R.layout.activity_workflow_senderpaper_detail);

        // With no item there is nothing to show, so the screen closes before any view is bound.
        itemDetail = (WorkFlowListItem) getIntent().getSerializableExtra(
                "appItem");
        if (itemDetail == null) {
            finish();
            return;
        }

        // If the "title" extra is missing, concatenation gives "null详情".
        title = getIntent().getStringExtra("title") + "详情";
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This reuses the same instance. The title keeps the value read in onCreate. The shown
        // item is kept when the extra is missing, because the onResume that follows and a load
        // still running read it.
        WorkFlowListItem item = (WorkFlowListItem) intent.getSerializableExtra(
                "appItem");
        if (item == null) {
            finish();
            return;
        }
        itemDetail = item;
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
    }

    /**
     * Binds the views and fills the header from itemDetail alone, with no network call. It can run
     * a second time from onNewIntent: the click listeners are set again, the icon row is cleared
     * before it is refilled, and a new adapter is built over the same appDetailItems list.
     */
    private void initViews() {

        ((TextView) findViewById(R.id.tv_app_item_detail_head)).setText(title);
        tv_claim = (TextView) findViewById(R.id.tv_claim);
        tv_claim.setOnClickListener(this);
        tv_reject = (TextView) findViewById(R.id.tv_reject);
        tv_reject.setOnClickListener(this);
        tv_forward = (TextView) findViewById(R.id.tv_forward);
        tv_forward.setOnClickListener(this);
        app_item_detail_approval_layout = (LinearLayout) findViewById(R.id.app_item_detail_approval_layout);
        llAppDetailAttach = (LinearLayout) findViewById(R.id.ll_app_item_detail_attach);
        ivAppDetailImageView = (ImageView) findViewById(R.id.img_app_item_detial_icon);
        tvAppDetailUsername = (TextView) findViewById(R.id.tv_app_item_detail_username);
        tvAppDetailCreateTime = (TextView) findViewById(R.id.tv_app_item_detail_create_time);
        tvAppDetail_fileno = (TextView) findViewById(R.id.tv_app_item_detail_fileno);
        tvAppDetail_filetitle = (TextView) findViewById(R.id.tv_app_item_detail_filetitle);
        tv_app_item_detail_secrettype = (TextView) findViewById(R.id.tv_app_item_detail_secret_type);
        tv_app_item_detail_responsetype = (TextView) findViewById(R.id.tv_app_item_detail_response_type);
        tv_app_item_detail_reason = (TextView) findViewById(R.id.tv_app_item_detail_reason);
        tv_app_item_detail_approval = (TextView) findViewById(R.id.tv_app_item_detail_approval);
        tv_app_item_detail_copyto = (TextView) findViewById(R.id.tv_app_item_detail_copyto);

        // Looks up the creator in the local SDK cache. If found, the avatar URL gets the
        // "x200.jpg" suffix and the nick is shown. If not, the raw user id is shown and the avatar
        // keeps whatever image it had.
        User user = ChatSDK.Instance()
                .getUserByUserId(itemDetail.getCreateUserId());
        if (user != null) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                ImageLoader.getInstance().displayImage(
                        user.getAvatar() + "x200.jpg",
                        ivAppDetailImageView);
            }
            tvAppDetailUsername.setText(user.getNick());
        } else {
            tvAppDetailUsername.setText(itemDetail.getCreateUserId());
        }
        // The creation time is formatted by StringUtils.timeString.
        tvAppDetailCreateTime.setText(StringUtils.timeString(itemDetail.getCreateTime()));
        tvAppDetail_fileno.setText("文件编码:" + itemDetail.fileno);
        tvAppDetail_filetitle.setText("文件标题:" + itemDetail.filetitle);
        tv_app_item_detail_secrettype.setText("文件密级："
                + secretTypeMap.get(itemDetail.secrettype));
        tv_app_item_detail_responsetype.setText("文件缓急："
                + responseTypeMap.get(itemDetail.responsetype));
        tv_app_item_detail_reason.setText("备注：" + itemDetail.reason);

        // 获取发文审核人用户信息
        User approvalUser = ChatSDK.Instance().getUserByUserId(
                itemDetail.getApprovalUserId());
        // Same fallback as for the creator: the nick if the user is known, otherwise the raw
        // approver id.
        if (null != approvalUser) {
            tv_app_item_detail_approval.setText("审批人:"
                    + approvalUser.getNick());
        } else {
            tv_app_item_detail_approval.setText("审批人:"
                    + itemDetail.getApprovalUserId());
        }

        // 获取发文抄送人用户信息
        if (!StringUtils.isEmpty(itemDetail.getNotifyUserId())) {
            String[] strs = itemDetail.getNotifyUserId().split(",");
            User userCopyTo = null;
            String users = "";
            for (int i = 0; i < strs.length; i++) {
                String userId = strs[i];
                userCopyTo = ChatSDK.Instance().getUserByUserId(userId);
                // The first name is written without a leading separator. Each later name is
                // prefixed with "、".
                if (i == 0) {
                    if (userCopyTo != null) {
                        users = userCopyTo.getNick();
                    } else {
                        users = userId;
                    }
                } else {
                    if (userCopyTo != null) {
                        users = users + "、" + userCopyTo.getNick();
                    } else {
                        users = users + "、" + userId;
                    }
                }
            }
            tv_app_item_detail_copyto.setText("抄送:" + users);
        }

        // Only one list is shown: attachments if any, else files. If both are empty, the row is
        // hidden. A new intent's item replaces the icons of the one shown before.
        List<String> attachments = itemDetail.getAttachments();
        // The row is cleared and made visible before it is refilled, so it is hidden again only
        // when both lists are empty.
        llAppDetailAttach.removeAllViews();
        llAppDetailAttach.setVisibility(View.VISIBLE);
        if (attachments != null && attachments.size() > 0) {
            for (int i = 0; i < attachments.size(); i++) {
                ImageView imageView = getImageView(attachments.get(i));
                imageView.setImageResource(R.drawable.chat_item_file);
                // The tag holds the index. The click handler opens the icon's own entry.
                imageView.setTag(i);
                llAppDetailAttach.addView(imageView);
            }
        } else {
            List<String> files = itemDetail.getFiles();
            if (files != null && files.size() > 0) {
                for (int i = 0; i < files.size(); i++) {
                    ImageView imageView = getImageView(files.get(i));
                    imageView.setImageResource(R.drawable.chat_item_file);
                    imageView.setTag(i);
                    llAppDetailAttach.addView(imageView);
                }
            } else {
                llAppDetailAttach.setVisibility(View.GONE);
            }
        }

        // The step list starts with whatever appDetailItems already holds. It is filled when the
        // load in onResume succeeds.
        listView = (MyListView) findViewById(R.id.list_app_item_detail_reply);
        adapter = new WorkFlowDetailAdapter(this, appDetailItems);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen reloads on every resume: after onCreate, after onNewIntent, and after coming
        // back from a follow-up screen without RESULT_OK.
        getAppDetail();
    }

    /**
     * Shows a non-cancelable dialog, then runs a request on a worker thread with processinstanceid
     * set to itemDetail.getId(). The response is parsed into the item's attachments and files and
     * into a list of steps, and the results are posted back to the UI thread. Every way out
     * (request failure, parse exception, success) dismisses the dialog on the UI thread, and only
     * while progressShow is still true.
     */
    private void getAppDetail() {
        progressShow = true;
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("正在加载中...");
        pd.show();
        // The dialog is kept in the field so that onDestroy can dismiss it. The callbacks below
        // use the final local pd.
        progressDialog = pd;
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("processinstanceid",
                        itemDetail.getId()));
                // This call runs on the worker thread. When state.getState() is false, the only
                // thing that happens is the dialog being dismissed.
                HttpRequestionState state = HTTPUtil
                        .HTTPRequstionWrapper4OA(
                                "restapi/workflow/getTaskDetailX", params, false);
                if (state.getState()) {
                    try {
                        // Both obj.task and obj.list must be present. getJSONObject throws if
                        // either is missing, and the catch below then only closes the dialog.
                        JSONObject js = state.jsonObject.getJSONObject("obj");
                        JSONObject taskobj = js.getJSONObject("task");
                        List<String> attachements = new ArrayList<String>();
                        // attach is a comma-separated list: "a.pdf,b.pdf" gives two entries. A
                        // null or empty attach gives an empty list, which still replaces the
                        // previous attachments.
                        if (!taskobj.isNull("attach")) {
                            String attach = taskobj.optString("attach");
                            if (!org.apache.commons.lang3.StringUtils
                                    .isEmpty(attach)) {
                                String[] attachs = attach.split(",");
                                for (int q = 0; q < attachs.length; q++) {
                                    String fileName = attachs[q];
                                    attachements.add(fileName);
                                }
                            }
                        }
                        itemDetail.setAttachments(attachements);

                        // 附件文件
                        try {
                            String file = taskobj.getString("file");
                            itemDetail.file = file;
                            List<String> files = new ArrayList<String>();
                            files.add(file);
                            itemDetail.setFiles(files);
                        } catch (Exception e) {
                        }
                        // Posted before the step list is parsed, so the icon row reflects the new
                        // attachments even if the parsing further down fails.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Rebuilds the row with the same rules initViews uses: attachments
                                // first, else files, else hidden.
                                llAppDetailAttach.removeAllViews();
                                llAppDetailAttach.setVisibility(View.VISIBLE);

                                List<String> attachments = itemDetail
                                        .getAttachments();
                                if (attachments != null
                                        && attachments.size() > 0) {
                                    for (int i = 0; i < attachments.size(); i++) {
                                        String image = attachments.get(i);
                                        ImageView imageView = getImageView(image);
                                        imageView
                                                .setImageResource(R.drawable.chat_item_file);
                                        imageView.setTag(i);
                                        llAppDetailAttach.addView(imageView);
                                    }
                                } else {

                                    List<String> files = itemDetail.getFiles();
                                    if (files != null && files.size() > 0) {
                                        for (int i = 0; i < files.size(); i++) {
                                            String image = files.get(i);
                                            ImageView imageView = getImageView(image);
                                            imageView
                                                    .setImageResource(R.drawable.chat_item_file);
                                            imageView.setTag(i);
                                            llAppDetailAttach.addView(imageView);
                                        }
                                    } else {
                                        llAppDetailAttach
                                                .setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                        // Every getString/getInt call throws when its key is missing, and one bad
                        // entry discards the whole list. The attr1 and attr3 values are not kept,
                        // but reading them still requires the keys to be present.
                        JSONArray listjson = js.getJSONArray("list");
                        final List<WorkFlowDetailItem> myStartlist = new ArrayList<WorkFlowDetailItem>();
                        for (int i = 0; i < listjson.length(); i++) {
                            JSONObject listobj = (JSONObject) listjson.get(i);
                            final String processinstanceid = listobj
                                    .getString("processinstanceid");
                            String taskid = listobj.getString("taskid");
                            final String name = listobj.getString("name");
                            String presentationsubject = listobj
                                    .getString("presentationsubject");
                            final String description = listobj
                                    .getString("description");
                            final int status = listobj.getInt("status");
                            final String createtime = listobj
                                    .getString("createtime");
                            String creator = listobj.getString("creator");
                            final String assignee = listobj
                                    .getString("assignee");
                            listobj.getString("attr1");
                            final String stepState = listobj.getString("attr2");
                            listobj.getString("attr3");
                            final String isneedreview = listobj
                                    .getString("isNeedReview");
                            // A step's own attach list uses the same comma rule as the task's.
                            List<String> attachements2 = new ArrayList<String>();
                            if (!listobj.isNull("attach")) {
                                String attach = listobj.optString("attach");
                                if (!org.apache.commons.lang3.StringUtils
                                        .isEmpty(attach)) {
                                    String[] attachs = attach.split(",");
                                    for (int q = 0; q < attachs.length; q++) {
                                        String fileName = attachs[q];
                                        attachements2.add(fileName);
                                    }
                                }
                            }

                            final WorkFlowDetailItem item = new WorkFlowDetailItem();
                            item.setId(processinstanceid);
                            item.setTaskId(taskid);
                            item.setTitle(name);
                            item.setUserId(assignee);
                            item.setAttachments(attachements2);
                            User user = ChatSDK.Instance().getUserByUserId(
                                    assignee);
                            // When the assignee isn't in the local cache, the user name is left
                            // unset on the item.
                            if (user != null) {
                                item.setUserName(user.getNick());
                            }
                            item.setState(stepState);
                            item.setDescription(description);
                            // createtime is a millisecond count held as a string. "12345" becomes
                            // 12345, because wrapping it in a Date and calling getTime returns the
                            // same long. Non-numeric text throws and lands in the catch.
                            item.setCreateTime(new Date(Long
                                    .parseLong(createtime)).getTime());
                            // A status of 0 marks the step as finished. Any other value counts as
                            // still open.
                            item.setFinish(status == 0);
                            item.setIsNeedReview(isneedreview);
                            myStartlist.add(item);

                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have been destroyed while the request was
                                // running. In that case neither the dialog nor the views are
                                // touched.
                                if (!progressShow) {
                                    return;
                                }
                                pd.dismiss();
                                // The list is cleared and refilled rather than replaced, because
                                // every adapter built by initViews holds this same list instance.
                                appDetailItems.clear();
                                appDetailItems.addAll(myStartlist);
                                adapter.setApplicationItems(appDetailItems);
                                // 查找分配给自己且未完成的那条，找到就显示审批按键
                                boolean ownStepFound = false;
                                // Only the first match counts. If the user has two open steps, the
                                // actions apply to the earlier one in the server's order.
                                for (WorkFlowDetailItem wf : myStartlist) {
                                    if (!wf.isFinish()
                                            && ChatSDK
                                            .getCurrentUser()
                                            .equals(wf.getUserId())) {
                                        ownStepFound = true;
                                        WorkFlowSenderPaperDetailActivity.this.taskId = wf
                                                .getTaskId();
                                        WorkFlowSenderPaperDetailActivity.this.id = wf
                                                .getId();
                                        WorkFlowSenderPaperDetailActivity.this.isNeedReview = wf
                                                .getIsNeedReview();
                                        processingWorkFlowItem = wf;
                                        break;
                                    }
                                }
                                // For "0", "1" and "3", reject and agree are shown. "2" adds
                                // forward. Any other value leaves the three buttons as they were.
                                if (ownStepFound) {
                                    app_item_detail_approval_layout
                                            .setVisibility(View.VISIBLE);
                                    // 根据是否更改是否是退回标识显示对应的按键
                                    if (isNeedReview.equals("0")) {
                                        tv_reject.setVisibility(View.VISIBLE);
                                        tv_claim.setVisibility(View.VISIBLE);
                                        tv_forward.setVisibility(View.GONE);
                                    } else if (isNeedReview.equals("1")
                                            || isNeedReview.equals("3")) {
                                        tv_reject.setVisibility(View.VISIBLE);
                                        tv_claim.setVisibility(View.VISIBLE);
                                        tv_forward.setVisibility(View.GONE);
                                    } else if (isNeedReview.equals("2")) {
                                        tv_reject.setVisibility(View.VISIBLE);
                                        tv_claim.setVisibility(View.VISIBLE);
                                        tv_forward.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Hidden when no open step belongs to the current user, so
                                    // processingWorkFlowItem is never sent while it is null.
                                    app_item_detail_approval_layout
                                            .setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });

                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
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
                    runOnUiThread(new Runnable() {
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
     * Makes a file icon whose click picks its target when tapped, not when built: if itemDetail
     * has attachments at that moment, the tapped entry opens in the viewer; otherwise the first
     * file opens in the editor. The view tag is not read here.
     */
    private ImageView getImageView(final String image) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 有附件时打开 pdf/seal/signer 查看发文，否则打开 onlineoffice/docx/wordView 编辑发文
                List<String> attachments = itemDetail.getAttachments();
                // The current time in milliseconds is added as the query string, so each URL that
                // is opened is different.
                Date date = new Date();
                if (attachments != null && attachments.size() > 0) {
                    List<String> attachments1 = itemDetail.getAttachments();
                    if (attachments1 != null && attachments1.size() > 0) {
                        String[] split = image.split("[|]");
                        Intent intent = new Intent(
                                WorkFlowSenderPaperDetailActivity.this, WebViewXActivity.class);
                        intent.putExtra("title", "查看发文");
                        // The viewer gets the base OA URL plus the pdf/seal/signer path. Its
                        // parameters travel separately in the "params" map extra.
                        intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "pdf/seal/signer?" + date.getTime());
                        HashMap<String, String> jsParams = new HashMap<>();
                        // The tapped entry's full string goes in as pdfPath, "i" is always "0",
                        // and id is the item's businesskey.
                        jsParams.put("pdfPath", image);
                        jsParams.put("i", "0");
                        jsParams.put("id", itemDetail.businesskey);
                        intent.putExtra("params", jsParams);
                        startActivity(intent);
                    } else {
                        ToastUtil.show("您没有权限查看发文");
                    }
                } else {
                    List<String> files = itemDetail.getFiles();
                    if (files != null && files.size() > 0) {
                        // Always takes the first file, whichever icon was tapped. Only the part
                        // before the first "|" is sent: "doc.docx|label" sends "doc.docx".
                        String s = files.get(0);
                        String[] split = s.split("[|]");
                        Intent intent = new Intent(
                                WorkFlowSenderPaperDetailActivity.this, WebViewXActivity.class);
                        intent.putExtra("title", "编辑发文");
                        intent.putExtra("url", ChatSDK.getHttpOABaseUrl() + "onlineoffice/docx/wordView?" + date.getTime());
                        HashMap<String, String> jsParams = new HashMap<>();
                        jsParams.put("fileUrl", split[0]);
                        jsParams.put("id", itemDetail.businesskey);
                        intent.putExtra("params", jsParams);
                        startActivity(intent);
                    } else {
                        // This toast appears only when the item has neither attachments nor files
                        // at the moment of the tap.
                        ToastUtil.show("您没有权限编辑发文");
                    }
                }
            }
        });
        return imageView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_claim:
                // 同意
                Intent intent = new Intent(getApplicationContext(),
                        AgreeWorkFlowActivity.class);
                intent.putExtra("title", "同意");
                intent.putExtra("processingItem", processingWorkFlowItem);
                startActivityForResult(intent, REQUEST_CODE_AGREE);
                break;
            case R.id.tv_reject:
                // 拒绝
                intent = new Intent(getApplicationContext(),
                        RejectWorkFlowActivity.class);
                intent.putExtra("title", "拒绝");
                intent.putExtra("processingItem", processingWorkFlowItem);
                startActivityForResult(intent, REQUEST_CODE_REJECT);
                break;
            case R.id.tv_forward:
                // 转发
                intent = new Intent(getApplicationContext(),
                        ForwardWorkFlowActivity.class);
                intent.putExtra("title", "转发");
                intent.putExtra("processingItem", processingWorkFlowItem);
                startActivityForResult(intent, REQUEST_CODE_FORWARD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running must not dismiss the dialog of a destroyed window later.
        progressShow = false;
        // Only the most recent dialog is dismissed. Earlier ones created on earlier resumes are
        // not tracked.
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
        // All three request codes are handled the same way. An unknown code with RESULT_OK does
        // nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_REJECT) {
                finish();// 不返回详情界面
            } else if (requestCode == REQUEST_CODE_AGREE) {
                finish();// 不返回详情界面
            } else if (requestCode == REQUEST_CODE_FORWARD) {
                finish();// 不返回详情界面
            }
        }
    }

}
