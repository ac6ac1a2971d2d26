/*
 * Checks that choosing a language on LanguageActivity changes the shown strings at once, in a
 * running countdown and after the app restarts. The tests run on a Chinese device configuration.
 * restart resets the device qualifiers and SettingUtil's static language flag, then reruns
 * Application.onCreate, so only the stored choice can carry over.
 */
package com.obvaro.activity;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvaro.AppTestCase;
import com.obvaro.util.SettingUtil;
import com.obvaro.widget.TimerTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "zh")
public class LanguageActivityTest extends AppTestCase {

    /**
     * Reads the title bar text of the given screen.
     */
    private static String title(LanguageActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_normal_text)).getText().toString();
    }

    /** As after a restart: the device's locale and SettingUtil's memory as at start, then the Application starts. */
    private static void restart() throws Exception {
        RuntimeEnvironment.setQualifiers("zh");
        // isChinese is private and static, so reflection sets it, with null as the target because
        // the field belongs to no instance.
        Field isChinese = SettingUtil.class.getDeclaredField("isChinese");
        isChinese.setAccessible(true);
        isChinese.set(null, true);
        // onCreate runs last, so it starts from the reset flag and the Chinese qualifiers, as a
        // fresh app start would.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void switchingToEnglishChangesTheShownStrings() throws Exception {
        SettingUtil.setLanguage(RuntimeEnvironment.getApplication(), Locale.SIMPLIFIED_CHINESE);
        LanguageActivity activity = Robolectric.setupActivity(LanguageActivity.class);
        assertEquals("语言", title(activity));
        // The timer is attached to the screen's content so it runs inside a live view hierarchy
        // while the language changes.
        TimerTextView timer = new TimerTextView(activity, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(timer);
        timer.setTimes(new long[] {1, 0, 0, 0});
        timer.beginRun();
        assertEquals("剩余  0天 23:59:59", timer.getText().toString());

        activity.findViewById(R.id.language_en_layout).performClick();

        // The click changes the flag at once and shows a dialog, and any screen opened afterwards
        // already uses English.
        assertFalse(SettingUtil.isChinese());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        LanguageActivity again = Robolectric.setupActivity(LanguageActivity.class);
        assertEquals("Language", title(again));
        assertTrue(HomeFragment.changeLanguage);
        // The timer that was built before the switch shows English words at its next tick, so it
        // reads the language on every tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Remaining  0Day 23:59:58", timer.getText().toString());
        timer.stopRun();
        timer.beginRun(); // 57 at once, then one tick a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Remaining  0Day 23:59:56", timer.getText().toString());
        timer.stopRun();

        // The English choice survives a restart that resets the flag to Chinese, so the choice is
        // stored and not only held in memory.
        restart();
        assertFalse(SettingUtil.isChinese());
        again = Robolectric.setupActivity(LanguageActivity.class);
        assertEquals("Language", title(again));
        // Switching back to Chinese is stored the same way.
        again.findViewById(R.id.language_cn_layout).performClick();
        restart();
        assertTrue(SettingUtil.isChinese());
        assertEquals("语言", title(Robolectric.setupActivity(LanguageActivity.class)));
    }

    @Test
    @Config(qualifiers = "en")
    public void onAnEnglishDeviceEnglishIsTickedAndChineseCanBeChosen() {
        // On an English device the English option starts ticked.
        LanguageActivity activity = Robolectric.setupActivity(LanguageActivity.class);
        assertTrue(((RadioButton) activity.findViewById(R.id.language_en_checkox)).isChecked());

        activity.findViewById(R.id.language_cn_layout).performClick();

        assertTrue(SettingUtil.isChinese());
        assertEquals("语言", title(Robolectric.setupActivity(LanguageActivity.class)));
    }
}
