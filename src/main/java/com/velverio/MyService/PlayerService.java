/*
 * Plays the songs of MainActivity's static listSong in the foreground, sharing currentSongIndex
 * and the player panel's static views with the activity. onCreate wires those views, so they must
 * exist before the service is created, and each start command plays the current index. play
 * prepares the song asynchronously, onPrepared starts it along with a once-a-second panel refresh,
 * and onCompletion chooses the next index from the repeat and shuffle flags.
 */
package com.velverio.MyService;

import static com.velverio.vkmudickendobi.MainActivity.*;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.SeekBar;

import com.velverio.vkmudickendobi.R;

import java.io.IOException;
import java.util.Random;

/** Plays listSong at currentSongIndex in the foreground and drives MainActivity's player panel. */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    private final Handler handler = new Handler();
    private final MediaPlayer player = new MediaPlayer();
    private boolean repeat;
    private boolean shuffle;

    /**
     * Posts itself again a second later, so it keeps running until the handler's callbacks are
     * removed; a position of 2500 ms shows as 00:02.
     */
    private void updatePanel() {
        seekBar.setProgress(player.getCurrentPosition());
        tvCurDur.setText(DateUtils.formatElapsedTime(player.getCurrentPosition() / DateUtils.SECOND_IN_MILLIS));
        handler.postDelayed(this::updatePanel, DateUtils.SECOND_IN_MILLIS);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        // A song that can't be played stays put instead of skipping on.
        player.setOnErrorListener((mp, what, extra) -> true);
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("player", "Player", NotificationManager.IMPORTANCE_LOW));

        btnPlay.setOnClickListener(v -> {
            if (player.isPlaying())
                player.pause();
            else
                player.start();
            btnPlay.setImageResource(player.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
        });
        btnNext.setOnClickListener(v -> play(currentSongIndex + 1));
        btnBack.setOnClickListener(v -> play(currentSongIndex - 1));
        btnRepeat.setOnClickListener(v ->
                btnRepeat.setImageResource((repeat = !repeat) ? R.drawable.ic_repeat_on : R.drawable.ic_repeat));
        btnShuffle.setOnClickListener(v ->
                btnShuffle.setImageResource((shuffle = !shuffle) ? R.drawable.ic_shuffle_on : R.drawable.ic_shuffle));
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        play(currentSongIndex);
        return START_NOT_STICKY;
    }

    // After the last song comes the first, before the first the last.
    private void play(int index) {
        int count = listSong.getCount();
        // Adding count before % keeps a step of one either way in range: with three songs, -1
        // gives 2 and 3 gives 0. listSong must not be empty, since a count of zero makes % divide
        // by zero.
        currentSongIndex = (index + count) % count;
        String name = listSong.getItem(currentSongIndex);
        tvNameSong.setText(name);
        startForeground(1, new Notification.Builder(this, "player")
                .setSmallIcon(R.drawable.ic_play).setContentTitle(name).build());
        // Stops the previous song's refresh loop; without this each song would add one more loop
        // ticking every second.
        handler.removeCallbacksAndMessages(null);
        player.reset();
        // prepareAsync returns at once and onPrepared starts the song later; if the source can't
        // be set, the error is logged and the player stays reset and silent.
        try {
            player.setDataSource(listSong.getUrl(currentSongIndex));
            player.prepareAsync();
        } catch (IOException e) {
            Log.e("PlayerService", name, e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        seekBar.setMax(mp.getDuration());
        tvDuration.setText(DateUtils.formatElapsedTime(mp.getDuration() / DateUtils.SECOND_IN_MILLIS));
        btnPlay.setImageResource(R.drawable.ic_pause);
        updatePanel();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Repeat is checked first, so with both flags on the same song plays again; shuffle may
        // pick any index, the current one included.
        play(repeat ? currentSongIndex : shuffle ? new Random().nextInt(listSong.getCount()) : currentSongIndex + 1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // updatePanel's setProgress also fires this with fromUser false; only a drag by the user
        // seeks, or every tick would seek the player to its own position.
        if (fromUser)
            player.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDestroy() {
        // The loop is removed before release, so no pending tick reads a released player.
        handler.removeCallbacksAndMessages(null);
        player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
