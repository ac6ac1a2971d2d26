/*
 * Tests MainActivity's side menu and how it responds to a language change. The title's left button
 * opens the drawer, and each menu entry starts its screen. While logged out, entries that need a
 * user go through LoginActivity and carry the target class in an action extra. The second test
 * stops the activity, changes the language on LanguageActivity, then brings MainActivity back
 * through restart, start and resume and checks the shown words.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.obvaro.AppTestCase;
import com.obvaro.user.UserManager;
import com.obvaro.util.SettingUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Before
    public void loggedOut() {
        UserManager.loginOut();
    }

    /**
     * Clicks a menu entry and describes the intent it started: the target class, followed by "
     * then " and the action extra when there is one, such as the login screen followed by the
     * personal center.
     */
    private static String opens(MainActivity main, int menuEntry) {
        main.findViewById(menuEntry).performClick();
        // Reading the next started intent also removes it, so each call sees only the intent from
        // its own click.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent().getClassName()
                + (next.hasExtra("action") ? " then " + next.getStringExtra("action") : "");
    }

    @Test
    public void titleButtonOpensTheSideMenuWhoseEntriesOpenTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer);

        main.findViewById(R.id.title_left_btn).performClick();
        // the drawer slides while it is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Twenty frames of 50 ms give the drawer one second of simulated time to finish sliding
        // open.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.main_menu)));

        assertEquals(LoginActivity.class.getName() + " then " + PersonalCenterActivity.class.getName(),
                opens(main, R.id.menu_personal_center));
        assertEquals(LoginActivity.class.getName() + " then " + MessageActivity.class.getName(),
                opens(main, R.id.menu_message));
        // Settings and feedback open directly, even while logged out.
        assertEquals(SettingActivity.class.getName(), opens(main, R.id.menu_setting));
        assertEquals(FeedbackActivity.class.getName(), opens(main, R.id.menu_feedback));

        register("me@x.com", "Me");
        login("me@x.com");
        // Once the user is logged in, the same entries open their screens without the login step.
        assertEquals(PersonalCenterActivity.class.getName(), opens(main, R.id.menu_personal_center));
        assertEquals(MessageActivity.class.getName(), opens(main, R.id.menu_message));
    }

    @Test
    @Config(qualifiers = "zh")
    public void languageChangedInSettingsShowsOnTheHomeScreenOnReturn() {
        // Chinese is set explicitly first, so the home tag starts in Chinese.
        SettingUtil.setLanguage(RuntimeEnvironment.getApplication(), Locale.SIMPLIFIED_CHINESE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("最新", ((TextView) controller.get().findViewById(R.id.home_tag_0)).getText().toString());

        // MainActivity is paused and stopped, as happens when another screen covers it.
        controller.pause().stop();
        LanguageActivity language = Robolectric.setupActivity(LanguageActivity.class);
        language.findViewById(R.id.language_en_layout).performClick();
        language.finish();
        // Coming back runs restart, start and resume, and the new language must show by then; the
        // idle runs any updates that were posted.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!SettingUtil.isChinese());
        assertEquals("Latest Personal center Messages Settings Feedback", shownWords(controller.get()));

        controller.pause().stop();
        language = Robolectric.setupActivity(LanguageActivity.class);
        language.findViewById(R.id.language_cn_layout).performClick();
        language.finish();
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The switch back to Chinese is applied in the same way.
        assertEquals("最新 个人中心 我的消息 设置 意见反馈", shownWords(controller.get()));
    }

    /** The first home tab and the side menu's entries. */
    private static String shownWords(MainActivity main) {
        // Joins the texts with single spaces, with none before the first.
        StringBuilder words = new StringBuilder();
        for (int id : new int[] { R.id.home_tag_0, R.id.menu_personal_center, R.id.menu_message, R.id.menu_setting, R.id.menu_feedback }) {
            words.append(words.length() == 0 ? "" : " ").append(((TextView) main.findViewById(id)).getText());
        }
        return words.toString();
    }
}
