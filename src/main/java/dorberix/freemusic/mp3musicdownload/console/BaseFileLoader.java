/*
 * Builds the content Uri of an album's art from the album id.
 */
package dorberix.freemusic.mp3musicdownload.console;

import android.content.ContentUris;
import android.net.Uri;

public class BaseFileLoader {

    public static Uri getThumbUri(long albumId) {
        // Appends the id as a last path segment, e.g. albumId 7 gives .../albumart/7.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

}
