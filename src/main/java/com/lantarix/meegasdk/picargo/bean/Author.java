/*
 * Carries a wallpaper author's name and link across Parcel boundaries, such as Intent extras.
 */
package com.lantarix.meegasdk.picargo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who made a wallpaper, as the server names them.
 */
public class Author implements Parcelable {
    /**
     * Parcel needs this CREATOR to rebuild Author objects and arrays.
     */
    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    private String name;
    private String link;

    /**
     * Reads in the same order writeToParcel writes them: name, then link.
     */
    protected Author(Parcel in) {
        name = in.readString();
        link = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(link);
    }
}
