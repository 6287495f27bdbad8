/*
 * Shows an orders screen with four tabs, each backed by a page in a swipeable pager whose pages
 * are child fragments. A tab tap and a swipe both end in updateTabs, which shows the selected
 * tab's indicator bar and whitens its label. After layout, each indicator is sized to its label's
 * width. refresh() rebuilds the pages while keeping the current tab, then clears the selected
 * state of the host activity's orders entry.
 */
package com.syterio.cityexpress.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.OrdersPagerApapter;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.widget.CustomViewPager;

public class OrdersFragment extends BaseFragment {

    private CustomViewPager viewPager;
    /**
     * Indicator bars under the four tabs, in page order 0 to 3.
     */
    private View              allReceivedView, takingView, sendingView, didView;
    /**
     * Tab labels in the same order as the indicators; the selected one is white and the rest use
     * the inactive grey.
     */
    private TextView          allReceivedText, takingText, sendingText, didText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All eight tab views must be found before setupViewPager. Its page listener and click
        // handler call updateTabs, which dereferences every one of them.
        allReceivedView = view.findViewById(R.id.v_all_received);
        takingView = view.findViewById(R.id.v_taking);
        sendingView = view.findViewById(R.id.v_sending);
        didView = view.findViewById(R.id.v_did);
        allReceivedText = (TextView) view.findViewById(R.id.tv_all_received);
        takingText = (TextView) view.findViewById(R.id.tv_taking);
        sendingText = (TextView) view.findViewById(R.id.tv_sending);
        didText = (TextView) view.findViewById(R.id.tv_did);
        setupViewPager(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the tab views exist. Their widths are still 0 at this
        // point, which is why syncIndicatorWidth defers its work to a layout pass.
        syncIndicatorWidth(allReceivedText, allReceivedView);
        syncIndicatorWidth(takingText, takingView);
        syncIndicatorWidth(sendingText, sendingView);
        syncIndicatorWidth(didText, didView);
    }

    private void setupViewPager(View view) {
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        // Keeps up to 4 pages on each side of the current one alive, so moving between the four
        // tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(4);
        // The child fragment manager makes the page fragments nested under this fragment, so they
        // follow its lifecycle.
        viewPager.setAdapter(new OrdersPagerApapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe reaches updateTabs only through here; taps also update the tabs
                // directly.
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // One listener serves all four tab containers and picks the page from the clicked view's
        // id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_all_received: {
                        // The tabs are updated before setCurrentItem, so they also refresh when
                        // the tapped page is already current and no page-selected event fires.
                        updateTabs(0);
                        viewPager.setCurrentItem(0);
                        break;
                    }
                    case R.id.ll_taking: {
                        updateTabs(1);
                        viewPager.setCurrentItem(1);
                        break;
                    }
                    case R.id.ll_sending: {
                        updateTabs(2);
                        viewPager.setCurrentItem(2);
                        break;
                    }
                    case R.id.ll_did: {
                        updateTabs(3);
                        viewPager.setCurrentItem(3);
                        break;
                    }
                }
            }
        };
        view.findViewById(R.id.ll_all_received).setOnClickListener(onClickListener);
        view.findViewById(R.id.ll_taking).setOnClickListener(onClickListener);
        view.findViewById(R.id.ll_sending).setOnClickListener(onClickListener);
        view.findViewById(R.id.ll_did).setOnClickListener(onClickListener);
    }

    // Once laid out, makes the indicator a little wider than its tab text.
    private void syncIndicatorWidth(final View tabText, final View indicator) {
        ViewTreeObserver viewTreeObserver = tabText.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the width is set once, after
                // layout, when getWidth() is no longer 0. The indicator ends up as the text width
                // plus AndroidUtils.dpToPx(activity, 8.0F).
                tabText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                indicator.getLayoutParams().width = tabText.getWidth() + AndroidUtils.dpToPx(activity, 8.0F);
                indicator.requestLayout();
            }
        });
        updateTabs(0);
    }

    private void updateTabs(int position) {
        // Exactly one indicator is visible and one label is white afterwards. A position outside
        // 0–3 leaves everything unchanged.
        switch (position) {
            case 0: {
                allReceivedView.setVisibility(View.VISIBLE);
                takingView.setVisibility(View.GONE);
                sendingView.setVisibility(View.GONE);
                didView.setVisibility(View.GONE);
                allReceivedText.setTextColor(Color.WHITE);
                takingText.setTextColor(Color.parseColor("#bcbcc0"));
                sendingText.setTextColor(Color.parseColor("#bcbcc0"));
                didText.setTextColor(Color.parseColor("#bcbcc0"));
                break;
            }
            case 1: {
                allReceivedView.setVisibility(View.GONE);
                takingView.setVisibility(View.VISIBLE);
                sendingView.setVisibility(View.GONE);
                didView.setVisibility(View.GONE);
                allReceivedText.setTextColor(Color.parseColor("#bcbcc0"));
                takingText.setTextColor(Color.WHITE);
                sendingText.setTextColor(Color.parseColor("#bcbcc0"));
                didText.setTextColor(Color.parseColor("#bcbcc0"));
                break;
            }
            case 2: {
                allReceivedView.setVisibility(View.GONE);
                takingView.setVisibility(View.GONE);
                sendingView.setVisibility(View.VISIBLE);
                didView.setVisibility(View.GONE);
                allReceivedText.setTextColor(Color.parseColor("#bcbcc0"));
                takingText.setTextColor(Color.parseColor("#bcbcc0"));
                sendingText.setTextColor(Color.WHITE);
                didText.setTextColor(Color.parseColor("#bcbcc0"));
                break;
            }
            case 3: {
                allReceivedView.setVisibility(View.GONE);
                takingView.setVisibility(View.GONE);
                sendingView.setVisibility(View.GONE);
                didView.setVisibility(View.VISIBLE);
                allReceivedText.setTextColor(Color.parseColor("#bcbcc0"));
                takingText.setTextColor(Color.parseColor("#bcbcc0"));
                sendingText.setTextColor(Color.parseColor("#bcbcc0"));
                didText.setTextColor(Color.WHITE);
                break;
            }
        }
    }

    /**
     * Safe to call before the view exists: with no pager, only the activity step below runs.
     */
    public void refresh() {
        if (viewPager != null) {
            int pos = viewPager.getCurrentItem();
            // A new adapter recreates the pages, and setting it sends the pager back to the first
            // page. That is why pos is read first and restored after.
            viewPager.setAdapter(new OrdersPagerApapter(getChildFragmentManager()));
            viewPager.setCurrentItem(pos);
            // If any tab view is missing, the method returns here and also skips the activity step
            // below.
            if (allReceivedView == null || takingView == null ||
                    sendingView == null || didView == null ||
                    allReceivedText == null || takingText == null ||
                    sendingText == null || didText == null) {
                return;
            }
            updateTabs(pos);
        }
        Activity activity = this.getActivity();
        // A destroyed or missing activity ends the call before findViewById is used on it.
        if (AndroidUtils.isActivityDestroyed(activity))
            return;
        // The orders entry in the host activity loses its selected state. If that view is not in
        // the activity's layout, nothing happens.
        View view = activity.findViewById(R.id.ll_orders);
        if (view != null)
            view.setSelected(false);
    }
}
