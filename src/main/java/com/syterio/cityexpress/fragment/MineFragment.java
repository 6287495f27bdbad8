/*
 * Shows the courier's profile page: it fetches the deliverer info from deliverInfoUrl through
 * HttpRequest, then fills in the name, avatar, balance, order count, unread-message badge and
 * application status, and sends each button to its screen. loadData is the single fetch path. It
 * runs when the activity is created, on swipe-to-refresh, when the already-selected tab button is
 * pressed again, and when the settings screen returns RESULT_OK. The latest response is kept in
 * deliverInfo and cashDepositBalance so the click handlers can pass it on. The destroyed flag and
 * the call cancellation in onDestroyView keep late responses from touching views that are gone.
 */
package com.syterio.cityexpress.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.ApplyDeliverActivity;
import com.syterio.cityexpress.activity.MainActivity;
import com.syterio.cityexpress.activity.mine.FlatRuleActivity;
import com.syterio.cityexpress.activity.mine.MyBalanceActivity;
import com.syterio.cityexpress.activity.mine.MyMarginActivity;
import com.syterio.cityexpress.activity.mine.MyMessageActivity;
import com.syterio.cityexpress.activity.mine.OrderTakingSettingActivity;
import com.syterio.cityexpress.activity.mine.SettingActivity;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.DeliverInfoModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.orderDetail.AgentPhoneHelper;
import com.syterio.cityexpress.orderDetail.HelpAndFeedBackActivity;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Call;

public class MineFragment extends BaseFragment {
    private TextView orderSumText, totalMoneyText, nameText, msgCountText;

