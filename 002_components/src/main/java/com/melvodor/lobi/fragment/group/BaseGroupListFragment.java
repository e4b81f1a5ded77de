package com.melvodor.lobi.fragment.group;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.melvodor.lobi.libnakamap.components.ListOverScroller;
import com.melvodor.lobi.libnakamap.components.PullDownOverScrollComponent;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.utils.TimeUtil;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.sdk.R;
import com.melvodor.lobi.sdk.chat.activity.group.GroupItem;
import com.melvodor.lobi.sdk.chat.activity.group.GroupListActivity;
import com.melvodor.lobi.ui.fragment.RefreshableFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tab of the group list: a list of groups with a pull-down header that refreshes it from the
 * server. It registers with its GroupListActivity, whose REFRESH broadcast refreshes it.
 */
public abstract class BaseGroupListFragment extends RefreshableFragment {

    /** onReload from the groups kept on the device */
    public static final int RELOAD_FROM_CACHE = 0;

    /** onReload from the server */
    public static final int RELOAD_FROM_NETWORK = 1;

    public Activity activity;

    protected ListView listView;

    protected View noGroupsView;

    protected PullDownOverScrollComponent overScrollComponent;

    protected ListOverScroller overScroller;

    /**
     * Loads the groups from the server; with forceReload the progress shows while it loads.
     */
    public abstract void loadGroups(boolean forceReload);

    /**
     * Shows the groups kept on the device.
     */
    protected abstract void reloadFromCache();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GroupListActivity) {
            ((GroupListActivity) context).registerListener(this);
        }
    }

    @Override
    public void onDetach() {
        if (getActivity() instanceof GroupListActivity) {
            ((GroupListActivity) getActivity()).unregisterListener(this);
        }
        super.onDetach();
    }

    @Override
    public void refresh() {
        onReload(RELOAD_FROM_NETWORK);
    }

    /**
     * The page brought to the front loads its groups again, without the progress.
     */
    @Override
    public void onPageSelected(int position) {
        if (getActivity() != null) {
            loadGroups(false);
        }
    }

    public void onReload(int reloadFrom) {
        if (reloadFrom == RELOAD_FROM_NETWORK) {
            loadGroups(true);
        } else {
            reloadFromCache();
        }
    }

    protected void showProgress() {
        overScrollComponent.setRefreshing(true);
    }

    /**
     * May be called off the UI thread.
     */
    protected void hideProgress() {
        final PullDownOverScrollComponent component = overScrollComponent;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                component.setRefreshing(false);
            }
        });
    }

    /**
     * Shows when the current user's groups were last refreshed by a pull.
     */
    protected void initPullDownHeader() {
        final Object time = TransactionDatastore.getKKValue("LAST_GROUPS_REFRESH_AT", AccountDatastore.getCurrentUser().getUid());
        overScrollComponent.getUpdateTextView().setText(time == null ? "" : getString(R.string.lobi_last, time.toString()));
    }

    /**
     * Reloads from the server and keeps the time as the current user's last refresh.
     */
    protected void onPullToRefresh() {
        TransactionDatastore.setKKValue("LAST_GROUPS_REFRESH_AT", AccountDatastore.getCurrentUser().getUid(),
                TimeUtil.getLongTime(System.currentTimeMillis()));
        initPullDownHeader();
        onReload(RELOAD_FROM_NETWORK);
    }

    /**
     * A GroupItem for each group: of the given type, or TYPE_INVITED_GROUP for a group the user
     * is invited to.
     */
    protected List<GroupItem> createGroupItems(Activity activity, List<GroupDetailValue> groups, String type) {
        final List<GroupItem> items = new ArrayList<GroupItem>();
        for (GroupDetailValue group : groups) {
            items.add(new GroupItem(group, group.isInvited() ? GroupItem.TYPE_INVITED_GROUP : type));
        }
        return items;
    }

    /**
     * The groups with each uid once, the first kept: a group can come on two pages when a chat
     * reorders the list between the pages' requests.
     */
    protected List<GroupDetailValue> convertGroupDetails(List<GroupDetailValue> groups) {
        final Map<String, GroupDetailValue> byUid = new LinkedHashMap<String, GroupDetailValue>();
        for (GroupDetailValue group : groups) {
            if (!byUid.containsKey(group.getUid())) {
                byUid.put(group.getUid(), group);
            }
        }
        return new ArrayList<GroupDetailValue>(byUid.values());
    }
}
