/*
 * Caches the child views of one group row, so a getView call can rebind a recycled row without new
 * lookups. CommunityListAdapter and the search adapter each build one per inflated row and store
 * it as the view's tag.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.components.FramedImageLoader;
import com.melvodor.lobi.libnakamap.utils.ViewUtils;
import com.melvodor.lobi.sdk.chat.R;

public final class GroupViewHolder {
    final FramedImageLoader icon;
    final TextView titleView;
    final TextView memberCountView;
    final TextView timeView;
    final View itemView;

    /**
     * CommunityListAdapter toggles this badge for official or authorized groups; the search
     * adapter leaves it as inflated.
     */
    final ImageView officialIcon;

    GroupViewHolder(View itemView) {
        this.itemView = itemView;
        icon = (FramedImageLoader) itemView.findViewById(R.id.lobi_group_list_icon);
        titleView = (TextView) itemView.findViewById(R.id.lobi_group_title);
        memberCountView = (TextView) ViewUtils.findViewById(itemView,
                R.id.lobi_group_list_member_number);
        timeView = (TextView) ViewUtils.findViewById(itemView, R.id.lobi_group_list_time);
        // The alert view is looked up only to hide it and is not kept.
        View alert = ViewUtils.findViewById(itemView, R.id.lobi_group_alert);
        officialIcon = (ImageView) ViewUtils.findViewById(itemView, R.id.lobi_group_item_is_official);
        // The alert view is always hidden in this list
        alert.setVisibility(View.GONE);
    }
}
