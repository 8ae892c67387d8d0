/*
 * Edits the display name of the Addresser passed in the "addresser" extra and saves it through
 * DBAddresser. The save action in the title starts greyed out and unclickable. A TextWatcher
 * switches it on only while the trimmed name is non-empty, and clicking it writes the name and
 * closes the screen.
 */
package com.cytenix.chatoa.activity.mail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.db.DBAddresser;
import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.utils.StringManager;

public class AddresserNameActivity extends BaseActivity {
    @Bind(R.id.tv_title_right)
    TextView tvTitleRight;

    @Bind(R.id.email_addresser_name)
    TextView tvEmail;

    @Bind(R.id.name_addresser_name)
    EditText EdName;

    Addresser addresser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_addresser_name);
        ButterKnife.bind(this);
        // Must come after ButterKnife.bind, because setting the click listener there makes the
        // view clickable.
        tvTitleRight.setClickable(false);
        tvTitleRight.setTextColor(getResources().getColor(
                R.color.text_tv_hint));
        TitleManager.showTitle(this, 6,
                StringManager.getString(R.string.addresser_name),
                R.string.save);
        // The caller must supply this extra; without it addresser is null and the next line
        // throws.
        addresser = getIntent().getParcelableExtra("addresser");
        tvEmail.setText(addresser.account);
        // The name is set before the watcher is added, so a prefilled name does not enable save;
        // the user has to edit the text first.
        EdName.setText(addresser.name);
        EdName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "  " trims to empty and keeps save disabled, while "Bob" enables it.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    tvTitleRight.setClickable(true);
                    tvTitleRight.setTextColor(getResources().getColor(
                            R.color.text_tv_normal));
                } else {
                    tvTitleRight.setClickable(false);
                    tvTitleRight.setTextColor(getResources().getColor(
                            R.color.text_tv_hint));
                }
            }
        });
    }

    @OnClick(R.id.tv_title_right)
    public void onClick() {
        // Updates the in-memory Addresser first, then passes it to DBAddresser, and closes the
        // screen only after that call returns.
        String name = StringManager.getStringByTv(EdName);
        addresser.name = name;
        DBAddresser.getInstance().updateAddresserName(addresser);
        finish();
    }

}
