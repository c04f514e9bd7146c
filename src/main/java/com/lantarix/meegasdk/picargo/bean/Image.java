/*
 * Carries a wallpaper's two picture URLs across Parcel boundaries, such as Intent extras.
 */
package com.lantarix.meegasdk.picargo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * URLs of one wallpaper's picture: middle for lists and placeholders, large for the preview.
 */
public class Image implements Parcelable {
    /**
     * Parcel rebuilds Image objects and arrays through this CREATOR.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    private String middle;
    private String large;

    /**
     * The order must match writeToParcel, middle then large; otherwise the two URLs swap.
     */
    protected Image(Parcel in) {
        middle = in.readString();
        large = in.readString();
    }

    public String getMiddle() {
        return middle;
    }

    public String getLarge() {
        return large;
    }

    @Override
    public int describeContents() {
        // Nothing inside holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(middle);
        dest.writeString(large);
    }
}
