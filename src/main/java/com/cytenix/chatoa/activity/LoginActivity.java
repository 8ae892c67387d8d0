package com.cytenix.chatoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.dramero.ChatSDK;
import com.dramero.DrameRoCallBack;
import com.dramero.util.MD5Util;
import com.dramero.util.ResultState;

/**
 * The login screen, and the program's start. It connects the chat client first (the licence is
 * checked there), then on a worker thread logs in to the OA server, loads the user's permissions,
 * loads the stored contacts, syncs their changes, joins the groups, and opens the main screen. Every failure is shown on
 * the screen.
 */
public class LoginActivity extends BaseActivity {

    private EditText accountEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private TextView messageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountEditText = (EditText) findViewById(R.id.et_account);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        messageTextView = (TextView) findViewById(R.id.tv_login_message);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        final String account = accountEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showMessage("请输入账号和密码", true);
            return;
        }
        loginButton.setEnabled(false);
        showMessage("正在登录...", false);
        if (ChatSDK.Instance().isLogined()) {
            // Still connected (the OA session ended): only the server login is renewed.
            loginServer(account, password);
            return;
        }
        // The client's login info carries the password's MD5, as loginServer sets it.
        ChatSDK.Instance().login(account, MD5Util.getMD5(password), new DrameRoCallBack() {
            @Override
            public void onSuccess() {
                loginServer(account, password);
            }

            @Override
            public void onError(int code, String message) {
                showMessage(message, true);
            }
        });
    }

    private void loginServer(final String account, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultState state = ChatSDK.Instance().loginServer(account, password);
                if (state.getState()) {
                    state = ChatSDK.Instance().getPermissionListFromServer();
                }
                String error = state.getState() ? null : state.getErrInfo();
                if (error == null) {
                    // The sync is incremental: it merges the changes into the contacts stored by the last login.
                    ChatSDK.Instance().initializeContacts2DB();
                    ChatSDK.Instance().initializeFriends2DB();
                    ChatSDK.Instance().initializeBlacks2DB();
                    ChatSDK.Instance().initializeGroups2DB();
                    ChatSDK.Instance().initializeDeparts2DB();
                    if (ChatSDK.Instance().Async(false)) {
                        ChatSDK.Instance().joinGroups();
                    } else {
                        error = "同步通讯录失败";
                    }
                }
                if (error != null) {
                    // Disconnect, so that the next try connects afresh.
                    ChatSDK.Instance().logout(null);
                    showMessage(error, true);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    }
                });
            }
        }).start();
    }

    private void showMessage(final String message, final boolean failed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageTextView.setText(message);
                messageTextView.setTextColor(getResources().getColor(failed ? R.color.login_error : R.color.login_info));
                loginButton.setEnabled(failed);
            }
        });
    }
}
