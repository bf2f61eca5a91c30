/*
 * Plays the game screen by clicking its views as a player would, then checks what it shows and
 * what it saves in the shared prefs. Most tests hand startApp a small bank so the question is
 * known; GUO, MING and REN have four, two and one radicals. Timed effects are checked by advancing
 * the main looper with idle. State that must outlive a start is checked by calling startApp again
 * in the same test, which reads the prefs the first start wrote.
 */
package gabi.cangjie.quickhandlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import app.dialog.GameState;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameTest extends AppTest {
    static final List<String> GUO = List.of("國", "田戈口一");
    static final List<String> MING = List.of("明", "日月");
    static final List<String> REN = List.of("人", "人");

    /**
     * Joins only the visible boxes, so with two underscores per empty box an untouched GUO gives
     * "________".
     */
    static String boxes(CMainActivity game) {
        StringBuilder text = new StringBuilder();
        for (TextView box : game.answerBoxes) {
            if (shown(box)) text.append(box.getText());
        }
        return text.toString();
    }

    static int drawableId(Drawable drawable) {
        // Robolectric records the resource a drawable was made from, so it can be compared with
        // R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void startShowsAQuestionFromTheBankWithABoxPerRadical() {
        // With no rows given, the real question bank is used.
        CMainActivity game = startApp();
        String chars = new String(game.changjieChars);
        // Every bank row must have a code of 1 to 5 radicals, all found on the keyboard.
        for (List<String> row : GameState.rows) {
            assertTrue(row.toString(), row.get(1).length() >= 1 && row.get(1).length() <= 5);
            for (char c : row.get(1).toCharArray()) assertTrue(row.toString(), chars.indexOf(c) >= 0);
        }
        String question = game.questionText.getText().toString();
        // get() throws if the shown question is not in the bank.
        String code = GameState.rows.stream().filter(r -> r.get(0).equals(question)).findFirst().get().get(1);
        assertEquals("__".repeat(code.length()), boxes(game));
        assertTrue(shown(game.keyboardLayout));
        assertEquals("0", game.markText.getText().toString());
    }

    @Test
    public void keysFillTheBoxAtTheCursorWhichWrapsThenStopsAtMinusTwo() {
        CMainActivity game = startApp(GUO);
        type(game, "田");
        assertEquals(1, game.cursorIndex);
        game.answerBoxes[2].performClick();
        assertEquals(2, game.cursorIndex);
        type(game, "口一");
        // After box 3 the cursor wraps back to the first empty box, 1, instead of stopping at the
        // end.
        assertEquals(1, game.cursorIndex);
        type(game, "戈");
        // With every box full the cursor is -2.
        assertEquals(-2, game.cursorIndex);
        type(game, "手");
        // A key pressed at -2 is ignored: 手 changed nothing.
        assertEquals("田戈口一", boxes(game));
    }

    @Test
    public void backspaceClearsTheBoxOrStepsBackAndDoesNothingOnAnEmptyFirstBox() {
        CMainActivity game = startApp(GUO);
        type(game, "田戈口一");
        // From -2 the first backspace clears the last box.
        game.backspaceButton.performClick();
        assertEquals("田戈口__", boxes(game));
        // The box at the cursor is already empty, so it steps back to 2 and clears that box too.
        game.backspaceButton.performClick();
        assertEquals(2, game.cursorIndex);
        assertEquals("田戈____", boxes(game));
        game.answerBoxes[0].performClick();
        game.backspaceButton.performClick();
        // The first backspace clears box 0; the second finds box 0 empty with nowhere to step
        // back, so nothing changes.
        game.backspaceButton.performClick();
        assertEquals(0, game.cursorIndex);
        assertEquals("__戈____", boxes(game));
    }

    @Test
    public void languageKeySwitchesLabelsAndTheChoiceIsKeptForTheNextStart() {
        CMainActivity game = startApp(MING);
        assertEquals("手", game.keyButtons[0].getText().toString());
        game.changeLangButton.performClick();
        assertEquals("q", game.keyButtons[0].getText().toString());
        assertEquals("倉", game.changeLangButton.getText().toString());
        // Key 10 still types 日 under English labels: only the label changes, not the radical.
        game.keyButtons[10].performClick();
        assertEquals("日__", boxes(game));

        // The second start opens in English, so the choice was saved; the button always names the
        // other language.
        CMainActivity again = startApp(MING);
        assertEquals("m", again.keyButtons[24].getText().toString());
        again.changeLangButton.performClick();
        assertEquals("一", again.keyButtons[24].getText().toString());
        assertEquals("EN", again.changeLangButton.getText().toString());
    }

    @Test
    public void keyboardHidesAndShowsAndTheFirstBackOnlyHidesIt() {
        CMainActivity game = startApp();
        game.hideKeyboardButton.performClick();
        assertFalse(shown(game.keyboardLayout));
        // Hiding the keyboard reveals the word bank button.
        assertTrue(shown(game.wordbankButton));
        game.showKeyboardButton.performClick();
        assertTrue(shown(game.keyboardLayout));
        // While the keyboard shows, back only hides it; a second back finishes the screen.
        game.onBackPressed();
        assertFalse(shown(game.keyboardLayout));
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void anEmptyBoxGivesTheFillAllToastAndGradesNothing() {
        CMainActivity game = startApp(GUO);
        type(game, "田戈口");
        game.okButton.performClick();
        assertEquals(game.getString(R.string.full_all_empty_space), ShadowToast.getTextOfLatestToast());
        // Nothing was graded, so history is still unset.
        assertEquals("", prefs.getString("c_my_history", ""));
        assertTrue(shown(game.keyboardLayout));
    }

    @Test
    public void aRightAnswerScores100IsRecordedAndTheNextQuestionFollows() {
        CMainActivity game = startApp(GUO, MING);
        // With two rows the first question could be either, so the test reads it from the game.
        String question = game.currentQuestion;
        String answer = game.currentAnswer;
        type(game, answer);
        game.okButton.performClick();
        // A right answer adds 100 to the reset score of 0.
        assertEquals("100", game.markText.getText().toString());
        assertEquals(R.drawable.c_correct, drawableId(game.centerNotice.getDrawable()));
        // History is stored as a JSON array of [question, answer] pairs.
        assertEquals("[[\"" + question + "\",\"" + answer + "\"]]", prefs.getString("c_my_history", ""));
        // The next question follows after a second; with two rows it must be the other one.
        idle(1000);
        assertNotEquals(question, game.currentQuestion);
        assertEquals("__".repeat(game.currentAnswer.length()), boxes(game));
        assertTrue(shown(game.okButton));
    }

    @Test
    public void aWrongAnswerShowsTheRightCodeAndMovesARepeatToTheEndOfHistory() {
        CMainActivity game = startApp(GUO);
        // History already holds 國, first of two.
        prefs.edit().putString("c_my_history", "[[\"國\",\"田戈口一\"],[\"明\",\"日月\"]]").commit();
        type(game, "田戈口手");
        game.okButton.performClick();
        // A word already in history is moved to the end, not added twice.
        assertEquals("[[\"明\",\"日月\"],[\"國\",\"田戈口一\"]]", prefs.getString("c_my_history", ""));
        assertEquals(R.drawable.c_wrong, drawableId(game.centerNotice.getDrawable()));
        // The host plays the notice through in one go: the code was shown, then hidden at its end.
        idle(3000);
        // The right code was put on the show-answer button, which is hidden once the notice ends.
        assertEquals("田戈口一", game.showAnswerButton.getText().toString());
        assertFalse(shown(game.showAnswerButton));
        // GUO is the only row, so four empty boxes show again and the score stays 0.
        assertEquals("________", boxes(game));
        assertEquals(0, GameState.currentScore);
    }

    @Test
    public void hintShowsTheCodeForTwoSeconds() {
        CMainActivity game = startApp(GUO);
        game.hintsButton.performClick();
        assertTrue(shown(game.showHintsButton));
        assertEquals("田戈口一", game.showHintsButton.getText().toString());
        // The hint hides after 2000 ms.
        idle(2000);
        assertFalse(shown(game.showHintsButton));
    }

    @Test
    public void theHeartAddsAndRemovesTheFavouriteAndShowsItForEachQuestion() {
        CMainActivity game = startApp(GUO);
        // A grey heart means the word is not a favourite.
        assertEquals(R.drawable.c_grey_heart_plus_button, drawableId(game.favouriteButton.getBackground()));
        game.favouriteButton.performClick();
        assertEquals("[[\"國\",\"田戈口一\"]]", prefs.getString("c_my_favourite", ""));
        assertEquals(R.drawable.c_heart_plus_button, drawableId(game.favouriteButton.getBackground()));
        game.favouriteButton.performClick();
        // Removing the last favourite leaves an empty JSON array, not a missing key.
        assertEquals("[]", prefs.getString("c_my_favourite", ""));
        assertEquals(R.drawable.c_grey_heart_plus_button, drawableId(game.favouriteButton.getBackground()));
        // A third click adds it back, so the next start, reading the saved list, shows 國 with a
        // filled heart.
        game.favouriteButton.performClick();

        CMainActivity again = startApp(GUO);
        assertEquals(R.drawable.c_heart_plus_button, drawableId(again.favouriteButton.getBackground()));
    }

    @Test
    public void questionsDoNotRepeatAcrossStartsUntilAllWereShown() {
        Set<String> asked = new HashSet<>();
        // Three starts with the same three-row bank ask each word once, and each asked word is
        // kept in a string set.
        for (int i = 0; i < 3; i++) asked.add(startApp(GUO, MING, REN).currentQuestion);
        assertEquals(Set.of("國", "明", "人"), asked);
        assertEquals(asked, prefs.getStringSet("used_cangjie_question", null));
        // Once every word has been used, the set is cleared and keeps only the word just asked.
        String fourth = startApp(GUO, MING, REN).currentQuestion;
        assertEquals(Set.of(fourth), prefs.getStringSet("used_cangjie_question", null));
    }

    @Test
    public void theBannerGetsANonPersonalisedRequestUnlessPersonalisedAdsWereChosen() {
        CMainActivity game = startApp();
        // The banner is not yet made right after start; 100 ms of idling creates it and loads a
        // request.
        assertNull(game.adBanner);
        idle(100);
        // By default, when "type_of_ads" is unset, npa "1" in the AdMobAdapter extras asks for
        // non-personalised ads.
        assertEquals("1", game.adBanner.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        prefs.edit().putString("type_of_ads", "pa").commit();
        CMainActivity personalised = startApp();
        idle(100);
        // With "pa" no extras bundle is added at all.
        assertNull(personalised.adBanner.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void exitLeavesTheGameAndTheLauncherThenLeavesTheApp() {
        CMainActivity game = startApp();
        // The keyboard is hidden first, as a player would do before reaching exit.
        game.hideKeyboardButton.performClick();
        game.exitButton.performClick();
        assertTrue(game.isFinishing());
        // The launcher learns that the game ended only when its result is handed over, and then it
        // finishes too.
        returnResult(game, launcher.get());
        assertTrue(launcher.get().isFinishing());
    }
}
