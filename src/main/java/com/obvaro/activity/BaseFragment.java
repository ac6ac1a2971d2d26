/*
 * Fixes the order in which a fragment's view is built: first a NetWorkRequest for the host
 * activity, then the subclass's root view, then initViews, and last initData with the saved state.
 */
package com.obvaro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvaro.network.NetWorkRequest;

/**
 * Fragment基类：子类给出界面，再依次初始化控件和数据
 */
public abstract class BaseFragment extends Fragment {

    protected View mRootView;

    protected NetWorkRequest netWorkRequest;

    /**
     * Stored for subclasses; MainActivity sets it before committing the fragment, so it is in
     * place by the time onCreateView runs.
     */
    protected View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        netWorkRequest = new NetWorkRequest(getActivity());
        mRootView = onCreateView(inflater, savedInstanceState);
        // Runs after mRootView is assigned, so initViews can look up views inside it.
        initViews();
        initData(savedInstanceState);
        return mRootView;
    }

    protected abstract View onCreateView(LayoutInflater inflater, Bundle savedInstanceState);

    protected abstract void initViews();

    protected abstract void initData(Bundle savedInstanceState);
}
