/*
 * Drives the downloads list through the real activity in Robolectric. Files are written into the
 * download folder, and the app is started with or without the storage permission. Background work
 * is queued rather than run, so each test decides when the folder gets read. Rows come straight
 * from the adapter. Dialog buttons, toasts, started services and media players are read back to
 * check loading, playback, tag editing, deletion, refreshing and size formatting.
 */
package dorberix.freemusic.mp3musicdownload.fragments;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dorberix.freemusic.mp3musicdownload.R;
import dorberix.freemusic.mp3musicdownload.activity.MainActivity;
import dorberix.freemusic.mp3musicdownload.module.BookMarks;
import dorberix.freemusic.mp3musicdownload.musicservice.PlayerService;
import download.manager.arc.DownloadManager.DownloadBind;

@RunWith(RobolectricTestRunner.class)
public class DListFragmentTest {

    private final List<Runnable> background = new ArrayList<>();
    private final File folder = new File(DownloadBind.getFolderPath(null));
    private MainActivity activity;
    private DListFragment fragment;

    @Before
    public void setUp() {
        // AsyncTask work is only queued here, so a test can check the state before the folder is
        // read.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        folder.mkdirs();
    }

    /**
     * Writes a file of that many zero bytes, replacing any file of the same name.
     */
    private File file(String name, int bytes) throws IOException {
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    /** Starts the app as a user would; the folder is read once load() runs the background work. */
    private void start(boolean granted) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // setup() runs create, start and resume, so the activity adds DListFragment into
        // android.R.id.content.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (DListFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void load() {
        while (!background.isEmpty()) background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitHidden(Dialog hud) throws InterruptedException {
        // The hide may be posted from another thread, so this sleeps and drains the main looper up
        // to 500 times 10 ms, about 5 s, before asserting.
        for (int i = 0; i < 500 && hud.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(hud.isShowing());
    }

    private View row(int position) {
        // Passing no convertView makes the adapter inflate and bind a fresh row.
        return fragment.listView.getAdapter().getView(position, null, fragment.listView);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int icon(View row, int id) {
        // The resource id the image's drawable was built from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int visibility(int id) {
        return fragment.getView().findViewById(id).getVisibility();
    }

    private BListFragment bookmarks(String path) {
        // A bookmark list holding one bookmark for the path. histLists is reachable because the
        // test shares the fragment's package.
        BListFragment bookmarks = new BListFragment();
        BookMarks bookmark = new BookMarks();
        bookmark.path = path;
        bookmarks.histLists.add(bookmark);
        return bookmarks;
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsDownloadsList() {
        start(true);
        load();
        assertSame(activity, MainActivity.getInstance());
        assertTrue(fragment.isLoadedFragment());
        assertNotNull(fragment.listView.getAdapter());
    }

    @Test
    public void listShowsFilesWhileLoaderHides() throws IOException {
        file("song.mp3", 1536);
        start(true);
        assertEquals(View.VISIBLE, visibility(R.id.mk_loader));
        load();
        assertEquals(View.GONE, visibility(R.id.mk_loader));
        View row = row(0);
        assertEquals("song", text(row, R.id.file_name));
        // The row shows the folder's last name after "...".
        assertEquals(".../mpdrux", text(row, R.id.item_user));
        // 1536 / 1024 = 1.5, so the size reads "1.5 KB".
        assertEquals("1.5 KB", text(row, R.id.duration));
        assertEquals(R.drawable.t_edit, icon(row, R.id.image_next));
        assertEquals(R.drawable.save_icon, icon(row, R.id.image_preview));
    }

    @Test
    public void grantButtonReadsFolderAgain() throws IOException {
        start(false);
        load();
        // Without the permission the list shows the need_permission message and a grant button.
        assertEquals(activity.getString(R.string.need_permission), text(fragment.getView(), R.id.empty_msg));
        assertEquals(View.VISIBLE, visibility(R.id.empty_msg_action));

        file("late.mp3", 10);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        fragment.getView().findViewById(R.id.empty_msg_action).performClick();
        // A second click must not add the file twice; the count below stays 1.
        fragment.getView().findViewById(R.id.empty_msg_action).performClick();
        load();
        assertEquals(activity.getString(R.string.no_data_found), text(fragment.getView(), R.id.empty_msg));
        assertEquals(View.GONE, visibility(R.id.empty_msg_action));
        assertEquals(1, fragment.listView.getAdapter().getCount());
    }

    @Test
    public void tapPlaysListFromRowAndMovesOn() throws IOException {
        for (String name : new String[]{"a.mp3", "b.mp3"}) {
            // Each file gets a 500 ms duration and no preparation delay, so playback can run out
            // in simulated time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file(name, 10).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        start(true);
        load();

        fragment.listView.performItemClick(null, 0, 0);
        int highlight = activity.getColor(R.color.semi_trans);
        assertEquals(highlight, ((ColorDrawable) row(0).findViewById(R.id.item_root).getBackground()).getColor());
        // Robolectric only records started services, so the play intent is run through a service
        // built by hand.
        Intent play = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
        assertEquals(DataSource.toDataSource(fragment.allMusicDetails.get(0).path), shadowOf(players.get(0)).getDataSource());

        // One simulated second passes the 500 ms duration, so the completion advances to index 1
        // on a second player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DataSource.toDataSource(fragment.allMusicDetails.get(1).path), shadowOf(players.get(1)).getDataSource());
    }

    @Test
    public void editIconOpensTagEditorForRowFile() throws IOException {
        File song = file("song.mp3", 10);
        start(true);
        load();
        row(0).findViewById(R.id.image_next).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the edit intent as its extra.
        Intent edit = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Uri.fromFile(song), edit.getData());
        assertEquals("audio/*", edit.getType());
    }

    @Test
    public void emptyViewAsksForAd() {
        start(true);
        load();
        assertEquals(View.VISIBLE, visibility(R.id.no_data));
        assertEquals(activity.getString(R.string.no_data_found), text(fragment.getView(), R.id.empty_msg));
        fragment.getView().findViewById(R.id.no_data).performClick();
        // Tapping the empty view asks the ad panel for an ad, which shows a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Toneshub"));
    }

    @Test
    public void deleteWarnRemovesFileEntryAndBookmark() throws Exception {
        File song = file("song.mp3", 10);
        file("other.mp3", 10);
        start(true);
        load();
        BListFragment bookmarks = bookmarks(song.getAbsolutePath());
        BookMarks bookmark = bookmarks.histLists.get(0);

        fragment.showDeleteWarn(0, bookmarks.histLists, bookmarks, bookmark);
        // The neutral button keeps the file. The negative button deletes it.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(song.exists());

        fragment.showDeleteWarn(0, bookmarks.histLists, bookmarks, bookmark);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(song.exists());
        assertEquals(1, fragment.listView.getAdapter().getCount());
        assertEquals("other", fragment.allMusicDetails.get(0).name);
        assertTrue(bookmarks.histLists.isEmpty());
        // A progress dialog shown for the delete must close.
        awaitHidden(ShadowDialog.getLatestDialog());
        List<Intent> stops = shadowOf(activity).getAllStartedServices();
        // The second of the two started services is a PlayerService intent.
        assertEquals(2, stops.size());
        assertEquals(PlayerService.class.getName(), stops.get(1).getComponent().getClassName());
    }

    @Test
    public void deleteFindsEntryIgnoringCaseAndKeepsAllForMissingFile() throws IOException {
        File song = file("song.mp3", 10);
        start(true);
        load();
        BListFragment bookmarks = bookmarks(new File(folder, "gone.mp3").getAbsolutePath());
        fragment.showDeleteWarn(0, bookmarks.histLists, bookmarks, bookmarks.histLists.get(0));
        press(DialogInterface.BUTTON_NEGATIVE);
        // When the file is missing, an error toast shows and neither the bookmark nor the list
        // entry is removed.
        assertEquals(activity.getString(R.string.ff_del_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, bookmarks.histLists.size());
        assertEquals(1, fragment.allMusicDetails.size());

        // With the entry's path upper-cased, a delete by the exact path still removes it, so
        // matching ignores case; a null bookmark is accepted.
        fragment.allMusicDetails.get(0).path = song.getAbsolutePath().toUpperCase();
        BListFragment exact = bookmarks(song.getAbsolutePath());
        fragment.showDeleteWarn(0, exact.histLists, exact, null);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(fragment.allMusicDetails.isEmpty());
    }

    @Test
    public void deleteRemovesFileAndBookmark() throws IOException {
        File song = file("song.mp3", 10);
        start(true);
        load();
        BListFragment bookmarks = bookmarks(song.getAbsolutePath());
        fragment.showDelete(fragment.allMusicDetails.get(0), bookmarks, bookmarks.histLists.get(0));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(song.exists());
        assertTrue(bookmarks.histLists.isEmpty());
    }

    @Test
    public void refreshRescansThenReadsFolderAgain() throws Exception {
        File old = file("old.mp3", 10);
        start(true);
        load();
        old.delete();
        file("new.mp3", 10);

        fragment.refreshData();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The hud hides once the rescan ends, but the rows still show "old" until the queued read
        // runs.
        awaitHidden(hud);
        assertEquals("old", text(row(0), R.id.file_name));
        load();
        assertEquals(1, fragment.allMusicDetails.size());
        assertEquals("new", fragment.allMusicDetails.get(0).name);
    }

    @Test
    public void fileSizeUsesStrictThresholds() throws IOException {
        DListFragment list = new DListFragment();
        // The byte unit holds up to and including 1024, so 1024 reads "1024 B". Likewise 1048576 =
        // 1024 × 1024 reads "1024 KB", and 1572864 = 1.5 × 1048576 reads "1.5 MB".
        assertEquals("1024 B", list.getFileSize(file("b", 1024)));
        assertEquals("1.5 KB", list.getFileSize(file("kb", 1536)));
        assertEquals("1024 KB", list.getFileSize(file("kib", 1048576)));
        assertEquals("1.5 MB", list.getFileSize(file("mb", 1572864)));
        try {
            // A directory is rejected with IllegalArgumentException.
            list.getFileSize(folder);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

}
