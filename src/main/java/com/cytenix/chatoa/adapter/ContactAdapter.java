package com.cytenix.chatoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.dramero.ChatSDK;
import com.dramero.User;

import java.util.List;

/**
 * The contact list's special entries (新的朋友, 新的动态, 工作圈, 我的朋友, 群聊): name and unread
 * badge. ChatSDK counts the unread messages on the entries of getSpecialContactMap(), so the badge
 * is read from there.
 */
public class ContactAdapter extends ArrayAdapter<User> {

    private final int res;
    private final LayoutInflater inflater;

    public ContactAdapter(Context context, int resource, List<User> objects) {
        super(context, resource, objects);
        this.res = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(res, parent, false);
        }
        User user = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(user.getNick());
        User counted = ChatSDK.Instance().getSpecialContactMap().get(user.getUsername());
        int unread = counted == null ? 0 : counted.getUnreadMsgCount();
        TextView badge = (TextView) convertView.findViewById(R.id.unread_msg_number);
        badge.setText(String.valueOf(unread));
        badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
