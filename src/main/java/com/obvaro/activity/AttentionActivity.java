/*
 * Shows the current user's attention list in a swipeable list where each row reveals a delete
 * button. On create it sends a user-info request for the logged-in user's id. The callback only
 * hides the progress indicator and shows a toast on a failed result or a network error. Deleting a
 * row changes only the local list.
 */
package com.obvaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.R;
import com.obvaro.adapter.AttentionAdapter;
import com.obvaro.model.Attention;
import com.obvaro.model.UserVO;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;
import com.obvaro.widget.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的关注
 */
public class AttentionActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<Attention> attentions;
    private SwipeListView listView;
    private AttentionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);

        ((TextView)findViewById(R.id.title_normal_text)).setText(R.string.attention_title);
        findViewById(R.id.title_back_btn).setOnClickListener(this);

        listView = (SwipeListView)findViewById(R.id.attention_listview);
        // The same width goes to the list and to the adapter, so the swipe distance matches the
        // delete area each row draws.
        int deleteWidth = (int)getResources().getDimension(R.dimen.attention_delete_width);
        listView.setRightViewWidth(deleteWidth);
        attentions = new ArrayList<Attention>();
        // The adapter is given this same list object, so removals made in rightClickListener
        // appear once notifyDataSetChanged is called.
        adapter = new AttentionAdapter(this, attentions, deleteWidth, rightClickListener);
        listView.setAdapter(adapter);
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.title_back_btn:
                finish();
                break;
        }
    }

    private void loadData()
    {
        HashMap<String, String> map = new HashMap<>();
        // The numeric id is turned into a string by concatenation, because the request map holds
        // only strings.
        map.put("userId", "" + UserManager.getUserVO().getUserId());

        netWorkRequest.jacksonMethodRequest(NetWorkHelper.QUERY_USERINFO, map, new TypeReference<UserVO>(){}, callBack);
        // Both the success and the failure callbacks dismiss this indicator.
        showProgress();
    }

    private SwipeListView.IOnItemRightClickListener rightClickListener = new SwipeListView.IOnItemRightClickListener() {
        @Override
        public void onRightClick(View v, int position) {
            // position must be a valid index in attentions; no request is sent, so the row is
            // removed only from memory.
            attentions.remove(position);
            // The open delete area is closed before the refresh, so no other row is left swiped
            // open.
            listView.hiddenRight();
            adapter.notifyDataSetChanged();
        }
    };

    private NetWorkCallBack callBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();
            // The cast relies on the request having been made with TypeReference<UserVO>.
            UserVO userVO = (UserVO)response;
            if(!userVO.isSuccess())
                Toast.makeText(AttentionActivity.this, userVO.getResultDesc(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFaile(VolleyError error) {
            dismissProgress();
            Toast.makeText(AttentionActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };
}
