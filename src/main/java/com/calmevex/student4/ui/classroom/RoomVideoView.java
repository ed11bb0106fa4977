/*
 * A classroom video tile: it inflates a layout with a rounded surface container plus overlays for
 * the name, a microphone level meter and icon, an h5Enabled badge, a raised-hand icon, a marker
 * for the current user, and mask and curtain images. Callers set role flags, camera and connection
 * flags, the seat and the room user. setRoomUser, and the setters that call it, rerun
 * updateStatus, which recomputes every overlay from those fields. Flags changed through
 * setTeacher, setAssist, setIsPrepare or the public fields show only on the next setRoomUser or
 * refreshRoomUser. Tapping the sound icon toggles the meter and notifies a Listener, and a weakly
 * held handler hides the raised hand three seconds after showHandUp.
 */
package com.calmevex.student4.ui.classroom;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;
import app.util.AppUtils;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.WSResultBean;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.RoundOutlineProvider;
import com.calmevex.student4.widget.SoundView;

import java.lang.ref.WeakReference;

/**
 * 课堂中的学生和老师的视频
 */
public class RoomVideoView extends FrameLayout
{
    public FrameLayout layout;
    public FrameLayout surfaceContainer;
    public SurfaceView surfaceView;
    public ImageView maskView;
    public ImageView curtainView;
    public TextView nameView;
    public SoundView soundView;
    public ImageView soundIcon;
    public View authBg;
    public ImageView handUpView;
    public ImageView meView;

    public int pageIndex;
    public int seatIndex;
    public float scale;
    public float offsetX;
    public float offsetY;
    public float alpha;
    /**
     * When true, updateStatus hides the current-user marker even on the user's own tile;
     * updateMeVisibility does not read it.
     */
    public boolean isLocked;
    public boolean isTeacher = false;
    public boolean isAssist = false;
    /**
     * Read only for teacher tiles in updateStatus; when true, the mask depends on status.
     */
    public boolean isCameraReady = false;
    /**
     * Set by callers; an online user with this false gets the connecting mask image.
     */
    public boolean isConnected = false;

    /**
     * Teacher tiles only: when true, the offline mask overrides every other teacher case.
     */
    private boolean isPrepared = false;
    /**
     * When true, the sound-icon tap does nothing, and the meter is hidden with the silence icon
     * shown.
     */
    boolean isSilenced = false;
    /**
     * Replaced in initViews by 12 dp on tablets or 10 dp otherwise; used for the default and large
     * outlines.
     */
    private int cornerRadius = AppUtils.dpToPx(10.0F);
    private WSResultBean.SeatBean seat;

    /**
     * Kept when setRoomUser is passed null, so it still holds the id of the last non-null user.
     */
    public int lastUserId;//丢失前的同位置的USERID
    public WSResultBean.RoomUserBean roomUser;

    private int studentIndex;
    /**
     * Shown by showSmallLayout; updateStatus rewrites it from the room user or, for seat type 101,
     * from the seat.
     */
    private String displayName;
    Listener listener;

    /**
     * Queues message 113 to hide the raised hand; the no-argument Handler constructor binds it to
     * the Looper of the thread that builds the view.
     */
    private UiHandler handler = new UiHandler(this);
    /**
     * Set by setRoomUserWithState; for teacher tiles with the camera ready, any value other than 2
     * or 3 shows the offline mask.
     */
    private int status;
    //原始类型 101占位
    private int seatType;

    public int width;
    public int height;

    public interface Listener
    {
        void onStateChanged(int seatIndex, boolean isEmpty);
    }

    public RoomVideoView(@NonNull Context context)
    {
        super(context);
        initViews(context);
    }

