/*
 * Holds the receiver half of an order so it can be handed to the receiver fragment as a
 * Parcelable. The constructor copies the fields from OrderDetailModel, writeToParcel flattens
 * them, and CREATOR rebuilds an instance by reading in the same order.
 */
package com.syterio.cityexpress.orderDetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.syterio.cityexpress.model.bean.OrderDetailModel;

class ReceiveModel implements Parcelable {
    int orderId;
    int status;
    String receiverName;
    String receiverMobile;
    String receiverAddress;
    String signImage;
    String receiverLatitude;
    String receiverLongitude;
    public String receiveRemark;
    public String[] receiveInvoiceImages;

    ReceiveModel(){

    }

    ReceiveModel(OrderDetailModel bean){
        orderId = bean.orderId;
        status = bean.status;
        receiverName = bean.receiverName;
        receiverMobile = bean.receiverMobile;
        receiverAddress = bean.receiverAddress;
        signImage = bean.signImage;
        receiverLatitude = bean.receiverLatitude;
        receiverLongitude = bean.receiverLongitude;
        receiveRemark=bean.receiveRemark;
        // A null image list leaves the array null; otherwise the list is copied into an array of
        // the same size.
        if(bean.receiveInvoiceImageList!=null)
            receiveInvoiceImages=bean.receiveInvoiceImageList.toArray
                (new String[bean.receiveInvoiceImageList.size()]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderId);
        dest.writeInt(status);

        // The six string fields are written as "" when null, so after a round trip they come back
        // as empty strings rather than null.
        dest.writeString(receiverName==null?"":receiverName);
        dest.writeString(receiverMobile==null?"":receiverMobile);
        dest.writeString(receiverAddress==null?"":receiverAddress);
        dest.writeString(signImage==null?"":signImage);
        dest.writeString(receiverLatitude ==null?"":receiverLatitude);
        dest.writeString(receiverLongitude ==null?"":receiverLongitude);
        // The remark is written as it is, so a null remark comes back as null.
        dest.writeString(receiveRemark);
        // Parcel stores a null array as a marker, and createStringArray turns that marker back
        // into null.
        dest.writeStringArray(receiveInvoiceImages);
    }

    public static final Parcelable.Creator<ReceiveModel> CREATOR
            = new Parcelable.Creator<ReceiveModel>() {

        public ReceiveModel createFromParcel(Parcel in) {
            return read(in);
        }

        public ReceiveModel read(Parcel in){
            ReceiveModel item = new ReceiveModel();

            // Reads must follow the exact order and types of writeToParcel: two ints, then seven
            // strings and a string array. Reordering either side shifts every later field.
            item.orderId=in.readInt();
            item.status=in.readInt();

            item.receiverName = in.readString();
            item.receiverMobile = in.readString();
            item.receiverAddress = in.readString();
            item.signImage=in.readString();
            item.receiverLatitude=in.readString();
            item.receiverLongitude=in.readString();
            item.receiveRemark=in.readString();
            item.receiveInvoiceImages=in.createStringArray();
            return item;
        }
        // newArray delegates to create, which allocates an empty array of the requested size.
        public ReceiveModel[] newArray(int size) {
            return create(size);
        }

        public ReceiveModel[] create(int size) {
            return new ReceiveModel[size];
        }

    };
}
