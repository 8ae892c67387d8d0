/*
 * Composes a mail, sends it over the account's send protocol, or saves it as a draft. The views
 * are filled from a list mail when "position" is given. send builds a MimeMessage on a background
 * thread and connects through LoginUtils. On success it fills the mail field with type 2, saves it
 * with DBMail, and updates DrameRoApplication.inbox to match the open folder. The draft button
 * fills the same field with type 1 instead, and DBMail.saveMail handles both new and reopened
 * mails.
 */
package com.cytenix.chatoa.activity.mail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cytenix.chatoa.DrameRoApplication;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.db.DBAddresser;
import com.cytenix.chatoa.db.DBMail;
import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.domain.mail.Mail;
import com.cytenix.chatoa.utils.StringManager;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 写邮件：收件人、主题、正文，经发信服务器（SMTP）发送后存入已发送；也可存为草稿。
 * 带 "position" 时打开列表中的那封邮件：草稿继续编辑，已发送的邮件作为新邮件再发。
 */
public class WriteMailActivity extends BaseActivity {
    EditText etTo;
    EditText etSubject;
    EditText etContent;
    /**
     * This is the object that is saved; it is the opened draft itself or a new Mail.
     */
    Mail mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_write_mail);
        TitleManager.showTitle(this, 2, StringManager.getString(R.string.mail_write), R.string.cancle,
                R.string.mail_send_button);
        etTo = (EditText) findViewById(R.id.et_write_to);
        etSubject = (EditText) findViewById(R.id.et_write_subject);
        etContent = (EditText) findViewById(R.id.et_write_content);
        mail = new Mail();
        int position = getIntent().getIntExtra("position", -1);
        if (position >= 0) {
            Mail source = DrameRoApplication.inbox.get(position);
            // Only a draft (type 1) is reused as the same object, so saving or sending edits it in
            // place. Any other mail only supplies the field values, so sending it again creates a
            // new mail.
            if (source.type == 1) mail = source;
            etTo.setText(source.to);
            etSubject.setText(source.subject);
            etContent.setText(source.content);
        }
        findViewById(R.id.tv_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.btn_write_draft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before saving: a draft opened from the list already has an id, so it is
                // not added to the list a second time.
                boolean isNew = mail.id == 0;
                fillMail(1);
                DBMail.getInstance().saveMail(DrameRoApplication.addresser, mail);
                // The new draft is put at the top of the shown list only while folder type 1 is
                // open.
                if (isNew && MailActivity.mailFolderType == 1) DrameRoApplication.inbox.add(0, mail);
                Toast.makeText(WriteMailActivity.this, R.string.mail_draft_saved, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Each call resets sendDate to the current time and marks the mail as seen, so a saved draft
     * or sent mail is dated when this runs.
     */
    private void fillMail(int type) {
        mail.from = DrameRoApplication.addresser.account;
        mail.to = StringManager.getStringByTv(etTo);
        mail.subject = StringManager.getStringByTv(etSubject);
        mail.content = etContent.getText().toString();
        mail.sendDate = String.valueOf(System.currentTimeMillis());
        mail.isSeen = true;
        mail.type = type;
    }

    private void send() {
        final Addresser addresser = DrameRoApplication.addresser;
        // The fields are read on the UI thread before the thread starts, because views must not be
        // touched from the background thread.
        final String to = StringManager.getStringByTv(etTo);
        final String subject = StringManager.getStringByTv(etSubject);
        final String content = etContent.getText().toString();
        DialogManager.showProgressDialog(this, StringManager.getString(R.string.mail_sending));
        new Thread() {
            @Override
            public void run() {
                boolean ok;
                try {
                    Addresser stored = DBAddresser.getInstance().getAddresser(addresser.account);
                    // The Session has no properties; host, port and login come from the Transport
                    // that LoginUtils connects.
                    MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
                    // The sender name comes from the stored account and is left out if no account
                    // is stored.
                    message.setFrom(new InternetAddress(addresser.account, stored != null ? stored.name : null, "UTF-8"));
                    // InternetAddress.parse accepts a comma-separated list; bad syntax throws and
                    // is reported as a send failure.
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
                    message.setSubject(subject, "UTF-8");
                    message.setText(content, "UTF-8");
                    message.setSentDate(new Date());
                    Transport transport = LoginUtils.connectTransport(addresser.sendProtocol, addresser.account,
                            addresser.password);
                    // The transport is closed even when sendMessage fails, and the failure still
                    // reaches the outer catch.
                    try {
                        transport.sendMessage(message, message.getAllRecipients());
                    } finally {
                        transport.close();
                    }
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
                // The result is copied into a final variable because the Runnable below can only
                // capture effectively final values.
                final boolean sent = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.closeProgressDialog();
                        if (!sent) {
                            Toast.makeText(WriteMailActivity.this, R.string.mail_send_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The mail is stored as type 2 only after the server accepted it; on
                        // failure the page stays open with the text unchanged.
                        fillMail(2);
                        DBMail.getInstance().saveMail(addresser, mail);
                        // A sent draft is removed from the shown list while folder type 1 is open,
                        // and added to the top while folder type 2 is open.
                        if (MailActivity.mailFolderType == 1) DrameRoApplication.inbox.remove(mail);
                        else if (MailActivity.mailFolderType == 2) DrameRoApplication.inbox.add(0, mail);
                        Toast.makeText(WriteMailActivity.this, R.string.mail_send_ok, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }.start();
    }
}
