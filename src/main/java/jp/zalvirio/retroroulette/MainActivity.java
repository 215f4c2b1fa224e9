/*
 * Runs the single screen of a roulette game and links its results to Google Play Games
 * achievements and leaderboards. On startup it copies bundled sound assets into app storage, sets
 * up the application object, shows the game fragment and restores saved achievement states into an
 * outbox. Game results arrive through fragment listener callbacks and are recorded in the outbox.
 * When signed in, they are submitted to the games service; otherwise they are written to shared
 * preferences for a later push. A menu toggles sound and swaps in a sign-in fragment, and the back
 * key swaps the game fragment back.
 */
package jp.zalvirio.retroroulette;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends BaseGameActivity implements GooglePlayFragment.Listener,GameFragment.Listener
{
    // Fragments
    GooglePlayFragment mGooglePlayFragment;
    /**
     * Both fragments are created once in onCreate and reused, so swapping them keeps each
     * instance's state.
     */
    GameFragment mGameFragment;

    // Menu
    private final int MENU_SOUND = 100;
    /**
     * Item ids checked in onOptionsItemSelected; they must differ from each other and from any
     * other menu ids.
     */
    private final int MENU_GAMESERVICE = 200;

    private boolean isPlaySound;
    /**
     * True while the games-service fragment is in the container; dispatchKeyEvent reads it to
     * decide whether back returns to the game.
     */
    boolean isMenuFragment;

    AppBean bean;

    // 定数宣言
    final int RC_RESOLVE = 5000; final int RC_UNUSED = 5001;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        // sounds
        try {
            copy2Local();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // The trailing slash lets callers append a file name directly; this is the same directory
        // openFileOutput wrote the sounds into.
        String path = getFilesDir().getPath() + "/";
        AppBean.setWriteablePath(path);
        bean = (AppBean) getApplication();
        byte[] d  = bean.getApplicationKey(this);
        // The key bytes become a String using the platform default charset.
        String theKey = new String(d);
        bean.setKeyValue(theKey);

        // each fragment
        mGameFragment = new GameFragment();
        mGooglePlayFragment = new GooglePlayFragment();

        // Associate listeners
        mGooglePlayFragment.setListener(this);
        // Listeners are attached before the fragments are committed, so callbacks fired once they
        // are shown reach this activity.
        mGameFragment.setListener(this);
        // Transact the fragment
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container,mGameFragment).commit();
        isMenuFragment = false;

        // sound setting.
        isPlaySound = bean.isSoundOn();
        // Must run after bean is assigned above, because loadLocal reads the best coin count and
        // the game-over count from it.
        mOutbox.loadLocal(this);
    }

    // メニュー関連設定
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        SubMenu subMenuStyle = menu.addSubMenu(getString(R.string.action_settings));
        subMenuStyle.add(
                Menu.NONE, MENU_SOUND,
                Menu.NONE, getString(R.string.action_sound)).setCheckable(true).setChecked(isPlaySound);

        // Whether the games-service item is enabled is read from the game fragment when the menu
        // is built.
        menu.add(Menu.NONE, MENU_GAMESERVICE, Menu.NONE, getString(R.string.action_gameservice)).setEnabled(!mGameFragment.isLocked());

        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return true;
    }

    /**
     * Returns false for unknown ids so the framework's default handling still runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case MENU_SOUND:
                isPlaySound = !isPlaySound;
                mGameFragment.setSound(isPlaySound);
                bean.putIsSoundOn(isPlaySound);

                // Flipping the check mark keeps it in step with isPlaySound, which was set checked
                // from the same value when the menu was built.
                item.setChecked(!item.isChecked());
                ret = true;
                break;
            case MENU_GAMESERVICE:
                // Replaces the game fragment in the container; the back key is what restores it.
                switchToFragment(mGooglePlayFragment);
                isMenuFragment = true;
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    // メニューのGooglePlayServiceONクリック時
    void switchToFragment(Fragment newFrag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, newFrag).commit();
    }




    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is handled; the matching key-up falls through to the default dispatch.
        if (event.getAction()  == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:

                    // Returning true consumes back so the activity is not finished while the
                    // sign-in fragment is showing; from the game fragment, back behaves normally.
                    if(isMenuFragment){

                        isMenuFragment = false;
                        switchToFragment(mGameFragment);

                        return true;
                    }
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    // それぞれのFragmentから呼び出されるインターフェース

    @Override
    public void onSignInFailed()
    {
        mGooglePlayFragment.setGreeting(getString(R.string.signed_out_greeting));
        mGooglePlayFragment.setShowSignInButton(true);
    }

    @Override
    public void onSignInSucceeded() {
        mGooglePlayFragment.setShowSignInButton(false);
        // The current player can be null, so a placeholder name is used in the greeting.
        Player p = Games.Players.getCurrentPlayer(getApiClient());
        // ユーザーの情報を取得
        String displayName;
        if (p == null) {
            displayName = "???";
        } else {
            displayName = p.getDisplayName();
        }
        // update greeting.
        mGooglePlayFragment.setGreeting("Hello, " + displayName);
        // ログインできてること取得したデータをサーバへ送信する//
        if(!mOutbox.isEmpty()) {
            // Pending results saved while signed out are only pushed once sign-in succeeds and the
            // outbox holds something.
            pushAccomplishments();
        }
    }
    @Override
    public void onSignInButtonClicked() {
        // Sign-in is started only when the package name and the listed resource ids look
        // configured.
        if (!verifyPlaceholderIdsReplaced()) {
            showAlert("Sample not set up correctly. See README.");
        } else {
            beginUserInitiatedSignIn();
        }
    }

    @Override
    public void onSignOutButtonClicked() {
        signOut();
        mGooglePlayFragment.setGreeting(getString(R.string.signed_out_greeting));
        mGooglePlayFragment.setShowSignInButton(true);
    }

    @Override
    public void onShowAchievementsRequested(){
        if (isSignedIn()) {
            // The request code RC_UNUSED is passed along with the achievements screen intent.
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
                    RC_UNUSED);
        } else {
            showAlert(getString(R.string.achievements_not_available));
        }
    }

    @Override
    public void onShowLeaderboardsRequested(){
        if (isSignedIn()) {
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),
                    RC_UNUSED);
        } else {
            showAlert(getString(R.string.leaderboards_not_available));
        }
    }

    // this is a helper function that checks if we're using a placeholder ID and if so,
    // returns false. Just to help de-mystify things in case you're wondering why you're getting
    // a toast saying sign in didn't work, even though you're doing everything right. :-)
    boolean verifyPlaceholderIdsReplaced() {
        // Fails when the package name still starts with the sample prefix.
        final boolean CHECK_PKGNAME = true; // set to false to disable check
        boolean ret = true;

        if (CHECK_PKGNAME) {
            if (getPackageName().startsWith("com.google.example.")) {
                ret = false;
            }
        }
        int[] res_ids = { R.string.app_id, R.string.achievement_good,
                R.string.achievement_very_good, R.string.achievement_wonderful,
                R.string.achievement_fantastic, R.string.achievement_give_up};
        for (int i : res_ids) {
            // Comparison ignores case, so any casing of the placeholder text counts as unreplaced.
            if (getString(i).equalsIgnoreCase("ReplaceMe")) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    // ゲーム内のスコアからscoreEntered名前の通り
    @Override
    public void onEnteredScore(int finalScore) {

        // 各種アチーブメントに到達しているかを確認し、個数に変化があれば、アチーブメントアクセシング変数をtrueに
        checkForAchievements(finalScore);
        // Score handling runs in order: mark achievements, keep the best score, then push or save.
        updateLeaderboards(finalScore);

        pushAccomplishments();
    }


    @Override
    public void onEnteredGameOverTimes(int times) {

        // Overwrites the stored count rather than keeping a maximum as the score does.
        mOutbox.mGameOverTimes = times;
        pushAccomplishments();
    }


    // ゲーム内の各項目funcNameに基づいてoutbox変数に現在の結果を記録
    void updateLeaderboards(int finalScore) {
        // リーダーボード・スコアの更新
        if (mOutbox.mScore < finalScore) {
            // Keeps the highest score seen; for example stored 500 and a new 300 leaves 500, while
            // a new 800 replaces it.
            mOutbox.mScore = finalScore;
        }
    }

    /**
     * Achievement state: 0 means not earned, 2 means earned but not yet sent, and 1 means sent.
     * loadLocal's default is LOCKED.
     */
    private static final int ACHIVEMENT_LOCKED = 0;
    private static final int ACHIVEMENT_UNLOCKED = 1;
    /**
     * States only move LOCKED to UPDATE in checkForAchievements and UPDATE to UNLOCKED in
     * pushAccomplishments, so each achievement is marked and sent at most once.
     */
    private static final int ACHIVEMENT_UPDATE = 2;

    /* 条件を満たしたアチーブメントを送信待ちにする */
    void checkForAchievements(int finalScore) {
        // Check if each condition is met; if so, mark the corresponding achievement for unlocking.
        if (finalScore >= 300 && mOutbox.mGoodAchievement == ACHIVEMENT_LOCKED) {
            // Example: a finalScore of 1200 with both states LOCKED marks good and very good as
            // UPDATE, shows up to two toasts and leaves the higher tiers locked.
            mOutbox.mGoodAchievement = ACHIVEMENT_UPDATE;
            achievementToast(getString(R.string.achievement_good_toast_text));
        }

        // Check if each condition is met; if so, mark the corresponding achievement for unlocking.
        if (finalScore >= 1000 && mOutbox.mVeryGoodAchievement == ACHIVEMENT_LOCKED) {
            mOutbox.mVeryGoodAchievement = ACHIVEMENT_UPDATE;
            achievementToast(getString(R.string.achievement_verygood_toast_text));
        }

        // Check if each condition is met; if so, mark the corresponding achievement for unlocking.
        if (finalScore > 10000 && mOutbox.mWonderfulAchievement == ACHIVEMENT_LOCKED) {
            // This check and the next two use a strict greater-than, so a score of exactly 10000
            // does not mark this tier.
            mOutbox.mWonderfulAchievement = ACHIVEMENT_UPDATE;
            achievementToast(getString(R.string.achievement_wonderful_toast_text));
        }

        // Check if each condition is met; if so, mark the corresponding achievement for unlocking.
        if (finalScore > 100000 && mOutbox.mFantasticAchievement == ACHIVEMENT_LOCKED) {
            mOutbox.mFantasticAchievement = ACHIVEMENT_UPDATE;
            achievementToast(getString(R.string.achievement_fantastic_toast_text));
        }

        // Check if each condition is met; if so, mark the corresponding achievement for unlocking.
        if (finalScore > 1000000 && mOutbox.mGiveupAchivement == ACHIVEMENT_LOCKED) {
            mOutbox.mGiveupAchivement = ACHIVEMENT_UPDATE;
            achievementToast(getString(R.string.achievement_giveup_toast_text));
        }
    }

    // アチーブメント獲得時に呼び出され、未ログイン時のみトーストで通知する
    void achievementToast(String achievement) {

        // A toast appears only when signed out.
        if (!isSignedIn()) {
            Toast.makeText(this, getString(R.string.achievement) + ": " + achievement,
                    Toast.LENGTH_LONG).show();
        }
    }

    // アクセシングの関数
    // ゲーム実行時に、アクセシング変数が有効であれば、アクセシングを行い、変数の状態を未アチーブにする
    void pushAccomplishments() {
        // if signed in, try to submit the accomplisments. If not, store them for later.
        // アクセシング可能変数を使って、ネットワーク接続、もしくは未ログインの状態だったら
        // プリファレンスへのデータの保存を行うメソッドを呼び出し
        // もし、ログインの状態であれば、ネットワーク経由でのアクセシングを行い
        // 各項目をアンロック/サブミット状態にするメソッドへジャンプする
        // （また、各項目をアクセシングした場合には、アクセシング可能変数をfalseにする）
        if (!isSignedIn()) {
            // Signed out: the achievement states, including any UPDATE marks, go to preferences,
            // and nothing is sent.
            mOutbox.saveLocal(this);
            return;
        }

        // Each pending achievement is unlocked only if the stored best coin count also reaches its
        // tier, so a mark can stay UPDATE until a later push.
        int max = bean.getMaxCoins();

        // push the accomplishments saved up for future submission
        if (mOutbox.mGoodAchievement == ACHIVEMENT_UPDATE && max >= 300) {
            // The state changes to UNLOCKED right after unlock is requested, so later pushes skip
            // it.
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_good));
            mOutbox.mGoodAchievement = ACHIVEMENT_UNLOCKED;
        }

        if (mOutbox.mVeryGoodAchievement == ACHIVEMENT_UPDATE && max >= 1000) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_very_good));
            mOutbox.mVeryGoodAchievement = ACHIVEMENT_UNLOCKED;
        }

        if (mOutbox.mWonderfulAchievement == ACHIVEMENT_UPDATE && max >= 10000) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_wonderful));
            mOutbox.mWonderfulAchievement = ACHIVEMENT_UNLOCKED;
        }

        if (mOutbox.mFantasticAchievement == ACHIVEMENT_UPDATE && max >= 100000) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_fantastic));
            mOutbox.mFantasticAchievement = ACHIVEMENT_UNLOCKED;
        }

        if (mOutbox.mGiveupAchivement == ACHIVEMENT_UPDATE && max >= 1000000) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_give_up));
            mOutbox.mGiveupAchivement = ACHIVEMENT_UNLOCKED;
        }

        // The score and the game-over count are submitted on every signed-in push, not only when
        // they change.
        if (mOutbox.mScore >= 0) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_rank), mOutbox.mScore);
        }
        if (mOutbox.mGameOverTimes >= 0) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_game_over_times), mOutbox.mGameOverTimes);
        }
        // プリファレンスの更新を行う
        mOutbox.saveLocal(this);
    }

    /**
     * Holds what should be sent to the games service: five achievement states plus the best score
     * and the game-over count, shared by the scoring callbacks and pushAccomplishments.
     */
    class AccomplishmentsOutbox {
        int mGoodAchievement = ACHIVEMENT_LOCKED;
        int mVeryGoodAchievement = ACHIVEMENT_LOCKED;
        int mFantasticAchievement = ACHIVEMENT_LOCKED;
        int mWonderfulAchievement = ACHIVEMENT_LOCKED;
        int mGiveupAchivement = ACHIVEMENT_LOCKED;

        int mScore = 0;
        int mGameOverTimes = 0;

        /**
         * True only when no achievement has left LOCKED and both counters are zero; with loadLocal
         * filling mScore from the best coin count, any recorded coins make it non-empty.
         */
        boolean isEmpty() {
            return mGoodAchievement == ACHIVEMENT_LOCKED &&
                    mVeryGoodAchievement == ACHIVEMENT_LOCKED &&
                    mFantasticAchievement == ACHIVEMENT_LOCKED &&
                    mWonderfulAchievement == ACHIVEMENT_LOCKED &&
                    mGiveupAchivement == ACHIVEMENT_LOCKED &&
                    mScore == 0 &&
                    mGameOverTimes == 0;
        }

        /**
         * Writes only the five achievement states, keyed by their achievement id strings; the
         * score and count are read back from the application object instead.
         */
        public void saveLocal(Context ctx) {
            // ローカルのプリファレンスにあるレベルを更新する。
            SharedPreferences pref = ctx.getSharedPreferences("RetroRouletteZ", Context.MODE_PRIVATE);
            // commit writes the values synchronously before returning.
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt(ctx.getString(R.string.achievement_good), mGoodAchievement);
            edit.putInt(ctx.getString(R.string.achievement_very_good), mVeryGoodAchievement);
            edit.putInt(ctx.getString(R.string.achievement_fantastic), mFantasticAchievement);
            edit.putInt(ctx.getString(R.string.achievement_wonderful), mWonderfulAchievement);
            edit.putInt(ctx.getString(R.string.achievement_give_up), mGiveupAchivement);

            // プリファレンスを更新
            edit.commit();
        }

        /**
         * A missing key reads as LOCKED.
         */
        public void loadLocal(Context ctx) {
            SharedPreferences pref = ctx.getSharedPreferences("RetroRouletteZ", Context.MODE_PRIVATE);
            // Keys are the same resource strings saveLocal writes, so both methods must keep using
            // matching ids.
            mGoodAchievement = pref.getInt(ctx.getString(R.string.achievement_good),ACHIVEMENT_LOCKED);
            mVeryGoodAchievement = pref.getInt(ctx.getString(R.string.achievement_very_good),ACHIVEMENT_LOCKED);
            mFantasticAchievement = pref.getInt(ctx.getString(R.string.achievement_fantastic),ACHIVEMENT_LOCKED);
            mWonderfulAchievement = pref.getInt(ctx.getString(R.string.achievement_wonderful),ACHIVEMENT_LOCKED);
            mGiveupAchivement = pref.getInt(ctx.getString(R.string.achievement_give_up),ACHIVEMENT_LOCKED);
            mScore = bean.getMaxCoins();
            mGameOverTimes = bean.getGameOverTimes();
        }
    }

    /**
     * Created with the activity, so its defaults hold until onCreate calls loadLocal.
     */
    AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();


    /**
     * Copies each file under the sound asset folder into the app files directory under the same
     * name, in 4 KB chunks.
     */
    private void copy2Local() throws IOException {
        String[] fl = getResources().getAssets().list("sound");

        // An empty or null listing means there are no sounds to copy.
        if (fl == null || fl.length == 0) {
            return;
        }

        AssetManager assets = getResources().getAssets();
        for (String filename : fl) {
            InputStream in = assets.open("sound/" + filename);
            // openFileOutput creates or overwrites the file, so each launch copies the assets
            // again.
            FileOutputStream out = openFileOutput(filename, Context.MODE_WORLD_READABLE);
            int DEFAULT_BUFFER_SIZE = 1024 * 4;
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int n = 0;
            // read returns -1 at the end of the asset; only the n bytes read are written, so a
            // short final chunk is copied exactly.
            while (-1 != (n = in.read(buffer))) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        }
    }
}
