package com.melvodor.lobi.sdk.chat.activity.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.fragment.group.BaseGroupListFragment;
import com.melvodor.lobi.libnakamap.components.ListOverScroller;
import com.melvodor.lobi.libnakamap.components.PullDownOverScrollComponent;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.DatastoreAsyncCallback;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastoreAsync;
import com.melvodor.lobi.libnakamap.net.APISync;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.TutorialUtil;
import com.melvodor.lobi.libnakamap.utils.ViewUtils;
import com.melvodor.lobi.libnakamap.value.CategoryValue;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.chat.activity.group.GroupItem;
import com.melvodor.lobi.sdk.chat.activity.group.GroupListFragment;
import com.melvodor.lobi.sdk.utils.SDKBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The public tab of the group list: the public groups the user has joined, newest chat first,
 * fetched page by page (the second category of the user's group pages) and kept on the device as
 * the "public" category. A tap opens the group as the community does.
 */
public class PublicGroupListFragment extends BaseGroupListFragment {

    private static final int PAGE_SIZE = 20;

    private GroupListFragment.GroupAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        final View view = inflater.inflate(R.layout.lobi_group_list_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.lobi_group_list);
        ViewUtils.hideOverscrollEdge(listView);
        noGroupsView = view.findViewById(R.id.lobi_group_list_no_groups);
        ((TextView) noGroupsView.findViewById(R.id.lobi_group_list_no_groups_friend)).setText(R.string.lobi_no_public_groups);
        overScrollComponent = new PullDownOverScrollComponent(activity);
        listView.addHeaderView(overScrollComponent);
        initPullDownHeader();
        overScroller = new ListOverScroller(listView, overScrollComponent);
        overScroller.setOnSpringBackListener(new ListOverScroller.OnSpringBackListener() {
            @Override
            public void onSpringBack() {
                onPullToRefresh();
            }
        });
        SDKBridge.decorateGroupList(listView, activity, true);
        adapter = new GroupListFragment.GroupAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int index = position - listView.getHeaderViewsCount();
                if (index >= 0) {
                    CommunityActivity.openPublicGroup(adapter.getItemAt(index).group, activity);
                }
            }
        });
        loadGroups(SDKBridge.groupListFragmentShouldLoadFromNetwork(this));
        return view;
    }

    /**
     * Shows the kept groups, then fetches every page; on a failure the kept groups stay.
     */
    @Override
    public void loadGroups(final boolean forceReload) {
        if (forceReload) {
            showProgress();
        }
        final UserValue user = AccountDatastore.getCurrentUser();
        CoreAPI.getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    reloadFromCache();
                    final List<GroupDetailValue> details = new ArrayList<GroupDetailValue>();
                    CategoryValue.Builder category = null;
                    for (int page = 1; ; page++) {
                        final Map<String, String> params = new HashMap<String, String>();
                        params.put("token", user.getToken());
                        params.put("count", String.valueOf(PAGE_SIZE));
                        params.put("page", String.valueOf(page));
                        final CategoryValue received = APISync.getGroupsV3(params).categories.get(1);
                        if (category == null) {
                            category = new CategoryValue.Builder(received);
                        }
                        details.addAll(received.getGroupDetails());
                        if (received.getGroupDetails().size() < PAGE_SIZE) {
                            break;
                        }
                    }
                    category.setGroupDetails(details);
                    TransactionDatastore.setCategory(category.build(), user.getUid());
                    show(user, details);
                } catch (APISync.APISyncException e) {
                    e.printStackTrace();
                } finally {
                    hideProgress();
                }
            }
        });
    }

    @Override
    protected void reloadFromCache() {
        final UserValue user = AccountDatastore.getCurrentUser();
        TransactionDatastoreAsync.getCategory("public", user.getUid(), new DatastoreAsyncCallback() {
            @Override
            public void onResponse(Object category) {
                show(user, ((CategoryValue) category).getGroupDetails());
            }
        });
    }

    /**
     * Shows the user's groups while the user is the current one and the list is on screen.
     */
    private void show(final UserValue user, List<GroupDetailValue> details) {
        final List<GroupItem> items = createGroupItems(activity, convertGroupDetails(details), GroupItem.TYPE_GROUP);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null && user.getUid().equals(AccountDatastore.getCurrentUser().getUid())) {
                    adapter.setGroups(items);
                    noGroupsView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * The hint on the footer's search button, which opens the community.
     */
    public void showCommunityTutorial() {
        if (getActivity() != null) {
            TutorialUtil.TutorialCommunity.build(getActivity()).display();
        }
    }
}
