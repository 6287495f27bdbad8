/*
 * Base for paged RecyclerView lists: holds the records in a shared list and always adds one footer
 * row after them. getItemCount and getItemViewType reserve the last position for the footer (view
 * type 1), and every other position gets a record view from the subclass's createItemViewHolder.
 * setFooterState remembers the latest footer state and applies it to the current footer holder,
 * and onCreateViewHolder applies the remembered state to any footer it builds later. Subclasses
 * bind the record rows themselves.
 */
package com.syterio.cityexpress.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterio.cityexpress.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CommAdapter<T> extends RecyclerView.Adapter {

    /**
     * Subclasses read this list by position when binding; index size() is the footer and has no
     * element.
     */
    protected final List<T> items = new ArrayList<>();

    private FooterViewHolder footHolder;

    /**
     * Null until setFooterState is first called, so a footer built before then keeps its layout
     * defaults.
     */
    private Integer footerState;

    /**
     * A null list is ignored. Neither this method nor clear notifies RecyclerView of the change.
     */
    public void addItems(List<T> i) {
        if (i != null) {
            items.addAll(i);
        }
    }

    public void clear() {
        items.clear();
    }

    public void setFooterState(int state) {
        footerState = state;
        if (footHolder != null) {
            footHolder.updateFooterState(state);
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, so an empty list still has a count of 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For 3 items, positions 0 to 2 are records (type 0) and position 3 is the footer (type
        // 1).
        return position < items.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            // A new footer holder is created for every footer request and kept as the current one;
            // it is given the last state passed to setFooterState.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.layout_recycleview_foot, parent, false);
            footHolder = new FooterViewHolder(view);
            if (footerState != null) {
                footHolder.updateFooterState(footerState);
            }
            holder = footHolder;
        } else {
            holder = createItemViewHolder(parent);
        }
        return holder;
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        private ImageView refreshImage;
        private TextView statusText;
        private AnimationDrawable loadingAnimation;

        private FooterViewHolder(View itemView) {
            super(itemView);
            refreshImage = ((ImageView) itemView.findViewById(R.id.iv_normal_refresh_header_chrysanthemum));
            // The image in the footer layout must be an AnimationDrawable; the cast fails
            // otherwise.
            loadingAnimation = ((AnimationDrawable) refreshImage.getDrawable());
            statusText = ((TextView) itemView.findViewById(R.id.tv_normal_refresh_header_status));
        }


        /**
         * State 0 shows the spinner and starts its animation only if it is not already running.
         * States 1 to 3 stop it, hide the image and show a message. State 4 hides both views. Any
         * other value only changes the text and leaves visibility alone.
         */
        private void updateFooterState(int state) {
            switch (state) {
                case 0: // 加载中
                    refreshImage.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    if (!loadingAnimation.isRunning()) {
                        loadingAnimation.start();
                    }
                    statusText.setText("加载中...");
                    break;
                case 1: // 没有更多
                    statusText.setVisibility(View.VISIBLE);
                    if (loadingAnimation.isRunning()) {
                        loadingAnimation.stop();
                    }
                    refreshImage.setVisibility(View.GONE);
                    statusText.setText("没有更多了");
                    break;
                case 2: // 网络错误
                    statusText.setVisibility(View.VISIBLE);
                    if (loadingAnimation.isRunning()) {
                        loadingAnimation.stop();
                    }
                    refreshImage.setVisibility(View.GONE);
                    statusText.setText("网络错误");
                    break;
                case 3: // 上拉加载
                    statusText.setVisibility(View.VISIBLE);
                    if (loadingAnimation.isRunning()) {
                        loadingAnimation.stop();
                    }
                    refreshImage.setVisibility(View.GONE);
                    statusText.setText("上拉加载更多");
                    break;
                case 4: // 隐藏
                    statusText.setVisibility(View.GONE);
                    if (loadingAnimation.isRunning()) {
                        loadingAnimation.stop();
                    }
                    refreshImage.setVisibility(View.GONE);
                    break;
                default:
                    statusText.setText("上拉加载更多");
                    break;
            }
        }
    }
}//end CommAdapter
