/*
 * Exposes chat, group, friend and stamp operations as static calls that each report through a
 * LobiCoreAPI.APICallback. Every method first calls LobiCore.assertSetup and returns early when
 * LobiCoreAPI.callbackErrorIfCurrentUserNotSet returns true. After that, most methods hand their
 * arguments straight to NakamapApi. postGroupJoinWithExId and fetchGroupWithExternalId instead
 * build a request with the current user's token and call CoreAPI themselves. The no-argument
 * getUnreadGroupCount uses GroupUnreadCounter.
 */
package com.melvodor.lobi.sdk.chat;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.chat.unread.GroupUnreadCounter;
import com.melvodor.lobi.sdk.net.NakamapApi;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LobiChatAPI {

    /**
     * ユーザがグループのメンバーであることを保証します。
     * @param groupExId グループのexternal id
     * @param name グループの名前 (任意)
     * @param callback コールバック。onResultのstatusCodeに取得結果が来ます。成功時は0、失敗した場合は101が入ります。
     */
    public static final void postGroupJoinWithExId(final String groupExId, final String name, final LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;

        final Map<String, String> params = new HashMap<String, String>();
        // The request carries the current user's token and the group's external id; name is added
        // only when non-null, so a null name sends no "name" key at all.
        params.put("token", AccountDatastore.getCurrentUser().getToken());
        params.put("group_ex_id", groupExId);
        if (name != null) {
            params.put("name", name);
        }

        CoreAPI.postGroupJoinWithExId(params, new CoreAPI.DefaultAPICallback(null) {
            public void onGroupJoined(APIRes.PostGroupJoinWithExId response) {
                // Success reports 0 with a null object, so the caller learns only that the join
                // went through, not the group's details.
                callback.onResult(0, null);
            }

            @Override
            public void onError(int stateCode, String message) {
                // The base class's onError runs first; then every failure becomes 101, whatever
                // its status code was.
                super.onError(stateCode, message);
                callback.onResult(101, null);
            }

            @Override
            public void onResponse(Object object) {
                // The join result arrives untyped and is cast before being passed on.
                this.onGroupJoined((APIRes.PostGroupJoinWithExId)object);
            }
        });
    }

    
    /**
     * グループの名前および画像の情報を更新します。
     * @param externalId グループのexternal id
     * @param newName 新しいグループの名前
     * @param path グループの画像のローカルファイルパス
     * @param callback コールバック。onResultのerrorCodeに取得結果が来ます。
     */
    public static final void updateGroupWithExternalId(String externalId, String newName, String path, LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;
        // From here on, most methods give the callback to NakamapApi as it is, so the status codes
        // and objects the caller sees are set in that layer, not in this class.
        NakamapApi.updateGroupWithExternalID(externalId, newName, path, callback);
    }

    /**
     * グループを削除します。成否の情報はコールバックの引数であるerrorCodeから取得できます。
     * @param externalId グループのexternal id
     */
    public static final void deleteGroupWithExternalId(String externalId, LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;
        NakamapApi.deleteGroupWithExternalID(externalId, callback);
    }

    /**
     * グループの情報を取得します。
     * @param groupExId グループのexternal id
     * @param callback コールバック。onResultのstatusCodeに成否が来ます。成功時は0、失敗した場合は101が入ります。jsonObjectはnullです。
     */
    public static final void fetchGroupWithExternalId(String groupExId, final LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;

        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", AccountDatastore.getCurrentUser().getToken());
        params.put("group_ex_id", groupExId);

        // Unlike postGroupJoinWithExId, this callback gets the SDK's shared context instead of
        // null and uses the V2 group endpoint keyed by external id.
        CoreAPI.getGroupWithExIdV2(params, new CoreAPI.DefaultAPICallback(LobiCore.sharedInstance().getContext()) {
            // The response is cast in onResponse and then dropped here, so none of the group's
            // data reaches the caller.
            public void onGroupFetched(APIRes.GetGroup response) {
                callback.onResult(0, null);
            }

            @Override
            public void onError(int stateCode, String message) {
                super.onError(stateCode, message);
                // Every fetch error becomes 101 once the base class's onError has run.
                callback.onResult(101, null);
            }

            @Override
            public void onResponse(Object object) {
                this.onGroupFetched((APIRes.GetGroup)object);
            }
        });
    }

    /**
     * external idを指定してユーザが自発的にグループに参加します。
     * @param externalId グループのexternal id
     * @param groupName グループの名前
     * @param callback コールバック。onResultのstatusCodeに取得結果が来ます。
     */
    public static final void joinGroupWithExternalId(String externalId, String groupName, LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;
        // Unlike postGroupJoinWithExId, this join goes through NakamapApi, so the codes the
        // callback sees come from that layer, not from the fixed 0 and 101 used above.
        NakamapApi.joinGroupWithExternalID(externalId, groupName, callback);
    }

    /**
     * グループから実行するユーザをメンバーから外します。成否の情報はコールバックの引数であるerrorCodeから取得できます。
     * @param externalId 脱退するグループのexternal_id
     */
    public static final void partGroupWithExternalId(String externalId, LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;
        NakamapApi.partGroupWithExternalID(externalId, callback);
    }

    /**
     * グループにメンバーを追加します。
     * @param externalGroupId グループのexternal id
     * @param externalUserIdList 追加するユーザのアプリ側で設定したユーザID。複数可能
     * @param callback コールバック。onResultのstatusCodeに取得結果が来ます。
     */
    public static final void addGroupMembersWithExternalIds(String externalGroupId, List<String> externalUserIdList, LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;
        // The list goes to NakamapApi as it is; an empty or null list is not checked here.
        NakamapApi.addUsersWithExternalIDs(externalGroupId, externalUserIdList, callback);
    }

    /**
     * グループからメンバーを削除します。
     * @param externalGroupId グループのexternal id
     * @param externalUserId ユーザのアプリ側で設定したユーザID
     * @param callback コールバック。onResultのstatusCodeに取得結果が来ます。
     */
    public static final void kickUserWithExternalId(String externalGroupId, String externalUserId, LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;
        // Only one user is removed per call, unlike the list taken by
        // addGroupMembersWithExternalIds.
        NakamapApi.kickUserWithExternalID(externalGroupId, externalUserId, callback);
    }

    /**
     * グループのリーダーを他のメンバーに移譲します。
     * @param externalGroupId グループのexternal id
     * @param externalUserId 移譲するユーザのアプリ側で設定したユーザID
     * @param callback コールバック。onResultのstatusCodeに取得結果が来ます。
     */
    public static final void changeLeaderWithExternalId(String externalGroupId, String externalUserId, LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;
        NakamapApi.changeLeaderWithExternalID(externalGroupId, externalUserId, callback);
    }

    /**
     * 実行ユーザのフレンドを追加します。
     * @param externalIds 追加するユーザの、アプリ側でユーザに割り当てたユニークな文字列
     */
    public static final void addFriendsWithExternalIds(List<String> externalIds, LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;
        // Several friends can be added in one call, while removeFriendWithExternalId takes a
        // single external id.
        NakamapApi.addFriendsWithExternalIDs(externalIds, callback);
    }

    /**
     * フレンドを解除します。成否の情報はコールバックの引数であるerrorCodeから取得できます。
     * @param externalId 解除するユーザの、アプリ側でユーザに割り当てたユニークな文字列
     */
    public static final void removeFriendWithExternalId(String externalId, LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;
        NakamapApi.removeFriendWithExternalID(externalId, callback);

    }

    /**
     * スタンプをアンロックします。成否の情報はコールバックの引数であるerrorCodeから取得できます。
     * @param stampId ステータスを変更するスタンプのID
     */
    public static final void unlockStamp(String stampId, LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        
        // This guard and the one in askUnlockStamp behave like the others, only written with
        // braces.
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback)) {
            return;
        }
        NakamapApi.unlockStamp(stampId, callback);
    }

    /**
     * スタンプのアンロックについて問い合わせます。成否の情報はコールバックの引数であるerrorCodeから取得できます。
     * @param stampId 対象のスタンプのID
     */
    public static final void askUnlockStamp(String stampId, LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();

        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback)) {
            return;
        }
        // The query goes to askStampUnlocked, a separate NakamapApi call from the one unlockStamp
        // uses.
        NakamapApi.askStampUnlocked(stampId, callback);
    }

    /**
     * 未読メッセージ数を取得します。
     * @param callback コールバック。onResultのstatusCodeに取得結果が来ます。
     */
    public static final void getUnreadGroupCount(LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;
        // A new GroupUnreadCounter is created for each call and not kept afterwards.
        new GroupUnreadCounter().countUnread(callback);
    }

    /**
     * 指定されたグループの未読メッセージ数を取得します。
     * @param groupExId グループのexternal id
     * @param callback コールバック。onResultのstatusCodeに成否が来ます。
     */
    public static final void getUnreadGroupCount(final String groupExId, final LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;
        // This overload asks for one group's count by external id through NakamapApi, not through
        // GroupUnreadCounter.
        NakamapApi.getUnreadChatCountWithExternalID(groupExId, callback);
    }

    /**
     * チャットを投稿する。
     * @param groupExId グループのexternal id
     * @param chat チャットのメッセージ
     * @param file チャットに添付する画像のファイル
     * @param callback コールバック。onResultのstatusCodeに取得結果が来ます。
     */
    public static final void postChatWithGroupExternalId(String groupExId, String chat, File file, LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if(LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback))
            return;
        // The message text and the image file go out together in one NakamapApi call.
        NakamapApi.postChatWithGroupExternalId(groupExId, chat, file, callback);
    }
}
