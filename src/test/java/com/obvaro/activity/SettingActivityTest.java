/*
 * Checks SettingActivity and the screens its rows start: currency, message vibrate, the password
 * row's login redirect, clear cache and log out. Each test starts logged out. The currency choice
 * lives in the currency_filename preferences under currency_key. It is expected to be shown as a
 * symbol-and-code label, sent to the server for the logged-in user, and dropped whenever no one is
 * logged in. restart rebuilds start-up state so the vibrate switch can be shown to persist beyond
 * memory.
 */
package com.obvaro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.easeui.utils.MessageSetting;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvaro.AppTestCase;
import com.obvaro.cache.CacheManager;
import com.obvaro.user.TokenManager;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SettingActivity and the screens its rows open: currency, message vibrate, password, log out. */
public class SettingActivityTest extends AppTestCase {

    @Before
    public void logOut() {
        UserManager.loginOut();
    }

    /**
     * The preferences file and key the currency screens write, which the tests read to see what
     * was stored.
     */
    private static SharedPreferences currencyPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("currency_filename", Context.MODE_PRIVATE);
    }

    private static String currencyLabel(SettingActivity activity) {
        return ((TextView) activity.findViewById(R.id.currency_usd_value)).getText().toString();
    }

    /** As after a restart: MessageSetting's memory back to its start values, then the Application starts. */
    private static void restart() throws Exception {
        // Both static fields of MessageSetting are reset by reflection: the flag to TRUE and the
        // preferences holder to null. After that, any kept value must come from stored data.
        for (String name : new String[] {"isOpenViberate", "sharedPreferences"}) {
            Field field = MessageSetting.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.startsWith("is") ? Boolean.TRUE : null);
        }
        // Calling onCreate again repeats the Application's start-up work on the same instance.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void aCurrencyChosenIsSentStoredAndShown() {
        int userId = register("shop@example.com", "Shop");
        login("shop@example.com");
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        // With nothing stored, CNY is the default label.
        assertEquals("￥ CNY", currencyLabel(setting.get()));
        setting.get().findViewById(R.id.currency_layout).performClick();
        CurrencyActivity activity = Robolectric.buildActivity(CurrencyActivity.class,
                shadowOf(setting.get()).getNextStartedActivity()).setup().get();

        // The Saved toast marks the end of the change. The choice is then expected both in the
        // preferences and on the server.
        activity.findViewById(R.id.currency_usd_layout).performClick();
        await(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("$ USD", currencyPrefs().getString("currency_key", null));
        verifyShop(userId);
        // A product published after the choice carries the user's currency, which the detail query
        // returns as the bare symbol.
        int productId = publish(userId, "Mug", 9.5, 10);
        assertEquals("$", post("user!queryProductDetail", "productId", "" + productId).get("currency").asText());
        // pause/resume must make the settings screen reread the stored choice for its label.
        setting.pause().resume();
        assertEquals("$ USD", currencyLabel(setting.get()));
        // Switching the language to Chinese changes the currency name in the label while keeping
        // the same $ symbol, as a fresh settings screen shows.
        Robolectric.setupActivity(LanguageActivity.class).findViewById(R.id.language_cn_layout).performClick();
        assertEquals("$ 美元", currencyLabel(Robolectric.setupActivity(SettingActivity.class)));
    }

    @Test
    public void logOutClearsTheUserTheTokenAndTheCurrency() {
        register("me@example.com", "Me");
        login("me@example.com");
        // Waits for the token from the login, so that log out has a token to clear.
        await(() -> TokenManager.getTokenModel() != null);
        // A stored EUR choice is there to show that log out also wipes the currency.
        currencyPrefs().edit().putString("currency_key", "€ EUR").commit();
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("€ EUR", currencyLabel(activity));

        activity.findViewById(R.id.login_out).performClick();

        // Log out is expected to clear the login, the in-memory token and its cache file
        // tokenInfo.pro, and the currency key. It also resets the label to CNY, opens MainActivity
        // and finishes the screen.
        assertFalse(UserManager.isLogin());
        assertNull(TokenManager.getTokenModel());
        assertNull(CacheManager.readObject("tokenInfo.pro"));
        assertFalse(currencyPrefs().contains("currency_key"));
        assertEquals("￥ CNY", currencyLabel(activity));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutTheAccountRowsAskForALogin() {
        // A currency left in storage while logged out is removed as soon as the settings screen
        // opens, and CNY is shown.
        currencyPrefs().edit().putString("currency_key", "$ USD").commit();
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("￥ CNY", currencyLabel(activity));
        assertFalse(currencyPrefs().contains("currency_key"));

        // Logged out, the log-out row only shows a toast. The password row instead goes to
        // LoginActivity, with the target screen's class name as its action extra.
        activity.findViewById(R.id.login_out).performClick();
        assertEquals("You are not logged in", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.password_modify_layout).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(PasswordModifyActivity.class.getName(), login.getStringExtra("action"));
        // CurrencyActivity opened directly while logged out refuses the choice with a toast and
        // stores nothing. The looper is idled so queued UI work has run before the radio button is
        // read.
        ActivityController<CurrencyActivity> currency = Robolectric.buildActivity(CurrencyActivity.class).setup();
        currency.get().findViewById(R.id.currency_eur_layout).performClick();
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        assertFalse(currencyPrefs().contains("currency_key"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((RadioButton) currency.get().findViewById(R.id.currency_eur_checkbox)).isChecked());
    }

    @Test
    public void clearCacheAsksFirstThenEmptiesTheImageCache() throws Exception {
        DiskCache images = ImageLoader.getInstance().getDiskCache();
        // A 2x2 bitmap saved under an upload URL gives the disk cache one file to delete.
        images.save(HOST + "/upload/p.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        File cached = images.get(HOST + "/upload/p.png");
        assertTrue(cached.exists());
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // The click only asks first: a dialog with the Clear cache message appears and no toast is
        // shown yet.
        activity.findViewById(R.id.clear_cache).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear cache", shadowOf(dialog).getMessage().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Confirming shows a progress dialog and still no toast. Only after one more second of
        // looper time are both dialogs gone, the toast shown and the cached file deleted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the progress, drawn for a second
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(dialog.isShowing() || ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
    }

    @Test
    public void messageVibrateIsSwitchedAndKeptAcrossARestart() throws Exception {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        // The sound row starts MessageVibrateActivity, where vibrate starts switched on.
        setting.findViewById(R.id.sound_setting).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        MessageVibrateActivity activity = Robolectric.buildActivity(MessageVibrateActivity.class, intent).setup().get();
        CheckBox checkBox = (CheckBox) activity.findViewById(R.id.message_vibrate_checkbox);
        assertTrue(checkBox.isChecked());

        // A click on the row itself, not only on the checkbox, turns vibrate off in
        // MessageSetting.
        activity.findViewById(R.id.message_vibrate_layout).performClick();
        assertFalse(MessageSetting.isOpenViberate());
        // The off state must survive the restart and show in the reopened screen. A click on the
        // checkbox then turns vibrate back on.
        restart();

        assertFalse(MessageSetting.isOpenViberate());
        activity = Robolectric.buildActivity(MessageVibrateActivity.class, intent).setup().get();
        checkBox = (CheckBox) activity.findViewById(R.id.message_vibrate_checkbox);
        assertFalse(checkBox.isChecked());
        checkBox.performClick();
        assertTrue(MessageSetting.isOpenViberate());
    }
}
