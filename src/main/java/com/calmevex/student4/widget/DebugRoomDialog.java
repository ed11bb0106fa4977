/*
 * Shows a full-screen debug overlay for a classroom session with the room id, room mode, the
 * user's own id and role, an optional courseware address, one text block for the teacher, one per
 * student, and a scrolling log list. Callers push state through setRoomData, setStudents,
 * setTeacher and setCourseAddress, but that state is only rendered when show() runs, so it must be
 * set before showing. appendLog can be called at any time, because its lines go into a list the
 * log adapter shares. Four buttons pass the number typed in the retry field to a
 * DebugActionListener.
 */
package com.calmevex.student4.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.WSResultBean;
import com.calmevex.student4.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class DebugRoomDialog extends BaseDialog {
    private Context context;
    private LinearLayout rootLayout;
    private Button disconnectButton1;
    private Button disconnectButton2;

    private Button disconnectButton3;

    private Button disconnectButton4;

    private EditText retryTimeInput;

    private TextView webDebugText;
    private TextView teacherDebugText;

    /**
     * Holds the four per-student text views in screen order; index i displays students.get(i)
     * during refreshDebugInfo.
     */
    private List<TextView> studentTextViews = new ArrayList<>();

    private RecyclerView logRecyclerView;
    private LoggerAdapter logAdapter;

    /**
     * Replaced wholesale by setRoomData or setStudents, so it may become null or a different list
     * instance; refreshDebugInfo checks for null before looping.
     */
    private List<WSResultBean.RoomUserBean> students = new ArrayList<>();

    private WSResultBean.RoomUserBean teacher;

    private WSResultBean.RoomUserBean assist;
    private WSResultBean roomData;

    private int roomId;

    private int role;

    private int roomMode;

    private String courseAddress;

    /**
     * Shared by reference with LoggerAdapter, so entries added here before or after onCreate are
     * exactly what the list shows once the adapter is notified.
     */
    private List<String> logs= new ArrayList<>();

    private DebugActionListener listener;

    /**
     * Only stores the arguments; views are looked up later in onCreate, so nothing here touches
     * the layout.
     */
    public DebugRoomDialog(@NonNull Context context, int role,int roomId,int roomMode, DebugActionListener listener) {
        super(context, R.style.transparentDialogTheme);
        this.context = context;
        this.role = role;
        this.roomId = roomId;
        this.roomMode = roomMode;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is cast to Activity, so the dialog must be built with an Activity context or
        // this throws ClassCastException; system bars are hidden and the dialog goes full screen.
        ImmersionBar.with((Activity) context, this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .fullScreen(true)
                .init();
        setContentView(R.layout.dialog_room_debug);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // Both dimensions are MATCH_PARENT so the dialog covers the whole window; setAttributes
        // must follow for the changed params to take effect.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        initViews();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.flRoot);
        disconnectButton1 = findViewById(R.id.btDisconnect1);
        disconnectButton2 = findViewById(R.id.btDisconnect2);
        disconnectButton3 = findViewById(R.id.btDisconnect3);
        disconnectButton4 = findViewById(R.id.btDisconnect4);
        retryTimeInput = findViewById(R.id.etRetryTime);
        // Every button reads the same retry field at click time; button 1 calls onDisconnect4,
        // button 2 onDisconnect1, button 3 onDisconnect3 and button 4 onDisconnect2, and a null
        // listener makes all four do nothing.
        disconnectButton1.setOnClickListener(v -> {
            if (listener!=null){
                // The retry field must hold a whole number; parseInt throws NumberFormatException
                // on empty or non-numeric text, and such a click is ignored.
                try {
                    listener.onDisconnect4(Integer.parseInt(retryTimeInput.getText().toString()));
                } catch (NumberFormatException ignored) {
                }
            }
        });
        disconnectButton2.setOnClickListener(v -> {
            if (listener!=null){
                try {
                    listener.onDisconnect1(Integer.parseInt(retryTimeInput.getText().toString()));
                } catch (NumberFormatException ignored) {
                }
            }
        });
        disconnectButton3.setOnClickListener(v -> {
            if (listener!=null){
                try {
                    listener.onDisconnect3(Integer.parseInt(retryTimeInput.getText().toString()));
                } catch (NumberFormatException ignored) {
                }
            }
        });
        disconnectButton4.setOnClickListener(v -> {
            if (listener!=null){
                try {
                    listener.onDisconnect2(Integer.parseInt(retryTimeInput.getText().toString()));
                } catch (NumberFormatException ignored) {
                }
            }
        });



        webDebugText = findViewById(R.id.tvDebugWeb);
        teacherDebugText = findViewById(R.id.tvDebugTch);
        TextView student1DebugText = findViewById(R.id.tvDebugStu1);
        TextView student2DebugText = findViewById(R.id.tvDebugStu2);
        TextView student3DebugText = findViewById(R.id.tvDebugStu3);
        TextView student4DebugText = findViewById(R.id.tvDebugStu4);

        logRecyclerView = findViewById(R.id.rvLog);
        // The order of these adds fixes which text view each student index fills.
        studentTextViews.add(student1DebugText);
        studentTextViews.add(student2DebugText);
        studentTextViews.add(student3DebugText);
        studentTextViews.add(student4DebugText);


        // Tapping anywhere on the root layout closes the dialog.
        rootLayout.setOnClickListener(v -> {
            dismiss();
        });

        // The adapter gets the same logs list as this dialog, so appendLog only has to notify it
        // rather than pass new data.
        logAdapter = new LoggerAdapter(context,logs);
        // Vertical and not reversed, so the oldest log is at the top and the newest at the bottom.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        logRecyclerView.setLayoutManager(manager);
        logRecyclerView.setAdapter(logAdapter);
    }

    @Override
    public void show() {
        // super.show() runs first so onCreate has created the views before refreshDebugInfo writes
        // into them; text is rebuilt on every show, not when a setter is called.
        super.show();
        refreshDebugInfo();
    }

    private void refreshDebugInfo() {
        StringBuilder webInfoBuilder = new StringBuilder();
        webInfoBuilder.append("教室ID：").append(roomId).append("\n");
        // 101 selects the 4+N mode label; every other value, including whatever the constructor
        // was given, gets the 4人 label.
        if (roomMode == 101){
            webInfoBuilder.append("教室模式：").append("4+N").append("\n");
        }else{
            webInfoBuilder.append("教室模式：").append("4人").append("\n");
        }
        webInfoBuilder.append("我的ID：").append(AppPrefs.getInstance().getUserId()).append("\n");
        // Roles 0 to 6 each append one fixed label; any other value leaves the role line out
        // entirely, for example role 7 shows no role.
        if (role == 4){
            webInfoBuilder.append("我的角色：").append("4+N学生").append("\n");
        }else if (role == 0){
            webInfoBuilder.append("我的角色：").append("学生").append("\n");
        }else if (role == 1){
            webInfoBuilder.append("我的角色：").append("测试学生").append("\n");
        }else if (role == 2){
            webInfoBuilder.append("我的角色：").append("旁听").append("\n");
        }else if (role == 3){
            webInfoBuilder.append("我的角色：").append("助教").append("\n");
        }else if (role == 5){
            webInfoBuilder.append("我的角色：").append("mock学生").append("\n");
        }else if (role == 6){
            webInfoBuilder.append("我的角色：").append("设备测试学生").append("\n");
        }
        // The courseware address is appended last, without a trailing newline, and only after
        // setCourseAddress has given it a non-null value.
        if (courseAddress != null){
            webInfoBuilder.append("#课件地址：").append(courseAddress);
        }
        webDebugText.setText(webInfoBuilder.toString());
        // With no teacher set, the teacher view keeps whatever text it already had.
        if (teacher != null){
            int userId = teacher.userId;
            String userName = teacher.getFullName();
            int userState = teacher.online;
            int micState = teacher.micphoneEnabled;
            int videoState = teacher.cameraEnabled;
            int h5State = teacher.h5Enabled;
            // The state fields are printed as raw integers, so the view shows the numbers exactly
            // as the room data holds them.
            String result = "老师："+userId+"\n"+"名字："+userName+"\n"+"在线："+userState+"\n"+"麦克："+micState+"\n"+"视频："+videoState+"\n"+"h5授权："+h5State+"\n";
            teacherDebugText.setText(result);
        }
        // Students are written by index: with two students the first two views are filled and the
        // third and fourth keep their earlier text.
        if (students != null){
            for (int i = 0; i < students.size(); i++) {
                int userId = students.get(i).userId;
                String userName = students.get(i).getFullName();
                int userState = students.get(i).online;
                int micState = students.get(i).micphoneEnabled;
                int videoState = students.get(i).cameraEnabled;
                int h5State = students.get(i).h5Enabled;
                String result = "学生"+(i+1)+"："+userId+"\n"+"名字："+userName+"\n"+"在线："+userState+"\n"+"麦克："+micState+"\n"+"视频："+videoState+"\n"+"h5授权："+h5State+"\n";
                studentTextViews.get(i).setText(result);
            }
        }
    }

    /**
     * A null data argument keeps the current students, teacher and assist, but roomMode is always
     * replaced; for example setRoomData(null, 101) only changes the mode label at the next show.
     */
    public  void setRoomData(WSResultBean data,int roomMode){
        if (data!=null){
            this.roomData = data;
            this.students = roomData.getStudent();
            this.teacher = roomData.getTeacher();
            this.assist = roomData.getAssist();
        }
        this.roomMode = roomMode;
    }

    public void setStudents(List<WSResultBean.RoomUserBean> students) {
        this.students = students;
    }

    public void setTeacher(WSResultBean.RoomUserBean teacher) {
        this.teacher = teacher;
    }

    /**
     * Can be called before onCreate: the line is kept in logs and appears once the adapter is
     * built over the same list.
     */
    public void appendLog(String logMsg){
        logs.add(logMsg);
        if (logAdapter!=null){
            logAdapter.notifyDataSetChanged();
        }
        // Scrolling to the last index keeps the newest line in view, and is done only while the
        // dialog is showing; with one entry it scrolls to position 0.
        if (this.isShowing()){
            logRecyclerView.scrollToPosition(logAdapter.getItemCount()-1);
        }

    }

    public void setCourseAddress(String courseAddress) {
        this.courseAddress = courseAddress;
    }

    /**
     * Renders each log string in its own row; it reads the list live, so the row count is whatever
     * logs holds when the RecyclerView lays out.
     */
    public class LoggerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private Context context;
        private List<String> logs;
        public LoggerAdapter(Context context,List<String>logs){
            this.context = context;
            this.logs = logs;
        }

        @Override
        public int getItemCount() {
            return logs.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((LogViewHolder)holder).textView.setText(logs.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row to its parent itself.
            return new LogViewHolder(LayoutInflater.from(context).inflate(R.layout.dialog_room_debug_item,parent,false));
        }

        class LogViewHolder extends RecyclerView.ViewHolder{
            private TextView textView;
            public LogViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.tvItem);
            }
        }
    }

    /**
     * Each callback receives the integer parsed from the retry field and is not called when that
     * text does not parse.
     */
    public interface DebugActionListener{
        void onDisconnect1(int retryTime);

        void onDisconnect2(int retryTime);

        void onDisconnect3(int retryTime);

        void onDisconnect4(int retryTime);
    }
}
