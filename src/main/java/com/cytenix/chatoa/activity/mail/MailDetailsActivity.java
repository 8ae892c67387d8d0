/*
 * Shows one mail from the shared inbox list, chosen by the "position" extra, and marks it as read.
 * The mail is read from DrameRoApplication.inbox, written into the detail views, and saved through
 * DBMail if it was unseen. The activity then sets a result so that MailActivity can refresh its
 * unread counts.
 */
package com.cytenix.chatoa.activity.mail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cytenix.chatoa.DrameRoApplication;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.db.DBMail;
import com.cytenix.chatoa.domain.mail.Mail;
import com.cytenix.chatoa.utils.StringManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 邮件详情：显示列表中第 position 封邮件并标为已读，返回 MailActivity.RESULTCODE_MAILDETAILS 让列表刷新未读数
 */
public class MailDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_mail_details);
        TitleManager.showTitle(this, 0, StringManager.getString(R.string.mail_details));
        // With no "position" extra the first mail in the list is shown, so the list must hold at
        // least one mail when this page opens.
        Mail mail = DrameRoApplication.inbox.get(getIntent().getIntExtra("position", 0));
        ((TextView) findViewById(R.id.tv_details_subject)).setText(mail.subject);
        ((TextView) findViewById(R.id.tv_details_from)).setText(getString(R.string.mail_details_from, mail.from));
        ((TextView) findViewById(R.id.tv_details_to)).setText(getString(R.string.mail_details_to, mail.to));
        ((TextView) findViewById(R.id.tv_details_date)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(mail.sendDate))));
        // The attachment label is shown only as a flag; no attachment data is loaded here.
        findViewById(R.id.tv_details_attach).setVisibility(mail.hasAttach ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_details_content)).setText(mail.content);
        // The database is written only on the first view, so reopening a mail that is already read
        // does nothing more.
        if (!mail.isSeen) {
            // The in-memory flag is set first so that the list item changes too, because it is the
            // same object that DrameRoApplication.inbox holds.
            mail.isSeen = true;
            DBMail.getInstance().updateMailRead(DrameRoApplication.addresser, mail);
        }
        // The result is set whether or not the mail was unread, so the list is refreshed each time
        // this page closes.
        setResult(MailActivity.RESULTCODE_MAILDETAILS);
    }
}
