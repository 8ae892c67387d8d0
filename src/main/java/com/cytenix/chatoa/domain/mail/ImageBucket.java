/*
 * Parcelable image group carrying two counts, a name and a list of ImageItem; writeToParcel and
 * the Parcel constructor must handle the fields in the same order.
 */
package com.cytenix.chatoa.domain.mail;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 图片集实体
 */
public class ImageBucket implements Parcelable {

    public int count = 0;
    public int selectedCount = 0;
    public String bucketName;
    public ArrayList<ImageItem> imageList;

    public ImageBucket() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them; reordering either side corrupts
     * every later value.
     */
    protected ImageBucket(Parcel in) {
        count = in.readInt();
        selectedCount = in.readInt();
        bucketName = in.readString();
        imageList = in.createTypedArrayList(ImageItem.CREATOR);
    }

    /**
     * Lets Android rebuild single buckets and bucket arrays from a Parcel.
     */
    public static final Creator<ImageBucket> CREATOR = new Creator<ImageBucket>() {
        @Override
        public ImageBucket createFromParcel(Parcel in) {
            return new ImageBucket(in);
        }

        @Override
        public ImageBucket[] newArray(int size) {
            return new ImageBucket[size];
        }
    };

    @Override
    public String toString() {
        return "ImageBucket{" +
                "count=" + count +
                ", selectedCount=" + selectedCount +
                ", bucketName='" + bucketName + '\'' +
                ", imageList=" + imageList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeInt(selectedCount);
        dest.writeString(bucketName);
        // The typed list write pairs with createTypedArrayList(ImageItem.CREATOR) on read, so
        // ImageItem must itself be Parcelable.
        dest.writeTypedList(imageList);
    }
}
