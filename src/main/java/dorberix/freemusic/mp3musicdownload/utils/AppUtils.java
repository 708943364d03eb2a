package dorberix.freemusic.mp3musicdownload.utils;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class AppUtils {

    /**
     * A new hud for the context, not shown yet.
     */
    public static KProgressHUD getProgressDialog(Context context) {
        return KProgressHUD.create(context);
    }

}
