/*
 * Finds working mail servers for an account by trying candidate Protocol entries in order and
 * keeping the first one that accepts the login. canLogin opens a JavaMail Store or Transport,
 * closes it again, and turns any exception into false. The synchronous loginPOP3orIMAP tries
 * receiving first and stops if no server works, so sendProtocol is written only after a receive
 * server is found. The asynchronous forms and login run on a new thread and report through a
 * Handler.
 */
package com.cytenix.chatoa.activity.mail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.db.DBAddresser;
import com.cytenix.chatoa.db.DBProtocol;
import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.domain.mail.Protocol;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Service;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;

/**
 * 邮箱登录：收信服务器（IMAP/POP3）和发信服务器（SMTP）先取账户已保存的协议，再取 protocol_table 中按邮箱域名找到的协议，
 * 逐个登录，第一个能登录的写入 Addresser。
 */
public class LoginUtils {

    /**
     * JavaMail 的协议名：imap、pop3、smtp，SSL 时加 s
     */
    static String protocolName(Protocol p) {
        // For example, name "IMAP" with ssl gives "imaps", and "SMTP" without ssl gives "smtp".
        return p.name.toLowerCase(Locale.US) + (p.ssl ? "s" : "");
    }

    private static Session session(Protocol p) {
        String name = protocolName(p);
        // The keys use the same protocol name, so they reach the provider that getStore or
        // getTransport picks, as in mail.imaps.timeout.
        Properties props = new Properties();
        // These are 10000 ms each for connecting and for reads, so an unresponsive server fails
        // its candidate after a bounded wait instead of holding the thread.
        props.put("mail." + name + ".connectiontimeout", "10000");
        props.put("mail." + name + ".timeout", "10000");
        props.put("mail." + name + ".auth", "true");
        // getInstance, unlike getDefaultInstance, returns a new Session on each call, so
        // properties from one candidate do not carry over to the next.
        return Session.getInstance(props);
    }

    static Store connectStore(Protocol p, String account, String password) throws MessagingException {
        Store store = session(p).getStore(protocolName(p));
        // port is a string, and a non-numeric value makes parseInt throw NumberFormatException;
        // canLogin catches that like a failed login.
        store.connect(p.host, Integer.parseInt(p.port), account, password);
        return store;
    }

    static Transport connectTransport(Protocol p, String account, String password) throws MessagingException {
        Transport transport = session(p).getTransport(protocolName(p));
        transport.connect(p.host, Integer.parseInt(p.port), account, password);
        return transport;
    }

    private static boolean canLogin(Protocol p, String account, String password, boolean send) {
        try {
            // The connection only proves that the login works and is not kept.
            Service service = send ? connectTransport(p, account, password) : connectStore(p, account, password);
            service.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static ArrayList<Protocol> candidates(Context context, String account, boolean send) {
        ArrayList<Protocol> list = new ArrayList<>();
        // The saved protocol goes first, so a server that worked before is tried before the table
        // rows. If it equals a table row, that server is tried twice.
        Addresser stored = DBAddresser.getInstance().getAddresser(account);
        if (stored != null && (send ? stored.sendProtocol : stored.receiveProtocol) != null) {
            list.add(send ? stored.sendProtocol : stored.receiveProtocol);
        }
        ArrayList<Protocol> rows = send ? DBProtocol.getInstance(context).selectSMTP(account)
                : DBProtocol.getInstance(context).selectPOP3orIMAP(account);
        // Null rows are tolerated. With no candidates at all, the callers return null.
        if (rows != null) {
            list.addAll(rows);
        }
        return list;
    }

    public static Protocol getPopOrImapHostAndPort(Context context, String account, String password, Addresser addresser) {
        for (Protocol p : candidates(context, account, false)) {
            if (canLogin(p, account, password, false)) {
                // The caller's Addresser is written only on success; on failure that field keeps
                // its old value.
                addresser.receiveProtocol = p;
                return p;
            }
        }
        return null;
    }

    public static Protocol getSMTPHostAndPort(Context context, String account, String password, Addresser addresser) {
        for (Protocol p : candidates(context, account, true)) {
            if (canLogin(p, account, password, true)) {
                addresser.sendProtocol = p;
                return p;
            }
        }
        return null;
    }

    /**
     * 同步登录收信和发信服务器，在工作线程中调用
     */
    public static boolean loginPOP3orIMAP(Context context, String account, String password, Addresser addresser) {
        // && short-circuits, so when no receive server works, SMTP is not tried at all.
        return getPopOrImapHostAndPort(context, account, password, addresser) != null
                && getSMTPHostAndPort(context, account, password, addresser) != null;
    }

    /**
     * 异步登录，结果以 AddMailAccountActivity.SUCCEED / FAILED 发给 handler
     */
    public static void loginPOP3orIMAP(final Context context, final String account, final String password,
                                       final Handler handler, final Addresser addresser) {
        new Thread() {
            @Override
            public void run() {
                boolean ok = loginPOP3orIMAP(context, account, password, addresser);
                // The Handler receives only a what code, with no details of which step failed.
                handler.sendEmptyMessage(ok ? AddMailAccountActivity.SUCCEED : AddMailAccountActivity.FAILED);
            }
        }.start();
    }

    /**
     * 账户已添加时提示，进入邮箱发 EXIST，取消发 CANCLE
     */
    public static boolean isAccountExists(Context context, String account, final Handler handler) {
        if (DBAddresser.getInstance().getAddresser(account) == null) {
            return false;
        }
        // The dialog is stored in DialogManager.dialog so that closeDialog can dismiss it later.
        DialogManager.dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.mail_account_exists)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(AddMailAccountActivity.EXIST);
                    }
                })
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(AddMailAccountActivity.CANCLE);
                    }
                })
                .show();
        // true only means the account exists and the prompt is showing; the user's answer arrives
        // later through handler.
        return true;
    }

    /**
     * 打开邮箱：已保存的当前账户（偏好 "addresser"）进入 MailActivity，没有时添加账户
     */
    public static Intent mailboxIntent(Context context) {
        // The "addresser" preference names the current account. If it is missing, or the account
        // is no longer in the database, the add-account screen opens instead.
        String account = PreferenceManager.getString(context, "addresser");
        Addresser stored = account == null ? null : DBAddresser.getInstance().getAddresser(account);
        if (stored == null) {
            return new Intent(context, AddMailAccountActivity.class);
        }
        return new Intent(context, MailActivity.class).putExtra("userId", stored.account)
                .putExtra("password", stored.password);
    }

    /**
     * 按 Addresser 中的收发协议登录，结果（Boolean）放在 Message.obj 发给 handler
     */
    public static void login(final Context context, final Addresser addresser, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                // This uses the saved protocols directly and tries no other candidates. A null
                // protocol fails inside canLogin, where the NullPointerException is caught as
                // false.
                boolean ok = canLogin(addresser.receiveProtocol, addresser.account, addresser.password, false)
                        && canLogin(addresser.sendProtocol, addresser.account, addresser.password, true);
                // The Boolean is autoboxed into Message.obj, with what set to 0.
                handler.sendMessage(handler.obtainMessage(0, ok));
            }
        }.start();
    }
}
