/*
 * Lets the user pick one cancellation reason for the order passed in as the "order" extra, then
 * posts the cancellation to the server. Clicks on the four checkboxes, their surrounding rows and
 * the remark field all go through checkOne or checkRLOne. Both clear the boxes before setting the
 * chosen one, which keeps at most one reason checked. orderCandel turns the checked box, or the
 * typed remark for the "other" option, into reason text and sends it signed along with the order
 * and account ids. A state of 0 opens the order list and closes this screen; any other outcome
 * shows a failure toast.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AC_CancelOrder
 * @Description: 取消订单页面
 */
@ContentView(R.layout.ac_cancel_order)
public class AC_CancelOrder extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.nobody_grab)
    private CheckBox mCheckBoxNOBody;// 长时间没有人接单

    @ViewInject(R.id.invalidmessae)
    private CheckBox mCheckBoxConInvalid;// 填写内容有错误,重新发

    @ViewInject(R.id.bufa)
    private CheckBox mCheckBoxDont;// 不发了

    @ViewInject(R.id.remark)
    private CheckBox mCheckBoxOther;// 其他理由

    @ViewInject(R.id.remark_text)
    private EditText mEditTextRemark_text;

    @ViewInject(R.id.buttonBindCard)
    private Button cancelButton;// 确认

    @ViewInject(R.id.rl_grab)
    private RelativeLayout rl_grab;
    @ViewInject(R.id.rl_invalidmessae)
    private RelativeLayout rl_invalidmessae;
    @ViewInject(R.id.rl_bufa)
    private RelativeLayout rl_bufa;
    @ViewInject(R.id.rl_remark)
    private RelativeLayout rl_remark;

    // 接受的order对象
    private Order order;
    /**
     * Read from the intent in onCreate; orderCandel needs its id, so the extra must be present.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (Order) getIntent().getSerializableExtra("order");
        ViewUtils.inject(this);
        ActionBarUtil.init(mContext, R.mipmap.arrow_back, "订单取消", false);
        initView();
    }

    private void initView() {
        mCheckBoxNOBody.setOnClickListener(this);
        mCheckBoxConInvalid.setOnClickListener(this);
        mCheckBoxDont.setOnClickListener(this);
        mCheckBoxOther.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        rl_grab.setOnClickListener(this);
        rl_invalidmessae.setOnClickListener(this);
        rl_bufa.setOnClickListener(this);
        rl_remark.setOnClickListener(this);
        // Tapping the remark field also selects the "other" reason, so typing a remark goes with
        // that option.
        mEditTextRemark_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxOther.setChecked(true);
                checkOne(mCheckBoxOther);
            }
        });
    }

    /**
     * Runs after the CheckBox has already toggled itself. If it is now checked, all four are
     * cleared and only v is re-checked; if it is now unchecked, the others stay as they were.
     */
    private void checkOne(CheckBox v) {
        if (v.isChecked()) {
            mCheckBoxNOBody.setChecked(false);
            mCheckBoxConInvalid.setChecked(false);
            mCheckBoxDont.setChecked(false);
            mCheckBoxOther.setChecked(false);
            v.setChecked(true);
        }
        // Clears focus from the "other" box after every checkbox tap.
        mCheckBoxOther.clearFocus();
    }

    /**
     * Makes a row tap act as a toggle on its first child, which the cast requires to be a
     * CheckBox. The old state is saved before all four are cleared: a checked reason becomes
     * unchecked, and an unchecked one becomes the only checked reason.
     */
    public void checkRLOne(RelativeLayout v) {
        mEditTextRemark_text.clearFocus();
        CheckBox checkBox = (CheckBox) v.getChildAt(0);
        boolean wasChecked = checkBox.isChecked();
        mCheckBoxNOBody.setChecked(false);
        mCheckBoxConInvalid.setChecked(false);
        mCheckBoxDont.setChecked(false);
        mCheckBoxOther.setChecked(false);
        if (wasChecked) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // A CheckBox click is handled here and then still reaches the switch, where its id matches
        // no case.
        if (v instanceof CheckBox) {
            checkOne((CheckBox) v);
        }
        switch (v.getId()) {
            case R.id.buttonBindCard:
                orderCandel(v);
                break;
            case R.id.rl_grab:
                checkRLOne((RelativeLayout) v);
                break;
            case R.id.rl_invalidmessae:
                checkRLOne((RelativeLayout) v);
                break;
            case R.id.rl_bufa:
                checkRLOne((RelativeLayout) v);
                break;
            case R.id.rl_remark:
                checkRLOne((RelativeLayout) v);
                break;
            default:
                break;

        }

    }

    public void orderCandel(View v) {// 订单取消
        String remark = mEditTextRemark_text.getText().toString();
        // Goes ahead unless "other" is checked with an empty remark. A checked preset box replaces
        // any typed remark: text typed with the first box checked still sends the first box's
        // reason. With no box checked, the typed remark is sent unchanged.
        if (!StringUtils.isEmpty(remark)
                || !mCheckBoxOther.isChecked()) {
            if (mCheckBoxNOBody.isChecked()) {
                remark = "长时间没有人接单";
            } else if (mCheckBoxConInvalid.isChecked()) {
                remark = "填写内容有错误，重新发";
            } else if (mCheckBoxDont.isChecked()) {
                remark = "不想发了";
            }
            // The remark can be empty here only when no box is checked, so the user is asked to
            // pick a reason.
            if (StringUtils.isEmpty(remark)) {
                ToastUtils.showMessage(this, "请选择订单取消理由!");
                return;
            }
            Map<String, String> map = new TreeMap<>();
            map.put("cancel_reason", remark);
            map.put("orderId", order.getId());
            map.put("accountId", UserManager.getUserInfo().getAccount().getId());
            map.put("accessToken", UserManager.getUserInfo().getToken());
            // Uses HttpUtil's signing variant to build the parameters from the key-sorted map.
            RequestParams params = HttpUtil.getRequestParamsSign(map);
            HttpUtil.post("http://api.example:6161/Arrive/orderController/cancelOrder", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String json = responseInfo.result;
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(json);

                                // Only state 0 counts as success; other states and unparseable
                                // responses fall through to the failure toast below.
                                if (jsonObject.getInt("state") == 0) {// 订单取消成功

                                    ToastUtils.showMessage(mContext, "订单取消成功");
                                    // Opens the order list through UIHelper before finishing, so
                                    // the user lands there after a successful cancel.
                                    UIHelper.showMyOrder(AC_CancelOrder.this, 5);
                                    AC_CancelOrder.this.finish();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ToastUtils.showMessage(mContext, "订单取消失败");
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtils.showMessage(mContext, "订单取消失败");
                        }

                        @Override
                        public void onFinish() {
                        }
                    });

        } else {
            ToastUtils.showMessage(mContext, "取消订单理由不能为空");
        }
    }

}
