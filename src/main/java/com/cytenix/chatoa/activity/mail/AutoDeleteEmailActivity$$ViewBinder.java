/*
 * Binds AutoDeleteEmailActivity's radio group by id onto mainTabGroup, throwing if the layout
 * lacks it or it is not a RadioGroup; unbind clears the field.
 */
package com.cytenix.chatoa.activity.mail;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.cytenix.chatoa.R;

public class AutoDeleteEmailActivity$$ViewBinder<T extends AutoDeleteEmailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_tab_group, "field 'mainTabGroup'");
    target.mainTabGroup = finder.castView(view, R.id.main_tab_group, "field 'mainTabGroup'");
  }

  @Override public void unbind(T target) {
    target.mainTabGroup = null;
  }
}
