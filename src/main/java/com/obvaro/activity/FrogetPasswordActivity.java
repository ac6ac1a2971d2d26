/*
 * Handles the first step of password recovery. It asks the server to send a verification code to
 * an email address or mobile number, then passes that address and the typed code on to
 * PasswordModifyActivity. codeSent gates the second step: it is reset to false on each send
 * attempt and set true only when the server reports the send succeeded. The code itself is not
 * checked here. When the next screen returns RESULT_OK, this one finishes too.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.R;
import com.obvaro.model.CheckCode;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.util.StringUtil;

import java.util.HashMap;

/**
 * 忘记密码
 */
public class FrogetPasswordActivity extends BaseActivity implements
		OnClickListener {
	
	/**
	 * Extra keys under which the address and typed code are passed to PasswordModifyActivity.
	 */
	public static final String EMAIL_OR_MOBILE="email_or_mobile";
	public static final String CHECK_CODE="check_code";
	private static final int RESET_PASSWORD_CODE = 4321;
	private EditText emailOrMobileLabel;
	private EditText verificationCodeLabel;
	/**
	 * emailOrMobile is captured at send time, so editing the field afterwards does not change the
	 * address passed on.
	 */
	private boolean codeSent;
	private String emailOrMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_froget_password);
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_normal_text))
				.setText(R.string.back_password);
		emailOrMobileLabel = (EditText) findViewById(R.id.emali_mobile);
		verificationCodeLabel = (EditText) findViewById(R.id.verification_code);
		findViewById(R.id.send_verification_code).setOnClickListener(this);
		findViewById(R.id.check_code).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.send_verification_code:{
			sendVerificationCode();
			break;
		}
		case R.id.check_code:
			checkCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendVerificationCode() {
		// Cleared before validation, so an invalid or failed new attempt blocks continuing with a
		// code from an earlier send.
		codeSent = false;
		if (StringUtil.textViewIsNull(emailOrMobileLabel)) {
			Toast.makeText(this, getString(R.string.input_email_mobile),
					Toast.LENGTH_LONG).show();
			return;
		}
		emailOrMobile = emailOrMobileLabel.getText().toString().trim();
		// A type of -1 rejects the input. Any other value is sent unchanged as isEmail, and 1 also
		// picks the email branch below.
		int type=StringUtil.isMobileOrEmail(emailOrMobile);
		if(type==-1){
			Toast.makeText(this, getString(R.string.input_email_mobile),
					Toast.LENGTH_LONG).show();
			return;
		}
		HashMap<String, String> params=new HashMap<String, String>();
		//isEmail(1,邮箱，否则手机号)
		params.put("isEmail",""+type);
		params.put("userName", emailOrMobile);
		// Both mobile and email are always sent, with the unused one empty, along with the raw
		// input as userName.
		if(type==1){
			params.put("mobile", "");
			params.put("email", emailOrMobile);
		}else{
			params.put("mobile", emailOrMobile);
			params.put("email", "");
		}
		showProgress();
		netWorkRequest.jacksonMethodRequest(NetWorkHelper.SEND_CHECK_CODE,
				params, new TypeReference<CheckCode>() {},callBack);
	}

	private NetWorkCallBack callBack=new NetWorkCallBack() {

		@Override
		public void onSuccess(Object object) {
			dismissProgress();
			CheckCode checkCode=(CheckCode) object;
			if(checkCode.isSuccess()){
				// This is the only place codeSent becomes true, so continuing requires a
				// server-confirmed send.
				codeSent = true;
				Toast.makeText(FrogetPasswordActivity.this, getString(R.string.send_success), 
						Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(FrogetPasswordActivity.this, checkCode.getResultDesc(), 
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFaile(VolleyError error) {
			dismissProgress();
			Toast.makeText(FrogetPasswordActivity.this, getString(R.string.net_error), 
					Toast.LENGTH_LONG).show();
		}
	};
	
	private void checkCode() {
		if (StringUtil.textViewIsNull(verificationCodeLabel)) {
			Toast.makeText(this, getString(R.string.input_check_code),
					Toast.LENGTH_LONG).show();
			return;
		}
		String tempCode = verificationCodeLabel.getText().toString().trim();
		//验证码由服务器在重置密码时校验
		if (codeSent) {
			Intent intent = new Intent(this, PasswordModifyActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra(EMAIL_OR_MOBILE, emailOrMobile);
			intent.putExtra(CHECK_CODE, tempCode);
			startActivityForResult(intent, RESET_PASSWORD_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishing on a successful reset returns the user past this screen. Any other result
		// leaves it open.
		if(requestCode==RESET_PASSWORD_CODE&&resultCode==RESULT_OK){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
