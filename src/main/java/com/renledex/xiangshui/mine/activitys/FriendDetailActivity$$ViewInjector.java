/*
 * Connects the friend detail screen to its layout: the base activity's views are bound first, then
 * the nickname and remark SettingItems, the portrait image and the operation text are looked up by
 * id and cast into the activity's fields. Clicks on the operation text are forwarded to the
 * activity's onClick, and reset clears the same references after clearing the base ones.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class FriendDetailActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final FriendDetailActivity target, Object source)
  {
    // The base binding goes first, so inherited fields are set before this screen's own.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    
    view = finder.findRequiredView(source, R.id.friend_detail_si_nickname, "field 'item_nickname'");
    target.item_nickname = ((SettingItem)view);
    view = finder.findRequiredView(source, R.id.friend_detail_si_remarkname, "field 'item_remarkname'");
    target.item_remarkname = ((SettingItem)view);
    view = finder.findRequiredView(source, R.id.friend_detail_im_portrait, "field 'im_portrait'");
    target.im_portrait = ((ImageView)view);
    view = finder.findRequiredView(source, R.id.friend_detail_tv_operation, "field 'tv_operation' and method 'onClick'");
    target.tv_operation = ((TextView)view);
    view.setOnClickListener(
      new View.OnClickListener()
      {
        @Override
        public void onClick(View p0)
        {
          target.onClick(p0);
        }
      });
  }

  public static void reset(FriendDetailActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.item_nickname = null;
    target.item_remarkname = null;
    target.im_portrait = null;
    target.tv_operation = null;
  }
}
