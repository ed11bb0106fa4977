/*
 * Overlay for a student's video tile showing the name, the trophy count as "x<n>", and a marker
 * when the tile belongs to the signed-in user. bindUser fills or clears the labels and exposes the
 * bound id in the public userId field, which is -1 when the tile is empty. showAward only rewrites
 * the count from an award's total.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevex.student4.R;
import com.calmevex.student4.common.UserManager;
import com.calmevex.student4.entity.WSResultBean;

/**
 * 展示学生姓名和奖杯数的view
 */
public class StudentVideoView extends FrameLayout {

    /**
     * This holds -1 when the tile has no user; otherwise it holds that user's id.
     */
    public int userId;
    private TextView nameText;
    private TextView trophyText;
    private ImageView meImage;

    public StudentVideoView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public StudentVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 初始化试图
        View view = LayoutInflater.from(context).inflate(R.layout.classroom_student_video,this,true);
        nameText = (TextView) view.findViewById(R.id.tvName);
        trophyText = (TextView) view.findViewById(R.id.tvTrophy);
        meImage = (ImageView) view.findViewById(R.id.ivMe);
    }

    /**
     * 绑定用户信息
     * @param user
     */
    public void bindUser(WSResultBean.RoomUserBean user) {
        if (user == null) {
            userId = -1;
            meImage.setVisibility(GONE);
            nameText.setText("");
            // An empty tile shows "x0" rather than a blank count.
            trophyText.setText("x0");
        } else {
            userId = user.userId;
            // 如果有用户，设置用户对应的基本信息
            if (user.userId == UserManager.getInstance().getUserId()) {
                // The marker appears only when this tile's user id equals UserManager's current
                // user id.
                meImage.setVisibility(VISIBLE);
            } else {
                meImage.setVisibility(GONE);
            }

            // 姓名
            nameText.setText(user.getName());
            // 获取的奖杯数
            trophyText.setText("x"+user.awardCount);

            if (user.online == 1) {
                setVisibility(VISIBLE);
            } else {

                // TODO: 设置隐藏
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 显示获奖信息
     * @param awardBean
     */
    public void showAward(WSResultBean.AwardBean awardBean) {
        // The shown count is replaced with the award's running total rather than incremented, so
        // it matches the server's figure.
        trophyText.setText("x" + awardBean.totalCount);
    }
}
