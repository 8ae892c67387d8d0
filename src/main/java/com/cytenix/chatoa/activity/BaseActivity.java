package com.cytenix.chatoa.activity;

import android.app.Activity;
import android.view.View;

/** The base of the app's screens: the title bar's back button calls {@link #back(View)}. */
public class BaseActivity extends Activity {

    public void back(View view) {
        finish();
    }
}
