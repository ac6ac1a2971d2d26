/*
 * Lets the user switch new-message vibration on or off. The setting lives in MessageSetting, which
 * DemoHelper reads on every incoming message, so a change applies from the next message.
 */
package com.obvaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.easemob.easeui.utils.MessageSetting;

/**
 * 新消息震动设置
 */
public class MessageVibrateActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox vibrateCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_vibrate);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.message_vibrate);
        findViewById(R.id.message_vibrate_layout).setOnClickListener(this);
        vibrateCheckBox = (CheckBox) findViewById(R.id.message_vibrate_checkbox);
        // Starts from the stored setting so the box matches what DemoHelper will do.
        vibrateCheckBox.setChecked(MessageSetting.isOpenViberate());
        vibrateCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.message_vibrate_layout:
                // A tap on the row flips the box by hand and then stores its new state.
                vibrateCheckBox.toggle();
                MessageSetting.setOpenViberate(vibrateCheckBox.isChecked());
                break;
            case R.id.message_vibrate_checkbox:
                // A tap on the box itself has already flipped it, so only the new state is stored.
                MessageSetting.setOpenViberate(vibrateCheckBox.isChecked());
                break;
        }
    }
}
