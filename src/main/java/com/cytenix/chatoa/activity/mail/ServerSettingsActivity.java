/*
 * Lets the user edit an email account's incoming and outgoing server settings, check them by
 * logging in, and store them. onCreate takes the account from the intent, adds delete icons to the
 * edit rows and fills the form. Confirm validates the form, copies it into addresser through
 * setProtocol and starts LoginUtils.login, which reports back through handler. On success the
 * handler either adds the account and opens MailActivity, or updates the stored protocols and
 * closes.
 */
package com.cytenix.chatoa.activity.mail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cytenix.chatoa.DrameRoApplication;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.db.DBAddresser;
import com.cytenix.chatoa.db.DBMail;
import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.domain.mail.Protocol;
import com.cytenix.chatoa.utils.StringManager;

/**
 * 接收类型及服务器
 */

public class ServerSettingsActivity extends BaseActivity {

    @Bind(R.id.tv_receive_type)
    TextView tvReceiveType;
    @Bind(R.id.et_receive_server)
    EditText etReceiveServer;
    @Bind(R.id.et_receive_account)
    EditText etReceiveAccount;
    @Bind(R.id.et_receive_password)
    EditText etReceivePassword;
    @Bind(R.id.et_receive_port)
    EditText etReceivePort;
    @Bind(R.id.cb_receive_ssl)
    CheckBox cbReceiveSsl;
    @Bind(R.id.ll_receive_server)
    LinearLayout llReceiveServer;
    @Bind(R.id.send_server_name)
    TextView sendServerName;
    @Bind(R.id.et_send_server)
    EditText etSendServer;
    @Bind(R.id.et_send_account)
    EditText etSendAccount;
    @Bind(R.id.et_send_password)
    EditText etSendPassword;
    @Bind(R.id.et_send_port)
    EditText etSendPort;
    @Bind(R.id.cb_send_ssl)
    CheckBox cbSendSsl;
    @Bind(R.id.ll_send_server)
    LinearLayout llSendServer;
    @Bind(R.id.tv_title_right)
    TextView tvTitleRight;

