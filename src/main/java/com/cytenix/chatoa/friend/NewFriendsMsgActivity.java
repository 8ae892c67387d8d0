/*
 * Reads friend invitations from new_friends_msgs into an in-memory list once, in onCreate. Each
 * row shows a name, the reason and a status text, and shows agree and decline buttons only while
 * the invitation is unanswered. A button calls answer, which makes the SDK call off the main
 * thread. Only when the call returns true is the status written to the row, and then, on the UI
 * thread, to the Invitation object, after which notifyDataSetChanged hides the buttons. A failed
 * call leaves both the row and the object unanswered and shows a toast.
 */
package com.cytenix.chatoa.friend;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.dramero.ChatSDK;
import com.dramero.User;
import com.dramero.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友: the friend invitations MainActivity stored in new_friends_msgs, newest first, each
 * with 同意 (ChatSDK.agreeFriend) and 拒绝 (ChatSDK.declineFriend) while unanswered. The answer is
 * kept as the row's status: 0 unanswered, 1 agreed, 2 declined.
 */
public class NewFriendsMsgActivity extends BaseActivity {

    /**
     * Values of the status column; 0 is also what any row with no recorded answer holds.
     */
    static final int UNANSWERED = 0;
    static final int AGREED = 1;
    static final int DECLINED = 2;

    /**
     * Mirrors one row; id is the row key that answer uses to update the stored status.
     */
    static class Invitation {
        long id;
        String username;
        String groupId;
        String reason;
        int status;
    }

    private ArrayAdapter<Invitation> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends_msg);
        ListView listView = (ListView) findViewById(R.id.lv_new_friends);
        // The list comes from load once, so later rows written to the table only appear when the
        // screen is created again.
        adapter = new ArrayAdapter<Invitation>(this, R.layout.row_new_friend, load()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.row_new_friend, parent, false);
                }
                final Invitation invitation = getItem(position);
                // A user the SDK does not know, or one without a nick, is shown by the raw
                // username.
                User user = ChatSDK.Instance().getUserByUserId(invitation.username);
                ((TextView) convertView.findViewById(R.id.tv_invite_name)).setText(
                        user != null && user.getNick() != null ? user.getNick() : invitation.username);
                ((TextView) convertView.findViewById(R.id.tv_invite_reason)).setText(invitation.reason);
                TextView status = (TextView) convertView.findViewById(R.id.tv_invite_status);
                // An unanswered invitation shows empty status text, since its buttons take that
                // place.
                status.setText(invitation.status == AGREED ? "已同意" : invitation.status == DECLINED ? "已拒绝" : "");
                boolean open = invitation.status == UNANSWERED;
                View agree = convertView.findViewById(R.id.btn_invite_agree);
                View decline = convertView.findViewById(R.id.btn_invite_decline);
                // Visibility and listeners are set on every bind because recycled views keep the
                // previous row's state; rebinding ties the buttons to this row's invitation.
                agree.setVisibility(open ? View.VISIBLE : View.GONE);
                decline.setVisibility(open ? View.VISIBLE : View.GONE);
                agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answer(invitation, true);
                    }
                });
                decline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answer(invitation, false);
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.tv_new_friends_empty));
    }

    private List<Invitation> load() {
        List<Invitation> list = new ArrayList<Invitation>();
        // The columns are read back by index 0 to 4, so their order here must match the getters
        // below. "id DESC" puts the highest ids first.
        Cursor c = DbOpenHelper.getInstance(this).getReadableDatabase().query("new_friends_msgs",
                new String[]{"id", "username", "groupid", "reason", "status"}, null, null, null, null, "id DESC");
        while (c.moveToNext()) {
            Invitation invitation = new Invitation();
            invitation.id = c.getLong(0);
            invitation.username = c.getString(1);
            invitation.groupId = c.getString(2);
            invitation.reason = c.getString(3);
            invitation.status = c.getInt(4);
            list.add(invitation);
        }
        c.close();
        return list;
    }

    /**
     * Sends the answer on a worker thread (agreeing is an OA server call); on success stores and
     * shows it, else says it failed.
     */
    private void answer(final Invitation invitation, final boolean agree) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The SDK call runs on this worker thread, never the main thread; its true or
                // false decides every step after it.
                final boolean ok = agree
                        ? ChatSDK.Instance().agreeFriend(invitation.username, invitation.groupId, invitation.reason)
                        : ChatSDK.Instance().declineFriend(invitation.username, invitation.groupId, invitation.reason);
                if (ok) {
                    ContentValues values = new ContentValues();
                    values.put("status", agree ? AGREED : DECLINED);
                    SQLiteDatabase db = DbOpenHelper.getInstance(NewFriendsMsgActivity.this).getWritableDatabase();
                    // The row is updated by its id before the UI is touched, so the stored answer
                    // survives even if the screen is closed meanwhile.
                    db.update("new_friends_msgs", values, "id = ?", new String[]{String.valueOf(invitation.id)});
                }
                // Adapter and view changes must happen on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            // The in-memory object is updated as well, since the adapter's list is
                            // never reloaded from the table.
                            invitation.status = agree ? AGREED : DECLINED;
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(NewFriendsMsgActivity.this, "操作失败,请检查网络连接", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }
}
