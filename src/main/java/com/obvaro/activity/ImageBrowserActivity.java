/*
 * Shows the image URLs passed in the intent in a full-screen pager, opened at a given index, with
 * an "n/total" counter in the title that updates on every page change. The back button finishes
 * the activity.
 */
package com.obvaro.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obvaro.adapter.ImageBrowserAdapter;

import java.util.ArrayList;

public class ImageBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String IMAGE_INDEX_KEY = "index_key";
    public static final String IMAGE_LIST_KEY = "image_list_key";

    private ViewPager viewPager;
    private ImageBrowserAdapter mAdapter;
    private int mPosition;
    /**
     * Starts at 1 and stays 1 when the list is missing or empty, so the modulo in the counter
     * never divides by zero.
     */
    private int imageTotal = 1;
    private TextView titleRightLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagebrowser);
        ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.image_browser_detail);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        titleRightLabel = (TextView) findViewById(R.id.title_right_01);
        initViewPager();
    }

    protected void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.big_image_view_pager);
        viewPager.addOnPageChangeListener(this);
        ArrayList<String> imageUrls = getIntent().getStringArrayListExtra(IMAGE_LIST_KEY);
        if (imageUrls != null && imageUrls.size() > 0)
            imageTotal = imageUrls.size();
        mPosition = getIntent().getIntExtra(IMAGE_INDEX_KEY, 0);
        // The position is shown 1-based and wrapped by the total: index 2 of 5 images shows "3/5",
        // and an index of 7 also shows "3/5".
        titleRightLabel.setText(mPosition % imageTotal + 1 + "/" + imageTotal);
        mAdapter = new ImageBrowserAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(mPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the counter in step with swipes, using the same formula as for the starting index.
        mPosition = position;
        titleRightLabel.setText(mPosition % imageTotal + 1 + "/" + imageTotal);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
