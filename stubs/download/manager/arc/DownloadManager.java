/*
 * Stand-in for the download manager library, which no registry here serves: only the folder the
 * downloads are saved in.
 */
package download.manager.arc;

import android.content.Context;
import android.os.Environment;

public class DownloadManager {

    public static class DownloadBind {

        public static String getFolderPath(Context context) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/mpdrux";
        }

    }

}
