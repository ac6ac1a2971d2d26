/*
 * Renders each entry of a string list or array as a TextView row for a single-choice list. The row
 * whose text equals the inherited selectedText gets the selected background and text color, and
 * every other row gets the normal ones. Data, layout, text size, drawables and the click listener
 * come from BaseListViewAdapter; this class adds only the two text color ids.
 */
package com.obvaro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvaro.util.DensityUtil;

import java.util.List;

/**
 * 单选listview的adapter
 */
public class SingleListViewAdapter extends BaseListViewAdapter {
	/**
	 * Color resource ids; 0 makes getView skip setTextColor, so the row keeps whatever text color
	 * it already has.
	 */
	private int normalTextColorId;// 正常的字体颜色
	private int selectedTextColorId;// 选中的字体颜色

	public SingleListViewAdapter(Context context, List<String> listData, int textLayout, int selectedResourceId,
			int normalResourceId, int selectedTextColorId, int normalTextColorId) {
		super(context, listData, textLayout, selectedResourceId, normalResourceId);
		this.selectedTextColorId = selectedTextColorId;
		this.normalTextColorId = normalTextColorId;
	}

	public SingleListViewAdapter(Context context, String[] arrayData, int textLayout, int selectedResourceId,
			int normalResourceId, int selectedTextColorId, int normalTextColorId) {
		super(context, arrayData, textLayout, selectedResourceId, normalResourceId);
		this.selectedTextColorId = selectedTextColorId;
		this.normalTextColorId = normalTextColorId;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(context).inflate(textLayout, parent, false);
		} else {
			view = (TextView) convertView;
		}

		// Stores the row position on the view, so anything handed the view, such as a click
		// handler, can read the position back.
		view.setTag(position);
		String mString = "";
		// listData takes priority over mArrayData. A position past the end of either leaves the
		// row text empty.
		if (listData != null) {
			if (position < listData.size()) {
				mString = listData.get(position);
			}
		} else {
			if (mArrayData != null && position < mArrayData.length) {
				mString = mArrayData[position];
			}
		}

		// Any entry that begins with "全部" is shown as just "全部", but the selection check below
		// still compares the full string.
		if (mString.startsWith("全部")) {
			view.setText("全部");
		} else {
			view.setText(mString);
		}
		
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		if (selectedText != null && selectedText.equals(mString)) {
			// setBackground exists only from API 16 (JELLY_BEAN); older devices fall back to the
			// deprecated setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(context.getResources().getDrawable(selectedDrawableId));
			} else {
				view.setBackgroundDrawable(context.getResources().getDrawable(selectedDrawableId));
			}
			if (selectedTextColorId != 0) {
				view.setTextColor(getContext().getResources().getColor(selectedTextColorId));
			}
		} else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(context.getResources().getDrawable(normalDrawableId));
			} else {
				view.setBackgroundDrawable(context.getResources().getDrawable(normalDrawableId));
			}
			if (normalTextColorId != 0) {
				view.setTextColor(getContext().getResources().getColor(normalTextColorId));
			}
		}
		// Left padding of 20 dp, converted to pixels for the device density.
		view.setPadding(DensityUtil.dip2px(context, 20.0f), 0, 0, 0);
		view.setOnClickListener(onClickListener);
		return view;
	}

}
