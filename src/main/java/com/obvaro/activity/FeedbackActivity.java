/*
 * Collects free-text feedback and posts it with the logged-in user's id. Once the server reports
 * success, it closes with RESULT_OK. Login and non-empty text are both checked before any request,
 * and any failure leaves the text in place for another try.
 */
package com.obvaro.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.R;
import com.obvaro.model.CommonReturnTemple;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;
import com.obvaro.util.StringUtil;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements OnClickListener {
	
	private EditText feedBackLabel;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_feedback);
		((TextView)findViewById(R.id.title_normal_text)).setText(R.string.user_feedback_title);
		feedBackLabel=(EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		findViewById(R.id.feedback_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_commit:{
			submitFeedBack();
			break;
		}
		case R.id.title_back_btn:{
			finish();
			break;
		}
		default:
			break;
		}
	}
	
	private void submitFeedBack(){
		// Login is checked first because the userId sent comes from the stored user.
		if(!UserManager.isLogin()){
			Toast.makeText(FeedbackActivity.this, getString(R.string.no_login), Toast.LENGTH_LONG).show();
			return;
		}
		// An empty field stops the request before any progress is shown.
		if(StringUtil.textViewIsNull(feedBackLabel)){
			Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_isnull), Toast.LENGTH_LONG).show();
			return;
		}
		// The trimmed text is sent, so surrounding whitespace never reaches the server.
		String content=feedBackLabel.getText().toString().trim();
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("suggestion", content);
		params.put("userId", UserManager.getUserVO().getUserId()+"");
		// The progress shown here is dismissed at the start of both callbacks.
		showProgress();
		netWorkRequest.jacksonMethodRequest(NetWorkHelper.FEEDBACK,
				params, new TypeReference<CommonReturnTemple>() {},callBack);
	}
	
	private NetWorkCallBack callBack=new NetWorkCallBack() {

		@Override
		public void onSuccess(Object object) {
			dismissProgress();
			CommonReturnTemple templet=(CommonReturnTemple) object;
			// Only a reported success closes the screen; the caller can see the result through
			// RESULT_OK.
			if(templet.isSuccess()){
				Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_success), 
				Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			}else{
				// On a reported failure the server's own description is shown, and the typed text
				// stays for a retry.
				Toast.makeText(FeedbackActivity.this, templet.getResultDesc(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFaile(VolleyError error) {
			dismissProgress();
			Toast.makeText(FeedbackActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
		}
	};
}
