package com.calmevex.student4.ui.homework;

import android.media.MediaPlayer;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.Mp3Player;
import com.calmevex.student4.entity.QuestionBean;
import com.calmevex.student4.entity.SubmitQuestionBean;
import com.calmevex.student4.widget.MultipleChoiceView;
import com.calmevex.student4.widget.SpeechEvaluationView;

import java.util.List;

/**
 * The pages of HomeworkActivity, one per question: a SpeechEvaluationView for a speech question
 * (type 2), a MultipleChoiceView for the others. Speech pages play through the activity's
 * MediaPlayer, choice pages through one Mp3Player of this adapter. On a choice page the first tap
 * on next hands the answer in (addAnswer) and the second moves on (nextPage); a speech page does
 * both at once.
 */
class HomeworkAdapter extends PagerAdapter {

    private final HomeworkActivity activity;
    private final List<QuestionBean> questions;
    private final MediaPlayer mediaPlayer;
    private final Mp3Player audioPlayer = new Mp3Player();
    private final SparseArray<View> pages = new SparseArray<>();
    /** The page shown, as fillPage last named it. */
    private int current;

    HomeworkAdapter(HomeworkActivity activity, List<QuestionBean> questions, MediaPlayer mediaPlayer) {
        this.activity = activity;
        this.questions = questions;
        this.mediaPlayer = mediaPlayer;
        audioPlayer.setListener(new ClipEndListener());
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        QuestionBean question = questions.get(position);
        View page;
        if (question.getType() == 2) {
            page = new SpeechEvaluationView(activity, position, question, mediaPlayer);
        } else {
            // The first page plays its stem once built (mode 0); the others when shown (fillPage).
            MultipleChoiceView choice = new MultipleChoiceView(activity, position == 0 ? 0 : 1, question, audioPlayer);
            choice.setMChoiceListener(new MultipleChoiceView.ChoiceListener() {
                @Override
                public void onSubmit(SubmitQuestionBean submit) {
                    activity.addAnswer(submit);
                }

                @Override
                public void onReset() {
                    activity.nextPage();
                }
            });
            page = choice;
        }
        container.addView(page);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }

    /** The page at position is now shown: it plays its stem. */
    void fillPage(int position) {
        current = position;
        View page = pages.get(position);
        if (page instanceof MultipleChoiceView) {
            ((MultipleChoiceView) page).playStemAudioDelayed();
        } else if (page instanceof SpeechEvaluationView) {
            ((SpeechEvaluationView) page).playStemAudio();
        }
    }

    /** Silences the pages beside the one shown (before a speech page, which records). */
    void refreshSlider(ViewPager viewPager) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.keyAt(i) != viewPager.getCurrentItem()) {
                stop(pages.valueAt(i));
            }
        }
    }

    void pause(ViewPager viewPager) {
        stop(pages.get(viewPager.getCurrentItem()));
    }

    void release() {
        for (int i = 0; i < pages.size(); i++) {
            View page = pages.valueAt(i);
            if (page instanceof MultipleChoiceView) {
                ((MultipleChoiceView) page).clearListener();
            } else if (page instanceof SpeechEvaluationView) {
                ((SpeechEvaluationView) page).clearRecordListener();
            }
        }
        audioPlayer.release();
    }

    private static void stop(View page) {
        if (page instanceof MultipleChoiceView) {
            ((MultipleChoiceView) page).stopAudio();
        } else if (page instanceof SpeechEvaluationView) {
            ((SpeechEvaluationView) page).stopPlayAudio();
        }
    }

    /** A choice page's clip has ended or failed: its page is unlocked and its icons stop. */
    private class ClipEndListener implements Mp3Player.PlayerListener {
        private void ended() {
            View page = pages.get(current);
            if (page instanceof MultipleChoiceView) {
                ((MultipleChoiceView) page).disableAudio();
            }
        }

        @Override
        public void onCompleted() {
            ended();
        }

        @Override
        public void onPlayError(int what, int extra) {
            ended();
        }

        @Override
        public void onFailed() {
            ended();
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onPrepareStarted() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onBufferingProgress(int percent) {
        }

        @Override
        public void onSeekCompleted() {
        }
    }
}
