/*
 * Feeds a ViewPager with one BigimageFragment per image URL, built from the URL at that position.
 */
package com.obvaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obvaro.activity.BigimageFragment;

import java.util.ArrayList;

/**
 * 大图浏览，每张图一个BigimageFragment
 */
public class ImageBrowserAdapter extends FragmentPagerAdapter {
    private ArrayList<String> imageUrls;

    public ImageBrowserAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
        super(fm);
        this.imageUrls = imageUrls;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, and
        // then keeps the fragment in the FragmentManager.
        return BigimageFragment.getFragment(imageUrls.get(position));
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is never reached with it.
        return imageUrls == null ? 0 : imageUrls.size();
    }
}
