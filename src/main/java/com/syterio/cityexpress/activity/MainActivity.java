/*
 * Hosts the app's three main pages (home, orders, mine) in a pager whose page is chosen from a
 * bottom tab bar, and starts the location service and an update check when created. Tab clicks go
 * through onMainMenuClick, which moves the pager and recolors the tab texts and icons. The orders
 * tab's listener also refreshes the orders page when that tab is already marked selected.
 * Lifecycle callbacks share the stopped and restored flags and the pending update Call: onStop
 * cancels that call, and onRestart and onNewIntent reload the visible page. The back key sends the
 * app to the home screen instead of closing this activity.
 */
package com.syterio.cityexpress.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.mine.MyMessageActivity;
import com.syterio.cityexpress.adapter.MainPagerAdapter;
import com.syterio.cityexpress.aliyun_oss.UpdateChecker;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.fragment.HomePageFragment_new;
import com.syterio.cityexpress.fragment.MineFragment;
import com.syterio.cityexpress.fragment.OrdersFragment;
import com.syterio.cityexpress.lbs.MyLocationService;
import com.syterio.cityexpress.push.PushMessageHandler;
import com.syterio.cityexpress.push.PushSettingsHelper;
import com.syterio.cityexpress.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MainActivity extends BaseActivity {
    private ImageView homeTabIcon;
    private ImageView mineTabIcon;
    private ImageView orderTabIcon;
    private TextView homeTabText;
    private TextView mineTabText;
    private TextView orderTabText;
    private View homeTabLayout;
    private View ordersTabLayout;
    private View mineTabLayout;
    private View headView;
    private CustomViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    /**
     * Update-check request returned by UpdateChecker in onCreate and cancelled in onStop.
     */
    private Call call;
    private TextView msgNumView;
    /**
     * True between onStop and the next onStart; onLowMemory finishes the activity only while it is
     * set.
     */
    private boolean stopped;

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        initViews();
        // Opening the message list hides the unread-count badge straight away, without waiting for
        // any result from that screen.
        findViewById(R.id.fl_home_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyMessageActivity.class));
                msgNumView.setVisibility(View.GONE);
            }
        });
        //开始定位
        Intent intent = new Intent(this, MyLocationService.class);
        // Started with startService rather than bound, and nothing in this class stops it.
        startService(intent);
        //检查应用更新
        call = UpdateChecker.checkUpdate(this, false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only a stopped, not visible, activity is finished here, which releases its views and
        // fragments while the process keeps running; a visible one is left alone.
        if (stopped) {
            finish();
            showToast("内存不足，销毁界面以保活进程", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    private void initViews() {
        msgNumView = (TextView) findViewOf(R.id.tv_msg_num);
        headView = findViewOf(R.id.main_head);
        viewPager = (CustomViewPager) findViewOf(R.id.viewpager);

        homeTabLayout = findViewById(R.id.ll_homepage);
        ordersTabLayout = findViewById(R.id.ll_orders);
        mineTabLayout = findViewById(R.id.ll_mine);

        homeTabText = (TextView) findViewOf(R.id.tv_home);
        mineTabText = (TextView) findViewOf(R.id.tv_mine);
        orderTabText = (TextView) findViewOf(R.id.tv_order);

        homeTabIcon = (ImageView) findViewOf(R.id.iv_home);
        mineTabIcon = (ImageView) findViewOf(R.id.iv_mine);
        orderTabIcon = (ImageView) findViewOf(R.id.iv_order);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, which covers every index
        // from 0 to 2 that onMainMenuClick switches to.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setScanScroll(false);
        ordersTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this class only refreshCurrentFragment marks the orders tab selected, and
                // onRestoreInstanceState clears it, so this refresh runs on an orders click after
                // a refresh pass. Index 1 is taken as the orders page, which the instanceof check
                // guards.
                if (v.isSelected() && pagerAdapter != null && pagerAdapter.getCount() > 1) {
                    Fragment fragment = pagerAdapter.getItem(1);
                    if (fragment instanceof OrdersFragment)
                        ((OrdersFragment) fragment).refresh();
                }
                // Whether or not a refresh ran, the click still goes through onMainMenuClick to
                // switch the page and recolor the tabs.
                onMainMenuClick(v);
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            // Saved under "CurrentItem" and read back in onRestoreInstanceState to re-select the
            // same tab.
            outState.putInt("CurrentItem", viewPager.getCurrentItem());
        }
    }

    private boolean restored;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Once this is set, the back key keeps its default behaviour instead of sending the app to
        // the home screen (see onKeyDown).
        restored = true;
        int currentIndex = savedInstanceState.getInt("CurrentItem", 0);
        // Selection is cleared before the click below so the orders listener switches tabs without
        // triggering its refresh.
        homeTabLayout.setSelected(false);
        ordersTabLayout.setSelected(false);
        mineTabLayout.setSelected(false);
        switch (currentIndex) {
            case 0:
                // performClick runs the tab's own click handler, so the pager position and the tab
                // colors come back together; an index outside 0 to 2 leaves the default page.
                homeTabLayout.performClick();
                break;
            case 1:
                ordersTabLayout.performClick();
                break;
            case 2:
                mineTabLayout.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The page visible before the new intent is reloaded first. Then the pager may move to the
        // page named by the "getItem" extra, which defaults to 0 and is ignored at or above the
        // page count. For example, an extra of 1 with three pages shows page 1.
        refreshCurrentFragment();
        if (pagerAdapter != null && viewPager != null) {
            int currentItem = intent.getIntExtra("getItem", 0);
            if (currentItem < pagerAdapter.getCount())
                viewPager.setCurrentItem(currentItem);
        }
        // Called only for its side effect; unlike in onRestart, the returned dialog is not used.
        PushSettingsHelper.showAutoStartDialog(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If the dialog is actually showing, the reload waits until it is dismissed; otherwise it
        // happens right away.
        Dialog dialog = PushSettingsHelper.showAutoStartDialog(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshCurrentFragment();
                }
            });
        } else
            refreshCurrentFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1234 is handled. Page 1 is refreshed and
        // brought into view if it is an OrdersFragment, and any other result goes only to super.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            if (viewPager != null && pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getItem(1);
                if (fragment instanceof OrdersFragment) {
                    ((OrdersFragment) fragment).refresh();
                    if (viewPager.getCurrentItem() != 1)
                        viewPager.setCurrentItem(1);
                }
            }
        }
    }

    /**
     * Reloads whichever page is visible: home resets and reloads, mine loads its data, and any
     * other page is not reloaded here. An out-of-range current index returns without doing
     * anything.
     */
    private void refreshCurrentFragment() {
        if (viewPager != null && pagerAdapter != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem < 0 || currentItem >= pagerAdapter.getCount())
                return;
            Fragment fragment = pagerAdapter.getItem(currentItem);
            if (fragment instanceof HomePageFragment_new)
                ((HomePageFragment_new) fragment).resetAndReload();
            else if (fragment instanceof MineFragment)
                ((MineFragment) fragment).loadData();

            // Marks the orders tab selected even when another page is showing, which arms the
            // refresh in the orders tab listener for its next click.
            if (ordersTabLayout != null)
                ordersTabLayout.setSelected(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        // Cancels the update-check Call from onCreate if it is still pending.
        HttpRequest.cancelCall(call);
    }

    /**
     * Each case sets the pager index (home 0, orders 1, mine 2) and colors one tab as selected and
     * the other two as not selected. The header view is shown for home and orders and hidden for
     * mine, and any other view id is ignored.
     */
    public void onMainMenuClick(View view) {
        switch (view.getId()) {

            case R.id.ll_orders:
                headView.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1);
                homeTabText.setTextColor(ContextCompat.getColor(this, R.color.main_select_not));
                mineTabText.setTextColor(ContextCompat.getColor(this, R.color.main_select_not));
                orderTabText.setTextColor(ContextCompat.getColor(this, R.color.main_select));
                homeTabIcon.setImageResource(R.drawable.icon_zhuye_not);
                orderTabIcon.setImageResource(R.drawable.icon_order);
                mineTabIcon.setImageResource(R.drawable.icon_wo_not);
                break;
            case R.id.ll_homepage:
                headView.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
                homeTabText.setTextColor(ContextCompat.getColor(this, R.color.main_select));
                mineTabText.setTextColor(ContextCompat.getColor(this, R.color.main_select_not));
                orderTabText.setTextColor(ContextCompat.getColor(this, R.color.main_select_not));
                homeTabIcon.setImageResource(R.drawable.icon_zhuye);
                orderTabIcon.setImageResource(R.drawable.icon_order_not);
                mineTabIcon.setImageResource(R.drawable.icon_wo_not);
                break;
            case R.id.ll_mine:
                headView.setVisibility(View.GONE);
                viewPager.setCurrentItem(2);
                homeTabText.setTextColor(ContextCompat.getColor(this, R.color.main_select_not));
                mineTabText.setTextColor(ContextCompat.getColor(this, R.color.main_select));
                orderTabText.setTextColor(ContextCompat.getColor(this, R.color.main_select_not));
                homeTabIcon.setImageResource(R.drawable.icon_zhuye_not);
                orderTabIcon.setImageResource(R.drawable.icon_order_not);
                mineTabIcon.setImageResource(R.drawable.icon_wo);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a fresh, not restored, instance, back asks AppApplication to finish all activities
        // except this class and then launches the home screen. This activity stays alive in the
        // background, and returning true consumes the key; after a restore, back falls through to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && !restored) {
            List<Class<?>> classList = new ArrayList<>();
            classList.add(getClass());
            AppApplication.getInstance().finishActivitiesExcept(classList);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the push handler singleton, then asks AppApplication to finish activities with a
        // null exception list.
        PushMessageHandler.getInstance().reset();
        AppApplication.getInstance().finishActivitiesExcept(null);
    }

}
