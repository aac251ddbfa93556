/*
 * Drives MainActivity under Robolectric through launch, rounds, scoring, combos, round end, menu
 * and pause/resume, checking labels, dialogs, sounds and the robots' states. Helpers hit robots by
 * dispatching touch events and reach private sound fields and the main message queue by
 * reflection. Looper time drives robot animations and the pop-up loop, while the round timer reads
 * the wall clock, so timer tests also sleep in real time. The activity keeps robots, labels and
 * sound in static fields, and each test reads them after launch().
 */
package com.evrinex.robobokkolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.util.RoboButton;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by launch(); tests that pause or resume drive the activity through it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before each launch, so the shadow player has a 60000 ms clip for the background
        // music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void launch() {
        // setup() carries the activity through create, start and resume, so the opening dialog and
        // music are already up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks OK on the newest dialog, then runs whatever is due at once, such as the round start.
     */
    private static void pressButton() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static void idle(long millis) {
        // Moves the shadow looper's clock forward, running every callback that falls due; the wall
        // clock does not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the wall clock, which the round's timer reads, run on while the looper idles. */
    private static void waitWallClock(long since, long millis) throws InterruptedException {
        // Alternates 20 ms of looper time with 20 ms of real sleep until the wall clock is the
        // given number of milliseconds past since.
        while (System.currentTimeMillis() - since < millis) {
            idle(20);
            Thread.sleep(20);
        }
    }

    private static void touch(View view) {
        // An ACTION_DOWN at (0,0), the kind of touch that scores, unlike the ACTION_UP dispatched
        // later.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Brings robot 15, which the pop-up loop never raises, up in the given colour and hits it. */
    private static void hit(int color) {
        // Status 2 is the state in which a touch scores; setting the colour afterwards fixes the
        // points the hit gives.
        MainActivity.robo[15].displayRobo(2);
        MainActivity.robo[15].color = color;
        touch(MainActivity.robo[15]);
    }

    private static boolean played(int rawId) {
        // Reads the sound helper's private SoundPool so the shadow can report which raw resources
        // were played.
        SoundPool soundPool = ReflectionHelpers.getField(MainActivity.roboSound, "sp");
        return shadowOf(soundPool).wasResourcePlayed(rawId);
    }

    private static MediaPlayer bgm() {
        return ReflectionHelpers.getField(MainActivity.roboSound, "mplayer");
    }

    private static String imageOf(ImageView view) {
        // Maps the drawable back to its resource entry name, such as img_robo10, so tests can
        // compare images by name.
        return view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /** Counts the pop-up loop's pending steps: the messages waiting for mHandlerLoop. */
    private int pendingLoops() {
        int count = 0;
        // Walks the main queue's private linked list of messages from its head through each next
        // link.
        for (Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
                message != null; message = ReflectionHelpers.getField(message, "next")) {
            if (message.getTarget() == activity.mHandlerLoop) {
                count++;
            }
        }
        return count;
    }

    private ViewGroup adView() {
        return (ViewGroup) activity.findViewById(R.id.adView);
    }

    @Test
    public void launchShowsScreenBannerFightDialogSoundsAndHighScore() {
        // Stored before launch so the activity reads 1234 at start and shows it padded to eight
        // digits.
        prefs().edit().putInt("hiScore", 1234).commit();
        launch();

        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        // Robot 15 is the view inflated with id robo15, so the static array and the layout share
        // views.
        assertSame(MainActivity.robo[15], container.findViewById(R.id.robo15));
        assertTrue(adView().getChildAt(0) instanceof AdView);
        assertTrue(dialog().isShowing());
        assertEquals("ROBO", shadowOf(dialog()).getTitle().toString());
        assertEquals(activity.getString(R.string.battleMessage_fight), shadowOf(dialog()).getMessage().toString());
        assertEquals("OK", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(played(R.raw.gamesound3));
        assertTrue(bgm().isPlaying());
        assertTrue(bgm().isLooping());
        assertEquals("High-Score:00001234", MainActivity.lab_hiScore.getText().toString());
    }

    @Test
    public void okStartsRoundWithDemoTimerAndPopUps() throws InterruptedException {
        launch();
        // Pausing the choreographer stops frame callbacks, so only handler-posted delays move the
        // robots while the looper idles.
        ShadowChoreographer.setPaused(true);
        long start = System.currentTimeMillis();
        pressButton();

        assertFalse(dialog().isShowing());
        assertEquals(1, activity.level);
        assertEquals(12, activity.countMax);
        assertEquals(0, MainActivity.pv_count.getProgress());
        for (RoboButton robot : MainActivity.robo) {
            // OK puts every robot into status 5, the state that hides after half a second.
            assertEquals(5, robot.status);
        }
        // The timer bar fills from the wall clock, so 300 real milliseconds are needed before
        // progress is above zero.
        waitWallClock(start, 300);
        assertEquals(10000, MainActivity.pv_timer.getMax());
        assertTrue(MainActivity.pv_timer.getProgress() > 0);
        // Three seconds of looper time let the pop-up loop raise at least one robot among 1 to 12,
        // while robots 0, 13 and 15 stay down.
        idle(3000);
        boolean poppedUp = false;
        for (int i = 1; i <= 12; i++) {
            poppedUp |= MainActivity.robo[i].status != 0;
        }
        assertTrue(poppedUp);
        assertEquals(0, MainActivity.robo[0].status);
        assertEquals(0, MainActivity.robo[13].status);
        assertEquals(0, MainActivity.robo[15].status);
    }

    @Test
    public void robotGoesUpAppearsGoesDownAndHidesOnTime() {
        launch();
        ShadowChoreographer.setPaused(true);
        RoboButton robot = MainActivity.robo[0];

        // Traces the timing: status 1 lasts 500 ms, status 2 lasts 2000 ms, status 3 lasts 500 ms,
        // then the robot is back at 0.
        robot.displayRobo(1);
        assertEquals("img_robo" + robot.color + "0", imageOf(robot));
        assertNotNull(robot.getAnimation());
        idle(499);
        assertEquals(1, robot.status);
        idle(1);
        assertEquals(2, robot.status);
        idle(1999);
        assertEquals(2, robot.status);
        idle(1);
        assertEquals(3, robot.status);
        // The sinking animation keeps its end position, so the robot stays out of sight after it
        // finishes.
        assertTrue(robot.getAnimation().getFillAfter());
        idle(499);
        assertEquals(3, robot.status);
        idle(1);
        assertEquals(0, robot.status);
    }

    @Test
    public void hitSinksAfterTenMillisAndDemoHidesAfterHalfASecond() {
        launch();
        ShadowChoreographer.setPaused(true);
        RoboButton robot = MainActivity.robo[0];

        // A hit (status 4) gives way to sinking (status 3) after exactly 10 ms.
        robot.displayRobo(4);
        idle(9);
        assertEquals(4, robot.status);
        idle(1);
        assertEquals(3, robot.status);

        robot.displayRobo(5);
        assertEquals("img_robo" + robot.color + "0", imageOf(robot));
        idle(499);
        assertEquals(5, robot.status);
        idle(1);
        assertEquals(0, robot.status);
    }

    @Test
    public void touchingRobotThatPoppedUpScoresItsColour() {
        launch();
        pressButton();
        RoboButton robot = null;
        // Polls up to 100 times at 100 ms of looper time, so up to ten seconds, for a robot that
        // has fully appeared.
        for (int step = 0; step < 100 && robot == null; step++) {
            idle(100);
            for (int i = 1; i <= 12; i++) {
                if (MainActivity.robo[i].status == 2) {
                    robot = MainActivity.robo[i];
                }
            }
        }
        int color = robot.color;

        touch(robot);

        assertEquals(4, robot.status);
        assertTrue(imageOf(robot).matches("img_robo" + color + "[1-4]"));
        assertTrue(played(R.raw.gamesound1));
        // Each hit gives ten points times colour plus one: green 0 gives 10, orange 1 gives 20,
        // red 2 gives 30.
        int points = (color + 1) * 10;
        assertEquals(String.format("Score:%08d", points), MainActivity.lab_score.getText().toString());
        assertEquals(String.format("High-Score:%08d", points), MainActivity.lab_hiScore.getText().toString());
        assertEquals(points, prefs().getInt("hiScore", 0));
        // Indexed by colour, so the hit robot's counter alone reads 001.
        TextView[] counts = {MainActivity.lab_scoreGreen, MainActivity.lab_scoreOrange, MainActivity.lab_scoreRed};
        assertEquals("001", counts[color].getText().toString());
        assertEquals(1, MainActivity.pv_count.getProgress());
    }

    @Test
    public void touchesOnRobotsNotUpScoreNothingAndLowerScoresKeepTheHighScore() {
        prefs().edit().putInt("hiScore", 1000).commit();
        launch();
        pressButton();

        // Robot 0 is down and robot 15 is only rising, so these two touches score nothing.
        touch(MainActivity.robo[0]);
        MainActivity.robo[15].displayRobo(1);
        touch(MainActivity.robo[15]);
        assertEquals(0, activity.score);
        hit(2);
        // Robot 15 is now in status 4 after the hit, so a second touch scores nothing.
        touch(MainActivity.robo[15]);
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        MainActivity.robo[15].displayRobo(2);
        // Only ACTION_DOWN scores; an ACTION_UP on a robot in status 2 leaves score and count
        // alone.
        MainActivity.robo[15].dispatchTouchEvent(up);

        assertEquals(30, activity.score);
        assertEquals(1, activity.count);
        // The round score of 30 stays below the stored 1000, so neither the preference nor the
        // label changes.
        assertEquals(1000, prefs().getInt("hiScore", 0));
        assertEquals("High-Score:00001000", MainActivity.lab_hiScore.getText().toString());
    }

    @Test
    public void eachColourScoresAndCountsApart() {
        launch();
        pressButton();

        hit(0);
        hit(1);
        hit(1);
        hit(2);

        // Worked sum: 10 + 20 + 20 + 30 = 80, with the two oranges counted together.
        assertEquals("Score:00000080", MainActivity.lab_score.getText().toString());
        assertEquals("001", MainActivity.lab_scoreGreen.getText().toString());
        assertEquals("002", MainActivity.lab_scoreOrange.getText().toString());
        assertEquals("001", MainActivity.lab_scoreRed.getText().toString());
        assertEquals(4, MainActivity.pv_count.getProgress());
    }

    @Test
    public void fiveGreenHitsInARowGiveComboBonusMessageAndTime() {
        launch();
        pressButton();

        for (int i = 0; i < 5; i++) {
            hit(0);
        }

        // Five greens give 5 × 10 = 50 plus a 400-point combo bonus, so 450.
        assertEquals("Score:00000450", MainActivity.lab_score.getText().toString());
        assertTrue(played(R.raw.gamesound2));
        ImageView message = MainActivity.roboMessage.iv_answer;
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("img_combo0", imageOf(message));
        assertNotNull(message.getAnimation());
        // Each combo adds 10000 ms to the round, so one combo lifts it from 10000 to 20000.
        assertEquals(20000, activity.gameLength);
    }

    @Test
    public void comboBrokenByAnotherColourCountsAgainFromThatColour() {
        launch();
        pressButton();

        for (int i = 0; i < 4; i++) {
            hit(0);
        }
        // Four greens score 40 with no bonus, and that streak does not carry over to the oranges.
        assertEquals(40, activity.score);
        for (int i = 0; i < 5; i++) {
            hit(1);
        }
        // Five oranges add 5 × 20 = 100 and a 300 bonus.
        assertEquals(40 + 100 + 300, activity.score);
        for (int i = 0; i < 5; i++) {
            hit(2);
        }
        // Five reds add 5 × 30 = 150 and a 200 bonus, so the bonus falls as colour rises.
        assertEquals(440 + 150 + 200, activity.score);
        // The combo picture is numbered by colour, so red shows img_combo2; the two combos give
        // 30000 ms.
        assertEquals("img_combo2", imageOf(MainActivity.roboMessage.iv_answer));
        assertEquals(30000, activity.gameLength);
    }

    @Test
    public void reachingGoalClearsRoundAndNextRoundKeepsScore() {
        launch();
        pressButton();
        AlertDialog fight = dialog();

        // Twelve hits reach the level-1 goal of 12 and bring up the clear dialog in place of the
        // fight dialog.
        for (int i = 0; i < 12; i++) {
            hit(1);
        }

        assertNotSame(fight, dialog());
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(R.string.battleMessage_clear), shadowOf(dialog()).getMessage().toString());
        int score = activity.score;
        pressButton();
        assertEquals(score, activity.score);
        assertEquals(2, activity.level);
        // Level 2's goal is 14, and the progress bar starts again from zero.
        assertEquals(14, activity.countMax);
        assertEquals(0, MainActivity.pv_count.getProgress());
    }

    @Test
    public void roundEndsOnlyPastTenSecondsAndTryAgainStartsOver() throws InterruptedException {
        launch();
        AlertDialog fight = dialog();
        long start = System.currentTimeMillis();
        pressButton();

        // At nine seconds the round is still running, so the fight dialog is still the newest.
        waitWallClock(start, 9000);
        assertSame(fight, dialog());
        // Polls in 20 ms steps until a new dialog appears, giving up 15 seconds after start.
        while (dialog() == fight && System.currentTimeMillis() - start < 15000) {
            waitWallClock(System.currentTimeMillis(), 20);
        }
        assertTrue(System.currentTimeMillis() - start > 10000);

        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(R.string.battleMessage_gameover), shadowOf(dialog()).getMessage().toString());
        assertEquals("Try again", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(played(R.raw.gamesound4));
        // Try again starts over from level 1 with score and goal reset.
        pressButton();
        assertEquals(1, activity.level);
        assertEquals(0, activity.score);
        assertEquals(12, activity.countMax);
        assertEquals("Score:00000000", MainActivity.lab_score.getText().toString());
    }

    @Test
    public void comboKeepsRoundRunningPastTenSeconds() throws InterruptedException {
        launch();
        AlertDialog fight = dialog();
        long start = System.currentTimeMillis();
        pressButton();
        for (int i = 0; i < 5; i++) {
            // A red combo lifts the round to 20000 ms, so the game-over check does not fire at 11
            // seconds.
            hit(2);
        }

        waitWallClock(start, 11000);

        assertSame(fight, dialog());
        assertEquals(20000, MainActivity.pv_timer.getMax());
        assertTrue(MainActivity.pv_timer.getProgress() > 10000);
    }

    @Test
    public void menuResetsHighScoreOpensMoreGamesAndExits() {
        prefs().edit().putInt("hiScore", 500).commit();
        launch();
        pressButton();
        View banner = adView().getChildAt(0);
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));

        // Resetting writes 0 to the preference and the label, and leaves the dialog, the banner
        // and the single pending pop-up step as they were.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_resetHighScore));
        assertEquals(0, prefs().getInt("hiScore", -1));
        assertEquals("High-Score:00000000", MainActivity.lab_hiScore.getText().toString());
        assertTrue(dialog().isShowing());
        assertEquals(1, adView().getChildCount());
        assertSame(banner, adView().getChildAt(0));
        assertEquals(1, pendingLoops());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_uri));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://search?q=pub:Example%20Games", intent.getDataString());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseStopsRoundAndResumeRestartsWithNewBanner() {
        launch();
        AlertDialog fight = dialog();
        pressButton();
        hit(0);
        AdView banner = (AdView) adView().getChildAt(0);

        // Pausing stops the timer and drops the music player and the banner reference.
        controller.pause();
        assertFalse(activity.isTimerRunning);
        assertNull(bgm());
        assertNull(activity.roboAdBanner);

        controller.resume();
        // Resuming queues exactly one pop-up step, shows the same fight dialog again and resets
        // the score.
        assertEquals(1, pendingLoops());
        assertSame(fight, dialog());
        assertTrue(dialog().isShowing());
        assertEquals(0, activity.score);
        assertTrue(bgm().isPlaying());
        // The new banner is added after the old view, which stays at index 0.
        assertEquals(2, adView().getChildCount());
        assertNotSame(banner, adView().getChildAt(1));
        assertSame(activity.roboAdBanner.adView, adView().getChildAt(1));
    }

    @Test
    public void bannerSlidesInAndInterstitialShowsOncePerFragmentView() {
        launch();
        assertEquals(1, interstitials());
        ShadowChoreographer.setPaused(true);

        // Resume neither adds a second interstitial nor leaves the new banner without its sliding
        // animation.
        controller.pause().resume();

        AdView banner = (AdView) adView().getChildAt(1);
        assertTrue(banner.getAnimation() instanceof TranslateAnimation);
        assertEquals(1, interstitials());
    }

    private static int interstitials() {
        int count = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Interstitials are shown as plain dialogs, so counting the non-alert dialogs counts
            // them.
            if (!(shown instanceof AlertDialog)) {
                count++;
            }
        }
        return count;
    }
}
