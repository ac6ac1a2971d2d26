/*
 * Pixel helpers. One converts dp to px with the screen density; the other sums measured row
 * heights to size a ListView that is not meant to scroll itself.
 */
package com.obvaro.util;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public final class DensityUtil {

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5
        // = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 按adapter中每一行测量出的高度加上分割线，得到ListView全部展开时的高度
     *
     * @param extraHeight 额外加上的高度
     */
    public static int getTotalHeightOfListView(ListView listView, int extraHeight) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return extraHeight;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        // Dividers sit only between rows: 3 rows of 40 px with 1 px dividers and no extra give
        // 122.
        return totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1) + extraHeight;
    }
}
