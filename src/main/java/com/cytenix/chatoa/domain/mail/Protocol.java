/*
 * Describes one mail server endpoint and travels inside an Addresser as a nested Parcelable.
 * writeToParcel and the Parcel constructor both use the order name, host, port, ssl, with ssl
 * written as a 1 or 0 int. The port is kept as text. The empty constructor leaves every string
 * null and ssl false; DBAddresser stores such an object with a null host, which it later reads
 * back as "no protocol".
 */
package com.cytenix.chatoa.domain.mail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收发邮件的协议：名称（imap、pop3、smtp）、服务器、端口、是否SSL
 */
public class Protocol implements Parcelable {
    public String name;
    public String host;
    public String port;
    public boolean ssl;

    public Protocol() {
    }

    public Protocol(String name, String host, String port, boolean ssl) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.ssl = ssl;
    }

    /**
     * Field order must match writeToParcel; any value other than 1 reads back as false.
     */
    protected Protocol(Parcel in) {
        name = in.readString();
        host = in.readString();
        port = in.readString();
        ssl = in.readInt() == 1;
    }

    public static final Creator<Protocol> CREATOR = new Creator<Protocol>() {
        @Override
        public Protocol createFromParcel(Parcel in) {
            return new Protocol(in);
        }

        @Override
        public Protocol[] newArray(int size) {
            return new Protocol[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public boolean isSsl() {
        return ssl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(host);
        dest.writeString(port);
        dest.writeInt(ssl ? 1 : 0);
    }
}
