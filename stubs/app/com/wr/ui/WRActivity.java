package com.wr.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the work-circle module's 工作圈 screen (the module is not to be had): shows its title
 * (extra title) and what it was handed (JSESSIONID, type, mobile).
 */
public class WRActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(this, "JSESSIONID", "type", "mobile");
    }

    /** A column with the title extra, then one line per named extra. */
    static void show(Activity activity, String... keys) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        column.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setTextSize(20);
        title.setText(activity.getIntent().getStringExtra("title"));
        column.addView(title);
        for (String key : keys) {
            TextView line = new TextView(activity);
            line.setText(key + ": " + activity.getIntent().getStringExtra(key));
            column.addView(line);
        }
        activity.setTitle(activity.getIntent().getStringExtra("title"));
        activity.setContentView(column);
    }
}
