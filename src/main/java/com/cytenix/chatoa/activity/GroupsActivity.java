/*
 * Lists the chat SDK's groups by name and opens a group chat for the tapped row. The two lists,
 * groups and the adapter's rows, are filled together by load in the same order, so a row's
 * position indexes the Group it shows. load runs once in onCreate and again each time a screen
 * started from here returns RESULT_OK.
 */
package com.cytenix.chatoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cytenix.chatoa.R;
import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.dramero.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups the user belongs to; a tap opens the group's chat, and 新建群聊 opens NewGroupActivity
 * (the list is read again when it returns RESULT_OK).
 */
public class GroupsActivity extends BaseActivity {

    /**
     * Kept in step with the adapter's rows: onItemClick picks the Group by row position, so both
     * lists are always cleared and filled together.
     */
    private final List<Group> groups = new ArrayList<Group>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        ListView listView = (ListView) findViewById(R.id.lv_groups);
        // No backing list is passed, so the adapter starts empty and load adds the names one by
        // one.
        adapter = new ArrayAdapter<String>(this, R.layout.row_simple, R.id.tv_simple);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.tv_groups_empty));
        // The adapter must be set before load, because load clears and fills it.
        load();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group group = groups.get(position);
                // The chat screen gets the chat type as the enum's ordinal, the group id under
                // "userId" and the group name under "userName".
                startActivity(new Intent(GroupsActivity.this, ChatActivity.class)
                        .putExtra("chatType", ChatType.GroupChat.ordinal())
                        .putExtra("userId", group.getGroupId())
                        .putExtra("userName", group.getGroupName()));
            }
        });
        findViewById(R.id.btn_new_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult does not check request code 0; any RESULT_OK return reloads the
                // list.
                startActivityForResult(new Intent(GroupsActivity.this, NewGroupActivity.class), 0);
            }
        });
    }

    private void load() {
        // Both are cleared first, so a reload does not add each group twice.
        groups.clear();
        adapter.clear();
        // Rows follow the iteration order of the map's values; an empty map leaves only the empty
        // view showing.
        for (Group group : ChatSDK.Instance().getAllGroups().values()) {
            groups.add(group);
            adapter.add(group.getGroupName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            load();
        }
    }
}
