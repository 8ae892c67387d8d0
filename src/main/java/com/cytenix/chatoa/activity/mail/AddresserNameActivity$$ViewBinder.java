/*
 * Connects AddresserNameActivity to its layout: bind finds the address text, the name field and
 * the title's right-hand text by id and stores them on target. A debounced click on the title text
 * calls target.onClick(), and unbind clears the three fields.
 */
package com.cytenix.chatoa.activity.mail;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cytenix.chatoa.R;

public class AddresserNameActivity$$ViewBinder<T extends AddresserNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email_addresser_name, "field 'tvEmail'");
    target.tvEmail = finder.castView(view, R.id.email_addresser_name, "field 'tvEmail'");
    view = finder.findRequiredView(source, R.id.name_addresser_name, "field 'EdName'");
    target.EdName = finder.castView(view, R.id.name_addresser_name, "field 'EdName'");
    // The title view becomes clickable as soon as this listener is set, which is why onCreate
    // disables it after binding.
    view = finder.findRequiredView(source, R.id.tv_title_right, "field 'tvTitleRight' and method 'onClick'");
    target.tvTitleRight = finder.castView(view, R.id.tv_title_right, "field 'tvTitleRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvEmail = null;
    target.EdName = null;
    target.tvTitleRight = null;
  }
}
