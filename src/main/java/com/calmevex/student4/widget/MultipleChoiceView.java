/*
 * Shows one single-choice question: a stem built from any mix of text, picture and audio, a list
 * or grid of options, and a next button placed according to the measured height. The constructor
 * derives the stem type from which question fields are filled, then inflates and sets up the
 * layout for that type, and may schedule the stem audio. While isInteractionLocked is true, taps
 * on options and on the stem are ignored. Tapping next submits the chosen index through
 * ChoiceListener and locks the options; once the adapter reports an answer, the same tap asks the
 * listener to reset instead.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.Mp3Player;
import app.util.ScreenUtils;
import com.calmevex.student4.R;
import com.calmevex.student4.util.ImageLoader;
import com.calmevex.student4.entity.OptionBean;
import com.calmevex.student4.entity.QuestionBean;
import com.calmevex.student4.entity.SubmitQuestionBean;

import java.util.ArrayList;

public class MultipleChoiceView extends FrameLayout  {
    private Context context;
    private LinearLayout root;
    private TextView stemText;
    private FrameLayout stemContainer;
    private ImageView stemPicture;
    private ImageView audioIcon;
    private ImageView smallAudioIcon;
    private RecyclerView optionList;
    private ImageView nextButton;
    private ImageView nextButtonBottom;
    private OptionAdapter optionAdapter;
    private StemType stemType;
    private ChoiceListener listener;
    /**
     * Holds at most one entry, since each selection clears it first; this same list object is
     * passed to the submit bean.
     */
    private ArrayList<Integer> checkedIndexes = new ArrayList<>();
    /**
     * Starts true, so nothing responds to taps until auto-play cannot start or one of
     * disableAudio, stopAudio or releaseAudio runs.
     */
    private boolean isInteractionLocked = true;
    private QuestionBean question;
    /**
     * Only the value 0 is tested: it calls playStemAudioDelayed from the constructor.
     */
    private int autoPlayMode;
    private Mp3Player audioPlayer;

    /**
     * Which of text, picture and audio the stem has; INVALID means none of the three is set.
     */
    public enum StemType {
        INVALID,
        TEXT,
        TEXT_PIC,
        TEXT_AUDIO,
        TEXT_PIC_AUDIO,
        PIC,
        PIC_AUDIO,
        AUDIO
    }

    public interface ChoiceListener {
        void onSubmit(SubmitQuestionBean submit);//提交时的回调

        void onReset();
    }

    /**
     * resolveStemType must run before initViews, which switches on its result. For any
     * autoPlayMode other than 0, the lock stays set until a caller clears it.
     */
    public MultipleChoiceView(Context context, int autoPlayMode, QuestionBean question, Mp3Player audioPlayer) {
        super(context);
        this.question = question;
        this.autoPlayMode = autoPlayMode;
        this.audioPlayer = audioPlayer;
        resolveStemType();
        initViews(context);
        if (this.autoPlayMode == 0) {
            playStemAudioDelayed();
        }
    }

    public void setMChoiceListener(ChoiceListener listener) {
        this.listener = listener;
    }

    /**
     * Tests text, then picture, then audio for emptiness, giving one of eight types. Example:
     * empty text, a picture URL and an audio URL give PIC_AUDIO; all three empty give INVALID.
     */
    private void resolveStemType() {
        if (TextUtils.isEmpty(question.getStemText())) {
            if (TextUtils.isEmpty(question.getStemImage())) {
                if (TextUtils.isEmpty(question.getStemAudio())) {
                    stemType = StemType.INVALID;
                } else {
                    stemType = StemType.AUDIO;
                }
            } else {
                if (TextUtils.isEmpty(question.getStemAudio())) {
                    stemType = StemType.PIC;
                } else {
                    stemType = StemType.PIC_AUDIO;
                }
            }
        } else {
            if (TextUtils.isEmpty(question.getStemImage())) {
                if (TextUtils.isEmpty(question.getStemAudio())) {
                    stemType = StemType.TEXT;
                } else {
                    stemType = StemType.TEXT_AUDIO;
                }
            } else {
                if (TextUtils.isEmpty(question.getStemAudio())) {
                    stemType = StemType.TEXT_PIC;
                } else {
                    stemType = StemType.TEXT_PIC_AUDIO;
                }
            }
        }
    }

    private void initViews(Context context) {
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.homework_multiple_choice_question, this, true);
        root = (LinearLayout) layout.findViewById(R.id.llRoot);
        stemText = (TextView) layout.findViewById(R.id.tvText);
        stemContainer = (FrameLayout) layout.findViewById(R.id.flContainer);
        stemPicture = (ImageView) layout.findViewById(R.id.msvPicture);
        audioIcon = (ImageView) layout.findViewById(R.id.ivAudio);
        smallAudioIcon = (ImageView) layout.findViewById(R.id.ivAudioSmall);
        optionList = (RecyclerView) layout.findViewById(R.id.rvList);
        nextButton = (ImageView) layout.findViewById(R.id.ivNext);
        nextButtonBottom = (ImageView) layout.findViewById(R.id.ivNextBottom);

        // Types with audio but no picture use the large audio icon; types with both use the small
        // icon over the picture. TEXT_AUDIO and AUDIO show the container without loading a
        // picture. INVALID only hides the text and leaves the rest as the layout declares it.
        switch (stemType) {
            case TEXT:
                stemText.setVisibility(View.VISIBLE);
                stemText.setText(question.getStemText());
                stemContainer.setVisibility(GONE);
                audioIcon.setVisibility(View.GONE);
                smallAudioIcon.setVisibility(View.GONE);
                break;
            case TEXT_PIC:
                stemText.setVisibility(View.VISIBLE);
                stemText.setText(question.getStemText());
                stemContainer.setVisibility(View.VISIBLE);
                audioIcon.setVisibility(View.GONE);
                smallAudioIcon.setVisibility(View.GONE);
                ImageLoader.loadRoundedImageWithPlaceholder(context, stemPicture, question.getStemImage(), R.drawable.common_image_default, AppUtils.dpToPx(10.0F));
                break;
            case TEXT_AUDIO:
                stemText.setVisibility(View.VISIBLE);
                stemText.setText(question.getStemText());
                stemContainer.setVisibility(View.VISIBLE);
                audioIcon.setVisibility(View.VISIBLE);
                smallAudioIcon.setVisibility(View.GONE);
                break;
            case TEXT_PIC_AUDIO:
                stemText.setVisibility(View.VISIBLE);
                stemText.setText(question.getStemText());
                stemContainer.setVisibility(View.VISIBLE);
                audioIcon.setVisibility(View.GONE);
                smallAudioIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadRoundedImageWithPlaceholder(context, stemPicture, question.getStemImage(), R.drawable.common_image_default, AppUtils.dpToPx(10.0F));
                break;
            case PIC:
                stemText.setVisibility(View.GONE);
                stemContainer.setVisibility(View.VISIBLE);
                audioIcon.setVisibility(View.GONE);
                smallAudioIcon.setVisibility(View.GONE);
                ImageLoader.loadRoundedImageWithPlaceholder(context, stemPicture, question.getStemImage(), R.drawable.common_image_default, AppUtils.dpToPx(10.0F));
                break;
            case AUDIO:
                stemText.setVisibility(View.GONE);
                stemContainer.setVisibility(View.VISIBLE);
                audioIcon.setVisibility(View.VISIBLE);
                smallAudioIcon.setVisibility(View.GONE);
                break;
            case PIC_AUDIO:
                stemText.setVisibility(View.GONE);
                stemContainer.setVisibility(View.VISIBLE);
                audioIcon.setVisibility(View.GONE);
                smallAudioIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadRoundedImageWithPlaceholder(context, stemPicture, question.getStemImage(), R.drawable.common_image_default, AppUtils.dpToPx(10.0F));
                break;
            default:
                stemText.setVisibility(View.GONE);
                break;
        }

        // Runs once after the first layout, since it removes itself. If the content is taller than
        // the screen less the status bar, navigation bar and 160 dp, the top next button is kept
        // and the bottom one dropped; otherwise the reverse. Example: a 1920 px screen with a 60
        // px status bar, a 120 px navigation bar and 160 dp at 3x density (480 px) leaves 1260 px,
        // so a 1400 px root uses the top button. The kept button stays INVISIBLE, holding its
        // space, until an option is chosen.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight()
                        - ScreenUtils.getNavigationBarHeight() - AppUtils.dpToPx(160.0F);
                if (root.getHeight() > height) {
                    nextButton.setVisibility(View.INVISIBLE);
                    nextButtonBottom.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.GONE);
                    nextButtonBottom.setVisibility(View.INVISIBLE);
                }
            }
        });

        optionAdapter = new OptionAdapter(this.context, question.getOptions());
        optionAdapter.setOptionSelectListener(new OptionAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(OptionBean option, int index) {
                // Option audio still plays after submission; isAnswered below blocks only the
                // change of selection.
                if (isInteractionLocked) {
                    return;
                }
                if (!TextUtils.isEmpty(option.getAudio())) {
                    // Option audio takes over the shared player, so the stem icon goes back to its
                    // still image.
                    if (stemType == StemType.AUDIO || stemType == StemType.TEXT_AUDIO) {
                        audioIcon.setImageResource(R.drawable.homework_multiple_subject_sound);
                    }
                    if (stemType == StemType.PIC_AUDIO || stemType == StemType.TEXT_PIC_AUDIO) {
                        smallAudioIcon.setImageResource(R.drawable.homework_multiple_subject_sound_small);
                    }
                    optionAdapter.setAudioPlaying(true);
                    playAudio(option.getAudio());
                }

                if (optionAdapter.isAnswered()) {//已经提交过
                    return;
                }
                // The list keeps the option's own getIndex value, not its position in the adapter.
                optionAdapter.selectOption(index);
                checkedIndexes.clear();
                checkedIndexes.add(option.getIndex());
                // Only the button kept by the layout check is INVISIBLE; the GONE one stays
                // hidden.
                if (nextButton.getVisibility() == View.INVISIBLE) {
                    nextButton.setVisibility(VISIBLE);
                }
                if (nextButtonBottom.getVisibility() == View.INVISIBLE) {
                    nextButtonBottom.setVisibility(VISIBLE);
                }
            }
        });
        // Only the first option is checked: if it has an image, every option goes into a
        // two-column grid, otherwise into one column. A null or empty option list also gets one
        // column.
        if (question.getOptions() != null && question.getOptions().size() > 0 && !TextUtils.isEmpty(question.getOptions().get(0).getImage())) {
            optionList.setLayoutManager(new GridLayoutManager(this.context, 2));
        } else {
            optionList.setLayoutManager(new LinearLayoutManager(this.context));
        }
        optionList.setAdapter(optionAdapter);
        optionList.setHasFixedSize(true);
        optionList.setNestedScrollingEnabled(false);

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both next buttons share this path and do nothing until the adapter allows
                // submitting.
                if (optionAdapter.canSubmit()) {
                    onNextClicked();
                }
            }
        });

        nextButtonBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionAdapter.canSubmit()) {
                    onNextClicked();
                }
            }
        });

        stemContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInteractionLocked) {
                    return;
                }
                // These drawables must be frame animations, since each is cast to
                // AnimationDrawable and started.
                if (stemType == StemType.AUDIO || stemType == StemType.TEXT_AUDIO) {
                    audioIcon.setImageResource(R.drawable.homework_multiple_subject_sound_anim);
                    ((AnimationDrawable) audioIcon.getDrawable()).start();
                }
                if (stemType == StemType.PIC_AUDIO || stemType == StemType.TEXT_PIC_AUDIO) {
                    smallAudioIcon.setImageResource(R.drawable.homework_multiple_sound_small_anim);
                    ((AnimationDrawable) smallAudioIcon.getDrawable()).start();
                }
                // Marks option audio as stopped before the stem clip replaces it in the shared
                // player.
                if (!TextUtils.isEmpty(question.getStemAudio())) {
                    optionAdapter.setAudioPlaying(false);
                    playAudio(question.getStemAudio());
                }
            }
        });
    }

    /**
     * Locks interaction, then after 1000 ms starts the icon animation and the stem clip; if the
     * lock was cleared during the delay, the run does nothing. If playAudio fails, the lock is
     * lifted at once; if it succeeds, the lock stays until stopAudio, releaseAudio or disableAudio
     * runs. With no stem audio, the view unlocks right away.
     */
    public void playStemAudioDelayed() {
        if (!TextUtils.isEmpty(question.getStemAudio())) {
            isInteractionLocked = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isInteractionLocked) {
                        return;
                    }
                    if (stemType == StemType.AUDIO || stemType == StemType.TEXT_AUDIO) {
                        audioIcon.setImageResource(R.drawable.homework_multiple_subject_sound_anim);
                        ((AnimationDrawable) audioIcon.getDrawable()).start();
                    }
                    if (stemType == StemType.PIC_AUDIO || stemType == StemType.TEXT_PIC_AUDIO) {
                        smallAudioIcon.setImageResource(R.drawable.homework_multiple_sound_small_anim);
                        ((AnimationDrawable) smallAudioIcon.getDrawable()).start();
                    }
                    if (!playAudio(question.getStemAudio())) {
                        isInteractionLocked = false;
                    }
                }
            }, 1000);
        } else {
            isInteractionLocked = false;
        }
    }

    /**
     * Restores the still image on whichever audio icon this stem type uses and tells the adapter
     * that no option audio is playing.
     */
    public void resetAudioIcons() {
        if (stemType == StemType.AUDIO || stemType == StemType.TEXT_AUDIO) {
            audioIcon.setImageResource(R.drawable.homework_multiple_subject_sound);
        }
        if (stemType == StemType.PIC_AUDIO || stemType == StemType.TEXT_PIC_AUDIO) {
            smallAudioIcon.setImageResource(R.drawable.homework_multiple_subject_sound_small);
        }
        optionAdapter.setAudioPlaying(false);
    }

    /**
     * disableAudio, releaseAudio and stopAudio all clear the lock and reset the icons; they differ
     * only in whether the player is left alone, released or stopped.
     */
    public void disableAudio() {
        isInteractionLocked = false;
        resetAudioIcons();
    }

    public void releaseAudio() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        isInteractionLocked = false;
        resetAudioIcons();
    }

    public void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        isInteractionLocked = false;
        resetAudioIcons();
    }

    /**
     * Stops the current clip and resets the player before loading the next, so only one plays at a
     * time. Returns false when the source cannot be set; otherwise it returns the player's own
     * result. The Idle or Stop state uses prepare(), which starts the clip once it is ready, and any
     * other state uses start().
     */
    private synchronized boolean playAudio(String audioUrl) {
        audioPlayer.stop();
        audioPlayer.reset();
        if (audioPlayer.setSourceUrl(audioUrl)) {
            if (audioPlayer.getState() == Mp3Player.PlayerState.Idle || audioPlayer.getState() == Mp3Player.PlayerState.Stop) {
                return audioPlayer.prepare();
            } else {
                return audioPlayer.start();
            }
        }
        return false;
    }

    /**
     * If the adapter already reports an answer, this stops audio, resets the stem icon and calls
     * onReset. Otherwise it sends a submit bean of type 0 with the question's id, index and chosen
     * indexes, then locks the options. The options lock even when no listener is set, in which
     * case nothing is submitted.
     */
    private void onNextClicked() {
        if (optionAdapter.isAnswered()) {//已经提交过
            audioPlayer.stop();
            if (stemType == StemType.AUDIO || stemType == StemType.TEXT_AUDIO) {
                audioIcon.setImageResource(R.drawable.homework_multiple_subject_sound);
            }
            if (stemType == StemType.PIC_AUDIO || stemType == StemType.TEXT_PIC_AUDIO) {
                smallAudioIcon.setImageResource(R.drawable.homework_multiple_subject_sound_small);
            }
            if (listener != null) {
                listener.onReset();
            }
        } else {
            optionAdapter.setAudioPlaying(false);
            if (this.listener != null) {
                SubmitQuestionBean submit = new SubmitQuestionBean();
                submit.setType(0);
                submit.setId(question.getId());
                submit.setIndex(question.getIndex());
                submit.setCheckIndexs(checkedIndexes);
                listener.onSubmit(submit);
            }
            optionAdapter.lockOptions();
        }
    }

    /**
     * After this, next still locks the options, but nothing is submitted or reset.
     */
    public void clearListener() {
        this.listener = null;
    }
}
