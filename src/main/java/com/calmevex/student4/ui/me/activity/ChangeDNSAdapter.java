/*
 * Shows each replacement line as a row with its name and a check mark on the selected one.
 * setReplacements copies the entries into the adapter's own list. A row tap marks only that entry
 * as selected, redraws all rows and then notifies the OnLineSelectedListener.
 */
package com.calmevex.student4.ui.me.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.LineBean;

import java.util.ArrayList;
import java.util.List;

public class ChangeDNSAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnLineSelectedListener listener;

    public ChangeDNSAdapter(Context context, OnLineSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Holds the same entry objects as the caller's list, so isSelected changes made here are seen
     * by anyone holding those entries.
     */
    private List<LineBean.replacement> replacements = new ArrayList<>();

    /**
     * Clears before copying, so a repeated call replaces the rows instead of appending; a null
     * argument throws from addAll.
     */
    public void setReplacements(List<LineBean.replacement> replacements) {
        this.replacements.clear();
        this.replacements.addAll(replacements);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return replacements.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        LineViewHolder lineViewHolder = (LineViewHolder) viewHolder;
        lineViewHolder.bind(replacements.get(i));
        // The captured position i picks the tapped entry. Every other entry is cleared so exactly
        // one stays selected, and all rows are rebound before the listener runs.
        lineViewHolder.root.setOnClickListener(v -> {
            for (int index = 0; index < replacements.size(); index++) {
                if (i == index)
                    replacements.get(index).isSelected = true;
                else replacements.get(index).isSelected = false;
            }
            notifyDataSetChanged();
            if (listener != null) {
                listener.onLineSelected(replacements.get(i));
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new LineViewHolder(LayoutInflater.from(context).inflate(R.layout.change_dns_recycle_item, viewGroup, false));
    }

    class LineViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout root;
        private TextView name;
        private ImageView select;
        private View line;

        public LineViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.clRoot);
            name = itemView.findViewById(R.id.tvName);
            select = itemView.findViewById(R.id.ivSelect);
            line = itemView.findViewById(R.id.vLine);
        }

        public void bind(LineBean.replacement replacement) {
            name.setText(replacement.name);
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // when the selection changes.
            if (replacement.isSelected) {
                select.setVisibility(View.VISIBLE);
            } else {
                select.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface OnLineSelectedListener {
        void onLineSelected(LineBean.replacement replacement);
    }
}
