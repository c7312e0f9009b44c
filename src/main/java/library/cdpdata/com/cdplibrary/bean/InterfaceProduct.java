/*
 * Carries a product id and value across Parcel boundaries, for example between components through
 * intents.
 */
package library.cdpdata.com.cdplibrary.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product of the liveness credential: its id and value.
 */
public class InterfaceProduct implements Parcelable {
    public int productId;
    public String productValue;

    public InterfaceProduct() {
    }

    public InterfaceProduct(Parcel in) {
        // Reads in the same order writeToParcel writes: the int first, then the string. Changing
        // one order without the other corrupts the fields.
        productId = in.readInt();
        productValue = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productId);
        dest.writeString(productValue);
    }

    public static final Parcelable.Creator<InterfaceProduct> CREATOR = new Parcelable.Creator<InterfaceProduct>() {
        @Override
        public InterfaceProduct createFromParcel(Parcel source) {
            return new InterfaceProduct(source);
        }

        @Override
        public InterfaceProduct[] newArray(int size) {
            return new InterfaceProduct[size];
        }
    };
}
