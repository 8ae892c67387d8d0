/*
 * Runs each mail screen test against a real mail server in the same process. Before each test it
 * clears the singletons and static fields that the mail screens share, so nothing leaks from an
 * earlier test. It then starts GreenMail with one user and registers that server's IMAP and SMTP
 * ports in the protocol table. After each test it stops the server and closes the database helper.
 * In between, deliver puts numbered messages into the inbox, openMailbox stores the account and
 * opens MailActivity, and drag, findText and clickPopup stand in for the user's touches and popup
 * choices.
 */
package com.cytenix.chatoa.activity.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytenix.chatoa.DrameRoApplication;
import com.cytenix.chatoa.db.DBAddresser;
import com.cytenix.chatoa.db.DBHelper;
import com.cytenix.chatoa.db.DBMail;
import com.cytenix.chatoa.db.DBProtocol;
import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.domain.mail.Protocol;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import testing.OaTestBase;

/**
 * GreenMail (IMAP 3143, SMTP 3025, POP3 3110 on 127.0.0.1) with the account tester@localhost, whose servers the app
 * finds through two protocol_table rows for "localhost"; the mail module's static state reset.
 */
public abstract class MailTestBase extends OaTestBase {
    static final String ACCOUNT = "tester@localhost";
    static final String PW = "secret";

    GreenMail mailServer;
    GreenMailUser user;

    @Before
    public void startMail() {
        // Dropping the cached DBHelper and DBProtocol instances by reflection keeps a test from
        // reusing the database objects of the previous one, whose helper stopMail has already
        // closed.
        ReflectionHelpers.setStaticField(DBHelper.class, "dbHelper", null);
        ReflectionHelpers.setStaticField(DBProtocol.class, "dbProtocol", null);
        // These fields are static and outlive any activity. Without this reset, a test would start
        // in whatever folder, inbox filter, selection mode, account or inbox list the previous
        // test left behind.
        MailActivity.isSelecting = false;
        MailActivity.mailFolderType = 0;
        MailActivity.inboxType = 0;
        DrameRoApplication.addresser = null;
        DrameRoApplication.inbox = new ArrayList<>();
        AddMailAccountActivity.loginAddresser = null;
        // The IMAP and SMTP ports here must match the two protocol rows added below, or the app's
        // connections reach no server.
        mailServer = new GreenMail(new ServerSetup[]{new ServerSetup(3025, "127.0.0.1", "smtp"),
                new ServerSetup(3143, "127.0.0.1", "imap"), new ServerSetup(3110, "127.0.0.1", "pop3")});
        mailServer.start();
        // GreenMail's setUser takes the email, login and password; the login is the full address,
        // the same string the app's Addresser logs in with.
        user = mailServer.setUser(ACCOUNT, ACCOUNT, PW);
        // Rows are added only after the DBProtocol reset above, so they go into the instance this
        // test uses; ports are given as strings, as the Protocol constructor takes them.
        DBProtocol.getInstance(app).addProtocol(new Protocol("imap", "localhost", "3143", false));
        DBProtocol.getInstance(app).addProtocol(new Protocol("smtp", "localhost", "3025", false));
    }

    @After
    public void stopMail() {
        // mailServer is null if startMail failed before assigning it. The database helper is
        // closed in either case.
        if (mailServer != null) mailServer.stop();
        DBHelper.getInstance(app).close();
    }

    /** Delivers mail number i (subject 邮件i, sent i minutes after a fixed time) to the account's inbox. */
    void deliver(int i) throws Exception {
        // Empty session properties suffice because the message is only assembled here and handed
        // straight to GreenMail's user, never sent through SMTP.
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        m.setFrom(new InternetAddress("sender@localhost"));
        m.setRecipients(MimeMessage.RecipientType.TO, ACCOUNT);
        m.setSubject("邮件" + i, "UTF-8");
        m.setText("正文" + i, "UTF-8");
        // Sent dates rise one minute per number, so deliver(3) is two minutes later than
        // deliver(1); the tests rely on the highest number being newest and listed first.
        m.setSentDate(new Date(1700000000000L + i * 60000L));
        user.deliver(m);
    }

    /** The stored account, opened as the 工作 grid opens it; returns once the first fetch is shown. */
    MailActivity openMailbox() {
        // The account must be in the addresser table and have its mail table before the activity
        // starts, and the preference marks it as the current account.
        Addresser a = new Addresser(ACCOUNT, PW);
        DBAddresser.getInstance().addAddresser(a);
        DBMail.getInstance().createTable(a);
        PreferenceManager.setString(app, "addresser", ACCOUNT);
        Intent intent = LoginUtils.mailboxIntent(app);
        final MailActivity act = Robolectric.buildActivity(MailActivity.class, intent).setup().get();
        // setup runs the lifecycle through resume, but the first fetch finishes later, so the wait
        // needs both the adapter to exist and the loading flag to drop.
        waitFor(() -> act.mailAdapter != null && !act.isLoadingMail);
        return act;
    }

    /**
     * Only checks that the loading flag is down, so it returns at once if the action under test
     * has not yet raised it.
     */
    void waitLoaded(MailActivity act) {
        waitFor(() -> !act.isLoadingMail);
    }

    /** A finger drag on the view from (x1,y1) to (x2,y2), slow enough not to fling. */
    void drag(View v, float x1, float y1, float x2, float y2) {
        // All events share the down time t. Five moves split the path evenly, one second apart: a
        // drag from y 60 to 300 steps 48 pixels per move (108, 156, 204, 252, 300). The up event
        // follows two seconds after the last move.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 7000, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /**
     * Depth-first search that checks a view before its children, and children in index order. It
     * returns the first TextView (buttons included, as Button extends TextView) whose whole text
     * equals text, or null when none does.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the entry with this text in the popup window shown last. */
    void clickPopup(Activity a, String text) {
        // Robolectric's window manager shadow lists every view added as a window, popups included.
        // Searching from the end reaches the newest window first, so a same-text entry in an older
        // window is not clicked.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View found = findText(views.get(i), text);
            if (found != null) {
                found.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no popup entry " + text);
    }
}
