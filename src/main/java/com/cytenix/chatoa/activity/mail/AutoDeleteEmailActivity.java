/*
 * Shows the auto-delete screen opened from DeletedEmailSettingsActivity: it loads the layout,
 * binds its radio group and sets the auto-delete title.
 */
package com.cytenix.chatoa.activity.mail;

import android.os.Bundle;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.utils.StringManager;

public class AutoDeleteEmailActivity extends BaseActivity {
    
    @Bind(R.id.main_tab_group)
    RadioGroup mainTabGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_auto_delete_email);
        // Binding must come before the listener is set on mainTabGroup, which is null until then.
        ButterKnife.bind(this);
        TitleManager.showTitle(this, 0, StringManager.getString(R.string.auto_delete_email));
        
        mainTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                
            }
        });
    }
    
}
