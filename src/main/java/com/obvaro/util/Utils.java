/*
 * Makes a ListView show every row at once by writing the summed row height into its LayoutParams.
 */
package com.obvaro.util;

import android.view.ViewGroup;
import android.widget.ListView;

public final class Utils {

    /**
     * 嵌在ScrollView中的ListView按其全部行设定高度；还没有adapter时不做处理
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView.getAdapter() == null) {
            return;
        }
        // The ListView must already have LayoutParams, for example from inflation; a null here
        // would throw on the next line.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = DensityUtil.getTotalHeightOfListView(listView, 0);
        listView.setLayoutParams(params);
    }
}
