/*
 * Supplies fixed strings, such as month names, to a wheel widget. The entry at index currentItem
 * is drawn bold in the title_bar color.
 */
package com.obvaro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.obvaro.activity.R;
import com.obvaro.widget.wheel.AbstractWheelTextAdapter;

/**
 * 日期滚轮的文字adapter（如月份），第current项突出显示
 */
public class DateArrayAdapter extends AbstractWheelTextAdapter {

    private final String[] items;
    private final int currentItem;

    public DateArrayAdapter(Context context, String[] items, int current) {
        super(context);
        this.items = items;
        this.currentItem = current;
    }

    @Override
    public int getItemsCount() {
        // A null array is treated as empty and gives zero items.
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes out of range return null instead of throwing.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return items[index];
    }

    @Override
    protected void configureTextView(TextView view, int index) {
        super.configureTextView(view, index);
        // Only the index given at construction is highlighted; currentItem is final, so the
        // highlight does not follow later wheel selections.
        if (index == currentItem) {
            view.setTextColor(context.getResources().getColor(R.color.title_bar));
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
