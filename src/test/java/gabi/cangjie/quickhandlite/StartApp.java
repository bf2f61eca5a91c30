package gabi.cangjie.quickhandlite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The README's start command: starts the app in its host, Robolectric, through the launcher that
 * the manifest declares, and prints what the game screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("gabi.cangjie.quickhandlite");
        Intent start = new Intent(launch).setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.getComponentName());
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Intent gameIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        CMainActivity game = Robolectric.buildActivity(CMainActivity.class, gameIntent).setup().get();

        StringBuilder boxes = new StringBuilder();
        for (TextView box : game.answerBoxes) {
            if (box.getVisibility() == View.VISIBLE) boxes.append(box.getText()).append(' ');
        }
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < game.keyButtons.length; i++) keys.append(game.keyButtons[i].getText()).append(' ');
        System.out.println("Question: " + game.questionText.getText());
        System.out.println("Answer boxes: " + boxes.toString().trim());
        System.out.println("Keys: " + keys + "| " + game.changeLangButton.getText());
        System.out.println("Score: " + game.markText.getText());
    }
}
