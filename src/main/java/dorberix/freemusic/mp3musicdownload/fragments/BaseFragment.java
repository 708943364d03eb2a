/*
 * A fragment base that holds an observable list view and ties the action bar to the scroll
 * direction. Subclasses must assign listView before calling listViewScrollingControl. The action
 * bar reacts only when a touch ends, not while the list is moving.
 */
package dorberix.freemusic.mp3musicdownload.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

public class BaseFragment extends Fragment {

    ObservableListView listView;

    /**
     * Scrolling the list up hides the action bar, scrolling it down shows it again.
     */
    public void listViewScrollingControl(View view) {
        // The scroll and down-touch callbacks do nothing, so the bar changes only when a touch is
        // lifted or cancelled.
        listView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                ActionBar actionBar = getActivity().getActionBar();
                // The STOP state matches neither branch, so the bar keeps its current state.
                if (scrollState == ScrollState.UP) {
                    actionBar.hide();
                } else if (scrollState == ScrollState.DOWN) {
                    actionBar.show();
                }
            }
        });
    }

    public boolean isLoadedFragment() {
        // True only once the fragment is attached and its view exists, so callers can touch views
        // after background work ends.
        return isAdded() && getView() != null;
    }

}
