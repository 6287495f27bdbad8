/*
 * Holds the sender half of an order so it can be handed to the sender fragment as a Parcelable.
 * The constructor copies the fields from OrderDetailModel, writeToParcel flattens them, and
 * CREATOR reads them back in the same order.
 */
package com.syterio.cityexpress.orderDetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.syterio.cityexpress.model.bean.OrderDetailModel;

@SuppressWarnings("ALL")
class SendInfoModel implements Parcelable {
    int orderId;
    int status;
    String senderName;
    String senderMobile;
    String senderAddress;
    String remark;
    double guaranteedPrice;
    String receivedImage;
    String senderLatitude;
    String senderLongitude;
    double weight;
    SendInfoModel(){

    }
    /**
     * Copies the sender fields straight from the order; the two doubles keep whatever values the
     * order holds.
     */
    SendInfoModel(OrderDetailModel bean){
        orderId = bean.orderId;
        status = bean.status;
        senderName=bean.senderName;
        senderMobile = bean.senderMobile;
        senderAddress = bean.senderAddress;
        remark=bean.remark;
        guaranteedPrice=bean.guaranteedPrice;
        receivedImage = bean.receivedImage;
        senderLatitude = bean.senderLatitude;
        senderLongitude = bean.senderLongitude;
        weight = bean.weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderId);
        dest.writeInt(status);

        // Null strings are written as "", so every string field comes back non-null after a round
        // trip.
        dest.writeString(senderName==null?"":senderName);
        dest.writeString(senderMobile==null?"":senderMobile);
        dest.writeString(senderAddress==null?"":senderAddress);
        dest.writeString(remark==null?"":remark);

        // The doubles sit between the string fields. The order is two ints, four strings, a
        // double, three strings and a double, and read must match it exactly.
        dest.writeDouble(guaranteedPrice);
        dest.writeString(receivedImage==null?"":receivedImage);

        dest.writeString(senderLatitude ==null?"":senderLatitude);
        dest.writeString(senderLongitude ==null?"":senderLongitude);
        dest.writeDouble(weight);
    }

    public static final Parcelable.Creator<SendInfoModel> CREATOR
            = new Parcelable.Creator<SendInfoModel>() {

        public SendInfoModel createFromParcel(Parcel in) {
            return read(in);
        }

        // Mirrors writeToParcel one field at a time. Moving any read or write shifts the following
        // fields and reads a double where a string was written.
        public SendInfoModel read(Parcel in){
            SendInfoModel item = new SendInfoModel();

            item.orderId=in.readInt();
            item.status=in.readInt();

            item.senderName = in.readString();
            item.senderMobile = in.readString();
            item.senderAddress = in.readString();
            item.remark=in.readString();

            item.guaranteedPrice=in.readDouble();
            item.receivedImage=in.readString();
            item.senderLatitude=in.readString();
            item.senderLongitude=in.readString();
            item.weight=in.readDouble();
            return item;
        }
        public SendInfoModel[] newArray(int size) {
            return create(size);
        }

        public SendInfoModel[] create(int size) {
            return new SendInfoModel[size];
        }

    };
}
