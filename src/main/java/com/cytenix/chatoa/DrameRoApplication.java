package com.cytenix.chatoa;

import android.app.Application;

import com.dramero.ChatSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The program's Application: starts the chat SDK and the image loader, and holds what the
 * screens share.
 */
public class DrameRoApplication extends Application {

    private static DrameRoApplication instance;

    // mail (5): public static Addresser addresser;
    // mail (5): public static ArrayList<Mail> inbox = new ArrayList<>();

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
