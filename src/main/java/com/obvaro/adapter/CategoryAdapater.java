/*
 * Shows Category rows, each with a name and a CheckBox. The check state is kept on the Category
 * object rather than in the view, so it survives row recycling, and the selection is read back by
 * scanning the list that was passed in.
 */
package com.obvaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvaro.activity.R;
import com.obvaro.model.Category;

import java.util.ArrayList;

/**
 * 分类、标签列表，每行的勾选记录在Category的choosed中
 */
public class CategoryAdapater extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Category> categories;

    public CategoryAdapater(Context context, ArrayList<Category> categories) {
        inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_item, parent, false);
        }
        final Category category = categories.get(position);
        ((TextView) convertView.findViewById(R.id.category_name)).setText(category.getName());
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.category_checkbox);
        // The stored state is restored before the listener is replaced; setChecked does not fire
        // an OnClickListener, so this line cannot write the state back.
        checkBox.setChecked(category.isChoosed());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBox toggles itself before onClick runs, so isChecked() is already the new
                // state. The captured category is this bind's entry, not an earlier entry of a
                // recycled row.
                category.setChoosed(checkBox.isChecked());
            }
        });
        return convertView;
    }
}
