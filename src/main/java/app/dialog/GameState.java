/*
 * Plain static fields shared by every screen in the process, without locking; only explicit
 * assignment resets them, as the launcher does for rows and the tests do for the score.
 */
package app.dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens: the score, the question bank's rows and the wordbook rows saved for
 * a challenge. Rows are [question, answer] pairs, as in the wordbooks.
 */
public class GameState {
    public static int currentScore = 0;
    public static List<List<String>> rows = new ArrayList<>();
    public static List<List<String>> savedRows = new ArrayList<>();
}
