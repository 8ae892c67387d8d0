/*
 * Fills the shared title bar of mail pages: it sets the centre title and makes the left button
 * close the page. The type decides whether the right button is hidden or which string resources
 * label the buttons. Pages attach their own right-button click handler after calling this.
 */
package com.cytenix.chatoa.activity.mail;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cytenix.chatoa.R;

/**
 * 邮件各页面的标题栏（布局 mail_title）。type 0：返回+标题；2：左右两个文字按钮+标题；6：返回+标题+右侧文字。
 * 左侧按钮关闭页面；右侧按钮的点击由页面自己绑定，这里只设文字。
 */
public class TitleManager {

    public static void showTitle(final Activity activity, int type, String title, int... textRes) {
        TextView left = (TextView) activity.findViewById(R.id.tv_title_left);
        TextView right = (TextView) activity.findViewById(R.id.tv_title_right);
        ((TextView) activity.findViewById(R.id.tv_title_center)).setText(title);
        // The left button finishes the activity for every type, including type 2, where it is
        // labelled with a text such as "cancel".
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // Type 2 needs two resource ids and type 6 needs one; passing fewer throws
        // ArrayIndexOutOfBoundsException. Every other type hides the right button and uses no ids.
        if (type == 2) {
            left.setText(textRes[0]);
            right.setText(textRes[1]);
        } else if (type == 6) {
            right.setText(textRes[0]);
        } else {
            right.setVisibility(View.GONE);
        }
    }
}
