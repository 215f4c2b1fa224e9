/*
 * Drives MainActivity through Robolectric as a user would. Each test launches it from the
 * package's launch intent, taps views by id or picks options-menu items by id, and then idles the
 * main looper so posted work runs before any assertion. Game state is kept in the AppBean
 * application's SharedPreferences. Tests seed it before launch() to set coins, the last position
 * or bonus spins, and read it afterwards. Spins are waited out by polling the game fragment's
 * lock, and a spin's win is predicted from RouletteCoreTest.CELLS.
 */
package jp.zalvirio.retroroulette;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * One test a job of shared/JOBS.md, with the app started as the launcher starts it, and the
 * achievement rules that the accomplishments rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Item ids that choose passes to the options panel; they have to equal the ids MainActivity
     * gives its sound and game-service items.
     */
    static final int MENU_SOUND = 100;
    static final int MENU_GAMESERVICE = 200;
    /**
     * One button for each bet number, in the order 2, 4, 6, 8, 10, 30, so betOnAll costs six
     * coins: 30 becomes 24.
     */
    static final int[] BETS = {R.id.betButton2, R.id.betButton4, R.id.betButton6,
            R.id.betButton8, R.id.betButton10, R.id.betButton30};

    /**
     * The application object is the AppBean, so tests can seed and read the saved state directly.
     */
    final AppBean bean = (AppBean) RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    void launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume, as a launch from the home
        // screen does.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    void leaveAndReopen() {
        // Ending the whole lifecycle before a new launch acts like closing and reopening the app,
        // so only what AppBean saved carries over.
        controller.pause().stop().destroy();
        launch();
    }

    static void idle() {
        // Runs every task that is already due on the main looper; nothing posted by a click has
        // run until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void betOnAll() {
        for (int id : BETS) {
            click(id);
        }
    }

    boolean choose(int menuId) {
        // Goes through the window's options panel as a menu tap does, and returns whether the item
        // ran, so a disabled item gives false.
        boolean chosen = activity.getWindow().performPanelIdentifierAction(
                Window.FEATURE_OPTIONS_PANEL, menuId, 0);
        idle();
        return chosen;
    }

    /** Runs the main looper as a device's main thread does until the wheel stops. */
    void waitForStop() throws InterruptedException {
        // The 30-second deadline turns a wheel that never unlocks into a failure instead of an
        // endless loop; each pass sleeps 5 ms and then runs whatever has come due.
        long end = System.currentTimeMillis() + 30000;
        while (activity.mGameFragment.isLocked()) {
            assertTrue("the wheel never stopped", System.currentTimeMillis() < end);
            Thread.sleep(5);
            idle();
        }
    }

    void spin() throws InterruptedException {
        click(R.id.startButton);
        waitForStop();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    String resourceName(int id) {
        return activity.getResources().getResourceEntryName(id);
    }

    /** How many of the four lamps of a bet number are lit. */
    int lit(int number) {
        int n = 0;
        for (int k = 1; k <= 4; k++) {
            ImageView lamp = (ImageView) activity.findViewById(activity.getResources()
                    .getIdentifier("num" + number + "_" + k, "id", activity.getPackageName()));
            // A lamp counts as lit when its drawable was created from a resource whose name ends
            // in _on; the lamp ids are num<number>_<k> for k from 1 to 4.
            if (resourceName(shadowOf(lamp.getDrawable()).getCreatedFromResId()).endsWith("_on")) {
                n++;
            }
        }
        return n;
    }

    int lampLeft() {
        // The lamp's left margin in pixels marks the cell it stands on, so equal margins mean the
        // same cell.
        return ((RelativeLayout.LayoutParams) activity.findViewById(R.id.lampView).getLayoutParams()).leftMargin;
    }

    @Test
    public void startShowsTheGameScreenAndCopiesTheSounds() {
        launch();
        // With nothing saved yet, the game starts with 30 coins, zero-padded to eight digits.
        assertEquals("00000030", text(R.id.scoreLabel));
        for (int number : new int[] {2, 4, 6, 8, 10, 30}) {
            assertEquals(0, lit(number));
        }
        for (int id : BETS) {
            assertEquals(View.VISIBLE, visibility(id));
        }
        assertEquals("START", text(R.id.startButton));
        // The lamp stands at cell 0, the last stop of a first start.
        assertEquals((int) (154 * activity.getResources().getDisplayMetrics().density), lampLeft());
        for (String sound : new String[] {"roulette", "bet", "pay", "start", "jingle_1up"}) {
            // The writeable path ends with a slash, so each name joins straight on; a missing file
            // has length 0 and fails.
            assertTrue(sound, new File(AppBean.getWriteablePath() + sound + ".wav").length() > 0);
        }
    }

    @Test
    public void betMovesCoinsToANumberAndLightsItsLamps() {
        launch();
        // One tap takes one coin (30 becomes 29), lights one of that number's four lamps and turns
        // the start button to its active look.
        click(R.id.betButton4);
        assertEquals("00000029", text(R.id.scoreLabel));
        assertEquals(1, lit(4));
        assertEquals("start_on_selector", resourceName(shadowOf(
                activity.findViewById(R.id.startButton).getBackground()).getCreatedFromResId()));
        for (int i = 0; i < 4; i++) {
            click(R.id.betButton4);
        }
        // Four more taps add only three coins, because a number holds at most 4: 29 minus 3 is 26.
        assertEquals("at most 4 on a number", "00000026", text(R.id.scoreLabel));
        assertEquals(4, lit(4));
        assertEquals(0, lit(2));
    }

    @Test
    public void spinPaysByTheCellWhereTheLampStops() throws Exception {
        launch();
        betOnAll();
        click(R.id.startButton);
        // Bets are ignored while the wheel spins, so the coins stay at 30 minus six, which is 24.
        click(R.id.betButton2);
        assertEquals("no bets while the wheel spins", "00000024", text(R.id.scoreLabel));
        waitForStop();

        // One coin on every number wins the stop cell's value once: a stop on cell 5, a 10x cell,
        // gives 24 + 10 = 34.
        int win = RouletteCoreTest.CELLS[bean.getLastPosition()];
        assertEquals(String.format("%08d", 24 + win), text(R.id.scoreLabel));
        assertEquals(24 + win, bean.getCoinNum());
        // The best score is saved only after a win, so a stop on a 0 cell leaves it at 0; paying
        // also clears every bet, which puts the lamps out.
        assertEquals(win > 0 ? 24 + win : 0, bean.getMaxCoins());
        assertEquals(0, lit(2));
    }

    @Test
    public void bonusModeShowsItsImageUntilTheBonusSpinsAreUsed() throws Exception {
        // One bonus spin is saved before launch, so the bonus image shows at start and hides once
        // that spin has been used.
        bean.putKakuhenNum(1);
        launch();
        assertEquals(View.VISIBLE, visibility(R.id.rouletteKakuhenView));
        click(R.id.betButton30);
        spin();
        assertEquals(View.INVISIBLE, visibility(R.id.rouletteKakuhenView));
        assertEquals(0, bean.getKakuhenCount());
    }

    @Test
    public void noCoinsAfterASpinIsGameOver() throws Exception {
        // A single coin bet on 30, with the 30x cell out of reach, makes sure the spin ends with
        // no coins.
        bean.putCoinNum(1);
        // From cell 20 a normal spin of 90 to 110 stops on cells 2 to 22, none of them 30x.
        bean.putLastPosition(20);
        launch();
        click(R.id.betButton30);
        spin();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game Over", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be cancelled, so its button is the only way on; pressing it starts
        // again with 30 coins.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(1, bean.getGameOverTimes());
        // The game over is counted both in the saved state and in the activity's mOutbox.
        assertEquals(1, activity.mOutbox.mGameOverTimes);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("00000030", text(R.id.scoreLabel));
    }

    @Test
    public void reopeningRestoresCoinsLampAndBonus() throws Exception {
        // Two bonus spins leave at least one after the first spin, so the image has to come back
        // after reopening.
        bean.putKakuhenNum(2);
        launch();
        click(R.id.betButton30);
        spin();
        String coins = text(R.id.scoreLabel);
        int lamp = lampLeft();

        leaveAndReopen();
        assertEquals(coins, text(R.id.scoreLabel));
        assertEquals(lamp, lampLeft());
        assertEquals(View.VISIBLE, visibility(R.id.rouletteKakuhenView));

        // Left in mid-spin: the spin is dropped, and the last saved state comes back.
        click(R.id.betButton30);
        click(R.id.startButton);
        leaveAndReopen();
        // The wait lets anything the abandoned spin had scheduled come due before the looper runs,
        // so the coin check would catch it.
        Thread.sleep(200);
        idle();
        assertEquals(coins, text(R.id.scoreLabel));

        // Recreated with saved state, as on rotation: one game screen, not two.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        assertEquals(coins, text(R.id.scoreLabel));
    }

    @Test
    public void soundSettingTogglesAndIsKept() {
        launch();
        // Sound starts on, so the first choice turns it off.
        assertTrue(choose(MENU_SOUND));
        assertFalse(bean.isSoundOn());

        leaveAndReopen();
        // The menu is built on a RoboMenu so its check mark can be read; item 0 holds the submenu
        // with the sound item, unchecked because off was saved.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.getItem(0).getSubMenu().findItem(MENU_SOUND).isChecked());
        assertTrue(choose(MENU_SOUND));
        assertTrue(bean.isSoundOn());
    }

    @Test
    public void gameServiceScreenOpensFromTheMenuAndBackReturns() throws Exception {
        launch();
        click(R.id.betButton2);
        click(R.id.startButton);
        // The game-service item is unavailable while the wheel spins, so the choice returns false.
        assertFalse("off while spinning", choose(MENU_GAMESERVICE));
        waitForStop();

        assertTrue(choose(MENU_GAMESERVICE));
        // The silent sign-in at start fails, so the screen opens signed out, with the sign-in
        // button shown.
        assertEquals(activity.getString(R.string.signed_out_greeting), text(R.id.greeting));
        assertEquals(View.VISIBLE, visibility(R.id.sign_in_button));
        // Back leaves the game-service screen: its greeting view is gone and the game screen shows
        // again.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertNull(activity.findViewById(R.id.greeting));
        assertEquals(View.VISIBLE, visibility(R.id.scoreLabel));
    }

    @Test
    public void signInGreetsThePlayerAndSignOutGoesBack() {
        launch();
        choose(MENU_GAMESERVICE);
        click(R.id.sign_in_button);
        // The player's display name comes from the user.name system property.
        assertEquals("Hello, " + System.getProperty("user.name"), text(R.id.greeting));
        assertEquals(View.GONE, visibility(R.id.sign_in_button));
        assertEquals(View.VISIBLE, visibility(R.id.sign_out_button));

        click(R.id.sign_out_button);
        assertEquals(activity.getString(R.string.signed_out_greeting), text(R.id.greeting));
        assertEquals(View.VISIBLE, visibility(R.id.sign_in_button));
        assertEquals(View.GONE, visibility(R.id.sign_out_button));
    }

    @Test
    public void achievementsAndLeaderboardsOpenOnlyWhenSignedIn() {
        launch();
        choose(MENU_GAMESERVICE);
        // While signed out, each button shows an alert with its not-available message instead of
        // opening a screen.
        click(R.id.show_achievements_button);
        assertEquals(activity.getString(R.string.achievements_not_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(R.id.show_leaderboards_button);
        assertEquals(activity.getString(R.string.leaderboards_not_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(R.id.sign_in_button);
        click(R.id.show_achievements_button);
        // Once signed in, each button starts the games service's screen for a result, identified
        // here by its intent action.
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        click(R.id.show_leaderboards_button);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void winQueuedWhileSignedOutIsSentOnSignIn() throws Exception {
        // A player who once reached 400 coins and has them still.
        bean.putCoinNum(400);
        bean.putMaxCoins(400);
        launch();
        // Bets on every number and spins until the first toast; while signed out, that toast is
        // the achievement notice. Ten spins with no toast fail the test.
        for (int i = 0; ShadowToast.shownToastCount() == 0; i++) {
            assertTrue("no win in 10 spins", i < 10);
            betOnAll();
            spin();
        }
        assertEquals("Achievement: " + activity.getString(R.string.achievement_good_toast_text),
                ShadowToast.getTextOfLatestToast());

        // After reopening and signing in, the queued achievement and the scores are sent, so the
        // screens' intents carry them.
        leaveAndReopen();
        choose(MENU_GAMESERVICE);
        click(R.id.sign_in_button);
        click(R.id.show_achievements_button);
        assertArrayEquals(new String[] {activity.getString(R.string.achievement_good)},
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringArrayExtra("achievements"));
        click(R.id.show_leaderboards_button);
        Intent leaderboards = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Leaderboard extras are keyed by leaderboard id; -1 would mean that score was never
        // submitted.
        assertEquals(bean.getMaxCoins(), leaderboards.getLongExtra(activity.getString(R.string.leaderboard_rank), -1));
        assertEquals(0, leaderboards.getLongExtra(activity.getString(R.string.leaderboard_game_over_times), -1));
    }

    @Test
    public void achievementsAreQueuedByCoinsAndSentUpToTheBestScore() {
        launch();
        choose(MENU_GAMESERVICE);
        click(R.id.sign_in_button);
        bean.putMaxCoins(1000);
        // With a best score of 1000, entering 10000 counts the good and very good achievements as
        // 1 each (sent), while wonderful stays 0 because it needs more than 10000.
        activity.onEnteredScore(10000);
        assertEquals("sent", 1, activity.mOutbox.mGoodAchievement);
        assertEquals("sent", 1, activity.mOutbox.mVeryGoodAchievement);
        assertEquals("only over 10000", 0, activity.mOutbox.mWonderfulAchievement);

        // Entering 1000001 sets the three higher achievements to 2, which the test reads as queued
        // because the best score is still 1000.
        activity.onEnteredScore(1000001);
        assertEquals("queued until the best score reaches it", 2, activity.mOutbox.mWonderfulAchievement);
        assertEquals(2, activity.mOutbox.mFantasticAchievement);
        assertEquals(2, activity.mOutbox.mGiveupAchivement);
        assertNull("no toast while signed in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adBannerIsLoaded() {
        launch();
        // The banner reads Ad only after MobileAds has been initialised with an app id and an ad
        // has been loaded, so this checks that the activity did both.
        assertEquals("Ad", text(R.id.adView));
    }
}
