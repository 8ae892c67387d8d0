// Stand-in for the camera barcode scanner com.zxing.CaptureActivity: the camera is a device, so this screen lets the
// code be typed in and returns it as "callData" with RESULT_OK (extras in: "scanTypeKey", "url").
package com.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    EditText codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(this);
        hint.setText("\u8bf7\u8f93\u5165\u6761\u7801");
        codeView = new EditText(this);
        codeView.setSingleLine(true);
        Button ok = new Button(this);
        ok.setText("\u786e\u5b9a");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("callData", codeView.getText().toString()));
                finish();
            }
        });
        layout.addView(hint);
        layout.addView(codeView);
        layout.addView(ok);
        setContentView(layout);
    }
}
