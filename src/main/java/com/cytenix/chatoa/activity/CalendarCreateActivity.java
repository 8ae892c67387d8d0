/*
 * Collects a calendar entry's title, content, start and end and posts them to the server off the
 * main thread. The start field is prefilled with the current time and the end with one hour later,
 * both as "yyyy-MM-dd HH:mm". submit checks only the title, disables its button while the request
 * runs, and back on the main thread either closes the screen or re-enables the button and shows
 * the server's error text.
 */
package com.cytenix.chatoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * A new calendar entry: title, content, start and end ("yyyy-MM-dd HH:mm", starting now and an hour on),
 * posted to restapi/calendar/create; the screen closes once the server took it.
 */
public class CalendarCreateActivity extends BaseActivity {

	private EditText titleEdit, contentEdit, startEdit, endEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routine_activity_calendar_create);
		titleEdit = (EditText) findViewById(R.id.et_calendar_title);
		contentEdit = (EditText) findViewById(R.id.et_calendar_content);
		startEdit = (EditText) findViewById(R.id.et_calendar_start);
		endEdit = (EditText) findViewById(R.id.et_calendar_end);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long now = System.currentTimeMillis();
		startEdit.setText(format.format(new Date(now)));
		// 3600000 ms is one hour, so a start of 09:30 gives an end of 10:30, and 23:30 rolls over
		// to 00:30 of the next day.
		endEdit.setText(format.format(new Date(now + 3600000L)));
	}

	/** The submit button. */
	public void submit(View v) {
		// Only a blank title is rejected; the time fields are sent exactly as typed, without
		// parsing.
		if (titleEdit.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.routine_title_needed, Toast.LENGTH_SHORT).show();
			return;
		}
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("TITLE", titleEdit.getText().toString()));
		params.add(new BasicNameValuePair("CONTENT", contentEdit.getText().toString()));
		params.add(new BasicNameValuePair("STARTTIME", startEdit.getText().toString()));
		params.add(new BasicNameValuePair("ENDTIME", endEdit.getText().toString()));
		// Disabled until the reply arrives so a second tap cannot post the same entry twice; it is
		// re-enabled only on failure, because success closes the screen.
		v.setEnabled(false);
		final View button = v;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request runs on this worker thread; its result goes back through
				// runOnUiThread because Toasts and views must be touched on the main thread.
				final HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper4OA("restapi/calendar/create", params, false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (state.getState()) {
							Toast.makeText(CalendarCreateActivity.this, R.string.routine_created, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							button.setEnabled(true);
							Toast.makeText(CalendarCreateActivity.this, state.getErrInfo(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
