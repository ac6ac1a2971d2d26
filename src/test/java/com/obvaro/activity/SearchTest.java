/*
 * Drives SearchActivity and CategoryActivity against products published through the AppTestCase
 * helpers. The @Before method builds two verified shops: one with 22 lamps and one with a single
 * chair, so results go beyond the 20 rows the first page is expected to hold. Each test starts an
 * activity through start and changes the query through keyword or the price tab. It then calls
 * loaded, which waits for the loading dialog to close before the list is read. scrollToEnd is used
 * to pull the next page, and row names are read with HomeTest.names.
 */
package com.obvaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.obvaro.AppTestCase;
import com.obvaro.model.Category;
import com.obvaro.user.UserManager;
import com.obvaro.widget.PagingListView;
import com.obvaro.widget.expand.ExpandTabView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.obvaro.activity.HomeTest.idle;
import static com.obvaro.activity.HomeTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestCase {

    private int shop;
    private int otherShop;

    @Before
    public void products() {
        UserManager.loginOut();
        shop = register("lamps@x.com", "Lamps");
        verifyShop(shop);
        otherShop = register("chairs@x.com", "Chairs");
        verifyShop(otherShop);
        // Lamp i costs i * 50, so lamp1 (50) and lamp2 (100) are the only lamps inside the 0-100
        // band used below. With the chair there are 23 products: a full 20-row page and a second
        // page of 3.
        for (int i = 1; i <= 22; i++) {
            publish(shop, "lamp" + i, i * 50, 10);
        }
        publish(otherShop, "chair", 5, 5);
    }

    @Test
    public void keywordFiltersAndPaging() {
        SearchActivity search = start(new Intent());
        ListView list = (ListView) search.findViewById(R.id.search_listview);
        // Only the first 20 of the 23 products are shown before any scrolling.
        assertEquals(20, names(list).size());

        // The keyword search spans both shops, and only the chair matches. The empty keyword after
        // it brings back the unfiltered first page.
        keyword(search, "chair");
        assertEquals(Arrays.asList("chair"), names(list));
        keyword(search, "");
        assertEquals(20, names(list).size());

        ExpandTabView tabs = (ExpandTabView) search.findViewById(R.id.search_option);
        // Child 4 of the tab bar opens the price popup. The second click closes it and unchecks
        // its toggle, and the third opens it again, so the popup read below is the one currently
        // shown.
        tabs.getChildAt(4).performClick();
        tabs.getChildAt(4).performClick(); // closes the list
        assertFalse(((ToggleButton) tabs.getChildAt(4).findViewById(R.id.toggle_btn)).isChecked());
        tabs.getChildAt(4).performClick();
        ListView prices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        // Option 1 of the price list is the band titled 0-100 in tab 2. Its three matches come
        // back with the chair first and lamp2 before lamp1, the reverse of publishing order.
        prices.getAdapter().getView(1, null, prices).performClick();
        loaded();
        assertEquals(Arrays.asList("chair", "lamp2", "lamp1"), names(list));
        assertEquals("0-100", tabs.getTitle(2));

        // Option 0 lifts the price band, so all 23 products are reachable again, and scrolling to
        // the end fetches the 3-row second page.
        tabs.getChildAt(4).performClick();
        prices.getAdapter().getView(0, null, prices).performClick();
        loaded();
        scrollToEnd(list);
        await(() -> names(list).size() == 23);

        // Position 22 is the last row, and the started detail intent must carry product id 1 for
        // it.
        list.performItemClick(null, 22, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra(ProductDetailActivity.PRODUCT_ID_KEY, 0));
    }

    @Test
    public void aLastPageOfOneRecordLoadsAndNoPageAfterTheLast() {
        // 21 vases make a full first page and a last page holding a single record.
        for (int i = 1; i <= 21; i++) {
            publish(otherShop, "vase" + i, 10, 10);
        }
        SearchActivity search = start(new Intent());
        ListView list = (ListView) search.findViewById(R.id.search_listview);
        keyword(search, "chair"); // a short result first: the list has no loading footer
        keyword(search, "vase");
        scrollToEnd(list);
        await(() -> names(list).size() == 21);

        // Two more vases make 23, so page two now holds 3 rows. Searching again starts over from
        // page one.
        publish(otherShop, "vase22", 10, 10);
        publish(otherShop, "vase23", 10, 10);
        keyword(search, "vase");
        scrollToEnd(list);
        await(() -> names(list).size() == 23);
        List<Integer> asked = new ArrayList<>();
        ((PagingListView) list).setPagingListener((page, size) -> asked.add(page));
        scrollToEnd(list);
        assertEquals(Collections.emptyList(), asked);
    }

    @Test
    public void returningReloadsPageOneOnceAndAShopSeesOnlyItsOwn() {
        // setup() runs create, start and resume, so page one loads here. The stop/restart/resume
        // cycle must load it once more without appending, leaving 20 rows rather than 40.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.search_listview);
        loaded();
        controller.pause().stop().restart().resume();
        loaded();
        assertEquals(20, names(list).size());

        // A user_id extra limits the search to that shop's products, and the chairs shop has only
        // the chair.
        SearchActivity own = start(new Intent().putExtra("user_id", otherShop));
        assertEquals(Arrays.asList("chair"), names((ListView) own.findViewById(R.id.search_listview)));
    }

    @Test
    public void categoryChooserReturnsTheTickedOnes() {
        SearchActivity search = start(new Intent());
        // The title's right button starts CategoryActivity, and its intent is replayed into an
        // activity built by the test.
        search.findViewById(R.id.title_right_btn).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        CategoryActivity chooser = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.category_listview);
        // Waits until six category rows have been drawn.
        await(() -> list.getChildCount() == 6);

        // Ticking row 1 and submitting must return RESULT_OK with a list holding only the category
        // whose id is 2.
        list.getChildAt(1).findViewById(R.id.category_checkbox).performClick();
        chooser.findViewById(R.id.title_right_01).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        ArrayList<?> picked = (ArrayList<?>) shadowOf(chooser).getResultIntent().getSerializableExtra(CategoryActivity.CATEGORY_KEY);
        assertEquals(1, picked.size());
        assertEquals(2, ((Category) picked.get(0)).getId());
    }

    @Test
    public void submittingWithoutATickAsksForOne() {
        // Types 1 and 2 of CATEGORY_TYPE_KEY are expected to prompt for a category and a tag
        // respectively when submitted with nothing ticked.
        for (int type = 1; type <= 2; type++) {
            CategoryActivity chooser = Robolectric.buildActivity(CategoryActivity.class,
                    new Intent().putExtra(CategoryActivity.CATEGORY_TYPE_KEY, type)).setup().get();
            loaded();
            chooser.findViewById(R.id.title_right_01).performClick();
            assertEquals(type == 1 ? "Please choose a category" : "Please choose a tag", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Builds the activity through its whole startup and returns only after the first search answer
     * has arrived.
     */
    private static SearchActivity start(Intent intent) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        loaded();
        return search;
    }

    /**
     * The search box is given focus before its text and the IME search action are sent, and the
     * answer is awaited before returning.
     */
    private static void keyword(SearchActivity search, String text) {
        EditText box = (EditText) search.findViewById(R.id.home_title_text);
        shadowOf(search).setCurrentFocus(box);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded();
    }

    /**
     * Selecting the second-to-last adapter position and then scrolling far past it brings the end
     * of the list into view, which is where the next page is requested. idle() after each step
     * lets the layout and scroll work run.
     */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 2);
        idle();
        list.scrollListBy(10000);
        idle();
    }

    /** Waits until the loading dialog is gone: the answer has come. */
    private static void loaded() {
        // The latest dialog after a request is the loading dialog. Once it has closed, idle() runs
        // so the list holds the answer before it is read.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        idle();
    }
}
