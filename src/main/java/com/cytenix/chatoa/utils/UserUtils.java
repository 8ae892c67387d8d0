/*
 * Loads a user's avatar into an ImageView. It looks the user up through the ChatSDK instance and
 * appends "x200.jpg" to the stored avatar address before handing it to the image loader. If the
 * SDK has no such user, it falls back to the signed-in user's data in COMMON_DATA when the ids
 * match. Otherwise it shows the default drawable.
 */
package com.cytenix.chatoa.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dramero.COMMON_DATA;
import com.dramero.ChatSDK;
import com.dramero.User;
import com.cytenix.chatoa.R;

public class UserUtils {
	

    /**
     * return user;
     */
    public static User getUserInfo(String userId) {
    	
        return ChatSDK.Instance().getUserByUserId(userId);
    }

    /**
     * set user avatar
     */
    public static void setUserAvatar(Context context, String userId, ImageView imageView) {
        User user = getUserInfo(userId);

        if (user !=null) {
            if(!TextUtils.isEmpty(user.getAvatar())) {
                ImageLoader.getInstance().displayImage(user.getAvatar()+"x200.jpg", imageView);
            } else {
            	imageView.setImageResource(R.drawable.default_avatar);
            }
        } else {
        	
        	// Reached only when the SDK lookup returns null. userId must be non-null here, and
        	// COMMON_DATA.myUserInfo must already be set.
        	if(userId.equals(COMMON_DATA.myUserInfo.getUsername())) {
        		ImageLoader.getInstance().displayImage(COMMON_DATA.myUserInfo.getAvatar()+"x200.jpg", imageView);
        	} else {
                imageView.setImageResource(R.drawable.default_avatar);
        	}      	
        }
    }

}