    public RoomVideoView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflates into this view itself (attach true), so the returned parent is this FrameLayout and
     * the lookups search its new children.
     */
    private void initViews(Context context)
    {
        final View parent = LayoutInflater.from(context).inflate(R.layout.classroom_video_view, this, true);
        layout = parent.findViewById(R.id.flLayout);
        surfaceContainer = parent.findViewById(R.id.flSV);
        nameView = parent.findViewById(R.id.tvName);
        maskView = parent.findViewById(R.id.ivMask);
        curtainView = parent.findViewById(R.id.ivCurtain);
        soundView = parent.findViewById(R.id.soundView);
        soundIcon = parent.findViewById(R.id.ivSound);
        authBg = parent.findViewById(R.id.vAuthBg);
        handUpView = parent.findViewById(R.id.ivHandUp);
        meView = parent.findViewById(R.id.ivMe);

        soundIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //禁言状态下不响应
                if (isSilenced)
                {
                    return;
                }
                // Toggles between INVISIBLE and VISIBLE; a meter that is GONE stays as it is, and
                // the listener is still called with false.
                if (soundView.getVisibility() == INVISIBLE)
                {
                    soundView.setVisibility(VISIBLE);
                    // Level 4 is the same level that setVolume(100) yields (100 / 25).
                    soundView.setVolume(4);
                } else if (soundView.getVisibility() == VISIBLE)
                {
                    soundView.setVisibility(INVISIBLE);
                    soundView.setVolume(0);
                }
                if (listener != null)
                {
                    // Passes the room user's id, or 0 with no user, in the seatIndex slot, and
                    // true when the meter is now hidden.
                    listener.onStateChanged(roomUser != null ? roomUser.userId : 0, soundView.getVisibility() == INVISIBLE);
                }
            }
        });
        if (TabletUtil.isTablet())
        {
            cornerRadius = AppUtils.dpToPx(12.0F);
        } else
        {
            cornerRadius = AppUtils.dpToPx(10.0F);
        }
        // setOutlineProvider and setClipToOutline exist only from API 21 (Lollipop), so older
        // versions keep square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            surfaceContainer.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
            surfaceContainer.setClipToOutline(true);
        }
    }

    /**
     * Stores status and seat type before setRoomUser, so the updateStatus it triggers already sees
     * them.
     */
    public void setRoomUserWithState(WSResultBean.RoomUserBean user, int state, int type)
    {
        this.status = state;
        this.seatType = type;
        setRoomUser(user);

    }

    /**
     * Null clears the user but leaves lastUserId; every call redraws all overlays through
     * updateStatus.
     */
    public void setRoomUser(WSResultBean.RoomUserBean user)
    {
        this.roomUser = user;
        if (this.roomUser != null)
        {
            this.lastUserId = this.roomUser.userId;
        }
        updateStatus();
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Rules apply in order, so later ones win: a disabled mic hides the meter, an offline user
     * hides the icon and meter, the current user's own tile shows both again, and isSilenced
     * finally hides the meter and swaps the icon. Example: own tile, mic off, not silenced ends
     * with the icon and meter visible at level 0. With no room user, only the silence step runs.
     */
    final void updateSoundIcon()
    {
        if (isTeacher || isAssist)
        {
            soundIcon.setVisibility(INVISIBLE);
            soundView.setVisibility(INVISIBLE);
            authBg.setVisibility(INVISIBLE);
        } else
        {
            if (roomUser != null)
            {
                //麦克风未开启
                if (roomUser.micphoneEnabled == 0)
                {
                    soundView.setVolume(0);
                    soundView.setVisibility(INVISIBLE);
                } else
                {
                    soundView.setVisibility(VISIBLE);
                }
                if (roomUser.online == 0)
                {
                    soundIcon.setVisibility(INVISIBLE);
                    soundView.setVisibility(INVISIBLE);
                }
                //显示自已的静音状态
                if (roomUser.userId == AppPrefs.getInstance().getUserId())
                {
                    soundIcon.setVisibility(VISIBLE);
                    soundView.setVisibility(VISIBLE);
                }
            }

            if (isSilenced)
            {
                soundView.setVisibility(INVISIBLE);
                soundIcon.setImageResource(R.drawable.classroom_icon_sound_silence);
            } else
            {
                soundIcon.setImageResource(R.drawable.classroom_icon_sound_normal);
            }
        }
    }

    /**
     * Re-applies the current user so that updateStatus reads the new flag.
     */
    public void setCameraReady(boolean ready)
    {
        isCameraReady = ready;
        setRoomUser(roomUser);
    }
    /**
     * Does not redraw; call refreshRoomUser or set the user afterwards for the change to show.
     */
    public void setAssist(boolean assist) {
        isAssist = assist;
    }

    /**
     * Does not redraw; the flag takes effect on the next updateStatus.
     */
    public void setIsPrepare(boolean isPrepare) {
        isPrepared = isPrepare;
    }

    /**
     * The mask is first hidden and reset to the default image, then each matching case below shows
     * it and picks an image, with later cases overriding earlier ones.
     */
    private void updateStatus()
    {

        if (isTeacher)
        {
            Logger.log("---> updateStatus 老师 " + (roomUser != null ? roomUser.toString() : null) + " " + surfaceView, new Object[0]);
        } else if (isAssist)
        {
            Logger.log("---> updateStatus 助教 " + (roomUser != null ? roomUser.toString() : null) + " " + surfaceView, new Object[0]);
        } else
        {
            Logger.log("---> updateStatus 学生" + studentIndex + " " + (roomUser != null ? roomUser.toString() : null) + " " + surfaceView, new Object[0]);
        }
        //更新名字
        if (roomUser != null)
        {
            if (isAssist)
            {
                displayName = roomUser.getFullName();
            } else
            {
                displayName = isTeacher ? roomUser.getNickName() : roomUser.getName();
            }
            nameView.setText(displayName);
        }
        // For seat type 101, the seat's name replaces the user's; with no seat, it re-sets
        // whatever displayName already holds, which may be null or an earlier value.
        if (seatType == 101)
        {
            if (seat != null)
            {
                displayName = seat.name;
            }
            nameView.setText(displayName);
        }
        //麦克风状态
        if (roomUser == null)
        {
            soundIcon.setVisibility(INVISIBLE);
            soundView.setVisibility(INVISIBLE);
            authBg.setVisibility(INVISIBLE);
            meView.setVisibility(GONE);
        } else
        {
            // Another user who is offline loses all sound and badge overlays; the current user's
            // own tile keeps them even when marked offline.
            if (roomUser.online == 0 && roomUser.userId != AppPrefs.getInstance().getUserId())
            {
                soundIcon.setVisibility(INVISIBLE);
                soundView.setVisibility(INVISIBLE);
                authBg.setVisibility(INVISIBLE);
            } else
            {
                // Shown first, then updateSoundIcon and updateAuthBg may hide them again based on
                // mic, silence and h5Enabled state.
                soundIcon.setVisibility(VISIBLE);
                soundView.setVisibility(VISIBLE);
                updateSoundIcon();
                updateAuthBg(roomUser.h5Enabled);
            }
            //是自已
            if (roomUser.userId == AppPrefs.getInstance().getUserId() && !isLocked)
            {
                meView.setVisibility(VISIBLE);
            } else
            {
                hideMeView();
            }
        }

        // Role tiles never show the marker, overriding the branch above.
        if (isTeacher || isAssist)
        {
            hideMeView();
        }

        // Reset so that a mask from an earlier call does not linger when no case below applies.
        maskView.setVisibility(GONE);
        maskView.setImageResource(R.drawable.classroom_bg_student_default);

        curtainView.setVisibility(GONE);
        //老师布局
        if (isTeacher)
        {
            if (roomUser == null)
            {
                maskView.setVisibility(VISIBLE);
                maskView.setImageResource(R.drawable.classroom_bg_student_offline);
            } else
            {
                //下掉线
                if (roomUser.online == 0)
                {
                    maskView.setVisibility(VISIBLE);
                    maskView.setImageResource(R.drawable.classroom_bg_student_offline);
                }
                if (roomUser.online == 1 && !isConnected)
                {
                    maskView.setVisibility(VISIBLE);
                    maskView.setImageResource(R.drawable.classroom_bg_student_connect);
                }
            }
            // When the camera is ready, status 2 or 3 lets an online, connected teacher show the
            // curtain; any other status shows the offline mask over whatever was chosen above.
            if (isCameraReady)
            {
                if (status != 2 && status != 3)
                {
                    maskView.setVisibility(VISIBLE);
                    maskView.setImageResource(R.drawable.classroom_bg_student_offline);
                } else
                {
                    if (roomUser != null && roomUser.online == 1 && isConnected)
                    {
                        curtainView.setVisibility(VISIBLE);
                    }
                }
            }

            // Checked last, so it wins over every other teacher case.
            if (isPrepared)
            {
                maskView.setVisibility(VISIBLE);
                maskView.setImageResource(R.drawable.classroom_bg_student_offline);
            }
        } else
        {

            // The current user's own tile skips all student mask cases, so it shows no mask even
            // when offline or without a camera; with no user, the default image is shown.
            if (roomUser == null)
            {
                maskView.setVisibility(VISIBLE);
                maskView.setImageResource(R.drawable.classroom_bg_student_default);
            }
            //学生
            if (roomUser != null && roomUser.userId != AppPrefs.getInstance().getUserId())
            {
                //下掉线
                if (roomUser.online == 0)
                {
                    maskView.setVisibility(VISIBLE);
                    //断开和掉线分开显示状态
                    if (seatType == 101)
                    {
                        maskView.setImageResource(R.drawable.classroom_bg_student_connect);
                    } else
                    {
                        maskView.setImageResource(R.drawable.classroom_bg_student_offline);
                    }
                }
                //座位上没有用户
                if (roomUser.userId == 0 && seatType == 101)
                {
                    maskView.setVisibility(VISIBLE);
                    maskView.setImageResource(R.drawable.classroom_bg_student_default);
                }
                //有人在座位上，但未连接
                if (roomUser.online == 1 && !isConnected)
                {
                    maskView.setVisibility(VISIBLE);
                    maskView.setImageResource(R.drawable.classroom_bg_student_connect);
                }
                //有人在座位上，在线，但是没有摄像头
                if (roomUser.online == 1 && roomUser.cameraEnabled == 0)
                {
                    maskView.setVisibility(VISIBLE);
                    maskView.setImageResource(R.drawable.classroom_bg_student_connect);
                }

            }
        }
    }

    /**
     * Index 1 places the video above the container's first child. The container must already hold
     * at least one child, or addView throws. A video still shown in another tile moves here.
     */
    public void addSurfaceView(SurfaceView surfaceView)
    {
        // A null surface or null container makes the call do nothing.
        if (surfaceView != null && surfaceContainer != null)
        {
            if (surfaceView.getParent() != null)
            {
                ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
            }
            surfaceContainer.addView(surfaceView, 1);
        }
    }

    /**
     * When true, applies the default rounded outline, the light background and the offline image;
     * false leaves those as they were, and no overlay redraw runs.
     */
    public void setTeacher(boolean isTeacher)
    {
        this.isTeacher = isTeacher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (this.isTeacher)
            {
                surfaceContainer.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
                surfaceContainer.setClipToOutline(true);
            }
        }

        if (this.isTeacher)
        {
            maskView.setBackgroundResource(R.drawable.classroom_stu_video_bg_light);
            maskView.setImageResource(R.drawable.classroom_bg_student_offline);
        }

    }

    /**
     * Integer division maps the input onto meter levels: 0 to 24 gives 0, 50 gives 2, 100 gives 4.
     * updateSoundIcon then runs and may hide the meter again.
     */
    public void setVolume(int volume)
    {
        soundView.setVolume(volume / 25);
        updateSoundIcon();
    }

    /**
     * The badge shows only on a student tile whose user is present and online and whose passed
     * flag is non-zero; the argument decides, not roomUser.h5Enabled.
     */
    public void updateAuthBg(int h5Enabled)
    {
        if (isTeacher || isAssist)
        {
            authBg.setVisibility(INVISIBLE);
        } else
        {
            if (roomUser != null && roomUser.online != 0)
            {
                if (h5Enabled == 0)
                {
                    authBg.setVisibility(INVISIBLE);
                } else
                {
                    authBg.setVisibility(VISIBLE);
                }
            } else
            {
                authBg.setVisibility(INVISIBLE);
            }
        }

    }

    /**
     * Like updateSoundIcon, but driven by the passed flag instead of roomUser, with no online or
     * own-tile checks; role tiles hide everything and return early.
     */
    public void updateMicVolume(int micphoneEnabled)
    {
        if (isTeacher || isAssist)
        {
            soundIcon.setVisibility(INVISIBLE);
            soundView.setVisibility(INVISIBLE);
            authBg.setVisibility(INVISIBLE);
            return;
        }
        if (micphoneEnabled == 0)
        {
            soundView.setVolume(0);
            soundView.setVisibility(INVISIBLE);
        } else
        {
            soundView.setVisibility(VISIBLE);
        }


        if (isSilenced)
        {
            soundView.setVisibility(INVISIBLE);
            soundIcon.setImageResource(R.drawable.classroom_icon_sound_silence);
        } else
        {
            soundIcon.setImageResource(R.drawable.classroom_icon_sound_normal);
        }
    }


    /**
     * Redraws with the current user, picking up flag changes made without a redraw.
     */
    public void refreshRoomUser()
    {
        setRoomUser(roomUser);
    }

    public void hideMeView()
    {
        meView.setVisibility(GONE);
    }

    /**
     * Also switches to the small layout, which shows or hides the name depending on whether it is
     * empty.
     */
    void setDisplayName(String name)
    {
        displayName = name;
        showSmallLayout();
    }

    /**
     * Unlike updateStatus, this ignores isLocked.
     */
    public void updateMeVisibility()
    {
        if (isTeacher || isAssist)
        {
            meView.setVisibility(GONE);
            return;
        }
        if (roomUser != null && roomUser.userId == AppPrefs.getInstance().getUserId())
        {
            meView.setVisibility(VISIBLE);
        } else
        {
            meView.setVisibility(GONE);
        }
    }

    /**
     * A null or empty name hides the label with INVISIBLE, which keeps its space; the outline uses
     * a fixed 7 dp instead of cornerRadius.
     */
    void showSmallLayout()
    {
        if (nameView != null)
        {
            if (TextUtils.isEmpty(displayName))
            {
                nameView.setVisibility(INVISIBLE);
            } else
            {
                nameView.setText(displayName);
                nameView.setVisibility(VISIBLE);
            }
        }
        authBg.setBackgroundResource(R.drawable.classroom_auth_bg_small);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            surfaceContainer.setOutlineProvider(new RoundOutlineProvider(AppUtils.dpToPx(7.0F)));
            surfaceContainer.setClipToOutline(true);
        }
    }

    /**
     * Always hides the name label, and restores the cornerRadius outline and the full-size badge
     * background.
     */
    void showLargeLayout()
    {
        if (nameView != null)
        {
            nameView.setVisibility(INVISIBLE);
        }
        authBg.setBackgroundResource(R.drawable.classroom_auth_bg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            surfaceContainer.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
            surfaceContainer.setClipToOutline(true);
        }
    }

    private void hideHandUp()
    {
        handUpView.setVisibility(GONE);
    }

    /**
     * Any pending hide is cancelled first, so a repeated raise restarts the 3-second timer; a
     * non-matching id hides the icon at once. Example: raises at 0 s and 2 s for this user hide
     * the icon at 5 s.
     */
    public void showHandUp(int userId)
    {
        if (handler != null)
        {
            handler.removeMessages(113);
        }

        if (roomUser != null && roomUser.userId == userId)
        {
            handUpView.setVisibility(VISIBLE);
            if (handler != null)
            {
                handler.sendEmptyMessageDelayed(113, 3000L);
            }
        } else
        {
            hideHandUp();
        }
    }

    /**
     * Only sets the label text; the seat's name is read again by updateStatus when seatType is
     * 101, and null keeps the old label.
     */
    public void setSeat(WSResultBean.SeatBean bean)
    {
        seat = bean;
        if (seat != null)
        {
            nameView.setText(seat.name);
        }
    }

    /**
     * Holds the view weakly, so a pending delayed message does not keep the view reachable; once
     * the view is collected, messages are ignored.
     */
    private static class UiHandler extends Handler
    {
        private final WeakReference<RoomVideoView> viewRef;

        public UiHandler(RoomVideoView view)
        {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final RoomVideoView view = viewRef.get();
            if (view == null)
            {
                return;
            }
            switch (msg.what)
            {
                // The only message handled; it hides the raised-hand icon.
                case 113:
                    view.hideHandUp();
                    break;
                default:
                    break;
            }
        }
    }
}
