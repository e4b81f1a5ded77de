package com.melvodor.lobi.libnakamap.value;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group as lists and screens show it, read from the server's group JSON: uid, name,
 * description, icon, type ("Public" or "Private"), stream_host, official, authorized, online,
 * online_users, total_users and last_chat_at (milliseconds since the epoch; 0 without chats). In
 * the user's group list also last_read_at (when the user last read the group's chats; 0 never),
 * and for a group the user is invited to, invited and inviter_name.
 */
public class GroupDetailValue implements GroupInterface, Parcelable {

    private final JSONObject mJson;

    public GroupDetailValue(JSONObject json) {
        mJson = json;
    }

    /**
     * The groups of an array of group JSON objects; none for null.
     */
    public static List<GroupDetailValue> listOf(JSONArray array) {
        final List<GroupDetailValue> details = new ArrayList<GroupDetailValue>();
        for (int i = 0; array != null && i < array.length(); i++) {
            details.add(new GroupDetailValue(array.optJSONObject(i)));
        }
        return details;
    }

    @Override
    public String getUid() {
        return mJson.optString("uid");
    }

    @Override
    public String getName() {
        return mJson.optString("name");
    }

    @Override
    public String getDescription() {
        return mJson.optString("description");
    }

    @Override
    public String getIcon() {
        return mJson.optString("icon");
    }

    @Override
    public GroupType getGroupType() {
        return GroupType.Public.name().equals(mJson.optString("type")) ? GroupType.Public : GroupType.Private;
    }

    public String getStreamHost() {
        return mJson.optString("stream_host");
    }

    public boolean isOfficial() {
        return mJson.optBoolean("official");
    }

    public boolean isAuthorized() {
        return mJson.optBoolean("authorized");
    }

    public boolean isOnline() {
        return mJson.optBoolean("online");
    }

    public int getOnlineUsers() {
        return mJson.optInt("online_users");
    }

    public int getTotalUsers() {
        return mJson.optInt("total_users");
    }

    public long getLastChatAt() {
        return mJson.optLong("last_chat_at");
    }

    public long getLastReadAt() {
        return mJson.optLong("last_read_at");
    }

    public boolean isInvited() {
        return mJson.optBoolean("invited");
    }

    public String getInviterName() {
        return mJson.optString("inviter_name");
    }

    public JSONObject toJSON() {
        return mJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJson.toString());
    }

    public static final Parcelable.Creator<GroupDetailValue> CREATOR = new Parcelable.Creator<GroupDetailValue>() {
        @Override
        public GroupDetailValue createFromParcel(Parcel source) {
            try {
                return new GroupDetailValue(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public GroupDetailValue[] newArray(int size) {
            return new GroupDetailValue[size];
        }
    };
}
