/*
 * Holds one mail account and passes it between components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the same six fields in the same order, with the delete-from-server
 * flag as a 1 or 0 int and the two protocols as nested Parcelables that may be null. DBAddresser
 * builds these objects from its table and saves their fields back.
 */
package com.cytenix.chatoa.domain.mail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 邮箱账户：账号、密码、发件人名称及收发协议
 */
public class Addresser implements Parcelable {
    public String account;
    public String password;
    public String name;
    public boolean isDeleteFromServer;
    public Protocol receiveProtocol;
    public Protocol sendProtocol;

    /**
     * Leaves name null, isDeleteFromServer false and both protocols null.
     */
    public Addresser(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public Addresser(String account, String password, String name, boolean isDeleteFromServer,
                     Protocol receiveProtocol, Protocol sendProtocol) {
        this(account, password);
        this.name = name;
        this.isDeleteFromServer = isDeleteFromServer;
        this.receiveProtocol = receiveProtocol;
        this.sendProtocol = sendProtocol;
    }

    /**
     * Must read in exactly the order writeToParcel writes: account, password, name, flag, receive
     * protocol, then send protocol.
     */
    protected Addresser(Parcel in) {
        account = in.readString();
        password = in.readString();
        name = in.readString();
        isDeleteFromServer = in.readInt() == 1;
        // Protocol's class loader is needed to rebuild the nested Parcelable; a null that was
        // written comes back as null.
        receiveProtocol = in.readParcelable(Protocol.class.getClassLoader());
        sendProtocol = in.readParcelable(Protocol.class.getClassLoader());
    }

    public static final Creator<Addresser> CREATOR = new Creator<Addresser>() {
        @Override
        public Addresser createFromParcel(Parcel in) {
            return new Addresser(in);
        }

        @Override
        public Addresser[] newArray(int size) {
            return new Addresser[size];
        }
    };

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(password);
        dest.writeString(name);
        dest.writeInt(isDeleteFromServer ? 1 : 0);
        dest.writeParcelable(receiveProtocol, flags);
        dest.writeParcelable(sendProtocol, flags);
    }
}
