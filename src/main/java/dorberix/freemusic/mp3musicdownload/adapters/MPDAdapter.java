/*
 * A list adapter that holds no data of its own. Its listener supplies the row count and the row
 * layout, and fills each row. getView inflates a row only when there is none to reuse, then always
 * passes the row to the listener.
 */
package dorberix.freemusic.mp3musicdownload.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Leaves the count, the row layout and the binding to its listener.
 */
public class MPDAdapter extends BaseAdapter {

    private final Context context;
    private final AdapterListener listener;

    public MPDAdapter(Context context, AdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return listener.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers must look up their own data by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(listener.getLayout(), parent, false);
        }
        // Runs for reused rows too, so onGetView must set every field, or the row shows what it
        // held for another position.
        listener.onGetView(convertView, position);
        return convertView;
    }

    public interface AdapterListener {
        int getItemCount();

        void onGetView(View rowView, int position);

        int getLayout();
    }

}
