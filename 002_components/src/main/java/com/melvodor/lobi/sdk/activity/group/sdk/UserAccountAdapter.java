package com.melvodor.lobi.sdk.activity.group.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvodor.lobi.libnakamap.collection.Pair;
import com.melvodor.lobi.libnakamap.components.FramedImageLoader;
import com.melvodor.lobi.libnakamap.components.ListRow;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts stored on the device, each with whether it has unread private chats (the count
 * its group list last stored): the current one is marked with a check, another with unread chats
 * with the notice mark.
 */
public class UserAccountAdapter extends BaseAdapter {

    public interface OnHasUnread {
        void onHasUnread(boolean hasUnread);
    }

    private final Context mContext;

    private final List<Pair<UserValue, Object>> mItems = new ArrayList<Pair<UserValue, Object>>();

    private UserValue mCurrentUser;

    private OnHasUnread mOnHasUnread;

    public UserAccountAdapter(Context context) {
        mContext = context;
    }

    public void setOnHasUnreadListener(OnHasUnread listener) {
        mOnHasUnread = listener;
    }

    /**
     * Reads the accounts and the current one, then tells the listener whether an account other
     * than the current one has unread chats.
     */
    public void load() {
        mItems.clear();
        reloadUser();
        boolean othersUnread = false;
        for (UserValue user : AccountDatastore.getUsers()) {
            final boolean unread = ((Number) TransactionDatastore.getKKValue("UNREAD_PRIVATE_CHATS_COUNT", user.getUid(), 0)).intValue() > 0;
            othersUnread |= unread && !isCurrent(user);
            mItems.add(new Pair<UserValue, Object>(user, unread));
        }
        if (mOnHasUnread != null) {
            mOnHasUnread.onHasUnread(othersUnread);
        }
    }

    public void reloadUser() {
        mCurrentUser = AccountDatastore.getCurrentUser();
    }

    public void setCurrentUser(UserValue user) {
        mCurrentUser = user;
    }

    private boolean isCurrent(UserValue user) {
        return mCurrentUser != null && mCurrentUser.getUid().equals(user.getUid());
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * The account, and Boolean.TRUE when it has unread chats.
     */
    @Override
    public Pair<UserValue, Object> getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListRow row = (ListRow) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.lobi_group_user_accounts_list_item, parent, false));
        final Pair<UserValue, Object> item = getItem(position);
        ((FramedImageLoader) row.getContent(0)).loadImage(item.first.getIcon());
        final ListRow.TwoLine lines = (ListRow.TwoLine) row.getContent(1);
        lines.setText(0, item.first.getName());
        lines.setText(1, item.first.getApp().getName());
        final ImageView mark = (ImageView) row.getContent(2);
        mark.setImageResource(isCurrent(item.first) ? R.drawable.lobi_icn_check
                : Boolean.TRUE.equals(item.second) ? R.drawable.lobi_icn_notice : 0);
        return row;
    }
}
