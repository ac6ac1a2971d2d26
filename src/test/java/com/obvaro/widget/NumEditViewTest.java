/*
 * Checks that NumEditView's plus and minus buttons change both the value and the text shown. It
 * also checks that with limits set, a button stops being clickable at its limit and shows its
 * touched picture. Each test builds a fresh view on the Robolectric application and clicks its
 * children found by id.
 */
package com.obvaro.widget;

import android.widget.ImageView;
import android.widget.TextView;

import com.obvaro.AppTestCase;
import com.obvaro.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NumEditViewTest extends AppTestCase {

    @Test
    public void plusAndMinusChangeTheValue() {
        // No limits are set here, so the value starts at 0 and ends at 1: 0 → 1 → 2 → 1.
        NumEditView view = new NumEditView(RuntimeEnvironment.getApplication());
        view.findViewById(R.id.editnum_add).performClick();
        view.findViewById(R.id.editnum_add).performClick();
        view.findViewById(R.id.editnum_subtraction).performClick();
        assertEquals(1, view.getValue());
        // The getter and the displayed text are both checked, so each click must also refresh the
        // text view.
        assertEquals("1", ((TextView) view.findViewById(R.id.editnum_value)).getText().toString());
    }

    @Test
    public void theButtonsStopAtTheLimitsAndShowTheirTouchedPicture() {
        NumEditView view = new NumEditView(RuntimeEnvironment.getApplication());
        view.setMinNum(1);
        view.setMaxNum(3);
        ImageView add = (ImageView) view.findViewById(R.id.editnum_add);
        ImageView sub = (ImageView) view.findViewById(R.id.editnum_subtraction);
        assertFalse(sub.isClickable()); // 0 starts under the minimum
        // Three clicks from 0 reach the maximum: 0 → 1 → 2 → 3.
        for (int i = 0; i < 3; i++) {
            add.performClick();
        }
        assertEquals(3, view.getValue());
        assertFalse(add.isClickable());
        // getCreatedFromResId names the resource the drawable came from, so the picture swap is
        // checked without comparing bitmaps.
        assertEquals(R.mipmap.add_touched, shadowOf(add.getDrawable()).getCreatedFromResId());
        assertTrue(sub.isClickable());

        sub.performClick();
        // Two clicks from 3 reach the minimum: 3 → 2 → 1.
        sub.performClick();
        assertEquals(1, view.getValue());
        assertFalse(sub.isClickable());
        assertEquals(R.mipmap.subtraction_touched, shadowOf(sub.getDrawable()).getCreatedFromResId());
        assertTrue(add.isClickable());
        // Once add leaves its limit it shows R.drawable.add_btn again, a drawable rather than the
        // mipmap used for the touched picture.
        assertEquals(R.drawable.add_btn, shadowOf(add.getDrawable()).getCreatedFromResId());
    }
}
