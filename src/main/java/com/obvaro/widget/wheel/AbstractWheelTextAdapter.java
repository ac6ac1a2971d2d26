/*
 * Builds wheel rows whose content is text. getItem makes a new view on each call, from the item
 * layout or a plain TextView, and uses findTextView to find the TextView to fill. It then writes
 * the subclass's getItemText into it and applies configureTextView. getEmptyItem takes the same
 * path with the empty-item layout and blank text, but skips the styling. The resource setters take
 * effect on the next view created, because createView and findTextView read the fields again on
 * every call; views already handed out keep their old layout.
 */
package com.obvaro.widget.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * 以文字为内容的滚轮adapter。每一项由itemResource布局生成，文字写入其中id为itemTextResource的TextView；
 * 未设置布局时用一个居中的TextView。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** 不用布局，直接生成TextView */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    protected final Context context;
    protected final LayoutInflater inflater;

    /**
     * Starts as the -1 marker, so without a setter call every row is a generated TextView.
     */
    protected int itemResource = TEXT_VIEW_ITEM_RESOURCE;
    /**
     * Stays 0 until set, which makes findTextView use the item view itself when that view is a
     * TextView.
     */
    protected int itemTextResource;
    protected int emptyItemResource = TEXT_VIEW_ITEM_RESOURCE;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setEmptyItemResource(int emptyItemResource) {
        this.emptyItemResource = emptyItemResource;
    }

    /**
     * @return 第index项的文字
     */
    public abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index) {
        // Out-of-range indexes return null before getItemText runs, so subclasses only ever see
        // valid indexes.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = createView(itemResource);
        TextView textView = findTextView(view);
        if (textView != null) {
            // If no TextView is found, the view is still returned, only without text or styling.
            textView.setText(getItemText(index));
            configureTextView(textView, index);
        }
        return view;
    }

    @Override
    public View getEmptyItem() {
        // Empty rows skip configureTextView, so they keep whatever style the created view already
        // has.
        View view = createView(emptyItemResource);
        TextView textView = findTextView(view);
        if (textView != null) {
            textView.setText("");
        }
        return view;
    }

    /**
     * 文字单行居中；子类可在此基础上改样式（例如突出某一项）
     */
    protected void configureTextView(TextView view, int index) {
        view.setLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.CENTER);
    }

    private View createView(int resource) {
        // Both the -1 marker and 0, an unset resource id, fall back to an 18sp TextView with 8dp
        // of vertical padding; at density 2 that padding is 16px.
        if (resource == TEXT_VIEW_ITEM_RESOURCE || resource == 0) {
            TextView textView = new TextView(context);
            textView.setTextSize(18);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(0, padding, 0, padding);
            return textView;
        }
        // The layout is inflated without a parent, so layout params on its root element are not
        // applied.
        return inflater.inflate(resource, null, false);
    }

    private TextView findTextView(View view) {
        // A nonzero text id is looked up inside the item view. If it is missing or not a TextView,
        // the item view itself is used when it is a TextView; otherwise the result is null and
        // callers leave the text unset.
        if (itemTextResource != 0) {
            View text = view.findViewById(itemTextResource);
            if (text instanceof TextView) {
                return (TextView) text;
            }
        }
        return view instanceof TextView ? (TextView) view : null;
    }
}
