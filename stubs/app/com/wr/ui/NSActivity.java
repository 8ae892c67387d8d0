package com.wr.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the work-circle module's 新的动态 screen (the module is not to be had): shows its
 * title (extra title).
 */
public class NSActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WRActivity.show(this);
    }
}
