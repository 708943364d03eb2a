/*
 * Opens the app on a downloads list and lets the rest of the app reach the running activity
 * through a static instance. Other code calls it to fill the player's shared queue and start or
 * stop playback, and to open an editor for a file.
 */
package dorberix.freemusic.mp3musicdownload.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

import dorberix.freemusic.mp3musicdownload.ads.AdControllerPanel;
import dorberix.freemusic.mp3musicdownload.fragments.DListFragment;
import dorberix.freemusic.mp3musicdownload.module.BookMarks;
import dorberix.freemusic.mp3musicdownload.musicservice.PlayerService;

public class MainActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the first
     * create and after the activity is destroyed.
     */
    private static MainActivity instance;
    public AdControllerPanel adControllerPanel;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        adControllerPanel = new AdControllerPanel(this);
        // On recreation the fragment manager restores the earlier DListFragment, so adding one
        // only on a fresh start keeps a second copy from stacking over it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new DListFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Hands the list and the starting position to the player, which plays them when playNow.
     */
    public void startPlayerWithList(ArrayList<BookMarks> list, int position, boolean playNow) {
        // The copy keeps later changes to the caller's list out of the queue the service walks.
        PlayerService.queue = new ArrayList<BookMarks>(list);
        PlayerService.position = position;
        // With playNow false, only the queue and position are set, and a later startActionPlay
        // plays from them.
        if (playNow) {
            PlayerService.startActionPlay(this);
        }
    }

    public void noMusicPlaying() {
        PlayerService.startActionStop(this);
    }

    public void tagEditorActivity(BookMarks bookMarks) {
        Intent edit = new Intent(Intent.ACTION_EDIT);
        edit.setDataAndType(Uri.fromFile(new File(bookMarks.path)), "audio/*");
        startActivity(Intent.createChooser(edit, bookMarks.name));
    }

}
