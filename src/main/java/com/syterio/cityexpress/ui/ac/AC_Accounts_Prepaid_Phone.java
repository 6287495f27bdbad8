/*
 * Lets the signed-in user top up their account balance. It shows the user's real name and balance,
 * takes an amount and one of two payment choices, posts a signed recharge request, and hands the
 * server's reply to the Alipay or WeChat payment helper. onClick keeps the two check boxes from
 * both being checked, and the same boxes are read again when the reply arrives to pick which
 * helper gets the data. Alipay outcomes reach handleMessage through a Handler built on this
 * activity, and the balance is fetched again on every onResume.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.alipay.Pay;
import com.syterio.cityexpress.alipay.PayResult;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.RechargeOrder;
import com.syterio.cityexpress.enums.PayWay;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.SystemTool;
import com.syterio.cityexpress.utils.ToastUtils;
import com.syterio.cityexpress.wxpay.WXPay;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户充值
 */
public class AC_Accounts_Prepaid_Phone extends BaseActivity implements
		View.OnClickListener, Handler.Callback {
	/**
	 * The balance label is first filled from the caller's "balance" extra and later overwritten by
	 * loadBalance's reply.
	 */
	private TextView mTextViewUserId, mTextViewUserBalance;
	private EditText mEditTextTopUp;
	private Button buttonAddMoney;
	/**
	 * Payment choice boxes: a user click never leaves both checked, but both may be unchecked,
	 * which sumbit rejects.
	 */
	private CheckBox checkBoxalipayPay;
	private CheckBox weChatPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_accounts_prepaid_phone);
		ActionBarUtil.init(mContext, R.mipmap.arrow_back, "账户充值", false);
		initView();
	}

	private void initView() {
		checkBoxalipayPay = (CheckBox) findViewById(R.id.checkBoxalipayPay);
		weChatPay = (CheckBox) findViewById(R.id.weChatPay);
		mTextViewUserId = (TextView) findViewById(R.id.TextViewUserId);
		mTextViewUserId.setText(UserManager.getUserInfo().getAccount()
				.getTrueName());
		mTextViewUserBalance = (TextView) findViewById(R.id.TextViewUserBalance);

		// The caller passes the balance as a string, shown through formatMoney with 2 until
		// loadBalance's reply replaces it.
		String balance = getIntent().getStringExtra("balance");
		mTextViewUserBalance.setText(SystemTool.formatMoney(balance, 2));
		mEditTextTopUp = (EditText) findViewById(R.id.EditTextTopUp);
		checkBoxalipayPay.setOnClickListener(this);
		weChatPay.setOnClickListener(this);
		buttonAddMoney = (Button) findViewById(R.id.buttonAddMoney);
		buttonAddMoney.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each payment box clears the other. Clicking a checked box again unchecks it and leaves
		// no method chosen.
		switch (v.getId()) {
		case R.id.checkBoxalipayPay:
			weChatPay.setChecked(false);
			break;
		case R.id.weChatPay:
			checkBoxalipayPay.setChecked(false);
			break;
		case R.id.buttonAddMoney:
			sumbit();
			break;
		default:
			break;
		}
	}

	private void sumbit() {
		// The amount is sent as typed. Only emptiness is checked here, so format and range are
		// left to the server.
		String money = mEditTextTopUp.getText().toString();
		String userAccountId = UserManager.getUserInfo().getAccount().getId();
		String token = UserManager.getUserInfo().getToken();
		if (StringUtils.isEmpty(money)) {
			ToastUtils.showMessage(mContext, "充值金额不能为空");
		} else {
			// TreeMap iterates keys in sorted order, so the signing helper receives accessToken,
			// accountId, money, payWay in that sequence.
			Map<String, String> map = new TreeMap<String, String>();
			map.put("money", money);
			map.put("accountId", userAccountId);
			map.put("accessToken", token);
			// Alipay wins if both boxes are somehow checked. With neither checked, a toast and
			// return stop before any request is made.
			if (checkBoxalipayPay.isChecked()) {
				map.put("payWay", PayWay.PAY_ONLINE_WITH_ALIPAY.toString());
			} else if (weChatPay.isChecked()) {
				map.put("payWay", PayWay.PAY_ONLINE_WITH_WECHART.toString());
			} else {
				ToastUtils.showMessage(mContext, "请选择支付方式");
				return;
			}

			RequestParams requestParams = HttpUtil.getRequestParamsSign(map);
			HttpUtil.post("http://www.express-host.example:6161/Arrive/balanceController/recharge", requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(json);
								int state = jsonObject.getInt("state");
								// A rejected state returns here without the generic failure toast
								// below. Any message comes from checkStatus, which receives the
								// context.
								if (!Constant.checkStatus(mContext, state)) {
									return;
								}
								String response_data_key = jsonObject
										.getString("response_data_key");
								// The payment path is chosen from the boxes as they stand when the
								// reply arrives, not when the request was sent.
								if (checkBoxalipayPay.isChecked()) {
									RechargeOrder order = gson.fromJson(
											response_data_key,
											RechargeOrder.class);
									// Alipay gets a RechargeOrder parsed from response_data_key
									// and a Handler bound to this activity. handleMessage's case 1
									// treats msg.obj as the Alipay result string.
									Pay pay = new Pay(mContext, new Handler(
											AC_Accounts_Prepaid_Phone.this));
									pay.pay(order);
									return;
								} else if (weChatPay.isChecked()) {
									WXPay wxPay = new WXPay(
											AC_Accounts_Prepaid_Phone.this);
									// WeChat receives the raw response_data_key string rather than
									// a parsed order.
									wxPay.pay(response_data_key);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Reached when parsing throws, or when neither box is checked at reply
							// time. Both cases end in the same failure toast.
							ToastUtils.showMessage(mContext, "充值失败");
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtils.showMessage(mContext, "充值失败");
						}

						@Override
						public void onFinish() {
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the balance on first display and again each time the user comes
		// back to this screen.
		loadBalance();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 支付宝支付结果
		case 1: {
			PayResult payResult = new PayResult((String) msg.obj);
			/**
			 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
			 */
			payResult.getResult();// 同步返回需要验证的信息
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
				// Only a confirmed success closes the screen. Pending and failed results leave it
				// open for another attempt.
				finish();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				// 判断resultStatus 为非"9000"则代表可能支付失败
				// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();

			} else {
				// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
				Toast.makeText(this, "支付失败" + payResult.getMemo(),
						Toast.LENGTH_SHORT).show();

			}

			break;
		}
		// 检查结果
		case 2: {
			// The check result in msg.obj is shown as is, through string concatenation.
			Toast.makeText(this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			break;
		}
		// Returning false marks the message as not handled by this callback, so the Handler then
		// runs its own handleMessage.
		return false;
	}

	/**
	 * Fetches the current balance with an unsigned GET carrying the account id and token.
	 */
	public void loadBalance() {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("accountId", UserManager.getUserInfo().getAccount().getId());
		map.put("accessToken", UserManager.getUserInfo().getToken());
		RequestParams requestParams = HttpUtil.getRequestParams(map);
		HttpUtil.get("http://www.express-host.example:6161/Arrive/balanceController/getBalance", requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(json);
							int state = jsonObject.getInt("state");
							if (!Constant.checkStatus(mContext, state)) {
								return;
							}
							String response_data_key = jsonObject
									.getString("response_data_key");
							// The data value is itself a JSON string, so Gson unwraps it into a
							// plain String before formatMoney gets it. For example, the quoted
							// value "12.5" becomes the text 12.5.
							Gson gson = new Gson();
							String balance = gson.fromJson(response_data_key,
									new TypeToken<String>() {
									}.getType());
							mTextViewUserBalance.setText(SystemTool
									.formatMoney(balance, 2));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onFinish() {
					}
				});

	}

}
