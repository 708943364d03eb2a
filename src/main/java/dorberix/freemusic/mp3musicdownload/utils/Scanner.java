package dorberix.freemusic.mp3musicdownload.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells the media scanner about the paths; onComplete runs once on the main thread after the last
 * one is scanned, or at once when there are none.
 */
public class Scanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private final String[] paths;
    private final OnCompleteListener listener;
    private int left;

    public Scanner(Context context, String[] paths, OnCompleteListener listener) {
        this.paths = paths;
        this.listener = listener;
        left = paths.length;
        connection = new MediaScannerConnection(context, this);
        if (left == 0) {
            listener.onComplete();
        } else {
            connection.connect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        for (String path : paths) {
            connection.scanFile(path, null);
        }
    }

    @Override
    public synchronized void onScanCompleted(String path, Uri uri) {
        if (--left != 0) return;
        connection.disconnect();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete();
            }
        });
    }

}
