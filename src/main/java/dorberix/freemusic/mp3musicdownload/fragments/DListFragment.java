/*
 * Lists the files in the download folder with each file's name and size, starts playback of a
 * tapped row through the main activity, and deletes files after a confirmation dialog.
 * onCreateView starts a background load in getListFiles, whose result replaces allMusicDetails on
 * the main thread before refreshListView builds a new MPDAdapter over that list. onViewCreated
 * sets the empty-state message from the storage permission state and wires a button that requests
 * the permission and reloads once it is granted. Both delete dialogs go through deleteFile, which
 * removes the file, runs a Scanner on its path and asks PlayerService to stop when the scan ends.
 * refreshData rescans every listed path and then reloads the list.
 */
package dorberix.freemusic.mp3musicdownload.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import download.manager.arc.DownloadManager.DownloadBind;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import dorberix.MyApp;
import dorberix.freemusic.mp3musicdownload.R;
import dorberix.freemusic.mp3musicdownload.activity.MainActivity;
import dorberix.freemusic.mp3musicdownload.adapters.MPDAdapter;
import dorberix.freemusic.mp3musicdownload.console.BaseFileLoader;
import dorberix.freemusic.mp3musicdownload.module.BookMarks;
import dorberix.freemusic.mp3musicdownload.musicservice.PlayerService;
import dorberix.freemusic.mp3musicdownload.utils.AppUtils;
import dorberix.freemusic.mp3musicdownload.utils.AsyncTask;
import dorberix.freemusic.mp3musicdownload.utils.OnCompleteListener;
import dorberix.freemusic.mp3musicdownload.utils.Scanner;
import dorberix.freemusic.mp3musicdownload.utils.Utils;
import dorberix.freemusic.mp3musicdownload.utils.ViewCastUtils;

public class DListFragment extends BaseFragment {

    public static final int INDEX = 2;
    MPDAdapter adapter;
    /**
     * Position of the highlighted row, or -1 when no row is highlighted; onGetView compares each
     * position against it and a row click sets it.
     */
    int selectedItem = -1;

    /**
     * The list the adapter reads through getItemCount and onGetView; each load replaces its whole
     * content, and showDeleteWarn removes single entries from it.
     */
    ArrayList<BookMarks> allMusicDetails = new ArrayList<BookMarks>();
    /**
     * Binary units for getFileSize: KiB is 1024 and MiB is 1,048,576 bytes.
     */
    private static final long KiB = 1024;
    private static final long MiB = KiB * KiB;
    /**
     * Keeps at most two decimals and drops trailing zeros, so 1.50 prints as "1.5" and 2.0 as "2".
     */
    private static final DecimalFormat format = new DecimalFormat("#.##");


