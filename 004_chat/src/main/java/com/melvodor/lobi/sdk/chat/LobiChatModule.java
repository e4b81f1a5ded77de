/*
 * Plugs the chat module into the SDK's routing. It registers chat screen paths with PathRouter and
 * decides how RootActivity handles an incoming Intent. overrideRouting treats VIEW intents as app
 * links for this client's custom scheme and passes their data to LobiChat.onAppLink. Other intents
 * are routed by the join or peek keys that LobiChat puts in their extras.
 */
package com.melvodor.lobi.sdk.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.value.ProfileValue;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.profile.ProfileView;
import com.melvodor.lobi.sdk.activity.RootActivity;
import com.melvodor.lobi.sdk.chat.activity.ChatActivity;
import com.melvodor.lobi.sdk.chat.activity.community.CommunityActivity;
import com.melvodor.lobi.sdk.chat.activity.community.SearchCommunityActivity;
import com.melvodor.lobi.sdk.chat.activity.group.GroupListActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LobiChatModule {
    public static String versionName() {
        return "5.2.1";
    }

    public static void registerPath() {
        // "/grouplist/chat" registered here is the path that LobiChat starts through RootActivity
        // for peeking, joining and 1on1 chats.
        PathRouter.registerPath("/grouplist", GroupListActivity.class);
        PathRouter.registerPath("/community", CommunityActivity.class);
        PathRouter.registerPath("/community/search", SearchCommunityActivity.class);
        PathRouter.registerPath("/grouplist/chat", ChatActivity.class);
    }

    public static void getProfileView(final ProfileValue profileValue, Fragment fragment, Context context, boolean withSendTextAtTop, String message) {
        // The ProfileView constructor does all the work; the object is not kept.
        new ProfileView(profileValue, fragment, context, withSendTextAtTop, message);
    }

    public static boolean overrideRouting(final RootActivity activity, final Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            String expectedScheme = "nakamapapp-" + LobiCore.sharedInstance().getClientId();
            // A VIEW intent with any other scheme is still reported as handled, with nothing done.
            if (!expectedScheme.equals(uri.getScheme())) {
                return true;
            }

            if ("app".equals(uri.getHost())) {
                try {
                    String schemePrefix = expectedScheme + "://app/";
                    String url = URLDecoder.decode(uri.toString(), "UTF-8");
                    if (url.indexOf(schemePrefix) == 0) {
                        String data = url.substring(schemePrefix.length());
                        Log.v("nakamap-sdk", "received app link data: " + data);
                        
                        LobiChat.onAppLink(data);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The activity finishes for every link whose host is "app", even when the prefix
                // does not match or decoding fails.
                activity.finish();
            }

            return true;
        }

        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return false;
        }

        String peekGroupExId = bundle.getString("target_peek_group_exid");
        String joinGroupExId = bundle.getString("target_join_group_exid");
        String joinGroupName = bundle.getString("target_join_group_name");
        // The join key is checked before the peek key, so a Bundle holding both opens the join
        // flow.
        if (joinGroupExId != null) {
            ChatActivity.startCreateChatActivity(joinGroupExId, joinGroupName);
            return true;
        }
        if (peekGroupExId != null) {
            ChatActivity.startPeekChatActivity(peekGroupExId);
            return true;
        }
        
        // false here means the extras held neither a join nor a peek key.
        return false;
    }
}
