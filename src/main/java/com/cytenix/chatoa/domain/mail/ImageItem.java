/*
 * Wraps one image path as a Parcelable so it can travel in an Intent or Bundle; the path is
 * written and read back as a single string. The no-argument constructor leaves the path null.
 */
package com.cytenix.chatoa.domain.mail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片实体: one picture of an {@link ImageBucket}.
 */
public class ImageItem implements Parcelable {

    public String imagePath;

    public ImageItem() {

    }

    protected ImageItem(Parcel in) {
        imagePath = in.readString();
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
    }
}
