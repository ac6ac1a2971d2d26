/*
 * Lists the logged-in user's messages page by page. The first page (page 1, 20 items) loads in
 * onCreate, and the PagingListView asks for each next page through pagingNext. Every request shows
 * the loading dialog, and callBack appends the returned items, tells the list how many came back
 * and redraws. The user id is read from UserManager without a check, so this screen must only be
 * opened with a user logged in, as MainActivity's startLoggedIn ensures.
 */
package com.obvaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.adapter.MessageAdapter;
import com.obvaro.model.Message;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;
import com.obvaro.widget.PagingListView;
import com.obvaro.widget.paging.PagingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的消息
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private PagingListView listView;
    private MessageAdapter adapter;
    /**
     * Shared with the adapter, which reads this same list, so appending and then notifying is
     * enough to redraw.
     */
    private ArrayList<Message> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.message_title);

        listView = (PagingListView) findViewById(R.id.message_listview);
        listView.setPagingListener(new PagingListener() {
            @Override
            public void pagingNext(int currentIndex, int pageSize) {
                loadData(currentIndex, pageSize);
            }
        });
        messages = new ArrayList<Message>();
        adapter = new MessageAdapter(this, messages);
        listView.setAdapter(adapter);
        // Pages start at 1 here; later page numbers come from the list view's paging listener.
        loadData(1, 20);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_btn) {
            finish();
        }
    }

    private void loadData(int page, int pageSize) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", "" + UserManager.getUserVO().getUserId());
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        showProgress();
        netWorkRequest.jacksonMethodRequest(NetWorkHelper.GET_MESSAGES, params, new TypeReference<Message>() {
        }, callBack);
    }

    private NetWorkCallBack callBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();
            Message message = (Message) response;
            if (message.isSuccess()) {
                // An empty or missing page adds nothing and updates neither the paging state nor
                // the adapter.
                if (message.getMessages() != null && message.getMessages().size() > 0) {
                    messages.addAll(message.getMessages());
                    // Passes the server's size value so the list view can work out whether more
                    // pages remain.
                    listView.refreshNextPaging(message.getSize());
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A refused request shows the server's description, and the list stays as it was.
                Toast.makeText(MessageActivity.this, message.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
            dismissProgress();
            Toast.makeText(MessageActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };
}
