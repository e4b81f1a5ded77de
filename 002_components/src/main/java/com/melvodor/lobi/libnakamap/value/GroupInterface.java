package com.melvodor.lobi.libnakamap.value;

/**
 * What a list shows of a group.
 */
public interface GroupInterface {

    /**
     * A public group is open to anyone from the community; a private one only to its members.
     */
    enum GroupType {
        Public, Private
    }

    String getUid();

    String getName();

    String getDescription();

    GroupType getGroupType();

    String getIcon();
}
