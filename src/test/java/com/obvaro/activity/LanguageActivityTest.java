package com.obvaro.activity;

import android.app.AlertDialog;
import android.widget.TextView;

import com.obvaro.AppTestCase;
import com.obvaro.util.SettingUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "zh")
public class LanguageActivityTest extends AppTestCase {

    @Test
    public void switchingToEnglishChangesTheShownStrings() {
        SettingUtil.setLanguage(RuntimeEnvironment.getApplication(), Locale.SIMPLIFIED_CHINESE);
        LanguageActivity activity = Robolectric.setupActivity(LanguageActivity.class);
        TextView title = (TextView) activity.findViewById(R.id.title_normal_text);
        assertEquals("语言", title.getText().toString());

        activity.findViewById(R.id.language_en_layout).performClick();

        assertFalse(SettingUtil.isChinese());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        LanguageActivity again = Robolectric.setupActivity(LanguageActivity.class);
        assertEquals("Language", ((TextView) again.findViewById(R.id.title_normal_text)).getText().toString());
        assertTrue(HomeFragment.changeLanguage);
    }
}
