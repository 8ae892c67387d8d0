/*
 * Binds EditMailActivity's views to its fields and its login button to onClick, and clears those
 * fields on unbind. bind looks up each view by id in the source, casts it to the field's declared
 * type and assigns it. unbind nulls the same seven fields.
 */
package com.cytenix.chatoa.activity.mail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cytenix.chatoa.R;

public class EditMailActivity$$ViewBinder<T extends EditMailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout that lacks any of these ids fails here instead of
   * leaving a field null. The string names the field for that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_mail_name, "field 'etMailName'");
    target.etMailName = finder.castView(view, R.id.et_mail_name, "field 'etMailName'");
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
    // The login button is both stored in btnLogin and given the click handler, so the same lookup
    // serves both.
    view = finder.findRequiredView(source, R.id.btn_mail_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = finder.castView(view, R.id.btn_mail_login, "field 'btnLogin'");
    // The debouncing listener calls target.onClick without passing the clicked view, which matches
    // the method's empty parameter list.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  /**
   * Drops the view references that bind assigned, in the same order.
   */
  @Override public void unbind(T target) {
    target.etMailName = null;
    target.etMailAccount = null;
    target.deleteMailAccount = null;
    target.etMailPsd = null;
    target.deleteMailPsd = null;
    target.switchMailPsd = null;
    target.btnLogin = null;
  }
}
