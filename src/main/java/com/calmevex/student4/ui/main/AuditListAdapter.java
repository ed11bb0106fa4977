/*
 * RecyclerView adapter that shows one row per class entry: the lesson name, the teacher, a
 * level-unit-lesson code and up to four student slots. setItems and clear replace the adapter's
 * own list and redraw every row. onBindViewHolder fills an ItemHolder and attaches a click that
 * reports the entry's getClassSchId() value to the listener given at construction. Which view
 * takes that click depends on TabletUtil.isPhone().
 */
package com.calmevex.student4.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.student4.R;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.entity.SchClassBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AuditListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the getClassSchId() value of the tapped entry.
     */
    public interface OnItemClickListener {
        void onItemClick(int ClassRoomId);
    }

    /**
     * Adapter-owned list; setItems copies references into it, so later changes to the caller's
     * list are not seen until setItems runs again.
     */
    private List<SchClassBean.DataBean> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private Context context;

    public AuditListAdapter(Context context, OnItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces all items and triggers a full rebind; a null argument makes addAll throw.
     */
    public void setItems(List<SchClassBean.DataBean> _items) {
        this.items.clear();
        this.items.addAll(_items);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates ItemHolder instances.
        ItemHolder holder1 = (ItemHolder) holder;
        holder1.bind(this.items.get(position));
        // On phones the whole row is clickable, otherwise only the lesson text; the entry is
        // looked up at the bound position when the click happens.
        if (TabletUtil.isPhone()) {
            holder1.rootLayout.setOnClickListener(v -> this.itemClickListener.onItemClick(this.items.get(position).getClassSchId()));
        } else {
            holder1.lessonText.setOnClickListener(v -> this.itemClickListener.onItemClick(this.items.get(position).getClassSchId()));
        }

    }

    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(this.context).inflate(R.layout.class_audit_recycle_item, parent, false));
    }

    public void clear() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private TextView lessonText;
        private TextView teacherText;
        private TextView progressText;
        /**
         * Four fixed slots in layout order; slot i shows the i-th student.
         */
        private List<FrameLayout> studentLayouts = new ArrayList();
        private List<TextView> studentNames = new ArrayList();

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            this.rootLayout = itemView.findViewById(R.id.clRoot);
            this.lessonText = itemView.findViewById(R.id.tvLesson);
            this.teacherText = itemView.findViewById(R.id.tvTeacher);
            this.progressText = itemView.findViewById(R.id.tvProgress);
            this.studentLayouts.add(itemView.findViewById(R.id.flStu1));
            this.studentLayouts.add(itemView.findViewById(R.id.flStu2));
            this.studentLayouts.add(itemView.findViewById(R.id.flStu3));
            this.studentLayouts.add(itemView.findViewById(R.id.flStu4));
            this.studentNames.add(itemView.findViewById(R.id.tvStudent1));
            this.studentNames.add(itemView.findViewById(R.id.tvStudent2));
            this.studentNames.add(itemView.findViewById(R.id.tvStudent3));
            this.studentNames.add(itemView.findViewById(R.id.tvStudent4));
        }

        public void bind(SchClassBean.DataBean data) {
            this.lessonText.setText(data.getClassName());
            this.teacherText.setText(data.getTchName());
            // For level 2, unit 3 and lesson 5 this shows "P2U3L5".
            this.progressText.setText("P" + data.getLevel() + "U" + data.getUnit() + "L" + data.getLesson());
            // Holders are recycled, so every slot is first hidden and blanked to drop the previous
            // row's students.
            Iterator iterator = this.studentLayouts.iterator();

            while (iterator.hasNext()) {
                FrameLayout layout = (FrameLayout) iterator.next();
                layout.setVisibility(View.GONE);
            }

            iterator = this.studentNames.iterator();

            while (iterator.hasNext()) {
                TextView nameText = (TextView) iterator.next();
                nameText.setText("");
            }

            // A null list leaves all slots hidden; the list must hold at most four students,
            // because a fifth index is past the four slots and get throws.
            if (data.getStuList() != null) {
                for (int i = 0; i < data.getStuList().size(); ++i) {
                    SchClassBean.StuData stuData = (SchClassBean.StuData) data.getStuList().get(i);
                    ((FrameLayout) this.studentLayouts.get(i)).setVisibility(View.VISIBLE);
                    ((TextView) this.studentNames.get(i)).setText(stuData.getStuName());
                    // Duty 1 puts the duty icon to the right of the name; any other value clears
                    // the drawables, which a recycled view may still carry.
                    if (stuData.getDuty() == 1) {
                        ((TextView) this.studentNames.get(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.main_class_audit_duty, 0);
                    } else {
                        ((TextView) this.studentNames.get(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }

        }
    }
}
