/*
 * Shows the temporary courses and keeps a local clock that decides which ones can be entered.
 * setData stores the reply, parses its current time into serverTime and resets timeOffset.
 * TempCourseActivity then calls advanceTime once a second, which adds 1000 ms and rebinds every
 * row. Each bind compares serverTime plus timeOffset with the course times to enable the start
 * button and show a countdown.
 */
package com.calmevex.student4.ui.mock;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.MockClassRoomBean;
import com.calmevex.student4.util.TimeFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TempCourseAdapter extends RecyclerView.Adapter {

    /**
     * Receives the course whose start button was tapped; TempCourseActivity stores it and then
     * requests permissions.
     */
    public interface OnClassSelectedListener {
        void onClassSelected(MockClassRoomBean.Data data);
    }

    private OnClassSelectedListener itemClickListener;

    private Context context;

    private List<MockClassRoomBean.Data> dataList;

    private MockClassRoomBean classRoomBean;

    private SparseArray<CountDownTimer> countDownTimers;

    /**
     * 服务器时间戳（毫秒）
     */
    private long serverTime;

    /**
     * 同步服务器时间后累计增加的时间
     */
    private long timeOffset;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;

        private TextView titleText;

        private TextView timeText;

        private TextView teacherText;

        private TextView startButton;

        private TextView countDownText;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.tempImage);
            titleText = itemView.findViewById(R.id.tempTitle);
            timeText = itemView.findViewById(R.id.tempTime);
            teacherText = itemView.findViewById(R.id.tempTeacher);
            startButton = itemView.findViewById(R.id.tvStartClass);
            countDownText = itemView.findViewById(R.id.tempCountDown);
        }
    }


    public TempCourseAdapter(Context context) {
        this.context = context;
        dataList = new ArrayList<>();
        countDownTimers = new SparseArray<>();
    }

    /**
     * Reads currentTime as a yyyy-MM-dd HH:mm:ss value in GMT+08:00 and turns it into epoch
     * milliseconds, the same scale as the class times it is compared with. If parsing fails,
     * serverTime keeps its earlier value, which is 0 before any success.
     */
    private void syncServerTime() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            serverTime = simpleDateFormat
                    .parse(classRoomBean.getCurrentTime()).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(OnClassSelectedListener listener) {
        itemClickListener = listener;
    }

    /**
     * Rebinding the whole list each second is what moves the button states and the countdown text
     * forward.
     */
    public void advanceTime() {
        timeOffset += 1000L;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Logger.debug("22222222222222");
        final MockClassRoomBean.Data data = dataList.get(position);
        MyViewHolder viewHolder = (MyViewHolder)holder;

        //如果是0 是设备检测，否则 正常课
        if (data.getType() == 0) {
            viewHolder.titleText.setText(R.string.temp_device_test);
        } else {
            viewHolder.titleText.setText(context.getString(R.string.temp_class_name, data.getLevel(),
                    data.getUnit(), data.getLesson()));
        }

        viewHolder.teacherText.setText(data.getTchName());

        viewHolder.timeText.setText(TimeFormatter.formatDateWithRelativeDay(data.getClassBeginTime()));

        //时间有效性
        if (serverTime + timeOffset > data.getClassEndTime() + 20 * 60 * 1000
            || serverTime + timeOffset < data.getClassBeginTime() - 20 * 60 * 1000) {
            viewHolder.startButton.setEnabled(false);
        } else {
            viewHolder.startButton.setEnabled(true);
            // The listener must be set before any row becomes enabled; initViews sets it right
            // after creating the adapter.
            viewHolder.startButton.setOnClickListener(view -> itemClickListener.onClassSelected(data));
        }

        // The countdown shows only in the 20 minutes before the begin time. Example: a remainTime
        // of 605,400 ms is passed as 605 seconds. Rows outside that span get INVISIBLE rather than
        // GONE, so they keep their height.
        final long remainTime = data.getClassBeginTime() - serverTime - timeOffset;
        if (remainTime >= 0 && remainTime < 20 * 60 * 1000) {
            viewHolder.countDownText.setVisibility(View.VISIBLE);
            viewHolder.countDownText.setText(context.getString(R.string.temp_class_count_down,
                    TimeFormatter.formatDuration(((int)(remainTime / 1000L)))));
        } else {
            viewHolder.countDownText.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.temp_course_item, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Cancels each timer stored in countDownTimers; TempCourseActivity calls this from onDestroy.
     */
    public void cancelTimers() {
        if (countDownTimers == null) {
            return;
        }

        for (int i = 0, length = countDownTimers.size(); i < length; i++) {
            final CountDownTimer timer = countDownTimers.get(countDownTimers.keyAt(i));
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * timeOffset is reset and serverTime parsed from the new reply before notifyDataSetChanged, so
     * the rebind already uses the fresh clock.
     */
    public void setData(MockClassRoomBean classRoomBean) {
        timeOffset = 0;
        this.classRoomBean = classRoomBean;
        syncServerTime();
        dataList.clear();
        dataList = classRoomBean.getData();
        notifyDataSetChanged();
    }
}
