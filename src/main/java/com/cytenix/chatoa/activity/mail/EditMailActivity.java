/*
 * Lets the user edit the default external mail account stored on the OA server. onCreate binds the
 * views and wires the clear icons and the show-password checkbox. It then fetches the current
 * setting on a worker thread, decrypts the password and fills the three text fields on the UI
 * thread. onClick reads the fields back, shows a progress dialog the user cannot cancel, and on
 * another worker validates the input, asks LoginUtils for the incoming and SMTP host and port, and
 * posts them to setDefaultOutMailSetting. Each outcome dismisses the dialog and shows a toast;
 * only success finishes the activity.
 */
package com.cytenix.chatoa.activity.mail;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.domain.mail.Protocol;
import com.cytenix.chatoa.utils.DesUtils;
import com.cytenix.chatoa.utils.StringManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改公网邮箱
 */
public class EditMailActivity extends BaseActivity {

    @Bind(R.id.et_mail_name)
    EditText etMailName;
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

    /**
     * setId is filled only by the load in onCreate and is sent back as-is by the save. It stays
     * null if that load failed or has not finished yet.
     */
    String setId;
    String mailUserName;
    String mailUserId;
    String mailPassword;

    /**
     * imapHost and imapPort are read from the response's popHost and popPort keys.
     */
    String imapHost;
    String imapPort;
    String stmpHost;
    String stmpPort;
    /**
     * Every result callback in onClick checks this before touching the dialog, and onClick sets it
     * to true before starting its worker.
     */
    private boolean progressShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_edit_mail);
        ButterKnife.bind(this);
        // These helpers need the bound views, so they must run after ButterKnife.bind.
        EditTextUtils.visibleDelete(etMailAccount,deleteMailAccount);
        EditTextUtils.visibleDelete(etMailPsd,deleteMailPsd);
        EditTextUtils.setPsdHide(etMailPsd, switchMailPsd);
        // The request runs off the UI thread. The fields stay empty until it returns, and they
        // stay empty if the request fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequestionState requestionState = HTTPUtil.HTTPRequstionWrapper4OA("mail/outmail/getDefaultOutMailSetting", new ArrayList<BasicNameValuePair>(), false);
                if (requestionState.getState()) {
                    try {
                        JSONObject jsonObject = requestionState.jsonObject.getJSONObject("obj");
                        // getString throws JSONException for a missing key. That stops the parsing
                        // and skips filling the form, but fields already assigned keep their
                        // values.
                        setId = jsonObject.getString("setId");
                        mailUserName = jsonObject.getString("accountName");
                        mailUserId = jsonObject.getString("mailAddress");
                        String sourceEncryptPassword = jsonObject.getString("mailPass");
                        Charset charset = Charset.forName("UTF8");
                        try {
                            // If decryption throws, the exception is dropped and mailPassword
                            // keeps its previous value, which is null on first load. The password
                            // field is then set from that value.
                            mailPassword = DesUtils.decrypt(sourceEncryptPassword, charset, "XXXXXXXX"); //密码
                        } catch (Exception e) {
                        }

                        stmpHost = jsonObject.getString("smtpHost");
                        stmpPort = jsonObject.getString("smtpPort");
                        imapHost = jsonObject.getString("popHost");
                        imapPort = jsonObject.getString("popPort");
                        // Views may only be changed on the UI thread, so the form update is posted
                        // back to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                etMailName.setText(mailUserName);
                                etMailAccount.setText(mailUserId);
                                etMailPsd.setText(mailPassword);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @OnClick(R.id.btn_mail_login)
    public void onClick() {
        // The values are captured on the UI thread before the worker starts. They overwrite
        // whatever onCreate loaded into the same fields.
        mailUserName = StringManager.getStringByTv(etMailName);
        mailUserId = StringManager.getStringByTv(etMailAccount);
        mailPassword = StringManager.getStringByTv(etMailPsd);
        progressShow = true;
        // The user cannot dismiss the dialog, so every exit path of the worker below dismisses it
        // from the UI thread.
        final ProgressDialog pd = new ProgressDialog(EditMailActivity.this);
        pd.setCancelable(false);
        pd.setMessage("正在修改中...");
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks run in order: nickname, address format, then password. The first failure
                // ends the worker after its toast, so one tap shows one message. For example, an
                // empty nickname with a malformed address reports only the nickname.
                if (TextUtils.isEmpty(mailUserName)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!progressShow){
                                return;
                            }
                            pd.dismiss();
                            Toast.makeText(EditMailActivity.this, "邮箱昵称不能为空", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                if (!StringManager.checkEmail(mailUserId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!progressShow){
                                return;
                            }
                            pd.dismiss();
                            Toast.makeText(EditMailActivity.this, R.string.email_format_incorrect, Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                if (TextUtils.isEmpty(mailPassword)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!progressShow){
                                return;
                            }
                            pd.dismiss();
                            Toast.makeText(EditMailActivity.this, R.string.password_null, Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }

                // Both lookups run on this worker with the entered address and password. If either
                // returns null, nothing is saved and the user is told the address or password is
                // wrong.
                Addresser addresser = new Addresser(mailUserId, mailPassword);
                Protocol imapHostAndPort = LoginUtils.getPopOrImapHostAndPort(EditMailActivity.this, mailUserId, mailPassword, addresser);
                Protocol stmpHostAndPort = LoginUtils.getSMTPHostAndPort(EditMailActivity.this, mailUserId, mailPassword, addresser);
                if (imapHostAndPort == null || stmpHostAndPort == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!progressShow) {
                                return;
                            }
                            pd.dismiss();
                            Toast.makeText(EditMailActivity.this, "邮箱或密码不正确", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                // The hosts and ports sent are the ones LoginUtils just returned. The SMTP pair
                // goes under the stmp keys and the incoming pair under the imap keys, and the
                // password is the field's text.
                List<BasicNameValuePair> parms = new ArrayList<>();
                parms.add(new BasicNameValuePair("setId", setId));
                parms.add(new BasicNameValuePair("mailUserName", mailUserName));
                parms.add(new BasicNameValuePair("mailUserId", mailUserId));
                parms.add(new BasicNameValuePair("mailPassword", mailPassword));
                parms.add(new BasicNameValuePair("stmpHost", stmpHostAndPort.getHost()));
                parms.add(new BasicNameValuePair("stmpPort", stmpHostAndPort.getPort()));
                parms.add(new BasicNameValuePair("imapHost", imapHostAndPort.getHost()));
                parms.add(new BasicNameValuePair("imapPort", imapHostAndPort.getPort()));
                HttpRequestionState requestionState = HTTPUtil.HTTPRequstionWrapper4OA("mail/outmail/setDefaultOutMailSetting", parms, false);
                // Only a successful response closes the activity; a failure leaves the form open
                // for another attempt.
                if (requestionState.getState()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!progressShow){
                                return;
                            }
                            pd.dismiss();
                            Toast.makeText(EditMailActivity.this, "修改公网邮箱成功", Toast.LENGTH_LONG).show();
                            EditMailActivity.this.finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!progressShow){
                                return;
                            }
                            pd.dismiss();
                            Toast.makeText(EditMailActivity.this, "修改公网邮箱失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();
    }
}
