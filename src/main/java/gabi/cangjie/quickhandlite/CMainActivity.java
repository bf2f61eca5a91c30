/*
 * A Cangjie quiz screen: it shows a question drawn from the rows in GameState, and the player
 * enters one radical per answer box with an on-screen keyboard. onCreate binds the views and
 * listeners, then loads the first question. After that, key presses fill the box at cursorIndex
 * and advanceCursor moves to the next empty box. OK checks that every box is filled; checkAnswer
 * then records history and compares the boxes with currentAnswer. The feedback animations update
 * the score and load the next question. Mode "C" draws from GameState.savedRows with an in-memory
 * used set; any other mode draws from GameState.rows with a used set kept in preferences.
 */
package gabi.cangjie.quickhandlite;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.dialog.GameState;
import app.dialog.InfoDialog;
import app.dialog.SettingsDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Holds the whole game state in fields shared by the listeners and helpers, so every handler reads
 * and writes cursorIndex, currentQuestion and currentAnswer directly.
 */
public class CMainActivity extends AppCompatActivity {

    // --- Fields ---
    public Random random;
    public TextView questionText;
    /**
     * Box ids in left-to-right order; index i here matches answerBoxes[i], and the current
     * answer's length decides how many of the five boxes are used.
     */
    public final int[] answerBoxIds = {
        R.id.c_main_answer_1, R.id.c_main_answer_2,
        R.id.c_main_answer_3, R.id.c_main_answer_4,
        R.id.c_main_answer_5
    };
    /**
     * Filled in onCreate from answerBoxIds in the same order.
     */
    public TextView[] answerBoxes = new TextView[answerBoxIds.length];
    public Button wordbankButton, settingsButton, infoButton, exitButton, okButton;
    public Button hintsButton, showAnswerButton, showHintsButton;
    public Button favouriteButton, screenFreezer;
    public ImageView markBackground, centerNotice;
    public TextView markText;
    public MediaPlayer correctSound, wrongSound, clickSound;
    public Button hideKeyboardButton, changeLangButton, backspaceButton, showKeyboardButton;
    public ConstraintLayout keyboardLayout;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Index of the box the next key press writes into; -2 means every box is filled, in which case
     * key presses are ignored and backspace first jumps to the last used box.
     */
    public int cursorIndex = 0;
    public AdView adBanner;
    /**
     * Question and answer are entry 0 and entry 1 of the chosen row; gameMode comes from the
     * launching intent and may be null, which every check treats the same as any value other than
     * "C".
     */
    public String currentQuestion, currentAnswer, gameMode;
    /**
     * Created only in mode "C" and kept in memory, so it starts empty whenever this activity is
     * created again.
     */
    public Set<String> usedCangjieQuestions;
    /**
     * Set before in-app exits (exit, word bank, back) so the delayed check in onStop keeps the
     * music service running; onResume clears it again.
     */
    public boolean leaving = false;

    /**
     * 25 keys in QWERTY order without z; this array, changjieChars and letterKeys are parallel by
     * index, so key_q at index 0 is labelled 'q' or '手'.
     */
    public final int[] keyIds = {
        R.id.key_q, R.id.key_w, R.id.key_e, R.id.key_r, R.id.key_t,
        R.id.key_y, R.id.key_u, R.id.key_i, R.id.key_o, R.id.key_p,
        R.id.key_a, R.id.key_s, R.id.key_d, R.id.key_f, R.id.key_g,
        R.id.key_h, R.id.key_j, R.id.key_k, R.id.key_l,
        R.id.key_x, R.id.key_c, R.id.key_v, R.id.key_b, R.id.key_n, R.id.key_m
    };
    /**
     * Filled in onCreate from keyIds in the same order.
     */
    public Button[] keyButtons = new Button[keyIds.length];
    /**
     * The radical each key inserts, whichever label is shown; index i belongs to keyIds[i].
     */
    public final char[] changjieChars = {
        '手', '田', '水', '口', '廿', '卜', '山', '戈',
        '人', '心', '日', '尸', '木', '火', '土', '竹',
        '十', '大', '中', '難', '金', '女', '月', '弓', '一'
    };
    /**
     * Labels used only when the letter layout is shown; they are never typed into the boxes.
     */
    public final char[] letterKeys = {
        'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p',
        'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l',
        'x', 'c', 'v', 'b', 'n', 'm'
    };
    /**
     * Read by onBackPressed to decide whether back hides the keyboard or leaves the screen.
     */
    public boolean keyboardVisible = true;
    /**
     * Chooses which labels the keys show; it is saved under show_changjie_char so the choice
     * survives restarts.
     */
    public boolean changjieMode = true;

