/*
 * Collects the patch times and a reason for one day and posts them on a worker thread, then
 * handles the reply on the UI thread. Only the reason is checked; the start and end texts are sent
 * as typed. The submit button stays disabled while the request runs and is enabled again only on
 * failure.
 */
package com.cytenix.chatoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The patch-card application (extras "title" and "signInTime", the day "yyyy-MM-dd"): the times to patch
 * ("HH:mm") and the reason, posted to restapi/workflow/createPatchCard; the screen closes once the server took it.
 */
public class PatchCardWorkFlowCreateActivity extends BaseActivity {

	private String day;
	private EditText startEdit, endEdit, reasonEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routine_activity_patch_card);
		// Sent unchanged as "day"; it is not checked here.
		day = getIntent().getStringExtra("signInTime");
		((TextView) findViewById(R.id.tv_routine_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_patch_day)).setText(getString(R.string.routine_patch_day, day));
		startEdit = (EditText) findViewById(R.id.et_patch_start);
		endEdit = (EditText) findViewById(R.id.et_patch_end);
		reasonEdit = (EditText) findViewById(R.id.et_patch_reason);
	}

	/** The submit button. */
	public void submit(View v) {
		// A reason of only spaces counts as empty.
		if (reasonEdit.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.routine_reason_needed, Toast.LENGTH_SHORT).show();
			return;
		}
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("day", day));
		params.add(new BasicNameValuePair("startTime", startEdit.getText().toString()));
		params.add(new BasicNameValuePair("endTime", endEdit.getText().toString()));
		params.add(new BasicNameValuePair("reason", reasonEdit.getText().toString()));
		// Disabled so a second tap cannot post the application twice while the request runs.
		v.setEnabled(false);
		final View button = v;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request blocks until the server answers, which is why it runs off the UI
				// thread.
				final HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper4OA("restapi/workflow/createPatchCard", params, false);
				// Toasts, finish and the button change must run on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (state.getState()) {
							Toast.makeText(PatchCardWorkFlowCreateActivity.this, R.string.routine_applied, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							// Enabled again so the user can retry after reading the error text.
							button.setEnabled(true);
							Toast.makeText(PatchCardWorkFlowCreateActivity.this, state.getErrInfo(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
