/*
 * Shows one speech-evaluation homework question and handles its audio. It displays the stem text
 * and picture, plays the stem audio through the caller's MediaPlayer, records the student reading
 * the stem through SkEgnManager, shows the returned overall score, replays the recording, and
 * passes a SubmitQuestionBean to the hosting HomeworkActivity. The constructor inflates the views,
 * then loads the data, then wires the clicks; the later steps use fields set by the earlier ones.
 * The flags isPlayingStem, isPlayingRecord, recordActive and recording track what is busy, and
 * they are checked so one activity can be stopped or skipped before another starts. Only the page
 * at position 0 plays its stem automatically, one second after creation.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.Logger;
import app.util.AppUtils;
import app.util.ScreenUtils;
import com.calmevex.student4.R;
import com.calmevex.student4.util.FileUtil;
import com.calmevex.student4.util.ImageLoader;
import com.calmevex.student4.entity.QuestionBean;
import com.calmevex.student4.entity.SubmitQuestionBean;
import com.calmevex.student4.ui.homework.HomeworkActivity;
import com.tt.SkEgnManager;
import com.tt.listener.OnRecordListener;
import com.tt.util.AiUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechEvaluationView extends FrameLayout implements View.OnClickListener {

    private TextView stemTextView;       //题干文本
    private RelativeLayout audioLayout;     //能力题音频
    private TextView scoreText;             //测评分数
    private LinearLayout scoreLayout;
    private TextView startText;
    private TextView playText;
    private ImageView nextImage;
    private ImageView replaceNextImage;
    private ImageView stemPicture;
    private RelativeLayout rootLayout;
    private AudioHornView audioHornView;
    private Context context;
    private QuestionBean question;
    /**
     * The player belongs to the caller and is reset and reused for both the stem audio and the
     * recording, so each play replaces the prepared, completion and error listeners set by the one
     * before.
     */
    private MediaPlayer mediaPlayer;
    private Timer recordTimer;
    /**
     * This and isPlayingRecord turn true only in onPrepared, so they stay false while a source is
     * still preparing asynchronously.
     */
    private boolean isPlayingStem;
    private boolean isPlayingRecord;

    /**
     * This task is posted with postDelayed for position 0 and removed in stopPlayAudio, so a page
     * left within the first second never starts its stem.
     */
    private Runnable autoPlayTask;
    private String questionText;
    /**
     * This stays null when the stem text is null or empty, and it is passed unchanged to
     * startRecord.
     */
    private String evalType = null;
    private OnRecordListener recordListener;
    /**
     * The recorder's start and end callbacks set this flag, unlike recording, which changes on
     * click or on the timeout.
     */
    private boolean recordActive;
    /**
     * While this is true, clicks on the start button are ignored. It is cleared when the stem
     * finishes or cannot be loaded, when stopPlayAudio runs, or at once when the question has no
     * stem audio.
     */
    private boolean autoPlayEnabled = true;
    /**
     * The overall score divided by 10 with integer division; for example, an overall of "87"
     * stores 8 and "100" stores 10.
     */
    private int score;    //语音测评返回的分数
    private int position;
    private boolean recording;  //点击开始测评后切换录制状态
    /**
     * This is decided once after the first layout. It chooses which next button the recording
     * toggles: replaceNextImage on short screens, nextImage otherwise.
     */
    private boolean isShortScreen;
    private View contentView;

    public SpeechEvaluationView(Context context,int position,QuestionBean bean,MediaPlayer mediaPlayer) {
        super(context);
        this.context = context;
        this.question = bean;
        this.mediaPlayer = mediaPlayer;
        this.position = position;
        initViews();
        initData();
        setClickListeners();
    }

    private void initViews(){
        //Inflate view layout
        contentView = LayoutInflater.from(context).inflate(R.layout.homework_voice_evaluation_question,this);

        //Find views by their ids
        stemTextView = (TextView) contentView.findViewById(R.id.hw_tvStem);
        audioLayout = (RelativeLayout) contentView.findViewById(R.id.hw_ivAudio);
        scoreText = (TextView) contentView.findViewById(R.id.hw_tvScore);
        scoreLayout = (LinearLayout) contentView.findViewById(R.id.hw_rl_score);
        startText = (TextView) contentView.findViewById(R.id.hw_tvStart);
        playText = (TextView) contentView.findViewById(R.id.hw_tvPlay);
        nextImage = (ImageView) contentView.findViewById(R.id.hw_tvNext);
        replaceNextImage = (ImageView) contentView.findViewById(R.id.hw_ivReplaceNext);
        stemPicture = (ImageView) contentView.findViewById(R.id.hw_stem_picture);
        audioHornView = (AudioHornView) contentView.findViewById(R.id.hw_audio_horn_view);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.hw_sev_root_rl);

        // The listener removes itself on its first call, so the height comparison runs once, after
        // the root has a measured height.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Available height is the screen minus the status bar, the navigation bar and
                // 125dp. For example, 1920 − 60 − 120 − 375 (125dp at 3x) = 1365, so a root 1365px
                // or taller is not short.
                int screenHeight = ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight() - ScreenUtils.getNavigationBarHeight()- AppUtils.dpToPx(125.0F);
                if(rootLayout.getHeight() >= screenHeight ){
                    isShortScreen = false;
                }else {
                    isShortScreen = true;
                }
                Logger.log("--->screen height----" + screenHeight,new Object[0]);
                Logger.log("--->mrlRootView height----" + rootLayout.getHeight(),new Object[0]);
            }
        });

    }

    private void initData(){
        Logger.log("--->init View start----",new Object[0]);

        ImageLoader.loadImageWithPlaceholder(context,stemPicture,question.getStemImage(),R.drawable.homework_speech_valuation_default_img);

        questionText = question.getStemText();
        stemTextView.setText(questionText);

        // The context is cast to HomeworkActivity here and in other methods, so the view must be
        // created with that activity.
        Logger.log("--->Current position =" + ((HomeworkActivity) context).getCurrentPage(),new Object[0]);
        Logger.log("--->mQuestionBean.getIndex() =" + question.getIndex(),new Object[0]);

        autoPlayTask = new Runnable() {
            @Override
            public void run() {
                playStemAudio();
            }
        };

            if (position == 0) {
                postDelayed(autoPlayTask,1000);
            }

        setEvalType(questionText);
        // With no stem audio there is nothing to wait for, so the start button works from the
        // first click.
        if (question.getStemAudio() == null || question.getStemAudio().equals("")) {
            autoPlayEnabled = false;
        }
        recordListener = new OnRecordListener() {
            @Override
            public void onRecordStart() {
                Logger.log("---> 开始录制",new Object[0]);
                recordActive = true;
            }

            @Override
            public void onRecording(int i, int i1) {
                Logger.log("---> 正在录制",new Object[0]);
            }

            @Override
            public void onRecordEnd(String s) {
                Logger.log("---> 结束录制",new Object[0]);
                recordActive = false;
                try {
                    Logger.log("---> 返回json===>" + s,new Object[0]);
                    // Only result.overall is read. A reply without it leaves the previous score
                    // and text unchanged, while malformed JSON sets both to 0.
                    JSONObject jsonObject = new JSONObject(s).getJSONObject("result");
                    if (jsonObject.has("overall")){
                        String overall = jsonObject.getString("overall");
                        scoreText.setText(overall);
                        score = Integer.parseInt(overall)/10;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    scoreText.setText("0");
                    score = 0;
                }
            }
        };
        Logger.log("--->init View end----",new Object[0]);
    }

    private void setEvalType(String stemText) {
        if (stemText == null || stemText.equals("")) {
            // 题干为空时不设置测评类型
        } else {
            if (!stemText.trim().contains(" ")) {
                evalType = "word.eval";     //word.eval表示为单词的语音测评
            } else {
                evalType = "sent.eval";
            }

        }
    }

    private void setClickListeners(){
        startText.setOnClickListener(this);
        playText.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        replaceNextImage.setOnClickListener(this);
        audioHornView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hw_audio_horn_view:
                playStemAudioIfIdle();
                break;

            case R.id.hw_tvStart:        //开始测评
                // Recording cannot start while the stem may still auto-play, which keeps the
                // microphone from picking up the stem audio.
                if (!autoPlayEnabled){
                    toggleRecording();
                }
                break;

            case R.id.hw_tvPlay:         //播放测评音频
                playRecord();
                break;

            // Both next buttons stop all audio and any active recording before submitting, so
            // nothing keeps playing into the next page.
            case R.id.hw_tvNext:
                stopPlayAudio();
                submitAnswer();
                break;

            case R.id.hw_ivReplaceNext:
                stopPlayAudio();
                submitAnswer();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a type-2 answer using the latest score, which is 0 if the student never completed an
     * evaluation, and hands it to the activity to store and advance.
     */
    private void submitAnswer(){
        SubmitQuestionBean questionBean = new SubmitQuestionBean();
        questionBean.setCheckIndexs(null);
        questionBean.setId(question.getId());
        questionBean.setIndex(question.getIndex());
        questionBean.setType(2);
        questionBean.setScore(score);
        ((HomeworkActivity) context).addAnswerAndNext(questionBean);
    }

    /**
     * One button both starts and stops recording. Starting hides the score, the replay button and
     * the next button, and stopRecording shows them again.
     */
    private void toggleRecording(){
        if (recording){
            recording = false;
            stopRecording();
        }else {
            recording = true;
            startRecording();
            startText.setText("STOP");
            startText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.homework_middle_stop),null,null);
            if (scoreLayout.getVisibility() == View.VISIBLE){
                scoreLayout.setVisibility(View.GONE);
            }
            if (playText.getVisibility() == View.VISIBLE){
                playText.setVisibility(View.GONE);
            }

            // The short-screen button is made INVISIBLE and the other GONE, so only the
            // short-screen layout keeps the hidden button's space.
            if (isShortScreen) {
                if (replaceNextImage.getVisibility() == View.VISIBLE) {
                    replaceNextImage.setVisibility(View.INVISIBLE);
                }
            } else {
                if (nextImage.getVisibility() == View.VISIBLE) {
                    nextImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Any stem or record playback is stopped first, because the same player would otherwise sound
     * while the microphone records.
     */
    private void startRecording(){
        if (isPlayingStem || isPlayingRecord){
            stopPlayAudio();
        }
        SkEgnManager.getInstance(context).startRecord(evalType,questionText,0,recordListener);

        //20秒后自动停止
        scheduleRecordTimeout();
    }

    /**
     * The timer fires on a background thread after 20 seconds and switches to the UI thread. It
     * rechecks recording there so a manual stop in the meantime causes no second stop.
     */
    private void scheduleRecordTimeout(){
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((HomeworkActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (recording) {
                            recording = false;
                            stopRecording();
                        }
                    }
                });

            }
        }, 20000L);
    }

    /**
     * Reached from the toggle, the timeout and stopPlayAudio. It cancels any pending timeout and
     * restores the RESTART label, the score, the replay button and the next button.
     */
    private void stopRecording(){
        SkEgnManager.getInstance(context).stopRecord();
        if (recordTimer != null){
            recordTimer.cancel();
            recordTimer = null;
        }

        startText.setText("RESTART");
        startText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.homework_start_restart),null,null);

        if (scoreLayout.getVisibility() == View.GONE){
            scoreLayout.setVisibility(View.VISIBLE);
        }

        if (playText.getVisibility() == View.GONE){   //播放按钮
            playText.setVisibility(View.VISIBLE);
        }

        if (isShortScreen) {
            if(replaceNextImage.getVisibility() == View.INVISIBLE){
                replaceNextImage.setVisibility(View.VISIBLE);
            }
        } else {
            if(nextImage.getVisibility() == View.GONE){
            nextImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A repeated tap while the recording plays is ignored, and stem audio that is playing is
     * stopped first. The file is located in the recorder's record folder under its files
     * directory.
     */
    private void playRecord(){
        if (isPlayingRecord){
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            stopPlayAudio();
        }
        //语音录制后，路径如下
        File recordFile = FileUtil.findFile(AiUtil.getFilesDir(context).getPath() + "/record/" );
        playRecordFile(recordFile);
    }

    private void playRecordFile(File recordFile){
        // With no player or no recording file found, the method does nothing and the replay icon
        // is left unchanged.
        if (mediaPlayer != null && recordFile != null){

            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(recordFile.getAbsolutePath());
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        playText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.homework_stop),null,null);
                        mediaPlayer.start();
                        // The stop icon and flag are set only once preparation succeeds, and the
                        // completion and error callbacks reset them to the play icon.
                        isPlayingRecord = true;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.homework_play),null,null);
                        isPlayingRecord = false;
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        playText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.homework_play),null,null);   //switch to play button
                        isPlayingRecord = false;
                        return false;
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The stem replays from the horn only when no recording is running and the player is idle.
     */
    private void playStemAudioIfIdle(){
        if (!recordActive && !isPlayingRecord && !mediaPlayer.isPlaying()){
            playStemAudio();
        }
    }

    /**
     * The stem source is used as given by the question, and the method does nothing when the
     * player is null or the stem is null or empty.
     */
    public void playStemAudio(){
        Logger.log("--->is playing ---question's position=" + question.getIndex(),new Object[0]);
        if (mediaPlayer != null && question.getStemAudio() != null && !question.getStemAudio().equals("")){

            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(question.getStemAudio());
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        isPlayingStem = true;
                        audioHornView.setIsPlaying(true);
                        audioHornView.setShouldPlayAnimate(true);
                        audioHornView.startAnimation();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        isPlayingStem = false;
                        audioHornView.setIsPlaying(false);
                        audioHornView.setShouldPlayAnimate(false);
                        // Finishing the stem clears autoPlayEnabled, which is what first enables
                        // the start button when the stem has audio.
                        autoPlayEnabled = false;
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        isPlayingStem = false;
                        audioHornView.setIsPlaying(false);
                        audioHornView.setShouldPlayAnimate(false);
                        // Returning false makes MediaPlayer call the completion listener as well,
                        // which also clears autoPlayEnabled.
                        return false;
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                autoPlayEnabled = false;
            }
        }
    }

    /**
     * Cancels the pending auto-play, resets the horn and replay icons, ends an active recording,
     * and stops the player. It also clears autoPlayEnabled, so the start button works afterwards.
     */
    public void stopPlayAudio(){
        Logger.log("---> stopPlayAudio",new Object[0]);
        autoPlayEnabled = false;
        removeCallbacks(autoPlayTask);

        if (isPlayingStem){
            audioHornView.setIsPlaying(false);
            audioHornView.setShouldPlayAnimate(false);
            isPlayingStem = false;
        }

        if (isPlayingRecord){

            playText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.homework_play),null,null);
            isPlayingRecord = false;
        }

        if (recordActive){
            stopRecording();
            recording = false;
        }

        if (mediaPlayer != null){
            mediaPlayer.stop();
        }

    }

    /**
     * After this, later startRecord calls receive a null listener instead of the score-parsing
     * one.
     */
    public void clearRecordListener(){
        recordListener = null;
    }

}
