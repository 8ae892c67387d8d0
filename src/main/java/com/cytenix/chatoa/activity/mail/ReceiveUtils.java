/*
 * Downloads inbox messages from the receive server on a background thread, saves each new one with
 * DBMail, and hands the page to a Handler. fetch connects with LoginUtils, opens INBOX read-only,
 * prefetches UIDs, envelopes and flags, and walks from the newest message toward older ones. It
 * skips UIDs that are stored locally and mails whose date lies between two stored delete-marker
 * mails. deliver then posts the result to the handler's thread, updates DrameRoApplication.inbox
 * when the unfiltered inbox is shown, and dispatches the message there.
 */
package com.cytenix.chatoa.activity.mail;

import android.os.Handler;
import android.text.Html;

import com.cytenix.chatoa.DrameRoApplication;
import com.cytenix.chatoa.db.DBMail;
import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.domain.mail.Mail;
import com.sun.mail.pop3.POP3Folder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;

/**
 * 从收信服务器的收件箱取邮件：getPageMailTop 取比本地最新一封还新的邮件，getPageMailBottom 取锚点邮件（null 为最新）之前的 count 封。
 * 新邮件存入 DBMail，并在主线程中放进 DrameRoApplication.inbox（正在看未筛选的收件箱时），然后把这一页交给 handler
 * （what = MailActivity.GETMAIL_TOP / GETMAIL_BOTTOM，obj = 这一页）。本地已有的邮件和彻底删除标记之间的邮件不再下载。
 */
public class ReceiveUtils {
    public boolean isLeave = false;

