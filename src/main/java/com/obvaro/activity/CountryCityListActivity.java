/*
 * Lets the user pick a country, province or city from a paged list, the level being set by an
 * intent extra. For levels 1 and 2 the parent code comes from the intent and is sent with each
 * request. Each request asks for a level-specific flag plus page and page size. The success
 * callback appends non-empty pages. Tapping an item returns it to the caller and closes the
 * screen.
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
import com.obvaro.adapter.CountryAndCityAdapater;
import com.obvaro.model.CountryAndCityModel;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.widget.PagingListView;
import com.obvaro.widget.paging.PagingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryCityListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Any value other than 0 or 1 is treated as city.
     */
    public static final String COUNTRY_CITY_TYPE = "country_city_type";//0:国家,1:省 2:市
    /**
     * The parent's code, read only when the level is 1 or 2.
     */
    public static final String COUNTRY_CITY_CODE = "country_code";
    private PagingListView listView;
    private CountryAndCityAdapater cityAdapater;
    private ArrayList<CountryAndCityModel> cityModels;
    private int type;//0:国家,1:省 2:市
    private String parentCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_city_list);
        findViewById(R.id.title_back_btn).setOnClickListener(this);

        listView = (PagingListView)findViewById(R.id.country_city_listview);

        // A missing extra selects the country level.
        type = getIntent().getIntExtra(COUNTRY_CITY_TYPE, 0);
        cityModels = new ArrayList<>();

        // Only the title and parentCode depend on the level here; for example, type 5 falls to the
        // else branch and behaves as the city level.
        if(type == 0)
        {
            ((TextView)findViewById(R.id.title_normal_text)).setText(R.string.country);
        }else if(type == 1)
        {
            ((TextView)findViewById(R.id.title_normal_text)).setText(R.string.province);
            parentCode = getIntent().getStringExtra(COUNTRY_CITY_CODE);
        }else
        {
            ((TextView)findViewById(R.id.title_normal_text)).setText(R.string.city);
            parentCode = getIntent().getStringExtra(COUNTRY_CITY_CODE);
        }
        cityAdapater = new CountryAndCityAdapater(this, cityModels);
        listView.setAdapter(cityAdapater);
        listView.setPagingListener(pagingListener);
        listView.setOnItemClickListener(itemClickListener);
        // The first page is page 1 with 50 items.
        loadData(1, 50);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.title_back_btn:
                finish();
                break;
        }
    }

    private PagingListener pagingListener = new PagingListener() {
        @Override
        public void pagingNext(int currentIndex, int pageSize) {
            loadData(currentIndex, pageSize);
        }
    };

    private void loadData(int curPage, int pageSize)
    {
        HashMap<String, String> map = new HashMap<>();
        // The flag is the level plus one: 0 sends "1", 1 sends "2", and anything else sends "3".
        if(type == 0)
        {
            map.put("flag", "1");
          // At country level no parent exists, so province is sent as an empty string.
          map.put("province", "");
        }else if(type == 1)
        {
            map.put("flag", "2");
            map.put("province", parentCode);
        }else
        {
            map.put("flag", "3");
            // At city level the parent code goes under "city" instead of "province".
            map.put("city", parentCode);
        }

        // Page numbers are converted to strings, because the map holds only strings.
        map.put("page", ""+curPage);
        map.put("pageSize", "" + pageSize);

        // The response is parsed into a CountryAndCityModel that holds the list, the success flag
        // and the size.
        netWorkRequest.jacksonMethodRequest(NetWorkHelper.QUERY_COUNTRY_CITY, map, new TypeReference<CountryAndCityModel>(){}, callBack);
        showProgress();
    }

    private NetWorkCallBack callBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();
            CountryAndCityModel cityModel = (CountryAndCityModel)response;
            if(cityModel.isSuccess())
            {
                // A null or empty list leaves the items, the paging state and the adapter
                // unchanged.
                if(cityModel.getCityModels() != null && cityModel.getCityModels().size() > 0)
                {
                    cityModels.addAll(cityModel.getCityModels());
                    // Passes the server-reported size so the list can decide whether to request
                    // another page.
                    listView.refreshNextPaging(cityModel.getSize());
                    cityAdapater.notifyDataSetChanged();
                }
            }else
            {
                Toast.makeText(CountryCityListActivity.this, cityModel.getResultDesc(), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onFaile(VolleyError error) {
            dismissProgress();
            Toast.makeText(CountryCityListActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The launching intent is reused, so the caller gets its extras back with the picked
            // item.
            Intent intent = getIntent();
            // position indexes cityModels directly, so it must be a valid index into that list.
            intent.putExtra("country_city_result", cityModels.get(position));
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
