package gabi.cangjie.quickhandlite;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Shows how many rows the history and favourite wordbooks hold in the "pref" SharedPreferences,
 * and opens CWordbookActivity only for a list that is not empty.
 */
public class CWordbankActivity extends AppCompatActivity{
    /** Member variables **/ // (Referencing object in interface)
    // Shared Preferences
    public SharedPreferences prefs;

    // History records
    public int historyCount = 0; // my_history
    public TextView historyCountView;
    public ImageButton myHistoryButton;

    // Favourite records
    public int favouriteCount = 0; // my_favourite
    public TextView favouriteCountView;
    public ImageButton myFavouriteButton;

    // Back button
    public Button backButton;

    // Click button sound
    public MediaPlayer clickSound;

    /** Leaving for wordbook flag **/
    public boolean leavingForWordbook = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /*
        Override the onCreate() method to initialize components and settings.
        The savedInstanceState parameter holds the activity's previous state (if any), or null if the activity has no prior state.
        */

        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_wordbank);

        // Set shared preferences
        prefs = getSharedPreferences("pref", MODE_PRIVATE);

        // Set click button sound
        clickSound = MediaPlayer.create(this, R.raw.sound_click_func);

        // Set up wordbank display
        String wordHistoryInJSON = prefs.getString("c_my_history", ""); // JSON-formatted String data
        // A missing key reads as "", meaning no records yet. A stored value is a JSON array of
        // rows, each row a list of strings, and only the number of rows is shown here.
        if (wordHistoryInJSON.isEmpty()) {
            historyCount = 0; // Empty history
        } else {
            List<List<String>> wordHistory = new Gson().fromJson(wordHistoryInJSON, new TypeToken<List<List<String>>>(){}.getType()); // Deserialized data
            historyCount = wordHistory.size(); // Non-empty history -> List exists -> Get size
        }
        String wordFavouriteInJSON = prefs.getString("c_my_favourite", ""); // JSON-formatted String data
        if (wordFavouriteInJSON.isEmpty()) {
            favouriteCount = 0; // Empty favourite
        } else {
            List<List<String>> wordFavourite = new Gson().fromJson(wordFavouriteInJSON, new TypeToken<List<List<String>>>(){}.getType()); // Deserialized data
            favouriteCount = wordFavourite.size(); // Non-empty favourite -> List exists -> Get size
        }

        historyCountView = findViewById(R.id.c_wordbank_myhistory_number);
        favouriteCountView = findViewById(R.id.c_wordbank_myfavourite_number);
        historyCountView.setText(String.valueOf(historyCount));
        favouriteCountView.setText(String.valueOf(favouriteCount));

        // My History button
        myHistoryButton = findViewById(R.id.c_wordbank_myhistory_button);
        myHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSound.start();

                // With no rows, a centred toast appears instead of opening an empty wordbook. The
                // wordbook expects a non-empty stored list.
                if (historyCount <= 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.my_history) + getString(R.string.is_empty), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show(); // Show toast
                } else {
                    // Switch activity to Wordbook
                    leavingForWordbook = true;
                    // The flag set just above stops onStop from stopping the music while the
                    // wordbook is in front.
                    Intent intent = new Intent(getApplicationContext(), CWordbookActivity.class);
                    intent.putExtra("wordbook_type", getString(R.string.my_history)); // Pass wordbook type
                    // Request code 1 is the only one onActivityResult acts on. The wordbook
                    // answers through the "c_signal" extra.
                    startActivityForResult(intent, 1); // Wait for the wordbook's result
                }
            }
        });

        // My Favourite button
        myFavouriteButton = findViewById(R.id.c_wordbank_myfavourite_button);
        myFavouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSound.start();

                if (favouriteCount <= 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.my_favourite) + getString(R.string.is_empty), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show(); // Show toast
                } else {
                    // Switch activity to Wordbook
                    leavingForWordbook = true;
                    Intent intent = new Intent(getApplicationContext(), CWordbookActivity.class);
                    intent.putExtra("wordbook_type", getString(R.string.my_favourite)); // Pass wordbook type
                    startActivityForResult(intent, 1); // Wait for the wordbook's result
                }
            }
        });

        // Back button
        backButton = findViewById(R.id.c_wordbank_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSound.start();
                // This is set before finish() so the delayed check in onStop leaves the music
                // running on the way back to the previous page.
                leavingForWordbook = true;
                finish(); // Return to the previous page
            }
        });
    }

    // Handles the result from CWordbookActivity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Validate result
        if (requestCode == 1 && resultCode == RESULT_OK) { // Success

            // Handle Intent Signal
            switch (data.getIntExtra("c_signal", 0)) { // '0' is default
                // Signal 1 also closes this page, but sets no result.
                case 1: // Back to previous page (w/o further transfer of signal)
                    break;
                // Signal 2 comes from the wordbook's challenge button. It is passed on unchanged
                // with RESULT_OK so the caller of this page gets it as well, and then this page
                // finishes.
                case 2: // Back to previous page (w/ signal = 2)
                    // Prepare new intent to pass the signal
                    Intent new_intent = new Intent();
                    new_intent.putExtra("c_signal", 2);
                    setResult(RESULT_OK, new_intent); // Pass the signal on
                    break;
                // A result with no "c_signal" extra reads as 0 and ends here, so this page stays
                // open. The wordbook's back button sets no result, which gives RESULT_CANCELED, so
                // that case never reaches the switch.
                default: // Unknown signal: stay on this page
                    return;
            }

            // Finish the current activity
            finish();
        }
    }

    @Override
    public void onResume() {
            /*
            Override the onResume() method to handle the case where the user returns to the activity.
            */

        super.onResume();

        // Indicate staying in the wordbank
        leavingForWordbook = false;

        // Hide system user interface
        hideSystemUi();

        // Resume the background music service
        if (prefs.getBoolean("c_play_bg_music", true)) { // Default value is 'true'
            // Music is on unless "c_play_bg_music" has been saved as false.
            Intent intent = new Intent(CWordbankActivity.this, BackgroundMusicPlayer.class);
            startService(intent);
        } else {
            Intent intent = new Intent(CWordbankActivity.this, BackgroundMusicPlayer.class);
            stopService(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refresh the counts after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Update history and favourite record count
                String wordHistoryInJSON = prefs.getString("c_my_history", ""); // JSON-formatted String data
                if (wordHistoryInJSON.isEmpty()) {
                    historyCount = 0; // Empty history
                } else {
                    List<List<String>> wordHistory = new Gson().fromJson(wordHistoryInJSON, new TypeToken<List<List<String>>>(){}.getType()); // Deserialized data
                    historyCount = wordHistory.size(); // Non-empty history -> List exists -> Get size
                }
                String wordFavouriteInJSON = prefs.getString("c_my_favourite", ""); // JSON-formatted String data
                if (wordFavouriteInJSON.isEmpty()) {
                    favouriteCount = 0; // Empty favourite
                } else {
                    List<List<String>> wordFavourite = new Gson().fromJson(wordFavouriteInJSON, new TypeToken<List<List<String>>>(){}.getType()); // Deserialized data
                    favouriteCount = wordFavourite.size(); // Non-empty favourite -> List exists -> Get size
                }

                // Display the count
                historyCountView.setText(String.valueOf(historyCount));
                favouriteCountView.setText(String.valueOf(favouriteCount));
            }
        }, 600); // 0.6s delay
    }

    @Override
    public void onStop() {
        /*
        Override the onStop() method to perform any necessary cleanup or save the app's state before it is stopped.
        */

        super.onStop();

        // Stop the background music service in case switching to home page or other activities
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is read 100 ms after onStop. Opening the wordbook or pressing back sets
                // it to true, so the music keeps playing. Leaving for home or another app leaves
                // it false, so the service stops. onResume sets it back to false each time this
                // page returns.
                if (!leavingForWordbook) { // If NOT leaving within the app, stop the music service
                    Intent intent = new Intent(CWordbankActivity.this, BackgroundMusicPlayer.class);
                    stopService(intent);
                } // Otherwise, just leave the music service as it is
            }
        }, 100); // 0.1s delay
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clickSound.release(); // Free the player's native resources with the page
    }

    public void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // This runs on every onResume so the status and navigation bars stay hidden each time this
        // page comes back.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE // Get rid of the weird status bar background change
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // Get rid of the weird status bar background change
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // Get rid of the weird status bar background change
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // Hide status bar
    }
}
