/*
 * Scroll listener that calls onLoadMore when scrolling comes to rest with the last adapter item
 * visible. Only LinearLayoutManager and its subclasses are checked; other layout managers never
 * trigger it.
 */
package com.syterio.cityexpress.view.pull2refresh;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView上拉加载监听：滑动停止时最后一项可见则回调onLoadMore
 */
public abstract class OnRecycleScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                int lastPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                // Example: with 20 items, a last visible position of 19 triggers the call, while
                // an empty list never does. It fires again every time scrolling stops at the end.
                if (manager.getItemCount() > 0 && lastPosition == manager.getItemCount() - 1) {
                    onLoadMore(recyclerView);
                }
            }
        }
    }

    protected abstract void onLoadMore(RecyclerView recyclerView);
}
