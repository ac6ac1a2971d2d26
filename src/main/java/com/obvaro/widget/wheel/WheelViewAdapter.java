/*
 * WheelView uses getItemsCount to bound its current item and asks for getEmptyItem once, sharing
 * it for all rows beyond either end.
 */
package com.obvaro.widget.wheel;

import android.view.View;

/**
 * 滚轮的数据源：项数与每一项的视图
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * @return 第index项的视图，index越界时返回null
     */
    View getItem(int index);

    /**
     * 第一项之前、最后一项之后的空白行
     */
    View getEmptyItem();
}
