/*
 * Drives the word bank screen and the wordbook it opens, starting from the game. Wordbooks are
 * seeded by writing JSON straight into "c_my_history" or "c_my_favourite" before the bank opens,
 * and the bank reads them then. Results are handed back up the chain book, bank, game, launcher by
 * returnResult; this is how a challenge reaches MainActivity and restarts the game in mode "C".
 */
package gabi.cangjie.quickhandlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.GameState;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WordbankTest extends AppTest {
    /**
     * The last bank opened, set by openWordbank and used by later returnResult calls.
     */
    CWordbankActivity bank;

    /** The game's word bank button, as a player reaches it with the keyboard hidden. */
    CWordbankActivity openWordbank(CMainActivity game) {
        game.hideKeyboardButton.performClick();
        game.wordbankButton.performClick();
        return open(game, CWordbankActivity.class).get();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void wordBankCountsTheWordbooksAndOpensOnlyOneThatHoldsRows() {
        CMainActivity game = startApp();
        prefs.edit().putString("c_my_history", "[[\"國\",\"田戈口一\"],[\"明\",\"日月\"]]").commit();
        bank = openWordbank(game);
        // The counts are the rows in each wordbook; the unset favourites count as 0.
        assertEquals("2", bank.historyCountView.getText().toString());
        assertEquals("0", bank.favouriteCountView.getText().toString());

        bank.myFavouriteButton.performClick();
        // An empty wordbook gives a toast and starts nothing.
        assertEquals("My Favourite is empty", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bank).getNextStartedActivityForResult());

        bank.myHistoryButton.performClick();
        CWordbookActivity book = open(bank, CWordbookActivity.class).get();
        assertEquals("My History:", book.titleView.getText().toString());
        book.backButton.performClick();
        // Back from the book returns to the bank, which stays open; back from the bank finishes it
        // but leaves the game running.
        returnResult(book, bank);
        assertFalse(bank.isFinishing());
        bank.backButton.performClick();
        returnResult(bank, game);
        assertTrue(bank.isFinishing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void wordbookListsNumberedRowsAndSavesADeletionWhenItStops() {
        CMainActivity game = startApp();
        prefs.edit().putString("c_my_favourite", "[[\"國\",\"田戈口一\"],[\"明\",\"日月\"],[\"人\",\"人\"]]").commit();
        bank = openWordbank(game);
        bank.myFavouriteButton.performClick();
        ActivityController<CWordbookActivity> book = open(bank, CWordbookActivity.class);
        ListView list = book.get().wordListView;
        // Rows are built straight from the adapter; position 1 is the second word, numbered from
        // 1.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("2", text(second, R.id.c_workbook_row_number));
        assertEquals("明", text(second, R.id.c_workbook_row_chinese_word));
        assertEquals("日月", text(second, R.id.c_workbook_row_cangjie_code));

        second.findViewById(R.id.c_workbook_row_delete_button).performClick();
        // Deleting updates the total and moves 人 up at once.
        assertEquals("2", book.get().totalNumberView.getText().toString());
        assertEquals("人", text(list.getAdapter().getView(1, null, list), R.id.c_workbook_row_chinese_word));
        // The prefs are written only when the book stops.
        book.pause().stop();
        assertEquals("[[\"國\",\"田戈口一\"],[\"人\",\"人\"]]", prefs.getString("c_my_favourite", ""));
    }

    /** Opens My Favourite holding the bank's first `count` rows from the game's word bank. */
    CWordbookActivity openFavourites(CMainActivity game, int count) {
        // Gson writes the same JSON shape the app reads; subList throws if count is larger than
        // the bank.
        prefs.edit().putString("c_my_favourite", new Gson().toJson(GameState.rows.subList(0, count))).commit();
        bank = openWordbank(game);
        bank.myFavouriteButton.performClick();
        return open(bank, CWordbookActivity.class).get();
    }

    @Test
    public void aChallengeOfTenWordsBringsTheGameBackAskingOnlyThoseWords() {
        // Uses the real bank, which must hold at least ten rows.
        CMainActivity game = startApp();
        Set<String> words = new HashSet<>();
        for (List<String> row : GameState.rows.subList(0, 10)) words.add(row.get(0));
        CWordbookActivity book = openFavourites(game, 10);
        book.challengeButton.performClick();
        // Each finished screen passes the challenge up the chain, until the launcher starts the
        // game again.
        returnResult(book, bank);
        returnResult(bank, game);
        returnResult(game, launcher.get());
        assertTrue(book.isFinishing() && bank.isFinishing() && game.isFinishing());

        CMainActivity challenge = open(launcher.get(), CMainActivity.class).get();
        assertEquals("C", challenge.gameMode);
        Set<String> asked = new HashSet<>();
        // Ten right answers, each followed by a second of idling for the next question, must ask
        // exactly the ten favourite words, each once.
        for (int i = 0; i < 10; i++) {
            asked.add(challenge.currentQuestion);
            type(challenge, challenge.currentAnswer);
            challenge.okButton.performClick();
            idle(1000);
        }
        assertEquals(words, asked);
    }

    @Test
    public void aChallengeNeedsTenWords() {
        CWordbookActivity book = openFavourites(startApp(), 9);
        // Nine words are too few: a toast shows and the book stays open.
        book.challengeButton.performClick();
        assertEquals("My Favourite needs at least 10 words for a challenge. Please add more.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(book.isFinishing());
    }
}
