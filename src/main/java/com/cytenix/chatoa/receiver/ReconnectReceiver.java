package com.cytenix.chatoa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dramero.ChatSDK;
import com.dramero.DrameRoCallBack;

/**
 * Hears ChatSDK's reconnect request (the network came back, or the server asked for a relogin), logs
 * the chat client in again as the current user, and once connected tells the connection listeners.
 */
public class ReconnectReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.cytenix.tcxlife.reconnect";

    @Override
    public void onReceive(Context context, Intent intent) {
        ChatSDK.Instance().login(ChatSDK.getCurrentUser(), ChatSDK.getCurrentPassword(), new DrameRoCallBack() {
            @Override
            public void onSuccess() {
                ChatSDK.Instance().refreshConnection();
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }
}
