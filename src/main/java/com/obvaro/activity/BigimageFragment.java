/*
 * Shows one image full screen in a zoomable PhotoView. getFragment stores the URL in the arguments
 * only when it is non-empty. onCreate reads it back, or null when no arguments were set, and
 * builds the display options. onCreateView asks the image loader to show it. Memory caching is off
 * and a placeholder image is used for an empty address or a failed load.
 */
package com.obvaro.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvaro.R;
import com.obvaro.log.LogPrint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图显示界面
 */
public class BigimageFragment extends Fragment {
    private static final String IMAGE_URL_KEY = "image_url_key";

    /**
     * Returns the base Fragment type, so callers add it to a pager without knowing the concrete
     * class.
     */
    public static Fragment getFragment(String imageUrl)
    {
        // a new instance for each page: a pager adds each fragment once
        Fragment fragment = new BigimageFragment();
        if(!TextUtils.isEmpty(imageUrl))
        {
            Bundle bundle = new Bundle();
            bundle.putString(IMAGE_URL_KEY, imageUrl);
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    private String imageUrl;
    private DisplayImageOptions options ;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 空地址时创建的实例没有参数
        Bundle arguments = getArguments();
        imageUrl = arguments != null ? arguments.getString(IMAGE_URL_KEY) : null;
        // Options are rebuilt for each fragment and not shared.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.normal_product_img)
                .showImageOnFail(R.mipmap.normal_product_img)
                .resetViewBeforeLoading(true)
                .cacheInMemory(false) // default
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
                .bitmapConfig(Bitmap.Config.ARGB_8888) // default
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)) // fade in over 300 ms
                .build();

        // Logs "url:null" when the fragment was created without a URL.
        LogPrint.e("url:" + imageUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bigimage, container, false);
        PhotoView photoView = (PhotoView)view.findViewById(R.id.big_image);
        // With no URL the loader is not called, so the view keeps whatever the layout gives it.
        if(!TextUtils.isEmpty(imageUrl))
            ImageLoader.getInstance().displayImage(imageUrl, photoView, options);
        return view;
    }
}
