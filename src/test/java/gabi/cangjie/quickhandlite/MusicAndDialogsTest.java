/*
 * Checks the music service on its own, then as the screens start and stop it, and then the game's
 * info and settings dialogs. host is the application's shadow, which records every startService
 * and stopService. getNextStartedService and getNextStoppedService each remove and return the
 * oldest record, or null, so each assertion uses one record up. Lifecycle steps are driven by hand
 * through the controllers, one screen leaving as another arrives.
 */
package gabi.cangjie.quickhandlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;

import app.dialog.InfoDialog;
import app.dialog.SettingsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MusicAndDialogsTest extends AppTest {
    final ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());

    static boolean isMusic(Intent intent) {
        // True only for a recorded intent aimed at BackgroundMusicPlayer; a null record gives
        // false.
        return intent != null && intent.getComponent().getClassName().equals(BackgroundMusicPlayer.class.getName());
    }

    @Test
    public void theServiceLoopsOnePlayerAndReleasesItWhenStopped() {
        // Create and one start command, with flags 0 and startId 1, make and play the player.
        ServiceController<BackgroundMusicPlayer> music = Robolectric.buildService(BackgroundMusicPlayer.class).create().startCommand(0, 1);
        MediaPlayer player = music.get().player;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // A second start must keep the same player.
        music.startCommand(0, 2);
        assertSame(player, music.get().player);
        music.destroy();
        assertNull(music.get().player);
        // END is the state MediaPlayer reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void musicPlaysOnBetweenScreensAndStopsWhenTheAppIsLeft() {
        CMainActivity game = startApp();
        // Starting the game starts the music.
        assertTrue(isMusic(host.getNextStartedService()));

        game.hideKeyboardButton.performClick();
        game.wordbankButton.performClick();
        ActivityController<CWordbankActivity> bank = open(game, CWordbankActivity.class);
        // When the game stops with the word bank in front, a start is recorded, not a stop, so the
        // music plays on.
        gameController.pause().stop();
        idle(100);
        assertTrue(isMusic(host.getNextStartedService()));
        bank.get().backButton.performClick();
        bank.pause();
        gameController.restart().resume();
        bank.stop().destroy();
        idle(100);
        // Going back, with the bank paused, the game resumed and the bank destroyed, records no
        // stop.
        assertNull(host.getNextStoppedService());

        // The game stopping with no screen of the app in front, as on going home, stops the music.
        gameController.pause().stop();
        idle(100);
        assertTrue(isMusic(host.getNextStoppedService()));
        gameController.restart().resume();
        game.exitButton.performClick();
        gameController.pause().stop();
        idle(100);
        // After exit, the game's stop records no stop; the music ends only when the launcher gets
        // the result and calls stopService.
        assertNull(host.getNextStoppedService());
        returnResult(game, launcher.get());
        assertTrue(isMusic(host.getNextStoppedService()));
    }

    @Test
    public void theInfoButtonShowsHowToPlay() {
        CMainActivity game = startApp();
        click(game, R.id.c_maingame_info_button);
        // Found by the tag the game uses when it shows the dialog.
        DialogFragment info = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("info_dialog");
        assertTrue(info instanceof InfoDialog);
        assertTrue(info.getDialog().isShowing());
    }

    @Test
    public void theSettingsSwitchTurnsTheMusicOffAndOnAndTheGameKeepsTheChoice() {
        CMainActivity game = startApp();
        click(game, R.id.c_maingame_settings_button);
        SettingsDialog settings = (SettingsDialog) game.getSupportFragmentManager().findFragmentByTag("c_settings_dialog");
        Switch musicSwitch = settings.getView().findViewById(R.id.settings_bg_music_switch);
        // Checked, since the flag is unset and defaults to true.
        assertTrue(musicSwitch.isChecked());
        // Drops the starts recorded so far, so later checks see only what the switch causes.
        host.clearStartedServices();

        // performClick toggles the Switch, which fires its listener.
        musicSwitch.performClick();
        assertFalse(prefs.getBoolean("c_play_bg_music", true));
        assertTrue(isMusic(host.getNextStoppedService()));
        // With the flag off, resuming the game starts no music and records a stop instead.
        gameController.pause().resume();
        assertNull(host.getNextStartedService());
        assertTrue(isMusic(host.getNextStoppedService()));

        musicSwitch.performClick();
        assertTrue(prefs.getBoolean("c_play_bg_music", false));
        assertTrue(isMusic(host.getNextStartedService()));
    }
}
