/*
 * Maps the server's numeric result codes to the user-facing message strings and checks responses
 * against them. The static block fills msgMap once at class load. checkStatus shows the mapped
 * message as a toast for any non-success code and returns false. For the two access-token codes it
 * also clears stored user info, closes every activity except AC_Main, and opens login. get is a
 * plain lookup into the same map.
 */
package com.syterio.cityexpress.utils;

import android.content.Context;

import com.syterio.cityexpress.app.AppManager;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.ui.ac.AC_Main;

import java.util.HashMap;
import java.util.Map;

public class Constant {
	/**
	 * Keys for the remembered login account, password and remember flag, kept with the other
	 * constants.
	 */
	public static final String REMEMBER_ACCOUNT_BY_LOGIN = "REMEMBER_ACCOUNT_BY_LOGIN";
	public static final String REMEMBER_PASSWORD_BY_LOGIN = "REMEMBER_PASSWORD_BY_LOGIN";
	public static final String IS_REMEMBER_PASSWORD_BY_LOGIN = "IS_REMEMBER_PASSWORD_BY_LOGIN";
	/**
	 * 业务处理成功
	 */
	public final static int DEAL_SUCCESS = 0;
	/**
	 * sign值计算错误
	 */
	public final static int SIGN_ERROR = 2;
	/**
	 * 服务器异常
	 */
	public final static int SERVER_ERROR = 500;
	/**
	 * 无效的AccessToken
	 */
	public final static int INVALID_ACCESS_TOKEN = 501;
	/**
	 * 参数不足
	 */
	public final static int PARAM_NOT_ENOUGH = 502;
	/**
	 * 参数检查不通过
	 */
	public final static int PARAM_CHECK_FAIL = 503;
	/**
	 * 账号或密码不正确
	 */
	public final static int ACCOUNT_OR_PASSWORD_ERROR = 504;
	/**
	 * token过期
	 */
	public final static int ACCESS_TOKEN_OVERDUE = 505;
	/**
	 * 用户不存在
	 */
	public final static int USER_NOT_EXIST = 506;
	/**
	 * 用户已存在
	 */
	public final static int USER_EXIST = 507;
	/**
	 * 订单已被接
	 */
	public final static int ORDER_ALREADY_BEEN_TAKEN = 508;
	/**
	 * 订单信息不正确
	 */
	public final static int ORDER_INFO_NOT_CORRECT = 509;
	/**
	 * 账号未通过认证
	 */
	public final static int ACCOUNT_UN_PASS_VERIFY = 510;
	/**
	 * 已经抢过订单
	 */
	public final static int YOU_ALREADY_GRAB = 511;
	/**
	 * 司机没有抢过这个订单
	 */
	public final static int DRIVER_NOT_GRAB_THE_ORDER = 512;
	/**
	 * 不在可抢单的状态
	 */
	public final static int UN_CORRECT_ORDER_STATUS = 513;
	/**
	 * 订单已经评价过
	 */
	public final static int ORDER_EVALUATED = 514;
	/**
	 * 不满足评价条件
	 */
	public final static int NOT_MEET_CONDITION = 515;
	/**
	 * 支付密码不正确
	 */
	public final static int PAY_PASSWORD_NOT_CORRECT = 520;
	/**
	 * These two codes have no doc comment, and their messages exist only in the entries set in
	 * init.
	 */
	public final static int BALANCE_NOT_ENOUGH = 521;
	public final static int PAY_PASSWORD_NEVER_SET = 522;
	/**
	 * 订单已经支付过，不能重复支付
	 */
	public final static int ORDER_PAIED = 523;
	/**
	 * 查询信息不存在
	 */
	public final static int SEARCH_INFO_NOT_EXIST = 524;
	/**
	 * 交易记录不存在
	 */
	public final static int TRADE_RECORD_NOT_EXIST = 525;
	/**
	 * 验证码不正确
	 */
	public final static int CAPTCHA_NOT_CORRECT = 526;
	/**
	 * 邀请码或者帐号不正确
	 */
	public final static int CODE_OR_ACCOUNT_NOT_CORRECT = 527;
	/**
	 * 已经接受过邀请
	 */
	public final static int ALREADY_ACCEPTED_INVITE = 528;
	/**
	 * 订单状态不满足条件
	 */
	public final static int ORDER_STATUS_UN_FIT = 529;
	/**
	 * 地址只允许创建一条
	 */
	public final static int ADDRESS_ONLY_ONE_ALLOWED = 530;
	/**
	 * 优惠券不存在
	 */
	public final static int USER_COUPON_NOT_EXIST = 531;
	/**
	 * 优惠券不可使用
	 */
	public final static int USER_COUPON_CAN_NOT_USE = 532;
	/**
	 * 听单线路不存在
	 */
	public final static int LISTEN_LINE_NOT_EXIST = 533;
	/**
	 * 系统维护中
	 */
	public final static int SYSTEM_MAINTAINING = 534;
	/**
	 * 订单已被管理员处理
	 */
	public final static int ORDER_ADMIN_DEAL = 535;
	/**
	 * order的图片不足
	 */
	public final static int ORDER_IMAGE_PARAM_NOT_ENOUGH = 536;
	/**
	 * order订单图片已上传
	 */
	public final static int ORDER_IMAGE_UPLOADED = 537;
	/**
	 * 用户个人资料不完善，不能进行银行卡绑定
	 */
	public final static int USER_UNPERFECT = 538;
	/**
	 * 持卡人姓名与自己不符
	 */
	public final static int UN_MYBANK = 539;
	/**
	 * 卡号不格式不正确
	 */
	public final static int UN_BANKLENGTH = 540;
	/**
	 * 账号已绑定
	 */
	public final static int BANK_BINDED = 541;
	/**
	 * 邀请人不是快递员
	 */
	public final static int UN_DRIVER = 542;
	/**
	 * 申请已提交
	 */
	public final static int APPLY_SUBMIT = 543;
	/**
	 * 申请成为快递员失败
	 */
	public final static int APPLY_FAILED = 544;
	/**
	 * 已经是快递员
	 */
	public final static int IS_COURIER = 545;
	/**
	 * 未申请
	 */
	public final static int UN_APPLY = 546;

