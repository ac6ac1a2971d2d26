/*
 * Seeds one verified shop with two products, then loops. Each pass builds the activity named by
 * the current intent, records it with show, and follows the next activity that screen starts,
 * until MainActivity appears and its product list has loaded rows. On LaunchActivity it also steps
 * through each ViewPager page before pressing start. show flushes the main looper, collects
 * visible texts depth first, notes a showing progress dialog, and writes a numbered PNG of the
 * decor view.
 */
package com.obvaro;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaro.activity.LaunchActivity;
import com.obvaro.activity.MainActivity;
import com.obvaro.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app as Android would, from the manifest's launcher
 * activity with the app's own Application, against the GiftSend stand-in holding one shop with
 * two products; follows the screens it starts to the main screen, printing each screen's
 * activity and visible texts and saving a picture of it under target/screens/.
 * Not a test: `mvn -B -q test -Dtest=AppRun`.
 */
@Config(qualifiers = "zh")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppTestCase {

    /**
     * Number of screens recorded so far, used in both the printed lines and the file names.
     */
    private int screen;

    @Test
    public void run() throws Exception {
        int shop = register("shop@example.com", "小店");
        verifyShop(shop);
        publish(shop, "蓝牙耳机", 99, 10);
        publish(shop, "保温杯", 35, 50);

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (true) {
            // Loads the activity class by name from the intent's component, so any screen the app
            // starts can be built the same way.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            if (activity instanceof MainActivity) {
                ListView list = (ListView) activity.findViewById(R.id.pull_refresh_listview)
                        .findViewById(android.R.id.list);
                // Waits until the list holds content rows beyond its header and footer views.
                await(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
                show(activity);
                return;
            }
            show(activity);
            if (activity instanceof LaunchActivity) {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.launch_viewpager);
                // Page 0 is already recorded by the show call above; the later pages are selected
                // without animation and recorded one by one.
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page, false);
                    show(activity);
                }
                activity.findViewById(R.id.launch_start).performClick();
            }
            Activity current = activity;
            // Waits until the screen starts another activity; that intent drives the next pass.
            await(() -> shadowOf(current).peekNextStartedActivity() != null);
            intent = shadowOf(current).getNextStartedActivity();
        }
    }

    private void show(Activity activity) throws IOException {
        // Flushes pending main-thread work so each record shows the screen's settled state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // A showing ProgressDialog is noted with the app's loading string in parentheses.
        if (ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()) {
            texts.add("(" + activity.getString(R.string.loading) + ")");
        }
        screen++;
        System.out.println("[" + screen + "] " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));

        // Draws at the decor view's laid-out size; the NATIVE graphics mode renders real pixels
        // into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The third screen, if it is a MainActivity, is saved as
        // target/screens/3-MainActivity.png.
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    saved " + file.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Skips views that are hidden themselves or through an ancestor, or that have no area on
        // screen, together with all their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty EditText reports its hint instead, so empty form fields still show what
            // they ask for. Blank results are dropped and the rest are trimmed.
            CharSequence text = textView.getText().length() == 0 && view instanceof EditText
                    ? textView.getHint() : textView.getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
