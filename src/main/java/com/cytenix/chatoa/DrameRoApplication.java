package com.cytenix.chatoa;

import android.app.Application;

import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.domain.mail.Mail;
import com.dramero.ChatSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The program's Application: starts the chat SDK and the image loader, and holds what the
 * screens share.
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
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
