/*
 * Lists the SDK's known users as a multiple-choice list, leaving out users without a username,
 * usernames beginning with "item_" and the signed-in user. usernames and the shown names are
 * filled in the same order, so a checked row position indexes its account. 确定 gathers the checked
 * accounts in list order and returns them.
 */
package com.cytenix.chatoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.dramero.ChatSDK;
import com.dramero.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the members of a new group (extra groupName) from the contacts, the user's own account
 * and the contact list's entries left out; 确定 returns RESULT_OK with the picked accounts as the
 * String[] "newmembers".
 */
public class GroupPickContactsActivity extends BaseActivity {

    /**
     * Parallel to the shown names: row i shows the nickname, or else the account, of
     * usernames.get(i).
     */
    private final List<String> usernames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_pick_contacts);
        ((TextView) findViewById(R.id.tv_pick_title)).setText(getIntent().getStringExtra("groupName") + ": 选择成员");
        final ListView listView = (ListView) findViewById(R.id.lv_pick_contacts);
        List<String> names = new ArrayList<String>();
        for (User user : ChatSDK.Instance().getAllUsers().values()) {
            String username = user.getUsername();
            // Skipped users get neither an account entry nor a row, which keeps the two lists
            // aligned.
            if (username == null || username.startsWith("item_") || username.equals(ChatSDK.getCurrentUser())) {
                continue;
            }
            usernames.add(username);
            names.add(user.getNick() != null ? user.getNick() : username);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.btn_pick_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> picked = new ArrayList<String>();
                // Positions never checked read false; with rows 0 and 2 checked among three users,
                // two accounts are returned in row order.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < usernames.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(usernames.get(i));
                    }
                }
                // An empty pick still returns RESULT_OK, with an empty array.
                setResult(RESULT_OK, new Intent().putExtra("newmembers", picked.toArray(new String[0])));
                finish();
            }
        });
    }
}
