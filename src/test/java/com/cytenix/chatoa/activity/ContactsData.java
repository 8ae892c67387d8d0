/*
 * Static helpers shared by the contacts-area tests. user and depart each register one user or
 * department with ChatSDK, and text builds a received text message for the record store. rows and
 * tap read and click ListView rows through their adapters. rows flattens each row view to its
 * visible, non-empty TextView texts joined by spaces, which is the string form the tests compare
 * against.
 */
package com.cytenix.chatoa.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.dramero.Department;
import com.dramero.Message;
import com.dramero.TextMessageBody;
import com.dramero.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Contacts, departments and messages for the contacts-area tests, and reading list rows. */
final class ContactsData {

    private ContactsData() {
    }

    static User user(String id, String nick, String depart, int order) {
        User u = new User();
        u.setUsername(id);
        u.setNick(nick);
        u.setDepartId(depart);
        u.setOrderNO(order);
        // Every user's signature is the nick followed by 的签名, e.g. 张三 gives 张三的签名, which the
        // profile and search tests expect.
        u.sign = nick + "的签名";
        // Each call passes a one-entry map, and the tree tests expect users from several calls to
        // appear together.
        ChatSDK.Instance().setAllUsers(Collections.singletonMap(id, u));
        return u;
    }

    static void depart(String id, String name, String parent, int order) {
        Department d = new Department();
        d.setDepartId(id);
        d.setDepartName(name);
        d.setParentDepartId(parent);
        d.setDepartOrder(order);
        ChatSDK.Instance().setAllDepartments(Collections.singletonMap(id, d));
    }

    /** A text message of a friend (or group) conversation, as the record store keeps it. */
    static Message text(String from, String to, String content, long time, ChatType type) {
        Message m = Message.createReceiveMessage(Message.Type.TXT);
        // The message id is the time as text, so messages with distinct times get distinct ids.
        m.setMsgId(String.valueOf(time));
        m.setMsgTime(time);
        m.setFrom(from);
        m.setTo(to);
        m.setChatType(type);
        m.addBody(new TextMessageBody(content));
        return m;
    }

    /** The texts of every row the list's adapter makes, one string per row. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Row views are made fresh from the adapter with no convertView, so rows that are not on
        // screen are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), row);
            // trim drops the trailing space after the last text; a row with no visible text
            // becomes "".
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder out) {
        // Hidden or empty TextViews are skipped. A matching TextView is taken whole, and only
        // ViewGroups are descended into.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static void tap(ListView list, int position) {
        // Passes a freshly made row view so that listeners reading the clicked view get one; the
        // id equals the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