    // --- Lifecycle ---
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_main);

        // Preferences and sounds
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        // A single editor is reused for every write in this class, and each write is followed by a
        // synchronous commit.
        prefsEditor = prefs.edit();
        correctSound = MediaPlayer.create(this, R.raw.sound_correct);
        wrongSound = MediaPlayer.create(this, R.raw.sound_wrong);
        clickSound = MediaPlayer.create(this, R.raw.sound_click_func);
        // Read once here; it picks both the first question loader and the loader used after each
        // answer.
        gameMode = getIntent().getStringExtra("game_mode");

        // Delayed ad loading
        new Handler().postDelayed(() -> {
            adBanner = findViewById(R.id.c_maingame_ad_banner);
            MobileAds.initialize(getApplicationContext(), getString(R.string.ad_app_id));
            AdRequest adRequest;
            // Only the stored value "pa" requests a plain ad; any other value, including the
            // "none" default, adds the npa=1 network extra, which asks AdMob for non-personalized
            // ads.
            if (prefs.getString("type_of_ads", "none").equals("pa")) {
                adRequest = new AdRequest.Builder().build();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                adRequest = builder.build();
            }
            adBanner.loadAd(adRequest);
        }, 100);

        // Seeded from the clock, so question order differs between launches.
        random = new Random(System.currentTimeMillis());
        questionText = findViewById(R.id.c_main_question);
        for (int i = 0; i < answerBoxIds.length; i++) {
            answerBoxes[i] = findViewById(answerBoxIds[i]);
            final int boxIndex = i;
            // Tapping a box reopens the keyboard and makes that box the cursor, so the next key
            // press overwrites it even if it is already filled.
            answerBoxes[i].setOnClickListener(v -> {
                clickSound.start();
                showKeyboard();
                cursorIndex = boxIndex;
                updateCursorHighlight();
            });
        }

        // Find widgets
        keyboardLayout = findViewById(R.id.c_maingame_keyboard);
        wordbankButton = findViewById(R.id.c_maingame_wordbank_button);
        infoButton = findViewById(R.id.c_maingame_info_button);
        exitButton = findViewById(R.id.c_maingame_exit_button);
        markBackground = findViewById(R.id.c_maingame_mark_bg);
        markText = findViewById(R.id.c_maingame_mark_display);
        okButton = findViewById(R.id.c_maingame_ok_button);
        centerNotice = findViewById(R.id.c_center_notice);
        hintsButton = findViewById(R.id.c_maingame_hints_button);
        showAnswerButton = findViewById(R.id.c_maingame_show_correct_answer);
        favouriteButton = findViewById(R.id.c_add_fav_button);
        showHintsButton = findViewById(R.id.c_maingame_show_hints);
        screenFreezer = findViewById(R.id.c_maingame_screen_freezer);

        markText.setText(String.valueOf(GameState.currentScore));

        // Key initialization; keys always enter the Cangjie radical, whatever label is shown
        for (int i = 0; i < keyIds.length; i++) {
            keyButtons[i] = findViewById(keyIds[i]);

            final int keyPos = i;
            keyButtons[i].setOnClickListener(v -> {
                clickSound.start();
                // -2 means all boxes are full; returning here avoids indexing answerBoxes with a
                // negative index.
                if (cursorIndex == -2) return;
                // Example: with the cursor on box 1, pressing key_e (index 2) writes '水' into box
                // 1, whether the key shows 'e' or '水'.
                answerBoxes[cursorIndex].setText(String.valueOf(changjieChars[keyPos]));
                advanceCursor();
            });
        }

        hideKeyboardButton = findViewById(R.id.key_hide_keyboard);
        changeLangButton = findViewById(R.id.key_change_lang);
        backspaceButton = findViewById(R.id.key_backspace);
        showKeyboardButton = findViewById(R.id.c_maingame_show_keyboard_button);
        // Defaults to true, so first-time players see radical labels.
        changjieMode = prefs.getBoolean("show_changjie_char", true);
        if (changjieMode) showChangjieKeys();
        else showLetterKeys();

        // Button listeners
        hideKeyboardButton.setOnClickListener(v -> {
            clickSound.start();
            hideKeyboard();
        });

        // Switches only the labels and the text of this button; the saved flag is written on every
        // toggle.
        changeLangButton.setOnClickListener(v -> {
            clickSound.start();
            if (changjieMode) {
                changjieMode = false;
                showLetterKeys();
            } else {
                changjieMode = true;
                showChangjieKeys();
            }
            prefsEditor.putBoolean("show_changjie_char", changjieMode);
            prefsEditor.commit();
        });

        // Backspace clears the cursor box if it holds a radical and stays there; if the box is
        // already empty it steps one box left and clears that one, and it does nothing on an empty
        // box 0. Example: answer length 3 with all boxes full (cursor -2): the first press moves
        // to box 2 and clears it; the second press finds box 2 empty, moves to box 1 and clears
        // it.
        backspaceButton.setOnClickListener(v -> {
            clickSound.start();

            // The only negative value cursorIndex takes is -2, which advanceCursor sets when every
            // box is filled.
            if (cursorIndex < 0) {
                cursorIndex = currentAnswer.length() - 1;
                updateCursorHighlight();
            }
            if (!answerBoxes[cursorIndex].getText().toString().equals("__")) {
                answerBoxes[cursorIndex].setText("__");
            } else if (cursorIndex != 0) {
                cursorIndex--;
                answerBoxes[cursorIndex].setText("__");
                updateCursorHighlight();
            }
        });

        showKeyboardButton.setOnClickListener(v -> {
            clickSound.start();
            showKeyboard();
        });

        // Marks the exit as in-app so onStop leaves the music running for the screen underneath.
        exitButton.setOnClickListener(v -> {
            clickSound.start();
            leaving = true;
            finish();
        });

        // Only the first currentAnswer.length() boxes are checked, because the rest are hidden;
        // "__" is the empty-box marker used throughout.
        okButton.setOnClickListener(v -> {
            clickSound.start();
            boolean allFilled = true;
            for (int i = 0; i < currentAnswer.length(); i++) {
                if (answerBoxes[i].getText().toString().equals("__")) {
                    allFilled = false;
                    break;
                }
            }
            if (!allFilled) {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.full_all_empty_space), Toast.LENGTH_SHORT);
                // Centred horizontally and shifted 300 px below the screen centre.
                toast.setGravity(Gravity.CENTER, 0, 300);
                toast.show();
            } else {
                // The keyboard is hidden before checking so the score and toolbar are visible
                // while the feedback animation plays.
                hideKeyboard();
                checkAnswer();
            }
        });

        // The hint is the full answer, shown for 2 seconds and then hidden by a delayed callback.
        hintsButton.setOnClickListener(v -> {
            clickSound.start();
            showHintsButton.setText(currentAnswer);
            showHintsButton.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> showHintsButton.setVisibility(View.GONE), 2000);
        });

        // Request code 1 is the one onActivityResult handles for the word bank.
        wordbankButton.setOnClickListener(v -> {
            clickSound.start();
            leaving = true;
            startActivityForResult(new Intent(getApplicationContext(), CWordbankActivity.class), 1);
        });

        // Favourites are stored as JSON under c_my_favourite: a list of [question, answer] pairs
        // matched by question only. A press removes the first pair whose question matches, or
        // appends a new pair if none matches, and the heart background is set to match the new
        // state.
        favouriteButton.setOnClickListener(v -> {
            clickSound.start();
            String json = prefs.getString("c_my_favourite", "");
            List<List<String>> favourites = json.isEmpty() ? new ArrayList<>() :
                new Gson().fromJson(json, new TypeToken<List<List<String>>>() {}.getType());
            boolean exists = false;
            int index = 0;
            if (!favourites.isEmpty()) {
                for (int i = 0; i < favourites.size(); i++) {
                    if (favourites.get(i).get(0).equals(currentQuestion)) {
                        exists = true;
                        index = i;
                        break;
                    }
                }
            }
            if (exists) {
                favourites.remove(index);
                prefsEditor.putString("c_my_favourite", new Gson().toJson(favourites));
                prefsEditor.commit();
                favouriteButton.setBackground(getResources().getDrawable(R.drawable.c_grey_heart_plus_button));
            } else {
                List<String> item = new ArrayList<>();
                item.add(currentQuestion);
                item.add(currentAnswer);
                favourites.add(item);
                prefsEditor.putString("c_my_favourite", new Gson().toJson(favourites));
                prefsEditor.commit();
                favouriteButton.setBackground(getResources().getDrawable(R.drawable.c_heart_plus_button));
            }
        });

        // Any dialog already shown under the same tag is removed in the same transaction, so only
        // one info dialog exists; adding to the back stack lets back dismiss it.
        infoButton.setOnClickListener(v -> {
            clickSound.start();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment previous = getSupportFragmentManager().findFragmentByTag("info_dialog");
            if (previous != null) {
                fragmentTransaction.remove(previous);
            }
            fragmentTransaction.addToBackStack(null);
            new InfoDialog().show(fragmentTransaction, "info_dialog");
        });

        // Opens the settings dialog in the same way as the info dialog, under its own tag.
        settingsButton = findViewById(R.id.c_maingame_settings_button);
        settingsButton.setOnClickListener(v -> {
            clickSound.start();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment previous = getSupportFragmentManager().findFragmentByTag("c_settings_dialog");
            if (previous != null) {
                fragmentTransaction.remove(previous);
            }
            fragmentTransaction.addToBackStack(null);
            new SettingsDialog().show(fragmentTransaction, "c_settings_dialog");
        });

        // Mode "C" gets a fresh in-memory used set before its first question; the other loader
        // reads its used set from preferences.
        if (gameMode != null && gameMode.equals("C")) {
            usedCangjieQuestions = new HashSet<>();
            loadNextCangjieQuestion();
        } else {
            loadNextQuestion();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        leaving = false;
        // System bars are hidden now and again 600 ms later.
        hideSystemUi();
        new Handler().postDelayed(this::hideSystemUi, 600);

        // The music preference defaults to on and is applied on every resume, so a change made in
        // the settings dialog takes effect here.
        if (prefs.getBoolean("c_play_bg_music", true)) {
            startService(new Intent(this, BackgroundMusicPlayer.class));
        } else {
            stopService(new Intent(this, BackgroundMusicPlayer.class));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After 100 ms the music service is stopped unless the screen is being left through one of
        // the in-app paths that set leaving.
        new Handler().postDelayed(() -> {
            if (!leaving) {
                stopService(new Intent(this, BackgroundMusicPlayer.class));
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The three players are created in onCreate and are not used after this point.
        correctSound.release();
        wrongSound.release();
        clickSound.release();
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides the keyboard; a second press, with the keyboard hidden,
        // leaves the screen as an in-app exit.
        if (keyboardVisible) {
            hideKeyboard();
        } else {
            leaving = true;
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the word bank result (request 1) with RESULT_OK is handled. Signal 2 is passed back
        // to this screen's caller as RESULT_OK before finishing; signal 1 just finishes; any other
        // value, including the 0 default, leaves the screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            switch (data.getIntExtra("c_signal", 0)) {
                case 2:
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("c_signal", 2);
                    setResult(RESULT_OK, returnIntent);
                    // fall through: both signals close this screen
                case 1:
                    finish();
                    break;
            }
        }
    }

    /**
     * Sticky immersive mode: the status and navigation bars are hidden, and the layout is drawn
     * full screen behind them.
     */
    public void hideSystemUi() {
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    // --- Helpers ---
    public void loadNextQuestion() {
        // Every box is made visible, emptied and unhighlighted, then box 0 is highlighted as the
        // starting cursor.
        cursorIndex = 0;
        for (int i = 0; i < answerBoxes.length; i++) {
            answerBoxes[i].setVisibility(View.VISIBLE);
            answerBoxes[i].setText("__");
            answerBoxes[i].setTextColor(getResources().getColor(R.color.darkBrownTextColor));
            answerBoxes[i].setTypeface(null, Typeface.NORMAL);
        }
        answerBoxes[cursorIndex].setTextColor(getResources().getColor(R.color.highlightPink));
        answerBoxes[cursorIndex].setTypeface(null, Typeface.BOLD);

        boolean ok = true;
        // First candidate; it is kept unless the persisted used set already holds its question.
        int index = random.nextInt(GameState.rows.size());

        Set<String> usedSet = prefs.getStringSet("used_cangjie_question", null);
        // Work on a copy: the set returned by SharedPreferences must not be modified in place
        Set<String> usedQuestions = usedSet == null ? new HashSet<>() : new HashSet<>(usedSet);
        // Once the used set has as many entries as there are rows, every question counts as asked,
        // so the set is cleared and the random pick stands.
        if (usedQuestions.size() >= GameState.rows.size()) {
            usedQuestions.clear();
        } else if (usedQuestions.size() > 0 && usedQuestions.contains(GameState.rows.get(index).get(0))) {
            ok = false;
            int count = 0;
            while (count < 1000 && count < GameState.rows.size()) {
                index = random.nextInt(GameState.rows.size());
                if (usedQuestions.contains(GameState.rows.get(index).get(0))) {
                    count++;
                } else {
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                // Random picks failed: take the first unused question
                for (int i = 0; i < GameState.rows.size(); i++) {
                    if (!usedQuestions.contains(GameState.rows.get(i).get(0))) {
                        index = i;
                        ok = true;
                        break;
                    }
                }
                // Reached only if no row has an unused question; the set is reset and any row may
                // be chosen.
                if (!ok) {
                    usedQuestions.clear();
                    index = random.nextInt(GameState.rows.size());
                }
            }
        }

        currentQuestion = GameState.rows.get(index).get(0);
        currentAnswer = GameState.rows.get(index).get(1);

        // The heart shows filled or grey depending on whether the new question is already a
        // favourite.
        String json = prefs.getString("c_my_favourite", "");
        List<List<String>> favourites = json.isEmpty() ? new ArrayList<>() :
            new Gson().fromJson(json, new TypeToken<List<List<String>>>() {}.getType());
        boolean exists = false;
        if (!favourites.isEmpty()) {
            for (int i = 0; i < favourites.size(); i++) {
                if (favourites.get(i).get(0).equals(currentQuestion)) {
                    exists = true;
                    break;
                }
            }
        }
        if (exists) {
            favouriteButton.setBackground(getResources().getDrawable(R.drawable.c_heart_plus_button));
        } else {
            favouriteButton.setBackground(getResources().getDrawable(R.drawable.c_grey_heart_plus_button));
        }

        questionText.setText(currentQuestion);
        // The used set is saved after every question, so repeats are avoided across app restarts
        // as well.
        usedQuestions.add(currentQuestion);
        prefsEditor.putStringSet("used_cangjie_question", usedQuestions);
        prefsEditor.commit();

        // Boxes at or past the answer length are hidden; a 3-character answer hides boxes 3 and 4.
        for (int i = GameState.rows.get(index).get(1).length(); i < answerBoxes.length; i++) {
            answerBoxes[i].setVisibility(View.GONE);
        }

        // Each new question starts with the keyboard open.
        showKeyboard();
    }

    /**
     * Same selection rules as loadNextQuestion, but it draws from GameState.savedRows and uses
     * usedCangjieQuestions, which is never saved. It needs that set to exist, so it is only called
     * in mode "C".
     */
    public void loadNextCangjieQuestion() {
        cursorIndex = 0;
        for (int i = 0; i < answerBoxes.length; i++) {
            answerBoxes[i].setVisibility(View.VISIBLE);
            answerBoxes[i].setText("__");
            answerBoxes[i].setTextColor(getResources().getColor(R.color.darkBrownTextColor));
            answerBoxes[i].setTypeface(null, Typeface.NORMAL);
        }
        answerBoxes[cursorIndex].setTextColor(getResources().getColor(R.color.highlightPink));
        answerBoxes[cursorIndex].setTypeface(null, Typeface.BOLD);
        boolean ok = true;
        // First candidate; it is kept unless the in-memory used set already holds its question.
        int index = random.nextInt(GameState.savedRows.size());

        // Once the used set has as many entries as savedRows, the set is cleared and the random
        // pick stands.
        if (usedCangjieQuestions.size() >= GameState.savedRows.size()) {
            usedCangjieQuestions.clear();
        } else if (usedCangjieQuestions.size() > 0 && usedCangjieQuestions.contains(GameState.savedRows.get(index).get(0))) {
            ok = false;
            int count = 0;
            while (count < 1000 && count < GameState.savedRows.size()) {
                index = random.nextInt(GameState.savedRows.size());
                if (usedCangjieQuestions.contains(GameState.savedRows.get(index).get(0))) {
                    count++;
                } else {
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                // Random picks failed: take the first unused question
                for (int i = 0; i < GameState.savedRows.size(); i++) {
                    if (!usedCangjieQuestions.contains(GameState.savedRows.get(i).get(0))) {
                        index = i;
                        ok = true;
                        break;
                    }
                }
                // Reached only if no row has an unused question; the set is reset and any row may
                // be chosen.
                if (!ok) {
                    usedCangjieQuestions.clear();
                    index = random.nextInt(GameState.savedRows.size());
                }
            }
        }

        currentQuestion = GameState.savedRows.get(index).get(0);
        currentAnswer = GameState.savedRows.get(index).get(1);

        String json = prefs.getString("c_my_favourite", "");
        List<List<String>> favourites = json.isEmpty() ? new ArrayList<>() :
            new Gson().fromJson(json, new TypeToken<List<List<String>>>() {}.getType());
        boolean exists = false;
        if (!favourites.isEmpty()) {
            for (int i = 0; i < favourites.size(); i++) {
                if (favourites.get(i).get(0).equals(currentQuestion)) {
                    exists = true;
                    break;
                }
            }
        }
        if (exists) {
            favouriteButton.setBackground(getResources().getDrawable(R.drawable.c_heart_plus_button));
        } else {
            favouriteButton.setBackground(getResources().getDrawable(R.drawable.c_grey_heart_plus_button));
        }

        questionText.setText(currentQuestion);
        // Recorded only in memory; nothing is written to preferences here.
        usedCangjieQuestions.add(currentQuestion);

        // Hides the boxes beyond the answer length, as in loadNextQuestion.
        for (int i = GameState.savedRows.get(index).get(1).length(); i < answerBoxes.length; i++) {
            answerBoxes[i].setVisibility(View.GONE);
        }

        showKeyboard();
    }

    /**
     * Colours the cursor box pink and bold and every other box brown and normal; with cursorIndex
     * -2 no box matches, so none is highlighted.
     */
    public void updateCursorHighlight() {
        for (int i = 0; i < answerBoxes.length; i++) {
            if (i == cursorIndex) {
                answerBoxes[i].setTextColor(getResources().getColor(R.color.highlightPink));
                answerBoxes[i].setTypeface(null, Typeface.BOLD);
            } else {
                answerBoxes[i].setTextColor(getResources().getColor(R.color.darkBrownTextColor));
                answerBoxes[i].setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    // Moves the cursor to the next empty box; -2 means every box is filled
    public void advanceCursor() {
        // Search order: the next box if it is empty, then the first empty box after the cursor,
        // then the first empty box from the start. Example with answer length 4: boxes [x, __, x,
        // __] and the cursor on box 2 after typing: box 3 is empty, so the cursor moves to 3. If
        // box 3 were also filled, the wrap-around scan would pick box 1.
        boolean foundNext;
        if (cursorIndex != currentAnswer.length() - 1) {
            if (answerBoxes[cursorIndex + 1].getText().toString().equals("__")) {
                cursorIndex += 1;
                updateCursorHighlight();
                return;
            }
            foundNext = false;
            int i = cursorIndex + 1;
            while (true) {
                // The scan stops at the answer length, so hidden boxes are never chosen.
                if (i >= currentAnswer.length()) break;
                if (answerBoxes[i].getText().toString().equals("__")) {
                    foundNext = true;
                    break;
                }
                i++;
            }
            if (foundNext) {
                cursorIndex = i;
                updateCursorHighlight();
                return;
            }
            foundNext = false;
            for (int j = 0; j < currentAnswer.length(); j++) {
                if (answerBoxes[j].getText().toString().equals("__")) {
                    foundNext = true;
                    cursorIndex = j;
                    break;
                }
            }
            if (foundNext) {
                updateCursorHighlight();
                return;
            } else {
                // No empty box is left anywhere, so the cursor is parked at -2 until backspace or
                // a box tap moves it.
                cursorIndex = -2;
                updateCursorHighlight();
                return;
            }
        }

        // With the cursor on the last used box, the search goes straight to a scan from box 0.
        foundNext = false;
        for (int k = 0; k < currentAnswer.length(); k++) {
            if (answerBoxes[k].getText().toString().equals("__")) {
                foundNext = true;
                cursorIndex = k;
                break;
            }
        }
        if (foundNext) {
            updateCursorHighlight();
        } else {
            cursorIndex = -2;
            updateCursorHighlight();
        }
    }

    /**
     * Each answered question is saved to c_my_history as a [question, answer] pair, whether the
     * attempt is right or wrong. An existing entry for the same question is removed first, so each
     * question appears once and the latest attempt is last in the list.
     */
    public void checkAnswer() {
        String json = prefs.getString("c_my_history", "");
        List<List<String>> history = json.isEmpty() ? new ArrayList<>() :
            new Gson().fromJson(json, new TypeToken<List<List<String>>>() {}.getType());
        boolean exists = false;
        int index = 0;
        if (!history.isEmpty()) {
            for (int i = 0; i < history.size(); i++) {
                if (history.get(i).get(0).equals(currentQuestion)) {
                    exists = true;
                    index = i;
                    break;
                }
            }
        }
        if (exists) {
            history.remove(index);
        }
        List<String> item = new ArrayList<>();
        item.add(currentQuestion);
        item.add(currentAnswer);
        history.add(item);

        prefsEditor.putString("c_my_history", new Gson().toJson(history));
        prefsEditor.commit();

        // Joins the visible boxes in order; OK has already ensured none holds "__". For example,
        // answer "竹手" is compared with box 0 + box 1.
        StringBuilder userAnswer = new StringBuilder();
        for (int i = 0; i < currentAnswer.length(); i++) {
            userAnswer.append(answerBoxes[i].getText().toString());
        }
        if (userAnswer.toString().equals(currentAnswer)) {
            showCorrectFeedback();
        } else {
            showWrongFeedback();
        }
    }

    public void showCorrectFeedback() {
        // Each correct answer adds 100 to the score kept on GameState, which the score display
        // reads in onCreate.
        GameState.currentScore += 100;
        markText.setText(String.valueOf(GameState.currentScore));
        centerNotice.setVisibility(View.INVISIBLE);
        centerNotice.setImageDrawable(getResources().getDrawable(R.drawable.c_correct));
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.c_popup_notice_correct);
        // The sound plays and OK is hidden when the animation starts; when it ends the notice
        // hides, OK returns and the next question loads for the current mode.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                correctSound.start();
                okButton.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                centerNotice.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                screenFreezer.setVisibility(View.GONE);
                if (gameMode != null && gameMode.equals("C")) {
                    loadNextCangjieQuestion();
                } else {
                    loadNextQuestion();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        centerNotice.startAnimation(anim);
        // screenFreezer is visible for the length of the animation and hidden in onAnimationEnd.
        screenFreezer.setVisibility(View.VISIBLE);
    }

    /**
     * A wrong answer leaves the score unchanged; the correct answer is revealed 1.5 s after the
     * animation starts and hidden again when the next question loads.
     */
    public void showWrongFeedback() {
        centerNotice.setVisibility(View.INVISIBLE);
        centerNotice.setImageDrawable(getResources().getDrawable(R.drawable.c_wrong));
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.c_popup_notice_wrong);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                wrongSound.start();
                okButton.setVisibility(View.GONE);
                new Handler().postDelayed(() -> {
                    showAnswerButton.setText(currentAnswer);
                    showAnswerButton.setVisibility(View.VISIBLE);
                }, 1500);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                centerNotice.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                showAnswerButton.setVisibility(View.GONE);
                screenFreezer.setVisibility(View.GONE);
                if (gameMode != null && gameMode.equals("C")) {
                    loadNextCangjieQuestion();
                } else {
                    loadNextQuestion();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        centerNotice.startAnimation(anim);
        screenFreezer.setVisibility(View.VISIBLE);
    }

    /**
     * The toggle button shows the label of the other layout, "EN" while radicals are shown.
     */
    public void showChangjieKeys() {
        for (int i = 0; i < keyIds.length; i++) {
            keyButtons[i].setText(String.valueOf(changjieChars[i]));
        }
        changeLangButton.setText("EN");
    }

    /**
     * The toggle button shows '倉' while letters are shown, offering the switch back.
     */
    public void showLetterKeys() {
        for (int i = 0; i < keyIds.length; i++) {
            keyButtons[i].setText(String.valueOf(letterKeys[i]));
        }
        changeLangButton.setText("倉");
    }

    /**
     * The keyboard takes the place of the toolbar buttons and score; keyboardVisible records this
     * for onBackPressed.
     */
    public void showKeyboard() {
        keyboardVisible = true;
        keyboardLayout.setVisibility(View.VISIBLE);
        wordbankButton.setVisibility(View.GONE);
        infoButton.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);
        markBackground.setVisibility(View.GONE);
        markText.setVisibility(View.GONE);
        showKeyboardButton.setVisibility(View.GONE);
    }

    /**
     * The reverse of showKeyboard: it brings back the toolbar, the score and the button that
     * reopens the keyboard.
     */
    public void hideKeyboard() {
        keyboardVisible = false;
        keyboardLayout.setVisibility(View.GONE);
        wordbankButton.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.VISIBLE);
        markBackground.setVisibility(View.VISIBLE);
        markText.setVisibility(View.VISIBLE);
        showKeyboardButton.setVisibility(View.VISIBLE);
    }
}
