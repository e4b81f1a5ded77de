/*
 * Shows the current user's private groups as a list, with pending invitations placed above joined
 * groups ordered by latest chat. loadGroups first shows the cached "private" category, then pages
 * through the network on the executor, replaces that cached category and posts the result to the
 * UI thread, falling back to the cache on failure. showGroups feeds GroupAdapter, toggles the
 * empty view and stores an unread count. Tapping a joined group opens its chat route; tapping an
 * invitation opens a join dialog, and GetGroupCallback later reaches back through its listener
 * chain to remove that invitation from this adapter.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.fragment.group.BaseGroupListFragment;
import com.melvodor.lobi.libnakamap.components.CustomDialog;
import com.melvodor.lobi.libnakamap.components.FramedImageLoader;
import com.melvodor.lobi.libnakamap.components.ListOverScroller;
import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.components.PullDownOverScrollComponent;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.DatastoreAsyncCallback;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastoreAsync;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.APISync;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.Log;
import com.melvodor.lobi.libnakamap.utils.TimeUtil;
import com.melvodor.lobi.libnakamap.utils.ViewUtils;
import com.melvodor.lobi.libnakamap.value.CategoryValue;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.utils.EmoticonUtil;
import com.melvodor.lobi.sdk.utils.SDKBridge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupListFragment extends BaseGroupListFragment {
	/**
	 * Created in onCreateView before loadGroups runs, because cached and network results both
	 * arrive through showGroups, which calls into it.
	 */
	GroupAdapter adapter;

	public static class GroupAdapter extends BaseAdapter {
		private final Context context;
		private final LayoutInflater inflater;
		/**
		 * The list actually shown, rebuilt by refreshItems from the two source lists below;
		 * positions passed to getView and getItemAt index into this list.
		 */
		private final List<GroupItem> displayItems = new ArrayList<GroupItem>();
		private final List<GroupItem> groupItems = new ArrayList<GroupItem>();
		private final List<GroupItem> invitedItems = new ArrayList<GroupItem>();
		/**
		 * Orders by lastChatAt, newest first: lhs 200 and rhs 100 gives -1, so lhs comes first.
		 * Comparing instead of subtracting avoids overflowing long-to-int results.
		 */
		private final Comparator<GroupItem> sortComparator = new Comparator<GroupItem>() {
			@Override
			public int compare(GroupItem lhs, GroupItem rhs) {
				if (lhs.group.getLastChatAt() < rhs.group.getLastChatAt()) {
					return 1;
				} else if (lhs.group.getLastChatAt() > rhs.group.getLastChatAt()) {
					return -1;
				} else {
					return 0;
				}
			}
		};

		public GroupAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder kept in the tag, so the view lookups run once per
			// inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lobi_group_list_item, null, false);
				convertView.setTag(new GroupItemViewHolder(convertView));
			}
			GroupItem item = getItemAt(position);
			GroupDetailValue value = item.group;
			GroupItemViewHolder holder = (GroupItemViewHolder) convertView.getTag();
			holder.iconView.loadImage(value.getIcon(), 128);
			holder.iconView.setFrame(R.drawable.lobi_frame_list);
			holder.mapIcon.setVisibility(value.isOnline() ? View.VISIBLE : View.GONE);
			holder.titleView.setText(EmoticonUtil.getEmoticonSpannedText(context, value.getName()));
			holder.timeView.setText(TimeUtil.getLongTime(value.getLastChatAt()));
			holder.memberCountView.setText(String.valueOf(value.getTotalUsers()));
			holder.onlineCountView.setText(String.valueOf(value.getOnlineUsers()));
			if (GroupItem.TYPE_GROUP.equals(item.type)) {
				holder.invitedAlertIcon.setVisibility(View.GONE);
				// A joined group counts as unread when its last chat is newer than the item's
				// lastReadAt, e.g. 500 against 400; INVISIBLE keeps the icon's space so rows stay
				// aligned.
				if (value.getLastChatAt() > item.lastReadAt) {
					holder.alertIcon.setVisibility(View.VISIBLE);
					holder.alertIcon.setImageResource(R.drawable.lobi_icn_notice);
				} else {
					holder.alertIcon.setVisibility(View.INVISIBLE);
				}
				holder.baseLayout.setBackgroundResource(R.drawable.lobi_base_list_selector);
			} else if (GroupItem.TYPE_INVITED_GROUP.equals(item.type)) {
				holder.invitedAlertIcon.setVisibility(View.VISIBLE);
				holder.alertIcon.setVisibility(View.GONE);
				holder.invitedAlertIcon.setImageResource(R.drawable.lobi_icn_invite);
				holder.baseLayout.setBackgroundResource(R.drawable.lobi_base_list_invite);
			}
			return convertView;
		}

		/**
		 * Only invitations can be removed; the displayed list is rebuilt only when one was
		 * actually present.
		 */
		public void removeItem(GroupItem item) {
			if (invitedItems.contains(item)) {
				invitedItems.remove(item);
				refreshItems();
			}
		}

		@Override
		public int getCount() {
			return displayItems.size();
		}

		public GroupItem getItemAt(int position) {
			// A negative position gives null, while a position at or beyond the size throws
			// IndexOutOfBoundsException from the list.
			if (position < 0) {
				return null;
			} else {
				return displayItems.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		/**
		 * Invited items and joined groups are both replaced. Only the groups are sorted, and
		 * refreshItems always lists the invited items before them.
		 */
		public void setGroups(Collection<GroupItem> values) {
			groupItems.clear();
			invitedItems.clear();
			// Each value goes to exactly one list by type; any type other than the invited one is
			// treated as a joined group.
			for (GroupItem value : values) {
				(GroupItem.TYPE_INVITED_GROUP.equals(value.type) ? invitedItems : groupItems).add(value);
			}
			Collections.sort(groupItems, sortComparator);
			refreshItems();
		}

		/**
		 * Invitations keep the order in which setGroups received them, followed by the sorted
		 * groups, and observers are notified even when both lists are empty.
		 */
		public void refreshItems() {
			displayItems.clear();
			if (invitedItems != null && invitedItems.size() > 0) {
				displayItems.addAll(invitedItems);
			}
			if (groupItems != null && groupItems.size() > 0) {
				displayItems.addAll(groupItems);
			}
			notifyDataSetChanged();
		}

		/**
		 * Returns the live list, not a copy, so callers see later refreshes.
		 */
		public List<GroupItem> getDisplayItems() {
			return displayItems;
		}
	}

	static final class GroupItemViewHolder {
		final FramedImageLoader iconView;
		final TextView titleView, timeView;
		final TextView memberCountView, onlineCountView;
		final ImageView alertIcon, mapIcon, invitedAlertIcon;
		final LinearLayout baseLayout;

		GroupItemViewHolder(View convertView) {
			iconView = (FramedImageLoader) convertView.findViewById(R.id.lobi_group_list_icon);
			titleView = (TextView) convertView.findViewById(R.id.lobi_group_title);
			memberCountView = (TextView) ViewUtils.findViewById(convertView, R.id.lobi_group_list_member_number);
			onlineCountView = (TextView) ViewUtils.findViewById(convertView, R.id.lobi_group_list_online_number);
			timeView = (TextView) ViewUtils.findViewById(convertView, R.id.lobi_group_list_time);
			alertIcon = (ImageView) ViewUtils.findViewById(convertView, R.id.lobi_group_alert);
			invitedAlertIcon = (ImageView) ViewUtils.findViewById(convertView, R.id.lobi_group_invited_alert);
			View onlineContainer = convertView.findViewById(R.id.lobi_group_list_online_container);
			mapIcon = (ImageView) ViewUtils.findViewById(convertView, R.id.lobi_group_map_ico);
			baseLayout = (LinearLayout) ViewUtils.findViewById(convertView, R.id.lobi_group_list_base);
			// The online-count container is always hidden, so the online number set in getView is
			// never visible.
			onlineContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Converts list positions to adapter positions and routes the tap by item type.
	 */
	static class GroupItemClickListener implements AdapterView.OnItemClickListener {
		final GroupListFragment outer;

		GroupItemClickListener(GroupListFragment outer) {
			this.outer = outer;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.v("[groups list fragment]", "onItemClick: " + position);
			// Header views come before adapter rows: with the pull-down component and the
			// create-group header, position 2 maps to item 0, and taps on headers give a negative
			// value and are ignored here.
			int pos = position - outer.listView.getHeaderViewsCount();
			if (pos < 0) {
				return;
			}
			final GroupDetailValue group = outer.adapter.getItemAt(pos).group;
			final GroupItem item = outer.adapter.getItemAt(pos);
			if (group == null) {
				return;
			}
			if (GroupItem.TYPE_GROUP.equals(outer.adapter.getItemAt(pos).type)) {
				Bundle bundle = new Bundle();
				bundle.putString("path", "/grouplist/chat");
				bundle.putString("streamHost", group.getStreamHost());
				bundle.putString("gid", group.getUid());
				// Joined groups open the chat route directly, keyed by gid and stream host.
				PathRouter.startPath(bundle);
			} else if (GroupItem.TYPE_INVITED_GROUP.equals(outer.adapter.getItemAt(pos).type)) {
				final CustomDialog dialog = CustomDialog.createTextDialog(outer.activity, outer.getString(R.string.lobi_received_an_invitationfrom__single_account, item.inviterName, group.getName()));
				UserValue account = AccountDatastore.getCurrentUser();
				// Joining is delegated to GroupJoinClickListener, which receives this listener,
				// the dialog, the account, the group and the item.
				dialog.setPositiveButton(outer.activity.getString(R.string.lobi_join_short), new GroupJoinClickListener(this, dialog, account,
						group, item));
				// Refusing only closes the dialog, just like cancel; the invitation stays in the
				// list.
				dialog.setNegativeButton(outer.activity.getString(R.string.lobi_refuse_group_invitation), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setCancelButton(outer.activity.getString(android.R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	@Override
	public void loadGroups(final boolean forceReload) {
		final UserValue currentUser = AccountDatastore.getCurrentUser();

		// Without an attached activity nothing is loaded and no progress is shown.
		if (activity == null) {
			return;
		}
		if (forceReload) {
			showProgress();
		}

		CoreAPI.getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				try {
					// The cache is shown first so the list appears while network pages are still
					// loading.
					loadCachedGroups();
					// Pages of 20 are fetched until one comes back short or null: 45 groups take
					// pages 1, 2 and 3 (20, 20, 5), while exactly 40 need a third, empty request
					// to stop.
					int page = 1;
					int count = 20;
					List<GroupDetailValue> details = new ArrayList<GroupDetailValue>();
					CategoryValue.Builder category = null;
					while (true) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", currentUser.getToken());
						params.put("count", String.valueOf(count));
						params.put("page", String.valueOf(page));
						APIRes.GetGroups res = APISync.getGroupsV3(params);
						// The spinner is hidden once the first page has arrived, rather than after
						// the whole loop.
						if (page == 1 && forceReload) {
							hideProgress();
						}
						// The category's other fields come from the first response only; later
						// pages contribute just their group details, and the first category entry
						// of each response is read.
						if (category == null) {
							category = new CategoryValue.Builder(res.categories.get(0));
						}
						List<GroupDetailValue> receivedDetails = res.categories.get(0).getGroupDetails();
						if (null != receivedDetails) {
							details.addAll(receivedDetails);
						}

						if (receivedDetails == null || receivedDetails.size() < count) {
							break;
						} else {
							page += 1;
						}
					}
					category.setGroupDetails(details);
					// The stored "private" category for this user is deleted and rewritten with
					// every fetched page merged together.
					TransactionDatastore.deleteCategories("private", currentUser.getUid());
					TransactionDatastore.setCategory(category.build(), currentUser.getUid());
					final List<GroupItem> groups = createGroupItems(activity, convertGroupDetails(details), GroupItem.TYPE_GROUP);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final UserValue newUser = AccountDatastore.getCurrentUser();
							// Results are dropped if the signed-in account changed while the load
							// ran, so one user's groups are never shown to another.
							if (newUser.getUid().equals(currentUser.getUid())) {
								showGroups(groups);
							}
						}
					});
				} catch (APISync.APISyncException e) {
					e.printStackTrace();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reloadFromCache();
						}
					});
				} finally {
					hideProgress();
				}
			}
		});
	}

	final void showGroups(final List<GroupItem> groups) {
		// Results that arrive after the fragment's view is gone are ignored.
		if (getView() == null) {
			return;
		}
		adapter.setGroups(groups);
		noGroupsView.setVisibility(groups.size() == 0 ? View.VISIBLE : View.GONE);
		// Stops any fade the pull-down listener started, so the visibility just set takes effect
		// at once.
		noGroupsView.clearAnimation();
		updateUnreadCount();
	}

	/**
	 * Counts every displayed item, invitations included, whose last chat is newer than its
	 * lastReadAt, and saves the result off the UI thread; nothing is saved when the list is empty.
	 */
	private void updateUnreadCount() {
		List<GroupItem> items = adapter.getDisplayItems();
		boolean hasUnread = false; // 未読の有無を表す
		int unreadCount = 0;

		if (items.size() > 0) {
			for (GroupItem item : items) {
				if (item.group.getLastChatAt() > item.lastReadAt) {
					hasUnread = true;
					unreadCount++;
				}
			}
			final boolean hasUnreadNow = hasUnread;
			final int unreadCountNow = unreadCount;
			CoreAPI.getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					saveUnreadState(hasUnreadNow, unreadCountNow);
				}
			});
		}
	}

	/**
	 * Stores the count and the current time under the current user's uid; the hasUnread flag is
	 * passed in but not written.
	 */
	private void saveUnreadState(boolean hasUnread, int unreadCount) {
		UserValue currentUser = AccountDatastore.getCurrentUser();
		TransactionDatastore.setKKValue("UNREAD_PRIVATE_CHATS_COUNT", currentUser.getUid(), unreadCount);
		TransactionDatastore.setKKValue("LAST_SEEN_UNREAD_PRIVATE_CHATS_AT", currentUser.getUid(), System.currentTimeMillis());
	}

	@Override
	protected void reloadFromCache() {
		CoreAPI.getExecutorService().submit(new Runnable() {
			public void run() {
				loadCachedGroups();
			}
		});
	}

	/**
	 * Reads the current user's "private" category asynchronously and posts the converted items to
	 * the UI thread, skipping the post when the fragment is detached or no items were produced.
	 */
	final void loadCachedGroups() {
		final UserValue currentUser = AccountDatastore.getCurrentUser();
		TransactionDatastoreAsync.getCategory("private", currentUser.getUid(),
				new DatastoreAsyncCallback() {
			public void onCategoryLoaded(CategoryValue category) {
				final List<GroupItem> groups = createGroupItems(activity, convertGroupDetails(category.getGroupDetails()), GroupItem.TYPE_GROUP);
				if (getActivity() != null && groups != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showGroups(groups);
						}
					});
				}
			}

			public void onResponse(Object result) {
				onCategoryLoaded((CategoryValue) result);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() == null) {
			return null;
		}
		Log.v("nakamap", "onCreateView");
		activity = getActivity();
		View view = inflater.inflate(R.layout.lobi_group_list_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.lobi_group_list);
		ViewUtils.hideOverscrollEdge(listView);
		noGroupsView = view.findViewById(R.id.lobi_group_list_no_groups);
		((TextView) noGroupsView.findViewById(R.id.lobi_group_list_no_groups_friend)).setText(activity.getText(R.string.lobi_sdk_add_friend_button_tutorial));
		// The pull-down component is added as the first header, so it sits above the create-group
		// header and both count in getHeaderViewsCount.
		overScrollComponent = new PullDownOverScrollComponent(getActivity());
		listView.addHeaderView(overScrollComponent);
		initPullDownHeader();
		overScroller = new ListOverScroller(listView, overScrollComponent);
		// Releasing a pull triggers a refresh through onPullToRefresh.
		overScroller.setOnSpringBackListener(new ListOverScroller.OnSpringBackListener() {
			@Override
			public void onSpringBack() {
				onPullToRefresh();
			}
		});

		final Animation showAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		// fillAfter keeps the empty view faded after each animation ends, until showGroups clears
		// it.
		showAnimation.setFillAfter(true);
		final Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		hideAnimation.setFillAfter(true);

		// While the empty view is shown, dragging more than one pixel fades it out and returning
		// fades it back in; expanded tracks which fade ran last so each one starts only once.
		overScroller.setOnPullDownListener(new ListOverScroller.OnPullDownListener() {
			private boolean expanded = true;

			public void onPullDown(int deltaY) {
				// When the empty view is hidden, expanded is cleared so the next small delta fades
				// it in if it has since become visible.
				if (noGroupsView.getVisibility() == View.GONE) {
					expanded = false;
					return;
				}
				if (deltaY > 1) {
					if (expanded) {
						noGroupsView.startAnimation(hideAnimation);
						expanded = false;
					}
				} else {
					if (expanded == false) {
						noGroupsView.startAnimation(showAnimation);
						expanded = true;
					}
				}
			}
		});

		SDKBridge.decorateGroupList(listView, activity, false);

		// header
		View headerCreateGroup = inflater.inflate(R.layout.lobi_group_list_header_item, null);
		((ImageView)headerCreateGroup.findViewById(R.id.lobi_group_list_header_icon)).setImageResource(R.drawable.lobi_icn_btn_addgroup);
		((TextView)headerCreateGroup.findViewById(R.id.lobi_group_list_header_text)).setText(R.string.lobi_create_group);
		headerCreateGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("path", "/new");
				bundle.putBoolean("fromPublicGroups", false);
				PathRouter.startPath(bundle);
			}
		});
		listView.addHeaderView(headerCreateGroup);

		adapter = new GroupAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new GroupItemClickListener(this));
		// The pull-down header shows the last refresh time stored for the current user, or stays
		// blank when none is stored.
		Object time = TransactionDatastore.getKKValue("LAST_GROUPS_REFRESH_AT", AccountDatastore.getCurrentUser().getUid());
		if (time != null) {
			String text = getString(R.string.lobi_last, time.toString());
			overScrollComponent.getUpdateTextView().setText(text);
		} else {
			overScrollComponent.getUpdateTextView().setText("");
		}
		// SDKBridge decides whether this first load shows the progress indicator; either way the
		// network is queried after the cache.
		loadGroups(SDKBridge.groupListFragmentShouldLoadFromNetwork(this));
		return view;
	}

	@Override
	public void onReload(int reloadFrom) {
		super.onReload(reloadFrom);
		// This branch has no body, so a network reload only does what the base class does.
		if (getActivity() != null && reloadFrom == RELOAD_FROM_NETWORK) {
		}
	}
}
