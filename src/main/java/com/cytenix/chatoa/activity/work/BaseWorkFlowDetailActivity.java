/*
 * Shows one workflow item and its approval history. onCreate or onNewIntent takes the item from
 * the "appItem" extra, and initViews builds the fixed part of the screen, where a subclass's
 * bindFields adds rows through addField. Every onResume calls getAppDetail, which fetches the
 * steps on a worker thread and updates the item's attachment and file data. Back on the UI thread
 * it replaces the adapter's rows and picks the first unfinished step assigned to the current user.
 * That step is what the agree, reject and forward buttons hand to their form, and a RESULT_OK from
 * any of the three closes this screen.
 */
package com.cytenix.chatoa.activity.work;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The detail screen of one workflow type, in the pattern of the two paper detail screens: head,
 * creator, creation time, the type's own fields ({@link #bindFields}), approver, copy-to,
 * attachments, and the step list from getTaskDetailX, reloaded on every resume. The approval bar
 * shows while the current user holds an unfinished step; a confirmed agree, reject or forward
 * closes the screen.
 */
public abstract class BaseWorkFlowDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the three forms. onActivityResult closes the screen only for RESULT_OK
     * paired with one of these codes.
     */
    public static final int REQUEST_CODE_REJECT = 100;
    public static final int REQUEST_CODE_AGREE = 101;
    public static final int REQUEST_CODE_FORWARD = 102;

    /**
     * The item on show. onNewIntent replaces it, and getAppDetail updates its attach and file data
     * in place from the server reply; showAttachments then reads that data.
     */
    protected WorkFlowListItem itemDetail;
    private String title;
    /**
     * Backing list of the step adapter. Each adapter built in initViews wraps this same list, and
     * it is cleared and refilled only after a successful load.
     */
    private List<WorkFlowDetailItem> appDetailItems = new ArrayList<WorkFlowDetailItem>();
    private WorkFlowDetailAdapter adapter;
    private LinearLayout llFields, llAppDetailAttach, app_item_detail_approval_layout;
    private TextView tv_claim, tv_reject, tv_forward;
    /**
     * The current user's first unfinished step from the last successful load, or null. onClick
     * passes it as the "processingItem" extra, and an approval form given null finishes at once.
     */
    private WorkFlowDetailItem processingWorkFlowItem;

    /** Shows this type's own fields of the item, each through {@link #addField}. */
    protected abstract void bindFields(WorkFlowListItem item);

    /**
     * Appends one plain row "label:value" to the fields area. The value goes through string
     * concatenation, so a null shows as "null".
     */
    protected void addField(String label, Object value) {
        TextView tv = new TextView(this);
        tv.setText(label + ":" + value);
        llFields.addView(tv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_detail);
        itemDetail = (WorkFlowListItem) getIntent().getSerializableExtra("appItem");
        // Without the item there is nothing to show or load, so the screen closes before
        // initViews, which dereferences it.
        if (itemDetail == null) {
            finish();
            return;
        }
        // The head text is the caller's "title" extra plus a fixed suffix. A missing extra
        // concatenates as "null".
        title = getIntent().getStringExtra("title") + "详情";
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The shown item is kept when the extra is missing, because the onResume that follows
        // reads it.
        WorkFlowListItem item = (WorkFlowListItem) intent.getSerializableExtra("appItem");
        if (item == null) {
            finish();
            return;
        }
        // initViews is rebuilt for the new item, but the steps shown stay those of the old item
        // until the onResume that follows reloads them.
        itemDetail = item;
        initViews();
    }

    /**
     * Can run more than once per instance, so the fields area is cleared before bindFields. The
     * adapter is recreated over the same appDetailItems list.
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
        llFields = (LinearLayout) findViewById(R.id.ll_app_item_detail_fields);

        // The avatar loads only when the creator is a known user with a non-empty avatar; a fixed
        // suffix is appended to the stored avatar url.
        User user = ChatSDK.Instance().getUserByUserId(itemDetail.getCreateUserId());
        if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar() + "x200.jpg",
                    (ImageView) findViewById(R.id.img_app_item_detial_icon));
        }
        ((TextView) findViewById(R.id.tv_app_item_detail_username)).setText(nick(itemDetail.getCreateUserId()));
        ((TextView) findViewById(R.id.tv_app_item_detail_create_time))
                .setText(StringUtils.timeString(itemDetail.getCreateTime()));

        llFields.removeAllViews();
        bindFields(itemDetail);

        ((TextView) findViewById(R.id.tv_app_item_detail_approval))
                .setText("审批人:" + nick(itemDetail.getApprovalUserId()));
        // notifyUserId is a comma-separated id list, and each id becomes a nick joined by 、. For
        // example, "a,b" where only a is known gives "抄送:NickA、b". When the list is empty, the
        // copy-to text is left as the layout has it.
        if (!StringUtils.isEmpty(itemDetail.getNotifyUserId())) {
            String users = "";
            for (String userId : itemDetail.getNotifyUserId().split(",")) {
                users += (users.isEmpty() ? "" : "、") + nick(userId);
            }
            ((TextView) findViewById(R.id.tv_app_item_detail_copyto)).setText("抄送:" + users);
        }
        showAttachments();

        adapter = new WorkFlowDetailAdapter(this, appDetailItems);
        ((MyListView) findViewById(R.id.list_app_item_detail_reply)).setAdapter(adapter);
    }

    /** The user's nick, or the id itself when the user is not known here. */
    private String nick(String userId) {
        // Looks the id up in the SDK's user cache on every call.
        User user = ChatSDK.Instance().getUserByUserId(userId);
        return user != null ? user.getNick() : userId;
    }

    /** One icon per attachment, or per file when there are none; the row hides when both are empty. */
    private void showAttachments() {
        // Attachments win over files: the file list is used only when the attachment list is null
        // or empty, and data switches with it. Each icon's tag is its index. A tap opens the
        // signer page with the whole stored string as pdfPath, the index as i and the businesskey
        // as id. For example, attach "a.pdf,b.pdf" gives two icons, and the second sends pdfPath
        // "a.pdf,b.pdf" with i "1".
        llAppDetailAttach.removeAllViews();
        List<String> entries = itemDetail.getAttachments();
        String data = itemDetail.attach;
        if (entries == null || entries.isEmpty()) {
            entries = itemDetail.getFiles();
            data = itemDetail.file;
        }
        if (entries == null || entries.isEmpty()) {
            llAppDetailAttach.setVisibility(View.GONE);
            return;
        }
        llAppDetailAttach.setVisibility(View.VISIBLE);
        for (int i = 0; i < entries.size(); i++) {
            final String path = data;
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setImageResource(R.drawable.chat_item_file);
            iv.setTag(i);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("pdfPath", path);
                    map.put("i", v.getTag().toString());
                    map.put("id", itemDetail.businesskey);
                    SystemUtils.toActivity(BaseWorkFlowDetailActivity.this, "附件详情",
                            ChatSDK.getHttpOABaseUrl() + "pdf/seal/signer", map);
                }
            });
            llAppDetailAttach.addView(iv);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from a form without a confirmed result, or from
        // the attachment page, refreshes the steps and the approval bar.
        getAppDetail();
    }

    private void getAppDetail() {
        // The dialog cannot be cancelled and blocks the screen until the UI runnable dismisses it,
        // which happens on success and failure alike.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("正在加载中...");
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("processinstanceid", itemDetail.getId()));
                HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper4OA(
                        "restapi/workflow/getTaskDetailX", params, false);
                final List<WorkFlowDetailItem> steps = new ArrayList<WorkFlowDetailItem>();
                boolean parsed = false;
                if (state.getState()) {
                    try {
                        // Expected reply: obj.task with an optional comma-separated attach and an
                        // optional file, and obj.list with one object per step. A missing key or a
                        // createtime that is not a long throws. The exception leaves parsed false,
                        // so nothing on screen changes.
                        JSONObject obj = state.jsonObject.getJSONObject("obj");
                        JSONObject task = obj.getJSONObject("task");
                        List<String> attachs = new ArrayList<String>();
                        // isNull covers both a missing key and a JSON null; either gives an empty
                        // attachment list.
                        String attach = task.isNull("attach") ? "" : task.optString("attach");
                        if (!attach.isEmpty()) {
                            for (String a : attach.split(",")) {
                                attachs.add(a);
                            }
                        }
                        itemDetail.attach = attach;
                        itemDetail.setAttachments(attachs);
                        // file is replaced only when the reply has it, so a reply without it keeps
                        // the previous file list.
                        if (task.has("file")) {
                            itemDetail.file = task.getString("file");
                            List<String> files = new ArrayList<String>();
                            files.add(itemDetail.file);
                            itemDetail.setFiles(files);
                        }
                        JSONArray list = obj.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject step = list.getJSONObject(i);
                            WorkFlowDetailItem item = new WorkFlowDetailItem();
                            item.setId(step.getString("processinstanceid"));
                            item.setTaskId(step.getString("taskid"));
                            item.setTitle(step.getString("name"));
                            item.setUserId(step.getString("assignee"));
                            User user = ChatSDK.Instance().getUserByUserId(item.getUserId());
                            if (user != null) {
                                item.setUserName(user.getNick());
                            }
                            item.setState(step.getString("attr2"));
                            item.setDescription(step.getString("description"));
                            // createtime arrives as the text of a long. Status 0 marks a step
                            // finished, and any other value marks it unfinished.
                            item.setCreateTime(Long.parseLong(step.getString("createtime")));
                            item.setFinish(step.getInt("status") == 0);
                            item.setIsNeedReview(step.getString("isNeedReview"));
                            steps.add(item);
                        }
                        parsed = true;
                    } catch (Exception e) {
                    }
                }
                // Copied into a final local so the UI runnable can read it.
                final boolean ok = parsed;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        if (!ok) {
                            return;
                        }
                        // Runs again because the item's attachment data was just replaced from the
                        // reply.
                        showAttachments();
                        appDetailItems.clear();
                        appDetailItems.addAll(steps);
                        adapter.setApplicationItems(appDetailItems);
                        processingWorkFlowItem = null;
                        // Steps are scanned in reply order and the first match wins. A step
                        // matches when it is unfinished and its assignee id equals the current
                        // user id.
                        for (WorkFlowDetailItem wf : steps) {
                            if (!wf.isFinish() && ChatSDK.getCurrentUser().equals(wf.getUserId())) {
                                processingWorkFlowItem = wf;
                                break;
                            }
                        }
                        if (processingWorkFlowItem != null) {
                            app_item_detail_approval_layout.setVisibility(View.VISIBLE);
                            // The forward button shows only when the held step's isNeedReview is
                            // exactly "2".
                            tv_forward.setVisibility("2".equals(processingWorkFlowItem.getIsNeedReview())
                                    ? View.VISIBLE : View.GONE);
                        } else {
                            app_item_detail_approval_layout.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // Each form is started for a result so that onActivityResult can close this screen once
        // the form reports RESULT_OK.
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_claim:
                intent = new Intent(getApplicationContext(), AgreeWorkFlowActivity.class);
                intent.putExtra("title", "同意");
                intent.putExtra("processingItem", processingWorkFlowItem);
                startActivityForResult(intent, REQUEST_CODE_AGREE);
                break;
            case R.id.tv_reject:
                intent = new Intent(getApplicationContext(), RejectWorkFlowActivity.class);
                intent.putExtra("title", "拒绝");
                intent.putExtra("processingItem", processingWorkFlowItem);
                startActivityForResult(intent, REQUEST_CODE_REJECT);
                break;
            case R.id.tv_forward:
                intent = new Intent(getApplicationContext(), ForwardWorkFlowActivity.class);
                intent.putExtra("title", "转发");
                intent.putExtra("processingItem", processingWorkFlowItem);
                startActivityForResult(intent, REQUEST_CODE_FORWARD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_REJECT
                || requestCode == REQUEST_CODE_AGREE || requestCode == REQUEST_CODE_FORWARD)) {
            finish();
        }
    }
}
