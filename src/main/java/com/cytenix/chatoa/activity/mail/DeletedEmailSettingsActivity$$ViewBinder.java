/*
 * Binds DeletedEmailSettingsActivity's days text and server-delete checkbox onto its fields, and
 * routes debounced clicks on the auto-delete row to target.onClick(); unbind clears the two
 * fields.
 */
package com.cytenix.chatoa.activity.mail;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cytenix.chatoa.R;

public class DeletedEmailSettingsActivity$$ViewBinder<T extends DeletedEmailSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.after_days, "field 'afterDays'");
    target.afterDays = finder.castView(view, R.id.after_days, "field 'afterDays'");
    view = finder.findRequiredView(source, R.id.cb_delete_from_server, "field 'cbDeleteFromServer'");
    target.cbDeleteFromServer = finder.castView(view, R.id.cb_delete_from_server, "field 'cbDeleteFromServer'");
    // The row is looked up only to attach the listener, so no field holds it and unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.rl_auto_delete, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.afterDays = null;
    target.cbDeleteFromServer = null;
  }
}
