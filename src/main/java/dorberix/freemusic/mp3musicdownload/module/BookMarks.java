/*
 * A plain record of one audio file. The size is held as text.
 */
package dorberix.freemusic.mp3musicdownload.module;

public class BookMarks {

    public String extension, path, name, artist, size;
    public long mId;

}
