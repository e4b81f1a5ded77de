package com.melvodor.lobi.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.components.FramedImageLoader;
import com.melvodor.lobi.libnakamap.components.ListRow;
import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;
import com.melvodor.lobi.libnakamap.value.TopicsValue;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.R;
import com.melvodor.lobi.sdk.chat.activity.community.CommunityActivity;
import com.melvodor.lobi.sdk.chat.activity.group.GroupListActivity;

import java.util.List;

/**
 * What the SDK's screens do as part of a game rather than of the native app: binding the game's
 * account to the native app and offering to install it, and the group list's and community's
 * parts that differ in the SDK.
 */
public class SDKBridge {

    public static final String NATIVE_APP_PACKAGE = "com.melvodor.lobi.app";

    /**
     * The native app binds the account of the client id and token, and comes back to the game at
     * nakamapapp-(client id)://bind/finished (or with ?error=... when it could not).
     */
    public static final String ACTION_BIND = NATIVE_APP_PACKAGE + ".BIND";

    public static boolean checkIfNakamapNativeAppInstalled(PackageManager pm) {
        try {
            pm.getPackageInfo(NATIVE_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startBindingToNativeApp(Activity activity) {
        final Intent intent = new Intent(ACTION_BIND);
        intent.setPackage(NATIVE_APP_PACKAGE);
        intent.putExtra("client_id", LobiCore.sharedInstance().getClientId());
        intent.putExtra("token", AccountDatastore.getCurrentUser().getToken());
        activity.startActivity(intent);
    }

    /**
     * Asks whether to install the native app, and opens its store page on yes.
     */
    public static void showDownloadDialogForMenu(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.lobi_native_app_download_message)
                .setPositiveButton(R.string.lobi_native_app_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + NATIVE_APP_PACKAGE)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The group list is the SDK's way in from the game, so its bar gets a Back button, at the start
     * of its content, that closes it.
     */
    public static void setBackButtonForSDK(final Activity activity, ActionBar actionBar) {
        final Button back = new Button(activity);
        back.setText(R.string.lobi_back);
        back.setTextColor(activity.getResources().getColor(R.color.lobi_button_text));
        back.setBackgroundResource(R.drawable.lobi_button);
        back.setMinWidth(0);
        back.setMinimumWidth(0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ((ViewGroup) actionBar.getContent()).addView(back, 0);
    }

    /**
     * Keeps now as when the current user last saw the group list.
     */
    public static void updateLastSeenAt() {
        TransactionDatastore.setKKValue("LAST_SEEN_UNREAD_PRIVATE_CHATS_AT", AccountDatastore.getCurrentUser().getUid(),
                System.currentTimeMillis());
    }

    /**
     * The user leaves the group list: that is when the user last saw it.
     */
    public static void onGroupListActivityDestroy() {
        updateLastSeenAt();
    }

    /**
     * The invite button of the private tab opens the invitation screen.
     */
    public static void startAddFriendFromGroupList() {
        PathRouter.startPath("/invitation");
    }

    /**
     * The SDK's look of a group list: its background (one for a list of public groups, another
     * for private ones) and a thin divider.
     */
    public static void decorateGroupList(ListView listView, Context context, boolean isPublic) {
        listView.setBackgroundColor(context.getResources().getColor(
                isPublic ? R.color.lobi_public_group_list_background : R.color.lobi_group_list_background));
        listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.lobi_group_list_divider)));
        listView.setDividerHeight(1);
    }

    /**
     * Whether the fragment's group list shows the progress while it loads from the server, as its
     * GroupListActivity decides.
     */
    public static boolean groupListFragmentShouldLoadFromNetwork(Fragment fragment) {
        return fragment.getActivity() instanceof GroupListActivity
                && ((GroupListActivity) fragment.getActivity()).shouldLoadFromNetwork();
    }

    /**
     * The topics header of the community's root category (the fragment's category): a row for
     * each topic that CommunityActivity.chooseTopics picks, which opens the topic as a category.
     */
    public static View communityGetTopics(Fragment fragment, LayoutInflater inflater) {
        final CommunityActivity activity = (CommunityActivity) fragment.getActivity();
        final LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        final List<?> topics = CommunityActivity.chooseTopics(((CommunityActivity.CategoryFragment) fragment).getCategory().getTopics());
        for (Object topic : topics) {
            final PublicCategoryValue category = activity.convertTopicValue((TopicsValue) topic);
            final ListRow row = (ListRow) inflater.inflate(R.layout.lobi_community_topic_item, header, false);
            final List<GroupDetailValue> groups = ((TopicsValue) topic).getGroups();
            if (!groups.isEmpty()) {
                ((FramedImageLoader) row.getContent(0)).loadImage(groups.get(0).getIcon());
            }
            ((ListRow.TwoLine) row.getContent(1)).setText(0, category.getTitle());
            ((ListRow.TwoLine) row.getContent(1)).setText(1, ((TopicsValue) topic).getDescription());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.createFragment(category);
                    activity.enterCategory(category, false);
                }
            });
            header.addView(row);
        }
        return header;
    }
}
