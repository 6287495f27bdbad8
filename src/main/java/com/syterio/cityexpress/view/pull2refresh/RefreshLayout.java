/*
 * Vertical LinearLayout that puts a header from a SelfHeaderViewManager above its content and
 * hides it with a negative top padding equal to the header height. Interception starts a pull only
 * when the finger moves down past the touch slop while the content cannot scroll up. onTouchEvent
 * then moves the header, switches the manager between pull-down and release states, and on release
 * either starts or ends refreshing. The refreshing flag blocks new pulls and repeated callbacks
 * until endRefreshing is called.
 */
package com.syterio.cityexpress.view.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新布局：包裹一个RecyclerView，内容在顶部时下拉显示刷新头，松手后回调onRefreshing
 */
public class RefreshLayout extends LinearLayout {
    private SelfHeaderViewManager headerViewManager;
    private View headerView;
    private int headerHeight;
    private OnRefreshingListener onRefreshingListener;
    private boolean refreshing;
    private float downY;
    private int touchSlop;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 刷新头放在第一个位置，初始时向上隐藏
     */
    public void setSelfHeaderViewManager(SelfHeaderViewManager manager) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerViewManager = manager;
        headerView = manager.getHeaderView();
        // Measuring with UNSPECIFIED gives the header's natural height before any layout pass, and
        // the hiding offset needs that height.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        addView(headerView, 0);
        setHeaderOffset(-headerHeight);
    }

    public void setOnRefreshingListener(OnRefreshingListener listener) {
        onRefreshingListener = listener;
    }

    /**
     * 显示刷新头并回调onRefreshing
     */
    public void beginRefreshing() {
        // The guard stops a second pull or call from firing onRefreshing again while a refresh is
        // running.
        if (refreshing || headerView == null) return;
        refreshing = true;
        setHeaderOffset(0);
        headerViewManager.changeToRefreshing();
        if (onRefreshingListener != null) {
            onRefreshingListener.onRefreshing();
        }
    }

    /**
     * 结束刷新，隐藏刷新头
     */
    public void endRefreshing() {
        // The flag is cleared even when there is no header, so a later pull is never blocked.
        refreshing = false;
        if (headerView == null) return;
        setHeaderOffset(-headerHeight);
        headerViewManager.changeToIdle();
    }

    private void setHeaderOffset(int top) {
        headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(), headerView.getPaddingBottom());
    }

    /**
     * 被包裹的内容（RecyclerView）能否继续向上滚动
     */
    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                // Only the first non-header child is checked, and with no such child the pull is
                // allowed.
                return child.canScrollVertically(-1);
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (headerView == null || refreshing) return super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // downY is recorded here because, once a move is intercepted, onTouchEvent
                // receives moves without having seen the down.
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 内容已在顶部且向下拉
                if (ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerView == null || refreshing) return super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // 拉动距离的一半作为刷新头的偏移
                int offset = (int) ((ev.getY() - downY) / 2) - headerHeight;
                // Example: with a header height of 100, a drag of 300 gives 150 - 100 = 50, the
                // release state, and a drag of 100 gives -50, still pulling. An upward drag would
                // go below -100 and is clamped to keep the header fully hidden.
                if (offset < -headerHeight) offset = -headerHeight;
                setHeaderOffset(offset);
                if (offset >= 0) {
                    headerViewManager.changeToReleaseRefresh();
                } else {
                    headerViewManager.changeToPullDown();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A top padding of 0 or more means the header was pulled fully into view.
                if (headerView.getPaddingTop() >= 0) {
                    beginRefreshing();
                } else {
                    endRefreshing();
                }
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshingListener {
        void onRefreshing();
    }
}
