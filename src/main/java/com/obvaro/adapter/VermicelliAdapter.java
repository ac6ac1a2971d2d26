/*
 * Adapts a list of UserVO entries into rows that show each user's nickname and logo image, with a
 * delete button on each row. Row views are recycled through a ViewHolder kept in the view's tag. A
 * click on a delete button is passed to the IOnItemRightClickListener together with the row's
 * position; the list itself is never changed here.
 */
package com.obvaro.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obvaro.activity.R;
import com.obvaro.model.UserVO;
import com.obvaro.widget.SwipeListView;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class VermicelliAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<UserVO> vermicellis;
	private SwipeListView.IOnItemRightClickListener mListener = null;

	public VermicelliAdapter(Context ctx, ArrayList<UserVO> vermicellis, SwipeListView.IOnItemRightClickListener listener) {
		mContext = ctx;
		this.vermicellis = vermicellis;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// vermicellis must not be null, because getCount and getView read it directly.
		return vermicellis.size();
	}

	@Override
	public Object getItem(int position) {
		return vermicellis.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder item;
		UserVO vermicelli = vermicellis.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.vermicelli_item, parent, false);
			item = new ViewHolder(convertView);
			// The holder is stored in the tag so that a recycled view skips the findViewById
			// lookups.
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		item.vermicelliName.setText(vermicelli.getNick());
		if (!TextUtils.isEmpty(vermicelli.getLogo())) {
			item.vermicelliHead.setImageURI(Uri.parse(vermicelli.getLogo()));
		} else {
			// An empty or null logo is passed on as an empty Uri rather than parsed.
			item.vermicelliHead.setImageURI(Uri.parse(""));
		}
		// A new listener is attached on every bind so that it captures the current position of a
		// recycled view.
		item.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightClick(v, position);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		SimpleDraweeView vermicelliHead;
		TextView vermicelliName;
		TextView deleteBtn;
		View leftLayout;

		private ViewHolder(View view) {
			leftLayout = view.findViewById(R.id.vermicelli_leftlayout);
			vermicelliHead = (SimpleDraweeView) view.findViewById(R.id.vermicelli_head);
			vermicelliName = (TextView) view.findViewById(R.id.vermicelli_name);
			deleteBtn = (TextView) view.findViewById(R.id.vermicelli_delete);
		}
	}

}
