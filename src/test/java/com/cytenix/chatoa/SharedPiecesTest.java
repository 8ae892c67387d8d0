/*
 * Tests three shared UI helpers, each checked through Robolectric shadows: toast text, gravity and
 * duration, the width of a shown CommonDialog, and the avatar UserUtils puts in an ImageView. The
 * avatar test first seeds ChatSDK's user map and COMMON_DATA.myUserInfo, which every later lookup
 * in that test reads.
 */
package com.cytenix.chatoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.cytenix.chatoa.dialog.CommonDialog;
import com.cytenix.chatoa.utils.ToastUtil;
import com.cytenix.chatoa.utils.UserUtils;
import com.dramero.COMMON_DATA;
import com.dramero.ChatSDK;
import com.dramero.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import testing.OaTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class SharedPiecesTest extends OaTestBase {

    @Test
    public void toastUtilShowsTextCentred() {
        ToastUtil.show("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // A null message must still produce a toast rather than throw.
        ToastUtil.longShow(null);
        assertEquals("null", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void commonDialogTakesFourFifthsOfTheShortSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonDialog dialog = new CommonDialog(activity, R.style.AiTheme_Light);
        dialog.setContentView(R.layout.activity_login);
        dialog.init(activity);
        dialog.show();
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width comes from the display's shorter side times 0.8, truncated by the cast: for
        // example, a short side of 320 px gives 256.
        assertEquals((int) (Math.min(d.getWidth(), d.getHeight()) * .8), lp.width);
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, lp.height);
        assertTrue(dialog.isShowing());
    }

    /**
     * Reduces either outcome to a comparable string: the URI ImageLoader queued for the view, or
     * else "res:" plus the resource id its drawable was built from.
     */
    private String avatarOf(String userId) {
        ImageView view = new ImageView(app);
        UserUtils.setUserAvatar(app, userId, view);
        String uri = ImageLoader.getInstance().getLoadingUriForView(view);
        return uri != null ? uri : "res:" + shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void userUtilsFindsUsersAndTheirAvatars() {
        User withAvatar = new User();
        withAvatar.setUsername("u2");
        withAvatar.avatar = "http://127.0.0.1:55555/head/u2";
        User withoutAvatar = new User();
        withoutAvatar.setUsername("u3");
        withoutAvatar.avatar = "";
        Map<String, User> users = new HashMap<>();
        users.put("u2", withAvatar);
        users.put("u3", withoutAvatar);
        ChatSDK.Instance().setAllUsers(users);
        // "me" is not in the user map, so the avatar checked below can only come from myUserInfo.
        COMMON_DATA.myUserInfo.username = "me";
        COMMON_DATA.myUserInfo.avatar = "http://127.0.0.1:55555/head/me";

        assertSame(withAvatar, UserUtils.getUserInfo("u2"));
        // The stored URL gains a "x200.jpg" suffix, so ".../head/u2" is requested as
        // ".../head/u2x200.jpg"; startsWith tolerates anything appended after it.
        assertTrue(avatarOf("u2").startsWith("http://127.0.0.1:55555/head/u2x200.jpg"));
        // An empty avatar string falls back to the same default drawable as the unknown user u9.
        assertEquals("res:" + R.drawable.default_avatar, avatarOf("u3"));
        assertTrue(avatarOf("me").startsWith("http://127.0.0.1:55555/head/mex200.jpg"));
        assertEquals("res:" + R.drawable.default_avatar, avatarOf("u9"));
    }
}
