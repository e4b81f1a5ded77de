/*
 * Shows one list that mixes category rows and group rows for the community screen. Callers pass
 * Pair entries whose first value is a type tag. addItem wraps each "group" detail in a GroupItem
 * and appends every other pair as given. getView inflates one layout that holds both a category
 * view and a group view. For each position it shows the view matching the tag and hides the other.
 * Rows live in one list read by position, so a full reload is clear followed by setItems.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvodor.lobi.libnakamap.collection.Pair;
import com.melvodor.lobi.libnakamap.components.FramedImageLoader;
import com.melvodor.lobi.libnakamap.components.ListRow;
import com.melvodor.lobi.libnakamap.utils.TimeUtil;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.GroupInterface;
import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;
import com.melvodor.lobi.sdk.chat.R;

import java.util.ArrayList;
import java.util.List;

public class CommunityListAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Rows in display order: "category" pairs carry a PublicCategoryValue, and "group" pairs carry
     * the GroupItem that addItem built.
     */
    private final List<Pair> items = new ArrayList<Pair>();

    /**
     * Base top padding in pixels for group rows; the first row gets twice this.
     */
    private final int padding;

    public CommunityListAdapter(Context context) {
        Resources res = context.getResources();
        inflater = LayoutInflater.from(context);
        this.context = context;
        padding = res.getDimensionPixelSize(R.dimen.lobi_padding_low);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public Pair getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Appends the values to what is already shown rather than replacing it, so a full reload calls
     * clear first. The adapter is notified once, after the whole batch.
     */
    public void setItems(List<Pair> values) {
        if (items != null) {
            synchronized (items) {
                for (Pair pair : values) {
                    addItem(pair);
                }
                notifyDataSetChanged();
            }
        }
    }

    public void clear() {
        if (items != null) {
            synchronized (items) {
                items.clear();
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Does not notify the adapter, so a caller adding single items outside setItems must call
     * notifyDataSetChanged itself.
     */
    public void addItem(Pair pair) {
        if (items != null) {
            Pair addValue;
            // Group details are wrapped so the spanned title is built once. The duplicate check
            // then rests on Pair's equality over the GroupItem, which compares uids.
            if ("group".equals(pair.first)) {
                addValue = new Pair(pair.first, new GroupItem(context, (GroupDetailValue) pair.second));
                if (!items.contains(addValue)){
                    items.add(addValue);
                }
            } else {
                // Any other tag is appended without a duplicate check.
                items.add(pair);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.lobi_community_list_item, null);
            CommunityViewHolder holder = new CommunityViewHolder(view);
            view.setTag(holder);
        }

        Pair pair = getItemAt(position);
        CommunityViewHolder holder = (CommunityViewHolder) view.getTag();
        // Both halves of the row are set on every bind, because a recycled row may last have shown
        // the other kind.
        if ("category".equals(pair.first)) {
            PublicCategoryValue item = (PublicCategoryValue) pair.second;
            CategoryViewHolder h = holder.categoryHolder;
            h.view.setVisibility(View.VISIBLE);
            holder.groupHolder.itemView.setVisibility(View.GONE);

            // Slot 0 of the title row holds the icon, slot 1 the two-line text, and slot 2 the
            // trailing prize icon or arrow.
            ListRow.TwoLine twoLine = (ListRow.TwoLine) h.titleRow.getContent(1);
            FramedImageLoader icon = (FramedImageLoader) h.titleRow.getContent(0);

            if (item.hasPrize()) {
                h.titleRow.setContent(2, R.layout.lobi_list_row_prize_icon);
            } else {
                // 矢印をつける
                h.titleRow.setContent(2, R.layout.lobi_list_row_content_arrow);
            }
            // item.icon
            if (item.isAuthorizedRoot()) {
                // 公式カテゴリ
                icon.getImageLoaderView().setImageResource(R.drawable.lobi_category_official);
            } else {
                // Non-official categories use the icon of their first child. With no children, the
                // icon is cleared, so a recycled row shows no other category's icon.
                List<Pair> children = item.getItems();
                if (children.size() > 0) {
                    GroupInterface groupValue = (GroupInterface) children.get(0).second;
                    icon.loadImage(groupValue.getIcon());
                } else {
                    icon.loadImage(null);
                }
            }

            twoLine.setText(0, item.getTitle());
            // Category rows show only the title line of the two-line text.
            twoLine.setVisibility(1, View.GONE);
        } else {
            // Every tag other than "category" lands here, and pair.second is cast to GroupItem.
            // With lobi_padding_low at 4 px, row 0 gets 8 px of top padding and every other row
            // gets 4 px. Only the top padding changes.
            int paddingTop = (position == 0) ? padding * 2 : padding;
            View itemView = holder.groupHolder.itemView;
            itemView.setPadding(itemView.getPaddingLeft(), paddingTop, itemView.getPaddingRight(),
                    itemView.getPaddingBottom());

            GroupItem item = (GroupItem) pair.second;
            GroupDetailValue value = item.detail;
            GroupViewHolder h = holder.groupHolder;
            // The badge shows for groups that are official or authorized. It is set to GONE
            // otherwise, so a recycled row drops a stale badge.
            int visibility = (value.isOfficial() || value.isAuthorized()) ? View.VISIBLE : View.GONE;
            h.itemView.setVisibility(View.VISIBLE);
            h.officialIcon.setVisibility(visibility);
            holder.categoryHolder.view.setVisibility(View.GONE);
            h.icon.loadImage(value.getIcon(), 128);
            h.titleView.setText(item.name);

            h.timeView.setText(TimeUtil.getLongTime(value.getLastChatAt()));
            h.memberCountView.setText(String.valueOf(value.getTotalUsers()));
        }

        return view;
    }

    /**
     * Holds the category half of a row; titleRow is looked up inside that half.
     */
    static final class CategoryViewHolder {
        final View view;
        final ListRow titleRow;

        CategoryViewHolder(View view) {
            this.view = view;
            titleRow = (ListRow) view.findViewById(R.id.lobi_community_title_row);
        }
    }

    /**
     * Built once per inflated row and kept in the view's tag, so getView reaches both halves
     * without searching the view tree again.
     */
    static final class CommunityViewHolder {
        final CategoryViewHolder categoryHolder;
        final GroupViewHolder groupHolder;

        CommunityViewHolder(View view) {
            categoryHolder = new CategoryViewHolder(view.findViewById(R.id.lobi_community_list_item_category));
            groupHolder = new GroupViewHolder(view.findViewById(R.id.lobi_group_list_item));
        }
    }
}
