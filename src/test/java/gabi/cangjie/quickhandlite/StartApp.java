/*
 * Resolves the launcher from the manifest the way a home screen does, with a MAIN/LAUNCHER intent
 * limited to the app's package, and builds it with that intent. It then opens the game the
 * launcher started. It prints the question, the visible answer boxes, every key label followed by
 * the language button, and the score. Nothing is asserted, so the test fails only if start-up
 * throws.
 */
package gabi.cangjie.quickhandlite;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the app in its host, Robolectric, through the launcher that
 * the manifest declares, and prints what the game screen then shows.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("gabi.cangjie.quickhandlite");
        // resolveActivity gives null when no activity matches, and then this line throws.
        Intent start = new Intent(launch).setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.getComponentName());
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        CMainActivity game = open(launcher, CMainActivity.class).get();

        StringBuilder boxes = new StringBuilder();
        for (TextView box : game.answerBoxes) {
            // Only visible boxes are printed, one per radical of the question's code.
            if (shown(box)) boxes.append(box.getText()).append(' ');
        }
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < game.keyButtons.length; i++) keys.append(game.keyButtons[i].getText()).append(' ');
        System.out.println("Question: " + game.questionText.getText());
        System.out.println("Answer boxes: " + boxes.toString().trim());
        System.out.println("Keys: " + keys + "| " + game.changeLangButton.getText());
        System.out.println("Score: " + game.markText.getText());
    }
}
