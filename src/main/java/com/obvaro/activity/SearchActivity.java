/*
 * Product search screen that builds a query for NetWorkHelper.SEARCH_QUERY from the search box
 * text and four filter tabs, and appends the returned ProductDetail rows to a paging list. A
 * filter change, a search-key press or any onStart calls reLoad, which empties the list and asks
 * for page 1. PagingListView then asks for later pages through pagingListener. Every request goes
 * through loadData and every response through callBack, which share the products list with the
 * adapter. A "user_id" intent extra narrows the search, and tapping a row opens
 * ProductDetailActivity.
 */
package com.obvaro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.adapter.ProductAdapter;
import com.obvaro.model.ProductDetail;
import com.obvaro.model.Products;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;
import com.obvaro.util.SearchHelper;
import com.obvaro.widget.PagingListView;
import com.obvaro.widget.expand.ExpandTabView;
import com.obvaro.widget.expand.TabChangeListener;
import com.obvaro.widget.paging.PagingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Search box; its trimmed text is read again by every loadData call, including requests for
     * later pages.
     */
    private EditText productDescLabel;
    private ImageView topRightLabel;
    /**
     * Filter tab bar; SearchHelper is given it together with tabChangeListener, and onCreate also
     * gives it the dim view.
     */
    private ExpandTabView searchOptionLabel;
    private PagingListView searchListView;

    /**
     * top left back view
     */
    private ImageView topLeftLabel;

    /**
     * product adapter
     */
    private ProductAdapter adapter;

    /**
     * products list
     */
    private ArrayList<ProductDetail> products;

    /**
     * search helper
     */
    private SearchHelper searchHelper;

    /**
     * tab listener
     */
    private TabChangeListener tabChangeListener = new TabChangeListener() {
        // Stores the chosen key for tab 0 to 3 in qdCount, yjTime, price or orderBy; any other
        // index changes no filter but still reloads. The fields keep their values, so each reload
        // sends the latest choice of all four tabs, not only the one just changed.
        @Override
        public void onTabChangeListener(int tabIndex, int option, String key) {

            switch (tabIndex) {
            case 0: // 起点数量
                qdCount = key;
                break;

            case 1: // 预计送达
                yjTime = key;
                break;

            case 2: // 价格区间
                price = key;
                break;

            case 3: // 排序方式
                orderBy = key;
                break;

            default:
                break;
            }

            // Restarts from page 1 because rows loaded under the old filters no longer match.
            reLoad();
        }
    };

    /**
     * 起点数量
     */
    private String qdCount = "";

    /**
     * 价格区间
     */
    private String price = "";

    /**
     * 预计时间
     */
    private String yjTime = "";

    /**
     * 排序方式
     */
    private String orderBy = "";

    /**
     * 商品描述
     */
    private String desc = "";

    /**
     * 我的店铺搜搜的时候判断搜索
     */
    private int userId = -1;

    /**
     * Set in onCreate and used to hide the soft keyboard in finish and in editorActionListener.
     */
    protected InputMethodManager imm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        productDescLabel = (EditText) findViewById(R.id.home_title_text);
        productDescLabel.setOnEditorActionListener(editorActionListener);

        topRightLabel = (ImageView) findViewById(R.id.title_right_btn);
        topRightLabel.setOnClickListener(this);

        // 获取我的店铺ID
        Intent intent = getIntent();
        if (null != intent) {
            // Stays -1 when the extra is absent, which loadData sends as an empty userId.
            userId = intent.getIntExtra("user_id", -1);
        }

        searchOptionLabel = (ExpandTabView) findViewById(R.id.search_option);
        searchHelper = new SearchHelper(this, searchOptionLabel, tabChangeListener);
        View mDim = findViewById(R.id.dim_view);
        Drawable dimBackground = mDim.getBackground();
        // 125 on the drawable's 0 to 255 alpha scale, about half opacity.
        dimBackground.setAlpha(125);
        searchOptionLabel.setDimView(mDim);

        findViewById(R.id.title_left_btn).setOnClickListener(this);

        searchListView = (PagingListView) findViewById(R.id.search_listview);
        searchListView.setOnItemClickListener(itemClickListener);
        searchListView.setPagingListener(pagingListener);

        topLeftLabel = (ImageView) findViewById(R.id.title_left_btn);
        // Same view that was given the click listener above; here only its icon is set.
        topLeftLabel.setImageResource(R.mipmap.back_normal);

        products = new ArrayList<ProductDetail>();
        adapter = new ProductAdapter(this, products);
        searchListView.setAdapter(adapter);
    }

    /**
     * This runs on every onStart, including a return from the product or category screen, and
     * reloads from page 1.
     */
    @Override
    protected void onStart() {
        super.onStart();

        reLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Together with the next two lines this puts the cursor after the last character, e.g.
        // text "tea" gives selection 3, so typing continues at the end.
        productDescLabel.requestFocus();
        int length = productDescLabel.getText().length();
        productDescLabel.setSelection(length);
    }
    
    @Override
    public void finish() {
        
        // Hides the soft keyboard through the focused view's window token before the screen
        // closes; with no focused view nothing is hidden.
        if (imm.isActive()) {
            View focusView = getCurrentFocus();
            if (focusView != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_left_btn:
            finish();

            break;

        case R.id.title_right_btn:

            Intent intent = new Intent(this, CategoryActivity.class);
            startActivity(intent);

            break;
        }
    }

    /**
     * editor the search desc action listener
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean isHandled = false;
            // Only the IME search action is consumed; other actions return false and are left to
            // the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                reLoad();
                isHandled = true;
            }

            return isHandled;
        }
    };

    /**
     * reload the data
     */
    private void reLoad() {
        // Order matters: paging state is reset and the list emptied and redrawn before the request
        // goes out, so page 1 results are not appended after stale rows.
        searchListView.reset();
        products.clear();
        adapter.notifyDataSetChanged();

        // load data
        showProgress();
        // Page 1 with 20 rows; later pages come through pagingListener with the index and size the
        // list supplies.
        loadData(1, 20);
    }

    /**
     * load the products from service
     *
     * @param pageIndex the current page index
     * @param pageSize the page size
     */
    private void loadData(int pageIndex, int pageSize) {
        // 商品描述
        desc = productDescLabel.getText().toString().trim();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The logged-in user's id as text, or an empty string when no one is logged in.
        paramsMap.put("suserId", UserManager.isLogin() ? UserManager.getUserVO().getUserId() + "" : "");

        // E.g. userId 42 sends "42", while -1 sends an empty string.
        if (userId != -1) {
            paramsMap.put("userId", userId + "");
        } else {
            paramsMap.put("userId", "");
        }

        paramsMap.put("productDesc", desc);
        // These four fields start as empty strings and change only in tabChangeListener, so
        // untouched tabs are sent empty.
        paramsMap.put("qdCount", qdCount);
        paramsMap.put("price", price);
        paramsMap.put("yjTime", yjTime);
        paramsMap.put("orderBy", orderBy);
        paramsMap.put("page", pageIndex + "");
        paramsMap.put("pageSize", pageSize + "");


        // The response is parsed into Products and delivered to callBack.
        netWorkRequest.jacksonMethodRequest(NetWorkHelper.SEARCH_QUERY, paramsMap, new TypeReference<Products>() {
        }, callBack);
    }

    /**
     * network callback
     */
    private NetWorkCallBack callBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            // Dismissed on both outcomes; only reLoad shows the progress, but page requests still
            // reach this call.
            dismissProgress();

            Products temple = (Products) response;
            if (temple.isSuccess()) {
                // A null or empty page appends nothing and skips refreshNextPaging and the adapter
                // redraw.
                if (temple.getProductDetails() != null && temple.getProductDetails().size() > 0) {
                    products.addAll(temple.getProductDetails());
                    // Hands the response's size value to the paging list before the adapter
                    // redraws the appended rows.
                    searchListView.refreshNextPaging(temple.getSize());
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A non-success result shows the server's description and leaves the current rows
                // in place.
                Toast.makeText(SearchActivity.this, temple.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
            dismissProgress();
            // Network errors keep the rows already shown.
            Toast.makeText(SearchActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * paging listener
     */
    private PagingListener pagingListener = new PagingListener() {
        @Override
        public void pagingNext(int currentIndex, int pageSize) {
            // Loads the page the list asks for; callBack appends it to products.
            loadData(currentIndex, pageSize);
        }
    };

    /**
     * listview item click listener
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes products directly; the product id is passed to
            // ProductDetailActivity under "product_id_key".
            ProductDetail item = products.get(position);
            if (item != null) {
                Intent intent = new Intent(SearchActivity.this, ProductDetailActivity.class);
                intent.putExtra("product_id_key", item.getProductId());
                startActivity(intent);
            }
        }
    };

}
