/*
 * An activity that shows two pages of group lists in a pager under a tab strip: the private list
 * at index 0 and the public list at index 1. It also holds an action bar showing the account name,
 * a notification button and a close button, plus a menu drawer and a popup for switching accounts.
 * onCreate builds the views and then sets up the pager, pages, footer and start page.
 * onAccountChange repeats most of that setup when the account popup or a local broadcast reports a
 * new account. TutorialUtil flags drive a popular-group dialog followed by a chain of three hints.
 * Fragments register their tags so an ACTION_REFRESH broadcast can refresh them.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvodor.lobi.ui.fragment.RefreshableFragment;
import com.melvodor.lobi.libnakamap.PathRoutedActivity;
import com.melvodor.lobi.libnakamap.cache.CacheManager;
import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.components.AdComponent;
import com.melvodor.lobi.libnakamap.components.CustomDialog;
import com.melvodor.lobi.libnakamap.components.CustomProgressDialog;
import com.melvodor.lobi.libnakamap.components.FixedTab;
import com.melvodor.lobi.libnakamap.components.InterceptableViewPager;
import com.melvodor.lobi.libnakamap.components.ListPopupWindow;
import com.melvodor.lobi.libnakamap.components.ListRow;
import com.melvodor.lobi.libnakamap.components.MenuDrawer;
import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.components.PathRouterEventReceiver;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.utils.AdManager;
import com.melvodor.lobi.libnakamap.utils.DebugAssert;
import com.melvodor.lobi.libnakamap.utils.Log;
import com.melvodor.lobi.libnakamap.utils.NakamapBroadcastManager;
import com.melvodor.lobi.libnakamap.utils.NotificationUtil;
import com.melvodor.lobi.libnakamap.utils.TutorialUtil;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.activity.group.sdk.UserAccountAdapter;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.chat.activity.community.PublicGroupListFragment;
import com.melvodor.lobi.sdk.service.chat.GroupEventManager;
import com.melvodor.lobi.sdk.utils.SDKBridge;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends PathRoutedActivity {

    private static final String[] PAGE_NAME = new String[]{"private_group", "public_group"};
    /**
     * These pager indexes must match the order in which initGroupPager adds fragments:
     * GroupListFragment first, then PublicGroupListFragment.
     */
    public static final int PAGE_PRIVATE_GROUP = 0;
    public static final int PAGE_PUBLIC_GROUP  = 1;

    public static final String ON_ACCEPT_TERMS_OF_USE = "onAcceptTermsOfUse";

    /**
     * When this launch extra is true, onCreate loads from the network even for the default
     * account.
     */
    public static final String EXTRA_AFTER_SIGNUP = "after_signup";

    /** 起動時に通知画面を開くかどうかを表すフラグ */
    public static final String EXTRA_OPEN_NOTIFICATION = "open_notification";

    /**
     * A parcelable UserValue. For the default account, when it is present and the account-change
     * hint flag is unset, showTutorialWindow only sets that flag and leaves the page alone.
     */
    public static final String EXTRA_AUTO_BIND_USER = "auto_bind_user";

    /** 起動時にプライベートグループタブを表示するかどうかを表すフラグ */
    public static final String EXTRA_OPEN_PRIVATE_TAB = "open_private_tab";

    public static final String PATH_GROUP_LIST = "/grouplist";

    /**
     * A local broadcast handled by mBroadcastReceiver, which calls refresh() on every registered
     * fragment tag.
     */
    public static final String ACTION_REFRESH = "com.melvodor.lobi.libnakamap.activity.group.REFRESH";
    /**
     * Built from the class name, giving
     * "com.melvodor.lobi.sdk.chat.activity.group.GroupListActivity.GROUP_LIST_REFRESHED"; renaming or
     * moving the class changes the action string.
     */
    public static final String GROUP_LIST_REFRESHED =
            GroupListActivity.class.getCanonicalName() + ".GROUP_LIST_REFRESHED";

    InterceptableViewPager mViewPager;
    ListPopupWindow   mUserAccountPopupWindow;
    DrawerLayout      mDrawerLayout;
    ActionBar.SelectAccountContent mActionBarContent;
    ActionBar.TextButton        mNotificationActionBarButton;
    private CustomProgressDialog mProgressDialog;
    private ActionBar mActionBar;
    /**
     * Exposed through shouldLoadFromNetwork(). onCreate sets it from the signup extra or from a
     * non-default account, and onAccountChange forces it to true.
     */
    private boolean mShouldLoadFromNetwork = true;
    UserValue mUser;
    Context mContext;
    /**
     * Updated only in the pager's onPageSelected. initGroupPager reads it for footer visibility,
     * and the last hint reads it to decide whether to show the community tutorial.
     */
    private int mPage;
    GroupPagerAdapter mAdapter;
    /**
     * A raw list of fragment tags. A fragment registered twice gets refreshed twice, and a single
     * unregister removes only one of its entries.
     */
    private ArrayList mFragmentTagList = new ArrayList();
    /**
     * Set from the launch extra. getNotificationsFromServer clears it after opening the popup
     * once, so later resumes do not reopen it.
     */
    private boolean mOpenNotification;
    /**
     * Set while the popular-group dialog is up, and cleared in its dismiss listener.
     * startIntroductionHintChain checks it so the hints do not start on top of the dialog.
     */
    private boolean mPopularGroupDialogShowing;
    /**
     * Set when the hint chain starts and cleared only when the last hint is dismissed, so a second
     * chain cannot start while one is running.
     */
    private boolean mHintChainShowing;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mPathRouterEventReceiver is a field initializer, so it already exists when it is passed
        // to the base activity here.
        super.onCreate(savedInstanceState, mPathRouterEventReceiver);

        setContentView(R.layout.lobi_group_list_activity);

        mUser = AccountDatastore.getCurrentUser();

        mActionBar = (ActionBar) findViewById(R.id.lobi_action_bar);
        DebugAssert.assertNotNull(mActionBar);
        mActionBarContent = (ActionBar.SelectAccountContent)mActionBar.getContent();
        mContext           = this;

        final UserAccountAdapter userAccountAdapter = new UserAccountAdapter(this);
        userAccountAdapter.load();
        // The listener only ever shows the notice mark. A later false result does not hide it.
        userAccountAdapter.setOnHasUnreadListener(new UserAccountAdapter.OnHasUnread() {

            @Override
            public void onHasUnread(boolean hasUnread) {
                if (hasUnread) {
                    mActionBarContent.setNoticeVisibility(View.VISIBLE);
                }
            }

        });

        SDKBridge.setBackButtonForSDK(this, mActionBar);

        mDrawerLayout = MenuDrawer.setMenuDrawer(this,
                (DrawerLayout) findViewById(R.id.drawer_layout),
                (ViewGroup)findViewById(R.id.content_frame));

        final Context context = mContext;
        mUserAccountPopupWindow = new ListPopupWindow(this);
        mUserAccountPopupWindow.setLayoutId(R.layout.lobi_main_popup_menu);
        final Resources resources = getResources();

        final View footer = LayoutInflater.from(context).inflate(
                R.layout.lobi_group_user_accounts_list_footer, null, false);
        ListRow row = (ListRow) footer
                .findViewById(R.id.lobi_group_user_accounts_list_item_listrow);
        ImageView icon = (ImageView) row.getContent(0);
        ListRow.TwoLine info = (ListRow.TwoLine) row
                .getContent(1);
        info.getTextView(0).setTextColor(
                mContext.getResources().getColor(R.color.lobi_gray));
        info.getTextView(1).setTextColor(
                mContext.getResources().getColor(R.color.lobi_gray));
        info.setText(0, resources.getString(R.string.lobi_add_game_account_title));
        info.setText(1, resources.getString(R.string.lobi_add_game_account_description));
        icon.setImageDrawable(getResources().getDrawable(R.drawable.lobi_thumb_add));
        // The footer row added to the account popup only closes the popup when clicked.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserAccountPopupWindow.dismiss();
            }
        });
        mUserAccountPopupWindow.addFooter(footer);
        FrameLayout contentView = (FrameLayout) mUserAccountPopupWindow.getContentView();
        // Takes the three ad slots out of the popup's content view, so the account list shows no
        // ads.
        int[] adIds = new int[]{
                R.id.lobi_ad_0,
                R.id.lobi_ad_1,
                R.id.lobi_ad_2
        };
        for (int id : adIds) {
            AdComponent view = (AdComponent) contentView.findViewById(id);
            contentView.removeView(view);
        }
        mUserAccountPopupWindow.setAdapter(userAccountAdapter);
        // Switching accounts: stores the chosen user as current, marks it in the adapter so the
        // list redraws its selection, then rebuilds the screen through onAccountChange.
        mUserAccountPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mUserAccountPopupWindow.dismiss();
                UserValue user = userAccountAdapter.getItem(position).first;
                AccountDatastore.setCurrentUser(user);
                userAccountAdapter.setCurrentUser(user);
                userAccountAdapter.notifyDataSetChanged();
                onAccountChange();
            }
        });

        // For example, the default account launched without the extra gives false, while any
        // non-default account gives true whatever the extra says.
        mShouldLoadFromNetwork = getIntent().getBooleanExtra(EXTRA_AFTER_SIGNUP, false)
                || !AccountDatastore.getCurrentUser().isDefault();

        Log.v("nakamap [load_from_network",
                "EXTRA_AFTER_SIGNUP: "+getIntent().getBooleanExtra(EXTRA_AFTER_SIGNUP, false));
        Log.v("nakamap [load_from_network]",
                "mShouldLoadFromNetwork: "+mShouldLoadFromNetwork);

        mOpenNotification = getIntent().getBooleanExtra(EXTRA_OPEN_NOTIFICATION, false);

        UserValue chooseListUser =
            (UserValue) getIntent().getParcelableExtra(EXTRA_AUTO_BIND_USER);

        // The order matters. setActionBar creates mNotificationActionBarButton, which
        // initGroupPager uses. initViewPager creates mViewPager and mAdapter, which the next three
        // calls use.
        setActionBar();

        initViewPager();
        initGroupPager();
        // changeGroupList picks a page by account type, but selectInitialPage then overrides it
        // from the intent extra, and showTutorialWindow may move to the public tab after that. The
        // last call wins.
        changeGroupList();
        selectInitialPage();
        showTutorialWindow(chooseListUser);

        // This receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melvodor.lobi.libnakamap.activity.group.ON_ACCOUNT_CHANGE");
        filter.addAction(ACTION_REFRESH);
        NakamapBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Adds two actions to the base router receiver's filter. PathRouterEventReceiver handles them.
     */
    private final PathRouterEventReceiver mPathRouterEventReceiver =
        new PathRouterEventReceiver(this) {
            @Override
            protected void addActions(IntentFilter filter) {
                super.addActions(filter);
                filter.addAction(PathRouter.ACTIVITY_ONCREATE);
                filter.addAction(ON_ACCEPT_TERMS_OF_USE);
            }
        };

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // The account-change action is matched by its literal string, while the refresh action
            // uses ACTION_REFRESH.
            if ("com.melvodor.lobi.libnakamap.activity.group.ON_ACCOUNT_CHANGE".equals(intentAction)) {
                onAccountChange();
            } else if (ACTION_REFRESH.equals(intentAction)) {
                refresh();
            }
        }
    };

    /**
     * On each resume this stops GroupEventManager polling, refreshes the account title and account
     * list, restores the content frame's opacity, resets the drawer selection to home, fetches
     * notifications and re-checks the tutorials.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        SDKBridge.updateLastSeenAt();
        GroupEventManager.getManager(getApplicationContext()).stopPolling();
        setUserData();
        ((ActionBar.MenuButtonContent) mActionBar.getContent()).setNewMarkForMenuActionButton();
        UserAccountAdapter adapter = (UserAccountAdapter) mUserAccountPopupWindow.getAdapter();
        if (adapter != null) {
            adapter.load();
            adapter.reloadUser();
            adapter.notifyDataSetChanged();
        }
        ViewGroup contentFrame = (ViewGroup)findViewById(R.id.content_frame);
        // View.setAlpha exists only from API 11 (Honeycomb), hence the version check and the
        // NewApi suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            contentFrame.setAlpha(1.0f);
        }
        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
        }
        MenuDrawer.setMenuItems(mDrawerLayout, R.id.lobi_popup_menu_home);
        getNotificationsFromServer();
        checkShowHintAndTutorial();
        AdManager.getInstance().updateAdRecommend(this);
    }

    /**
     * Acts only for the default account. If chooseListUser is non-null and the hint flag is unset,
     * it just sets the flag. Otherwise it moves to the public tab while JOINED_PUBLIC_GROUP is
     * still unset. onAccountChange passes null, so only the public-tab rule applies there.
     */
    public void showTutorialWindow(UserValue chooseListUser) {
        if (!AccountDatastore.getCurrentUser().isDefault()) {
            return;
        }
        boolean shown = TutorialUtil.getIsShown("ACCOUNT_CHANGE_HINT_SHOWN");
        if (chooseListUser != null && !shown) {
            TutorialUtil.setIsShown("ACCOUNT_CHANGE_HINT_SHOWN");
        } else {
            // show the public tab until a public group has been joined
            if (!TutorialUtil.getIsShownForNewUser(
                    "JOINED_PUBLIC_GROUP")) {
                mViewPager.setCurrentItem(PAGE_PUBLIC_GROUP);
            }
        }
    }

    /**
     * Does nothing until the user has joined a public group. The first time, it shows the
     * popular-group dialog, whose dismissal starts the hint chain. After that, each call starts
     * the hint chain until INTRO_HINT_CHAIN_SHOWN is set.
     */
    public void checkShowHintAndTutorial() {
        boolean publicJoined = TutorialUtil.getIsShownForNewUser(
                "JOINED_PUBLIC_GROUP");
        if (publicJoined) {
            boolean shown = TutorialUtil.getIsShownForNewUser(
                    "TUTORIAL_GROUP_JOIN_SHOWN");
            if (!shown) {
                showPopularGroupJoined();
            } else {
                shown = TutorialUtil.getIsShown(
                        "INTRO_HINT_CHAIN_SHOWN");
                if (!shown) {
                    startIntroductionHintChain();
                }
            }
        }
    }

    private void showPopularGroupJoined() {
        if (mPopularGroupDialogShowing) {
            return;
        }
        mPopularGroupDialogShowing = true;
        final CustomDialog dialog =
                CustomDialog.createTextDialog(this,
                        getString(R.string.lobi_public_group_list_join_popular_description));
        dialog.setTitle(getString(R.string.lobi_public_group_list_join_popular_title));
        dialog.setCancelButton(getString(R.string.lobi_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The flag is cleared before the chain starts because startIntroductionHintChain
                // returns early while it is still true.
                mPopularGroupDialogShowing = false;
                startIntroductionHintChain();
            }
        });
        dialog.show();
        // The flag is set once the dialog is shown, not when it is dismissed. If the activity ends
        // first, the dialog is not shown again, and later resumes go straight to the hint chain.
        TutorialUtil.setIsShown("TUTORIAL_GROUP_JOIN_SHOWN");
    }

    /**
     * Shows three hints in turn (private group, public group, account switch), each started by the
     * previous one's dismissal. It returns early if the popular dialog or a chain is already
     * showing, or if the account is not the default one.
     */
    public void startIntroductionHintChain() {
        if (mPopularGroupDialogShowing || mHintChainShowing) {
            return;
        }
        if (!AccountDatastore.getCurrentUser().isDefault()) {
            return;
        }
        mHintChainShowing = true;
        final TutorialUtil.CommonTutorial.Tutorial privateGroupTutorial =
                TutorialUtil.TutorialPrivateGroup.build(this);
        final TutorialUtil.CommonTutorial.Tutorial publicGroupTutorial =
                TutorialUtil.TutorialPublicGroup.build(this);
        final TutorialUtil.CommonTutorial.Tutorial accountSwitchTutorial =
                TutorialUtil.TutorialAccountSwitch.build(this);

        privateGroupTutorial.setOnDismissListener(new TutorialUtil.CommonTutorial.Tutorial.OnDismissListener() {

            @Override
            public void onDismiss() {
                publicGroupTutorial.display();
            }
        });
        publicGroupTutorial.setOnDismissListener(new TutorialUtil.CommonTutorial.Tutorial.OnDismissListener() {

            @Override
            public void onDismiss() {
                accountSwitchTutorial.display();
            }
        });
        accountSwitchTutorial.setOnDismissListener(new TutorialUtil.CommonTutorial.Tutorial.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The chain is marked shown only after the last hint closes, so an interrupted
                // chain is replayed on a later resume.
                TutorialUtil.setIsShown("INTRO_HINT_CHAIN_SHOWN");
                PublicGroupListFragment fragment =
                        (PublicGroupListFragment) mAdapter.getFragment(PAGE_PUBLIC_GROUP);
                // The community tutorial follows only when the public page is the one selected.
                if (fragment != null && mPage == PAGE_PUBLIC_GROUP) {
                    fragment.showCommunityTutorial();
                }
                mHintChainShowing = false;
            }
        });
        privateGroupTutorial.display();
    }

    /**
     * Rebuilds the screen for the newly current account. mShouldLoadFromNetwork is set before
     * initGroupPager creates fresh fragments, and the drawer and notifications are refreshed for
     * the new user.
     */
    protected void onAccountChange() {
        setUserData();
        mShouldLoadFromNetwork = true;
        changeGroupList();
        initGroupPager();
        selectInitialPage();
        getNotificationsFromServer();
        MenuDrawer.setMenuItems(mDrawerLayout, R.id.lobi_popup_menu_home);
        showTutorialWindow(null);
    }

    /**
     * Uses the public tab unless EXTRA_OPEN_PRIVATE_TAB is true. It reads the launch intent each
     * time, so an account change returns to the tab that launch asked for.
     */
    private void selectInitialPage() {
        Intent intent = getIntent();
        final boolean openPrivate =
            intent.getBooleanExtra(EXTRA_OPEN_PRIVATE_TAB, false);
        int page = openPrivate ? PAGE_PRIVATE_GROUP : PAGE_PUBLIC_GROUP;
        mViewPager.setCurrentItem(page);
    }

    public boolean shouldLoadFromNetwork() {
        return mShouldLoadFromNetwork;
    }

    private void initViewPager() {
        mViewPager = (InterceptableViewPager)findViewById(R.id.lobi_sample_view_pager);
        final FixedTab fixedTab = (FixedTab)findViewById(R.id.lobi_sample_fixed_tab);
        fixedTab.setPosition(PAGE_PRIVATE_GROUP);
        // The tab strip and the pager follow each other. A tab change sets the pager item, and a
        // page selection moves the tab.
        fixedTab.setOnPositionChangeListener(new FixedTab.OnPositionChangeListener() {
            @Override
            public void onPositionChange(int position) {
                mViewPager.setCurrentItem(position);
            }
        });
        fixedTab.setVisibility(View.VISIBLE);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mPage = position;
                fixedTab.setPosition(position);
                // The private page gets the invite footer, and any other page gets the search
                // footer.
                setGroupFooter(position != PAGE_PRIVATE_GROUP);
                // Tells the fragment now in front that it was selected. This relies on mAdapter
                // already holding a fragment at that index.
                mAdapter.getFragment(position).onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        mViewPager.setCurrentItem(PAGE_PUBLIC_GROUP);
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * mNotificationActionBarButton must already exist, so setActionBar has to run first. The
     * footer is shown for the default account, or when the selected page is not the private one.
     * For example, a non-default account on the private page hides it, until the next
     * setGroupFooter call makes it visible again.
     */
    private void initGroupPager() {
        mNotificationActionBarButton.hideTopImage();
        ((FixedTab) findViewById(R.id.lobi_sample_fixed_tab)).setVisibility(View.VISIBLE);
        FrameLayout footerContainer = (FrameLayout) findViewById(R.id.lobi_group_list_footer_container);
        boolean showFooter = AccountDatastore.getCurrentUser().isDefault() || mPage != PAGE_PRIVATE_GROUP;
        footerContainer.setVisibility(showFooter ? View.VISIBLE : View.GONE);
        // A new pair of fragment instances is made on every call. setFragments removes the
        // previous pair from the fragment manager.
        List fragmentList = new ArrayList();
        fragmentList.add(new GroupListFragment());
        fragmentList.add(new PublicGroupListFragment());
        mAdapter.setFragments(fragmentList);
    }

    /**
     * グループリストを切り替え
     */
    protected void changeGroupList() {
        boolean isDefault = AccountDatastore.getCurrentUser().isDefault();
        if (isDefault) {
            setGroupFooter(false);
            mViewPager.setCurrentItem(PAGE_PRIVATE_GROUP);
        } else {
            setGroupFooter(true);
            mViewPager.setCurrentItem(PAGE_PUBLIC_GROUP);
        }
    }


    private void setActionBar() {
        DebugAssert.assertNotNull(mActionBar);
        // Clears the existing buttons so that repeated setup does not stack duplicates.
        // setActionBarNotice then creates the notification button that other methods use.
        mActionBar.removeAllActionBarButton();
        setActionBarNotice();
        setActionBarMenu();
    }

    /**
     * The title shows the user's name for the default account, and the name of the user's app
     * otherwise.
     */
    private void setUserData() {
        mUser = AccountDatastore.getCurrentUser();

        DebugAssert.assertNotNull(mActionBarContent);
        if (mUser.isDefault()) {
            mActionBarContent.setText(mUser.getName());
        } else {
            mActionBarContent.setText(mUser.getApp().getName());
        }
    }

    /**
     * isCommunity picks both the icon and the click target: the add-friend flow when false, the
     * "/community" path when true. The click listener is replaced on every call.
     */
    private void setGroupFooter(final boolean isCommunity) {
        final int resId = isCommunity ?
                R.drawable.lobi_btn_home_search : R.drawable.lobi_btn_home_invite;

        FrameLayout footerContainer = (FrameLayout) findViewById(R.id.lobi_group_list_footer_container);
        footerContainer.setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.lobi_group_list_footer_icon)).setImageResource(resId);
        footerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCommunity) {
                    SDKBridge.startAddFriendFromGroupList();
                } else {
                    PathRouter.startPath("/community");
                }
            }
        });
    }

    private void setActionBarNotice() {
        DebugAssert.assertNotNull(mActionBar);

        // notification
        mNotificationActionBarButton =
            NotificationUtil.setupActionBarNotifications(mContext, mActionBar);

        // close lobi
        ActionBar.Button close = new ActionBar.Button(mContext);
        // The close button ends the whole activity.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        close.setIconImage(R.drawable.lobi_action_bar_close_selector);
        mActionBar.addActionBarButtonWithSeparator(close);
    }

    private void setActionBarMenu() {
        DebugAssert.assertNotNull(mActionBar);
        ActionBar.SelectAccountContent content = (ActionBar.SelectAccountContent) mActionBar.getContent();
        final View accountButton = content.findViewById(R.id.lobi_action_bar_account);
        // INVISIBLE hides the account button but keeps its space in the layout, unlike GONE.
        accountButton.setVisibility(View.INVISIBLE);
        content.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });
        content.setNewMarkForMenuActionButton();
    }

    private void getNotificationsFromServer() {
        // actionbar通知ボタン
        NotificationUtil.getNotifications(mContext, mActionBar);

        if (mOpenNotification) {
            Log.i(TAG, "open notification");
            mOpenNotification = false;
            // The popup is posted through the button so it opens on a later pass of the UI thread,
            // not during this call.
            mNotificationActionBarButton.post(new Runnable() {
                @Override
                public void run() {
                    NotificationUtil.openPopup(mContext, mActionBar);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open popup or dialog before the window goes away, which avoids Android's
        // leaked-window error.
        if (mUserAccountPopupWindow != null && mUserAccountPopupWindow.isShowing()) {
            mUserAccountPopupWindow.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        NakamapBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        SDKBridge.onGroupListActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Each time the activity stops, the cache sync starts and any open drawer closes.
        CacheManager.startSyncCache();
        mDrawerLayout.closeDrawers();
        super.onStop();
    }

    /**
     * グループリストのAdapterクラス
     *
     */
    public static class GroupPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds the page fragments in pager order. getFragment and getItem index into it directly,
         * so a position out of range throws IndexOutOfBoundsException.
         */
        private List fragments = new ArrayList();

        /**
         * Replacing the list and notifying makes the pager recreate every page, because
         * getItemPosition returns POSITION_NONE. The old pages leave the fragment manager first,
         * so the pager adds the new ones under the pages' tags instead of attaching the old again.
         */
        public void setFragments(List fragments) {
            for (Object old : this.fragments) {
                // A fragment that is not attached to a manager returns null here and is skipped.
                FragmentManager manager = ((Fragment) old).getFragmentManager();
                if (manager != null) {
                    // commitNow finishes the removal before notifyDataSetChanged runs. The
                    // AllowingStateLoss variant lets it run even after the state has been saved.
                    manager.beginTransaction().remove((Fragment) old).commitNowAllowingStateLoss();
                }
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Both page types must extend RefreshableFragment for this cast to succeed.
         */
        public RefreshableFragment getFragment(int position) {
            return ((RefreshableFragment)fragments.get(position));
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than creating a new one, so the pager shows
            // exactly the fragments passed to setFragments.
            return getFragment(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object){
            ((ViewPager)container).removeView((View)object);
        }
    }

    public void removeTutorialGroupListFragment(Fragment f){
    }

    protected static final String TAG = "[groups]";

    /** 特定のアクションを受け取った時に呼ぶRefreshable Fragmentのリスト */
    public void registerListener(RefreshableFragment refreshableFragment) {
        // Stores the tag rather than the fragment, so refresh looks up whichever instance the
        // fragment manager currently holds under that tag.
        mFragmentTagList.add(refreshableFragment.getTag());
    }

    public void unregisterListener(RefreshableFragment refreshableFragment) {
        mFragmentTagList.remove(refreshableFragment.getTag());
    }

    /**
     * Tags whose fragment can no longer be found are skipped, not removed, so they stay in the
     * list until they are unregistered.
     */
    public void refresh() {
        for (String tag : (ArrayList<String>) mFragmentTagList) {
            RefreshableFragment refreshableFragment =
                    (RefreshableFragment)getSupportFragmentManager().findFragmentByTag(tag);
            if (refreshableFragment != null) {
                refreshableFragment.refresh();
            }
        }
    }
}
