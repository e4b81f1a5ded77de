/*
 * Lets the user search public groups, optionally within one category, and open a result. Each text
 * change posts a delayed message to a main-thread Handler, which runs searchPublicGroups with the
 * latest text. The request's callback moves to the UI thread and drops stale answers by comparing
 * a sequence number. Current answers go to mOnGetPublicGroupsSearch, which refills
 * SearchResultAdapter. Tapping a row opens that group through CommunityActivity.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melvodor.lobi.libnakamap.PathRoutedActivity;
import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.components.CustomProgressDialog;
import com.melvodor.lobi.libnakamap.components.SearchBox;
import com.melvodor.lobi.libnakamap.components.UIEditText;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.DebugAssert;
import com.melvodor.lobi.libnakamap.utils.Log;
import com.melvodor.lobi.libnakamap.utils.TimeUtil;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that searches public groups as the user types. Each keystroke reschedules one search, and
 * the latest search's response replaces the whole result list.
 */
public class SearchCommunityActivity extends PathRoutedActivity {

    /**
     * Intent extra carrying the category id that scopes the search.
     */
    public static final String EXTRA_GID = "gid";

    public static final String PATH_COMMUNITY_SEARCH = "/community/search";
    public static final String PATH_TUTORIAL_COMMUNITY_SEARCH = "/tutorial_search";

    /**
     * Captured when the activity is created; every search sends this user's token.
     */
    private final UserValue mUserValue = AccountDatastore.getCurrentUser();

    protected static final String TAG = "[search]";

    /**
     * Message code for a pending search. Each keystroke removes the earlier message before
     * posting, so at most one is queued.
     */
    protected static final int SEARCH_PUBLIC_GROUPS = 2000;

    /**
     * Debounce delay in milliseconds before a typed query is sent.
     */
    protected static final long SEARCH_INTERVAL = 200;

    SearchResultAdapter mAdapter;

    private String mCategoryId;

    private CustomProgressDialog mProgress;

    /** The number of searches sent, counted on the UI thread. */
    private int mSearches;

    /**
     * Runs on the main looper, so searchPublicGroups, and with it mSearches, runs only on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        // Time of the previous handled message, used only for the logged gap between searches.
        private long lastTime = System.currentTimeMillis();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long t = System.currentTimeMillis();
            Log.v(TAG, "diff: " + (t - lastTime) + " ms");
            lastTime = t;
            switch (msg.what) {
                case SEARCH_PUBLIC_GROUPS:
                    searchPublicGroups((String) msg.obj);
                    break;
            }
        }

    };

    private final CoreAPI.DefaultAPICallback mOnGetPublicGroupsSearch = new CoreAPI.DefaultAPICallback(this) {

        // Replaces the whole list with this response's groups. The caller is already on the UI
        // thread, and there runOnUiThread runs the action at once.
        public void onSearchResult(final APIRes.GetPublicGroupsSearch result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setItems(result.groupDetails);
                }
            });
        }

        @Override
        public void onResponse(Object o) {
            onSearchResult((APIRes.GetPublicGroupsSearch) o);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        // A missing "gid" extra leaves mCategoryId null, and the search then runs without a
        // category filter.
        mCategoryId = extras.getString(EXTRA_GID);

        setContentView(R.layout.lobi_public_groups_search);

        ActionBar actionBar = (ActionBar) findViewById(R.id.lobi_action_bar);
        DebugAssert.assertNotNull(actionBar);
        ActionBar.BackableContent bc = (ActionBar.BackableContent) actionBar.getContent();
        actionBar.removeAllActionBarButton();
        bc.setText(R.string.lobi_search_public_groups);
        bc.setOnBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SearchBox searchBox = (SearchBox) findViewById(R.id.lobi_search_box);
        UIEditText editText = searchBox.getEditText();
        editText.setOnTextChangedListener(new UIEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(UIEditText editText, CharSequence s, int start, int before,
                    int count) {
                // Reads the box's whole current text rather than the changed range.
                final String text = editText.getText().toString();
                // An empty box returns early, so it neither cancels a pending search nor clears
                // the shown results.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // Example: typing "a", "b", "c" 100 ms apart removes the pending searches for "a"
                // and "ab", so only "abc" is sent, 200 ms after the last keystroke.
                mHandler.removeMessages(SEARCH_PUBLIC_GROUPS);
                Message msg = mHandler.obtainMessage(SEARCH_PUBLIC_GROUPS, text);
                mHandler.sendMessageDelayed(msg, SEARCH_INTERVAL);
            }
        });

        mAdapter = new SearchResultAdapter(this);
        ListView listView = (ListView) findViewById(R.id.lobi_search_friend_list);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupItem item = mAdapter.getItemAt(position);
                if (item != null) {
                    // Removes the stored FROM_CATEGORY_ID value before opening a group found by
                    // search.
                    TransactionDatastore.deleteValue("FROM_CATEGORY_ID");
                    CommunityActivity.openPublicGroup(item.detail, SearchCommunityActivity.this);
                }
            }
        });
    }

    /**
     * Builds the request from the token, the optional category and the query text, and tags it
     * with a sequence number.
     */
    protected void searchPublicGroups(String query) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", mUserValue.getToken());
        if (mCategoryId != null) {
            params.put("category", mCategoryId);
        }
        params.put("q", query);
        // Example: "ab" goes out as search 1 and "abc" as search 2. Whether search 1 answers
        // before or after search 2, 1 no longer equals mSearches (2), so only the "abc" results
        // are shown.
        final int search = ++mSearches;
        CoreAPI.getPublicGroupsSearch(params, new CoreAPI.DefaultAPICallback(this) {
            @Override
            public void onResponse(final Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A search answered after a later one was sent is dropped.
                        if (search == mSearches) {
                            mOnGetPublicGroupsSearch.onResponse(o);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Flat list of GroupItem rows for search results, with no categories, duplicate checks or
     * official badges.
     */
    static final class SearchResultAdapter extends BaseAdapter {

        private final Context context;

        private final LayoutInflater inflater;

        private final List<GroupItem> items = new ArrayList<GroupItem>();

        private final int padding;

        SearchResultAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            Resources res = context.getResources();
            padding = res.getDimensionPixelSize(R.dimen.lobi_padding_low);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public GroupItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Clears and refills in one call, and addItems notifies once, so the list redraws once per
         * response.
         */
        public void setItems(List<GroupDetailValue> detailValues) {
            items.clear();
            addItems(detailValues);
        }

        /**
         * Appends without checking for groups already shown.
         */
        public void addItems(List<GroupDetailValue> detailValues) {
            for (GroupDetailValue gdv : detailValues) {
                items.add(new GroupItem(context, gdv));
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.lobi_group_public_list_item, null);
                GroupViewHolder holder = new GroupViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
            }

            // Same top padding rule as the community list: the first row gets double the base
            // padding, every other row single.
            int paddingTop = (position == 0) ? padding * 2 : padding;
            view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(),
                    view.getPaddingBottom());

            GroupItem item = getItemAt(position);
            bindView(view, item);
            return view;
        }

        private void bindView(View view, GroupItem item) {
            GroupDetailValue value = item.detail;
            // The holder comes from the tag set when the row was inflated, so every view passed
            // here must come from getView.
            GroupViewHolder holder = (GroupViewHolder) view.getTag();

            holder.icon.loadImage(value.getIcon(), 128);
            holder.titleView.setText(item.name);

            holder.timeView.setText(TimeUtil.getLongTime(value.getLastChatAt()));
            holder.memberCountView.setText(String.valueOf(value.getTotalUsers()));
        }
    }
}
