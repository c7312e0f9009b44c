/*
 * Plays one audio URL through the shared AudioPlayer instance and mirrors its state on a seek bar,
 * two time labels and a play/pause button. initView registers this activity as a listener, sets
 * the source and starts playback behind a loading indicator. onPlayPrepared fills in the duration
 * and button state, and later progress, buffering and start/stop callbacks keep the views in step.
 * While the user drags, a tracking flag stops player progress from overwriting the bar until the
 * drag ends and a seek is issued.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

import unnamed.AudioPlayer;
import unnamed.TimeFormatter;
import unnamed.AudioPlayListener;

/**
 * 音频播放页面
 */
public class AudioPlayActivity extends BaseActivity implements AudioPlayListener, SeekBar.OnSeekBarChangeListener {

    public String url;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public SeekBar seekBar;
    public ImageView playButton;
    public AudioPlayer player;

    /**
     * Last progress value written to the current-time label, used to throttle label updates.
     */
    public int progress;
    /**
     * True while the user drags the seek bar; onPlayProgress skips its updates during that time.
     */
    public boolean tracking;

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_play;
    }

    @Override
    public void handleExtras(Bundle params) {
        super.handleExtras(params);
        url = params.getString("url");
    }

    @Override
    public void initView(View v) {
        ImmersionBar.with(this)
                .titleBar(R.id.base_view)
                .init();
        // The title is the text after the last '/', e.g. ".../media/track.mp3" gives "track.mp3";
        // with no '/' the whole URL is used. url must already be set by handleExtras.
        String title = url.substring(url.lastIndexOf("/") + 1);
        setTitle(title, false);
        currentTimeView = findView(R.id.tv_current_time);
        totalTimeView = findView(R.id.tv_total_time);
        seekBar = findView(R.id.sb_audio_seek);
        playButton = findView(R.id.img_audio_play);
        player = AudioPlayer.getInstance();
        player.setPlayEventListener(this);
        player.setDataSource(url);
        togglePlayback(); //启动播放
        showLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.pause();//暂停播放
    }

    @Override
    public void onStop() {
        super.onStop();
        player.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.removeOnPlayEventListener(this);
    }

    @Override
    public void initData() {
        player.addOnPlayEventListener(this);
    }

    public final void togglePlayback() {
        player.togglePlayback();
    }

    public final void refreshPlayerState() {
        // The bar's maximum is the track duration, so progress, seek positions and buffering all
        // share the duration's units.
        int duration = (int) player.getMediaPlayer().getDuration();
        seekBar.setMax(duration);
        currentTimeView.setText("00:00");
        seekBar.setProgress((int) player.getCurrentPosition());
        seekBar.setSecondaryProgress(0);
        progress = 0;
        String total = TimeFormatter.format((int) player.getMediaPlayer().getDuration());
        totalTimeView.setText(total);
        if (player.isPlaying()) {
            playButton.setImageResource(R.drawable.pause_selector);
        } else {
            playButton.setImageResource(R.drawable.play_selector);
        }
    }

    @Override
    public void initListeners() {
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == this.seekBar) {
            tracking = true;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is rewritten only when progress moves at least 1000 units from the last shown
        // value, e.g. 4200 after 3500 is skipped but 4600 updates it.
        if (seekBar == this.seekBar && Math.abs(progress - this.progress) >= 1000) {
            currentTimeView.setText(TimeFormatter.format(progress));
            this.progress = progress;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == this.seekBar) {
            tracking = false;
            // A seek is issued only when the player is playing or ready; otherwise the bar snaps
            // back to 0.
            if (player.isPlaying() || player.isReady()) {
                int progress = seekBar.getProgress();
                player.seekTo(progress);
            } else {
                seekBar.setProgress(0);
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.img_audio_play:
                togglePlayback();
                break;
        }
    }

    @Override
    public void onPlayPrepared() {
        refreshPlayerState();
        dismissLoading();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (percent != 0) {
            // Buffered percent is scaled to the bar, e.g. a max of 180000 at 25 percent gives a
            // secondary progress of 45000; a 0 percent update leaves the bar as it is.
            seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
        }
    }

    @Override
    public void onPlayProgress(int progress) {
        // Ignored while tracking so the user's drag position is not overwritten; a progress of 0
        // is also ignored.
        if (!tracking && progress > 0) {
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onPlayStarted() {
        playButton.setImageResource(R.drawable.pause_selector);
    }

    @Override
    public void onPlayStopped() {
        playButton.setImageResource(R.drawable.play_selector);
    }
}
