/*
 * Binds strings into single TextView rows inflated from a layout the caller supplies. The row
 * whose text equals the selected text gets the selected drawable, and every other row gets the
 * normal one. Selection is held both as a position and as text. A row click reads the position
 * from the view tag, stores both values, refreshes the list, then forwards the click to the
 * optional OnItemClickListener. Because the highlight compares text, duplicate strings are
 * highlighted together. Both constructors go through init. listData is consulted before mArrayData
 * wherever both could apply.
 */
package com.obvaro.adapter;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvaro.util.DensityUtil;

import java.util.Arrays;
import java.util.List;

/**
 * BaseListViewAdapter 筛选控件里面包含的ListView的adapter
 * 选中后显示title的id R.drawable.xxx
 * 未选中显示content的id  R.drawable.xxx
 */
public class BaseListViewAdapter extends ArrayAdapter<String> {
    protected Context context;
    protected List<String> listData;
    protected String[] mArrayData;
    /**
     * getSelectedPosition also returns -1 when this index falls outside the data.
     */
    protected int selectedPos = -1;// 初始值为-1,未选中
    protected int selectedDrawableId;
    protected int normalDrawableId;
    /**
     * Starts at 0 until setTextSize is called. It is applied in sp on every bind, so set it before
     * the list draws.
     */
    protected float textSize;// 字体大小
    /**
     * Starts empty. Because highlighting is by text, an empty-string item matches it before
     * anything is chosen.
     */
    protected String selectedText = "";
    protected int textLayout;// 比如layou="@layout/input_expand_menu_item"
    protected View.OnClickListener onClickListener;

    public BaseListViewAdapter(Context c, List<String> listData,
            int textLayout, int selectedDrawableId, int normalDrawableId) {
        super(c, textLayout, listData);
        init(c, listData, textLayout, selectedDrawableId, normalDrawableId);
    }

    public BaseListViewAdapter(Context c, String[] strData,
            int textLayout, int selectedDrawableId, int normalDrawableId) {
        super(c, textLayout , strData);
        // Arrays.asList wraps the array as a fixed-size list that reads through to it.
        init(c, Arrays.asList(strData), textLayout, selectedDrawableId, normalDrawableId);

    }

    private void init(Context c, List<String> listData,
            int textLayout, int selectedDrawableId, int normalDrawableId) {
        this.context = c;
        this.listData = listData;
        this.selectedDrawableId = selectedDrawableId;
        this.normalDrawableId = normalDrawableId;
        this.textLayout = textLayout;
        onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getView sets the tag to the row's Integer position, and this cast unboxes it.
                selectedPos = (int) v.getTag();
                setSelectedPosition(selectedPos);//选中后刷新所有item，否定是没有选中时的背景样式
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, selectedPos);
                }
            }
        };
    }

    public void setSelectedPosition(int pos) {
        // Only the upper bound is checked, so pos must be 0 or more. An out-of-range pos leaves
        // both the selection and the list unchanged.
        if (listData != null && pos < listData.size()) {
            selectedPos = pos;
            selectedText = listData.get(selectedPos);//设置选中内容

            notifyDataSetChanged();
        } else if (mArrayData != null && pos < mArrayData.length) {
            selectedPos = pos;
            selectedText = mArrayData[selectedPos];//设置选中内容

            notifyDataSetChanged();
        }
    }

    /**
     * 不刷新列表
     * 
     * @param pos
     */
    public void setSelectedPositionNoNotify(int pos) {
        // Unlike setSelectedPosition, the position is stored even when out of range while
        // selectedText keeps its old value. getSelectedPosition then reports -1 for it.
        selectedPos = pos;
        if (listData != null && pos < listData.size()) {
            selectedText = listData.get(selectedPos);//设置选中内容
        } else if (mArrayData != null && pos < mArrayData.length) {
            selectedText = mArrayData[selectedPos];//设置选中内容
        }
    }

    public int getSelectedPosition() {
        // Returns selectedPos only when it is below the size of the data present. With 5 items, 3
        // returns 3, while 7 and -1 both return -1.
        if (mArrayData != null && selectedPos < mArrayData.length) {
            return selectedPos;
        } else if (listData != null && selectedPos < listData.size()) {
            return selectedPos;
        }
        return -1;
    }

    public void setTextSize(float tSize) {
        textSize = tSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TextView tv;
        if (convertView == null) {
            tv = (TextView) LayoutInflater.from(context).inflate(textLayout,
                    viewGroup, false);
        } else {
            tv = (TextView) convertView;
        }
        // The shared click listener reads this tag, so it must be refreshed on every bind of a
        // recycled view.
        tv.setTag(position);

        String mString = "";
        if (listData != null) {
            if (position < listData.size()) {
                mString = listData.get(position);
            }
        } else if (mArrayData != null) {
            if (position < mArrayData.length) {
                mString = mArrayData[position];
            }
        }
        // Any item starting with "全部" displays just that prefix, for example "全部地区" shows "全部".
        // Selection matching below still uses the full string.
        if (mString.startsWith("全部")) {
        	tv.setText("全部");
        } else {
        	tv.setText(mString);
        }
        // 字体大小
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // 设置被选中样式或者不被选中
        if (selectedText != null && selectedText.equals(mString)) {
            // setBackground exists from API 16 (Jelly Bean). Older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tv.setBackground(context.getResources().getDrawable(
                        selectedDrawableId));
            } else {
                tv.setBackgroundDrawable(context.getResources().getDrawable(
                        selectedDrawableId));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tv.setBackground(context.getResources().getDrawable(
                        normalDrawableId));
            } else {
                tv.setBackgroundDrawable(context.getResources().getDrawable(
                        normalDrawableId));
            }
        }
        // Padding is reset on each bind: 20dp on the left, converted to pixels, and zero on the
        // other sides.
        tv.setPadding(DensityUtil.dip2px(context, 20), 0, 0, 0);
        tv.setOnClickListener(onClickListener);

        return tv;
    }

    protected OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    /**
     * Receives the clicked row view and its adapter position after the selection has already been
     * updated.
     */
    public static interface OnItemClickListener {
        /**
         * 
         * @param v
         * @param position adapter中position
         */
        public void onItemClick(View v, int position);
    }
}
