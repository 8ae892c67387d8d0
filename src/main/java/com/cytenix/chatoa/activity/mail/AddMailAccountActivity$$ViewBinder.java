/*
 * Connects AddMailAccountActivity to its layout: bind looks up eight views by id in source, casts
 * each to its field's type and stores it on target. It also attaches a debounced click handler to
 * the login button that calls target.onClick(). unbind nulls the same eight fields so the activity
 * no longer holds the views.
 */
package com.cytenix.chatoa.activity.mail;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cytenix.chatoa.R;

public class AddMailAccountActivity$$ViewBinder<T extends AddMailAccountActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final because the anonymous click listener captures it. The quoted strings only
   * label the field or method in the exception that findRequiredView or castView throws when an id
   * is missing from the layout or the view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_add_mail_account, "field 'tvAddMailAccount'");
    target.tvAddMailAccount = finder.castView(view, R.id.tv_add_mail_account, "field 'tvAddMailAccount'");
    view = finder.findRequiredView(source, R.id.ll_progress_login, "field 'llProgressLogin'");
    target.llProgressLogin = finder.castView(view, R.id.ll_progress_login, "field 'llProgressLogin'");
    view = finder.findRequiredView(source, R.id.et_mail_account, "field 'etMailAccount'");
    target.etMailAccount = finder.castView(view, R.id.et_mail_account, "field 'etMailAccount'");
    view = finder.findRequiredView(source, R.id.delete_mail_account, "field 'deleteMailAccount'");
    target.deleteMailAccount = finder.castView(view, R.id.delete_mail_account, "field 'deleteMailAccount'");
    view = finder.findRequiredView(source, R.id.et_mail_psd, "field 'etMailPsd'");
    target.etMailPsd = finder.castView(view, R.id.et_mail_psd, "field 'etMailPsd'");
    view = finder.findRequiredView(source, R.id.delete_mail_psd, "field 'deleteMailPsd'");
    target.deleteMailPsd = finder.castView(view, R.id.delete_mail_psd, "field 'deleteMailPsd'");
    view = finder.findRequiredView(source, R.id.switch_mail_psd, "field 'switchMailPsd'");
    target.switchMailPsd = finder.castView(view, R.id.switch_mail_psd, "field 'switchMailPsd'");
    view = finder.findRequiredView(source, R.id.btn_mail_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = finder.castView(view, R.id.btn_mail_login, "field 'btnLogin'");
    // DebouncingOnClickListener drops repeated clicks that arrive before the first one has been
    // handled, so a quick double tap calls onClick once and starts one login, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvAddMailAccount = null;
    target.llProgressLogin = null;
    target.etMailAccount = null;
    target.deleteMailAccount = null;
    target.etMailPsd = null;
    target.deleteMailPsd = null;
    target.switchMailPsd = null;
    target.btnLogin = null;
  }
}
