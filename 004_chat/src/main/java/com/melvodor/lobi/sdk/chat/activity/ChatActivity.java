package com.melvodor.lobi.sdk.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.PathRoutedActivity;
import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.GroupValueUtils;
import com.melvodor.lobi.libnakamap.utils.TutorialUtil;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.GroupInterface;
import com.melvodor.lobi.libnakamap.value.GroupValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.service.chat.GroupEventManager;
import com.melvodor.lobi.sdk.utils.EmoticonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat screen of one group: the group's name in the action bar, its chats, an input and a
 * send button, and a join button on a public group that the user has not joined. What it opens on:
 * target_join_group_exid (and target_join_group_name) joins the group by external id, which makes
 * the group under that name when the id is new; target_peek_group_exid, or pending_group_ex_id
 * (terms of use not yet accepted), fetches the group by external id without joining; otherwise
 * gid (or the parcelled GroupDetailValue / EXTRA_GROUP_DETAIL_VALUE) names the group. The input
 * starts with EXTRA_MESSAGE or pending_message. Joining a public group marks JOINED_PUBLIC_GROUP for
 * the group list's hints; while the screen is in front its chats are polled.
 */
public class ChatActivity extends PathRoutedActivity {

    public static final String PATH = "/grouplist/chat";

    private ActionBar.BackableContent mTitle;

    private ArrayAdapter<JSONObject> mAdapter;

    private EditText mInput;

    private View mJoinButton;

    private String mGid;

    public static void startCreateChatActivity(String groupExId, String groupName) {
        final Bundle bundle = new Bundle();
        bundle.putString("target_join_group_exid", groupExId);
        bundle.putString("target_join_group_name", groupName);
        start(bundle);
    }

    public static void startPeekChatActivity(String groupExId) {
        final Bundle bundle = new Bundle();
        bundle.putString("target_peek_group_exid", groupExId);
        start(bundle);
    }

    private static void start(Bundle bundle) {
        bundle.putString(PathRouter.EXTRA_PATH, PATH);
        PathRouter.startPath(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lobi_chat_activity);
        mTitle = new ActionBar.BackableContent(this);
        mTitle.setOnBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ActionBar) findViewById(R.id.lobi_action_bar)).setContent(mTitle);
        mAdapter = new ArrayAdapter<JSONObject>(this, R.layout.lobi_chat_list_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.lobi_chat_list_item, parent, false);
                final JSONObject chat = getItem(position);
                ((TextView) view.findViewById(R.id.lobi_chat_user)).setText(chat.optJSONObject("user").optString("name"));
                ((TextView) view.findViewById(R.id.lobi_chat_message))
                        .setText(EmoticonUtil.getEmoticonSpannedText(getContext(), chat.optString("message")));
                return view;
            }
        };
        ((ListView) findViewById(R.id.lobi_chat_list)).setAdapter(mAdapter);
        mInput = (EditText) findViewById(R.id.lobi_chat_input);
        mJoinButton = findViewById(R.id.lobi_chat_join);
        mJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreAPI.postGroupJoinWithGroupUidV2(params(), new GroupCallback() {
                    @Override
                    public void onResponse(Object response) {
                        TutorialUtil.setIsShown("JOINED_PUBLIC_GROUP");
                        super.onResponse(response);
                    }
                });
            }
        });
        findViewById(R.id.lobi_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        final Intent intent = getIntent();
        mInput.setText(intent.hasExtra("EXTRA_MESSAGE") ? intent.getStringExtra("EXTRA_MESSAGE")
                : intent.getStringExtra("pending_message"));
        GroupDetailValue detail = intent.getParcelableExtra("GroupDetailValue");
        if (detail == null) {
            detail = intent.getParcelableExtra("EXTRA_GROUP_DETAIL_VALUE");
        }
        mGid = intent.getStringExtra("gid");
        if (mGid == null && detail != null) {
            mGid = detail.getUid();
        }
        final String joinExId = intent.getStringExtra("target_join_group_exid");
        final String peekExId = intent.hasExtra("pending_group_ex_id") ? intent.getStringExtra("pending_group_ex_id")
                : intent.getStringExtra("target_peek_group_exid");
        final Map<String, String> params = params();
        if (joinExId != null) {
            params.put("group_ex_id", joinExId);
            if (intent.getStringExtra("target_join_group_name") != null) {
                params.put("name", intent.getStringExtra("target_join_group_name"));
            }
            CoreAPI.postGroupJoinWithExId(params, new GroupCallback());
        } else if (peekExId != null) {
            params.put("group_ex_id", peekExId);
            CoreAPI.getGroupWithExIdV2(params, new GroupCallback());
        } else {
            if (detail == null) {
                detail = TransactionDatastore.getGroupDetail(mGid, AccountDatastore.getCurrentUser().getUid());
            }
            if (detail != null) {
                mTitle.setText(detail.getName());
            }
            CoreAPI.getGroup(params, new GroupCallback());
        }
    }

    /**
     * While the screen is in front, the group's new chats are polled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GroupEventManager.getManager(getApplicationContext()).startPolling(new GroupEventManager.Listener() {
            @Override
            public void onPoll() {
                if (mGid != null) {
                    loadChats();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        GroupEventManager.getManager(getApplicationContext()).stopPolling();
        super.onPause();
    }

    /**
     * The current user's token and, once known, the group's uid.
     */
    private Map<String, String> params() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", AccountDatastore.getCurrentUser().getToken());
        if (mGid != null) {
            params.put("uid", mGid);
        }
        return params;
    }

    private void showGroup(GroupValue group) {
        mGid = group.getUid();
        final GroupDetailValue detail = GroupValueUtils.convertToGroupDetailValue(group);
        mTitle.setText(detail.getName());
        boolean joined = false;
        for (UserValue member : group.getMembers()) {
            joined |= member.getUid().equals(AccountDatastore.getCurrentUser().getUid());
        }
        mJoinButton.setVisibility(!joined && detail.getGroupType() == GroupInterface.GroupType.Public ? View.VISIBLE : View.GONE);
        loadChats();
    }

    private void loadChats() {
        CoreAPI.getChats(params(), new CoreAPI.DefaultAPICallback(this) {
            @Override
            public void onResponse(Object response) {
                final JSONArray chats = ((APIRes.GetChats) response).chats;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.clear();
                        for (int i = 0; i < chats.length(); i++) {
                            mAdapter.add(chats.optJSONObject(i));
                        }
                    }
                });
            }
        });
    }

    private void send() {
        final Map<String, String> params = params();
        params.put("message", mInput.getText().toString());
        CoreAPI.postChat(params, null, new CoreAPI.DefaultAPICallback(this) {
            @Override
            public void onResponse(Object response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mInput.setText("");
                        loadChats();
                    }
                });
            }
        });
    }

    /**
     * Shows the group of a group reply (a fetch or a join).
     */
    private class GroupCallback extends CoreAPI.DefaultAPICallback {

        GroupCallback() {
            super(ChatActivity.this);
        }

        @Override
        public void onResponse(Object response) {
            final GroupValue group = ((APIRes.GroupReply) response).group;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGroup(group);
                }
            });
        }
    }
}
