package dorberix.freemusic.mp3musicdownload.utils;

import java.io.File;

public class Utils {

    /**
     * The extension after the last dot of the file name, "" when it has none.
     */
    public static String getExt(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

}
