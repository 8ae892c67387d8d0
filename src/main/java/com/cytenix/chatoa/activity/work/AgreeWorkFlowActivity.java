package com.cytenix.chatoa.activity.work;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.domain.WorkFlowDetailItem;
import com.cytenix.chatoa.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The approval form ("title", "processingItem"): a comment for the step the current user holds,
 * posted as agree. On success the result is RESULT_OK, which closes the detail screen; a failure
 * shows the server's message and keeps the form. Reject and forward are this form with another path.
 */
public class AgreeWorkFlowActivity extends BaseActivity {
    protected WorkFlowDetailItem processingItem;
    private EditText etComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_action);
        processingItem = (WorkFlowDetailItem) getIntent().getSerializableExtra("processingItem");
        if (processingItem == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_workflow_action_title)).setText(getIntent().getStringExtra("title"));
        etComment = (EditText) findViewById(R.id.et_workflow_comment);
        findViewById(R.id.btn_workflow_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /** The server path this form posts to. */
    protected String path() {
        return "restapi/workflow/agree";
    }

    /** Adds this form's own fields; false when one is missing and nothing should be sent. */
    protected boolean addParams(List<BasicNameValuePair> params) {
        return true;
    }

    private void submit() {
        final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("processinstanceid", processingItem.getId()));
        params.add(new BasicNameValuePair("taskid", processingItem.getTaskId()));
        params.add(new BasicNameValuePair("comment", etComment.getText().toString()));
        if (!addParams(params)) {
            return;
        }
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("正在提交...");
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper4OA(path(), params, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        if (state.getState()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.show(state.errInfo);
                        }
                    }
                });
            }
        }).start();
    }
}
