/*
 * Stand-in for the ad panel: ad services are not rebuilt here, so asking for an ad only shows a
 * short toast.
 */
package dorberix.freemusic.mp3musicdownload.ads;

import android.content.Context;
import android.widget.Toast;

public class AdControllerPanel {

    private final Context context;

    public AdControllerPanel(Context context) {
        this.context = context;
    }

    public void loadToneshub() {
        Toast.makeText(context, "Toneshub ad (not available here)", Toast.LENGTH_SHORT).show();
    }

}
