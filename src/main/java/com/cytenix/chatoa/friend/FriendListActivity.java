/*
 * Lists the chat SDK's friends and, on a tap, opens FriendChatActivity for that friend, passing
 * profile details as extras. The list is copied once from getAllFriends in onCreate, so friends
 * added later only appear when the screen is created again, and the row order is the iteration
 * order of the map's values. Each row shows the nick, or the username when there is no nick, plus
 * the signature and an avatar looked up by username.
 */
package com.cytenix.chatoa.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.activity.FriendChatActivity;
import com.cytenix.chatoa.utils.UserUtils;
import com.dramero.ChatSDK;
import com.dramero.User;
import com.dramero.db.AreaInfoWapper;

import java.util.ArrayList;

/**
 * 我的朋友: the user's friends; a tap opens the friend's profile.
 */
public class FriendListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        ListView listView = (ListView) findViewById(R.id.lv_friends);
        // A snapshot of the map's values, taken so the adapter owns a list it can index by
        // position.
        final ArrayAdapter<User> adapter = new ArrayAdapter<User>(this, R.layout.row_user,
                new ArrayList<User>(ChatSDK.Instance().getAllFriends().values())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, so every field is set again below to overwrite the
                // previous friend's data.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.row_user, parent, false);
                }
                User user = getItem(position);
                ((TextView) convertView.findViewById(R.id.tv_user_name)).setText(
                        user.getNick() != null ? user.getNick() : user.getUsername());
                ((TextView) convertView.findViewById(R.id.tv_user_sign)).setText(user.sign);
                UserUtils.setUserAvatar(FriendListActivity.this, user.getUsername(),
                        (ImageView) convertView.findViewById(R.id.iv_user_head));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        // The empty view replaces the list when the SDK returns no friends.
        listView.setEmptyView(findViewById(R.id.tv_friends_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = adapter.getItem(position);
                // The "userName" extra carries getNick as is and may be null, unlike the row text,
                // which falls back to the username.
                startActivity(new Intent(FriendListActivity.this, FriendChatActivity.class)
                        .putExtra("userId", user.getUsername())
                        .putExtra("userName", user.getNick())
                        .putExtra("headUrl", user.getAvatar())
                        .putExtra("sex", user.sex)
                        .putExtra("area", AreaInfoWapper.getInstance().getAddress(user.countryId, user.provinceId, user.cityId))
                        .putExtra("signature", user.sign));
            }
        });
    }
}
