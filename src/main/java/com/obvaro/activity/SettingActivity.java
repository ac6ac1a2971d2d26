/*
 * Settings screen that shows the current language and currency and opens the language, currency,
 * notification-sound and password screens. The currency label comes from shared preferences and is
 * refreshed in onCreate and on every onResume, so a change made in CurrencyActivity appears on
 * return. Clearing caches goes through one reused confirmation dialog. Logging out removes the
 * stored currency and returns to MainActivity. A RESULT_OK from the language screen closes this
 * screen.
 */
package com.obvaro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvaro.user.UserManager;
import com.obvaro.util.SettingUtil;

/**
 * 系统配置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 语言设置
     */
    private static final int REQUEST_LANGUAGE = 2;
    
    /**
     * 语言标签
     */
    private TextView languageLabel;
    
    /**
     * 货币标签
     */
    private TextView currencyValueLabel;
    
    /**
     * 清空缓存标签
     */
    private TextView clear_cache;
    
    /**
     * Clear-cache confirmation, built on the first clearCache call and reused by later ones.
     */
    private AlertDialog dialog;
    private View logoutBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_setting);
        ((TextView)findViewById(R.id.title_normal_text)).setText(R.string.system_setting_title);
        
        clear_cache = (TextView) findViewById(R.id.clear_cache);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        logoutBtn = findViewById(R.id.login_out);
        logoutBtn.setOnClickListener(this);
        findViewById(R.id.language_layout).setOnClickListener(this);
        findViewById(R.id.sound_setting).setOnClickListener(this);
        findViewById(R.id.currency_layout).setOnClickListener(this);
        clear_cache.setOnClickListener(this);
        findViewById(R.id.password_modify_layout).setOnClickListener(this); // 密码修改

        languageLabel = (TextView) findViewById(R.id.current_language);
        currencyValueLabel = (TextView) findViewById(R.id.currency_usd_value);
        updateCurrencyLabel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateCurrencyLabel();

        // set the language
        if (SettingUtil.isChinese()) {
            languageLabel.setText(getString(R.string.language_cn));
        } else {
            languageLabel.setText(getString(R.string.language_en));
        }
    }

    /**
     * set the currency label according to the login state
     */
    private void updateCurrencyLabel() {
        // Logged in: reads "currency_key" from the private "currency_filename" preferences,
        // defaulting to the CNY label text.
        if (UserManager.isLogin()) {
            SharedPreferences sp = getSharedPreferences("currency_filename", Context.MODE_PRIVATE);
            String currency = sp.getString("currency_key", getString(R.string.currency_cny));

            // Matched by leading character only: a value starting with "$" shows USD, one starting
            // with "€" shows EUR, and anything else, including the default, shows CNY.
            if (currency.startsWith("$")) {
                currencyValueLabel.setText(R.string.currency_usd);
            } else if (currency.startsWith("€")) {
                currencyValueLabel.setText(R.string.currency_eur);
            } else {
                currencyValueLabel.setText(R.string.currency_cny);
            }
        } else {
            SharedPreferences sp = getSharedPreferences("currency_filename", Context.MODE_PRIVATE);
            // Logged out: the stored choice is removed, with commit writing before it returns, and
            // CNY is shown, so the next login starts from the default.
            sp.edit().remove("currency_key").commit();

            currencyValueLabel.setText(R.string.currency_cny);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.language_layout:
            Intent language = new Intent(this, LanguageActivity.class);
            // The result comes back to onActivityResult under REQUEST_LANGUAGE.
            startActivityForResult(language, REQUEST_LANGUAGE);
            break;

        case R.id.currency_layout:
            startActivity(new Intent(this, CurrencyActivity.class));
            break;

        case R.id.sound_setting:
            Intent mIntent = new Intent(this, MessageVibrateActivity.class);
            startActivity(mIntent);
            break;

        // 密码修改
        case R.id.password_modify_layout:
            // 如果用户已经登陆
            if (UserManager.isLogin()) {
                startActivity(new Intent(this, PasswordModifyActivity.class));
            } else {
                // Not logged in: opens login and passes the password screen's class name in the
                // "action" extra.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("action", "com.obvaro.activity.PasswordModifyActivity");
                startActivity(intent);
            }
            break;

        case R.id.clear_cache:
            clearCache();
            break;
            /**
             * logout operation
             */
        case R.id.login_out:
            if (UserManager.isLogin()) {
                // Logout clears the stored currency through updateCurrencyLabel, then returns to the
                // main screen and closes this one.
                UserManager.loginOut();
                updateCurrencyLabel();
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                // Logout while not logged in only shows a prompt.
                Toast.makeText(this,getString(R.string.you_nolog_prompt),Toast.LENGTH_LONG).show();
            }
            break;

        case R.id.title_back_btn:
            finish();
            break;
        }
    }

    private void clearCache() {
        // Creates the dialog once; if it is already showing it is dismissed first, and in every
        // case it is then shown.
        if (null == dialog) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.clear_cache));
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showProgress();
                    // Clears Fresco's image pipeline caches and Universal Image Loader's memory
                    // and disk caches, all inside this click handler on the UI thread.
                    Fresco.getImagePipeline().clearCaches();
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();
                    // The progress stays one second, posted so the UI thread is not blocked, before
                    // the success toast appears.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            Toast.makeText(SettingActivity.this,getResources().getString(R.string.clear_success_prompt),Toast.LENGTH_SHORT).show();
                        }
                    }, 1000);
                }
            });
            // Cancel has no listener, so the button only closes the dialog.
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            dialog = builder.create();

        } else if (dialog.isShowing()) {

            dialog.dismiss();

        }
        dialog.show();
    }

    /**
     * Builds and shows a new dialog on each call, unlike the cached clear-cache dialog; the given
     * listener handles OK, while Cancel only closes it.
     */
    private void createDialog(String title, String content, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(getResources().getString(R.string.ok), listener);
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the language screen closes this screen; other request codes and
        // results are ignored.
        if (requestCode == REQUEST_LANGUAGE) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }
}
