/*
 * Connects the mail screen's layout to MailActivity. bind looks up each required view in the
 * source by resource id, casts it to the type of the matching field and stores it on the target,
 * and attaches click forwarding for the ids that MailActivity handles in its onClick. unbind later
 * clears the same fields so the activity no longer holds its views. Every lookup is required, so
 * bind can only run once the layout is set on the source. MailActivity calls it right after
 * setContentView and calls unbind from onDestroy.
 */
package com.cytenix.chatoa.activity.mail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The binder is generic over T so it can serve MailActivity or a subclass. It writes the
 * activity's package-private fields directly, which is why it lives in the activity's package.
 */
public class MailActivity$$ViewBinder<T extends com.cytenix.chatoa.activity.mail.MailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.tv_center_title, "field 'mTvCenterTitle'");
    // castView casts to the declared field type, so the view behind each id must really be of that
    // type or binding fails here.
    target.mTvCenterTitle = finder.castView(view, com.cytenix.chatoa.R.id.tv_center_title, "field 'mTvCenterTitle'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.tv_center_title_unread, "field 'mTvCenterTitleUnread'");
    target.mTvCenterTitleUnread = finder.castView(view, com.cytenix.chatoa.R.id.tv_center_title_unread, "field 'mTvCenterTitleUnread'");
    // This view is both stored in a field and given a click listener, which is why its description
    // names the method as well.
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.img_right_title_plus, "field 'mImgvRightTitlePlus' and method 'onClick'");
    target.mImgvRightTitlePlus = finder.castView(view, com.cytenix.chatoa.R.id.img_right_title_plus, "field 'mImgvRightTitlePlus'");
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick. doClick passes
    // the clicked view to the activity's single onClick, which tells the buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.imgv_center_title_down, "field 'mImgvCenterTitleDown'");
    target.mImgvCenterTitleDown = finder.castView(view, com.cytenix.chatoa.R.id.imgv_center_title_down, "field 'mImgvCenterTitleDown'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.img_left_title_back, "field 'mImgvLeftTitleBack' and method 'onClick'");
    target.mImgvLeftTitleBack = finder.castView(view, com.cytenix.chatoa.R.id.img_left_title_back, "field 'mImgvLeftTitleBack'");
    // Uses the same forwarding as the plus button. In onClick, a click on the back arrow leaves
    // multi-select mode.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.tv_center_title_selected, "field 'mTvCenterTitleSelected'");
    target.mTvCenterTitleSelected = finder.castView(view, com.cytenix.chatoa.R.id.tv_center_title_selected, "field 'mTvCenterTitleSelected'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.tv_right_title_selectedall, "field 'mTvRightTitleSelectedAll' and method 'onClick'");
    target.mTvRightTitleSelectedAll = finder.castView(view, com.cytenix.chatoa.R.id.tv_right_title_selectedall, "field 'mTvRightTitleSelectedAll'");
    // Handles clicks on the select-all label. onClick reads the label's current text to decide
    // between selecting and clearing every mail.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // These are the three title bars. MailActivity makes rl_title_selecting visible while
    // multi-select mode is on and hides it again when that mode ends.
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.rl_title_inbox, "field 'mRlTitleInbox'");
    target.mRlTitleInbox = finder.castView(view, com.cytenix.chatoa.R.id.rl_title_inbox, "field 'mRlTitleInbox'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.rl_title_folder, "field 'mRlTitleFolder'");
    target.mRlTitleFolder = finder.castView(view, com.cytenix.chatoa.R.id.rl_title_folder, "field 'mRlTitleFolder'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.rl_title_selecting, "field 'mRlTitleSelecting'");
    target.mRlTitleSelecting = finder.castView(view, com.cytenix.chatoa.R.id.rl_title_selecting, "field 'mRlTitleSelecting'");
    // This is the drawer container. MailActivity opens, closes and locks it from the title buttons
    // and from selection mode.
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.drawaerLayout, "field 'mDrawaerLayout'");
    target.mDrawaerLayout = finder.castView(view, com.cytenix.chatoa.R.id.drawaerLayout, "field 'mDrawaerLayout'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.rl_drawer_inbox_item, "field 'mRlDrawerInboxItem'");
    target.mRlDrawerInboxItem = finder.castView(view, com.cytenix.chatoa.R.id.rl_drawer_inbox_item, "field 'mRlDrawerInboxItem'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.rl_drawer_draft_item, "field 'mRlDrawerDraftItem'");
    target.mRlDrawerDraftItem = finder.castView(view, com.cytenix.chatoa.R.id.rl_drawer_draft_item, "field 'mRlDrawerDraftItem'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.rl_center_title_inbox, "field 'mRlCenterTitleInbox' and method 'onClick'");
    target.mRlCenterTitleInbox = finder.castView(view, com.cytenix.chatoa.R.id.rl_center_title_inbox, "field 'mRlCenterTitleInbox'");
    // Clicking the inbox title area opens the inbox filter popup through onClick. MailActivity
    // turns off this view's clickability whenever a folder other than the inbox is selected.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // This is the loading overlay. MailActivity shows it while fetching from an empty inbox and
    // hides it when a server result arrives.
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.rl_loading, "field 'mRlLoading'");
    target.mRlLoading = finder.castView(view, com.cytenix.chatoa.R.id.rl_loading, "field 'mRlLoading'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.rl_drawer_mailout_item, "field 'mRlDrawerMailoutItem'");
    target.mRlDrawerMailoutItem = finder.castView(view, com.cytenix.chatoa.R.id.rl_drawer_mailout_item, "field 'mRlDrawerMailoutItem'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.rl_drawer_send_item, "field 'mRlDrawerSendItem'");
    target.mRlDrawerSendItem = finder.castView(view, com.cytenix.chatoa.R.id.rl_drawer_send_item, "field 'mRlDrawerSendItem'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.rl_drawer_maildelete_item, "field 'mRlDrawerMaildeleteItem'");
    target.mRlDrawerMaildeleteItem = finder.castView(view, com.cytenix.chatoa.R.id.rl_drawer_maildelete_item, "field 'mRlDrawerMaildeleteItem'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.ll_folder_fragment_mail, "field 'llFolder'");
    target.llFolder = finder.castView(view, com.cytenix.chatoa.R.id.ll_folder_fragment_mail, "field 'llFolder'");
    // These are the per-folder counters in the drawer. The text of mTvInboxCount is also copied
    // into the title's unread label.
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.tv_drawer_inbox_count, "field 'mTvInboxCount'");
    target.mTvInboxCount = finder.castView(view, com.cytenix.chatoa.R.id.tv_drawer_inbox_count, "field 'mTvInboxCount'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.tv_drawer_draft_count, "field 'mTvDraftCount'");
    target.mTvDraftCount = finder.castView(view, com.cytenix.chatoa.R.id.tv_drawer_draft_count, "field 'mTvDraftCount'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.tv_drawer_send_count, "field 'mTvSendCount'");
    target.mTvSendCount = finder.castView(view, com.cytenix.chatoa.R.id.tv_drawer_send_count, "field 'mTvSendCount'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.tv_drawer_mailout_count, "field 'mTvOutCount'");
    target.mTvOutCount = finder.castView(view, com.cytenix.chatoa.R.id.tv_drawer_mailout_count, "field 'mTvOutCount'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.tv_drawer_maildelete_count, "field 'mTvDeleteCount'");
    target.mTvDeleteCount = finder.castView(view, com.cytenix.chatoa.R.id.tv_drawer_maildelete_count, "field 'mTvDeleteCount'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.tv_drawer_spam_count, "field 'tvDrawerSpamCount'");
    target.tvDrawerSpamCount = finder.castView(view, com.cytenix.chatoa.R.id.tv_drawer_spam_count, "field 'tvDrawerSpamCount'");
    // The lv_mails lookup further down must resolve to a SwipeMenuListView, because the field has
    // that type and castView enforces it.
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.lv_drawer_inbox_item, "field 'lvDrawer'");
    target.lvDrawer = finder.castView(view, com.cytenix.chatoa.R.id.lv_drawer_inbox_item, "field 'lvDrawer'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.lv_mails, "field 'lvMails'");
    target.lvMails = finder.castView(view, com.cytenix.chatoa.R.id.lv_mails, "field 'lvMails'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.iv_drawer_spam, "field 'ivDrawerSpam'");
    target.ivDrawerSpam = finder.castView(view, com.cytenix.chatoa.R.id.iv_drawer_spam, "field 'ivDrawerSpam'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.tv_drawer_spam, "field 'tvDrawerSpam'");
    target.tvDrawerSpam = finder.castView(view, com.cytenix.chatoa.R.id.tv_drawer_spam, "field 'tvDrawerSpam'");
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.ll_drawer_spam, "field 'llDrawerSpam'");
    target.llDrawerSpam = finder.castView(view, com.cytenix.chatoa.R.id.ll_drawer_spam, "field 'llDrawerSpam'");
    // The six drawer item layouts are bound one by one here. MailActivity later gathers them into
    // an array whose order defines the folder type, so the order of binding does not matter.
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.rl_drawer_spam_item, "field 'mRlDrawerSpamItem'");
    target.mRlDrawerSpamItem = finder.castView(view, com.cytenix.chatoa.R.id.rl_drawer_spam_item, "field 'mRlDrawerSpamItem'");
    // The five divider views go into fields declared as plain View, so they are assigned without a
    // cast.
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.line0_fragment_mail, "field 'line0'");
    target.line0 = view;
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.line1_fragment_mail, "field 'line1'");
    target.line1 = view;
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.line2_fragment_mail, "field 'line2'");
    target.line2 = view;
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.line3_fragment_mail, "field 'line3'");
    target.line3 = view;
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.line4_fragment_mail, "field 'line4'");
    target.line4 = view;
    // MailActivity sets this TextView as the mail list's empty view.
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.lv_empty, "field 'lv_empty'");
    target.lv_empty = finder.castView(view, com.cytenix.chatoa.R.id.lv_empty, "field 'lv_empty'");
    // These two ids have no field. Only a click listener is attached, forwarding to onClick, which
    // opens the drawer for img_left_title_inbox and closes it for img_left_title_drawer.
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.img_left_title_inbox, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, com.cytenix.chatoa.R.id.img_left_title_drawer, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears every field that bind set, so the finished activity no longer references its views.
   * Click listeners stay attached to the views themselves, and the two views bound only for a
   * listener have no field to clear.
   */
  @Override
  public void unbind(T target) {
    target.mTvCenterTitle = null;
    target.mTvCenterTitleUnread = null;
    target.mImgvRightTitlePlus = null;
    target.mImgvCenterTitleDown = null;
    target.mImgvLeftTitleBack = null;
    target.mTvCenterTitleSelected = null;
    target.mTvRightTitleSelectedAll = null;
    target.mRlTitleInbox = null;
    target.mRlTitleFolder = null;
    target.mRlTitleSelecting = null;
    target.mDrawaerLayout = null;
    target.mRlDrawerInboxItem = null;
    target.mRlDrawerDraftItem = null;
    target.mRlCenterTitleInbox = null;
    target.mRlLoading = null;
    target.mRlDrawerMailoutItem = null;
    target.mRlDrawerSendItem = null;
    target.mRlDrawerMaildeleteItem = null;
    target.llFolder = null;
    target.mTvInboxCount = null;
    target.mTvDraftCount = null;
    target.mTvSendCount = null;
    target.mTvOutCount = null;
    target.mTvDeleteCount = null;
    target.tvDrawerSpamCount = null;
    target.lvDrawer = null;
    target.lvMails = null;
    target.ivDrawerSpam = null;
    target.tvDrawerSpam = null;
    target.llDrawerSpam = null;
    target.mRlDrawerSpamItem = null;
    target.line0 = null;
    target.line1 = null;
    target.line2 = null;
    target.line3 = null;
    target.line4 = null;
    target.lv_empty = null;
  }
}
