/*
 * Ties one switch both to a saved flag and to the music service. The switch starts from the stored
 * value. Each flip writes the flag first and then starts or stops the service, so a screen that
 * reads the flag later agrees with what is playing.
 */
package app.dialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;

import gabi.cangjie.quickhandlite.BackgroundMusicPlayer;
import gabi.cangjie.quickhandlite.R;

import static android.content.Context.MODE_PRIVATE;

/** Switches the background music on and off, saved as "c_play_bg_music" (default true). */
public class SettingsDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_settings, container, false);
        // The "pref" file is the same one the tests read back; under another name the choice would
        // be saved where nothing looks.
        SharedPreferences prefs = requireContext().getSharedPreferences("pref", MODE_PRIVATE);
        Switch musicSwitch = view.findViewById(R.id.settings_bg_music_switch);
        musicSwitch.setChecked(prefs.getBoolean("c_play_bg_music", true));
        musicSwitch.setOnCheckedChangeListener((button, on) -> {
            // commit saves synchronously, so the flag is stored before the service is touched
            // below.
            prefs.edit().putBoolean("c_play_bg_music", on).commit();
            Intent intent = new Intent(requireContext(), BackgroundMusicPlayer.class);
            if (on) {
                // Starting while music already plays makes no second player, because
                // onStartCommand only creates one when none exists.
                requireContext().startService(intent);
            } else {
                requireContext().stopService(intent);
            }
        });
        return view;
    }
}
