/*
 * Lists CountryAndCityModel entries by name, one TextView row each. It reads the caller's list
 * directly, so changes to that list show after notifyDataSetChanged.
 */
package com.obvaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvaro.activity.R;
import com.obvaro.model.CountryAndCityModel;

import java.util.ArrayList;

/**
 * 国家、省、城市列表
 */
public class CountryAndCityAdapater extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<CountryAndCityModel> cityModels;

    public CountryAndCityAdapater(Context context, ArrayList<CountryAndCityModel> cityModels) {
        inflater = LayoutInflater.from(context);
        this.cityModels = cityModels;
    }

    @Override
    public int getCount() {
        return cityModels.size();
    }

    @Override
    public Object getItem(int position) {
        return cityModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not codes, so an id does not stay with its entry when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated rows come back as convertView, and only the name text is reset on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.country_city_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.country_city_name)).setText(cityModels.get(position).getName());
        return convertView;
    }
}
