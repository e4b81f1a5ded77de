/*
 * Wraps a GroupDetailValue for list rows and turns its name and description into emoticon-spanned
 * text once, at construction, so binding a row does no conversion. The GroupInterface getters
 * return the wrapped detail's plain strings. Equality and hashing go by uid, so lists can detect
 * the same group twice.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.content.Context;
import android.text.TextUtils;

import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.GroupInterface;
import com.melvodor.lobi.sdk.utils.EmoticonUtil;

public final class GroupItem implements GroupInterface {

    /**
     * Display form of the name; getName still returns the plain string.
     */
    final CharSequence name;

    final GroupDetailValue detail;

    final CharSequence description;

    GroupItem(Context context, GroupDetailValue detail) {
        this.detail = detail;
        this.name = EmoticonUtil.getEmoticonSpannedText(context, detail.getName());
        this.description = EmoticonUtil.getEmoticonSpannedText(context, detail.getDescription());

    }

    @Override
    public String getUid() {
        return detail.getUid();
    }

    @Override
    public String getName() {
        return detail.getName();
    }

    @Override
    public String getDescription() {
        return detail.getDescription();
    }

    @Override
    public GroupType getGroupType() {
        return detail.getGroupType();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GroupItem) {
            // TextUtils.equals treats two null uids as equal.
            return TextUtils.equals(((GroupItem) o).getUid(), getUid());
        } else {
            // Anything that is not a GroupItem falls back to identity comparison, so a GroupItem
            // never equals the raw detail it wraps.
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return getUid().hashCode();
    }

    @Override
    public String getIcon() {
        return detail.getIcon();
    }
}
