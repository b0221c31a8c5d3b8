/*
 * Holds one image id and address, built from a JSON object or rebuilt from a Parcel, and is also
 * Serializable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, and CREATOR routes unparcelling through fromParcel to that constructor.
 */
package com.obvovik.news.libs.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class Image implements Parcelable,Serializable {
    private String imgId;
    private String url;

    /**
     * Reads the keys imgid and url; a missing key leaves its field null.
     */
    public Image(JSONObject object){
        imgId = object.optString("imgid", null);
        url = object.optString("url", null);
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes first and the url second; the Parcel constructor reads them back in exactly
        // this order.
        dest.writeString(imgId);
        dest.writeString(url);
    }

    /**
     * Retrieving from a Parcel
     * @param in
     */
    protected Image(Parcel in) {
        imgId = in.readString();
        url = in.readString();
    }



    /**
     * Android looks up this static CREATOR field to unparcel Image values; newArray returns an
     * array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator() {
        @Override
        public Image createFromParcel(Parcel source) {
            return Image.fromParcel(source);
        }

        @Override
        public Image[] newArray(int size) {
            return Image.newImageArray(size);
        }
    };
    private static Image fromParcel(Parcel source){
        return new Image(source);
    }
    private static Image[] newImageArray(int size){
        return new Image[size];
    }
}
