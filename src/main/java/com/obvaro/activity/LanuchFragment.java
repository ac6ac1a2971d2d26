/*
 * Launch-screen pages, each showing one image resource as the placeholder of a SimpleDraweeView.
 * getInstance caches one fragment per index in a static map, so repeated calls for the same index
 * return the same object.
 */
package com.obvaro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;

public class LanuchFragment extends Fragment {
    private static final String IMAGE_RES_ID_KEY = "image_res_id";

    private static final HashMap<Integer, LanuchFragment> fragments = new HashMap<>();
    /**
     * Fallback image used when the fragment has no arguments.
     */
    private int imageResId = R.mipmap.launch_4;

    public static LanuchFragment getInstance(int index) {
        LanuchFragment fragment;
        if (fragments.containsKey(index)) {
            fragment = fragments.get(index);
        } else {
            fragment = new LanuchFragment();
            // Index 0 and index 1 get their own images; every other index gets launch_4.
            switch (index) {
                case 0:
                    fragment.setImageResId(R.mipmap.launch_2);
                    break;
                case 1:
                    fragment.setImageResId(R.mipmap.launch_3);
                    break;
                default:
                    fragment.setImageResId(R.mipmap.launch_4);
                    break;
            }
            fragments.put(index, fragment);
        }
        return fragment;
    }

    /**
     * Also writes the id into the arguments, which the framework restores when it recreates the
     * fragment, so the image choice survives recreation.
     */
    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
        Bundle args = new Bundle();
        args.putInt(IMAGE_RES_ID_KEY, imageResId);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lanuch_item, container, false);
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.launch_item_imageview);
        // The argument value takes precedence over the field.
        if (getArguments() != null) {
            imageResId = getArguments().getInt(IMAGE_RES_ID_KEY);
        }
        // The image is shown only as the placeholder; no URI is set for the view to load.
        imageView.getHierarchy().setPlaceholderImage(imageResId);
        return view;
    }
}
