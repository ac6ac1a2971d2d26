/*
 * Lets the user choose between Simplified Chinese and English. The radio buttons mirror
 * SettingUtil.isChinese(). Picking the language that is not active saves it through SettingUtil,
 * sets HomeFragment.changeLanguage, returns RESULT_OK to the caller and shows a dialog whose
 * confirm button closes the screen. Picking the language already active does nothing.
 */
package com.obvaro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvaro.util.SettingUtil;

import java.util.Locale;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton cnCheckBox;
    private RadioButton enCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.language);
        findViewById(R.id.language_cn_layout).setOnClickListener(this);
        findViewById(R.id.language_en_layout).setOnClickListener(this);
        cnCheckBox = (RadioButton) findViewById(R.id.language_cn_checkbox);
        enCheckBox = (RadioButton) findViewById(R.id.language_en_checkox);
        cnCheckBox.setOnClickListener(this);
        enCheckBox.setOnClickListener(this);
        showCurrentLanguage(false);
    }


    /**
     * Re-reads the stored setting so exactly one radio button is checked; showPrompt is true only
     * right after a change.
     */
    private void showCurrentLanguage(boolean showPrompt) {
        if (SettingUtil.isChinese()) {
            cnCheckBox.setChecked(true);
            enCheckBox.setChecked(false);
        } else {
            cnCheckBox.setChecked(false);
            enCheckBox.setChecked(true);
        }
        if (showPrompt) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.warm_reminder);
            builder.setMessage(R.string.language_setting_success_prompt);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming closes the activity, so the caller receives the RESULT_OK set
                    // before the dialog was shown.
                    finish();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            // The row and its radio button both land here, so tapping either has the same effect.
            case R.id.language_cn_layout:
            case R.id.language_cn_checkbox:
                // The flag, result and locale change happen only when the chosen language differs
                // from the current one.
                if (!SettingUtil.isChinese()) {
                    HomeFragment.changeLanguage = true;
                    setResult(RESULT_OK);
                    SettingUtil.setLanguage(this, Locale.SIMPLIFIED_CHINESE);
                    showCurrentLanguage(true);
                }
                break;
            case R.id.language_en_layout:
            case R.id.language_en_checkox:
                if (SettingUtil.isChinese()) {
                    HomeFragment.changeLanguage = true;
                    setResult(RESULT_OK);
                    SettingUtil.setLanguage(this, Locale.ENGLISH);
                    showCurrentLanguage(true);
                }
                break;
        }
    }
}
