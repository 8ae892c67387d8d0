/*
 * Checks that friend invitations received while MainActivity runs are stored in new_friends_msgs
 * and counted on the item_new_friends special contact. Two invitations from u2 leave a single row
 * holding the later reason, while the unread count rises by one for each invitation.
 */
package com.cytenix.chatoa.activity;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.dramero.ChatSDK;
import com.dramero.db.DbOpenHelper;

import testing.OaTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends OaTestBase {

    @After
    public void closeDb() {
        // Closes the shared helper after each test.
        DbOpenHelper.getInstance(app).closeDB();
    }

    @Test
    public void friendInvitationIsStoredForNewFriends() {
        loginServer("u1");
        Robolectric.buildActivity(MainActivity.class).setup();

        ChatSDK.callbackInvitedFriend("u2", "在吗");
        ChatSDK.callbackInvitedFriend("u2", "我是王五");

        try (Cursor c = DbOpenHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT username, reason, status, isInviteFromMe FROM new_friends_msgs", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("u2", c.getString(0));
            assertEquals("我是王五", c.getString(1));
            // Status 0 and isInviteFromMe 0 mark an incoming invitation that has not been handled.
            assertEquals(0, c.getInt(2));
            assertEquals(0, c.getInt(3));
        }
        assertEquals(2, ChatSDK.Instance().getSpecialContactMap().get("item_new_friends").getUnreadMsgCount());
    }
}
