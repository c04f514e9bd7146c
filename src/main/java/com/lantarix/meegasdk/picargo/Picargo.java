/*
 * A picture entry filled by Gson from server data, which can travel between Android components as
 * a Parcelable. It holds an id, categories, image, author, a width and height pair, a placeholder
 * color and source details. The static init and load methods form a facade over one shared
 * PicargoManager. init must run first, because load uses the manager without a null check.
 */
package com.lantarix.meegasdk.picargo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.lantarix.meegasdk.picargo.bean.Author;
import com.lantarix.meegasdk.picargo.bean.Image;

import java.util.List;

public class Picargo implements Parcelable {
    /**
     * Required by Parcelable to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<Picargo> CREATOR = new Creator<Picargo>() {
        @Override
        public final Picargo createFromParcel(Parcel source) {
            return new Picargo(source);
        }

        @Override
        public final Picargo[] newArray(int size) {
            return new Picargo[size];
        }
    };
    private static PicargoManager sPicargoManager;

    private final String COLOR_DEFAULT = "#3d3d3d";

    private int id;
    private List<String> categories;
    private Image image;
    private Author author;

    private int width = 3;
    private int height = 2;

    private String color = COLOR_DEFAULT;
    private String sourceName;
    private String sourceLink;

    /**
     * Gson builds items through this constructor, so the defaults above stand for what the server
     * leaves out.
     */
    private Picargo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other would misread every later field.
     */
    protected Picargo(Parcel in) {
        id = in.readInt();
        image = in.readParcelable(Image.class.getClassLoader());
        author = in.readParcelable(Author.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
        color = in.readString();
        sourceName = in.readString();
        sourceLink = in.readString();
        // Gives null when null was written as the list.
        categories = in.createStringArrayList();
    }

    public static void init(String url) {
        // Repeated calls reuse the same manager and only replace its url.
        if (sPicargoManager == null) {
            sPicargoManager = new PicargoManager();
        }

        sPicargoManager.init(url);
    }

    public static void load(int page, Callback callback) {
        sPicargoManager.load(page, callback);
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public float getRatio() {
        // Float division of height by width. The default width 3 and height 2 give 2 / 3 ≈ 0.667,
        // and a width of 0 gives Infinity or NaN rather than an exception.
        return (float) height / width;
    }

    public Drawable getPlaceholder() {
        // Parses the color on each call. A string that Color.parseColor cannot read makes it throw
        // IllegalArgumentException.
        return new ColorDrawable(Color.parseColor(color));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeParcelable(this.image, flags);
        dest.writeParcelable(this.author, flags);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.color);
        dest.writeString(this.sourceName);
        dest.writeString(this.sourceLink);
        dest.writeStringList(this.categories);
    }
}
