/*
 * Plays a queue of files one after another from a start position. The queue and position are
 * static fields that the activity sets before sending a play intent. Each start command first
 * releases the current player. A play command then starts from position, and any other command
 * stops the service. Each finished or unplayable file advances position and plays the next one,
 * until position passes the end.
 */
package dorberix.freemusic.mp3musicdownload.musicservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import dorberix.freemusic.mp3musicdownload.module.BookMarks;

/**
 * Plays the queue from position on, one file after another.
 */
public class PlayerService extends Service implements MediaPlayer.OnCompletionListener {

    private static final String ACTION_PLAY = "dorberix.freemusic.mp3musicdownload.PLAY";
    private static final String ACTION_STOP = "dorberix.freemusic.mp3musicdownload.STOP";

    /**
     * Shared with the activity, which replaces it before each play.
     */
    public static ArrayList<BookMarks> queue = new ArrayList<BookMarks>();
    /**
     * Index of the file now playing. It moves forward on each completion.
     */
    public static int position;
    private MediaPlayer player;

    public static void startActionPlay(Context context) {
        context.startService(new Intent(context, PlayerService.class).setAction(ACTION_PLAY));
    }

    public static void startActionStop(Context context) {
        context.startService(new Intent(context, PlayerService.class).setAction(ACTION_STOP));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Releasing first means a new play never overlaps the old player.
        release();
        if (ACTION_PLAY.equals(intent.getAction())) {
            play();
        } else {
            stopSelf();
        }
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    private void play() {
        // Example: with two files and position 0, file 0 plays, then 1, then position 2 is not
        // below 2, so the service stops.
        if (position >= queue.size()) {
            stopSelf();
            return;
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(queue.get(position).path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e("PlayerService", "cannot play " + queue.get(position).path, e);
            // A file that cannot be opened or prepared is skipped by advancing as though it had
            // finished.
            onCompletion(player);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        release();
        // Advances before play, so play reads the next index.
        position++;
        play();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only. Binding returns no interface.
        return null;
    }

}
