/*
 * Holds one page of a category tree of public groups. Its fields are parsed once from JSON into
 * final members, and its items are parsed recursively into child categories and groups. All three
 * constructors end in the private full one. The JSON constructor sets childLoaded from whether
 * "items" is present and allData from a next_page of "-1". writeToParcel and CREATOR must keep the
 * same order of strings, booleans and items, since the parcel carries no field names.
 */
package com.melvodor.lobi.libnakamap.value;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvodor.lobi.libnakamap.collection.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the community's public groups, read from the server's category JSON: uid, title,
 * description, type ("root" for the top one), order, parent (the parent's uid; "-1" for the
 * root), icon, has_prize, authorized_root, next_page (the token of the next page of its groups;
 * "-1" after the last), related_ad, topics (the root's) and items, each {"category": {...}} or
 * {"group": {...}}. Its items are Pairs of "category" and a PublicCategoryValue or of "group" and
 * a GroupDetailValue.
 */
public class PublicCategoryValue implements Parcelable {

    /**
     * The key of an item object and the first member of each item Pair; writeToParcel casts that
     * member to String.
     */
    private static final String CATEGORY = "category";

    private static final String GROUP = "group";

    private final String mId;
    private final String mTitle;
    private final String mDescription;
    private final String mType;
    private final String mOrder;
    private final String mParent;
    private final String mIcon;
    private final boolean mHasPrize;
    private final boolean mAuthorizedRoot;
    /**
     * True when the JSON had an "items" key, even an empty array.
     */
    private final boolean mChildLoaded;
    /**
     * When true, getNextPage reports "-1" whatever mNextPage holds.
     */
    private final boolean mAllData;
    private final String mNextPage;
    private final RelatedAd mRelatedAd;
    private final List<Pair> mItems;
    private final JSONArray mTopics;

    /**
     * A category made on the device (a topic shown as a category). With isAllData it has no
     * further pages.
     */
    public PublicCategoryValue(String uid, String title, String description, String type, String order,
            String parent, String icon, boolean isChildLoaded, boolean isAllData, String nextPage,
            RelatedAd relatedAd, List<Pair> items) {
        // A category made on the device has no prize, is not an authorized root and has no topics.
        this(uid, title, description, type, order, parent, icon, false, false, isChildLoaded, isAllData,
                nextPage, relatedAd, items, new JSONArray());
    }

    public PublicCategoryValue(JSONObject json) {
        // Missing string fields become "", and a missing related_ad or topics becomes an empty
        // object or array. A next_page of "-1" makes allData true.
        this(json.optString("uid"), json.optString("title"), json.optString("description"),
                json.optString("type"), json.optString("order"), json.optString("parent"), json.optString("icon"),
                json.optBoolean("has_prize"), json.optBoolean("authorized_root"), json.has("items"),
                "-1".equals(json.optString("next_page")), json.optString("next_page"),
                new RelatedAd(json.has("related_ad") ? json.optJSONObject("related_ad") : new JSONObject()),
                items(json.optJSONArray("items")), json.has("topics") ? json.optJSONArray("topics") : new JSONArray());
    }

    private PublicCategoryValue(String uid, String title, String description, String type, String order,
            String parent, String icon, boolean hasPrize, boolean authorizedRoot, boolean childLoaded,
            boolean allData, String nextPage, RelatedAd relatedAd, List<Pair> items, JSONArray topics) {
        mId = uid;
        mTitle = title;
        mDescription = description;
        mType = type;
        mOrder = order;
        mParent = parent;
        mIcon = icon;
        mHasPrize = hasPrize;
        mAuthorizedRoot = authorizedRoot;
        mChildLoaded = childLoaded;
        mAllData = allData;
        mNextPage = nextPage;
        mRelatedAd = relatedAd;
        mItems = items;
        mTopics = topics;
    }

    private static List<Pair> items(JSONArray array) {
        final List<Pair> items = new ArrayList<Pair>();
        for (int i = 0; array != null && i < array.length(); i++) {
            final JSONObject item = array.optJSONObject(i);
            // An item with a "category" key becomes a child category, parsed by this same method
            // and so recursively; every other item is read as a group.
            if (item.has(CATEGORY)) {
                items.add(new Pair<String, Object>(CATEGORY, new PublicCategoryValue(item.optJSONObject(CATEGORY))));
            } else {
                items.add(new Pair<String, Object>(GROUP, new GroupDetailValue(item.optJSONObject(GROUP))));
            }
        }
        return items;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    public String getParent() {
        return mParent;
    }

    public boolean hasPrize() {
        return mHasPrize;
    }

    public boolean isAuthorizedRoot() {
        return mAuthorizedRoot;
    }

    /**
     * The token of the page that follows the items held; "-1" when there is none.
     */
    public String getNextPage() {
        // For example, JSON with next_page "-1" sets allData, so this returns "-1". A device-made
        // category built with isAllData also returns "-1", whatever token it was given.
        return mAllData ? "-1" : mNextPage;
    }

    public List<Pair> getItems() {
        return mItems;
    }

    /**
     * The root category's topics; none for any other category.
     */
    public List<TopicsValue> getTopics() {
        // A new list is built on each call from the stored array, so the caller can change it
        // without changing this value.
        final List<TopicsValue> topics = new ArrayList<TopicsValue>();
        for (int i = 0; i < mTopics.length(); i++) {
            topics.add(new TopicsValue(mTopics.optJSONObject(i)));
        }
        return topics;
    }

    /**
     * An advertisement shown with a category, as the server gives it.
     */
    public static class RelatedAd {

        private final JSONObject mJson;

        public RelatedAd(JSONObject json) {
            mJson = json;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads these ten strings as s[0] to s[9]: nextPage is s[7], the ad JSON s[8] and
        // the topics s[9].
        dest.writeStringArray(new String[] {mId, mTitle, mDescription, mType, mOrder, mParent, mIcon, mNextPage,
                mRelatedAd.mJson.toString(), mTopics.toString()});
        // Read back in this order as b[0] to b[3].
        dest.writeBooleanArray(new boolean[] {mHasPrize, mAuthorizedRoot, mChildLoaded, mAllData});
        dest.writeInt(mItems.size());
        for (Pair item : mItems) {
            dest.writeString((String) item.first);
            // Each item's value must be Parcelable. GroupDetailValue and PublicCategoryValue both
            // are, so nested categories are written recursively.
            dest.writeParcelable((Parcelable) item.second, flags);
        }
    }

    public static final Parcelable.Creator<PublicCategoryValue> CREATOR = new Parcelable.Creator<PublicCategoryValue>() {
        @Override
        public PublicCategoryValue createFromParcel(Parcel source) {
            final String[] s = source.createStringArray();
            final boolean[] b = source.createBooleanArray();
            final List<Pair> items = new ArrayList<Pair>();
            // The item count written before the items drives this loop; a count of 0 gives no
            // items.
            for (int i = source.readInt(); i > 0; i--) {
                final String kind = source.readString();
                // The kind string read first restores each Pair's key, and this class's loader is
                // used to load the item's written class.
                items.add(new Pair<String, Object>(kind, source.readParcelable(PublicCategoryValue.class.getClassLoader())));
            }
            try {
                // The arguments follow the private constructor's order, not the write order:
                // nextPage (s[7]) comes after the four booleans.
                return new PublicCategoryValue(s[0], s[1], s[2], s[3], s[4], s[5], s[6], b[0], b[1], b[2], b[3], s[7],
                        new RelatedAd(new JSONObject(s[8])), items, new JSONArray(s[9]));
            } catch (JSONException e) {
                // The strings came from JSONObject and JSONArray toString, so a parse failure is
                // rethrown as an unchecked exception.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public PublicCategoryValue[] newArray(int size) {
            return new PublicCategoryValue[size];
        }
    };
}
