/*
 * Draws mail rows, each wrapped by SwipeMenuListView.createRow so the row can slide open its menu.
 * Selection mode is read from the static MailActivity.isSelecting on every draw, so rows pick up a
 * change of that flag only after the list redraws. Every recycled row has its checkbox, unread
 * dot, bold sender, date and attachment mark set again, so no state leaks between mails.
 */
package com.cytenix.chatoa.adapter.mail;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.mail.MailActivity;
import com.cytenix.chatoa.adapter.mail.swipemenulistview.SwipeMenuListView;
import com.cytenix.chatoa.domain.mail.Mail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 邮件列表的行：发件人、时间、主题、正文摘要，未读标记、附件标记，选择模式下的复选框。每行可侧滑出菜单。
 */
public class MailAdapter extends BaseAdapter {
    private final Context context;
    private final List<Mail> data;
    private final SwipeMenuListView lv;

    public MailAdapter(Context context, List<Mail> data, SwipeMenuListView lv) {
        this.context = context;
        this.data = data;
        this.lv = lv;
    }

    /**
     * 选择模式下表头的操作不可用
     */
    public boolean isClickable() {
        // Header actions are enabled exactly when the shared selection flag is off.
        return !MailActivity.isSelecting;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Mail getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only new rows get wrapped; a recycled convertView is already a swipe row, and
            // findViewById below searches into its content.
            convertView = lv.createRow(LayoutInflater.from(context).inflate(R.layout.mail_item_mail, parent, false));
        }
        Mail mail = data.get(position);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_item_mail);
        cb.setVisibility(MailActivity.isSelecting ? View.VISIBLE : View.GONE);
        cb.setChecked(mail.isSelected);
        // INVISIBLE rather than GONE keeps the dot's room, so read and unread rows line up.
        convertView.findViewById(R.id.iv_item_mail_unread).setVisibility(mail.isSeen ? View.INVISIBLE : View.VISIBLE);
        TextView from = (TextView) convertView.findViewById(R.id.tv_item_mail_from);
        // Mails of type 1 or 2 show the recipient in this field instead of the sender.
        from.setText(mail.type == 1 || mail.type == 2 ? mail.to : mail.from);
        // The date below parses sendDate as epoch milliseconds, so a null or non-numeric value
        // throws NumberFormatException while drawing the row.
        from.setTypeface(null, mail.isSeen ? Typeface.NORMAL : Typeface.BOLD);
        ((TextView) convertView.findViewById(R.id.tv_item_mail_date)).setText(
                new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(mail.sendDate))));
        ((TextView) convertView.findViewById(R.id.tv_item_mail_subject)).setText(mail.subject);
        ((TextView) convertView.findViewById(R.id.tv_item_mail_content)).setText(mail.content);
        convertView.findViewById(R.id.tv_item_mail_attach).setVisibility(mail.hasAttach ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
