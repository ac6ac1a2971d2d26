/*
 * Shows the first-run guide pages in a ViewPager and reveals the start button only on the last
 * page; pressing it opens MainActivity and closes the guide.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvaro.adapter.LanuchPagerViewAdapter;

/**
 * 首次启动的引导页，翻到最后一页后进入主界面
 */
public class LaunchActivity extends BaseActivity implements View.OnClickListener {

    private View startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.launch_viewpager);
        viewPager.setAdapter(new LanuchPagerViewAdapter(getSupportFragmentManager()));
        startButton = findViewById(R.id.launch_start);
        startButton.setOnClickListener(this);
        // Hidden up front because onPageSelected isn't called for the first page shown.
        startButton.setVisibility(View.INVISIBLE);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With 3 pages the button shows only at position 2, and it hides again when the
                // user pages back.
                boolean isLast = position == viewPager.getAdapter().getCount() - 1;
                startButton.setVisibility(isLast ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here keeps the back button from returning to the guide.
        finish();
    }
}
