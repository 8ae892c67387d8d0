/*
 * Shows a contact's profile from intent extras and opens ChatActivity for a one-to-one chat with
 * them. Missing values and the literal text "null" display as empty after their labels, and
 * UserUtils sets the avatar from the account id.
 */
package com.cytenix.chatoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.utils.UserUtils;
import com.dramero.ChatType;

/**
 * A contact's profile (extras userId, userName, headUrl, sex, area, signature) with a button that
 * opens the chat with them.
 */
public class FriendChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_chat);
        final String userId = getIntent().getStringExtra("userId");
        final String userName = getIntent().getStringExtra("userName");
        UserUtils.setUserAvatar(this, userId, (ImageView) findViewById(R.id.iv_friend_head));
        ((TextView) findViewById(R.id.tv_friend_name)).setText(userName);
        ((TextView) findViewById(R.id.tv_friend_id)).setText("账号: " + userId);
        ((TextView) findViewById(R.id.tv_friend_sex)).setText("性别: " + text(getIntent().getStringExtra("sex")));
        ((TextView) findViewById(R.id.tv_friend_area)).setText("地区: " + text(getIntent().getStringExtra("area")));
        ((TextView) findViewById(R.id.tv_friend_signature)).setText("签名: " + text(getIntent().getStringExtra("signature")));
        findViewById(R.id.btn_friend_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the Chat ordinal with the same id and name, which ChatActivity reads as
                // its conversation key and title.
                startActivity(new Intent(FriendChatActivity.this, ChatActivity.class)
                        .putExtra("chatType", ChatType.Chat.ordinal())
                        .putExtra("userId", userId)
                        .putExtra("userName", userName));
            }
        });
    }

    private static String text(String value) {
        // Treats the string "null" like a missing extra, so a sex of "null" shows as "性别: ".
        return value == null || value.equals("null") ? "" : value;
    }
}
