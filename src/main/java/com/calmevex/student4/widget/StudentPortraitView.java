/*
 * Shows one student's classroom seat: avatar, trophy count and a raised-hand wave. bindUser fills
 * the seat from a room user, showAward flies a trophy toward the cup and then updates the count,
 * and setHandUpVisible shows the wave and posts message 301 to the view's own Handler to hide it
 * after three seconds. The Handler holds the view through a WeakReference, so a delayed message
 * arriving after the view is gone does nothing.
 */
package com.calmevex.student4.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevex.library.util.DisplayUtil;
import com.calmevex.library.widget.MultiShapeView;
import com.calmevex.student4.R;
import com.calmevex.student4.common.ImageLoader;
import com.calmevex.student4.common.UserManager;
import com.calmevex.student4.entity.WSResultBean;

import java.lang.ref.WeakReference;

public class StudentPortraitView extends RelativeLayout {

    private ImageView trophyImage;
    private TextView cupText;
    private MultiShapeView portraitView;
    private CircleWaveView handUpView;
    /**
     * Each view has its own handler, so removeMessages(301) only cancels this seat's pending hide.
     */
    private PortraitHandler handler = new PortraitHandler(this);

    public StudentPortraitView(Context context) {
        super(context);
        initView(context);
    }

    public StudentPortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.classroom_student_portrait,this,true);
        trophyImage = (ImageView) view.findViewById(R.id.ivTrophy);
        handUpView = (CircleWaveView) view.findViewById(R.id.ivHandUp);
        portraitView = (MultiShapeView) view.findViewById(R.id.msvPortrait);
        cupText = (TextView) view.findViewById(R.id.tvStuCup);
        portraitView.setImageResource(R.drawable.me_avatar_default);
    }

    /**
     * 展示获奖杯的动画
     * @param awardBean
     */
    public void showAward(final WSResultBean.AwardBean awardBean) {
        // The duration applies to both child animations. Since fill-after is off, the trophy jumps
        // back to its start position at the end, when it is hidden.
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(1000);
        animationSet.setFillAfter(false);
        // Shrinks the trophy to 70% around its top-left corner while moving it 153dp right and
        // 11dp down over one second.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.7f, 1f,0.7f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, DisplayUtil.dp2px(153.0F),0f,DisplayUtil.dp2px(11.0F));

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                trophyImage.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                trophyImage.setVisibility(GONE);

                // Wobbles the cup label 30° each way and back over 800 ms. The new total is set as
                // the wobble starts.
                ObjectAnimator cupAnim = ObjectAnimator.ofFloat(cupText, "rotation", 0f, 30f, 0f, -30F, 0f);
                cupAnim.setDuration(800);
                cupAnim.start();
                cupText.setText(String.valueOf(awardBean.totalCount));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                    }
                });

        // The trophy is made visible before the animation starts, and onAnimationStart sets it
        // visible again.
        trophyImage.setVisibility(VISIBLE);
        trophyImage.startAnimation(animationSet);
    }

    /**
     * 绑定学生头像数据
     * @param user
     */
    public void bindUser(WSResultBean.RoomUserBean user) {
            // An empty seat falls back to the default avatar, a white border and a blank count.
            if (user == null) {
                portraitView.setBorderColor(0xFFFFFFFF);
                portraitView.setImageResource(R.drawable.me_avatar_default);
                cupText.setText("");
            } else {
                // The signed-in user's own seat gets a different border colour from everyone
                // else's white.
                if (user.userId == UserManager.getInstance().getUserId()) {
                    portraitView.setBorderColor(0xFFFA380B);
                } else {
                    portraitView.setBorderColor(0xFFFFFFFF);
                }

                // Sex value 2 uses the female placeholder; every other value uses the male one.
                if (user.sex == 2) {
                    ImageLoader.loadPortrait(getContext(), portraitView, user.getPortrait(), R.drawable.me_avatar_female_small);
                } else {
                    ImageLoader.loadPortrait(getContext(), portraitView, user.getPortrait(), R.drawable.me_avatar_male_small);
                }

                cupText.setText(String.valueOf(user.awardCount));
                if (user.online == 1) {
                    setVisibility(VISIBLE);
                } else {

                    // TODO: 设置隐藏
                    setVisibility(VISIBLE);
                }
            }
    }

    /**
     * 显示学生是否举手
     * @param ifVisible
     */
    public void setHandUpVisible(boolean ifVisible) {
        // Clearing any pending hide first means repeated show calls restart the three-second
        // timer, and a hide call cancels the timer as well.
        if ( handler != null ) {
            handler.removeMessages(301);
        }

        if (ifVisible) {
            handUpView.setVisibility(VISIBLE);
            handler.sendEmptyMessageDelayed(301, 3000);
        } else {
            handUpView.setVisibility((GONE));
        }
    }

    /**
     * 隐藏举手
     */
    private void hideHandUp(){
        handUpView.setVisibility(GONE);
    }

    /**
     * handler静态内部类
     */
    private static class PortraitHandler extends Handler {

        private final WeakReference<StudentPortraitView> viewRef;

        public PortraitHandler(StudentPortraitView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            StudentPortraitView view = viewRef.get();

            // Other message codes are ignored, as is message 301 once the view has been
            // garbage-collected.
            if (msg.what == 301 && view != null) {
                view.hideHandUp();
            }
        }
    }
}
