/*
 * Supplies four pager pages, each a HomeLabFragment built with a 1-based index (page 0 gets 1).
 * Each fragment is cached by position, so a repeated getItem returns the same instance.
 */
package com.obvaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obvaro.activity.HomeLabFragment;

import java.util.HashMap;

public class HomePagerViewAdapter extends FragmentPagerAdapter {
    /**
     * Keyed by the 0-based page position. Entries are never removed.
     */
    private HashMap<Integer,Fragment> fragments = new HashMap<>();
    public HomePagerViewAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment ;
        if(fragments.containsKey(i)){
            fragment = fragments.get(i);
        } else{
            fragment = HomeLabFragment.newInstance(i+1);
            fragments.put(i,fragment);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
