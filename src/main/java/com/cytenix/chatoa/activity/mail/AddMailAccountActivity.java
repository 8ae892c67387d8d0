/*
 * Collects a mail address and password, checks them, and starts a login through
 * LoginUtils.loginPOP3orIMAP whose result comes back as a Message to handler. onClick runs isOk
 * first, which fills account, psd and the static loginAddresser; the later steps and handler all
 * read that shared Addresser. While the login runs, the prompt text is hidden, the progress row is
 * shown and the button is disabled. handleMessage undoes this for any result, then stores and
 * opens the account on SUCCEED or EXIST, opens server settings on FAILED, and finally clears
 * loginAddresser.
 */
package com.cytenix.chatoa.activity.mail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.DrameRoApplication;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.db.DBAddresser;
import com.cytenix.chatoa.db.DBMail;
import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.utils.StringManager;

public class AddMailAccountActivity extends BaseActivity {
    @Bind(R.id.tv_add_mail_account)
    TextView tvAddMailAccount;

    @Bind(R.id.ll_progress_login)
    LinearLayout llProgressLogin;

    @Bind(R.id.et_mail_account)
    EditText etMailAccount;

    @Bind(R.id.delete_mail_account)
    ImageView deleteMailAccount;

    @Bind(R.id.et_mail_psd)
    EditText etMailPsd;

    @Bind(R.id.delete_mail_psd)
    ImageView deleteMailPsd;

    @Bind(R.id.switch_mail_psd)
    CheckBox switchMailPsd;

    @Bind(R.id.btn_mail_login)
    Button btnLogin;

    String account;

    String psd;

    /**
     * Shared between isOk, the login call and handler; it is null after each handled message until
     * isOk builds it again.
     */
    public static Addresser loginAddresser;

    /**
     * These are the what codes for messages sent to handler; SUCCEED falls through into the EXIST
     * branch.
     */
    public static final int SUCCEED = 1;

    public static final int FAILED = 2;

    public static final int EXIST = 3;

    public static final int CANCLE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_add_mail_account);
        ButterKnife.bind(this);
        TitleManager.showTitle(this, 6, "", R.string.space);
        EditTextUtils.visibleDelete(etMailAccount,deleteMailAccount);
        EditTextUtils.visibleDelete(etMailPsd,deleteMailPsd);
        EditTextUtils.setPsdHide(etMailPsd,switchMailPsd);
    }

    @OnClick(R.id.btn_mail_login)
    public void onClick() {
        if(!isOk()){
            return;
        }

        // An address that is already known ends the click here, before the network check and
        // before the progress UI is shown.
        if (LoginUtils.isAccountExists(this, StringManager.getStringByTv(etMailAccount),handler)) {
            return;
        }

        if (!NetManager.isNetworkConnected(this)) {
            return;
        }

        // These three changes are reverted at the top of handleMessage, so every message type,
        // including FAILED and CANCLE, re-enables the button.
        tvAddMailAccount.setVisibility(View.INVISIBLE);
        llProgressLogin.setVisibility(View.VISIBLE);
        btnLogin.setEnabled(false);

        LoginUtils.loginPOP3orIMAP(this, account, psd, handler, loginAddresser);

    }

    /**
     * 检查账号密码是否有效
     *
     * @return
     */
    private boolean isOk() {

        account = StringManager.getStringByTv(etMailAccount);
        psd = StringManager.getStringByTv(etMailPsd);
        if (!StringManager.checkEmail(account)) {
            return false;
        }
        else if (TextUtils.isEmpty(psd)) {
            return false;
        }
        loginAddresser = new Addresser(account, psd);
        return true;
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed on
     * the main thread, so handleMessage runs there and may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tvAddMailAccount.setVisibility(View.VISIBLE);
            llProgressLogin.setVisibility(View.INVISIBLE);
            btnLogin.setEnabled(true);
            btnLogin.setClickable(true);
            switch (msg.what) {
                case AddMailAccountActivity.SUCCEED:
                    DBAddresser.getInstance().addAddresser(loginAddresser);
                    DBMail.getInstance().createTable(loginAddresser);
                    // falls through: a new account is then opened like an existing one
                case AddMailAccountActivity.EXIST:
                    DrameRoApplication.addresser = loginAddresser;
                    PreferenceManager.setString(AddMailAccountActivity.this,
                            "addresser", loginAddresser.account);
                    Intent intent = new Intent(AddMailAccountActivity.this,
                            MailActivity.class);
                    intent.putExtra("userId", loginAddresser.account);
                    intent.putExtra("password", loginAddresser.password);
                    startActivity(intent);
                    break;
                case AddMailAccountActivity.FAILED:
                    Intent settingsIntent = new Intent(AddMailAccountActivity.this,
                            ServerSettingsActivity.class);
                    settingsIntent.putExtra("addresser", loginAddresser);
                    settingsIntent.putExtra("isFromLogin", true);
                    startActivity(settingsIntent);
                    break;
                case CANCLE:
                    DialogManager.closeDialog();
                    break;
            }
            // Runs for any what value, including one that no case matches; the next click rebuilds
            // the Addresser in isOk.
            loginAddresser = null;
        }
    };
}
