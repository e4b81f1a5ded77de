package com.melvodor.lobi.libnakamap.utils;

import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.GroupValue;

public class GroupValueUtils {

    public static GroupDetailValue convertToGroupDetailValue(GroupValue group) {
        return new GroupDetailValue(group.toJSON());
    }

    /**
     * The detail brought up to date with a newer reply of the same group; without one, the detail
     * as it was.
     */
    public static GroupDetailValue updateGroupDetailValue(GroupDetailValue detail, GroupValue group) {
        return group == null ? detail : convertToGroupDetailValue(group);
    }
}
