/*
 * Browses a server-provided tree of public community categories and opens the groups found in it.
 * Each level is shown by a CategoryFragment list that replaces the previous one in the fragment
 * container and is added to the back stack, while mCategoryStack records the categories entered so
 * that back navigation can restore the current category and title. Tapping a category either
 * pushes its already loaded children or fetches its subtree, and tapping a group fetches the group
 * and routes to the chat path. The "FROM_CATEGORY_ID" transaction value is set on a category tap,
 * copied into the chat route when a group opens, and deleted when the activity is destroyed.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvodor.lobi.libnakamap.PathRoutedActivity;
import com.melvodor.lobi.libnakamap.collection.Pair;
import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.components.CustomProgressDialog;
import com.melvodor.lobi.libnakamap.components.LobiFragment;
import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.components.SearchBox;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.APISync;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.ChatListUtil;
import com.melvodor.lobi.libnakamap.utils.DebugAssert;
import com.melvodor.lobi.libnakamap.utils.GroupValueUtils;
import com.melvodor.lobi.libnakamap.utils.IntentUtils;
import com.melvodor.lobi.libnakamap.utils.Log;
import com.melvodor.lobi.libnakamap.utils.NotificationUtil;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.GroupInterface;
import com.melvodor.lobi.libnakamap.value.GroupValue;
import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;
import com.melvodor.lobi.libnakamap.value.TopicsValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.activity.ad.AdBaseActivity;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.utils.SDKBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Requests go out through CoreAPI callbacks, and their UI work is moved onto the main thread
 * before it touches views or navigation.
 */
public class CommunityActivity extends PathRoutedActivity {
    /**
     * Intent extra read in onCreate; when it is absent the tree request is sent without a category
     * parameter.
     */
    public static final String EXTRA_CATEGORY_ID = "categoryId";
    /**
     * Intent extra; when true, pressing back on the last stacked category loads the parent
     * category from the server instead of finishing, unless the category is a root.
     */
    public static final String EXTRAS_LOAD_PARENT_VALUE = "loadParentValue";
    /**
     * Every CategoryFragment is committed under this one tag, so enterCategory finds the fragment
     * that most recently replaced the container.
     */
    public static final String FRAGMENT_TAG = "community:category";
    protected static final String CATEGORY_DATA = "Data";

    public static final String TAG = "[community]";

    private ActionBar.BackableContent mActionBarContent;

    /**
     * Category whose title is shown and whose id scopes a search; it stays null until the first
     * tree response, and while null the search tap does nothing and back finishes.
     */
    private PublicCategoryValue mCurrentCategory;
    /**
     * Copied from EXTRAS_LOAD_PARENT_VALUE and selects which branch of onBackPressed runs.
     */
    private boolean mLoadParentValue;

    protected static final String CATEGORY = "Category";
    public static final String TYPE = "type";
    public static final String PUBLIC = "Public";
    public static final String PATH_COMMUNITY = "/community";


    /**
     * Raw list of PublicCategoryValue in the order entered, with the current category last;
     * enterCategory appends and onBackPressed removes the last one when it pops a fragment.
     */
    private ArrayList mCategoryStack = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A URI-launched intent is forwarded to the tree screen through IntentUtils and this
        // instance finishes before any layout is set.
        if (uri != null) {
            finish();
            IntentUtils.startPublicGroupsTree(this, uri);
            return;
        }

