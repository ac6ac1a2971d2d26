/*
 * Supplies three pager pages, each taken from LanuchFragment.getInstance with the 0-based page
 * index. It keeps no fragments of its own.
 */
package com.obvaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obvaro.activity.LanuchFragment;

public class LanuchPagerViewAdapter extends FragmentPagerAdapter {
    public LanuchPagerViewAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
       return LanuchFragment.getInstance(i);

    }


    @Override
    public int getCount() {
        return 3;
    }
}
