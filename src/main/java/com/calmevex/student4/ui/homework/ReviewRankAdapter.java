/*
 * Binds each top-ten entry to a rank card. A card shows an avatar with a placeholder picked by
 * sex, the name, the score with a 分 suffix, the formatted time, and either a medal image for ranks
 * 1 to 3 or the rank number. The adapter reads the list ReviewActivity passes in, without copying
 * it. ReviewRankCallback refills that same list and then calls notifyDataSetChanged.
 */
package com.calmevex.student4.ui.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.library.widget.MultiShapeView;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.ReviewRankBean;
import com.calmevex.student4.util.ImageLoader;
import com.calmevex.student4.util.TimeFormatter;

import java.util.List;

public class ReviewRankAdapter extends RecyclerView.Adapter<ReviewRankAdapter.RankViewHolder> {
    private Context context;
    /**
     * Shared with ReviewActivity.rankItems; changes made there show after the adapter is notified.
     */
    private List<ReviewRankBean.TopTen> items;

    ReviewRankAdapter(Context context, List<ReviewRankBean.TopTen> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull RankViewHolder holder, int position) {
        // Sex 2 passes the female avatar drawable and any other value the male one, along with the
        // portrait URL.
        if (items.get(position).getSex() == 2) {
            ImageLoader.loadImageRgb565(context, holder.avatarView, items.get(position).getPortrait(), R.drawable.me_avatar_female);
        } else {
            ImageLoader.loadImageRgb565(context, holder.avatarView, items.get(position).getPortrait(), R.drawable.me_avatar_male);
        }
        holder.nameText.setText(items.get(position).getName());
        holder.scoreText.setText(items.get(position).getScore() + "分");
        holder.timeText.setText(TimeFormatter.formatRankTime(items.get(position).getTime()));

        // Each branch sets the visibility of both the number and the icon, so a recycled holder
        // never keeps the other state. For example, rank 5 shows the text "5" with the icon
        // hidden.
        if (items.get(position).getRank() == 1) {
            holder.rankNumberText.setVisibility(View.GONE);
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageResource(R.drawable.review_rank_first);
        } else if (items.get(position).getRank() == 2) {
            holder.rankNumberText.setVisibility(View.GONE);
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageResource(R.drawable.review_rank_second);
        } else if (items.get(position).getRank() == 3) {
            holder.rankNumberText.setVisibility(View.GONE);
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageResource(R.drawable.review_rank_third);
        } else {
            holder.rankNumberText.setVisibility(View.VISIBLE);
            holder.rankIcon.setVisibility(View.GONE);
            // Appending "" turns the int rank into the text shown.
            holder.rankNumberText.setText(items.get(position).getRank() + "");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated once per holder and reused for many positions as the list scrolls.
        return new RankViewHolder(LayoutInflater.from(context).inflate(R.layout.review_medal_rank_item, null));
    }

    /**
     * Caches the card's child views. timeText is looked up inside the item view, so the id it
     * shares with the activity's time view does not clash.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {
        private MultiShapeView avatarView;
        private TextView nameText;
        private TextView rankNumberText;
        private TextView scoreText;
        private TextView timeText;
        private ImageView rankIcon;

        public RankViewHolder(View itemView) {
            super(itemView);

            this.avatarView = itemView.findViewById(R.id.rank_avatar);
            this.nameText = itemView.findViewById(R.id.tv_rank_user_name);
            this.rankNumberText = itemView.findViewById(R.id.tv_rank_number);
            this.scoreText = itemView.findViewById(R.id.tv_rank_score);
            this.timeText = itemView.findViewById(R.id.tv_review_time);
            this.rankIcon = itemView.findViewById(R.id.iv_rank_first);
        }
    }
}
