/*
 * Drives MailActivity and the screens it starts, end to end, against the GreenMail server set up
 * by MailTestBase. Each test delivers numbered messages, opens the mailbox and then acts through
 * clicks, drags and popups. It checks the outcome in the shared DrameRoApplication.inbox list, in
 * the rows of lvMails and in the per-folder counts DBMail reports. Child 0 of lvMails is a header
 * holding the mark-read and select controls, so inbox index n is shown at child n+1. The folder
 * numbers in the asserts follow what the tests show: deleting counts mail in folder 4, moving to
 * spam in 5, a saved draft in 1 and a sent mail in 2.
 */
package com.cytenix.chatoa.activity.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cytenix.chatoa.DrameRoApplication;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.db.DBMail;
import com.cytenix.chatoa.domain.mail.Mail;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MailboxTest extends MailTestBase {

    /**
     * Reads the subject label of a laid-out child of lvMails. getChildAt counts only visible
     * children, so row must be on screen; row 1 is inbox index 0.
     */
    private static String subjectAt(MailActivity act, int row) {
        return ((TextView) act.lvMails.getChildAt(row).findViewById(R.id.tv_item_mail_subject)).getText().toString();
    }

    @Test
    public void openingTheMailboxLogsInAndShowsTheFirstFetch() throws Exception {
        // All three mails exist before the first fetch. An unread count of 3, in both the title
        // and the database, shows that fetching marks nothing read.
        for (int i = 1; i <= 3; i++) deliver(i);
        MailActivity act = openMailbox();

        assertFalse(act.isFinishing());
        assertEquals(3, DrameRoApplication.inbox.size());
        // Mail 3 has the latest sent date, so it heads both the shared list and the first row
        // after the header.
        assertEquals("邮件3", DrameRoApplication.inbox.get(0).subject);
        assertEquals("邮件3", subjectAt(act, 1));
        assertEquals("3", act.mTvCenterTitleUnread.getText().toString());
        assertEquals(3, DBMail.getInstance().getInboxCountUnread(ACCOUNT));
        assertEquals("localhost", DrameRoApplication.addresser.receiveProtocol.host);
    }

    @Test
    public void aWrongPasswordClosesTheMailbox() {
        // After the password change on the server, the app's login with PW fails. The activity is
        // started straight from credential extras rather than through openMailbox, and the test
        // passes once it finishes itself.
        user.setPassword("other");
        MailActivity act = Robolectric.buildActivity(MailActivity.class,
                new Intent().putExtra("userId", ACCOUNT).putExtra("password", PW)).setup().get();
        waitFor(act::isFinishing);
    }
    @Test
    public void pullingDownFetchesNewerMailAndPullingUpAtTheEndLoadsOlder() throws Exception {
        for (int i = 1; i <= 25; i++) deliver(i);
        MailActivity act = openMailbox();
        // Of 25 mails the first fetch brings 20, newest first, so the oldest shown is mail 6 (25
        // down to 6) and mails 1 to 5 stay unfetched.
        assertEquals(20, DrameRoApplication.inbox.size());
        assertEquals("邮件6", DrameRoApplication.inbox.get(19).subject);

        deliver(26);
        // A downward drag from near the top is the pull to refresh: only the new mail 26 arrives
        // and goes to the front, 20 + 1 = 21.
        drag(act.lvMails, 100, 60, 100, 300);
        waitLoaded(act);
        assertEquals(21, DrameRoApplication.inbox.size());
        assertEquals("邮件26", DrameRoApplication.inbox.get(0).subject);
        assertEquals("邮件26", subjectAt(act, 1));

        // The list is scrolled to its second-last position, then measured and laid out again at
        // its own size, so the rows near the end become its visible children before the upward
        // drag.
        act.lvMails.setSelection(act.lvMails.getCount() - 2);
        act.lvMails.measure(View.MeasureSpec.makeMeasureSpec(act.lvMails.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(act.lvMails.getHeight(), View.MeasureSpec.EXACTLY));
        act.lvMails.layout(act.lvMails.getLeft(), act.lvMails.getTop(), act.lvMails.getRight(), act.lvMails.getBottom());
        drag(act.lvMails, 100, 300, 100, 100);
        waitLoaded(act);
        // Loading older mail brings the five left (mail 5 down to mail 1), 21 + 5 = 26. With
        // nothing left, the footer, the adapter's last position, shows the no-more text.
        assertEquals(26, DrameRoApplication.inbox.size());
        assertEquals("邮件1", DrameRoApplication.inbox.get(25).subject);
        TextView footer = (TextView) act.lvMails.getAdapter().getView(act.lvMails.getCount() - 1, null, act.lvMails);
        assertEquals(act.getString(R.string.mail_no_more), footer.getText().toString());
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    @Test
    public void theDrawerSwitchesBetweenTheSixFolders() throws Exception {
        deliver(1);
        deliver(2);
        MailActivity act = openMailbox();
        Mail spam = DrameRoApplication.inbox.get(0);
        // Only the database copy becomes type 5. setFolderMailCount recounts, so the drawer's spam
        // counter reads 1 while the in-memory list is unchanged.
        spam.type = 5;
        DBMail.getInstance().updateMailType(DrameRoApplication.addresser, spam);
        act.setFolderMailCount();
        assertEquals("1", act.tvDrawerSpamCount.getText().toString());

        // The title's left icon opens the drawer. Each entry of items, tried from 5 down to 0,
        // sets mailFolderType to its own index and closes the drawer; the loop ends on the inbox.
        act.findViewById(R.id.img_left_title_inbox).performClick();
        assertTrue(act.mDrawaerLayout.isDrawerOpen(android.view.Gravity.LEFT));
        for (int folder = 5; folder >= 0; folder--) {
            act.items[folder].performClick();
            waitLoaded(act);
            assertEquals(folder, MailActivity.mailFolderType);
            assertFalse(act.mDrawaerLayout.isDrawerOpen(android.view.Gravity.LEFT));
        }
        assertEquals(act.getString(R.string.mail_inbox), act.mTvCenterTitle.getText().toString());
        waitFor(() -> DrameRoApplication.inbox.size() == 1); // the inbox refills from the database on a worker thread
        waitLoaded(act);
        // Mail 2 now has type 5, so only mail 1 stays in the inbox.
        assertEquals("邮件1", DrameRoApplication.inbox.get(0).subject);

        // The spam entry lists mail 2 and leaves the list's updataEnable flag off.
        act.mRlDrawerSpamItem.performClick();
        assertEquals(act.getString(R.string.mail_spam), act.mTvCenterTitle.getText().toString());
        assertEquals("邮件2", DrameRoApplication.inbox.get(0).subject);
        assertFalse(act.lvMails.updataEnable);
    }

    @Test
    public void markAllReadAndSelectMode() throws Exception {
        for (int i = 1; i <= 3; i++) deliver(i);
        MailActivity act = openMailbox();
        View header = act.lvMails.getChildAt(0);

        // The header's right control enters select mode and shows the selecting title bar. The
        // left control, clicked while selecting, marks nothing read, as the unread count of 3
        // shows.
        header.findViewById(R.id.lv_right).performClick();
        assertTrue(MailActivity.isSelecting);
        assertEquals(View.VISIBLE, act.mRlTitleSelecting.getVisibility());
        header.findViewById(R.id.lv_left).performClick();
        assertEquals(3, DBMail.getInstance().getInboxCountUnread(ACCOUNT));
        // Child 2 is inbox index 1. In select mode the click toggles isSelected instead of opening
        // the mail, and the title counts one.
        act.lvMails.performItemClick(act.lvMails.getChildAt(2), 2, 0);
        assertTrue(DrameRoApplication.inbox.get(1).isSelected);
        assertEquals("已经选择1封", act.mTvCenterTitleSelected.getText().toString());
        // Select-all counts all three and turns its own label into cancel-select-all. The back
        // press then leaves select mode and clears the selection, as index 1 shows.
        act.mTvRightTitleSelectedAll.performClick();
        idle();
        assertEquals("已经选择3封", act.mTvCenterTitleSelected.getText().toString());
        assertEquals(act.getString(R.string.cancle_select_all), act.mTvRightTitleSelectedAll.getText().toString());
        act.onBackPressed();
        assertFalse(MailActivity.isSelecting);
        assertFalse(DrameRoApplication.inbox.get(1).isSelected);
        assertEquals(View.INVISIBLE, act.mRlTitleSelecting.getVisibility());

        // Outside select mode the same left control marks every mail read, so the unread count
        // drops to 0 and the unread title is cleared.
        header.findViewById(R.id.lv_left).performClick();
        assertEquals(0, DBMail.getInstance().getInboxCountUnread(ACCOUNT));
        assertEquals("", act.mTvCenterTitleUnread.getText().toString());
    }

    @Test
    public void swipeMenuDeletesToTheDeletedFolderThenForGoodAndMoves() throws Exception {
        for (int i = 1; i <= 3; i++) deliver(i);
        MailActivity act = openMailbox();
        // Row 1 holds mail 3. A drag at the row's vertical middle from x 250 to 50 scrolls the row
        // open (scrollX above 0) to show its menu buttons.
        View row = act.lvMails.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        drag(act.lvMails, 250, y, 50, y);
        assertTrue(row.getScrollX() > 0);
        // Delete in the inbox moves the mail rather than erasing it: two mails stay in the inbox
        // and folder 4 counts one.
        findText(row, act.getString(R.string.mail_delete)).performClick();
        assertEquals(2, DrameRoApplication.inbox.size());
        assertEquals(1, DBMail.getInstance().getCount(ACCOUNT, 4));

        // The new row 1 is mail 2. Its more button opens a popup whose spam entry moves it to
        // folder 5, leaving mail 1 alone in the inbox.
        findText(act.lvMails.getChildAt(1), act.getString(R.string.mail_more)).performClick();
        clickPopup(act, act.getString(R.string.mail_move_spam));
        assertEquals(1, DBMail.getInstance().getCount(ACCOUNT, 5));
        assertEquals("邮件1", DrameRoApplication.inbox.get(0).subject);

        // The deleted folder lists mail 3; deleting it there empties folder 4, while
        // getExtremeDeleteMail with 7 still returns it.
        act.mRlDrawerMaildeleteItem.performClick();
        idle();
        assertEquals("邮件3", DrameRoApplication.inbox.get(0).subject);
        findText(act.lvMails.getChildAt(1), act.getString(R.string.mail_delete)).performClick();
        assertEquals(0, DBMail.getInstance().getCount(ACCOUNT, 4));
        assertEquals("邮件3", DBMail.getInstance().getExtremeDeleteMail(DrameRoApplication.addresser, 7).subject);

        // Back in the inbox, a pull to refresh still leaves only mail 1, so mails removed or moved
        // locally are not fetched again from the server.
        act.mRlDrawerInboxItem.performClick();
        waitLoaded(act);
        drag(act.lvMails, 100, 60, 100, 300);
        waitLoaded(act);
        assertEquals(1, DrameRoApplication.inbox.size());
    }

    @Test
    public void openingAMailShowsItAndMarksItRead() throws Exception {
        deliver(1);
        MailActivity act = openMailbox();
        // Row 1 is inbox index 0, and that index travels as position in the intent started for a
        // result.
        act.lvMails.performItemClick(act.lvMails.getChildAt(1), 1, 0);
        Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(0, intent.getIntExtra("position", -1));

        // Robolectric does not start the detail screen itself, so it is built from the captured
        // intent. Opening shows the mail, sets RESULTCODE_MAILDETAILS as its result and marks the
        // mail read in the database.
        MailDetailsActivity details = Robolectric.buildActivity(MailDetailsActivity.class, intent).setup().get();
        assertEquals("邮件1", ((TextView) details.findViewById(R.id.tv_details_subject)).getText().toString());
        assertEquals("正文1", ((TextView) details.findViewById(R.id.tv_details_content)).getText().toString());
        assertEquals(MailActivity.RESULTCODE_MAILDETAILS, shadowOf(details).getResultCode());
        assertEquals(0, DBMail.getInstance().getInboxCountUnread(ACCOUNT));
        // Handing that result back makes MailActivity recount its inbox label, which shows no
        // number once nothing is unread.
        act.onActivityResult(1, MailActivity.RESULTCODE_MAILDETAILS, null);
        assertEquals("", act.mTvInboxCount.getText().toString());
    }

    @Test
    public void writingSendsThroughSmtpAndADraftOpensAgainForSending() throws Exception {
        MailActivity act = openMailbox();
        // The plus icon opens a popup whose 写邮件 entry starts WriteMailActivity for a result.
        act.mImgvRightTitlePlus.performClick();
        idle();
        clickPopup(act, "写邮件");
        Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
        WriteMailActivity write = Robolectric.buildActivity(WriteMailActivity.class, intent).setup().get();
        write.etTo.setText("friend@localhost");
        write.etSubject.setText("周报");
        write.etContent.setText("本周完成");
        // Saving as a draft stores the mail in folder 1 without sending anything.
        write.findViewById(R.id.btn_write_draft).performClick();
        assertEquals(1, DBMail.getInstance().getCount(ACCOUNT, 1));

        // The draft folder's row 1 reopens the saved mail with its fields filled. The title's
        // right button sends it over SMTP, and the screen finishes once sending ends.
        act.mRlDrawerDraftItem.performClick();
        act.lvMails.performItemClick(act.lvMails.getChildAt(1), 1, 0);
        intent = shadowOf(act).getNextStartedActivityForResult().intent;
        WriteMailActivity draft = Robolectric.buildActivity(WriteMailActivity.class, intent).setup().get();
        assertEquals("周报", draft.etSubject.getText().toString());
        draft.findViewById(R.id.tv_title_right).performClick();
        waitFor(draft::isFinishing);

        // GreenMail got exactly one message, with the typed subject and recipient. The mail moved
        // from folder 1 to folder 2, and the draft list now shown is empty.
        javax.mail.internet.MimeMessage[] got = mailServer.getReceivedMessages();
        assertEquals(1, got.length);
        assertEquals("周报", got[0].getSubject());
        assertEquals("friend@localhost", got[0].getAllRecipients()[0].toString());
        assertEquals(0, DBMail.getInstance().getCount(ACCOUNT, 1));
        assertEquals(1, DBMail.getInstance().getCount(ACCOUNT, 2));
        assertEquals(0, DrameRoApplication.inbox.size());
    }
    @Test
    public void theTitlePopupFiltersTheInbox() throws Exception {
        deliver(1);
        deliver(2);
        MailActivity act = openMailbox();
        Mail read = DrameRoApplication.inbox.get(0);
        // Mail 2, at the front, is marked read in the database, leaving mail 1 as the only unread
        // one.
        read.isSeen = true;
        DBMail.getInstance().updateMailRead(DrameRoApplication.addresser, read);

        // The centre title opens a filter popup. 未读邮件 keeps only the unread mail and turns
        // updataEnable off; 全部邮件 brings both mails back with loadEnable on.
        act.mRlCenterTitleInbox.performClick();
        idle();
        clickPopup(act, "未读邮件");
        assertEquals(1, DrameRoApplication.inbox.size());
        assertEquals("邮件1", DrameRoApplication.inbox.get(0).subject);
        assertEquals("未读邮件", act.mTvCenterTitle.getText().toString());
        assertFalse(act.lvMails.updataEnable);

        act.mRlCenterTitleInbox.performClick();
        idle();
        clickPopup(act, "全部邮件");
        assertEquals(2, DrameRoApplication.inbox.size());
        assertTrue(act.lvMails.loadEnable);
    }
}
