// Stand-in for handmark PullToRefresh (com.handmark.pulltorefresh.library): a ListView whose first row
// (position 0, not clickable) is the "正在刷新..." header. A pull down at the top starts a refresh from the
// start; a pull up, or a scroll that stops, at the end starts one from the end (modes PULL_FROM_END, BOTH).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        final ListView listView = new ListView(context);
        // the header sits in a wrapper so that its row has no height while the header is gone
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(wrapper, null, false);
        final float pull = 60 * context.getResources().getDisplayMetrics().density;
        listView.setOnTouchListener(new OnTouchListener() {
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float dy = event.getY() - downY;
                    if (dy > pull && getMode().showStart() && atStart(listView)) {
                        startRefresh(true);
                    } else if (dy < -pull && getMode().showEnd() && atEnd(listView)) {
                        startRefresh(false);
                    }
                }
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() > 0
                        && getMode().showEnd() && atEnd(listView)) {
                    startRefresh(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return listView;
    }

    private static boolean atStart(ListView listView) {
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    private static boolean atEnd(ListView listView) {
        return listView.getLastVisiblePosition() >= listView.getCount() - 1;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
