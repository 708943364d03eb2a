package dorberix;

import android.app.Application;

public class MyApp extends Application {

    // Half of the padding, in pixels, around a row's preview image.
    public static int IMG_PADDING_EX = 4;

}
