/*
 * Supplies the integers minValue..maxValue as wheel text, where index i shows minValue + i. The
 * item at currentItem is drawn bold in the title_bar color.
 */
package com.obvaro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.obvaro.activity.R;
import com.obvaro.widget.wheel.AbstractWheelTextAdapter;

/**
 * 日期滚轮的数字adapter：第i项为 minValue + i，第current项突出显示
 */
public class DateNumericAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final int currentItem;

    public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currentItem = current;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: min 1 and max 12 give 12 items, and a max below min gives 0
        // rather than a negative count.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // With minValue 2000, index 5 shows "2005".
        return String.valueOf(minValue + index);
    }

    @Override
    protected void configureTextView(TextView view, int index) {
        super.configureTextView(view, index);
        // currentItem is an index, not a value: with minValue 1 and current 2, the entry "3" is
        // highlighted.
        if (index == currentItem) {
            view.setTextColor(context.getResources().getColor(R.color.title_bar));
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
