/*
 * Registers a new account from a form with nickname, email and password. The input is checked
 * locally, then the nickname, email and digested password are sent to the server. On success a
 * minimal user is cached, the plain password is returned to the caller and a chat account is
 * created. Control runs onClick to register to callBack to registerChat; the last step runs on a
 * background thread that posts its outcome back to the UI thread.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.chat.DemoHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.model.UserVO;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;
import com.obvaro.util.StringUtil;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText userNameLabel;
    private EditText emailLabel;
    private EditText passwordLabel;
    private CheckBox protocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        findViewById(R.id.title_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.register);

        findViewById(R.id.register_btn).setOnClickListener(this);
        findViewById(R.id.register_agreement_layout).setOnClickListener(this);
        userNameLabel = (EditText) findViewById(R.id.username);
        emailLabel = (EditText) findViewById(R.id.email);
        passwordLabel = (EditText) findViewById(R.id.password);
        protocol = (CheckBox) findViewById(R.id.register_agreement_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.register_btn:
                register();
                break;
            // The whole agreement row toggles the checkbox, so a tap anywhere on the row counts.
            case R.id.register_agreement_layout:
                if (protocol.isChecked())
                    protocol.setChecked(false);
                else
                    protocol.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: nickname, email and password
     * not empty, password length 6 to 20 inclusive, and agreement checked. For example, 5
     * characters is rejected and 20 is accepted.
     */
    private void register() {

        if (StringUtil.textViewIsNull(userNameLabel)) {
            Toast.makeText(this, getString(R.string.username_isnull), Toast.LENGTH_LONG).show();
            return;
        }

        if (StringUtil.textViewIsNull(emailLabel)) {
            Toast.makeText(this, getString(R.string.email_isnull), Toast.LENGTH_LONG).show();
            return;
        }

        if (StringUtil.textViewIsNull(passwordLabel)) {
            Toast.makeText(this, getString(R.string.password_isnull), Toast.LENGTH_LONG).show();
            return;
        }

        // The password is not trimmed, so spaces count toward its length and are kept; nickname
        // and email are trimmed below.
        final String password = passwordLabel.getText().toString();
        int length = password.length();
        if (length < 6 || length > 20) {
            Toast.makeText(this, getString(R.string.password_isnoright), Toast.LENGTH_LONG).show();
            return;
        }

        if (!protocol.isChecked()) {
            Toast.makeText(this, getString(R.string.protocol_unSelect), Toast.LENGTH_LONG).show();
            return;
        }

        final String name =  userNameLabel.getText().toString().trim();
        final String email =  emailLabel.getText().toString().trim();


        HashMap<String, String> params = new HashMap<String, String>();
        // The email is sent as the account user name, realName is sent empty, and only the
        // NetWorkHelper.digest result of the password is sent.
        params.put("userName", email);
        params.put("pwd", NetWorkHelper.digest(password));
        params.put("realName", "");
        params.put("nick", name);
        showProgress();
        netWorkRequest.jacksonMethodRequest(NetWorkHelper.REGISTER, params, new TypeReference<UserVO>() {
        }, callBack);
    }

    /**
     * On success, a fresh UserVO is built from the server's userId and the trimmed form values and
     * stored as the current user. The plain password goes back to the caller under pwd before chat
     * registration starts.
     */
    private NetWorkCallBack callBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();
            UserVO temple = (UserVO) response;
            if (temple.isSuccess()) {
                Toast.makeText(RegisterActivity.this, getString(R.string.register_success), Toast.LENGTH_LONG).show();
                UserVO userVO = new UserVO();
                userVO.setUserId(temple.getUserId());
                userVO.setNick(userNameLabel.getText().toString().trim());
                userVO.setEmail(emailLabel.getText().toString().trim());
                UserManager.setUserVO(userVO, true);

                Intent intent = new Intent();
                intent.putExtra("pwd", passwordLabel.getText().toString());
                setResult(RESULT_OK, intent);

                registerChat(userVO);

                finish();
            } else {
                Toast.makeText(RegisterActivity.this, temple.getResultDesc(), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onFaile(VolleyError error) {
            dismissProgress();
            Toast.makeText(RegisterActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Runs on a new thread because the chat SDK calls block. It logs out any current chat session,
     * then creates a chat account named from the email with the shared CHAT_PASSWORD. On success
     * it sets the chat user name and nickname on the UI thread; on EaseMobException it only toasts
     * the message, since server registration has already succeeded.
     */
    void registerChat(final UserVO userVO) {
        Thread registrationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMChatManager.getInstance().logout();
                    // 调用sdk注册方法

                    EMChatManager.getInstance().createAccountOnServer(UserManager.getChatUserName(userVO.getEmail()), UserManager.CHAT_PASSWORD);
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            
                            DemoHelper.getInstance().setCurrentUserName(UserManager.getChatUserName(userVO.getEmail()));
                            DemoHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(userVO.getNick());
                            finish();
                        }
                    });
                } catch (final EaseMobException e) {
                    e.printStackTrace();
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        registrationThread.start();

    }
}
