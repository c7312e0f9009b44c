/*
 * Response model that Gson fills from JSON, holding an API key pair and two product lists, and
 * parcelable so it can pass between components. writeToParcel and the Parcel constructor must stay
 * in the same field order, or values land in the wrong fields.
 */
package library.cdpdata.com.cdplibrary.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import unnamed.ApiResponse;

public class CheckUserModel extends ApiResponse implements Parcelable {
    @SerializedName("apiKey")
    public String apiKey;
    @SerializedName("apiSecret")
    public String apiSecret;
    @SerializedName("interfaceProductOne")
    public ArrayList<InterfaceProduct> interfaceProductOne;
    @SerializedName("interfaceProductTwo")
    public ArrayList<InterfaceProduct> interfaceProductTwo;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the four fields declared here, in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.apiKey);
        dest.writeString(this.apiSecret);
        dest.writeTypedList(this.interfaceProductOne);
        dest.writeTypedList(this.interfaceProductTwo);
    }

    /**
     * Gson can use this no-argument constructor to create the object before filling its fields.
     */
    public CheckUserModel() {
    }

    public CheckUserModel(Parcel in) {
        this.apiKey = in.readString();
        this.apiSecret = in.readString();
        // A list written as null comes back as null, not as an empty list.
        this.interfaceProductOne = in.createTypedArrayList(InterfaceProduct.CREATOR);
        this.interfaceProductTwo = in.createTypedArrayList(InterfaceProduct.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CheckUserModel> CREATOR = new Parcelable.Creator<CheckUserModel>() {
        @Override
        public CheckUserModel createFromParcel(Parcel source) {
            return new CheckUserModel(source);
        }

        @Override
        public CheckUserModel[] newArray(int size) {
            return new CheckUserModel[size];
        }
    };
}
