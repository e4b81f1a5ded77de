/*
 * Offers static entry points that open the chat screens and pass app link data to the host app.
 * Screen openers either start RootActivity with a path and Bundle, or hand PathRouter a Bundle
 * that carries a "path" key. Some Bundle keys, such as target_join_group_exid, are the ones
 * LobiChatModule.overrideRouting reads. App link data waits in TransactionDatastore until a
 * listener is registered, so it does not matter which comes first. 1on1 creation chains through
 * Create1on1Callback.
 */
package com.melvodor.lobi.sdk.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.GroupValueUtils;
import com.melvodor.lobi.libnakamap.utils.Log;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.activity.RootActivity;
import com.melvodor.lobi.sdk.net.NakamapApi;
import com.melvodor.lobi.sdk.utils.UnityUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * グループチャットのUIを提供するクラスです。
 */
public class LobiChat {
    /**
     * Selects which tab of the group list opens; presentGroupListWithGroupListType only checks
     * whether the type is Private.
     */
    public enum GroupListType {
        Public("public"), Private("private"),
        ;
        private final String value;
        private GroupListType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * チャットグループのリストを表示します。
     */
    public static final void presentGroupList() {
        RootActivity.startActivity("/grouplist");
    }

    public static final void presentGroupListWithGroupListType(GroupListType type) {
        Bundle bundle = new Bundle();
        bundle.putString("path", "/grouplist");
        bundle.putBoolean("open_private_tab", type.equals(GroupListType.Private));
        PathRouter.startPath(bundle);
    }

    /**
     * Listener for app link data; while it is null, incoming data is cached in
     * TransactionDatastore under "applinkDataCache".
     */
    private static AppLinkCallback sAppLinkCallback = null;

    /**
     * Receives the data passed in through an app link.
     */
    public interface AppLinkCallback {
        void onAppLink2(String data);
    }

    /**
     * Called from LobiChatModule.overrideRouting with the decoded app link data. Only one value is
     * cached, since a later one overwrites the same key. The Unity player activity is started
     * whether the data was delivered or cached.
     */
    static void onAppLink(String data) {
        if (sAppLinkCallback == null) {
            // keep the data until a listener is set
            TransactionDatastore.setValue("applinkDataCache", data);
        } else {
            sAppLinkCallback.onAppLink2(data);
            // The cache is cleared after delivery so setAppLinkListener does not replay data a
            // listener already received.
            TransactionDatastore.deleteValue("applinkDataCache");
        }
        UnityUtils.startUnityPlayerActivity();
    }

    public static void setAppLinkListener(AppLinkCallback callback) {
        sAppLinkCallback = callback;
        // The listener is stored before the cache is read, so the replay through onAppLink reaches
        // it and clears the cache. If callback is null, the data is written back and the Unity
        // activity is started again.
        String data = (String) TransactionDatastore.getValue("applinkDataCache");
        if (data != null) {
            onAppLink(data);
        }
    }

