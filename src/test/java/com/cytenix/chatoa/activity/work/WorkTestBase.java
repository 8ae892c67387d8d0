package com.cytenix.chatoa.activity.work;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.dramero.ChatSDK;
import com.dramero.User;
import com.wr.ui.CustomListView;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import testing.OaTestBase;

/** Documents of the OA server's workflow replies, and small view helpers, for the workflow tests. */
public abstract class WorkTestBase extends OaTestBase {

    static final String OA = "/dramero_admin/";
    static final String BASE = "http://127.0.0.1:55555/dramero_admin/";
    /** 2023-11-14 22:13:20 UTC */
    static final long T0 = 1700000000000L;

    /** A list row with every key the parsers require; extra holds more keys (",\"k\":\"v\"..."). */
    static String row(String id, String type, String extra) {
        return "{\"processinstanceid\":\"" + id + "\",\"workflow_type\":\"perm" + id + "\","
                + "\"presentationsubject\":\"主题" + id + "\",\"name\":\"名称" + id + "\",\"description\":\"说明" + id + "\","
                + "\"status\":1,\"isAllFinished\":\"0\",\"createtime\":\"" + T0 + "\",\"creator\":\"alice\","
                + "\"assignee\":\"bob\",\"taskid\":\"task" + id + "\",\"attr1\":\"" + type + "\",\"attr2\":\"\","
                + "\"attr3\":\"\",\"isNeedReview\":\"0\",\"processDetailType\":\"1\",\"approver\":\"bob\","
                + "\"copyto\":\"carol\",\"businesskey\":\"bk" + id + "\"" + extra + "}";
    }

    static String page(int total, String... rows) {
        return "{\"success\":true,\"msg\":\"\",\"obj\":{\"list\":{\"totalRecord\":" + total + ",\"results\":["
                + String.join(",", rows) + "]}}}";
    }

    /** A step of getTaskDetailX. */
    static String step(String taskId, String assignee, int status, String review) {
        return "{\"processinstanceid\":\"p1\",\"taskid\":\"" + taskId + "\",\"name\":\"步骤" + taskId + "\","
                + "\"presentationsubject\":\"\",\"description\":\"意见" + taskId + "\",\"status\":" + status + ","
                + "\"createtime\":\"" + T0 + "\",\"creator\":\"alice\",\"assignee\":\"" + assignee + "\","
                + "\"attr1\":\"\",\"attr2\":\"状态" + taskId + "\",\"attr3\":\"\",\"isNeedReview\":\"" + review + "\"}";
    }

    static String detail(String task, String... steps) {
        return "{\"success\":true,\"msg\":\"\",\"obj\":{\"task\":" + task + ",\"list\":["
                + String.join(",", steps) + "]}}";
    }

    /** Known users alice, bob and carol (nicks 爱丽丝, 鲍勃, 卡罗尔), bob being the current user. */
    static void users() {
        Map<String, User> map = new HashMap<>();
        String[][] all = {{"alice", "爱丽丝"}, {"bob", "鲍勃"}, {"carol", "卡罗尔"}};
        for (String[] u : all) {
            User user = new User();
            user.setUsername(u[0]);
            user.setNick(u[1]);
            map.put(u[0], user);
        }
        ChatSDK.Instance().setAllUsers(map);
        ChatSDK.setCurrentUser("bob");
    }

    /** The adapter behind a list, without its header and footer rows. */
    static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Hosts a list fragment (待办 or 已办) in a plain activity; its list. */
    static CustomListView hostFragment(Fragment f) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return (CustomListView) f.getView().findViewById(R.id.fragment_common_list);
    }

    /** Taps the list's load-more footer. */
    static void loadMore(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    /** Every text under a view, one per line. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Lets a worker thread that has already been answered post its result. */
    void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            idle();
        }
        idle();
    }
}
