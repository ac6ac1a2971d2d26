/*
 * Logs the user in against the app server and then continues to the screen the caller asked for.
 * login checks both fields, sends the trimmed user name and a digest of the password, and shows
 * the loading dialog until callBack answers. On success UserManager stores the user, and
 * gotoAction starts the class named in the action extra with the other extras copied, then
 * finishes. Registration is started for a result so that a new account can be logged in straight
 * away.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.model.UserVO;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;
import com.obvaro.util.StringUtil;

import java.util.HashMap;

/**
 * 登录；"action"为登录后要进入的界面类名，其余参数原样传过去
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public static final String ACTION_KEY = "action";
    /**
     * Request code that lets onActivityResult tell the registration result apart from others.
     */
    private static final int REGISTER_REQUEST_CODE = 4322;

    private EditText userNameLabel;
    private EditText passwordLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.login);
        userNameLabel = (EditText) findViewById(R.id.login_username);
        passwordLabel = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.login_btn:
                login();
                break;
            case R.id.login_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), REGISTER_REQUEST_CODE);
                break;
            case R.id.login_forget_password:
                startActivity(new Intent(this, FrogetPasswordActivity.class));
                break;
        }
    }

    private void login() {
        // Each empty field stops here with its own message, the user name checked first, so no
        // request is sent.
        if (StringUtil.textViewIsNull(userNameLabel)) {
            Toast.makeText(this, getString(R.string.username_isnull), Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtil.textViewIsNull(passwordLabel)) {
            Toast.makeText(this, getString(R.string.password_isnull), Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // The user name is trimmed but the password is not; only the password's digest from
        // NetWorkHelper.digest goes into the request.
        params.put("userName", userNameLabel.getText().toString().trim());
        params.put("pwd", NetWorkHelper.digest(passwordLabel.getText().toString()));
        showProgress();
        netWorkRequest.jacksonMethodRequest(NetWorkHelper.LOGIN, params, new TypeReference<UserVO>() {
        }, callBack);
    }

    /**
     * Built with the activity, so login passes the same callback on every attempt; both branches
     * dismiss the dialog that login showed.
     */
    private NetWorkCallBack callBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();
            UserVO userVO = (UserVO) response;
            if (userVO.isSuccess()) {
                // Stores the returned user before gotoAction runs, so the screen started next
                // already sees a logged-in user.
                UserManager.setUserVO(userVO, false);
                gotoAction();
            } else {
                // A refusal from the server shows the server's own description rather than a fixed
                // string.
                Toast.makeText(LoginActivity.this, userVO.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
            dismissProgress();
            Toast.makeText(LoginActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 已登录：进入"action"指定的界面，没有则返回
     */
    private void gotoAction() {
        String action = getIntent().getStringExtra(ACTION_KEY);
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent();
            // The action is a class name, for example "com.obvaro.activity.MessageActivity" from
            // MainActivity, resolved within this app's package.
            intent.setClassName(this, action);
            intent.putExtras(getIntent());
            // The launch extras are copied whole, so the action key is removed to keep the target
            // from seeing it.
            intent.removeExtra(ACTION_KEY);
            startActivity(intent);
        }
        // Finishes in both cases, so with no action the user simply returns to the previous
        // screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 注册成功后用注册的邮箱和密码登录（同时登录聊天）
        if (requestCode == REGISTER_REQUEST_CODE && resultCode == RESULT_OK && UserManager.isLogin()) {
            // Fills in the registered email and the password returned under "pwd", then runs the
            // normal login so the same checks and callback apply.
            userNameLabel.setText(UserManager.getUserVO().getEmail());
            passwordLabel.setText(data.getStringExtra("pwd"));
            login();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
