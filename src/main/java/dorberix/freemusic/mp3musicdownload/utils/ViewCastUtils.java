/*
 * Finds a child view by id as an ImageView.
 */
package dorberix.freemusic.mp3musicdownload.utils;

import android.view.View;
import android.widget.ImageView;

public class ViewCastUtils {

    public static ImageView getImageView(View view, int id) {
        // The generic findViewById takes ImageView from the return type, so a view of another type
        // throws ClassCastException at the cast.
        return view.findViewById(id);
    }

}
