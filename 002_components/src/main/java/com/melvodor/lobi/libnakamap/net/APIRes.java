package com.melvodor.lobi.libnakamap.net;

import com.melvodor.lobi.libnakamap.value.CategoryValue;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.GroupValue;
import com.melvodor.lobi.libnakamap.value.ProfileValue;
import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies of CoreAPI's calls, one class per reply, each built from the reply's JSON.
 */
public class APIRes {

    /**
     * A user's profile.
     */
    public static class GetUserV2 {
        public final ProfileValue profileValue;

        public GetUserV2(JSONObject json) {
            profileValue = new ProfileValue(json);
        }
    }

    /**
     * A reply that carries a group under "group" (null when it carries none).
     */
    public static class GroupReply {
        public final GroupValue group;

        GroupReply(JSONObject json) {
            group = json.has("group") ? new GroupValue(json.optJSONObject("group")) : null;
        }
    }

    public static class GetGroup extends GroupReply {
        public GetGroup(JSONObject json) {
            super(json);
        }
    }

    /**
     * The group with its join conditions.
     */
    public static class GetGroupV2 extends GroupReply {
        public GetGroupV2(JSONObject json) {
            super(json);
        }
    }

    public static class PostGroupJoinWithExId extends GroupReply {
        public PostGroupJoinWithExId(JSONObject json) {
            super(json);
        }
    }

    public static class PostGroupJoinWithGroupUid extends GroupReply {
        public PostGroupJoinWithGroupUid(JSONObject json) {
            super(json);
        }
    }

    /**
     * A group's chats, oldest first: each with id, message, user, created_at and image (a URL, or
     * empty).
     */
    public static class GetChats {
        public final JSONArray chats;

        public GetChats(JSONObject json) {
            chats = json.optJSONArray("chats");
        }
    }

    /**
     * The posted chat, under "chat".
     */
    public static class PostChat {
        public final JSONObject chat;

        public PostChat(JSONObject json) {
            chat = json.optJSONObject("chat");
        }
    }

    /**
     * One page of the user's groups, by category: the private one first, then the public one.
     */
    public static class GetGroups {
        public final List<CategoryValue> categories = new ArrayList<CategoryValue>();

        public GetGroups(JSONObject json) {
            final JSONArray array = json.optJSONArray("categories");
            for (int i = 0; array != null && i < array.length(); i++) {
                categories.add(new CategoryValue(array.optJSONObject(i)));
            }
        }
    }

    /**
     * The user's unread notifications, newest first, under "notifications": each with id, message
     * and created_at.
     */
    public static class GetNotifications {
        public final JSONArray notifications;

        public GetNotifications(JSONObject json) {
            notifications = json.optJSONArray("notifications");
        }
    }

    /**
     * A category of the community with one page of its items, under "category".
     */
    public static class GetPublicGroupsTree {
        public final PublicCategoryValue publicCategory;

        public GetPublicGroupsTree(JSONObject json) {
            publicCategory = new PublicCategoryValue(json.optJSONObject("category"));
        }
    }

    /**
     * The public groups found, under "groups".
     */
    public static class GetPublicGroupsSearch {
        public final List<GroupDetailValue> groupDetails;

        public GetPublicGroupsSearch(JSONObject json) {
            groupDetails = GroupDetailValue.listOf(json.optJSONArray("groups"));
        }
    }
}
