package gabi.cangjie.quickhandlite;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.dialog.GameState;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one wordbook, lets rows be deleted, saves the list in onStop, and hands the rows to the
 * challenge through GameState.
 */
public class CWordbookActivity extends AppCompatActivity {
    /** Member variables **/ // (Referencing object in interface)
    // Shared Preferences
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    // Wordbook type
    public String wordbookType; // My History or My Favourite

    // TextViews
    public TextView titleView; // Display wordbook type and title
    public TextView totalNumberView; // Display total number of entries in wordbook

    // List of current rows of word entries
    public List<List<String>> words;

    // List view for displaying words in wordbook
    public ListView wordListView;

    // Back button
    public Button backButton;

    // Challenge button
    public Button challengeButton;

    // Click button sound
    public MediaPlayer clickSound;

    /** Leaving for wordbank flag **/
    public boolean leavingForWordbank = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /*
        Override the onCreate() method to initialize components and settings.
        The savedInstanceState parameter holds the activity's previous state (if any), or null if the activity has no prior state.
        */

        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_wordbook);

        // Set shared preferences
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        editor = prefs.edit();

        // Set click button sound
        clickSound = MediaPlayer.create(this, R.raw.sound_click_func);

        // Get wordbook type as passed from wordbank
        Intent intent = getIntent();
        wordbookType = intent.getStringExtra("wordbook_type");

        // Display the title
        titleView = findViewById(R.id.c_wordbook_title);
        titleView.setText(wordbookType + ":"); // Title and colon

        // Deserialize word record to normal String List
        String wordsInJSON; // JSON-formatted String data
        // Any type other than the my_history string reads the favourites. saveWords uses the same
        // test, so loading and saving always use the same key.
        if (wordbookType.equals(getString(R.string.my_history))) { // My History
            wordsInJSON = prefs.getString("c_my_history", "");
        } else { // My Favourite
            wordsInJSON = prefs.getString("c_my_favourite", "");
        }
        // The wordbank opens this page only when the chosen list has at least one row, so the
        // stored string is never empty here.
        words = new Gson().fromJson(wordsInJSON, new TypeToken<List<List<String>>>() {}.getType()); // Deserialized data

        // Display the total number of words in the wordbook
        totalNumberView = findViewById(R.id.c_wordbook_total_number);
        totalNumberView.setText(String.valueOf(words.size())); // Display list size

        // Back button
        backButton = findViewById(R.id.c_wordbook_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSound.start();
                leavingForWordbank = true;
                // No result is set, so the wordbank gets RESULT_CANCELED and stays open.
                finish(); // Needs to return back to wordbank
            }
        });

        // Challenge button
        challengeButton = findViewById(R.id.c_wordbook_challenge_button);
        challengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSound.start();
                // The same minimum of 10 is put into the toast text below.
                if (words.size() >= 10) { // Need at least 10 words in the wordbook to start quiz
                    leavingForWordbank = true;

                    // Store quiz records into GameState
                    GameState.savedRows.clear();
                    // savedRows now refers to this very list, not a copy. The page finishes
                    // straight after, so no later deletion reaches it.
                    GameState.savedRows = words;

                    // Back to wordbank page (with signal = 2)
                    Intent new_intent = new Intent();
                    // Signal 2 tells the wordbank to pass the result on and close as well.
                    new_intent.putExtra("c_signal", 2);
                    setResult(RESULT_OK, new_intent); // Set result to signal the wordbank activity
                    finish(); // Needs to return back to wordbank
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.not_enough_question_add_more, wordbookType, 10), Toast.LENGTH_LONG).show();
                }
            }
        });

        // List View for storing all words as rows
        wordListView = findViewById(R.id.c_workbook_listview);

        // Generate list to show in list view
        List<String> labels = new ArrayList<>(); // New array to hold data
        for (int i = 0; i < words.size(); i++) { // Words is a list of rows
            // Each row holds the Chinese word at index 0 and its Cangjie code at index 1. labels
            // only sets the adapter's item count, and getView reads the text from words.
            labels.add(words.get(i).get(0)); // Get first item of each row (chinese_word)
        }
        // Create a list view adapter from the list and set it to the list view
        ArrayAdapter<String> wordAdapter = new ArrayAdapter<String>(this, R.layout.workbook_row, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Instantiate a view to set as a row in ListView (need binding of View, ViewGroup, LayoutInflater and Layout)
                LayoutInflater rowInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = rowInflater.inflate(R.layout.workbook_row, parent, false); // Create the view for the listview

                // Instantiate views in the row
                TextView chineseWordView = rowView.findViewById(R.id.c_workbook_row_chinese_word);
                TextView cangjieCodeView = rowView.findViewById(R.id.c_workbook_row_cangjie_code);
                TextView numberView = rowView.findViewById(R.id.c_workbook_row_number);
                Button deleteButton = rowView.findViewById(R.id.c_workbook_row_delete_button);

                // Adjust text by set text to a TextView of the row using setText() method
                chineseWordView.setText(words.get(position).get(0));
                cangjieCodeView.setText(words.get(position).get(1));
                // Positions start at 0 and displayed numbers at 1, so position 0 shows "1".
                numberView.setText(String.valueOf(position + 1));

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Executed when the button on each row is clicked
                        clickSound.start();
                        // words and labels must lose the same index so the adapter count keeps
                        // matching words, which getView reads by position. After
                        // notifyDataSetChanged the rows are numbered again, e.g. deleting row 2 of
                        // 5 leaves rows numbered 1 to 4.
                        words.remove(position); // Remove word from list 'words'
                        labels.remove(position); // Remove word from list 'labels'
                        notifyDataSetChanged(); // Update the adapter of list 'label': Change in 'label' => Call this method to update
                        totalNumberView.setText(String.valueOf(words.size())); // List size updated
                    }
                });

                return rowView;
            }
        };
        wordListView.setAdapter(wordAdapter);
    }

    @Override
    public void onResume() {
            /*
            Override the onResume() method to handle the case where the user returns to the activity.
            */

        super.onResume();

        // Indicate staying in the wordbook
        leavingForWordbank = false;

        // Hide system user interface
        hideSystemUi();

        // Resume the background music service
        if (prefs.getBoolean("c_play_bg_music", true)) { // Default value is 'true'
            Intent serviceIntent = new Intent(CWordbookActivity.this, BackgroundMusicPlayer.class);
            startService(serviceIntent);
        } else {
            Intent serviceIntent = new Intent(CWordbookActivity.this, BackgroundMusicPlayer.class);
            stopService(serviceIntent);
        }
    }

    @Override
    public void onStop() {
        /*
        Override the onStop() method to perform any necessary cleanup or save the app's state before it is stopped.
        */

        super.onStop();

        // Save all modified list
        saveWords();

        // Stop the background music service in case switching to home page or other activities
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The back and challenge buttons set the flag to true, so the music keeps playing
                // on the way to the wordbank.
                if (!leavingForWordbank) { // If NOT going to wordbank, stop the music service
                    Intent intent = new Intent(CWordbookActivity.this, BackgroundMusicPlayer.class);
                    stopService(intent);
                } // If going to wordbank, just leave the music service as it is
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
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE // Get rid of the weird status bar background change
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // Get rid of the weird status bar background change
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // Get rid of the weird status bar background change
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // Hide status bar
    }

    public void saveWords() {
        /*
        Save modified word list to SharedPreferences config.
         */
        // Serialization of data (List<List<String>>) by Gson for storage
        String wordsInJSON = new Gson().toJson(words);
        // The key is chosen with the same test as in onCreate.
        if (wordbookType.equals(getString(R.string.my_history))) { // My History
            editor.putString("c_my_history", wordsInJSON);
        } else { // My Favourite
            editor.putString("c_my_favourite", wordsInJSON);
        }
        // commit() writes synchronously, so the edited list is stored by the time the wordbank
        // re-reads it.
        editor.commit();
    }
}
