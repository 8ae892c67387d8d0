/*
 * Covers the external mail account flow against a local mail server and the OA server. Adding an
 * account looks up its servers by domain, or falls back to a manual server-settings screen when
 * none match. The mailbox's plus menu opens each settings screen, and the sender name and servers
 * stored in DBAddresser shape outgoing mail. The company mailbox is fetched and saved through the
 * OA server with a DES-encrypted password. Within a test, DBAddresser rows and the "addresser"
 * preference carry state from one step to the next.
 */
package com.cytenix.chatoa.activity.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cytenix.chatoa.DrameRoApplication;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.MainActivity;
import com.cytenix.chatoa.db.DBAddresser;
import com.cytenix.chatoa.db.DBMail;
import com.cytenix.chatoa.db.DBProtocol;
import com.cytenix.chatoa.domain.AppEntity;
import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.domain.mail.Protocol;
import com.dramero.ChatSDK;
import com.dramero.bean.Permission;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class MailAccountTest extends MailTestBase {

    /**
     * peek leaves the intent queued while waiting for it to appear; get then takes it off, so
     * successive calls return successive intents.
     */
    private Intent next(android.app.Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private AddMailAccountActivity login(String account, String password) {
        AddMailAccountActivity add = Robolectric.buildActivity(AddMailAccountActivity.class).setup().get();
        add.etMailAccount.setText(account);
        add.etMailPsd.setText(password);
        add.btnLogin.performClick();
        idle();
        return add;
    }

    @Test
    public void addingAnAccountFindsItsServersByDomainAndOpensTheMailbox() {
        // The account's domain matches stored protocol rows, so login goes straight to the mailbox
        // with the typed credentials.
        Intent intent = next(login(ACCOUNT, PW));
        assertEquals(MailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ACCOUNT, intent.getStringExtra("userId"));
        assertEquals(PW, intent.getStringExtra("password"));
        Addresser stored = DBAddresser.getInstance().getAddresser(ACCOUNT);
        assertEquals("3143", stored.receiveProtocol.port);
        assertEquals("3025", stored.sendProtocol.port);
        // A newly added account starts with no cached mail in folder 0.
        assertEquals(0, DBMail.getInstance().getCount(ACCOUNT, 0));
        // The preference records the last account added; the work grid later uses it to open that
        // mailbox directly.
        assertEquals(ACCOUNT, PreferenceManager.getString(app, "addresser"));

        // Adding an account that is already stored asks for confirmation; the positive button
        // carries on to the mailbox.
        AddMailAccountActivity again = login(ACCOUNT, PW);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ACCOUNT, next(again).getStringExtra("userId"));
    }

    @Test
    public void anAccountWithoutKnownServersIsSetUpInServerSettingsAndReadByPop3() throws Exception {
        // This domain has no protocol rows, so login routes to server settings with isFromLogin
        // set, even though the typed password is wrong.
        String other = "who@elsewhere.example";
        mailServer.setUser(other, other, PW);
        // One message is delivered beforehand so reading the inbox over POP3 can be checked
        // afterwards.
        mailServer.getUserManager().getUser(other).deliver(GreenMailUtil.createTextEmail(other, "boss@localhost",
                "POP3邮件", "正文", mailServer.getPop3().getServerSetup()));
        Intent intent = next(login(other, "mistyped"));
        assertEquals(ServerSettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isFromLogin", false));

        ServerSettingsActivity settings = Robolectric.buildActivity(ServerSettingsActivity.class, intent).setup().get();
        assertEquals(other, settings.etSendAccount.getText().toString());
        settings.findViewById(R.id.tv_receive_type).performClick();
        idle();
        clickPopup(settings, "pop3");
        settings.etReceiveServer.setText("localhost");
        // With this receive port the check fails, so saving must neither start an activity nor
        // keep the settings.
        settings.etReceivePort.setText("3144");
        settings.etSendServer.setText("localhost");
        settings.etSendPort.setText("3025");
        settings.tvTitleRight.performClick();
        // The save button is not clickable while the check runs; waiting for it to become
        // clickable again means the failed check is done.
        waitFor(() -> settings.tvTitleRight.isClickable());
        assertNull(shadowOf(settings).peekNextStartedActivity());

        settings.etReceivePort.setText("3110");
        settings.etReceivePassword.setText(PW); // the password corrected here is checked and kept
        settings.etSendPassword.setText(PW);
        idle();
        settings.tvTitleRight.performClick();
        Intent mailbox = next(settings);
        assertEquals(other, mailbox.getStringExtra("userId"));
        assertEquals(PW, mailbox.getStringExtra("password"));
        // The stored password is the one corrected on this screen, not the mistyped login
        // password.
        assertEquals(PW, DBAddresser.getInstance().getAddresser(other).password);
        assertEquals("pop3", DBAddresser.getInstance().getAddresser(other).receiveProtocol.name);
        MailActivity act = Robolectric.buildActivity(MailActivity.class, mailbox).setup().get();
        // The inbox is read only after the adapter exists and loading has stopped.
        waitFor(() -> act.mailAdapter != null && !act.isLoadingMail);
        assertFalse(act.isFinishing());
        assertEquals("POP3邮件", DrameRoApplication.inbox.get(0).subject);

        // A second settings screen built from the same login intent shows that the left title
        // button cancels by finishing.
        ServerSettingsActivity cancel = Robolectric.buildActivity(ServerSettingsActivity.class, intent).setup().get();
        cancel.findViewById(R.id.tv_title_left).performClick();
        assertTrue(cancel.isFinishing());
    }

    @Test
    public void thePlusMenuChangesServersAndSenderNameThatNewMailCarries() throws Exception {
        MailActivity act = openMailbox();
        // Each pair is a menu label and the simple name of the activity it should start, all in
        // this test's package.
        String[][] entries = {{"写邮件", "WriteMailActivity"}, {"添加账户", "AddMailAccountActivity"},
                {"已删除邮件设置", "DeletedEmailSettingsActivity"}, {"公司邮箱", "EditMailActivity"}};
        for (String[] entry : entries) {
            // The popup is reopened for each label.
            act.mImgvRightTitlePlus.performClick();
            idle();
            clickPopup(act, entry[0]);
            assertEquals(getClass().getPackage().getName() + "." + entry[1],
                    shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        }
        act.mImgvRightTitlePlus.performClick();
        idle();
        clickPopup(act, "服务器设置");
        ServerSettingsActivity settings = Robolectric.buildActivity(ServerSettingsActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        assertEquals("localhost", settings.etReceiveServer.getText().toString());
        user.setPassword("changed"); // the password typed here is checked and kept
        settings.etReceivePassword.setText("changed");
        settings.etSendPassword.setText("changed");
        settings.etSendServer.setText("127.0.0.1");
        settings.tvTitleRight.performClick();
        // Saved from the mailbox menu, settings just finish rather than opening another mailbox.
        waitFor(settings::isFinishing);
        assertEquals("127.0.0.1", DBAddresser.getInstance().getAddresser(ACCOUNT).sendProtocol.host);
        assertEquals("changed", DBAddresser.getInstance().getAddresser(ACCOUNT).password);

        idle();
        act.mImgvRightTitlePlus.performClick();
        idle();
        clickPopup(act, "发件人名称");
        AddresserNameActivity name = Robolectric.buildActivity(AddresserNameActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        // Saving is disabled until a name is typed.
        assertFalse(name.tvTitleRight.isClickable());
        name.EdName.setText("张三");
        assertTrue(name.tvTitleRight.isClickable());
        name.tvTitleRight.performClick();
        assertEquals("张三", DBAddresser.getInstance().getAddresser(ACCOUNT).name);

        WriteMailActivity write = Robolectric.buildActivity(WriteMailActivity.class).setup().get();
        write.etTo.setText("friend@localhost");
        write.etSubject.setText("你好");
        write.findViewById(R.id.tv_title_right).performClick();
        waitFor(write::isFinishing);
        // The first message the local server received carries the stored sender name as the
        // personal part of its From address.
        javax.mail.internet.InternetAddress from =
                (javax.mail.internet.InternetAddress) mailServer.getReceivedMessages()[0].getFrom()[0];
        assertEquals("张三", from.getPersonal());
        assertEquals(ACCOUNT, from.getAddress());

        mailServer.setUser("second@localhost", "second@localhost", PW); // an account typed here is added
        act.mImgvRightTitlePlus.performClick();
        idle();
        clickPopup(act, "服务器设置");
        ServerSettingsActivity other = Robolectric.buildActivity(ServerSettingsActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        for (EditText field : new EditText[]{other.etReceiveAccount, other.etSendAccount}) {
            field.setText("second@localhost");
        }
        other.etReceivePassword.setText(PW);
        other.etSendPassword.setText(PW);
        other.tvTitleRight.performClick();
        // Typing a different account into settings opens that account's mailbox. The first
        // account's stored password is unchanged, and the preference moves to the new one.
        assertEquals("second@localhost", next(other).getStringExtra("userId"));
        assertEquals("changed", DBAddresser.getInstance().getAddresser(ACCOUNT).password);
        assertEquals(PW, DBAddresser.getInstance().getAddresser("second@localhost").password);
        assertEquals("second@localhost", PreferenceManager.getString(app, "addresser"));
    }

    @Test
    public void theCompanyMailboxIsReadAndSavedThroughTheOaServer() throws Exception {
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("XXXXXXXX".getBytes(StandardCharsets.UTF_8))));
        String pass = Base64.encodeToString(des.doFinal(PW.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        // The setting reply and the save reply are both registered before the screen opens and
        // fetches the setting.
        doc("/dramero_admin/mail/outmail/getDefaultOutMailSetting", "{\"success\":true,\"msg\":\"\",\"obj\":{"
                + "\"setId\":\"7\",\"accountName\":\"公司\",\"mailAddress\":\"" + ACCOUNT + "\",\"mailPass\":\"" + pass
                + "\",\"smtpHost\":\"localhost\",\"smtpPort\":25,\"popHost\":\"localhost\",\"popPort\":110}}");
        doc("/dramero_admin/mail/outmail/setDefaultOutMailSetting", "{\"success\":true,\"msg\":\"\",\"obj\":null}");
        EditMailActivity edit = Robolectric.buildActivity(EditMailActivity.class).setup().get();
        waitFor(() -> edit.etMailPsd.getText().toString().equals(PW));
        assertEquals("公司", edit.etMailName.getText().toString());

        // A wrong password fails the mail check with a toast and sends nothing to the OA server.
        edit.etMailPsd.setText("wrong");
        edit.btnLogin.performClick();
        waitFor(() -> "邮箱或密码不正确".equals(ShadowToast.getTextOfLatestToast()));

        edit.etMailName.setText("公司邮箱");
        edit.etMailPsd.setText(PW);
        idle();
        edit.btnLogin.performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改公网邮箱成功", ShadowToast.getTextOfLatestToast());
        java.util.Map<String, String> form = server.last("/dramero_admin/mail/outmail/setDefaultOutMailSetting").form;
        assertEquals("7", form.get("setId"));
        assertEquals("公司邮箱", form.get("mailUserName"));
        assertEquals(PW, form.get("mailPassword"));
        // The saved ports are the ones the successful check used, not the 25 and 110 from the
        // fetched setting.
        assertEquals("3143", form.get("imapPort"));
        assertEquals("3025", form.get("stmpPort"));
    }

    @Test
    public void theWorkGridOpensTheStoredMailboxOrAddingAnAccount() {
        loginServer("u1");
        // This permission id puts the external mail tile in the work grid; its position is then
        // found by name rather than assumed.
        ChatSDK.getPermissionId2permissionMap().put("1520", new Permission());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.gv_work);
        int pos = 0;
        while (!"外网邮件".equals(((AppEntity) grid.getAdapter().getItem(pos)).name)) pos++;
        // With no stored account the tile opens the add-account screen; after an account and the
        // preference are stored, the same tile opens that mailbox with its saved password.
        grid.performItemClick(null, pos, 0);
        assertEquals(AddMailAccountActivity.class.getName(), next(main).getComponent().getClassName());

        DBAddresser.getInstance().addAddresser(new Addresser(ACCOUNT, PW));
        PreferenceManager.setString(app, "addresser", ACCOUNT);
        grid.performItemClick(null, pos, 0);
        Intent intent = next(main);
        assertEquals(MailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PW, intent.getStringExtra("password"));
    }

    @Test
    public void protocolRowsAreFoundByTheAddressDomain() {
        // A known domain has two SMTP rows: the first is plain on port 25 and the second uses SSL.
        List<Protocol> smtp = DBProtocol.getInstance(app).selectSMTP("a@qq.com");
        assertEquals(2, smtp.size());
        assertEquals("smtp.qq.com", smtp.get(0).host);
        assertEquals("25", smtp.get(0).port);
        assertTrue(smtp.get(1).ssl);
        List<Protocol> receive = DBProtocol.getInstance(app).selectPOP3orIMAP("b@163.com");
        assertEquals("imap", receive.get(0).name);
        assertEquals("993", receive.get(1).port);
        // An address with nothing after @ yields null, not an empty list.
        assertNull(DBProtocol.getInstance(app).selectSMTP("c@"));
        // After one imap row for localhost is added, the account's domain matches exactly that one
        // row.
        assertTrue(DBProtocol.getInstance(app).addProtocol(new Protocol("imap", "localhost", "3143", false)));
        assertEquals(1, DBProtocol.getInstance(app).selectPOP3orIMAP(ACCOUNT).size());
    }
}
