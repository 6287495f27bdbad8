/*
 * Public-field profile of one user: identity and licence details, vehicle, city and district, and
 * two balances. City and district are kept both as ids and as names. The class has no behaviour;
 * every field starts at its Java default, and setPayPassword is also set to false explicitly.
 */
package com.syterio.cityexpress.model.bean;

public class DeliverInfoModel {
    public int userId;
    public String realName;
    public String nickName;
    public String photoUrl;
    public int sex;
    public String mobile;
    public String profession;
    public String identityCardNo;
    public String identityCardKeep;
    public String identityCardFront;
    public String identityCardBack;
    public String deliverLicence;
    public String vehicleType;
    public String vehicle;
    public int cityId;
    public int districtId;
    public String city;
    public String district;
    public String sign;
    public double cashDepositBalance; // 保证金
    public double rewardBalance; // 钱包
    public boolean setPayPassword = false; //设置状态
    public int status;
    public int applyStatus;
    public int index;
    public int totalOrder;  // 总订单数
    public int totalMessage;
}
