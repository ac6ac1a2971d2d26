/*
 * A ListView that asks a PagingListener for the next page when the user scrolls to the last row.
 * The caller loads page one itself, then calls refreshNextPaging with the total record count after
 * each page arrives. That call clears isLoading, which onScroll sets to block repeat requests
 * while a page is pending. A loading footer is shown while records remain and is removed once all
 * are loaded or the total is zero.
 */
package com.obvaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvaro.activity.R;
import com.obvaro.widget.paging.PagingListener;

public class PagingListView extends ListView implements AbsListView.OnScrollListener {

	/** -------------------------------------------------------------------- */
	/** field */
	/** -------------------------------------------------------------------- */
	private boolean isLoading = false; // 是否正在加载数据
	private View footLoadingView;
	private int index = 1; // 当前页码，第一页由调用者加载
	private int pageSize = 20; // 页大小
	private int recordCount; // 总记录数

	private PagingListener pagingListener;

	/** -------------------------------------------------------------------- */
	/** setter/getter */
	/** -------------------------------------------------------------------- */
	public void setPagingListener(PagingListener pagingListener) {
		this.pagingListener = pagingListener;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** -------------------------------------------------------------------- */
	/** init */
	/** -------------------------------------------------------------------- */

	public PagingListView(Context context) {
		this(context, null);
	}

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListView();
	}

	private void initListView() {
		footLoadingView = LayoutInflater.from(getContext()).inflate(
				R.layout.list_loading, null);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (footLoadingView != null) {
			// Adding a footer before super.setAdapter makes the list wrap the adapter, so footers
			// can be added and removed later. The footer is taken off right after, and
			// refreshNextPaging puts it back.
			addFooterView(footLoadingView, null, false);
		}
		super.setAdapter(adapter);
		removeFooterView(footLoadingView);
		// The scroll listener is installed only here, so paging begins only after setAdapter.
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) { // 当前显示的list界面中第一个item的索引，当前显示的item的数量，所有item的数量
		if ((getAdapter() != null) && (pagingListener != null)) {

			// Header and footer rows are subtracted so only data items are compared with
			// recordCount. For example, with recordCount 45, 20 items loaded, the last row visible
			// and no load pending, index goes from 1 to 2 and pagingNext(2, pageSize) is called.
			if ((index < recordCount && // 当前页码 < 总记录数
					recordCount > getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount())
					&& ((totalItemCount > firstVisibleItem) && firstVisibleItem
							+ visibleItemCount == totalItemCount) // 到达当前listview最底部
					&& !isLoading) { // !isLoading
				index++;
				// isLoading stays true until refreshNextPaging runs, so further scrolls to the
				// bottom send no request.
				isLoading = true;
				pagingListener.pagingNext(index, pageSize);
			}
		}
	}

	public void refreshNextPaging(int recordCount) {
		this.recordCount = recordCount;
		isLoading = false;
		// Must come after setAdapter, since getAdapter is dereferenced; the count includes any
		// header and footer rows.
		int currentSize = getAdapter().getCount();
		// The footer is added back only on the first page, and only when that page has items.
		if (index == 1 && getFooterViewsCount() == 0
				&& footLoadingView != null && currentSize > 0) { // 没有footview，加载第一页
			addFooterView(footLoadingView, null, false);
		}
		// The footer is removed when the total is zero or when the shown rows already reach it,
		// e.g. 45 of 45.
		if ((currentSize >= recordCount) || recordCount == 0) { // 不加载，删除footview
			removeFooterView(footLoadingView);
		}
	}

	/**
	 * Starts paging again from page one. isLoading and the footer are left as they are until the
	 * next refreshNextPaging call.
	 */
	public void reset() {
		index = 1;
		recordCount = 0;
	}

}