        setContentView(R.layout.lobi_community_activity);
        // action bar
        ActionBar actionBar = (ActionBar) findViewById(R.id.lobi_action_bar);
        DebugAssert.assertNotNull(actionBar);
        // The action bar's content is expected to be a BackableContent; its text later shows the
        // category title.
        mActionBarContent = (ActionBar.BackableContent) actionBar.getContent();
        // The on-screen back button goes through onBackPressed so the category stack is kept in
        // step with the fragment back stack.
        mActionBarContent.setOnBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        NotificationUtil.setupActionBarNotifications(this, actionBar);
        NotificationUtil.getNotifications(this, actionBar);
        SearchBox searchBox = (SearchBox)findViewById(R.id.lobi_search_box);
        // The field is not focusable, so it only acts as a button: a tap starts the search path
        // for the current category instead of accepting typed text.
        searchBox.getEditText().setFocusable(false);
        searchBox.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublicCategoryValue category = mCurrentCategory;
                // Before the first tree response there is no category id to scope the search to,
                // so the tap is ignored.
                if (category == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("path", "/community/search");
                bundle.putString("gid", category.getId());
                PathRouter.startPath(bundle);
            }
        });

        // build category list
        Bundle extras = getIntent().getExtras();
        // getExtras is used without a null check, so the launching intent must carry an extras
        // bundle.
        mLoadParentValue = extras.getBoolean(EXTRAS_LOAD_PARENT_VALUE, false);

        String categoryId = extras.getString(EXTRA_CATEGORY_ID);
        loadPublicGroupsTree(categoryId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // GroupJoinCallback copies this value into the chat route, so it is removed once the
        // browser closes.
        TransactionDatastore.deleteValue("FROM_CATEGORY_ID");
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Sends the current user's token plus the optional category id, shows a loading dialog that is
     * handed to the callback, and on success PublicGroupsTreeCallback passes the returned category
     * to enterCategory with reusableFragment set to true.
     */
    private void loadPublicGroupsTree(String categoryId) {
        Map params = new HashMap();
        UserValue userValue = AccountDatastore.getCurrentUser();
        params.put("token", userValue.getToken());
        if (categoryId != null) {
            params.put("category", categoryId);
        }

        CustomProgressDialog progress = new CustomProgressDialog(this);
        progress.setMessage(getString(R.string.lobi_loading_loading));
        progress.show();

        PublicGroupsTreeCallback cb = new PublicGroupsTreeCallback(this);
        cb.setProgress(progress);

        // create category fragment.
        createFragment(null);
        CoreAPI.getPublicGroupsTree(params, cb);
    }

    /**
     * Does nothing when context is null; otherwise shows a cancelable loading dialog and requests
     * the group by uid, and GroupJoinCallback merges the reply into groupDetailValue and routes to
     * the chat screen.
     */
    public static void openPublicGroup(GroupDetailValue groupDetailValue,
            Context context) {
        if (context != null) {
            CustomProgressDialog dialog = new CustomProgressDialog(context);
            dialog.setMessage(context.getString(R.string.lobi_loading_loading));
            dialog.setCancelable(true);
            dialog.show();

            Map params = new HashMap();
            UserValue user = AccountDatastore.getCurrentUser();
            params.put("token", user.getToken());
            params.put("uid", groupDetailValue.getUid());
            GroupJoinCallback cb = new GroupJoinCallback(context,
                    groupDetailValue);
            cb.setProgressDialog(dialog);
            CoreAPI.getGroup(params, cb);
        }
    }

    /**
     * Picks either one random "group" topic or two random "groups" /
     * "ad_communities" topics, depending on what is available.
     */
    @SuppressWarnings("unchecked")
    public static List chooseTopics(List topics) {
        List groupTopics = new ArrayList();
        List groupsTopics = new ArrayList();
        List chosen = new ArrayList();
        // Topics of any other type are ignored; "groups" and "ad_communities" share one pool.
        for (TopicsValue topic : (List<TopicsValue>) topics) {
            if ("group".equals(topic.getType())) {
                groupTopics.add(topic);
            } else if ("groups".equals(topic.getType())
                    || "ad_communities".equals(topic.getType())) {
                groupsTopics.add(topic);
            }
        }
        // One "group" topic is enough for pattern 1, but pattern 2 needs at least two topics from
        // the other pool, so a pool of one such topic counts as unavailable.
        boolean hasGroup = groupTopics.size() >= 1;
        boolean hasGroups = groupsTopics.size() >= 2;
        int pattern;
        if (hasGroup && hasGroups) {
            // Math.random() lies in [0, 1), so the value lies in [1, 3) and the cast gives 1 or 2
            // with equal chance; for example 0.7 gives 2.4, which becomes 2.
            pattern = (int) (Math.random() * 2.0 + 1.0);
        } else if (hasGroups) {
            pattern = 2;
        } else if (hasGroup) {
            pattern = 1;
        } else {
            return chosen;
        }
        if (pattern == 1) {
            // Shuffling the local lists and taking the head gives a random pick without repeats;
            // for pattern 2 the two picks are distinct topics.
            Collections.shuffle(groupTopics);
            chosen.add(groupTopics.get(0));
        } else if (pattern == 2) {
            Collections.shuffle(groupsTopics);
            chosen.add(groupsTopics.get(0));
            chosen.add(groupsTopics.get(1));
        }
        return chosen;
    }

    /**
     * Shows one category's items through CommunityListAdapter, adds at most one header chosen from
     * the first item, and pages in more groups when the user scrolls to the end of a group list.
     */
    public static class CategoryFragment extends LobiFragment {
        private PublicCategoryValue category;
        private ListView listView;
        /**
         * Set by any non-idle scroll state and cleared when a page request starts, so reaching the
         * end again only requests another page after the user scrolls.
         */
        private boolean hasScrolled = false;
        /**
         * Footer height recorded from its layout params on the first end-of-list hit; a height of
         * 1 marks the footer as hidden, and this value is restored when it is shown again.
         */
        private int footerHeight = 0;
        private ListView getListView() {
            return listView;
        }
        private void setListView(ListView listView) {
            this.listView = listView;
        }
        CommunityListAdapter mAdapter;
        View footView;
        /**
         * The category may be null, as loadPublicGroupsTree passes; it is stored under the key
         * that onCreateView reads back.
         */
        public static final CategoryFragment newInstance(PublicCategoryValue category) {
            CategoryFragment instance = new CategoryFragment();
            Bundle args = new Bundle();
            args.putParcelable("ARGS_PUBLIC_CATEGORY", category);
            instance.setArguments(args);
            return instance;
        }

        public PublicCategoryValue getCategory() {
            return category;
        }

        public View getFooter() {
            return footView;
        }

        /**
         * showCategory uses listView and mAdapter, so this may only be called after onCreateView
         * has run.
         */
        public void setCategory(PublicCategoryValue category) {
            showCategory(category);
        }

        private void loadAnalyticsToken(final String uid) {
            // APISync blocks, so the call runs on its own single-thread executor and not on the UI
            // thread. A new executor is created for every call, and its thread ends after it.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", AccountDatastore.getCurrentUser()
                            .getToken());
                    params.put("uid", uid);
                    params.put("count", "1");
                    params.put("members_count", "1");

                    APIRes.GetGroupV2 groupv2 = null;
                    try {
                        // Only one group and one member are requested, since only the group's join
                        // conditions are used below.
                        groupv2 = APISync.getGroupV2(params);
                    } catch (APISync.APISyncException e) {
                        e.printStackTrace();
                        return;
                    }

                    // The returned token is not kept here; the call is made only for what
                    // ChatListUtil does with it.
                    ChatListUtil.getAnalyticsToken(groupv2.group
                            .getJoinConditions());
                }
            });
            executor.shutdown();
        }

        private void addTopicsHeader(ListView listView) {
            LayoutInflater inflater = LayoutInflater.from(listView.getContext());
            // The topics header view is built by SDKBridge for this fragment.
            View headerView = SDKBridge.communityGetTopics(this, inflater);
            listView.addHeaderView(headerView);
        }

        private void addPrizeHeader(ListView listView) {
            LayoutInflater inflater = LayoutInflater.from(listView.getContext());
            View headerView = inflater.inflate(
                    R.layout.lobi_prize_groups_header, null);
            listView.addHeaderView(headerView);
        }

        private void addAuthorizedRootHeader(ListView listView) {
            LayoutInflater inflater = LayoutInflater.from(listView.getContext());
            View headerView = inflater.inflate(
                    R.layout.lobi_authorized_root_header, null);
            View btn = headerView
                    .findViewById(R.id.lobi_authorized_root_header_btn);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the "/ad_prize_groups" screen from the menu.
                    AdBaseActivity.startFromMenu("/ad_prize_groups");
                }
            });
            listView.addHeaderView(headerView);
        }

        /**
         * The adapter is cleared before the items are set, so the list shows only the given
         * category's items.
         */
        private void refreshItems() {
            mAdapter.clear();
            mAdapter.setItems(category.getItems());
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Stores the category, refills the adapter, installs the paging listener and a header
         * where they apply, and then sets the adapter and the pager's next page.
         */
        private void showCategory(PublicCategoryValue category) {
            this.category = category;
            refreshItems();

            AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view,
                        int scrollState) {
                    // Once set, it stays true until a page load is started below.
                    hasScrolled = hasScrolled || scrollState != SCROLL_STATE_IDLE;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    // True when the last row, the footer included, is on screen; for example,
                    // first visible 10 plus 5 visible rows equals a total of 15.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        if (hasScrolled) {
                            // With a category, a page request is started only when loadNextPage
                            // returns true; with no category, the footer is shown without a
                            // request.
                            if (CategoryFragment.this.category == null
                                    || pager.loadNextPage(CategoryFragment.this.category.getId())) {
                                AbsListView.LayoutParams params = (AbsListView.LayoutParams) footView.getLayoutParams();
                                if (params != null) {
                                    // Height 1 is the hidden marker set by hideFooter and
                                    // createFragment, so the recorded height is restored; any
                                    // other height is recorded as the one to restore later.
                                    if (params.height == 1) {
                                        // show.
                                        params.height = footerHeight;
                                        footView.setLayoutParams(params);
                                    } else {
                                        footerHeight = params.height;
                                        Log.v(TAG,
                                                "footer parent: "
                                                        + footView.getParent());
                                    }
                                }
                                // Requires a fresh scroll before the next page request.
                                hasScrolled = false;
                                footView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            };

            ListView listView = getListView();

            // The do/while(false) lets a detached fragment break out before header setup while
            // still reaching setAdapter below.
            do {
                if (getActivity() == null) {
                    break;
                }
                // Items are Pair(type, value), and only the first item's type decides whether this
                // is a group list.
                if (category.getItems().size() > 0) {
                    final boolean isItemGroup = "group"
                            .equals(((Pair) category.getItems().get(0)).first);

                    if (isItemGroup) {
                        GroupDetailValue gp = (GroupDetailValue) ((Pair) category
                                .getItems().get(0)).second;

                        // An authorized group at the head of the list triggers the background
                        // join-conditions fetch.
                        if (gp.isAuthorized()) {
                            loadAnalyticsToken(gp.getUid());
                        }

                        // Only group lists get the paging listener; category lists are shown
                        // without paging.
                        listView.setOnScrollListener(listener);
                    }

                    // At most one header is added: topics for a root category list, prize for a
                    // group list with a prize, and the authorized-root button for other category
                    // lists.
                    if (!isItemGroup && "root".equals(category.getType())) {
                        addTopicsHeader(listView);
                    } else if (isItemGroup && category.hasPrize()) {
                        addPrizeHeader(listView);
                    } else if (!isItemGroup && category.isAuthorizedRoot()) {
                        addAuthorizedRootHeader(listView);
                    }
                }
            } while (false);

            // Headers are added before setAdapter, which older Android versions require for
            // addHeaderView.
            listView.setAdapter(mAdapter);

            // Seeds the pager with the category's next page so the first end-of-list hit requests
            // it.
            pager.setPage(this.category.getNextPage());
        }

        /**
         * Callbacks may arrive off the main thread, so each one posts its view work with
         * runOnUiThread; a loaded page hides the footer and passes the new category's items to the
         * adapter, and either error only hides the footer.
         */
        final PublicGroupsTreeLoader pager = new PublicGroupsTreeLoader(
                new CoreAPI.DefaultAPICallback(null) {

                    public void onTreeLoaded(final APIRes.GetPublicGroupsTree res) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                hideFooter();
                                mAdapter.setItems(res.publicCategory.getItems());
                            }
                        });
                    }

                    @Override
                    public void onError(int statusCode, String description) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                hideFooter();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                hideFooter();
                            }
                        });
                    }

                    // GONE removes the footer's content, and height 1 leaves the marker that
                    // onScroll checks before restoring footerHeight.
                    void hideFooter() {
                        AbsListView.LayoutParams params = (AbsListView.LayoutParams) footView.getLayoutParams();
                        if (params == null) {
                            params = new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT,
                                    AbsListView.LayoutParams.WRAP_CONTENT);
                        }
                        footView.setVisibility(View.GONE);
                        params.height = 1; // NOTE: 隐藏footView
                        footView.setLayoutParams(params);
                    }

                    @Override
                    public void onResponse(Object res) {
                        // The response is cast to the tree type, so this callback only serves
                        // public-groups-tree requests.
                        onTreeLoaded((APIRes.GetPublicGroupsTree) res);
                    }
                });

        @SuppressWarnings("unchecked")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            final FragmentActivity activity = getActivity();
            final ListView listView = (ListView) inflater.inflate(
                    R.layout.lobi_community_activity_list, null);

            mAdapter = new CommunityListAdapter(activity);
            // The footer starts hidden and is added before the adapter is set; it becomes visible
            // only when a page request starts.
            footView = inflater.inflate(R.layout.lobi_loading_footer, null);
            footView.setVisibility(View.GONE);
            footView.setBackgroundResource(R.drawable.lobi_bg_light_repeat);
            listView.addFooterView(footView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView adapter, View v,
                        int position, long id) {
                    // Header rows come first in ListView positions, so they are subtracted; for
                    // example, with one header a tap at position 3 is adapter item 2, and taps on
                    // the header give a negative index and are ignored.
                    position = position - listView.getHeaderViewsCount();
                    if (position < 0) {
                        return;
                    }

                    Pair itemPair = mAdapter.getItemAt(position);
                    Object itemType = itemPair.first;
                    if ("category".equals(itemType)) {
                        PublicCategoryValue selectedCategory = (PublicCategoryValue) itemPair.second;
                        CommunityActivity communityActivity = (CommunityActivity) getActivity();
                        // Recorded before navigating so that a group opened further down this
                        // branch routes to chat with the category id.
                        TransactionDatastore.setValue("FROM_CATEGORY_ID",
                                selectedCategory.getId());
                        // Children that are already loaded and carry an icon are shown locally in
                        // a new fragment; otherwise the subtree is fetched, which replaces the
                        // fragment and calls enterCategory when it arrives.
                        if (selectedCategory.getItems() != null
                                && selectedCategory.getItems().size() > 0) {
                            if (communityActivity.canDisplayChildIcon(selectedCategory)) {
                                // The new fragment reads the category from its arguments in
                                // onCreateView, so enterCategory is called with false and only
                                // pushes the stack and updates the title.
                                communityActivity.createFragment(selectedCategory);
                                communityActivity.enterCategory(selectedCategory, false);
                            } else {
                                communityActivity.loadPublicGroupsTree(selectedCategory
                                        .getId());
                            }
                        } else {
                            communityActivity.loadPublicGroupsTree(selectedCategory
                                    .getId());
                        }
                    } else if ("group".equals(itemType)) {
                        // Group rows hold a GroupItem, whose detail is what openPublicGroup sends.
                        final GroupItem selectedGroup = (GroupItem) itemPair.second;
                        if (selectedGroup != null) {
                            CommunityActivity
                                    .openPublicGroup(selectedGroup.detail, activity);
                        }
                    }
                }
            });

            setListView(listView);

            Bundle args = getArguments();
            // Arguments win; otherwise the category that setCategory stored earlier is used, so a
            // view recreated from the back stack shows its category again.
            PublicCategoryValue restoreState = args.getParcelable("ARGS_PUBLIC_CATEGORY") != null ? args
                    .getParcelable("ARGS_PUBLIC_CATEGORY") : getCategory();
            if (restoreState != null) {
                showCategory(restoreState);
            }
            return listView;
        }
    }

    /**
     * On success, fills the fragment created by loadPublicGroupsTree through enterCategory on the
     * main thread; on a status error, it logs and runs the activity's back logic.
     */
    private static final class PublicGroupsTreeCallback extends
            CoreAPI.DefaultAPICallback {
        private final CommunityActivity mActivity;

        public PublicGroupsTreeCallback(CommunityActivity activity) {
            super(activity);
            mActivity = activity;
        }

        public void onTreeLoaded(final APIRes.GetPublicGroupsTree res) {
            // The base callback gets the response before the category is entered.
            super.onResponse(res);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.enterCategory(res.publicCategory, true);
                }
            });
        }

        @Override
        public void onError(int statusCode, String description) {
            Log.w(TAG, "onError: " + statusCode + " " + description);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Back runs on the main thread; if no category has been entered yet,
                    // mCurrentCategory is null and the activity finishes.
                    mActivity.onBackPressed();
                }
            });
        }

        @Override
        public void onResponse(Object res) {
            onTreeLoaded((APIRes.GetPublicGroupsTree) res);
        }

    }

    /**
     * Merges a fetched group into the tapped group's detail, stores it, and starts the chat path;
     * a Handler bound to the main looper posts the UI steps from whatever thread delivers the
     * response.
     */
    private static final class GroupJoinCallback extends
            CoreAPI.DefaultAPICallback {
        private final Handler handler = new Handler(Looper.getMainLooper());
        public GroupDetailValue groupDetail;
        public CustomProgressDialog progressDialog;

        public GroupJoinCallback(Context context, GroupDetailValue groupDetail) {
            super(context);
            this.groupDetail = groupDetail;
        }

        /**
         * The dialog is kept for dismissal in onGroupLoaded and is also passed to the base
         * callback's setProgress.
         */
        public void setProgressDialog(CustomProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
            setProgress(progressDialog);
        }

        public void onGroupLoaded(APIRes.GetGroup res) {
            GroupValue group = res.group;
            UserValue user = AccountDatastore.getCurrentUser();
            final GroupDetailValue groupDetail = GroupValueUtils
                    .updateGroupDetailValue(this.groupDetail, group);

            // When updateGroupDetailValue returns null, nothing further happens here.
            if (groupDetail != null) {
                AccountDatastore.setCurrentUser(user);
                // The merged detail is stored under the current user's uid before the chat path
                // starts.
                TransactionDatastore.setGroupDetail(groupDetail, user.getUid());
                final Bundle args = new Bundle();
                args.putString("path", "/grouplist/chat");
                args.putString("gid", groupDetail.getUid());
                args.putString("type", PUBLIC);
                args.putString("streamHost",
                        groupDetail.getStreamHost());
                String categoryId = (String) TransactionDatastore
                        .getValue("FROM_CATEGORY_ID");
                // The category id is added only when a category tap set it and onDestroy has not
                // yet deleted it.
                if (categoryId != null) {
                    args.putString("EXTRA_CATEGORY_ID", categoryId);
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog is dismissed before routing, and both steps run on the main
                        // thread.
                        progressDialog.dismiss();
                        PathRouter.startPath(args);
                    }
                });
            }
        }

        @Override
        public void onResponse(Object res) {
            onGroupLoaded((APIRes.GetGroup) res);
        }
    }

    /**
     * Replaces the container with a new fragment under FRAGMENT_TAG, adds the change to the back
     * stack so that a back press returns to the previous level, and slides in from the right and
     * back out to the right.
     */
    public void createFragment(PublicCategoryValue category) {
        CategoryFragment fragment = CategoryFragment.newInstance(category);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.lobi_slide_in_right, R.anim.lobi_slide_out_left,
                        R.anim.lobi_slide_in_left, R.anim.lobi_slide_out_right)
                .replace(R.id.lobi_fragment_container, fragment, FRAGMENT_TAG)
                .addToBackStack(null).commit();
        View footer = fragment.getFooter();
        if (footer != null) {
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) footer.getLayoutParams();
            if (params == null) {
                params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
            }
            footer.setVisibility(View.GONE);
            params.height = 1; // NOTE: 隐藏footView
            footer.setLayoutParams(params);
        }
    }

    /**
     * Builds a synthetic "group" category from a topic: each of the topic's groups becomes a
     * Pair("group", value) item, uid, parent and icon are empty, order is "-1", and the children
     * are marked loaded and complete.
     */
    public PublicCategoryValue convertTopicValue(TopicsValue topicsValue) {
        String uid = "";
        String title = topicsValue.getTitle();
        String description = topicsValue.getDescription();
        String type = "group";
        String order = "-1";
        String parent = "";
        String icon = "";
        List items = new ArrayList();
        List<GroupDetailValue> groups = topicsValue.getGroups();
        for (GroupDetailValue value : groups) {
            items.add(new Pair("group", value));
        }
        boolean isChildLoaded = true;
        boolean isAllData = true;
        PublicCategoryValue.RelatedAd relatedAd = new PublicCategoryValue.RelatedAd(
                new JSONObject());
        // Since the first item is typed "group", showCategory treats the result as a group list
        // and installs the paging listener.
        return new PublicCategoryValue(uid,
                title, description, type, order, parent, icon, isChildLoaded,
                isAllData, null, relatedAd, items);
    }

    private void setActionBarTitle(String title) {
        mActionBarContent.setText(title);
    }

    /**
     * With reusableFragment, the category is pushed into the tagged fragment; in every case it is
     * appended to the stack and becomes current.
     */
    public void enterCategory(PublicCategoryValue category,
                              boolean reusableFragment) {
        if (reusableFragment) {
            CategoryFragment fragment = (CategoryFragment) getSupportFragmentManager()
                    .findFragmentByTag(FRAGMENT_TAG);
            if (fragment != null) {
                fragment.setCategory(category);
            }
        }
        mCategoryStack.add(category);
        storeCurrentCategory(category);
    }

    private void storeCurrentCategory(PublicCategoryValue category) {

        // A null category leaves the current one as it is.
        if (category != null) {
            mCurrentCategory = category;
            // An empty title leaves the previous action bar text in place.
            if (!mCurrentCategory.getTitle().equals("")) {
                setActionBarTitle(category.getTitle());
            }
        }
    }

    /**
     * Without parent loading, a stack of [A, B] pops B's fragment, drops B and makes A current
     * again, while a single entry finishes; with parent loading, a root category finishes, a
     * deeper stack pops the same way, and a last entry with a parent fetches the parent tree.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentCategory == null) {
            finish();
        } else if (!mLoadParentValue) {
            if (mCategoryStack.size() > 1) {
                super.onBackPressed();
                mCategoryStack.remove(mCategoryStack
                        .size() - 1);
                storeCurrentCategory((PublicCategoryValue) mCategoryStack
                        .get(mCategoryStack.size() - 1));
            } else {
                finish();
            }
        } else {
            String parent = mCurrentCategory.getParent();
            if ("root".equals(mCurrentCategory
                    .getType())) {
                finish();
            } else if (mCategoryStack.size() > 1) {
                super.onBackPressed();
                mCategoryStack.remove(mCategoryStack.size() - 1);
                storeCurrentCategory((PublicCategoryValue) mCategoryStack
                        .get(mCategoryStack.size() - 1));
            } else if (TextUtils.isEmpty(parent) || "-1".equals(parent)) {
                Log.i(TAG, "parent value is empty!");
                finish();
            } else {
                storeCurrentCategory(null);
                // The stack is cleared and the current fragment is popped, and then
                // loadPublicGroupsTree pushes a fresh fragment and enterCategory makes the parent
                // current when it loads.
                mCategoryStack.clear();
                getSupportFragmentManager().popBackStack();
                loadPublicGroupsTree(parent);
            }
        }

    }

    /**
     * Returns true only when the first child's icon is non-empty; the items list must be non-null,
     * and the first child's value must be a GroupInterface.
     */
    private boolean canDisplayChildIcon(PublicCategoryValue category) {
        if (category == null) {
            return false;
        }

        final List childItems = category.getItems();
        if (childItems.size() == 0) {
            return false;
        }

        final Object values = ((Pair) childItems.get(0)).second;
        String childIcon = ((GroupInterface) values).getIcon();
        return !TextUtils.isEmpty(childIcon);
    }
}
