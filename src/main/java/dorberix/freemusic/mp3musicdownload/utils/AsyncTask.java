/*
 * Runs a listener's four steps on android's AsyncTask. doInBackground runs on a worker thread; the
 * pre, post and progress steps run on the main thread. The task takes no input and gives no
 * result, so all data passes through the listener.
 */
package dorberix.freemusic.mp3musicdownload.utils;

/**
 * Runs doInBackground off the main thread and the other steps on it.
 */
public class AsyncTask extends android.os.AsyncTask<Void, Integer, Void> {

    private final setOnAsynListener listener;

    public AsyncTask(setOnAsynListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        listener.doInBackground();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onPostExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first progress value is passed on. Others in the same call are dropped.
        listener.onProgressUpdate(values[0]);
    }

    public interface setOnAsynListener {
        void onPreExecute();

        void doInBackground();

        void onPostExecute();

        void onProgressUpdate(int percent);
    }

}
