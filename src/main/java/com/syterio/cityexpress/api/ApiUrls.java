/*
 * Collects the server endpoint addresses as constants, each built by appending a path to one base
 * address. Because interface fields are static and final, the base address is resolved once, when
 * the interface is first used, and every constant is fixed from then on; changing the server
 * setting afterwards has no effect. Many endpoints come in pairs, one under the plain order path
 * and one under the quick order path, and callers choose between them by order type, as the dialog
 * does for grabbing with type 2 picking the quick variant.
 */
package com.syterio.cityexpress.api;

/**
 * Holds only constants and is never implemented, so its members are used by qualified name, for
 * example ApiUrls.grabOrderUrl.
 */
public interface ApiUrls {
    /**
     * Every other constant is concatenated onto this value, so if it is empty the constants become
     * bare paths with no scheme or host.
     */
    String baseUrl = ServerConfig.getBaseUrl();
    //待签收列表
    String allOrderListUrl = baseUrl + "/api/orderQuick/queryAllOrderList";
    //员工信息
    String deliverInfoUrl = baseUrl + "/api/passport/getDeliverInfo";
    //保证金余额
    String cashDepositBalanceUrl = baseUrl + "/api/account/getCashDepositBalance";
    //抢单奖励基本信息
    String rewardBalanceUrl = baseUrl + "/api/account/getRewardBalance";
    //抢单奖励账单列表
    String rewardBillListUrl = baseUrl + "/api/account/listRewardBill";
    //保证金账单列表
    String cashDepositBillListUrl = baseUrl + "/api/account/listCashDepositBill";