    /**
     * The load starts here without waiting for the permission check in onViewCreated; if the
     * folder cannot be listed the list simply stays empty.
     */
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle saveInstanceState) {

        View view = mInflater.inflate(R.layout.fragment_dlist, container, false);
        getListFiles(view, null);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkPermissionDo(view);
    }

    /**
     * The permission check only picks the empty-state text and whether the action button is
     * visible; the click listener is attached in both cases.
     */
    public void checkPermissionDo(@NonNull View view) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        boolean granted = getContext().checkCallingOrSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED;

        if (!granted) {
            view.findViewById(R.id.empty_msg_action).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.empty_msg)).setText(R.string.need_permission);
        } else {
            ((TextView) view.findViewById(R.id.empty_msg)).setText(R.string.no_data_found);
            view.findViewById(R.id.empty_msg_action).setVisibility(View.GONE);
        }

        view.findViewById(R.id.empty_msg_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On grant the message is reset and the list reloaded with no HUD, so getListFiles
                // shows its inline loader instead.
                Permissions.check(getActivity(), permissions, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        ((TextView) view.findViewById(R.id.empty_msg)).setText(R.string.no_data_found);
                        view.findViewById(R.id.empty_msg_action).setVisibility(View.GONE);

                        getListFiles(view, null);


                    }
                });
            }
        });
    }


    /**
     * Picks the largest unit the length strictly exceeds: 1,572,864 bytes is over MiB and gives
     * "1.5 MB", while exactly 1024 bytes is not over KiB and gives "1024 B". Anything that is not
     * a regular file throws IllegalArgumentException.
     */
    public String getFileSize(File file) {

        if (!file.isFile()) {

            throw new IllegalArgumentException("unknown");

        }

        final double length = file.length();

        if (length > MiB) {

            return format.format(length / MiB) + " MB";

        }

        if (length > KiB) {

            return format.format(length / KiB) + " KB";

        }

        return format.format(length) + " B";

    }


    /**
     * A visible hud, as refreshData passes, acts as the loading indicator and leaves the inline
     * mk_loader alone; with null or a dismissed hud the inline loader is shown and hidden.
     */
    private void getListFiles(final View view, final KProgressHUD hud) {
        // The background scan fills its own list, which replaces the shown one on the main thread,
        // so the adapter never reads a list being changed and overlapping loads never duplicate
        // entries.
        final ArrayList<BookMarks> loaded = new ArrayList<BookMarks>();

        new AsyncTask(new AsyncTask.setOnAsynListener() {
            @Override
            public void onPreExecute() {
                if (hud == null || !hud.isShowing()) {
                    view.findViewById(R.id.mk_loader).setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void doInBackground() {
                // listFiles returns null when the path is not a readable directory, and the null
                // check then leaves the loaded list empty.
                String path = DownloadBind.getFolderPath(getContext());
                File f = new File(path + "/");
                File[] files = f.listFiles();
                if (files != null) {
                    for (File inFile : files) {
                        // Only direct children that are not directories are listed; subfolders are
                        // not entered.
                        if (!inFile.isDirectory()) {
                            // is file
                            BookMarks pojo = new BookMarks();
                            pojo.extension = Utils.getExt(inFile.getAbsolutePath());
                            pojo.path = f.getAbsolutePath() + "/" + inFile.getName();
                            // Strips the trailing ".<extension>" from the file name, so "song.mp3"
                            // with extension "mp3" gives "song" and "song.mp3.mp3" gives "song.mp3".
                            pojo.name = inFile.getName().replaceFirst("\\." + Pattern.quote(pojo.extension) + "$", "");
                            // artist holds the absolute path, although rows show a fixed label
                            // rather than this field.
                            pojo.artist = inFile.getAbsolutePath();
                            pojo.size = getFileSize(inFile);
                            loaded.add(pojo);

                        }
                    }
                }

            }

            @Override
            public void onPostExecute() {
                // Hides whichever indicator onPreExecute chose: the caller's hud if it is still
                // up, otherwise the inline loader.
                if (hud != null && hud.isShowing()) {
                    hud.dismiss();
                } else {
                    view.findViewById(R.id.mk_loader).setVisibility(View.GONE);
                }

                allMusicDetails.clear();
                allMusicDetails.addAll(loaded);
                // Without a live MainActivity the data is still replaced, but no adapter is built,
                // so the screen keeps its previous state.
                if (MainActivity.getInstance() == null) return;

                refreshListView(view);


            }

            @Override
            public void onProgressUpdate(int percent) {

            }
        }).execute();


    }

    /**
     * Builds a new adapter on every call instead of notifying the old one; listView is a field
     * assigned here, and the delete dialog later uses the stored adapter.
     */
    private void refreshListView(final View view) {


        listView = view.findViewById(R.id.obs_list);
        listViewScrollingControl(view);

        adapter = new MPDAdapter(getContext(), new MPDAdapter.AdapterListener() {
            @Override
            public int getItemCount() {
                return allMusicDetails.size();
            }

            @Override
            public void onGetView(final View rowView, final int position) {

                // Row views are reused, so the background must be reset to transparent for rows
                // other than the selected one.
                if (selectedItem == position) {
                    rowView.findViewById(R.id.item_root).setBackgroundColor(getContext().getResources().getColor(R.color.semi_trans));

                } else {
                    rowView.findViewById(R.id.item_root).setBackgroundColor(Color.TRANSPARENT);
                }


                TextView name = rowView.findViewById(R.id.file_name);
                name.setText(allMusicDetails.get(position).name);

                TextView artist = rowView.findViewById(R.id.item_user);
                artist.setText(".../mpdrux");

                TextView duration = rowView.findViewById(R.id.duration);
                // The duration view shows the size text produced by getFileSize.
                duration.setText(allMusicDetails.get(position).size);

                ImageView options = rowView.findViewById(R.id.image_next);
                options.setImageResource(android.R.drawable.ic_menu_edit);


                // The edit button passes the row's BookMarks to the activity's tag editor.
                rowView.findViewById(R.id.image_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainActivity.getInstance() == null) return;
                        MainActivity.getInstance().tagEditorActivity(allMusicDetails.get(position));
                    }
                });


                // When no thumbnail URI comes back, or the fragment is not loaded, the fixed save
                // icon is shown instead of a Glide load.
                Uri path = BaseFileLoader.getThumbUri(allMusicDetails.get(position).mId);

                ViewCastUtils.getImageView(rowView, R.id.image_preview).setPadding(
                        MyApp.IMG_PADDING_EX * 2,
                        MyApp.IMG_PADDING_EX * 2,
                        MyApp.IMG_PADDING_EX * 2,
                        MyApp.IMG_PADDING_EX * 2
                );

                if (path != null && isLoadedFragment()) {

                    Glide.with(DListFragment.this.getActivity()).load(path).
                            apply(new RequestOptions().
                                    placeholder(R.drawable.save_icon)
                                    .error(R.drawable.save_icon))
                            .listener(new RequestListener<Drawable>() {
                                // Both callbacks return false, so Glide still applies the error
                                // drawable or the loaded image to the view itself.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                    return false;
                                }
                            }).into(ViewCastUtils.getImageView(rowView, R.id.image_preview));
                } else {
                    ViewCastUtils.getImageView(rowView, R.id.image_preview).setImageResource(R.drawable.save_icon);
                }


                ((ImageView) rowView.findViewById(R.id.image_next)).setImageResource(R.drawable.t_edit);


            }

            @Override
            public int getLayout() {
                return R.layout.mdn_list_item;
            }
        });

        listView.setAdapter(adapter);

        // With an empty list only the empty view and its click handler are set; the row click
        // listener is attached only when there are entries when the adapter is built.
        if (allMusicDetails == null || allMusicDetails.size() == 0) {

            listView.setEmptyView(view.findViewById(R.id.no_data));
            view.findViewById(R.id.no_data).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MainActivity.getInstance().adControllerPanel.loadToneshub();


                }
            });
        } else {

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    if (MainActivity.getInstance() == null) return;

                    // Storing the position drives the highlight the next time onGetView runs for
                    // these rows.
                    selectedItem = position;
                    listView.setSelection(selectedItem);
                    MainActivity.getInstance().startPlayerWithList(allMusicDetails, position, true);

                }
            });
        }
    }


    /**
     * Deletes the file at histLists[i], then removes the entry with the same path (compared
     * ignoring case) from this fragment's list, and removes the bookmark m from bListFragment when
     * m is not null. If no adapter exists yet, the list is reloaded instead of notified.
     */
    public void showDeleteWarn(final int i, final ArrayList<BookMarks> histLists, final BListFragment bListFragment, final BookMarks m) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);

        builder.setIcon(R.drawable.ic_delete_forever_red_48dp);
        builder.setTitle(histLists.get(i).name);
        builder.setMessage(R.string.delete_warn);
        builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // A failed delete returns early, so neither the list nor the bookmarks change.
                if (!deleteFile(histLists.get(i))) return;

                int index = getIndex(histLists.get(i));
                if (index != -1) {
                    DListFragment.this.allMusicDetails.remove(index);
                    if (adapter == null) {
                        getListFiles(getView(), null);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                }

                if (m != null) {
                    bListFragment.removeBookmark(m);

                }


                dialog.dismiss();


            }
        });
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        // Dialog buttons exist only after show(), so the red colour can only be set here.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
    }

    /**
     * Same dialog as showDeleteWarn, but it leaves allMusicDetails and the adapter untouched; only
     * the file and the optional bookmark are removed.
     */
    public void showDelete(final BookMarks m, final BListFragment bListFragment, final BookMarks bookMarked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);

        builder.setIcon(R.drawable.ic_delete_forever_red_48dp);
        builder.setTitle(m.name);
        builder.setMessage(R.string.delete_warn);
        builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (!deleteFile(m)) return;

                if (bookMarked != null) {
                    bListFragment.removeBookmark(bookMarked);
                }


                dialog.dismiss();


            }
        });
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
    }

    /**
     * Returns true only when the file existed and delete() succeeded. A missing file shows a toast
     * and a failed delete returns false with no message. noMusicPlaying is called first in every
     * case, even when nothing ends up deleted.
     */
    private boolean deleteFile(BookMarks bookMarks) {


        MainActivity.getInstance().noMusicPlaying();
        File f = new File(bookMarks.path);


        if (f.exists()) {
            if (f.delete()) {
                // The HUD stays up until the Scanner reports completion for the deleted path, and
                // is then dismissed after asking PlayerService to stop.
                KProgressHUD hud = AppUtils.getProgressDialog(MainActivity.getInstance()).show();

                new Scanner(MainActivity.getInstance(), new String[]{bookMarks.path}, new OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        PlayerService.startActionStop(MainActivity.getInstance());
                        if (hud != null)
                            hud.dismiss();
                    }
                });
                return true;
            }
        } else {
            Toast.makeText(MainActivity.getInstance(), getString(R.string.ff_del_error), Toast.LENGTH_SHORT).show();

        }

        return false;

    }


    /**
     * Returns the first entry whose path matches ignoring case, or -1 when none does.
     */
    private int getIndex(BookMarks bookMarks) {
        int count = 0;
        for (BookMarks m : allMusicDetails) {
            if (m.path.equalsIgnoreCase(bookMarks.path)) {
                return count;
            }
            count++;
        }

        return -1;

    }

    /**
     * refresh Data
     */

    public void refreshData() {
        // Does nothing until the fragment is loaded; otherwise it asks for storage permission and
        // does the rest only once it is granted.
        if (!isLoadedFragment()) return;
        final View view = getView();

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Permissions.check(getActivity(), permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {

                final KProgressHUD hud = AppUtils.getProgressDialog(DListFragment.this.getContext()).show();

                // The Handler is created on the calling thread's looper and runs the rescan one
                // second later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Collects every currently listed path, so the Scanner covers exactly what
                        // the list shows before the reload.
                        ArrayList<String> files = new ArrayList<>();
                        for (BookMarks m : allMusicDetails) {
                            files.add(m.path);
                        }
                        new Scanner(getContext(), files.toArray(new String[files.size()]), new OnCompleteListener() {

                            @Override
                            public void onComplete() {
                                hud.dismiss();

                                ((TextView) view.findViewById(R.id.empty_msg)).setText(R.string.no_data_found);
                                view.findViewById(R.id.empty_msg_action).setVisibility(View.GONE);

                                // The hud was dismissed just above, so getListFiles sees it as not
                                // showing and uses the inline loader for this reload.
                                getListFiles(view, hud);
                            }
                        });

                    }
                }, 1000);


            }
        });
    }

}
