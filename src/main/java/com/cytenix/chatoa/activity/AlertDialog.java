package com.cytenix.chatoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cytenix.chatoa.R;

/**
 * A message in a dialog-styled screen (extra msg) with an OK button that closes it.
 */
public class AlertDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_dialog);
        ((TextView) findViewById(R.id.tv_alert_msg)).setText(getIntent().getStringExtra("msg"));
        findViewById(R.id.btn_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
