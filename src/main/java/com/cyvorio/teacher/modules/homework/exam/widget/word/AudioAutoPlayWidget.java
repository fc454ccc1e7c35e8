/*
 * Tap-to-play audio widget: a tap runs playAudio, which pauses the MusicPlayer obtained from the
 * context if it is busy. Unless this widget's own audio was the one playing, it then starts this
 * widget's audioPath 500 ms later. Before playing, it installs a listener on the player's
 * controller. That listener keeps the playing flag and the icon in step with the player state and
 * hides the progress spinner.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.word;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.player.MusicPlayer;
import com.cyvorio.teacher.base.player.PlayerListener;

import pl.droidsonroids.gif.GifImageView;

/**
 * 语音播放组件
 */
public class AudioAutoPlayWidget extends RelativeLayout {


    private MusicPlayer audioPlayer;
    /**
     * Package-visible so IconResetTask can put the static icon back.
     */
    GifImageView gifView;

    private ProgressBar progressBar;
    // this widget's audio is the one playing
    private boolean playing;

    public AudioAutoPlayWidget(Context context) {
        super(context);
        initViews();
    }

    public AudioAutoPlayWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Read only when the delayed runnable runs, so a path set during the 500 ms wait is the one
     * played.
     */
    private String audioPath;

    private void initViews() {
        View view = inflate(getContext(), R.layout.widget_auto_play_audio_twice, this);
        gifView = (GifImageView) view.findViewById(R.id.gif_play_audio);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        audioPlayer = (MusicPlayer) getContext().getSystemService("com.cyvorio.wb_audioPlayerservice");
        setOnClickListener(new PlayClickListener());
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private class PlayClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            playAudio();
        }

    }

    private void playAudio() {
        if (audioPlayer.isPlaying()) {
            // Captured before pause(), because a state callback from the pause can reset playing
            // to false. Example: tapping a second widget while the first plays pauses the player,
            // own is false, and the second widget's audio starts.
            boolean own = playing;
            audioPlayer.pause();
            // the player would resume its own paused url, so a tap on the playing widget only pauses
            if (own) return;
        }
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(VISIBLE);
                // Set again on every play, so the state callbacks reach this widget's views and
                // flag.
                audioPlayer.getController().setListener(new PlayerListener() {
                    @Override
                    public void onPlayStateChanged(Song song, int playState) {
                        // Any state other than preparing, prepared or playing clears the flag, so
                        // the next tap plays instead of only pausing.
                        playing = playState == PlayStatusChangeListener.STATE_PREPARED || playState == PlayStatusChangeListener.STATE_PREPARING || playState == PlayStatusChangeListener.STATE_PLAYING;
                        if (playState == PlayStatusChangeListener.STATE_PREPARED || playState == PlayStatusChangeListener.STATE_PREPARING || playState == PlayStatusChangeListener.STATE_PLAYING) {
                            progressBar.setVisibility(GONE);
                            gifView.setImageResource(R.drawable.gif_gym_question_playing);
                        } else {
                            gifView.setImageResource(R.drawable.icon_gym_question_audio);
                        }
                    }

                    @Override
                    public void onPlayCode(int code) {
                        if (code == 1 || code == -1) {
                            if (progressBar != null) {
                                progressBar.setVisibility(GONE);
                            }
                        }
                    }
                });
                audioPlayer.play(audioPath);
            }
        }, 500);

    }

}
