/*
 * Wires ServerSettingsActivity to its layout for ButterKnife. bind looks up each required view by
 * id in the source, casts it to the field's type, writes it into the target's field, and hooks
 * three views to the target's onClick. unbind clears those same fields afterwards so the target no
 * longer holds the views. The fields are written directly, so the target's bound fields cannot be
 * private.
 */
package com.cytenix.chatoa.activity.mail;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cytenix.chatoa.R;

public class ServerSettingsActivity$$ViewBinder<T extends com.cytenix.chatoa.activity.mail.ServerSettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error naming the quoted field or method when the id
   * is missing from the layout, so every id listed here must exist in the source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This view is both stored and clickable, so it is looked up once into view and reused for
    // both the cast and the listener.
    view = finder.findRequiredView(source, R.id.tv_receive_type, "field 'tvReceiveType' and method 'onClick'");
    target.tvReceiveType = finder.castView(view, R.id.tv_receive_type, "field 'tvReceiveType'");
    // The listener passes the clicked view on, so the target's single onClick tells the three
    // clickable views apart by id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    target.etReceiveServer = finder.castView(finder.findRequiredView(source, R.id.et_receive_server, "field 'etReceiveServer'"), R.id.et_receive_server, "field 'etReceiveServer'");
    target.etReceiveAccount = finder.castView(finder.findRequiredView(source, R.id.et_receive_account, "field 'etReceiveAccount'"), R.id.et_receive_account, "field 'etReceiveAccount'");
    target.etReceivePassword = finder.castView(finder.findRequiredView(source, R.id.et_receive_password, "field 'etReceivePassword'"), R.id.et_receive_password, "field 'etReceivePassword'");
    target.etReceivePort = finder.castView(finder.findRequiredView(source, R.id.et_receive_port, "field 'etReceivePort'"), R.id.et_receive_port, "field 'etReceivePort'");
    target.cbReceiveSsl = finder.castView(finder.findRequiredView(source, R.id.cb_receive_ssl, "field 'cbReceiveSsl'"), R.id.cb_receive_ssl, "field 'cbReceiveSsl'");
    target.llReceiveServer = finder.castView(finder.findRequiredView(source, R.id.ll_receive_server, "field 'llReceiveServer'"), R.id.ll_receive_server, "field 'llReceiveServer'");
    target.sendServerName = finder.castView(finder.findRequiredView(source, R.id.send_server_name, "field 'sendServerName'"), R.id.send_server_name, "field 'sendServerName'");
    target.etSendServer = finder.castView(finder.findRequiredView(source, R.id.et_send_server, "field 'etSendServer'"), R.id.et_send_server, "field 'etSendServer'");
    target.etSendAccount = finder.castView(finder.findRequiredView(source, R.id.et_send_account, "field 'etSendAccount'"), R.id.et_send_account, "field 'etSendAccount'");
    target.etSendPassword = finder.castView(finder.findRequiredView(source, R.id.et_send_password, "field 'etSendPassword'"), R.id.et_send_password, "field 'etSendPassword'");
    target.etSendPort = finder.castView(finder.findRequiredView(source, R.id.et_send_port, "field 'etSendPort'"), R.id.et_send_port, "field 'etSendPort'");
    target.cbSendSsl = finder.castView(finder.findRequiredView(source, R.id.cb_send_ssl, "field 'cbSendSsl'"), R.id.cb_send_ssl, "field 'cbSendSsl'");
    target.llSendServer = finder.castView(finder.findRequiredView(source, R.id.ll_send_server, "field 'llSendServer'"), R.id.ll_send_server, "field 'llSendServer'");
    view = finder.findRequiredView(source, R.id.tv_title_right, "field 'tvTitleRight' and method 'onClick'");
    target.tvTitleRight = finder.castView(view, R.id.tv_title_right, "field 'tvTitleRight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The left title view only gets a listener and is stored in no field, which is why unbind does
    // not clear it.
    view = finder.findRequiredView(source, R.id.tv_title_left, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls each of the 15 stored fields; the click listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.tvReceiveType = null;
    target.etReceiveServer = null;
    target.etReceiveAccount = null;
    target.etReceivePassword = null;
    target.etReceivePort = null;
    target.cbReceiveSsl = null;
    target.llReceiveServer = null;
    target.sendServerName = null;
    target.etSendServer = null;
    target.etSendAccount = null;
    target.etSendPassword = null;
    target.etSendPort = null;
    target.cbSendSsl = null;
    target.llSendServer = null;
    target.tvTitleRight = null;
  }
}
