package com.cytenix.chatoa;

import android.app.Application;
import android.content.IntentFilter;

import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.domain.mail.Mail;
import com.cytenix.chatoa.receiver.ReconnectReceiver;
import com.dramero.ChatSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The program's Application: starts the chat SDK, its reconnect receiver and the image loader, and
 * holds what the screens share.
 */
public class DrameRoApplication extends Application {

    private static DrameRoApplication instance;

    public static Addresser addresser;
    public static ArrayList<Mail> inbox = new ArrayList<>();

    public static DrameRoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ChatSDK.Instance().init(this);
        // At run time, as ChatSDK registers its own: the reconnect request is an implicit broadcast, which
        // Android does not deliver to a receiver declared in the manifest.
        registerReceiver(new ReconnectReceiver(), new IntentFilter(ReconnectReceiver.ACTION));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