    private SwipeRefreshLayout refreshLayout;
    private ImageView avatarImage;
    /**
     * Last deliverer info received; it is null until the first response with an object arrives,
     * and the click handlers fall back to defaults while it is null.
     */
    private DeliverInfoModel deliverInfo;
    /**
     * Deposit balance from the last successful response, 0 until one arrives; passed unchanged to
     * the margin screen.
     */
    private double cashDepositBalance;
    private TextView statusTipsText;
    /**
     * Set true in onDestroyView and back to false once views are bound; the profile callback
     * checks it before touching any view.
     */
    private boolean destroyed;
    /**
     * Pending profile and customer-service phone requests; each is cancelled before being
     * replaced, and both are cancelled when the view is destroyed.
     */
    private Call orderCall, kefuCall;
    /**
     * Built on the first avatar load and reused afterwards, so its size comes from the avatar view
     * as it measured at that moment.
     */
    private com.bumptech.glide.request.RequestOptions avatarOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        // Reset here because the same fragment instance can get a new view after onDestroyView has
        // set the flag to true.
        destroyed = false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity act = getActivity();
        // The listener goes on a view found in the host activity, not in this fragment's layout.
        // The activity's menu handling runs first. If the view was already selected before this
        // press, the profile reloads; either way it is then marked selected.
        if (act != null) act.findViewById(R.id.ll_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity act = MineFragment.this.getActivity();
                if (act instanceof MainActivity) {
                    ((MainActivity) act).onMainMenuClick(v);
                }
                if (v.isSelected()) {
                    loadData();
                }
                v.setSelected(true);
            }
        });

        // Initial fetch once the activity exists.
        loadData();
    }

    @Override
    public void onDestroyView() {
        HttpRequest.cancelCall(orderCall);
        HttpRequest.cancelCall(kefuCall);
        // Callbacks that still arrive after this point return early instead of updating released
        // views.
        destroyed = true;
        super.onDestroyView();
    }

    private void bindViews(View view) {
        view.findViewById(R.id.btn_setting).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_wallet).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_bzj).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_ordersetting).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_help).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_my_msg).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_applyfor_deliver).setOnClickListener(clickListener);
        view.findViewById(R.id.ll_tx).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_kefu).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_rule).setOnClickListener(clickListener);

        orderSumText = (TextView) view.findViewById(R.id.tv_order_sum);
        totalMoneyText = (TextView) view.findViewById(R.id.tv_total_money);
        avatarImage = (ImageView) view.findViewById(R.id.iv_touxiang);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        msgCountText = (TextView) view.findViewById(R.id.tv_msg_count);
        statusTipsText = (TextView) view.findViewById(R.id.tv_status_tips);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        // Pull-to-refresh runs the same fetch as the first load.
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        view.findViewById(R.id.btn_share).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored once the host activity is gone, since every branch starts a
            // screen or shows UI on it.
            if (activity == null || AndroidUtils.isActivityDestroyed(activity)) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_wallet:
                    Intent intent = new Intent(activity, MyBalanceActivity.class);
                    try {
                        // The balance is read back from the displayed text by dropping its first
                        // character, the currency sign added in loadData: "¥12.5" gives 12.5. If
                        // parsing fails, for example before any data has arrived, the wallet opens
                        // without the extra.
                        String balance = totalMoneyText.getText().toString().substring(1);
                        // The extra key is the constant ApiUrls.rewardBalanceUrl, so the receiving
                        // screen must read it under that same key.
                        intent.putExtra(ApiUrls.rewardBalanceUrl, Double.parseDouble(balance));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                    break;
                case R.id.btn_bzj:
                    intent = new Intent(activity, MyMarginActivity.class);
                    intent.putExtra(ApiUrls.cashDepositBalanceUrl, cashDepositBalance);
                    startActivity(intent);
                    break;
                case R.id.btn_ordersetting:
                    startActivity(new Intent(activity, OrderTakingSettingActivity.class));
                    break;
                case R.id.btn_help:
                    // With no profile loaded yet, the help screen gets a null mobile.
                    String mobile = deliverInfo == null ? null : deliverInfo.mobile;
                    HelpAndFeedBackActivity.launchWithMobile(activity, mobile);
                    break;
                case R.id.btn_kefu:
                    // A repeated tap cancels the earlier phone lookup before starting a new one,
                    // so only the newest call is kept.
                    HttpRequest.cancelCall(kefuCall);
                    kefuCall = AgentPhoneHelper.dialAgentPhone(activity,-1);
                    break;
                case R.id.btn_my_msg:
                    // Hides the unread badge at once; the next successful load shows it again if
                    // the count is still above zero.
                    if (msgCountText != null) msgCountText.setVisibility(View.GONE);
                    startActivity(new Intent(activity, MyMessageActivity.class));
                    break;
                case R.id.btn_applyfor_deliver:
                    // Without loaded info the application screen is started with status 2.
                    ApplyDeliverActivity.start(activity, deliverInfo == null ? 2 : deliverInfo.applyStatus);
                    break;
                case R.id.btn_share:
                    try {
                        // Any exception from building or showing the share sheet becomes a short
                        // toast instead of a crash.
                        shareApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("找不着分享软件", Toast.LENGTH_SHORT);
                    }
                    break;
                case R.id.btn_setting:
                    openSettings(activity);
                    break;
                case R.id.ll_tx:
                    openSettings(activity);
                    break;
                case R.id.btn_rule:
                    if (!AndroidUtils.isActivityDestroyed(activity)) {
                        startActivity(new Intent(activity, FlatRuleActivity.class));
                    }
                    break;
            }
        }
    };

    /**
     * Computes the override size once, taking the larger of the view's current size and
     * defaultSize on each axis. So an unmeasured 0x0 view with defaultSize 102 gets 102x102, while
     * a 150x150 view keeps 150x150.
     */
    private com.bumptech.glide.request.RequestOptions getAvatarOptions(View view) {
        if (avatarOptions == null) {
            int defaultSize = AndroidUtils.dpToPx(view.getContext(), 51.0F);
            int widthDp = Math.max(view.getWidth(), defaultSize);
            int heightDp = Math.max(view.getHeight(), defaultSize);
            avatarOptions = new com.bumptech.glide.request.RequestOptions()
                    .override(widthDp, heightDp)
                    .circleCrop()
                    .placeholder(R.drawable.uni_loading_circle_pic)
                    .error(R.drawable.bj_toux);
        }
        return avatarOptions;
    }

    @Override
    public void loadData() {
        // The indicator is turned on here and turned off by each callback path that ends the load.
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
        //请求获取个人信息
        HttpRequest.cancelCall(orderCall);
        orderCall = HttpRequest.get(deliverInfoUrl, new ModelCallback<BaseModel<DeliverInfoModel>>() {
            @Override
            protected void onSuccess(@NonNull BaseModel<DeliverInfoModel> bean) {
                // A response arriving after the view is gone changes nothing. One with no object
                // only turns off the refresh indicator.
                if (bean.object == null && !destroyed && refreshLayout != null) refreshLayout.setRefreshing(false);
                if (bean.object == null || destroyed) return;

                // The user id and names are saved to UserSession before any view is updated.
                UserSession.saveUserNames(bean.object.userId, bean.object.nickName, bean.object.realName);
                // Kept for the wallet, help, apply and settings handlers.
                deliverInfo = bean.object;

                if (nameText != null) {
                    String name = bean.object.nickName;
                    // Uses the real name when the nickname is blank, and an empty string when that
                    // is null too.
                    if (AndroidUtils.isBlank(name)) {
                        name = bean.object.realName;
                        if (name == null) name = "";
                    }
                    nameText.setText(name);
                }

                if (avatarImage != null)
                    ImageLoader.loadImageWithFragment(MineFragment.this, bean.object.photoUrl, getAvatarOptions(avatarImage), avatarImage);
                if (refreshLayout != null) refreshLayout.setRefreshing(false);

                // Shown with a leading currency sign, which the wallet click strips again before
                // parsing.
                if (totalMoneyText != null) totalMoneyText.setText("¥" + bean.object.rewardBalance);
                if (orderSumText != null) orderSumText.setText(bean.object.totalOrder + "单");

                if (msgCountText != null) {
                    // The badge appears only for a positive count; zero or less hides it and
                    // clears its text.
                    if (bean.object.totalMessage > 0) {
                        msgCountText.setVisibility(View.VISIBLE);
                        msgCountText.setText(String.valueOf(bean.object.totalMessage));
                    } else {
                        msgCountText.setVisibility(View.GONE);
                        msgCountText.setText("");
                    }
                }

                // Stored for the margin screen click; nothing on this page displays it.
                cashDepositBalance = bean.object.cashDepositBalance;

                if (statusTipsText != null) {
                    // Codes 1 to 4 each set a label and make the tip visible. Any other code
                    // returns early, leaving the tip's text and visibility as they were.
                    switch (bean.object.applyStatus) {
                        case 1:
                            statusTipsText.setText("未申请");
                            break;
                        case 2:
                            statusTipsText.setText("审核中");
                            break;
                        case 3:
                            statusTipsText.setText("闪递员");
                            break;
                        case 4:
                            statusTipsText.setText("审核拒绝");
                            break;
                        default:
                            return;
                    }
                    statusTipsText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onError(@NonNull String errMsg) {
                // On failure the indicator stops and the message is toasted; data already on
                // screen stays as it was.
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                MineFragment.this.showToast(errMsg, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10 is the request code openSettings uses, so a successful return from settings reloads
        // the profile.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                loadData();
            }
        }
    }

    /**
     * Builds share content with fixed title, text and links, attaches a logo image if one exists
     * in the cache or can be written there, and opens the share sheet on the activity.
     */
    private void shareApp() {
        final OnekeyShare oks = new OnekeyShare();

        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("推荐应用“飞达配送端”给你");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("https://share.example/static/dimensionCode.html");
        // text是分享文本
        oks.setText("成为飞达闪递员，轻松赚取高额收益");
        oks.setUrl("https://share.example/static/dimensionCode.html");
        // comment是对这条分享的评论
        oks.setComment("飞达");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("https://share.example/static/dimensionCode.html");
        oks.setInstallUrl("https://share.example/static/dimensionCode.html");
        // Stops before touching the activity's cache directory once the activity is gone.
        if (AndroidUtils.isActivityDestroyed(activity)) return;

        File imageFile = new File(activity.getCacheDir(), "imageUrl.png");
        // The logo is written under a fixed name in the cache, and an existing file is reused on
        // later shares.
        if (imageFile.exists() && imageFile.isFile()) {
            oks.setImagePath(imageFile.getAbsolutePath());
        } else {
            String imagePath = imageFile.getAbsolutePath();
            // If writing fails, the share goes out without an image.
            imagePath = saveLogoToFile(imagePath);
            if (imagePath != null) {
                File logoFile = new File(imagePath);
                if (logoFile.isFile()) {
                    oks.setImagePath(imagePath);
                }
            }
        }
        oks.show(activity);
    }

    // 将logo保存为PNG文件，失败时返回null
    private String saveLogoToFile(String imagePath) {
        // An exception thrown here, outside the try, propagates to the share click handler, which
        // shows a toast.
        BitmapDrawable drawable = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo2));
        Bitmap bitmap = drawable.getBitmap();
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            e.printStackTrace();
            // A null result tells shareApp to share without an image.
            imagePath = null;
        } finally {
            try {
                // The stream is closed whether or not compression succeeded; a failed close is
                // only logged, and the path is still returned.
                if (stream != null) stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imagePath;
    }

    //去设置界面
    private void openSettings(Activity context) {
        Intent intent = new Intent(context, SettingActivity.class);
        // Profile fields are passed only once loaded; otherwise settings opens with no extras.
        if (deliverInfo != null) {
            intent.putExtra("photoUrl", deliverInfo.photoUrl);
            intent.putExtra("mobile", deliverInfo.mobile);
            intent.putExtra("nickName", deliverInfo.nickName);
            intent.putExtra("city", deliverInfo.city);
            intent.putExtra("district", deliverInfo.district);
            intent.putExtra("profession", deliverInfo.profession);
            intent.putExtra("sign", deliverInfo.sign);
            intent.putExtra("setPayPassword", deliverInfo.setPayPassword);
            intent.putExtra("sex", deliverInfo.sex);
        }
        // Request code 10 routes the result back to onActivityResult.
        startActivityForResult(intent, 10);
    }
}
