package com.obvaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaro.AppTestCase;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CountyCityActivityTest extends AppTestCase {

    private int me;
    private ActivityController<PersonalDetailActivity> detail;
    private CountyCityActivity activity;

    @Before
    public void openAreaFromOwnDetail() {
        UserManager.loginOut();
        me = register("me@cc.com", "Me");
        login("me@cc.com");
        detail = Robolectric.buildActivity(PersonalDetailActivity.class,
                new Intent().putExtra(PersonalDetailActivity.PERSONAL_OPERATION_KEY, 0)).setup();
        await(() -> text(detail.get(), R.id.username).equals("Me"));
        detail.get().findViewById(R.id.county_city_layout).performClick();
        activity = Robolectric.buildActivity(CountyCityActivity.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row, picks the named entry from the list that opens and hands it back. */
    private void choose(int row, String name) {
        activity.findViewById(row).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        CountryCityListActivity list = Robolectric.buildActivity(CountryCityListActivity.class, request).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.country_city_listview);
        await(() -> listView.getAdapter().getCount() > 0);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (name.equals(((com.obvaro.model.CountryAndCityModel) listView.getAdapter().getItem(i)).getName())) {
                listView.performItemClick(null, i, i);
            }
        }
        shadowOf(activity).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void countryProvinceAndCityAreSavedAndShown() {
        choose(R.id.country_layout, "中国");
        choose(R.id.province_layout, "广东");
        choose(R.id.city_layout, "深圳");
        activity.findViewById(R.id.title_right_01).performClick();
        await(activity::isFinishing);
        assertEquals("4403", UserManager.getUserVO().getCity());

        detail.pause().resume();
        await(() -> text(detail.get(), R.id.city).equals("中国/广东/深圳"));
        assertEquals("4403", post("user!queryUserCenter", "userId", "" + me).get("city").asText());
    }

    @Test
    public void aPlaceBeforeItsParentOrNoCityIsRefused() {
        activity.findViewById(R.id.province_layout).performClick();
        assertEquals("Please choose a country first", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.title_right_01).performClick();
        assertEquals("Please choose a country first", ShadowToast.getTextOfLatestToast());

        choose(R.id.country_layout, "美国");
        activity.findViewById(R.id.city_layout).performClick();
        assertEquals("Please choose a country first", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.title_right_01).performClick();
        assertEquals("Please choose a city", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
