/*
 * Reads the report and a heading from the launching intent, then on submit sends the typed comment
 * with the report's id to the server from a worker thread, while a progress dialog that cannot be
 * cancelled covers the screen. The reply is handled back on the UI thread: success sets RESULT_OK
 * and finishes, and failure shows the server's error text and leaves the form open for another
 * try.
 */
package com.cytenix.chatoa.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.ReportListItem;
import com.cytenix.chatoa.utils.ToastUtil;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment form of a work report ("title", e.g. 同意; "processingItem" the ReportListItem): posts the comment and
 * closes with RESULT_OK once the server took it.
 */
public class ReportCommentActivity extends BaseActivity {

	private ReportListItem item;
	private EditText etComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_comment);
		// The caller must pass this extra, because submit reads its id when building the request.
		item = (ReportListItem) getIntent().getSerializableExtra("processingItem");
		((TextView) findViewById(R.id.tv_report_comment_head)).setText(getIntent().getStringExtra("title"));
		etComment = (EditText) findViewById(R.id.et_report_comment);
	}

	public void submit(View view) {
		// The text is read on the UI thread before the worker starts, since views belong to the UI
		// thread; an empty comment is still sent.
		final String comment = etComment.getText().toString();
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("正在提交...");
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("WORKREPORT_ID", item.id));
				params.add(new BasicNameValuePair("COMMENTS", comment));
				// This is a blocking network call, which is why it runs on this worker thread and
				// not in submit itself.
				final HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper4OA("restapi/report/addComment", params, false);
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						if (state.getState()) {
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.show(state.getErrInfo());
						}
					}
				});
			}
		}).start();
	}
}
