/*
 * Drives the app under Robolectric as the Android host would. Robolectric only records
 * startActivityForResult and setResult, so each test starts the launcher, builds the game from the
 * intent the launcher asked for, and hands results back by hand. The fields hold the controllers
 * of the latest start, so open and returnResult must be given activities in the order the real app
 * would run them. Before each test the media player gets a fake one-second source, the score is
 * reset, and prefs opens the file the app writes.
 */
package gabi.cangjie.quickhandlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import app.dialog.GameState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

/** Starts the app as the host does and joins its screens: each test runs through it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public SharedPreferences prefs;
    public ActivityController<MainActivity> launcher;
    public ActivityController<CMainActivity> gameController;

    @Before
    public void setUpHost() {
        // ShadowMediaPlayer needs media info for every source it is given; this one reports a 1000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The field is static, so without this reset a score could carry over from an earlier
        // test.
        GameState.currentScore = 0;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    /** The launcher, then the game it starts; rows, when given, stand in for the question bank. */
    @SafeVarargs
    public final CMainActivity startApp(List<String>... rows) {
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // This is set after setup because MainActivity.onCreate reloads the bank and would
        // overwrite it; the game is only built on the next line, so it reads these rows.
        if (rows.length > 0) GameState.rows = List.of(rows);
        gameController = open(launcher.get(), CMainActivity.class);
        return gameController.get();
    }

    /** Starts the screen that `from` asked for last, as the host would. */
    public <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // This removes the launch record it reads. If nothing was started for result it gets null,
        // and .intent throws.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the finished screen's result to the screen that started it. */
    public void returnResult(Activity from, Activity to) {
        // from's own intent is the request; receiveResult matches it to the request code `to`
        // used, so from must have been started by `to`.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    public void type(CMainActivity game, String radicals) {
        for (char c : radicals.toCharArray()) {
            // The key index is the radical's position in changjieChars; a radical missing from it
            // gives -1 and an ArrayIndexOutOfBoundsException.
            game.keyButtons[new String(game.changjieChars).indexOf(c)].performClick();
        }
    }

    public void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling for zero time runs the tasks the click posted that are already due.
        idle(0);
    }

    public void idle(long millis) {
        // Advances the paused main looper's clock and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static boolean shown(View view) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return view.getVisibility() == View.VISIBLE;
    }
}