    /**
     * Opens the invitation screen for a Lobi invitation url; any other url is handed to an external viewer.
     * @return true if the invitation screen was opened
     */
    public static boolean showInvitation(String invitationUrl) {
        LobiCore.assertSetup();

        if (Pattern.matches("https?://lobi.co/invite/\\w+", invitationUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("path", "/invitation");
            bundle.putString("EXTRA_URL", invitationUrl);
            bundle.putString("EXTRA_TITLE", " ");
    
            if (LobiCore.isSignedIn()) {
                PathRouter.startPath("/"); // open the root path beneath the invitation screen.
            }
            PathRouter.startPath(bundle);
            return true;
        } else {
            try {
                // FLAG_ACTIVITY_NEW_TASK is needed when the SDK context is not an Activity. If no
                // app handles the url, the exception is logged and false is still returned.
                LobiCore.sharedInstance().getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(invitationUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 指定されたexternal idのチャットグループを覗き見します。
     * @param groupExID グループのexternal id
     */
    public static void peekChatWithGroupExternalId(String groupExID) {
        LobiCore.assertSetup();

        final Bundle bundle = new Bundle();
        // LobiChatModule.overrideRouting reads this key and opens the peek chat for it.
        bundle.putString("target_peek_group_exid", groupExID);
        RootActivity.startActivity("/grouplist/chat", bundle);
    }
    
    /**
     * 指定されたグループIDのチャットグループに入ります。
     * @param groupID グループID
     */
    public static void openChatWithGroupID(String groupID) {
        LobiCore.assertSetup();
        // The group ID is passed on as an external id with no name, so it takes the same route as
        // openChatWithGroupExternalId.
        openChatWithGroupExternalId(groupID, null);
    }

    /**
     * external idで指定されたグループに参加し、メッセージを入力した状態でチャットを開きます。
     * @param groupExID グループのexternal id
     * @param message 入力しておくメッセージ
     */
    public static void openChatWithGroupExternalIdWithMessage(String groupExID, String message) {
        LobiCore.assertSetup();
        // No group name is passed, so on this path the join request never carries a "name"
        // parameter.
        openChatWithGroupExternalIdWithMessageImpl(groupExID, null, message);
    }

    /**
     * external idを使ってグループ一覧画面に飛び、その後指定されたグループを参加状態にします。
     * @param groupExID グループのexternal id
     */
    public static void openChatWithGroupExternalId(String groupExID, String groupName) {
        LobiCore.assertSetup();

        final Bundle bundle = new Bundle();
        bundle.putString("target_join_group_exid", groupExID);
        bundle.putString("target_join_group_name", groupName);
        RootActivity.startActivity("/grouplist/chat", bundle);
    }
    
    private static void openChatWithGroupExternalIdWithMessageImpl(final String groupExId, final String groupName, final String message) {
        Log.v("nakamap-sdk", "groupExId: " + groupExId);
        Log.v("nakamap-sdk", "groupName: " + groupName);
        // A missing value counts as not accepted.
        Boolean hasAcceptedTermsOfUse = (Boolean)AccountDatastore.getValue("hasAcceptedTermsOfUse", false);
        if (!hasAcceptedTermsOfUse) {
            // terms of use not accepted yet: hand the join over as pending
            final Bundle bundle = new Bundle();
            bundle.putString("pending_group_ex_id", groupExId);
            if (groupName != null) {
                bundle.putString("pending_group_name", groupName);
            }
            if (message != null) {
                bundle.putString("pending_message", message);
            }
            RootActivity.startActivity("/grouplist/chat", bundle);
            return;
        }

        final Map<String, String> params = new HashMap<String, String>();
        final UserValue user = AccountDatastore.getCurrentUser();
        params.put("token", user.getToken());
        params.put("group_ex_id", groupExId);
        if (groupName != null) {
            params.put("name", groupName);
        }

        // Inside this callback, message in onGroupJoined is the outer parameter, while in onError
        // it is the error text that shadows it.
        CoreAPI.postGroupJoinWithExId(params, new CoreAPI.DefaultAPICallback(null) {
            public void onGroupJoined(APIRes.PostGroupJoinWithExId response) {
                Log.v("nakamap-sdk", "joined: " + response.group.getName());
                final GroupDetailValue groupDetailValue = GroupValueUtils.convertToGroupDetailValue(response.group);
                // The group detail is stored under the current user's uid before any screen opens.
                TransactionDatastore.setGroupDetail(groupDetailValue, user.getUid());

                Bundle bundle = new Bundle();
                // A null or empty message opens the plain chat; other text opens the chat edit
                // screen with the group detail attached. EXTRA_MESSAGE is put in both cases,
                // possibly null.
                if (TextUtils.isEmpty(message)) {
                    bundle.putString("path", "/grouplist/chat");
                } else {
                    bundle.putParcelable("EXTRA_GROUP_DETAIL_VALUE" , groupDetailValue);
                    bundle.putString("path", "/grouplist/chat/edit");
                }
                bundle.putString("streamHost", response.group.getStreamHost());
                bundle.putString("gid", response.group.getUid());
                bundle.putString("EXTRA_MESSAGE", message);

                // The root path is started first so the chat screen opens above it.
                PathRouter.startPath("/");
                PathRouter.startPath(bundle);
            }

            @Override
            public void onError(int stateCode, String message) {
                Log.v("nakamap-sdk", "onError!!: " + stateCode + " " + message);
                // Only a 400 status shows the group list with the invalid-group flag; other errors
                // are only logged.
                if (400 == stateCode) {
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("tried_to_open_invalid_group_exid_without_name", true);    
                    RootActivity.startActivity("/grouplist", bundle);
                }
            }

            @Override
            public void onResponse(Object object) {
                this.onGroupJoined((APIRes.PostGroupJoinWithExId)object);
            }
        });
    }

    /**
     * 指定されたユーザーとの1on1チャットグループを開きます。
     * @param externalId ユーザーのexternal_user_id
     * @param callback コールバック。onResultのstatusCodeに結果が入ります。
     *                 成功時は0が入り、jsonObjectにはNakamap APIの応答が入っています。
     *                 応答からグループIDを取得できなかった場合は101が、グループの取得に失敗した場合は102が入ります。
     */
    public static final void create1on1GroupWithUserExternalId(String externalId, LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        // Stops here when callbackErrorIfCurrentUserNotSet returns true, so no request is sent.
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;
        // The caller's callback is wrapped so it is called only after the uid is read and, on
        // success, after the group is fetched and its chat opened.
        NakamapApi.create1on1GroupWithUserExternalId(externalId, new Create1on1Callback(callback));
    }
}
