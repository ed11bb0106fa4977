/*
 * A RecyclerView adapter for the options of a choice question. Rows are drawn from three fields:
 * selected, set by the owner through selectOption; tapped, set by the row click; and audioPlaying.
 * A tap only records the position and reports it to the listener, so the owner decides whether to
 * call selectOption or setAudioPlaying, and each of those rebinds every row. lockOptions only sets
 * answered, which isAnswered returns and binding never reads.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.OptionBean;
import com.calmevex.student4.util.ImageLoader;

import java.util.List;

/**
 * The options of a choice question (MultipleChoiceView): each shows its letter, its picture if it
 * has one, and a sound icon if it has audio, animated on the last tapped option while its audio
 * plays. One option is selected at a time until lockOptions marks the question answered.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.Holder> {

    public interface OptionSelectListener {
        /** @param index the option's position in the list */
        void onOptionSelected(OptionBean option, int index);
    }

    private final Context context;
    private final List<OptionBean> options;
    private OptionSelectListener listener;
    /**
     * -1 means no option has been selected or tapped yet, and canSubmit checks selected against
     * it.
     */
    private int selected = -1;
    private int tapped = -1;
    private boolean audioPlaying;
    private boolean answered;

    public OptionAdapter(Context context, List<OptionBean> options) {
        this.context = context;
        this.options = options;
    }

    public void setOptionSelectListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds all rows, so while audio plays only the row at tapped shows the animated icon, and
     * otherwise every row shows the still icon.
     */
    public void setAudioPlaying(boolean playing) {
        audioPlaying = playing;
        notifyDataSetChanged();
    }

    public void selectOption(int index) {
        selected = index;
        notifyDataSetChanged();
    }

    /** An option is selected, so the answer can be handed in (or, once answered, the page left). */
    public boolean canSubmit() {
        return selected >= 0;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void lockOptions() {
        answered = true;
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.homework_option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final OptionBean option = options.get(position);
        holder.itemView.setSelected(position == selected);
        // The letter comes from the position, so 0 gives A and 2 gives C. This maps positions 0 to
        // 25 onto A to Z.
        holder.letter.setText(String.valueOf((char) ('A' + position)));
        // Rows are recycled, so visibility is set in both directions on every bind, not only when
        // an image or audio exists.
        holder.picture.setVisibility(TextUtils.isEmpty(option.getImage()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(option.getImage())) {
            ImageLoader.loadRoundedImageWithPlaceholder(context, holder.picture, option.getImage(),
                    R.drawable.common_image_default, AppUtils.dpToPx(10.0F));
        }
        holder.sound.setVisibility(TextUtils.isEmpty(option.getAudio()) ? View.GONE : View.VISIBLE);
        if (audioPlaying && position == tapped) {
            // The animated drawable only starts when start() is called after it is set. A recycled
            // row that was animating gets the still icon back in the else branch.
            holder.sound.setImageResource(R.drawable.homework_multiple_sound_small_anim);
            ((AnimationDrawable) holder.sound.getDrawable()).start();
        } else {
            holder.sound.setImageResource(R.drawable.homework_multiple_subject_sound_small);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is used instead of the bound position because the row may
                // have moved since binding. NO_POSITION skips the listener but is still stored in
                // tapped.
                tapped = holder.getAdapterPosition();
                if (listener != null && tapped != RecyclerView.NO_POSITION) {
                    listener.onOptionSelected(option, tapped);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView letter;
        final ImageView picture;
        final ImageView sound;

        Holder(View itemView) {
            super(itemView);
            letter = itemView.findViewById(R.id.hw_option_letter);
            picture = itemView.findViewById(R.id.hw_option_picture);
            sound = itemView.findViewById(R.id.hw_option_sound);
        }
    }
}
