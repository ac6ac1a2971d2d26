/*
 * Changes the signed-in user's password, or sets a new one after the forgot-password flow,
 * depending on the "type" Intent extra. onCreate shows the original-password row only in change
 * mode. modifyPassword checks the inputs, hashes the passwords with NetWorkHelper.digest and posts
 * them to the MODIFY_PASSWORD endpoint. The shared callback reports the result, and on success it
 * returns RESULT_OK and closes the screen.
 */
package com.obvaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.model.CommonReturnTemple;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;
import com.obvaro.util.StringUtil;

import java.util.HashMap;

public class PasswordModifyActivity extends BaseActivity implements View.OnClickListener {
    private EditText passwordLabel;         //新密码
    private EditText passwordConfireLabel;  //重复新密码
    private EditText passwordOriginalLabel; //原密码
    private String emailOrMobile;
    /**
     * onCreate treats any nonzero value as the reset layout, but modifyPassword builds reset
     * parameters only when the value is exactly 1.
     */
    private int type = 0;   //类型   0:修改密码   1:忘记密码
    /**
     * The success message depends on type. A server-side failure shows resultDesc and keeps the
     * inputs so the user can correct them.
     */
    private NetWorkCallBack callBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();
            CommonReturnTemple result = (CommonReturnTemple) response;
            if (result.isSuccess()) {
                if (type == 0) {
                    Toast.makeText(PasswordModifyActivity.this, getString(R.string.modify_password_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PasswordModifyActivity.this, getString(R.string.reset_password_success), Toast.LENGTH_LONG).show();
                }
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(PasswordModifyActivity.this, result.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
            dismissProgress();
            Toast.makeText(PasswordModifyActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_modify);

        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.commit_modify).setOnClickListener(this);
        // The type must be set before the layout branch below and before any submit, because both
        // read it.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.change_password);
            findViewById(R.id.password_original_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.password_original_layout).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.find_back_password);
            // The account name is only needed to identify the user in reset mode, so in change
            // mode it stays null.
            emailOrMobile = getIntent().getStringExtra("email_or_mobile");
        }

        passwordOriginalLabel = (EditText) findViewById(R.id.password_original);
        passwordLabel = (EditText) findViewById(R.id.password);
        passwordConfireLabel = (EditText) findViewById(R.id.password_confire);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.commit_modify:
                modifyPassword();
                break;
        }
    }

    //提交修改的信息，先判断信息是否符合规则，在连接服务器
    private void modifyPassword() {
        // The original password is required only in change mode. In reset mode its row is hidden
        // and its emptiness is not checked.
        if (type == 0 && StringUtil.textViewIsNull(passwordOriginalLabel)) {
            Toast.makeText(this, getString(R.string.input_original_password), Toast.LENGTH_LONG).show();
        } else {
            // oldPassword is read in both modes, but only the change branch sends it.
            String oldPassword = passwordOriginalLabel.getText().toString().trim();
            String password = passwordLabel.getText().toString().trim();
            if (StringUtil.textViewIsNull(passwordLabel)) {
                Toast.makeText(this, getString(R.string.input_password), Toast.LENGTH_LONG).show();
            } else if (!StringUtil.textViewIsNull(passwordConfireLabel) && password.equals(passwordConfireLabel.getText().toString().trim())) {
                HashMap<String, String> params = new HashMap<String, String>();
                if (type == 1) {
                    // Reset mode identifies the account by email or mobile and by the check code
                    // that the previous screen put in the Intent, not by the cached user. "pwd" is
                    // sent empty in this mode.
                    params.put("userName", emailOrMobile);
                    params.put("pwd", "");
                    params.put("getPassword", "getPassword");
                    params.put("checkCode", getIntent().getStringExtra(FrogetPasswordActivity.CHECK_CODE));
                } else {
                    // Change mode identifies the user by the cached userId and sends the digest of
                    // the old password for the server to verify.
                    params.put("userId", "" + UserManager.getUserVO().getUserId());
                    params.put("pwd", NetWorkHelper.digest(oldPassword));
                }
                // The new password is always sent as a digest, never as the typed text.
                params.put("newPwd", NetWorkHelper.digest(password));
                showProgress();
                netWorkRequest.jacksonMethodRequest(NetWorkHelper.MODIFY_PASSWORD, params, new TypeReference<CommonReturnTemple>() {
                }, callBack);

            } else {
                Toast.makeText(this, getString(R.string.input_password_not_same), Toast.LENGTH_LONG).show();
            }
        }
    }
}
