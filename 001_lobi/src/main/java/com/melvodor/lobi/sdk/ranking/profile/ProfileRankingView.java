/*
 * Fills the ranking section of a profile screen that is already laid out. It reads the profile's
 * ranking list and adds one row for each of the first three entries, showing the icon, the name
 * and a formatted rank. Tapping a row opens "/ranking" for that ranking ID, and the "see more" row
 * opens "/ranking" with no ID. Every view it touches is found in the container fragment's view, so
 * the constructor does all the work and keeps no state.
 */
package com.melvodor.lobi.sdk.ranking.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.components.FramedImageLoader;
import com.melvodor.lobi.libnakamap.components.ListRow;
import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.components.SectionView;
import com.melvodor.lobi.libnakamap.value.ProfileValue;
import com.melvodor.lobi.sdk.ranking.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プロフィール画面のランキング表示
 */
public class ProfileRankingView {

    /**
     * コンストラクタ
     *
     * @param i_targetValue 表示したいプロフィールアイテム
     * @param i_containerFragment コンテナのFragment
     * @param i_ctx コンテキスト
     * @param i_mine 自身のプロフィールか否か
     * @param i_uid 対象プロフィールのuid
     */
    public ProfileRankingView(final ProfileValue i_targetValue, final Fragment i_containerFragment, final Context i_ctx, final boolean i_mine, final String i_uid) {

        // The context must be an Activity; any other Context throws ClassCastException here.
        final LayoutInflater inflater = ((Activity) i_ctx).getLayoutInflater();
        // getView is only non-null after the fragment has created its view, so this must run after
        // that point.
        final View view = i_containerFragment.getView();

        final SectionView rankSection = (SectionView) view.findViewById(R.id.lobi_profile_ranking_section);
        rankSection.setVisibility(View.VISIBLE);
        rankSection.setImage(null); //背景画像をクリア

        final LinearLayout list = (LinearLayout) view.findViewById(R.id.lobi_profile_profile_cover_content_ranking_list);
        // Clearing first keeps rows from piling up when the section is built again for the same
        // fragment view.
        list.removeAllViews();

        final JSONArray rankingList = i_targetValue.getRankings();
        // Caps the rows at three: five rankings show three, two rankings show two, and an empty
        // array shows none.
        final int rankingCount = Math.min(rankingList.length(), 3);
        try {
            for (int i = 0;i < rankingCount;i++) {
                // Each entry must hold a "ranking" object with id, icon and name, and an "order"
                // object; a missing key throws JSONException.
                final JSONObject rankingItem = rankingList.getJSONObject(i);
                final JSONObject rankingObject = rankingItem.getJSONObject("ranking");
                final JSONObject orderObject = rankingItem.getJSONObject("order");

                final String rankingId = rankingObject.getString("id");
                final String rankingIcon = rankingObject.getString("icon");
                final String rankingName = rankingObject.getString("name");
                // A missing rank reads as 0, which picks the "none" format below.
                final int rank = orderObject.optInt("rank", 0);

                final String rankDisplay;
                // Rank 0 uses the no-rank string; rank 4 with the normal string yields that string
                // formatted with 4.
                if (rank == 0) {
                    rankDisplay = String.format(i_ctx.getString(R.string.lobisdk_rank_display_none), rank);
                } else {
                    rankDisplay = String.format(i_ctx.getString(R.string.lobisdk_rank_display), rank);
                }

                // Inflated with no parent, because addView below attaches the row to the list.
                final View rankingView = inflater.inflate(R.layout.lobi_ranking_list_item, null);
                final FramedImageLoader rankImage = (FramedImageLoader) rankingView.findViewById(R.id.lobi_ranking_icon);
                final TextView rankNameText = (TextView) rankingView.findViewById(R.id.lobi_ranking_name);
                final TextView rankRankText = (TextView) rankingView.findViewById(R.id.lobi_ranking_rank);

                rankImage.loadImage(rankingIcon, 120);
                rankNameText.setText(rankingName);
                rankRankText.setText(rankDisplay);

                // rankingId is final per iteration, so each row's listener opens its own ranking.
                rankingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Bundle args = new Bundle();
                        args.putString("path", PATH_RANKING);
                        args.putString("EXTRA_RANKING_ID", rankingId);
                        PathRouter.startPath(args);
                    }
                });

                // A JSONException thrown partway through ends the loop, but rows added before it
                // stay in the list and the "see more" row below is still set up.
                list.addView(rankingView);
            }
        } catch (final JSONException e) {
        }

        final ListRow rankMoreRow = (ListRow) view.findViewById(R.id.lobi_profile_profile_cover_content_ranking_area_read_more);
        rankMoreRow.setVisibility(View.VISIBLE);
        ((ListRow.OneLine) rankMoreRow.getContent(1)).setText(
            0, i_ctx.getString(R.string.lobi_see_more));
        // The click goes on the inner row area rather than the ListRow itself.
        rankMoreRow.findViewById(R.id.lobi_list_row_area).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Bundle args = new Bundle();
                    args.putString("path", PATH_RANKING);
                    PathRouter.startPath(args);
                }
            });
    }

    private static final String PATH_RANKING = "/ranking";
}
