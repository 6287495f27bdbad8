/*
 * Static helpers that build explicit Intents, attach any extras and start the target screens,
 * services or system dialer and messaging apps. A few screens are gated by checkLogin, which
 * returns at once and, when the user is signed out, shows a prompt whose confirm button leads to
 * the login screen. showOrderDetail picks one of several detail screens from an order's pay type
 * and status and opens it for a result. The update dialog, the progress dialog, and the dialing
 * and messaging helpers wrap system or app dialogs with fixed labels.
 */
package com.syterio.cityexpress.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syterio.cityexpress.app.AppManager;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Bank;
import com.syterio.cityexpress.bean.Driver;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.bean.UpdateBean;
import com.syterio.cityexpress.bean.UserAccount;
import com.syterio.cityexpress.enums.OrderStatus;
import com.syterio.cityexpress.enums.PayType;
import com.syterio.cityexpress.listener.DialogClickListener;
import com.syterio.cityexpress.service.DownloadService;
import com.syterio.cityexpress.ui.ac.AC_Address;
import com.syterio.cityexpress.ui.ac.AC_ApplyCourier;
import com.syterio.cityexpress.ui.ac.AC_ApplyCourierWait;
import com.syterio.cityexpress.ui.ac.AC_BindBankCard;
import com.syterio.cityexpress.ui.ac.AC_BindTreasure;
import com.syterio.cityexpress.ui.ac.AC_CancelOrder;
import com.syterio.cityexpress.ui.ac.AC_Change_Login_Password;
import com.syterio.cityexpress.ui.ac.AC_Comment;
import com.syterio.cityexpress.ui.ac.AC_CommonWebView;
import com.syterio.cityexpress.ui.ac.AC_Coupons;
import com.syterio.cityexpress.ui.ac.AC_Feedback;
import com.syterio.cityexpress.ui.ac.AC_Invite;
import com.syterio.cityexpress.ui.ac.AC_Invoice;
import com.syterio.cityexpress.ui.ac.AC_Invoice_Order;
import com.syterio.cityexpress.ui.ac.AC_Login;
import com.syterio.cityexpress.ui.ac.AC_Main;
import com.syterio.cityexpress.ui.ac.AC_MyBankCard;
import com.syterio.cityexpress.ui.ac.AC_MyOrder;
import com.syterio.cityexpress.ui.ac.AC_MyProfile;
import com.syterio.cityexpress.ui.ac.AC_NickName;
import com.syterio.cityexpress.ui.ac.AC_Open_Invoice;
import com.syterio.cityexpress.ui.ac.AC_Open_Invoice_History;
import com.syterio.cityexpress.ui.ac.AC_OrderDetail_daifukuan;
import com.syterio.cityexpress.ui.ac.AC_OrderDetail_daijiedan;
import com.syterio.cityexpress.ui.ac.AC_OrderDetail_daiqianshou;
import com.syterio.cityexpress.ui.ac.AC_Order_Detail_yiqianshou;
import com.syterio.cityexpress.ui.ac.AC_Order_Detail_yiquxiao;
import com.syterio.cityexpress.ui.ac.AC_Order_OK;
import com.syterio.cityexpress.ui.ac.AC_Setting;
import com.syterio.cityexpress.ui.ac.AC_Tech;
import com.syterio.cityexpress.ui.ac.AC_TrueName;
import com.syterio.cityexpress.ui.ac.AC_VerifyCode;
import com.syterio.cityexpress.ui.ac.AC_Withdrawal;
import com.syterio.cityexpress.ui.ac.AC_Withdrawal_Card;
import com.syterio.cityexpress.ui.ac.AC_Withdrawal_Password;
import com.syterio.cityexpress.ui.ac.AC_Withdrawal_Treasure;
import com.syterio.cityexpress.ui.ac.Ac_OrderDetail_daiqujian_person;
import com.syterio.cityexpress.ui.ac.CommonDialog;
import com.syterio.cityexpress.widget.PictureViewFra;

import java.util.ArrayList;

/**
 * 描述：跳转Activity页面的调度类
 */
public class UIHelper {
    private static final String TAG = UIHelper.class.getSimpleName();

    /**
     * Plain navigation with no extras and no login check; none of these helpers add
     * FLAG_ACTIVITY_NEW_TASK, so callers pass an Activity context, since Android rejects starting
     * an activity from a non-Activity context without that flag.
     */
    public static void showMain(Context context) {
        Intent intent = new Intent(context, AC_Main.class);

        context.startActivity(intent);
    }

