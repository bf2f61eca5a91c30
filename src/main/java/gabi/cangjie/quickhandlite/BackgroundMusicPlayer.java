/*
 * A started, unbound service that owns at most one looping MediaPlayer. The first start command
 * creates and plays it, later ones change nothing, and onDestroy stops and frees it.
 */
package gabi.cangjie.quickhandlite;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/** Plays the looped background music while it is started; one player however often started. */
public class BackgroundMusicPlayer extends Service {
    /**
     * Null until the first start command and again after onDestroy; the tests read it directly.
     */
    public MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started and stopped.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (player == null) {
            player = MediaPlayer.create(this, R.raw.background_music);
            player.setLooping(true);
            player.start();
        }
        // START_STICKY asks the system to recreate the service if it is killed; the intent is
        // never read, so a null one does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            // Clearing the field lets a later start build a fresh player.
            player = null;
        }
        super.onDestroy();
    }
}
