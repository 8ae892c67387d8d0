/*
 * Extends the approval form with a spinner of every known user except the current one. It posts to
 * the forward path with the chosen user's id as "assignee". onCreate fills userIds and the spinner
 * names in one pass, so a spinner position indexes userIds directly. addParams, which submit calls
 * before sending, reads that position.
 */
package com.cytenix.chatoa.activity.work;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dramero.ChatSDK;
import com.dramero.User;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;

/**
 * The forward form: the approval form that also picks the next handler among the known users and
 * sends its id as "assignee".
 */
public class ForwardWorkFlowActivity extends AgreeWorkFlowActivity {
    /**
     * Same order and length as the spinner's names.
     */
    private final List<String> userIds = new ArrayList<String>();
    private Spinner spUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (processingItem == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        // The TreeMap copy orders users by id, so the list order is the same each time the form
        // opens.
        for (Map.Entry<String, User> user : new TreeMap<String, User>(ChatSDK.Instance().getAllUsers()).entrySet()) {
            if (!user.getKey().equals(ChatSDK.getCurrentUser())) {
                userIds.add(user.getKey());
                names.add(user.getValue().getNick());
            }
        }
        spUser = (Spinner) findViewById(R.id.sp_workflow_next_user);
        spUser.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
        spUser.setVisibility(View.VISIBLE);
    }

    @Override
    protected String path() {
        return "restapi/workflow/forward";
    }

    @Override
    protected boolean addParams(List<BasicNameValuePair> params) {
        int position = spUser.getSelectedItemPosition();
        // A negative position means nothing is selected, as with an empty user list. The form then
        // stays open and sends nothing.
        if (position < 0) {
            ToastUtil.show("请选择转发人");
            return false;
        }
        params.add(new BasicNameValuePair("assignee", userIds.get(position)));
        return true;
    }
}
