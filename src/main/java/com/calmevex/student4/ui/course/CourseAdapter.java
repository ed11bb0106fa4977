/*
 * Backs the course RecyclerView. setCourses replaces an adapter-owned list, and each row shows the
 * course type name, two text lines chosen by course type, and a cover image with a placeholder.
 * Tapping a row opens CoursePathActivity with that course. There is only one view type, so every
 * holder is cast to CourseViewHolder.
 */
package com.calmevex.student4.ui.course;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.library.widget.MultiShapeView;
import com.calmevex.student4.PDApplication;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.CourseBean;
import com.calmevex.student4.util.ClickGuard;
import com.calmevex.student4.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter-owned copy: setCourses clears and refills it rather than keeping the caller's list.
     */
    private List<CourseBean> courses = new ArrayList<>();
    private Context context;
    private CourseSelectListener listener;

    public interface CourseSelectListener {
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private TextView title;
        private MultiShapeView cover;
        private TextView name;
        private TextView progress;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.llRoot);
            title = itemView.findViewById(R.id.tvTitle);
            cover = itemView.findViewById(R.id.msvCover);
            name = itemView.findViewById(R.id.tvName);
            progress = itemView.findViewById(R.id.tvProgress);
        }

        public void bind(CourseBean course) {
            if(course == null) {
                return;
            }

            title.setText(course.getCourseTypeName());

            // Type 1 shows getCnName and getEnName; any other type shows getEnName plus a subtitle
            // formatted from level, unit and lesson through course_sub_title.
            if(course.getCourseType() == 1)
            {
                name.setText(course.getCnName());
                progress.setText(course.getEnName());
            }
            else
            {
                name.setText(course.getEnName());
                progress.setText(PDApplication
                        .getApplication().getString(R.string.course_sub_title,
                                course.getLevel(), course.getUnit(), course.getLesson()));
            }
        }
    }

    public CourseAdapter(Context context, CourseSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Passing null makes ArrayList.addAll throw a NullPointerException after the old items have
     * already been cleared.
     */
    public void setCourses(List<CourseBean> courses) {
        this.courses.clear();
        this.courses.addAll(courses);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getItemCount reads this same list, so binding normally only happens when items exist;
        // the isEmpty check guards get(position) anyway.
        if (!courses.isEmpty()) {
            ((CourseViewHolder) holder).bind(courses.get(position));
            ImageLoader.loadImageWithPlaceholder(context,
                    ((CourseViewHolder) holder).cover,
                    courses.get(position).getCoverUrl(),
                    R.drawable.course_bg_default);
        }

        ((CourseViewHolder) holder).layout.setOnClickListener(v -> {
            // The handler keeps the position from bind time and starts the screen only when
            // ClickGuard.isAllowed() returns true.
            if(ClickGuard.isAllowed()) {
                Intent intent = new Intent(context, CoursePathActivity.class);
                if (!courses.isEmpty()) {
                    // The CourseBean goes in as the course_data extra; with an empty list the
                    // activity is still opened, just without that extra.
                    intent.putExtra("course_data", courses.get(position));
                }
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params without adding it twice.
        return new CourseViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.course_recycle_item, parent, false));
    }
}
