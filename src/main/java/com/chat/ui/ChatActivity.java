/*
 * Shows one chat with the peer named in the launch intent and sends that peer text messages. The
 * message list is a copy of the chat service's conversation with that peer. refresh rebuilds it
 * after the first layout, after each send and whenever a message from that peer arrives, and
 * MessageAdapter renders the copy as sender-and-text rows. The listener is added in onCreate and
 * removed in onDestroy, so it lives only as long as this screen.
 */
package com.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.EaseConstant;
import com.easemob.exceptions.EaseMobException;
import com.obvaro.activity.BaseActivity;
import com.obvaro.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊界面：与 "userId" 指定的用户的会话，发送文字消息。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    private String toChatUsername;
    private ListView listView;
    private EditText inputEdit;
    /**
     * Local copy that the adapter reads; it is changed only on the UI thread, so the list view
     * never sees it mid-update.
     */
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private final MessageAdapter adapter = new MessageAdapter();

    // Called on the sender's thread; the list is refreshed on the UI thread.
    private final EMChatManager.EMMessageListener messageListener = new EMChatManager.EMMessageListener() {
        @Override
        public void onMessageReceived(EMMessage message) {
            // Messages from other peers are ignored here; they still reach any other registered
            // listener.
            if (message.getFrom().equals(toChatUsername)) {
                // The callback arrives off the UI thread, and refresh touches the adapter and the
                // list view, so the work is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        toChatUsername = getIntent().getStringExtra(EaseConstant.EXTRA_USER_ID);
        ((TextView) findViewById(R.id.title_normal_text)).setText(toChatUsername);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.chat_send).setOnClickListener(this);
        inputEdit = (EditText) findViewById(R.id.chat_input);
        listView = (ListView) findViewById(R.id.chat_listview);
        listView.setAdapter(adapter);
        // Filled before the listener is registered, so the first draw already shows the stored
        // conversation.
        refresh();
        EMChatManager.getInstance().addMessageListener(messageListener);
    }

    @Override
    protected void onDestroy() {
        EMChatManager.getInstance().removeMessageListener(messageListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.chat_send:
                sendText();
                break;
            default:
                break;
        }
    }

    private void sendText() {
        String text = inputEdit.getText().toString();
        // Input made only of whitespace is ignored, but other text is sent untrimmed: "  hi " goes
        // out with its spaces.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        try {
            EMChatManager.getInstance().sendTextMessage(toChatUsername, text);
            // Cleared only after a successful send; on failure the text stays in the box and the
            // exception message is shown instead.
            inputEdit.setText("");
            refresh();
        } catch (EaseMobException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void refresh() {
        // Rebuilds the whole copy rather than appending, so sent and received messages both appear
        // in the chat service's order.
        messages.clear();
        messages.addAll(EMChatManager.getInstance().getConversation(toChatUsername));
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            // Scrolls to the newest row; with 10 messages that is position 9.
            listView.setSelection(messages.size() - 1);
        }
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the rows are rebuilt from scratch on each refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only their two text fields are rewritten.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.chat_item, parent, false);
            }
            EMMessage message = getItem(position);
            ((TextView) convertView.findViewById(R.id.chat_item_from)).setText(message.getFrom());
            ((TextView) convertView.findViewById(R.id.chat_item_text)).setText(message.getText());
            return convertView;
        }
    }
}
