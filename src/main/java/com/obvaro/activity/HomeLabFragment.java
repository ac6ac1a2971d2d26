/*
 * Shows one tab's product list with paging: pull down reloads from page 1, and pull up fetches the
 * next page until the adapter holds as many items as the server's total. The products list is
 * shared with ProductAdapter, so callBack appends to it and notifies the adapter instead of
 * building a new one. size holds the server's total and currentIndex the last requested page, and
 * refresh resets both. The tab index from the arguments is sent as the request's type.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.adapter.ProductAdapter;
import com.obvaro.log.LogPrint;
import com.obvaro.model.ProductDetail;
import com.obvaro.model.Products;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeLabFragment extends BaseFragment {

    /**
     * Backing list kept here and handed to ProductAdapter; each successful reply appends to it.
     */
    private ArrayList<ProductDetail> products = new ArrayList<>();
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ProductAdapter adapter;
    /**
     * Total reported by the server; 0 means no total is known yet, which lets loadData always send
     * a request.
     */
    private int size = 0;
    /**
     * Last requested page number, starting at 1.
     */
    private int currentIndex = 1;
    private int index;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads from the list's own adapter so that position matches the rows that adapter
            // exposes; a null item is ignored.
            ProductDetail product = (ProductDetail) parent.getAdapter().getItem(position);
            if (product != null) {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra("product_id_key", product.getProductId());
                startActivity(intent);
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            refresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Nothing is left when the adapter already holds the server's total; the indicator is
            // stopped in a posted runnable so it runs after this callback returns.
            if (adapter.getCount() >= size) {
                refreshListView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.onRefreshComplete();
                    }
                });
                Toast.makeText(getActivity(), "没有更多内容", Toast.LENGTH_SHORT).show();
            } else {
                // The page number is advanced before the request is sent.
                currentIndex++;
                loadData(currentIndex);
            }
        }
    };

    /**
     * Arguments carry the tab index so it is kept with the fragment and read back in initData.
     */
    public static HomeLabFragment newInstance(int index) {
        HomeLabFragment fragment = new HomeLabFragment();
        LogPrint.e("HomeLabFragment onCreate(" + index + ")");
        Bundle args = new Bundle();
        args.putInt(HomeLabFragment.ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_INDEX = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_lab, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first page only when the list is empty, so a fragment that still holds its
        // data does not reload it.
        if (products.size() == 0) {
            refresh();
        }
    }

    @Override
    protected void initViews() {
        refreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.pull_refresh_listview);
        refreshListView.setOnRefreshListener(onRefreshListener);
        listView = refreshListView.getRefreshableView();
        // Item clicks are wired on first setup, before initData gives the list its adapter.
        if (listView.getAdapter() == null) {
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A missing index defaults to 0.
            index = getArguments().getInt(HomeLabFragment.ARG_INDEX, 0);
        }
        adapter = new ProductAdapter(getActivity(), products);
        listView.setAdapter(adapter);
        adapter.initStr();
    }

    /**
     * Empties the shown list at once, then resets total and page so the completion check in
     * loadData cannot skip the request.
     */
    public void refresh() {
        LogPrint.e("HomeLabFragment refresh(" + index + ")");
        products.clear();
        adapter.notifyDataSetChanged();
        size = 0;
        currentIndex = 1;
        loadData(currentIndex);
    }


    private NetWorkCallBack callBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            // The indicator is stopped for every reply, whether or not it reports success.
            if (refreshListView != null)
                refreshListView.onRefreshComplete();
            Products productList = (Products) response;
            if (productList.isSuccess()) {
                // Missing or empty details leave both the list and size untouched, so an empty
                // page does not change the known total.
                if (productList.getProductDetails() != null && productList.getProductDetails().size() > 0) {
                    products.addAll(productList.getProductDetails());
                    size = productList.getSize();
                }
                if (refreshListView != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), productList.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
            if (refreshListView != null)
                refreshListView.onRefreshComplete();
            Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    private void loadData(int page) {
        // Fresco's in-memory image cache is cleared before every page request.
        Fresco.getImagePipeline().clearMemoryCaches();
        LogPrint.e("clearMemoryCaches");
        // all items already loaded: just stop the refresh indicator
        if (adapter.getCount() >= size && size != 0) {
            refreshListView.onRefreshComplete();
        } else {
            HashMap<String, String> params = new HashMap<>();
            // userId is sent only for a logged-in user; the page size is fixed at 20.
            if (UserManager.isLogin()) {
                params.put("userId", "" + UserManager.getUserVO().getUserId());
            }
            params.put("page", "" + page);
            params.put("pageSize", "20");
            params.put("type", "" + index);
            netWorkRequest.jacksonMethodRequest(NetWorkHelper.HOME_QUERY, params, new TypeReference<Products>() {
            }, callBack);
        }
    }
}
