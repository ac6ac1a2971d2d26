/*
 * Binds Attention entries to rows inflated from vermicelli_item. Each row shows a name and a head
 * image, plus a delete view whose width is forced to rightWidth. That width has to match the one
 * set on SwipeListView, so that a full swipe shows exactly this view. A tap on the delete view
 * reports the row position to the listener, and the adapter itself never changes the list.
 */
package com.obvaro.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obvaro.activity.R;
import com.obvaro.model.Attention;
import com.obvaro.widget.SwipeListView;

import java.util.ArrayList;

/**
 * 我的关注：左边为用户，右边滑出删除按钮
 */
public class AttentionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Attention> attentions;
    private int rightWidth;
    private SwipeListView.IOnItemRightClickListener listener;

    public AttentionAdapter(Context context, ArrayList<Attention> attentions, int rightWidth,
                            SwipeListView.IOnItemRightClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.attentions = attentions;
        this.rightWidth = rightWidth;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return attentions.size();
    }

    @Override
    public Object getItem(int position) {
        return attentions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id moves to another entry whenever earlier entries are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vermicelli_item, parent, false);
        }
        // Every part of the row is bound again on each call, because convertView may be a recycled
        // row that still shows another entry.
        Attention attention = attentions.get(position);
        TextView deleteBtn = (TextView) convertView.findViewById(R.id.vermicelli_delete);
        // The delete view's parent has to be a LinearLayout, since LinearLayout.LayoutParams are
        // set on it here.
        deleteBtn.setLayoutParams(new LinearLayout.LayoutParams(rightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        ((TextView) convertView.findViewById(R.id.vermicelli_name)).setText(attention.mName);
        SimpleDraweeView head = (SimpleDraweeView) convertView.findViewById(R.id.vermicelli_head);
        // A null or empty headUrl becomes an empty string, because Uri.parse throws on null.
        head.setImageURI(Uri.parse(TextUtils.isEmpty(attention.headUrl) ? "" : attention.headUrl));
        // A new listener is set on each bind so the captured position belongs to the row's current
        // entry; a listener left over on a recycled view would report the old position.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick(v, position);
                }
            }
        });
        return convertView;
    }
}
