/*
 * Shows a paged list of categories, or of labels when the launching intent passes a type other
 * than 1. Each page comes from one request whose success callback appends the items, tells the
 * list the page size the server reported, and refreshes the adapter. The title-bar add button
 * collects the items marked as chosen and returns them as the result. With none chosen it shows a
 * prompt and stays open.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.R;
import com.obvaro.adapter.CategoryAdapater;
import com.obvaro.model.Category;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.widget.PagingListView;
import com.obvaro.widget.paging.PagingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类
 */
public class CategoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The caller sets this intent extra to choose between categories and labels; it is read once
     * in onCreate.
     */
    public static final String CATEGORY_TYPE_KEY = "category_type";
    /**
     * Result extra under which the chosen items are returned to the caller.
     */
    public static final String CATEGORY_KEY = "category";

    private int type = 1;// 1为分类，其他为标签
    private ArrayList<Category> categories;
    private CategoryAdapater adapater;
    private PagingListView categoryListView;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_category);

        ((TextView)findViewById(R.id.title_normal_text)).setText(R.string.category);
        findViewById(R.id.title_back_btn).setOnClickListener(this);

        View submitBtn = findViewById(R.id.title_right_01);
        submitBtn.setOnClickListener(this);
        submitBtn.setBackgroundResource(R.drawable.add_btn);

        // The intent overrides the field's initial value; a missing extra keeps 1.
        type = getIntent().getIntExtra(CATEGORY_TYPE_KEY, 1);
        categoryListView = (PagingListView)findViewById(R.id.category_listview);
        categoryListView.setOnItemClickListener(itemClickListener);
        categoryListView.setPagingListener(pagingListener);

        // The list must exist before the first request so the success callback has somewhere to
        // append.
        categories = new ArrayList<>();
        // The first page is page 1 with 20 items; later pages come from pagingListener.
        loadData(1, 20);
        adapater = new CategoryAdapater(this, categories);
        categoryListView.setAdapter(adapater);


    }

    /**
     * All parameters go as strings, so the numbers are concatenated onto "".
     */
    private void loadData(int currentIndex, int pageSize)
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", ""+type);
        map.put("page", ""+currentIndex);
        map.put("pageSize", "" + pageSize);

        // The response is parsed into a Category that carries the success flag, the item list and
        // the size used for paging.
        netWorkRequest.jacksonMethodRequest(NetWorkHelper.QUERY_CATEGORY, map, new TypeReference<Category>(){}, callBack);
        showProgress();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private PagingListener pagingListener = new PagingListener() {
        @Override
        public void pagingNext(int currentIndex, int pageSize) {
            // The paging list supplies the next page index and size itself.
            loadData(currentIndex, pageSize);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_right_01:
                // Only items whose isChoosed is true are returned, in list order.
                ArrayList<Category> chosenCategories = new ArrayList<>();
                for(Category category: categories)
                {
                    if(category.isChoosed())
                    {
                        chosenCategories.add(category);
                    }
                }
                // An empty selection stops here and does not return a result.
                if(chosenCategories.size() <= 0)
                {
                    // The prompt matches the list's kind: 1 asks for a category, any other type
                    // for a label.
                    if(type == 1)
                        Toast.makeText(this,getString(R.string.choose_category_prompt), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(this,getString(R.string.choose_label_prompt), Toast.LENGTH_LONG).show();
                    return;
                }
                // The launching intent is reused, so the caller gets its own extras back along
                // with the selection.
                Intent intent = getIntent();
                intent.putExtra(CATEGORY_KEY, chosenCategories);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private NetWorkCallBack callBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();
            Category category = (Category)response;
            if(category.isSuccess())
            {
                // New items are appended, never replacing earlier pages.
                categories.addAll(category.getCategories());
                // Passes the server-reported size so the list can decide whether another page can
                // be loaded.
                categoryListView.refreshNextPaging(category.getSize());
                adapater.notifyDataSetChanged();
            }else
                Toast.makeText(CategoryActivity.this, category.getResultDesc(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFaile(VolleyError error) {
            dismissProgress();
            Toast.makeText(CategoryActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };
}
