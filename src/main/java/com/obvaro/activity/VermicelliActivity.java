/*
 * Lists users for one account, paged 20 at a time. A type extra of 0 gives the attention list with
 * swipe-to-delete, and any other value uses the fans title. Requests go to MY_VERMICELLI only when
 * the type is 1 and to MY_ATTENTION otherwise. onCreate, pull-down and the paging list all call
 * loadData, and its single callBack appends rows and ends the pull indicator. A swipe action calls
 * deleteItem, which records the row in position so focusCallBack can remove it once FOCUS
 * succeeds. Tapping a row opens that user's PersonalCenterActivity.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.adapter.VermicelliAdapter;
import com.obvaro.model.CommonReturnTemple;
import com.obvaro.model.UserVO;
import com.obvaro.model.Vermicelli;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;
import com.obvaro.util.Utils;
import com.obvaro.widget.SwipeListView;
import com.obvaro.widget.paging.PagingListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关注，粉丝
 */
public class VermicelliActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra read in onCreate; 0 or absent selects the attention list with swipe-to-delete.
     */
    public static final String VERMICELLI_TYPE_KEY = "vermicelli_type";

    private PullToRefreshScrollView scrollView;

    private SwipeListView listView;

    private VermicelliAdapter adapter;

    private ArrayList<UserVO> vermicellis;

    /**
     * The title is chosen by == 0 and the URL by == 1, so e.g. 2 shows the fans title but queries
     * MY_ATTENTION.
     */
    private int vermicelliType = 0;

    // 被关注的用户Id
    private int userId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vermicelli);

        findViewById(R.id.title_back_btn).setOnClickListener(this);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.root_pull_scrollview);
        // Only pull-down is enabled, so refreshing runs through onPullDownToRefresh and the
        // pull-up handler is left empty.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clears the rows and resets paging before asking for page 1 again, so fresh
                // results are not appended after old ones.
                vermicellis.clear();
                adapter.notifyDataSetChanged();
                listView.reset();
                loadData(1, 20);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        // 获取个人中心的用户Id
        Intent intent = getIntent();
        if (null != intent) {
            // An absent extra keeps -1, which loadData replaces with the logged-in user's id.
            userId = intent.getIntExtra("user_id", -1);
        }

        listView = (SwipeListView) findViewById(R.id.vermicelli_listview);

        listView.setPagingListener(pagingListener);
        listView.setOnItemClickListener(itemClickListener);

        Utils.setListViewHeightBasedOnChildren(listView);

        vermicelliType = getIntent().getIntExtra(VERMICELLI_TYPE_KEY, 0);
        if (vermicelliType == 0) {
            ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.attention_title);

            int deleteWidth = (int) getResources().getDimension(R.dimen.attention_delete_width);
            // Only the attention list gets a delete area of set width; the fans list gets width 0.
            listView.setRightViewWidth(deleteWidth);
        } else {
            ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.fans_title);
            listView.setRightViewWidth(0);
        }
        vermicellis = new ArrayList<UserVO>();
        adapter = new VermicelliAdapter(this, vermicellis, rightClickListener);
        listView.setAdapter(adapter);

        loadData(1, 20);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_back_btn:
            finish();
            break;
        }
    }

    /**
     * paging listener
     */
    private PagingListener pagingListener = new PagingListener() {
        @Override
        public void pagingNext(int currentIndex, int pageSize) {
            loadData(currentIndex, pageSize);
        }
    };

    /**
     * load data
     *
     * @param pageIndex the current index
     * @param pageSize the page size
     */
    private void loadData(int pageIndex, int pageSize) {
        HashMap<String, String> params = new HashMap<String, String>();
        // 如果传入了用户Id 那么根据用户Id 查询该用户的信息
        if (userId != -1) {
            params.put("userId", userId + "");
        } else {
            // 当前用户Id
            params.put("userId", UserManager.getUserVO().getUserId() + "");
        }
        params.put("page", pageIndex + "");
        params.put("pageSize", pageSize + "");

        String url = NetWorkHelper.MY_ATTENTION;
        if(vermicelliType == 1){
             url = NetWorkHelper.MY_VERMICELLI;
        }

        netWorkRequest.jacksonMethodRequest(url, params, new TypeReference<Vermicelli>() {
        }, callBack);

        // Progress is shown after the request is queued; both callBack methods dismiss it.
        showProgress();
    }

    /**
     * network callback
     */
    private NetWorkCallBack callBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
           dismissProgress();

            Vermicelli vermicelli = (Vermicelli) response;
            if (vermicelli.isSuccess()) {
                // A null or empty page adds nothing and skips refreshNextPaging.
                if (vermicelli.getUserVOs() != null && vermicelli.getUserVOs().size() > 0) {
                    vermicellis.addAll(vermicelli.getUserVOs());
                    adapter.notifyDataSetChanged();
                    // The adapter is redrawn first, then the paging list receives the response's
                    // size value.
                    listView.refreshNextPaging(vermicelli.getSize());
                }
            } else {
                Toast.makeText(VermicelliActivity.this, vermicelli.getResultDesc(), Toast.LENGTH_LONG).show();
            }

            // Called on success here and on failure below, so the pull indicator stops whichever
            // way the load was started.
            scrollView.onRefreshComplete();
        }

        @Override
        public void onFaile(VolleyError error) {
            dismissProgress();

            Toast.makeText(VermicelliActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();

            scrollView.onRefreshComplete();
        }
    };

    /**
     * delete the item
     *
     * @param position the selected position
     */
    private void deleteItem(int position) {
        // Stored for focusCallBack, which removes this row only after the server confirms.
        this.position = position;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", UserManager.getUserVO().getUserId() + "");
        // Sends the current user and the swiped row's user to FOCUS with "op" set to "0".
        UserVO userVO = vermicellis.get(position);
        paramsMap.put("otherUserId", userVO.getUserId() + "");
        paramsMap.put("op", "0");

        netWorkRequest.jacksonMethodRequest(NetWorkHelper.FOCUS, paramsMap, new TypeReference<CommonReturnTemple>() {
        }, focusCallBack);

        showProgress();
    }

    /**
     * 取消关注
     */
    private NetWorkCallBack focusCallBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();

            CommonReturnTemple temple = (CommonReturnTemple) response;
            if (temple.isSuccess()) {
                Toast.makeText(VermicelliActivity.this, getString(R.string.focus_cancel_success), Toast.LENGTH_LONG).show();
                // Removes the stored row, closes the open swipe view and redraws; on any failure
                // the row stays.
                vermicellis.remove(position);
                listView.hiddenRight();
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(VermicelliActivity.this, temple.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
           dismissProgress();

            Toast.makeText(VermicelliActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The adapter reports the swiped row's position here, which starts the unfollow request.
     */
    private SwipeListView.IOnItemRightClickListener rightClickListener = new SwipeListView.IOnItemRightClickListener() {
        @Override
        public void onRightClick(View v, int position) {
            deleteItem(position);
        }
    };

    /**
     * Row index written by deleteItem and read by focusCallBack.
     */
    private int position;

    /**
     * listview item click
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserVO userVO = vermicellis.get(position);

            Intent intent = new Intent(VermicelliActivity.this, PersonalCenterActivity.class);
            // Passes "persional_operation" as 1 and "user_id" as the tapped user's id.
            intent.putExtra("persional_operation", 1);
            intent.putExtra("user_id", userVO.getUserId());
            startActivity(intent);
        }
    };

}
