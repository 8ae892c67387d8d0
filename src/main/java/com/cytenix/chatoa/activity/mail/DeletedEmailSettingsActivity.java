/*
 * Shows the deleted-mail settings screen, with the days text and server-delete checkbox bound from
 * the layout, and opens AutoDeleteEmailActivity when the auto-delete row is tapped.
 */
package com.cytenix.chatoa.activity.mail;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.utils.StringManager;

public class DeletedEmailSettingsActivity extends BaseActivity {
    
    @Bind(R.id.after_days)
    TextView afterDays;
    
    @Bind(R.id.cb_delete_from_server)
    CheckBox cbDeleteFromServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_deleted_email_settings);
        ButterKnife.bind(this);
        TitleManager.showTitle(this, 0, StringManager.getString(R.string.deleted_email_settings));
    }

    @OnClick(R.id.rl_auto_delete)
    public void onClick() {
        // Each tap starts a new AutoDeleteEmailActivity, and this screen stays on the back stack.
        Intent intent = new Intent(this,AutoDeleteEmailActivity.class);
        startActivity(intent);
    }
}