    public static void showLogin(Context context) {
        Intent intent = new Intent(context, AC_Login.class);

        context.startActivity(intent);
    }

    /**
     * The index is put under the key "index" unchanged for the order list screen to read; no range
     * check happens here.
     */
    public static void showMyOrder(Context context, int index) {
        Intent intent = new Intent(context, AC_MyOrder.class);

        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    public static void showMyProfile(Context context) {
        Intent intent = new Intent(context, AC_MyProfile.class);

        context.startActivity(intent);
    }

    public static void showApplyCourierTech(Context context) {
        Intent intent = new Intent(context, AC_Tech.class);

        context.startActivity(intent);
    }

    public static void showApplyCourier(Context context) {


        Intent intent = new Intent(context, AC_ApplyCourier.class);

        context.startActivity(intent);
    }

    public static void showApplyCourierWait(Context context) {
        Intent intent = new Intent(context, AC_ApplyCourierWait.class);

        context.startActivity(intent);
    }

    public static void showFeedback(Context context) {
        Intent intent = new Intent(context, AC_Feedback.class);

        context.startActivity(intent);
    }

    /**
     * Login-gated: when checkLogin returns false nothing is started, and the user sees the sign-in
     * prompt instead; the same pattern is used by the nickname, true name and address helpers
     * below.
     */
    public static void showCoupons(Context context) {
        if (checkLogin(context)) {
            Intent intent = new Intent(context, AC_Coupons.class);

            context.startActivity(intent);
        }
    }

    public static void showEditNickName(Context context) {
        if (checkLogin(context)) {
            Intent intent = new Intent(context, AC_NickName.class);

            context.startActivity(intent);
        }
    }

    public static void showEditTrueName(Context context) {
        if (checkLogin(context)) {
            Intent intent = new Intent(context, AC_TrueName.class);

            context.startActivity(intent);
        }
    }

    public static void showAddress(Context context) {
        if (checkLogin(context)) {
            Intent intent = new Intent(context, AC_Address.class);

            context.startActivity(intent);
        }
    }

    /**
     * The shared web view screen reads its title and page address from the "title" and "url"
     * extras; showPrice uses the same screen with different values.
     */
    public static void showCommonQuestion(Context context) {

        Intent intent = new Intent(context, AC_CommonWebView.class);
        intent.putExtra("title", "常见问题");
        intent.putExtra("url", "http://www.delivery-host.example:6161/Arrive/fqa.html");
        context.startActivity(intent);
    }

    public static void showInvoice(Context context) {
        Intent intent = new Intent(context, AC_Invoice.class);

        context.startActivity(intent);
    }

    public static void showInvite(Context context) {
        Intent intent = new Intent(context, AC_Invite.class);

        context.startActivity(intent);
    }

    public static void showMyBankCard(Context context) {
        Intent intent = new Intent(context, AC_MyBankCard.class);

        context.startActivity(intent);
    }

    /**
     * The id is passed as a String under "id"; a null id is still put and the screen is still
     * started.
     */
    public static void showOpenInvoice(Context context, String id) {
        Intent intent = new Intent(context, AC_Open_Invoice.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    public static void showInvoiceOrder(Context context) {
        Intent intent = new Intent(context, AC_Invoice_Order.class);

        context.startActivity(intent);
    }

    public static void showSetting(Context context) {
        Intent intent = new Intent(context, AC_Setting.class);

        context.startActivity(intent);
    }

    public static void showInvoiceHistory(Context context) {
        Intent intent = new Intent(context, AC_Open_Invoice_History.class);

        context.startActivity(intent);
    }

    public static void showWithdrawalPassword(Context context) {
        Intent intent = new Intent(context, AC_Withdrawal_Password.class);

        context.startActivity(intent);
    }

    public static void showWithDrawal(Context context) {
        Intent intent = new Intent(context, AC_Withdrawal.class);

        context.startActivity(intent);
    }

    /**
     * Putting the account as an extra requires UserAccount to be Serializable or Parcelable,
     * because those are the only putExtra overloads that take an object; the same holds for Bank,
     * Order and Driver below.
     */
    public static void showVerifyCode(Context context, UserAccount account) {
        Intent intent = new Intent(context, AC_VerifyCode.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    public static void showPrice(Context context) {
        Intent intent = new Intent(context, AC_CommonWebView.class);
		intent.putExtra("title", "价格表");
		intent.putExtra("url", "http://www.delivery-host.example:6161/Arrive/valuation.html");
        context.startActivity(intent);
    }

    public static void showWithdrawalTreasure(Context context) {
        Intent intent = new Intent(context, AC_Withdrawal_Treasure.class);

        context.startActivity(intent);
    }

    /**
     * The selected bank is handed over whole so the withdrawal screen does not have to look it up
     * again.
     */
    public static void showWithdrawalCard(Context context, Bank bank) {
        Intent intent = new Intent(context, AC_Withdrawal_Card.class);
        intent.putExtra("bank", bank);
        context.startActivity(intent);
    }

    public static void showBindTreasure(Context context) {
        Intent intent = new Intent(context, AC_BindTreasure.class);

        context.startActivity(intent);
    }

    public static void showBindbankCard(Context context) {
        Intent intent = new Intent(context, AC_BindBankCard.class);

        context.startActivity(intent);
    }

    public static void showChangeLoginPassword(Context context) {
        Intent intent = new Intent(context, AC_Change_Login_Password.class);

        context.startActivity(intent);
    }

    /**
     * Returns the current login state immediately and never waits for the dialog; a false result
     * means the caller should stop, and any later login happens only through the dialog's right
     * button.
     */
    public static boolean checkLogin(Context context) {
        boolean isLogin = UserManager.isLogin();
        if (!isLogin) {
            // The dialog is built only when signed out, so a logged-in user sees nothing and gets
            // true.
            CommonDialog mCommonDialog = new CommonDialog(context,
                    new DialogClickListener() {
                        @Override
                        public void onLeftClick(Dialog dialog) {
                            dialog.dismiss();
                        }

                        // Dismissing before navigating keeps the prompt from lingering behind the
                        // login screen when the user comes back.
                        @Override
                        public void onRightClick(Dialog dialog) {
                            dialog.dismiss();
                            showLogin(context);
                        }
                    });
            mCommonDialog.setTitleText("请先登录");
            mCommonDialog.setLeftText("取消");
            mCommonDialog.setRightText("登录");
            mCommonDialog.show();
        }
        return isLogin;

    }

    /**
     * Branches are tested in order and the first match wins. For example, IT_PAY with WAIT_FOR_PAY
     * matches the first branch and opens daijiedan, never reaching the WAIT_FOR_PAY branch. ME_PAY
     * with WAIT_FOR_PAY skips the first branch and opens daifukuan. A status with no branch, such
     * as IT_PAY with ORDER_PAIED, leaves intent null and nothing opens.
     */
    public static void showOrderDetail(Activity context, Order order) {
        Intent intent = null;
        OrderStatus orderStatus = order.getStatus();
        PayType payType = order.getPayType();

        // The pending-acceptance screen covers two cases: the sender already paid (ME_PAY,
        // ORDER_PAIED), or payment is left to the other party (IT_PAY), so WAIT_FOR_PAY still
        // means awaiting acceptance.
        if ((payType == PayType.ME_PAY && orderStatus == OrderStatus.ORDER_PAIED) ||
                (payType == PayType.IT_PAY && orderStatus == OrderStatus.WAIT_FOR_PAY)) {
            intent = new Intent(context, AC_OrderDetail_daijiedan.class);

        } else if (orderStatus == OrderStatus.WAIT_FOR_CHOICE) {
            intent = new Intent(context, Ac_OrderDetail_daiqujian_person.class);
        } else if (orderStatus == OrderStatus.WAIT_FOR_PAY) {
            intent = new Intent(context, AC_OrderDetail_daifukuan.class);
        } else if (orderStatus == OrderStatus.ORDER_SINGIN) {
            intent = new Intent(context, AC_OrderDetail_daiqianshou.class);
        } else if (orderStatus == OrderStatus.ORDER_ACCOMPLISHED) {
            intent = new Intent(context, AC_Order_Detail_yiqianshou.class);
        } else if (orderStatus == OrderStatus.ORDER_BEEN_CANCELED ||
                orderStatus == OrderStatus.ORDER_OVERDUE) {
            intent = new Intent(context, AC_Order_Detail_yiquxiao.class);
        }
        // No detail page for this status combination
        if (intent != null) {
            // Both the whole order and its id are sent, so a detail screen can either show the
            // passed copy or reload by id.
            intent.putExtra("order", order);
            intent.putExtra("orderId", order.getId());
            // Request code 1 comes back to the calling Activity's onActivityResult, which is why
            // this method takes an Activity rather than a Context.
            context.startActivityForResult(intent, 1);
        }
    }

    /**
     * The full URL list and the starting position are passed so the viewer can page through every
     * picture starting at the one tapped; position is not checked against the list size here.
     */
    public static void showBigPic(Context context, ArrayList<String> urls, int position) {

        Intent intent = new Intent(context, PictureViewFra.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Builds the download service intent first so both buttons share it, then returns that same
     * instance to the caller. isCover marks a forced update: the dialog cannot be cancelled, the
     * left button exits the app instead of just dismissing, and the right button starts the
     * download without closing the dialog.
     */
    public static Intent showUpdateDialog(final Context context, final boolean isCover, final UpdateBean updateBean) {
        final Intent it = new Intent(context, DownloadService.class);
        it.putExtra("url", updateBean.getDownloadurl());

        CommonDialog mCommonDialog = new CommonDialog(context,
                new DialogClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {

                        // In forced mode, declining means the app is closed through AppManager
                        // before the dialog is dismissed.
                        if (isCover) {
                            AppManager.getAppManager().AppExit();
                        }
                        dialog.dismiss();

                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        // Leaving the dialog up in forced mode keeps the user out of the app while
                        // the download runs; each further tap starts the service again with the
                        // same intent.
                        if (!isCover) {
                            dialog.dismiss();
                        }
                        context.startService(it);

                    }
                }
        );

        // Back and outside taps can close the dialog only when the update is optional.
        mCommonDialog.setCancelable(!isCover);
        mCommonDialog.setTitleText("版本更新");
        mCommonDialog.setContentText(updateBean.getUpdatelog());
        mCommonDialog.setLeftText("取消");
        mCommonDialog.setRightText("更新");
        // Forced mode relabels the left button to match its exit behaviour set in the listener
        // above.
        if (isCover) {
            mCommonDialog.setCancelable(false);
            mCommonDialog.setLeftText("退出");
        }
        mCommonDialog.show();
        return it;

    }

    /**
     * Uses the default processing message; see the overload for the dialog's behaviour.
     */
    public static ProgressDialog showHandleDialog(final Context context) {
        return showHandleDialog(context, "正在处理...");
    }

    /**
     * The dialog is indeterminate and cannot be cancelled by back or outside taps, so the caller
     * owns the returned instance and must dismiss it itself once the work ends or fails.
     */
    public static ProgressDialog showHandleDialog(final Context context, String string) {
        ProgressDialog progressDialog =
                new ProgressDialog(context,
                        ProgressDialog.THEME_HOLO_LIGHT);

        // Use a progress bar dialog
        progressDialog.setMessage(string);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * returnCode is used as the request code, letting the caller tell this result apart in
     * onActivityResult; the two image URLs and the receiver's phone are passed as-is.
     */
    public static void showOrderOk(Activity context, String orderId, String receiverContactTel, String imageUrl_1, String imageUrl_2, int returnCode) {
        Intent intent = new Intent(context, AC_Order_OK.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("receiverContactTel", receiverContactTel);
        intent.putExtra("imageUrl_1", imageUrl_1);
        intent.putExtra("imageUrl_2", imageUrl_2);
        context.startActivityForResult(intent, returnCode);
    }

    public static void telPhone(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed; a null phone becomes the text "tel:null" through string
        // concatenation.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    public static void sms(Context context, String phone) {
        // The smsto scheme with ACTION_VIEW opens a messaging app with the recipient set and an
        // empty message body.
        Uri uri = Uri.parse("smsto:" + phone);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);

        context.startActivity(sendIntent);
    }

    /**
     * The order and the driver are passed together so the comment screen has both without loading
     * them again.
     */
    public static void showComment(Context context, Order order, Driver driver) {
        Intent intent = new Intent(context, AC_Comment.class);
        intent.putExtra("order", order);
        intent.putExtra("driver", driver);
        context.startActivity(intent);
    }

    /**
     * Only the order is passed; the cancel screen is started normally, so no result comes back to
     * the caller.
     */
    public static void showCancelOrder(Context context, Order order) {
        Intent intent = new Intent(context, AC_CancelOrder.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }
}
