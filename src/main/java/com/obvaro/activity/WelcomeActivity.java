/*
 * Checks the app version with the server each time the screen resumes, then hands off to the next
 * screen. The request sends the version name and two fixed codes. A successful reply opens an
 * upgrade dialog. A failed reply or a network error goes straight to navigation. Every dialog
 * outcome (cancel, confirm, back key or touching outside) ends in gotoMainActivity. Confirming
 * also starts UpgradeService with the download URL and logs the user out first. gotoMainActivity
 * sends a first-time user to LaunchActivity. Anyone else goes to MainActivity after a two second
 * pause.
 */
package com.obvaro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import com.android.volley.VolleyError;
import com.chat.DemoHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.log.LogPrint;
import com.obvaro.model.VersionInfo;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.upgrade.UpgradeService;
import com.obvaro.user.UserManager;
import com.obvaro.util.Configure;
import com.obvaro.util.StringUtil;
import com.obvaro.util.ToastTool;

import java.util.HashMap;

/**
 * 获取当前版本信息
 *
 */
public class WelcomeActivity extends BaseActivity  {
	private Dialog dialog;
	/**
	 * Set in onCreate and cleared in finish. It is read only as the guard in gotoMainActivity, so
	 * navigation requested after finish does nothing.
	 */
	private WelcomeActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_welcome);
		//已登录时开线程加载环信群组和会话
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (DemoHelper.getInstance().isLoggedIn()) {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so coming back to this screen repeats the
		// request and may show the dialog again.
		checkVersion();
	}

	@Override
	public void finish() {
		super.finish();
		// Clearing this turns any later gotoMainActivity call, for example from a slow network
		// callback, into a no-op.
		activity = null;
	}

	private void gotoMainActivity() {
		LogPrint.e("handler message  gotoMainActivity");
		if (activity != null) {
			SharedPreferences sp = getSharedPreferences("initGifted", MODE_PRIVATE);
			// A missing key reads as true, so a fresh install counts as the first run.
			boolean isFirst = sp.getBoolean("isFirst", true);
			if (isFirst) {
				Intent intent = new Intent(this,LaunchActivity.class);
				startActivity(intent);
				SharedPreferences.Editor editor = sp.edit();
				// The flag is written only after LaunchActivity starts, so every later launch
				// takes the delayed MainActivity path.
				editor.putBoolean("isFirst",false).commit();
			} else {
				//停留两秒再进入主界面，不阻塞界面线程
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					}
				}, 2000);
				// Skips the finish below so the welcome screen stays up during the two seconds.
				// The delayed runnable finishes it instead.
				return;
			}
			finish();
		}
	}

	private void checkVersion() {
		final String url = NetWorkHelper.CHECK_VERSION;
		HashMap<String,String> params = new HashMap<String,String>();
		//版本名称
		params.put("version", Configure.getAppVersionName());
		//app来源
		params.put("sourceApp", "2");
		//手机类型
		params.put("phoneType", "1");

		// Both callbacks dismiss this, so the progress indicator closes whether the request
		// succeeds or fails.
		showProgress();
		netWorkRequest.jacksonMethodRequest(url, params, new TypeReference<VersionInfo>(){}, callBack);
	}

	private NetWorkCallBack callBack = new NetWorkCallBack() {

		@Override
		public void onSuccess(Object response) {
			dismissProgress();
			final VersionInfo temple = (VersionInfo) response;
			// A successful result is the only thing that shows the upgrade prompt. Any other
			// result continues to navigation and toasts the server's description.
			if (temple.isSuccess()) {
				upgradeDialog(temple);	
			} else {
				gotoMainActivity();
				ToastTool.showToast(temple.getResultDesc());
			}
		}

		@Override
		public void onFaile(VolleyError error) {
			gotoMainActivity();
			dismissProgress();
			ToastTool.showToast(R.string.net_error);

		}
	};

	private void upgradeDialog(final VersionInfo versionInfo) {
		// The builder runs only while dialog is null. The message and the download URL captured by
		// the buttons therefore come from the first VersionInfo passed in, and later calls reshow
		// that same dialog.
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.mipmap.ic_launcher);
			builder.setTitle(R.string.upgrade_title);
			builder.setView(null);
			if (!StringUtil.isNull(versionInfo.getDescription())) {
				builder.setMessage(Html.fromHtml(versionInfo.getDescription()));
			}
			builder.setNegativeButton(getString(R.string.cancel_upgrade_btn),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, 
								int which) {
							//取消升级
							dialog.dismiss();
							gotoMainActivity();
						}
					});
			builder.setPositiveButton(getString(R.string.confirm_upgrade_btn),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, 
								int which) {
							//确认升级
							dialog.dismiss();
							Intent intent = new Intent(WelcomeActivity.this,
									UpgradeService.class);
							intent.putExtra("file_load_url", versionInfo.getDownloadUrl());
							startService(intent);
							// The logout happens before navigation, so the next screen sees a
							// logged-out user.
							UserManager.loginOut();
							gotoMainActivity();
						}
					});
			//返回键或点击外部取消对话框，同取消升级
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							gotoMainActivity();
						}
					});
			dialog = builder.create();
		}
		// Dismissing first keeps a repeated call from stacking the dialog when it is already on
		// screen.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog.show();
	}
}