	/**
	 * Filled by init through the static block before any caller can reach checkStatus or get.
	 */
	private static Map<Integer, String> msgMap;
	static {
		init();
	}

	/**
	 * Example: code 0 returns true and shows nothing. Code 504 shows its mapped message and
	 * returns false. Code 501 shows its mapped message, then a second token-expired toast, then
	 * logs the user out and returns false.
	 */
	public static boolean checkStatus(Context context, int resCode) {
		boolean result = true;
		if (resCode != Constant.DEAL_SUCCESS) {
			// A code missing from msgMap gives a null message here, and that null is still handed
			// to the toast.
			String message = msgMap.get(resCode);
			ToastUtils.showMessage(context, message);
			result = false;
			// Only INVALID_ACCESS_TOKEN and ACCESS_TOKEN_OVERDUE force a logout; every other
			// failure code just shows its toast.
			switch (resCode) {
			case INVALID_ACCESS_TOKEN:
			case ACCESS_TOKEN_OVERDUE:
				ToastUtils.showMessage(context, "Token 过期");
				// User info is cleared before the activity stack is trimmed and login is opened,
				// so the login screen starts with no stored user.
				UserManager.cleanInfo(context);
				AppManager.getAppManager().popAllActivityExceptOne(AC_Main.class);
				UIHelper.showLogin(context);
				break;

			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Public, so calling it again replaces msgMap with a fresh map of the same entries. The
	 * DEAL_SUCCESS entry is only reachable through get, because checkStatus returns before any
	 * lookup for code 0.
	 */
	public static void init() {
		msgMap = new HashMap<Integer, String>();
		msgMap.put(DEAL_SUCCESS, "业务处理成功");
		msgMap.put(SERVER_ERROR, "服务器异常");
		msgMap.put(INVALID_ACCESS_TOKEN, "无效的AccessToken");
		msgMap.put(PARAM_NOT_ENOUGH, "参数不足");
		msgMap.put(PARAM_CHECK_FAIL, "参数检查不通过");
		msgMap.put(ACCOUNT_OR_PASSWORD_ERROR, "账号或密码不正确");
		msgMap.put(ACCESS_TOKEN_OVERDUE, "token过期");
		msgMap.put(USER_NOT_EXIST, "用户不存在");
		msgMap.put(USER_EXIST, "用户已存在");
		msgMap.put(ORDER_ALREADY_BEEN_TAKEN, "订单已被接");
		msgMap.put(ORDER_INFO_NOT_CORRECT, "订单信息不正确");
		msgMap.put(ACCOUNT_UN_PASS_VERIFY, "账号未通过认证");
		msgMap.put(YOU_ALREADY_GRAB, "已经抢过订单");
		msgMap.put(DRIVER_NOT_GRAB_THE_ORDER, "司机没有抢过这个订单");
		msgMap.put(UN_CORRECT_ORDER_STATUS, "不在可抢单的状态");
		msgMap.put(ORDER_EVALUATED, "订单已经评价过");
		msgMap.put(NOT_MEET_CONDITION, "不满足评价条件");
		msgMap.put(PAY_PASSWORD_NOT_CORRECT, "支付密码不正确");
		msgMap.put(BALANCE_NOT_ENOUGH, "余额不足");
		msgMap.put(PAY_PASSWORD_NEVER_SET, "没有设置支付密码");
		msgMap.put(ORDER_PAIED, "订单已经支付过，不能重复支付");
		msgMap.put(SEARCH_INFO_NOT_EXIST, "查询信息不存在");
		msgMap.put(TRADE_RECORD_NOT_EXIST, "交易记录不存在");
		msgMap.put(CAPTCHA_NOT_CORRECT, "验证码不正确");
		msgMap.put(CODE_OR_ACCOUNT_NOT_CORRECT, "邀请码或者帐号不正确");
		msgMap.put(ALREADY_ACCEPTED_INVITE, "已经接受过邀请");
		msgMap.put(ORDER_STATUS_UN_FIT, "订单状态不满足条件");
		msgMap.put(ADDRESS_ONLY_ONE_ALLOWED, "地址只允许创建一条");
		msgMap.put(USER_COUPON_NOT_EXIST, "优惠券不存在");
		msgMap.put(USER_COUPON_CAN_NOT_USE, "优惠券不可使用");
		msgMap.put(LISTEN_LINE_NOT_EXIST, "听单线路不存在");
		msgMap.put(SYSTEM_MAINTAINING, "系统维护中");
		msgMap.put(ORDER_ADMIN_DEAL, "订单已被管理员处理");
		msgMap.put(ORDER_IMAGE_PARAM_NOT_ENOUGH, "order的图片不足");
		msgMap.put(ORDER_IMAGE_UPLOADED, "order订单图片已上传");
		msgMap.put(USER_UNPERFECT, "用户个人资料不完善，不能进行银行卡绑定");
		msgMap.put(UN_MYBANK, "持卡人姓名与自己不符");
		msgMap.put(UN_BANKLENGTH, "卡号不格式不正确");
		msgMap.put(BANK_BINDED, "账号已绑定");
		msgMap.put(UN_DRIVER, "邀请人不是快递员");
		msgMap.put(APPLY_SUBMIT, "申请已提交");
		msgMap.put(APPLY_FAILED, "申请成为快递员失败");
		msgMap.put(IS_COURIER, "已经是快递员");
		msgMap.put(UN_APPLY, "未申请");
		msgMap.put(SIGN_ERROR, "sign 值计算错误");
	}

	/**
	 * Returns null for any code that init did not add.
	 */
	public static String get(int key) {
		return msgMap.get(key);
	}

}
