/*
 * Settings screen that shows the signed-in user's avatar, masked phone number and pay-password
 * state, and sends taps to profile editing, login and pay password screens, about, update check,
 * cache clearing and logout. Initial values come from the launching intent. loadDeliverInfo then
 * replaces them with the server profile, and showUserInfo renders either source. The pay-password
 * flag is shared by onCreate, the server callbacks and the click handler, and is mirrored in
 * default shared preferences keyed by the user id. Each pending HTTP call is held in a field, so a
 * repeated request cancels the older one and onDestroy cancels all four; callbacks also return
 * early once the activity is destroyed.
 */
package com.syterio.cityexpress.activity.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.activity.LoginActivity;
import com.syterio.cityexpress.aliyun_oss.UpdateChecker;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.DeliverInfoModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.orderDetail.PhotoActivity;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.CacheCleaner;
import com.syterio.cityexpress.util.ImageLoader;
import com.syterio.cityexpress.util.PhoneUtils;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SettingActivity extends BaseActivity {

    private ImageView avatarView;
    private TextView phoneView;
    private TextView payPwdView;
    /**
     * True when the user is known to have a pay password. It picks the row label and decides
     * whether a tap opens the pay-password screen at once or asks the server first.
     */
    private boolean payPasswordSet;
    /**
     * Server profile. It stays null until loadDeliverInfo succeeds, and while it is null the
     * personal-info row forwards this activity's own intent extras instead.
     */
    private DeliverInfoModel deliverInfo;
    /**
     * Built once on first use by getAvatarOptions and reused for every later avatar load.
     */
    private RequestOptions avatarOptions;
    private Call payPwdCall;
    private Call deliverInfoCall;
    private Call logoutCall;
    private Call ossUploadCall;
    /**
     * Set after the profile screen returns RESULT_OK, so finish passes RESULT_OK on to whoever
     * started this screen.
     */
    private boolean photoChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        int userId = UserSession.getUserId();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());
        boolean lastPayPasswordSet = sp.getBoolean(String.valueOf(userId), false);
        // The intent extra wins over the stored flag; the stored value is used only when the
        // caller passes no extra. The value is written back only when the two differ.
        payPasswordSet = getIntent().getBooleanExtra("setPayPassword", lastPayPasswordSet);
        if (lastPayPasswordSet != payPasswordSet) {
            sp.edit().putBoolean(String.valueOf(userId), payPasswordSet)
                    .apply();
        }
        // initViews draws the intent-supplied data first, so the screen is filled while
        // loadDeliverInfo waits for the server.
        initViews();
        loadDeliverInfo();
    }

    @Override
    protected void onDestroy() {
        HttpRequest.cancelCall(payPwdCall);
        HttpRequest.cancelCall(deliverInfoCall);
        HttpRequest.cancelCall(logoutCall);
        HttpRequest.cancelCall(ossUploadCall);
        super.onDestroy();
    }

    private void loadDeliverInfo() {
        // Cancelling the previous request means only the latest response can update the screen.
        HttpRequest.cancelCall(deliverInfoCall);
        deliverInfoCall = HttpRequest.get(ApiUrls.deliverInfoUrl, new ModelCallback<BaseModel<DeliverInfoModel>>() {
            @Override
            protected void onSuccess(@NonNull BaseModel<DeliverInfoModel> model) {
                if (isDestroyedCompat()) {
                    return;
                }
                deliverInfo = model.object;
                // A null object leaves the intent-supplied values on screen. The server flag
                // replaces the local one here but, unlike the pay-password check, is not written
                // to preferences.
                if (deliverInfo != null) {
                    payPasswordSet = deliverInfo.setPayPassword;
                    showUserInfo(deliverInfo.photoUrl, deliverInfo.mobile);
                }
            }

            @Override
            protected void onError(@NonNull String message) {
                if (!isDestroyedCompat()) {
                    showToast(message, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Wires every row to the shared itemClickListener, which is already assigned because field
     * initializers run before onCreate, then draws the intent-supplied avatar and phone.
     */
    protected void initViews() {
        HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(itemClickListener, -1);

        // 个人信息
        findViewOf(R.id.btn_personal_msg).setOnClickListener(itemClickListener);
        // 修改密码
        findViewOf(R.id.btn_modify_login_pwd).setOnClickListener(itemClickListener);
        // 支付密码
        findViewOf(R.id.btn_pay_pwd_manage).setOnClickListener(itemClickListener);
        // 关于我们
        findViewOf(R.id.btn_about_us).setOnClickListener(itemClickListener);
        // 注销
        findViewOf(R.id.btn_logout).setOnClickListener(itemClickListener);

        String photoUrl = getIntent().getStringExtra("photoUrl");
        String mobile = getIntent().getStringExtra("mobile");
        avatarView = (ImageView) findViewOf(R.id.iv_touxiang);
        phoneView = (TextView) findViewOf(R.id.tv_phone);
        payPwdView = (TextView) findViewOf(R.id.tv_pay_psw);
        showUserInfo(photoUrl, mobile);
        avatarView.setOnClickListener(itemClickListener);
        // 检查更新
        findViewOf(R.id.btn_checkapk).setOnClickListener(new View.OnClickListener() {
            private TextView versionText = (TextView) findViewOf(R.id.tv_verson);

            {
                try {//设置版本
                    PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 16384);
                    versionText.setText("当前版本：" + packInfo.versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClick(View v) {
                // Cancels any earlier check so repeated taps leave one request running; the
                // returned call is cancelled again in onDestroy.
                HttpRequest.cancelCall(ossUploadCall);
                ossUploadCall = UpdateChecker.checkUpdate(SettingActivity.this, true);
            }
        });

        // 清理缓存
        findViewOf(R.id.btn_clearCache).setOnClickListener(new View.OnClickListener() {
            private TextView cacheSizeView = (TextView) findViewOf(R.id.tv_clearCache);
            private CacheCleaner cacheManager = new CacheCleaner(getApplicationContext());

            {
                // The cache size label is filled when the listener is built, before any tap.
                cacheSizeView.setText(cacheManager.getTotalSizeText());
            }

            @Override
            public void onClick(final View v) {
                // Size is measured on the UI thread at tap time. Below the fixed threshold nothing
                // is cleared and only a toast is shown.
                final long totalSize = cacheManager.calculateSize();
                if (totalSize < 1048.576) {
                    showToast("没有缓存垃圾啦，无需重复清理", Toast.LENGTH_SHORT);
                    return;
                }
                // Disabled while the background clear runs, so a second tap cannot start a
                // parallel clear.
                v.setEnabled(false);

                // Clearing runs off the main thread and the size is measured again afterwards. The
                // toast reports totalSize minus what remains: 5,000,000 before and 200,000 after
                // reports 4,800,000, formatted by formatSize.
                new Thread() {
                    @Override
                    public void run() {
                        cacheManager.clearAll();
                        final long leftSize = cacheManager.calculateSize();

                        // UI work is skipped once the activity is gone. Views may only be touched
                        // on the UI thread, hence runOnUiThread.
                        if (!SettingActivity.this.isDestroyedCompat()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    v.setEnabled(true);
                                    cacheSizeView.setText(cacheManager.formatSize(leftSize));
                                    String clearedSizeText = cacheManager.formatSize(totalSize - leftSize);
                                    showToast("哇～，您清理了" + clearedSizeText + "缓存垃圾", Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }.start();

            }
        });
    }

    /**
     * Circular crop sized to the larger view side, never below 67dp. If this runs before layout,
     * the view reports 0 by 0, so the size becomes the 67dp value, and that first result is kept
     * for all later loads.
     */
    private RequestOptions getAvatarOptions() {
        if (avatarOptions == null) {
            int avatarSize = Math.max(Math.max(avatarView.getWidth(), avatarView.getHeight()), AndroidUtils.dpToPx(this, 67.0F));
            avatarOptions = new RequestOptions()
                    .circleCrop().override(avatarSize)
                    .placeholder(R.drawable.uni_loading_circle_pic)
                    .error(R.drawable.bj_toux);
        }
        return avatarOptions;
    }

    /**
     * Renders intent or server data alike. A null mobile leaves the phone label unchanged, and the
     * pay-password label is refreshed from the current flag on every call.
     */
    private void showUserInfo(String photoUrl, String mobile) {
        if (isDestroyedCompat()) {
            return;
        }

        // The URL is stored as a tag only when the loader reports success, so tapping the avatar
        // opens the viewer only for an image that was actually loaded.
        if (AndroidUtils.isNotBlank(photoUrl) && ImageLoader.loadImageWithActivity(this, photoUrl, getAvatarOptions(), avatarView)) {
            avatarView.setTag(R.id.iv_touxiang, photoUrl);
        }

        if (mobile != null) {
            // Only numbers the check accepts are masked, keeping the first three and last four
            // characters: 12345678901 becomes 123****8901. Other strings are shown unchanged.
            if (PhoneUtils.isMobileNumber(mobile)) {
                int mobileLen = mobile.length();
                mobile = mobile.substring(0, 3) + "****" + mobile.substring(mobileLen - 4, mobileLen);
            }
            phoneView.setText(mobile);
        }

        payPwdView.setText(payPasswordSet ? "修改密码" : "设置密码");
    }

    /**
     * One listener serves every row, the avatar and the header back action, and dispatches by view
     * id.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.btn_personal_msg:// 个人信息
                    Intent intent = new Intent(SettingActivity.this, PersonalInfomationActivity.class);
                    // Before the server profile arrives, the extras this screen was started with
                    // are forwarded; sex defaults to 1 when absent.
                    if (deliverInfo == null) {
                        Intent data = getIntent();
                        intent.putExtra("photoUrl", data.getStringExtra("photoUrl"));
                        intent.putExtra("nickName", data.getStringExtra("nickName"));
                        intent.putExtra("profession", data.getStringExtra("profession"));
                        intent.putExtra("sign", data.getStringExtra("sign"));
                        intent.putExtra("sex", data.getIntExtra("sex", 1));
                    } else {
                        intent.putExtra("photoUrl", deliverInfo.photoUrl);
                        intent.putExtra("nickName", deliverInfo.nickName);
                        intent.putExtra("profession", deliverInfo.profession);
                        intent.putExtra("sign", deliverInfo.sign);
                        intent.putExtra("sex", deliverInfo.sex);
                    }
                    // Request code 10 is matched in onActivityResult to detect a profile change.
                    startActivityForResult(intent, 10);
                    break;
                case R.id.left_btn:
                    finish();
                    break;
                case R.id.iv_touxiang:
                    Object tag = view.getTag(R.id.iv_touxiang);
                    // No tag means no image was loaded, so the tap does nothing.
                    if (tag instanceof String) {
                        String photoUrl = tag.toString();
                        ArrayList<String> photoList = new ArrayList<>();
                        photoList.add(photoUrl);
                        PhotoActivity.start(SettingActivity.this, photoList, 0);
                    }
                    break;
                case R.id.btn_modify_login_pwd:// 修改密码
                    ModifyLoginPwdActivity.start(SettingActivity.this, null);
                    break;
                case R.id.btn_pay_pwd_manage:// 支付密码
                    // With a known password this goes straight to the pay-password screen.
                    // Otherwise the server is asked before deciding.
                    if (payPasswordSet) {
                        gotoSetPayPwd();
                        return;
                    }
                    // The row stays disabled until the check answers, which blocks duplicate
                    // requests.
                    view.setEnabled(false);
                    HttpRequest.cancelCall(payPwdCall);
                    payPwdCall = HttpRequest.get(ApiUrls.checkAccountPasswordExistUrl, new ModelCallback<BaseModel<Boolean>>() {
                        @Override
                        protected void onSuccess(@NonNull BaseModel<Boolean> model) {
                            if (!isDestroyedCompat()) {
                                view.setEnabled(true);
                                // Anything but an explicit true counts as not set, including a
                                // null object. The result is stored under the user id key that
                                // onCreate reads.
                                payPasswordSet = Boolean.TRUE.equals(model.object);
                                int userId = UserSession.getUserId();
                                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance())
                                        .edit()
                                        .putBoolean(String.valueOf(userId), payPasswordSet)
                                        .apply();
                                gotoSetPayPwd();
                            }
                        }

                        @Override
                        protected void onError(@NonNull String message) {
                            if (!isDestroyedCompat()) {
                                showToast(message, Toast.LENGTH_SHORT);
                                view.setEnabled(true);
                                // On failure the flow still continues with the current flag, which
                                // is false in this branch, so the screen opens with true.
                                gotoSetPayPwd();
                            }
                        }
                    });

                    break;

                case R.id.btn_about_us:// 关于我们
                    startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
                    break;
                case R.id.btn_logout:
                    // The button stays disabled until the server answers; both failure paths
                    // re-enable it.
                    view.setEnabled(false);
                    Map<String, String> params = new ArrayMap<>(4);
                    params.put("userId", String.valueOf(UserSession.getUserId()));
                    params.put("deviceType", String.valueOf(UserSession.getUserAgent()));
                    params.put("appPlatform", String.valueOf(1));
                    HttpRequest.cancelCall(logoutCall);
                    logoutCall = HttpRequest.getWithParams(ApiUrls.deliverLogoutUrl, params, new ModelCallback<BaseModel<?>>() {
                        @Override
                        protected void onSuccess(@NonNull BaseModel<?> model) {
                            if (isDestroyedCompat()) {
                                return;
                            }
                            // Codes 1 and 20003 are both treated as logout success. Any other code
                            // shows the server message and re-enables the button.
                            if (model.code != 1 && model.code != 20003) {
                                showToast(model.message, Toast.LENGTH_SHORT);
                                view.setEnabled(true);
                                return;
                            }
                            // 退出成功
                            showToast("注销成功", Toast.LENGTH_SHORT);
                            List<Class<?>> excludeClasses = new ArrayList<Class<?>>();
                            excludeClasses.add(SettingActivity.class);
                            // Every other activity is closed but this one is kept, so it can still
                            // start the login screen before finishing itself.
                            AppApplication.getInstance().finishActivitiesExcept(excludeClasses);
                            // 跳转到登录界面
                            LoginActivity.start(SettingActivity.this);
                            finish();
                        }

                        @Override
                        protected void onError(@NonNull String message) {
                            if (!isDestroyedCompat()) {
                                view.setEnabled(true);
                                showToast(message, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reassigned on every result, so a later result for another request, or a cancelled edit,
        // clears it.
        photoChanged = requestCode == 10 && resultCode == RESULT_OK;
        if (photoChanged && data != null) {
            String photoUrl = data.getStringExtra("photoUrl");
            // Same tagging rule as showUserInfo, so the avatar viewer shows the newly returned
            // photo.
            if (AndroidUtils.isNotBlank(photoUrl) && ImageLoader.loadImageWithActivity(this, photoUrl, getAvatarOptions(), avatarView)) {
                avatarView.setTag(R.id.iv_touxiang, photoUrl);
            }
        }
    }

    @Override
    public void finish() {
        // The caller sees RESULT_OK only after a successful profile edit.
        if (photoChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    public void gotoSetPayPwd() {
        // Passes the inverse of payPasswordSet, so the argument is true exactly when no pay
        // password is known.
        SetPayPwdActivity.start(this, !payPasswordSet);
    }
}
