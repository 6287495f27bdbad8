/*
 * Carries the goods part of an order into GoodsInformationFragment through a Bundle. It is built
 * by copying scalar fields from an OrderDetailModel, written to a Parcel by writeToParcel and
 * rebuilt by CREATOR. Writing and reading must keep the same field order, so any change to one
 * list must also be made in the other. Null strings become empty strings on the way out.
 */
package com.syterio.cityexpress.orderDetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.syterio.cityexpress.model.bean.OrderDetailModel;

/**
 * 物品信息model
 */
class GoodsInfoModel implements Parcelable {

    int orderId;//订单Id
    int status; //物流状态值
    String orderTypeName; // 订单类型
    String pickUpTime; // 寄件时间
    String appointServiceTime; //预约时间
    String itemTypeName;//货物类型
    double goodsValue; //货物价值
    double weight; //物品重量
    double guaranteedPrice; //保价费
    double increaseCommission;//加价佣金
    double projectedRevenue;//预计收益

    GoodsInfoModel() {
    }

    /**
     * Copies values one by one; model must not be null or this throws NullPointerException. Later
     * changes to model do not reach this object.
     */
    GoodsInfoModel(OrderDetailModel model) {
        orderId = model.orderId;
        status = model.status;
        orderTypeName = model.orderTypeName;
        pickUpTime = model.pickUpTime;
        appointServiceTime = model.appointServiceTime;
        itemTypeName = model.itemTypeName;
        goodsValue = model.goodsValue;
        weight = model.weight;
        guaranteedPrice = model.guaranteedPrice;
        increaseCommission = model.increaseCommission;
        projectedRevenue = model.projectedRevenue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(orderId);
        out.writeInt(status);
        // Null strings are written as empty ones, so a round trip turns null into "", and the
        // fragment's null checks then see an empty string instead.
        out.writeString(orderTypeName == null ? "" : orderTypeName);
        out.writeString(pickUpTime == null ? "" : pickUpTime);
        out.writeString(appointServiceTime == null ? "" : appointServiceTime);
        out.writeString(itemTypeName == null ? "" : itemTypeName);
        out.writeDouble(goodsValue);
        out.writeDouble(weight);
        out.writeDouble(guaranteedPrice);
        out.writeDouble(increaseCommission);
        out.writeDouble(projectedRevenue);
    }

    /**
     * Declared as a raw Creator, so both overrides return Object and delegate to the typed helpers
     * below.
     */
    public static final Creator<GoodsInfoModel> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newGoodsInfoArray(size);
        }

        // Reads the fields in the same order writeToParcel wrote them: two ints, then four
        // strings, then five doubles.
        public GoodsInfoModel readFromParcel(Parcel in) {
            GoodsInfoModel model = new GoodsInfoModel();
            model.orderId = in.readInt();
            model.status = in.readInt();
            model.orderTypeName = in.readString();
            model.pickUpTime = in.readString();
            model.appointServiceTime = in.readString();
            model.itemTypeName = in.readString();
            model.goodsValue = in.readDouble();
            model.weight = in.readDouble();
            model.guaranteedPrice = in.readDouble();
            model.increaseCommission = in.readDouble();
            model.projectedRevenue = in.readDouble();

            return model;
        }

        public GoodsInfoModel[] newGoodsInfoArray(int size) {
            return new GoodsInfoModel[size];
        }
    };

}
