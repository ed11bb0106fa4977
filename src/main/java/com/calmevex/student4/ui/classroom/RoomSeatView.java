/*
 * A student seat in the classroom: it inflates a seat layout, then shows a user's name, a me
 * marker for the signed-in user, a trophy count and an optional answer. bindSeat stores seat data
 * whose name overrides the user's name, both when the seat is bound and on each later bindUser
 * call. showAward plays a trophy frame animation on an ImageView supplied through setTrophyView,
 * which must be called first. While that animation runs, further awards only record the latest
 * total.
 */
package com.calmevex.student4.ui.classroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ResourceUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.WSResultBean;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.widget.FrameAnimator;

/**
 * 课堂房间内学生头像
 *
 */
public class RoomSeatView extends FrameLayout {

    private ImageView backgroundView;

    private TextView nameView;
    /**
     * Package-visible so that other classroom classes can reach these views; trophyImageView is
     * not inflated here and stays null until setTrophyView is called.
     */
    TextView trophyCountView;
    ImageView trophyImageView;

    private ImageView meIconView;
    private ImageView trophyIconView;

    private RelativeLayout frameLayout;

    private TextView answerView;
    private WSResultBean.SeatBean seat;

    public void setTrophyView(ImageView trophyView) {
        trophyImageView = trophyView;
    }

    public RoomSeatView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public RoomSeatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Set to -1 when no user is bound, otherwise to the bound user's id, which is compared with
     * the stored app user id to decide on the me icon.
     */
    public int userId;

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.classroom_student_seat, this, true);
        frameLayout = view.findViewById(R.id.rlFrame);
        nameView = view.findViewById(R.id.tvName);
        trophyCountView = view.findViewById(R.id.tvTrophy);
        backgroundView = view.findViewById(R.id.ivBg);
        meIconView = view.findViewById(R.id.ivMe);
        trophyIconView = view.findViewById(R.id.ivTrophy);
        answerView = view.findViewById(R.id.tvAnswer);
    }

    public void bindUser(WSResultBean.RoomUserBean user) {
        if (user == null) {
            userId = -1;
            meIconView.setVisibility(GONE);
            nameView.setText("");
            trophyCountView.setText("x0");
        } else {
            userId = user.userId;
            if (userId == AppPrefs.getInstance().getUserId()) {
                meIconView.setVisibility(VISIBLE);
            } else {
                meIconView.setVisibility(GONE);
            }
            nameView.setText(user.getName());
            // The count is shown as x followed by awardCount, e.g. 3 awards display x3.
            trophyCountView.setText("x" + user.awardCount);
            if (user.online == 1) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(VISIBLE);
            }
        }
        // The seat name wins: with a seat bound, its name replaces whatever the branch above set,
        // including the empty name of a null user.
        if (seat != null) {
            nameView.setText(seat.name);
        }
    }

    int totalTrophies = 0;
    boolean trophyAnimating = false;

    /**
     * Synchronized so that checking and setting the flag happen together; the total is stored even
     * when the call returns early, so the newest count is kept.
     */
    public synchronized void showAward(WSResultBean.AwardBean awardBean) {
        totalTrophies = awardBean.totalCount;
        if (trophyAnimating) {
            return;
        }
        trophyAnimating = true;
        FrameAnimator animator = new FrameAnimator(trophyImageView, ResourceUtils.getResourceIds(R.array.trophy_anim), 40);
        // The first trophy drawable is set and the view made visible before the animator starts,
        // so the trophy shows straight away.
        trophyImageView.setImageResource(R.drawable.classroom_trophy_1);
        trophyImageView.setVisibility(VISIBLE);
        animator.start();
        // ResetSeatRunnable is posted to run 1240 ms later; until trophyAnimating is cleared,
        // calls only update totalTrophies.
        postDelayed(new ResetSeatRunnable(this), 1_240);
    }

    public void setSize(int width, int height) {
        // The cast requires frameLayout's params to be RelativeLayout.LayoutParams; any other type
        // throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        params.height = height;
        params.width = width;
    }

    public void bindSeat(WSResultBean.SeatBean seat) {
        this.seat = seat;
        if (this.seat != null) {
            nameView.setText(this.seat.name);
        }
    }

    public void showAnswer(String answer) {
        // The null check covers a seat layout without tvAnswer, because findViewById then returns
        // null.
        if (answerView != null) {
            answerView.setVisibility(VISIBLE);
            answerView.setText(answer);
        }
    }

    public void hideAnswer() {
        if (answerView != null) {
            // INVISIBLE rather than GONE keeps the answer's space, so the seat's layout doesn't
            // shift.
            answerView.setVisibility(INVISIBLE);
        }
    }

}