    /**
     * A top fetch has no count limit and no anchor; it stops at the first message already stored
     * locally.
     */
    public void getPageMailTop(final Addresser addresser, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                deliver(handler, MailActivity.GETMAIL_TOP, fetch(addresser, 0, null, true));
            }
        }.start();
    }

    /**
     * Fetches up to count new mails older than anchor, or older than the newest message when
     * anchor is null.
     */
    public void getPageMailBottom(final Addresser addresser, final int count, final Mail anchor, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                deliver(handler, MailActivity.GETMAIL_BOTTOM, fetch(addresser, count, anchor, false));
            }
        }.start();
    }

    /**
     * The posted Runnable runs on the handler's thread, so the shared list is changed there and
     * not on the fetch thread.
     */
    private void deliver(final Handler handler, final int what, final ArrayList<Mail> mails) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Fetched mail is always saved, but it is shown at once only while folder type 0
                // is open with the "all" filter. New mail goes to the top of the list and older
                // pages go to the bottom.
                if (MailActivity.mailFolderType == 0 && MailActivity.inboxType == MailActivity.INBOX_TYPE_ALL) {
                    if (what == MailActivity.GETMAIL_TOP) {
                        DrameRoApplication.inbox.addAll(0, mails);
                    } else {
                        DrameRoApplication.inbox.addAll(mails);
                    }
                }
                // dispatchMessage calls handleMessage directly, so the handler sees the message
                // only after the list has been updated.
                handler.dispatchMessage(handler.obtainMessage(what, mails));
            }
        });
    }

    /**
     * Any error is caught and the mails collected so far are returned, so a failed fetch yields a
     * partial or empty page and never an exception.
     */
    private ArrayList<Mail> fetch(Addresser addresser, int count, Mail anchor, boolean top) {
        ArrayList<Mail> mails = new ArrayList<>();
        Store store = null;
        try {
            HashSet<String> known = DBMail.getInstance().getUids(addresser);
            // The two mails returned for 6 and 7 give the lower and upper dates of the range that
            // is skipped below; if either is null, nothing is skipped by date.
            Mail oldestDeleted = DBMail.getInstance().getExtremeDeleteMail(addresser, 6);
            Mail newestDeleted = DBMail.getInstance().getExtremeDeleteMail(addresser, 7);
            store = LoginUtils.connectStore(addresser.receiveProtocol, addresser.account, addresser.password);
            Folder folder = store.getFolder("INBOX");
            // The folder is opened read-only, so reading messages here does not change their flags
            // on the server.
            folder.open(Folder.READ_ONLY);
            Message[] messages = folder.getMessages();
            FetchProfile fp = new FetchProfile();
            fp.add(UIDFolder.FetchProfileItem.UID);
            fp.add(FetchProfile.Item.ENVELOPE);
            fp.add(FetchProfile.Item.FLAGS);
            // One batch fetch for all messages avoids a server round trip for each UID, header or
            // flag read in the loop.
            folder.fetch(messages, fp);
            // 从最新的一封往旧的方向找；有锚点时从锚点的前一封开始
            int i = messages.length - 1;
            // If the anchor's UID is not found, i ends at -1 and then -2, so the loop does not run
            // and the page is empty. If the anchor is at index 6 of 10 messages, the loop starts
            // at index 5.
            if (anchor != null) {
                while (i >= 0 && !uid(folder, messages[i]).equals(anchor.uid)) i--;
                i--;
            }
            // Top fetches ignore count; bottom fetches stop once count new mails are collected.
            for (; i >= 0 && (top || mails.size() < count); i--) {
                String uid = uid(folder, messages[i]);
                if (known.contains(uid)) {
                    // Stored mail is newer than anything below it for a top fetch, so stopping
                    // here limits the fetch to the new mail. A bottom fetch skips stored mail and
                    // keeps searching for older unseen ones.
                    if (top) break;
                    continue;
                }
                Mail mail = toMail(messages[i], uid);
                long date = Long.parseLong(mail.sendDate);
                // Both ends of the range are inclusive: a mail dated exactly at either marker's
                // date is also skipped.
                if (oldestDeleted != null && newestDeleted != null && date >= Long.parseLong(oldestDeleted.sendDate)
                        && date <= Long.parseLong(newestDeleted.sendDate)) {
                    continue;
                }
                // Each mail is saved as soon as it is read, so mail saved before an error stays in
                // the database even though that page is lost.
                DBMail.getInstance().saveMail(addresser, mail);
                mails.add(mail);
            }
            // Closing with false does not expunge, which matches the read-only open.
            folder.close(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) store.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mails;
    }

    /**
     * IMAP folders give a numeric UID, turned into text here; any other folder is cast to
     * POP3Folder, which returns its UID as a string.
     */
    private static String uid(Folder folder, Message message) throws Exception {
        if (folder instanceof UIDFolder) {
            return String.valueOf(((UIDFolder) folder).getUID(message));
        }
        return ((POP3Folder) folder).getUID(message);
    }

    private static Mail toMail(Message message, String uid) throws Exception {
        Mail mail = new Mail();
        mail.uid = uid;
        mail.type = 0;
        mail.from = addresses(message.getFrom());
        mail.to = addresses(message.getRecipients(Message.RecipientType.TO));
        mail.subject = message.getSubject();
        Date date = message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate();
        // The sent date falls back to the received date, then to the current time, so sendDate
        // always holds a number in milliseconds.
        mail.sendDate = String.valueOf(date != null ? date.getTime() : System.currentTimeMillis());
        mail.isSeen = message.isSet(Flags.Flag.SEEN);
        readPart(message, mail);
        return mail;
    }

    /**
     * Joins the addresses as "a, b" in Unicode form; a null array gives an empty string.
     */
    static String addresses(Address[] addresses) {
        StringBuilder sb = new StringBuilder();
        if (addresses != null) {
            for (Address address : addresses) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(address instanceof InternetAddress ? ((InternetAddress) address).toUnicodeString() : address.toString());
            }
        }
        return sb.toString();
    }

    /**
     * 正文取第一个文本部分（HTML 转为文字），有附件的记下 hasAttach
     */
    private static void readPart(Part part, Mail mail) throws Exception {
        // A part counts as an attachment if it is marked as one or has a file name, and its
        // content is not read. This lets a named text part set hasAttach instead of becoming the
        // body.
        if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null) {
            mail.hasAttach = true;
        } else if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                readPart(multipart.getBodyPart(i), mail);
            }
        } else if (part.isMimeType("text/*") && mail.content == null) {
            String text = String.valueOf(part.getContent());
            mail.content = part.isMimeType("text/html") ? Html.fromHtml(text).toString() : text;
        }
    }
}
