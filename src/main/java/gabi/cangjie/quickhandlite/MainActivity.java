/*
 * Loads the question bank from a raw JSON resource on every create, then only hosts the game and
 * reacts to the results it sends back. The game is started for result with request code 1, and
 * only on a fresh create. Every result returns here: a challenge starts the game again with the
 * same request code, so challenges can follow one another; anything else stops the music and
 * closes the app.
 */
package gabi.cangjie.quickhandlite;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.dialog.GameState;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The launcher: fills GameState.rows from the question bank and starts the game. A wordbook
 * challenge (result "c_signal" 2) starts the game again in mode "C"; any other result leaves the
 * app.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson needs the TypeToken because generic types are erased; it turns the JSON array of
        // arrays into rows. This runs even when the activity is recreated, replacing any rows set
        // before.
        GameState.rows = new Gson().fromJson(
                new InputStreamReader(getResources().openRawResource(R.raw.cangjie_questions), StandardCharsets.UTF_8),
                new TypeToken<List<List<String>>>() {}.getType());
        // savedInstanceState is non-null only on recreation, and then the game is not started a
        // second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, CMainActivity.class), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The requestCode is not checked. A null data, such as when the game finished without
        // setting a result, counts as leaving the app.
        if (resultCode == RESULT_OK && data != null && data.getIntExtra("c_signal", 0) == 2) {
            startActivityForResult(new Intent(this, CMainActivity.class).putExtra("game_mode", "C"), 1);
        } else {
            // The game was left by exit or back: the music stops with the app.
            stopService(new Intent(this, BackgroundMusicPlayer.class));
            finish();
        }
    }
}
