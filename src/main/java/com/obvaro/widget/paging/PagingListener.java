/*
 * Declares one callback, pagingNext, which receives the current index and the page size.
 */
package com.obvaro.widget.paging;

/**
 * 分页加载监听，列表滑到底部时请求下一页
 */
public interface PagingListener {

    void pagingNext(int currentIndex, int pageSize);
}
