/*
 * Keeps a list of bookmarks and removes one on request.
 */
package dorberix.freemusic.mp3musicdownload.fragments;

import java.util.ArrayList;

import dorberix.freemusic.mp3musicdownload.module.BookMarks;

public class BListFragment extends BaseFragment {

    ArrayList<BookMarks> histLists = new ArrayList<BookMarks>();

    public void removeBookmark(BookMarks bookMarks) {
        // BookMarks does not override equals, so this removes the first occurrence of that same
        // object; an equal-looking copy stays.
        histLists.remove(bookMarks);
    }

}