    //新版首页 获取已签收订单列表
    String signedOrderListUrl = baseUrl + "/api/orderQuick/querySignedOrderList";
    //新版首页,参与接单接口
    String takePartOrderListUrl = baseUrl + "/api/orderQuick/queryTakePartOrderList";
    //新版首页,待取货订单列表
    String receivedOrderListUrl = baseUrl + "/api/orderQuick/queryReceivedOrderList";
    //新版首页配送员签收量接口
    String signCountUrl = baseUrl + "/api/orderQuick/getSignCount";
    //新版首页获取附近一公里订单列表
    String granOrderListUrl = baseUrl + "/api/orderQuick/queryGranOrderList";
    //快递接单
    String grabOrderUrl = baseUrl + "/api/order/deliverGrabOrder";
    //配送员快简接单
    String quickGrabOrderUrl = baseUrl + "/api/orderQuick/deliverGrabOrder";
    //普通订单查看配送详情
    String deliverOrderDetailUrl = baseUrl + "/api/order/getDeliverOrderDetail";
    //快简订单查看配送详情
    String quickDeliverOrderDetailUrl = baseUrl + "/api/orderQuick/getDeliverOrderDetail";
    //申请阿里云临时密钥
    String stsCredentialUrl = baseUrl + "/api/aliyun/getAppSTSCredential";
    //获取图片验证码 Base64
    String captchaImageUrl = baseUrl + "/captcha/getBase64ImgCaptcha";
    //短信呼叫
    String sendCaptchaUrl = baseUrl + "/sms/sendCaptcha";
    //短信验证接口
    String validateCaptchaUrl = baseUrl + "/sms/validateCaptcha";
    //补签名
    String repeatSignCodeUrl = baseUrl + "/api/order/getRepeatSignCode";
    //快简订单补签名
    String quickRepeatSignCodeUrl = baseUrl + "/api/orderQuick/getRepeatSignCode";
    //注册
    String regPassportUrl = baseUrl + "/loginReg/regPassport";
    //登录
    String deliverLoginUrl = baseUrl + "/loginReg/deliverLogin";
    //退出登录
    String deliverLogoutUrl = baseUrl + "/api/passport/deliverLoginOut";
    //保证金充值
    String aliBondRechargeUrl = baseUrl + "/api/order/toBeAliBondAccountRecharge";
    /**
     * The counterpart of the recharge address above, for the other payment channel, under the same
     * order path.
     */
    String wxBondRechargeUrl = baseUrl + "/api/order/toBeWxBondAccountRecharge";
    //抢单奖励提现
    String remunerationWithdrawUrl = baseUrl + "/api/order/remunerationWithdrawApply";
    //通用提现 ordinaryWithdraw
    String ordinaryWithdrawUrl = baseUrl + "/api/order/ordinaryWithdrawApply";
    //开通城市列表
    String cityListUrl = baseUrl + "/area/listCity";
    //某一城市下最小级别区域列表
    String districtListUrl = baseUrl + "/area/listDistrict";
    //新增配送员
    String applyDeliverUrl = baseUrl + "/api/passport/applyDeliver";
    //普通接单接口
    String pickUpOrderUrl = baseUrl + "/api/order/deliverPickUpOrder";
    //快简接单
    String quickPickUpOrderUrl = baseUrl + "/api/orderQuick/deliverPickUpOrder ";
    //普通签收
    String signOrderUrl = baseUrl + "/api/order/deliverSignOrder";
    //快简签收
    String quickSignOrderUrl = baseUrl + "/api/orderQuick/deliverSignOrder";
    //反馈原因
    String reasonListUrl = baseUrl + "/config/listReason";
    //错单反馈
    String receiveFeedbackUrl = baseUrl + "/api/orderFeedback/receiveDeliverFeedback";
    //评价
    String saveFeedbackUrl = baseUrl + "/api/evaluation/saveFeedback";
    //上传设备ID
    String updateDeviceIdUrl = baseUrl + "/api/passport/updateDeviceId";
    //上下线开关是否开启接单
    String setGrabUrl = baseUrl + "/api/passport/setGrab";
    //忘记密码
    String forgetPwdUrl = baseUrl + "/loginReg/forgetPwd";
    /**
     * Changes the login password, as opposed to the withdrawal-password endpoints that follow
     * under the account path.
     */
    String updatePasswordUrl = baseUrl + "/api/passport/updatePwd";
    //通过短信验证码修改密码
    String updateAccountPasswordBySmsUrl = baseUrl + "/api/account/updateAccountPasswordBySms";
    //校验提现密码
    String checkAccountPasswordUrl = baseUrl + "/api/account/checkAccountPassword";
    //设置提现密码
    String setAccountPasswordUrl = baseUrl + "/api/account/setAccountPassword";
    //判断提现密码是否存在
    String checkAccountPasswordExistUrl = baseUrl + "/api/account/checkAccountPasswordExist";
    //公告列表
    String userNewsListUrl = baseUrl + "/api/passport/listUserNews";
    //公告详情
    String userNewsDetailUrl = baseUrl + "/api/passport/selectUserNewsDetails";
    //更新配送员信息
    String updateDeliverUrl = baseUrl + "/api/passport/updateDeliver";
    //判断是否申请中
    String deliverApplyUrl = baseUrl + "/api/passport/getDeliverApply";
    //快简订单抢单次数限制
    String judgeGrabCountUrl = baseUrl + "/api/orderQuick/judgeDeliverGrabCount";
    //获取公司联系方式根据配送员
    String managerPhoneForDeliverUrl = baseUrl + "/api/admin/getManagerPhoneForDeliver";
    //根据订单信息ID获取公司联系方式
    String managerPhoneByOrderUrl = baseUrl + "/api/admin/getManagerPhoneByOrder";
    //根据手机号码/配送员ID查询是否绑定
    String isBindUrl = baseUrl + "/api/passport/isBind";
    //获取启动数据
    String startPageImgUrl = baseUrl + "/config/getStartPageImg";
    //配送员心跳上传位置
    String uploadLocationUrl = baseUrl + "/api/userLocation/uploadLocationForDeliver";


    //获取app最新版本号
    String appVersionUrl = baseUrl + "/config/getAppVersion";
    //保证金
    String cashDepositInfoUrl = baseUrl + "/api/config/getCashDepositInfo";
}
