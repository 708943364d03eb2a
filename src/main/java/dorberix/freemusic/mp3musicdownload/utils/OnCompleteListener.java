/*
 * A no-argument callback run once when a piece of work ends. Scanner calls it on the main thread
 * after its last scan.
 */
package dorberix.freemusic.mp3musicdownload.utils;

public interface OnCompleteListener {

    void onComplete();

}
