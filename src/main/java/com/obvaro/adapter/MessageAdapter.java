/*
 * Lists Message objects in rows inflated from message_item. Each row shows the message content
 * along with the logged-in user's avatar and real name. Each inflated row stores a holder of its
 * child views as its tag, so recycled rows skip the findViewById lookups. The list belongs to the
 * caller and is read directly, so changes to it need notifyDataSetChanged to appear.
 */
package com.obvaro.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obvaro.activity.R;
import com.obvaro.model.Message;
import com.obvaro.model.UserVO;
import com.obvaro.user.UserManager;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
    private ArrayList<Message> messages;
    private LayoutInflater inflater;
    /**
     * Read once when the adapter is built. A later login or logout does not reach existing rows
     * until a new adapter is created.
     */
    private UserVO userVO = UserManager.getUserVO();

    public MessageAdapter(Context context, ArrayList<Message> messages){
        inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // messages must not be null. Its size is taken live from the caller's list.
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MessageHolder messageHolder;
        Message message = messages.get(i);

        if (view == null) {
            view = inflater.inflate(R.layout.message_item, viewGroup, false);
            messageHolder = new MessageHolder(view);
            view.setTag(messageHolder);
        }else {
            messageHolder = (MessageHolder) view.getTag();
        }

        // With no user, the avatar and name views keep whatever the layout or the recycled row
        // last showed, and only the content is set.
        if (userVO != null) {
            Uri uri = Uri.parse(userVO.getLogo());
            messageHolder.headLabel.setImageURI(uri);
            messageHolder.nameLabel.setText(userVO.getRealName());
        }

        messageHolder.contentLabel.setText(message.getContent());

        return view;
    }


    private static class MessageHolder {
        private SimpleDraweeView headLabel;
        private TextView nameLabel;
        private TextView contentLabel;

        MessageHolder(View view) {
            headLabel = (SimpleDraweeView) view
                    .findViewById(R.id.message_head);
            nameLabel = (TextView) view
                    .findViewById(R.id.message_name);
            contentLabel = (TextView) view
                    .findViewById(R.id.message_content);
        }
    }

}
