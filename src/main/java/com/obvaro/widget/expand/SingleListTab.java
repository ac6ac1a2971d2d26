/*
 * Shows a list of names in a ListView and reports the tapped entry's index, id and name to an
 * OnSelectListener. names and ids are parallel arrays sharing one index, and the selected index
 * starts from the constructor value and changes on each tap.
 */
package com.obvaro.widget.expand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvaro.activity.R;
import com.obvaro.adapter.BaseListViewAdapter;
import com.obvaro.adapter.SingleListViewAdapter;
import com.obvaro.util.DensityUtil;

public class SingleListTab extends RelativeLayout {
    private Context context;
    private LayoutInflater layoutInflater;
    private ListView listView;
    private BaseListViewAdapter adapter;
    private OnSelectListener onSelectListener;
    private int selectedPosition;
    private String[] names;
    private String[] ids;

    public String[] getNames() {
        return names;
    }

    public String[] getIds() {
        return ids;
    }

    /**
     * Only indexes from 1 up to the array length minus one return a value; 0 and out-of-range
     * indexes give null.
     */
    public String getSelectedText() {
        if (selectedPosition > 0 && selectedPosition < names.length) {
            return names[selectedPosition];
        }
        else {
            return null;
        }
    }

    /**
     * Same index range as getSelectedText, applied to ids.
     */
    public String getSelectId() {
        if (selectedPosition > 0 && selectedPosition < ids.length) {
            return ids[selectedPosition];
        }
        else {
            return null;
        }
    }

    public SingleListTab(Context context, String[] names, String[] ids, int selectedPosition) {
        super(context);
        // Set before init so createViews can move the list to it.
        this.selectedPosition = selectedPosition;
        init(context, names, ids);

    }

    private void init(Context context, String[] names, String[] ids) {
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        this.names = names;
        this.ids = ids;
        createViews(context);
    }

    private void createViews(Context context) {
        layoutInflater.inflate(R.layout.single_list_content, this, true);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter is built from names alone, so ids must be at least as long as names for the
        // click handler to read ids[position].
        adapter = new SingleListViewAdapter(context, names, R.layout.filter_item_textview, R.drawable.icon_chosen,
                R.drawable.product_list_filter_item_bg, R.color.product_list_filter_bar_text2, R.color.product_list_filter_bar_text1);
        adapter.setTextSize(15);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseListViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;
                if (onSelectListener != null) {
                    onSelectListener.onSelect(position, ids[position], names[position]);
                }
            }
        });
        // Moves the list to the initial selected index.
        listView.setSelection(selectedPosition);

    }

    public interface OnSelectListener {
        void onSelect(int position, String value, String text);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Sets the list's layout height to twice the value from DensityUtil.getTotalHeightOfListView
     * and returns that height; the ListView's layout params come from the inflated layout.
     */
    public int getListHeight() {
        int height = DensityUtil.getTotalHeightOfListView(listView, 0);

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = height * 2;
        listView.setLayoutParams(layoutParams);
        return layoutParams.height;

    }
}
