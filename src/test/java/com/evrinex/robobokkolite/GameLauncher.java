/*
 * Boots MainActivity under Robolectric, presses OK on the opening dialog and lets one round run
 * untouched. It prints roughly once a second until another dialog replaces the opening one or 30
 * seconds of wall clock pass, then prints the scores and the closing dialog. The round's timer
 * reads the wall clock, so the loop both idles the main looper and really sleeps.
 */
package com.evrinex.robobokkolite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Starts the game as the host would and plays one round untouched, printing what the screen
 * shows. Run with: mvn -q test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void start() throws InterruptedException {
        // Answers every media source with a 60000 ms clip and no preparation delay, so the
        // background music can load under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Robolectric.buildActivity(MainActivity.class).setup();
        // After setup, the newest alert dialog is the one launch shows; it is kept so the loop can
        // tell when a new dialog replaces it.
        AlertDialog fight = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(shadowOf(fight).getTitle() + ": " + shadowOf(fight).getMessage());
        fight.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long deadline = System.currentTimeMillis() + 30000;
        for (int tick = 0; ShadowAlertDialog.getLatestAlertDialog() == fight && System.currentTimeMillis() < deadline; tick++) {
            // Looper time runs pending callbacks such as pop-ups, and the sleep lets the wall
            // clock move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // Each tick takes about 50 ms, so every 20th tick prints about once a second.
            if (tick % 20 == 0) {
                StringBuilder robots = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    // Appends one status digit for each of the 16 robots, in index order.
                    robots.append(MainActivity.robo[i].status);
                }
                System.out.println("timer " + MainActivity.pv_timer.getProgress() + "/" + MainActivity.pv_timer.getMax()
                        + "  robots " + robots);
            }
        }
        System.out.println(MainActivity.lab_hiScore.getText() + "  " + MainActivity.lab_score.getText()
                + "  green " + MainActivity.lab_scoreGreen.getText() + "  orange " + MainActivity.lab_scoreOrange.getText()
                + "  red " + MainActivity.lab_scoreRed.getText());
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(shadowOf(last).getTitle() + ": " + shadowOf(last).getMessage());
    }
}
