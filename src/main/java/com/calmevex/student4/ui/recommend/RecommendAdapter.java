/*
 * Binds RecommendBean.Data items to rows of recommend_item and reports review taps through
 * OnLessonClickListener, which RecommendActivity registers. Rows of type 1 can be reviewed: a tap
 * builds a LessonBean from level, unit and lesson and passes it with the class schedule id. Other
 * types show a green icon and only toast on tap. The backing list is created in the constructor
 * and changes only through setData, which replaces it wholesale.
 */
package com.calmevex.student4.ui.recommend;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.entity.RecommendBean;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.LessonViewHolder> {
    private Context context;
    private List<RecommendBean.Data> data;
    private OnLessonClickListener listener;

    public RecommendAdapter(Context context, List<RecommendBean.Data> data) {
        this.context = context;
        this.data = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(@NonNull LessonViewHolder holder, int position) {
        final RecommendBean.Data bean = data.get(position);
        // A null entry leaves the recycled holder showing its previous content.
        if (bean != null) {
            if (bean.getType() == 1) {
                holder.courseStage.setVisibility(View.VISIBLE);
                // The LessonBean is built at tap time from the bound bean; with no listener set
                // the tap does nothing.
                holder.itemLayout.setOnClickListener(v -> {
                    if (listener != null) {
                        LessonBean lessonBean = new LessonBean();
                        lessonBean.level = bean.getLevel();
                        lessonBean.setUnit(bean.getUnit());
                        lessonBean.setLesson(bean.getLesson());
                        listener.onItemClick(bean.getClassSchId(), lessonBean);
                    }
                });

                holder.icon.setImageResource(R.drawable.recommend_icon_yellow);
                holder.courseAction.setText(R.string.recommend_action_review);
                // courseType picks the second line: 1 shows the course name, 2 formats level, unit
                // and lesson with a tablet or phone string, and 5 always uses the tablet string;
                // other values set neither text, so both keep what the holder showed before.
                switch (bean.getCourseType()) {
                    case 1:
                        holder.courseName.setText(bean.getCourseTypeName());
                        holder.courseStage.setText(bean.getCourseName());
                        break;
                    case 2:
                        holder.courseName.setText(bean.getCourseTypeName());
                        if (TabletUtil.isTablet()) {
                            holder.courseStage.setText(context.getString(R.string.recommend_stage_tab, bean.getLevel(),
                                    bean.getUnit(), bean.getLesson()));
                        } else {
                            holder.courseStage.setText(context.getString(R.string.recommend_stage_phone, bean.getLevel(),
                                    bean.getUnit(), bean.getLesson()));
                        }
                        break;
                    case 5:
                        holder.courseName.setText(bean.getCourseTypeName());
                        holder.courseStage.setText(context.getString(R.string.recommend_stage_tab, bean.getLevel(),
                                bean.getUnit(), bean.getLesson()));
                        break;
                }
            } else {
                // Non-review rows replace any click listener left from a type 1 binding, so a
                // recycled holder in this branch cannot report a lesson.
                holder.itemLayout.setOnClickListener(v -> ToastUtils.showToastById(R.string.common_need_update));
                holder.icon.setImageResource(R.drawable.recommend_icon_green);
                // An empty or null second title hides the stage line; TextUtils.isEmpty treats
                // both alike.
                if (TextUtils.isEmpty(bean.getSecondTitle())) {
                    holder.courseStage.setVisibility(View.GONE);
                    holder.courseName.setText(bean.getFirstTitle());
                } else {
                    holder.courseStage.setVisibility(View.VISIBLE);
                    holder.courseName.setText(bean.getFirstTitle());
                    holder.courseStage.setText(bean.getSecondTitle());
                }
                holder.courseAction.setText(R.string.recommend_action_finish);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public LessonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new LessonViewHolder(LayoutInflater.from(context).inflate(R.layout.recommend_item, null));
    }

    public void setOnLessonClickListener(OnLessonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given list into the backing list and redraws every row; RecommendActivity only
     * calls it with a non-empty list, and a null list would throw from addAll.
     */
    public void setData(List<RecommendBean.Data> dataList) {
        data.clear();
        data.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views once per inflated item, so binding does no lookups.
     */
    class LessonViewHolder extends RecyclerView.ViewHolder {
        private TextView courseName;
        private TextView courseStage;
        private TextView courseAction;
        private ImageView icon;
        private RelativeLayout itemLayout;

        public LessonViewHolder(@NonNull View itemView) {
            super(itemView);
            courseName = itemView.findViewById(R.id.recommend_item_course_name);
            courseStage = itemView.findViewById(R.id.recommend_item_course_stage);
            courseAction = itemView.findViewById(R.id.recommend_item_course_action);
            icon = itemView.findViewById(R.id.recommend_item_icon);
            itemLayout = itemView.findViewById(R.id.recommend_item);
            courseAction = itemView.findViewById(R.id.recommend_item_course_action);
        }
    }

    /**
     * Implemented by RecommendActivity, which wraps it with ClickGuard before calling
     * onLessonClick.
     */
    public interface OnLessonClickListener {
        void onItemClick(int classSchId, LessonBean lesson);
    }
}