    /**
     * Edited in place: setProtocol overwrites its protocols, account and password before login,
     * and the same object is then written to the database.
     */
    Addresser addresser;
    /**
     * Read from the intent, false when absent; when true, a successful login always takes the path
     * that adds the account.
     */
    boolean isFromLogin;
    /**
     * The account the screen was opened with; a confirm with another account adds that account.
     */
    String openedAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_server_settings);
        ButterKnife.bind(this);

        Intent intent = this.getIntent();
        isFromLogin = intent.getBooleanExtra("isFromLogin", false);
        // The intent must carry an addresser extra, because its account is dereferenced right
        // away. openedAccount keeps the value from before any edit, since setProtocol later
        // overwrites addresser.account.
        addresser = intent.getParcelableExtra("addresser");
        openedAccount = addresser.account;

        TitleManager.showTitle(this, 2, StringManager.getString(R.string.server_settings),
                R.string.cancle, R.string.confirm);
        visibleDelete();
        initView();
    }

    private void initView() {
        // Protocol fields keep their layout defaults when a protocol is null; the account and
        // password below are filled either way, on both the receive and the send side.
        if (addresser.receiveProtocol != null) {
            tvReceiveType.setText(addresser.receiveProtocol.getName());
            etReceiveServer.setText(addresser.receiveProtocol.getHost());
            etReceivePort.setText(addresser.receiveProtocol.getPort());
            cbReceiveSsl.setChecked(addresser.receiveProtocol.isSsl());
        }
        if (addresser.sendProtocol != null) {
            etSendServer.setText(addresser.sendProtocol.getHost());
            etSendPort.setText(addresser.sendProtocol.getPort());
            cbSendSsl.setChecked(addresser.sendProtocol.isSsl());
        }
        etReceiveAccount.setText(addresser.getAccount());
        etReceivePassword.setText(addresser.getPassword());
        etSendAccount.setText(addresser.getAccount());
        etSendPassword.setText(addresser.getPassword());
    }

    private void visibleDelete() {
        // Skips the first and last child of the receive list; with 6 children, i runs from 1 to 4.
        // The same index is used on the send list, so both layouts must match. Each row must be a
        // LinearLayout whose second child is a RelativeLayout holding the EditText and then its
        // ImageView, or a cast fails.
        for (int i = 1; i < llReceiveServer.getChildCount() - 1; i++) {
            RelativeLayout receiveRow = (RelativeLayout) ((LinearLayout) llReceiveServer.getChildAt(i)).getChildAt(1);
            EditTextUtils.visibleDelete((EditText) receiveRow.getChildAt(0), (ImageView) receiveRow.getChildAt(1));

            RelativeLayout sendRow = (RelativeLayout) ((LinearLayout) llSendServer.getChildAt(i)).getChildAt(1);
            EditTextUtils.visibleDelete((EditText) sendRow.getChildAt(0), (ImageView) sendRow.getChildAt(1));
        }
    }

    @OnClick({R.id.tv_receive_type, R.id.tv_title_right, R.id.tv_title_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_receive_type:
                PopupUtils.showPopupWindowServerType(this, tvReceiveType);
                break;
            case R.id.tv_title_right:
                // setProtocol runs only after checkData passes, so addresser changes only from a
                // complete form. The button stays unclickable until the handler answers, so no
                // second login starts meanwhile.
                if (checkData()) {
                    setProtocol();
                    DialogManager.showProgressDialog(this, "正在验证中");
                    tvTitleRight.setClickable(false);
                    tvTitleRight.setTextColor(getResources().getColor(R.color.btn_unclickable));
                    LoginUtils.login(this,addresser,handler);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created without a Looper on the thread that builds the activity, so handleMessage runs there
     * and may touch the views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The button and dialog are reset before the result is read, so a failed login also
            // leaves the form usable again; on failure nothing else changes.
            tvTitleRight.setClickable(true);
            tvTitleRight.setTextColor(getResources().getColor(R.color.blue));
            DialogManager.closeProgressDialog();
            // msg.obj must be a Boolean; any other type or null throws here.
            boolean isSuccess = (boolean) msg.obj;
            if (isSuccess) {
                // Coming from login, or with another account typed, the account is stored, opened in
                // MailActivity, saved as "addresser" and given a mail table. Otherwise the password
                // and protocols are updated, the open mailbox uses them and the screen closes.
                if (isFromLogin || !addresser.account.equals(openedAccount)) {
                    DBAddresser.getInstance().addAddresser(addresser);
                    // This branch does not call finish(), unlike the update branch.
                    Intent intent = new Intent(ServerSettingsActivity.this, MailActivity.class);
                    intent.putExtra("userId", addresser.account);
                    intent.putExtra("password", addresser.password);
                    startActivity(intent);
                    PreferenceManager.setString(ServerSettingsActivity.this, "addresser", addresser.account);
                    DBMail.getInstance().createTable(addresser);
                } else {
                    DBAddresser.getInstance().updateAddresserProtocol(addresser);
                    DrameRoApplication.addresser = addresser;
                    finish();
                }

            }
        }
    };

    /**
     * New Protocol objects replace the old ones on every confirm. The send name is always the SMTP
     * string; the receive name is the chosen type's text. The typed account and password are the
     * ones checked and stored.
     */
    private void setProtocol() {
        Protocol receiveProtocol = new Protocol();
        Protocol sendProtocol = new Protocol();

        receiveProtocol.name = StringManager.getStringByTv(tvReceiveType);
        receiveProtocol.host = StringManager.getStringByTv(etReceiveServer);
        receiveProtocol.port = StringManager.getStringByTv(etReceivePort);
        receiveProtocol.ssl = cbReceiveSsl.isChecked();

        sendProtocol.name = StringManager.getString(R.string.smtp);
        sendProtocol.host = StringManager.getStringByTv(etSendServer);
        sendProtocol.port = StringManager.getStringByTv(etSendPort);
        sendProtocol.ssl = cbSendSsl.isChecked();

        addresser.receiveProtocol = receiveProtocol;
        addresser.sendProtocol = sendProtocol;
        // Only the receive-side account and password are stored; the send-side fields are
        // validated in checkData but not read here.
        addresser.account = StringManager.getStringByTv(etReceiveAccount);
        addresser.password = StringManager.getStringByTv(etReceivePassword);
    }

    public boolean checkData() {
        // Checks stop at the first failing pair and return false; all four emptiness pairs are
        // tested before either email form. For example, a filled receive account with an empty
        // send account fails at the second check.
        if (isEmpty(etReceiveServer, etSendServer)) {
            return false;
        } else if (isEmpty(etReceiveAccount, etSendAccount)) {
            return false;
        } else if (isEmpty(etReceivePassword, etSendPassword)) {
            return false;
        } else if (isEmpty(etReceivePort, etSendPort)) {
            return false;
        } else if (!StringManager.checkEmail(etReceiveAccount) || !StringManager.checkEmail(etSendAccount)) {
            return false;
        }
        return true;
    }

    public boolean isEmpty(TextView tv1, TextView tv2) {
        if (StringManager.isEmpty(tv1) || StringManager.isEmpty(tv2)) {
            return true;
        }
        return false;
    }
}
