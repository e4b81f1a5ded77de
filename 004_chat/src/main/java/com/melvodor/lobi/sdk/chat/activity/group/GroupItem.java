package com.melvodor.lobi.sdk.chat.activity.group;

import com.melvodor.lobi.libnakamap.value.GroupDetailValue;

/**
 * A row of the group list: a group, its type (TYPE_GROUP, or TYPE_INVITED_GROUP for a group the
 * user is invited to), when the user last read it and who invited the user.
 */
public class GroupItem {

    public static final String TYPE_GROUP = "TYPE_GROUP";

    public static final String TYPE_INVITED_GROUP = "TYPE_INVITED_GROUP";

    public final GroupDetailValue group;

    public final String type;

    public final long lastReadAt;

    public final String inviterName;

    public GroupItem(GroupDetailValue group, String type) {
        this.group = group;
        this.type = type;
        lastReadAt = group.getLastReadAt();
        inviterName = group.getInviterName();
    }
}
