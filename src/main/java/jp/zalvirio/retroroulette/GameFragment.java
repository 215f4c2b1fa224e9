/*
 * Runs the roulette game screen: bet buttons stake coins on six slots through RouletteCore, and
 * the start button launches a spin that steps a lamp around 36 ring positions drawn on
 * RouletteView. A 40 ms Timer only posts work to mHandler, so lamp moves, sounds and payout run on
 * the handler's thread, while lockBet is held for the spin and blocks further bets and starts.
 * When the planned steps run out, stopRoulette pays out, updates kakuhen and game-over state and
 * writes coins, lamp position and kakuhen count to the AppBean application object. onResume reads
 * those values back and builds a fresh SoundPool, which onPause releases.
 */
package jp.zalvirio.retroroulette;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class GameFragment extends Fragment implements View.OnClickListener {

	/**
	 * Callbacks to the host: onEnteredScore after a paying spin with the new coin total, and
	 * onEnteredGameOverTimes with the updated stored game-over count.
	 */
	public interface Listener {
		public void onEnteredScore(int score);
		public void onEnteredGameOverTimes(int nGameOver);
	}

	private Button startButton;

	/**
	 * Idle ticks left before the lamp moves again; recomputed from leftStep each time the lamp is
	 * drawn, so the spin slows as it nears its end.
	 */
	private int karaburi;

	private RouletteCore rouletteCore;
	private RouletteView rouletteView;

	private ImageView[] imgNum2;
	private ImageView[] imgNum4;
	private ImageView[] imgNum6;
	private ImageView[] imgNum8;
	private ImageView[] imgNum10;
	private ImageView[] imgNum30;

	private TextView scoreLabel;

	private SoundPool mSoundPool;
	private int pikoSoundId;
	private int betSoundId;
	private int paySoundId;
	private int startSoundId;
	private int bonusSoundId;
	private int bNotPlaySound;

	/**
	 * Lamp moves still to make in the current spin; the spin stops on the tick that takes this
	 * below zero.
	 */
	private int leftStep;

	/**
	 * Index 0..35 into ptLampX/ptLampY of the lit lamp; wraps from 35 to 0 and is saved to AppBean
	 * after each spin.
	 */
	private int oldPosition;

	private int curPos = 0;
	/**
	 * Lamp centres in dip, filled by initLampPoint and converted to pixels only when drawn.
	 */
	private float[] ptLampX;
	private float[] ptLampY;

	// bet field
	private boolean lockBet;
	/**
	 * Set after each spin from whether RouletteCore still has a kakuhen count above zero; drives
	 * the kakuhen overlay.
	 */
	private boolean isKakuhen;
	
	// play sound or not
	private boolean isPlaySound;

	MyTimerTask timerTask = null;
	Timer mTimer = null;
	/**
	 * Bound to the looper of the thread that creates the fragment, which is where every timer
	 * tick's work is run.
	 */
	Handler mHandler = new Handler();

	/**
	 * Must be set before a spin pays out or the game ends, as both paths call it without a null
	 * check.
	 */
	Listener mListener = null;

	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_game, container, false);

		// A new core per view; onResume then loads the saved coins, lamp position and kakuhen
		// count into it.
		rouletteCore = new RouletteCore();
		oldPosition = 0;
		lockBet = false;
		isKakuhen = false;

		// initialize image view
		rouletteView = (RouletteView) v.findViewById(R.id.rouletteView);
		
		// Must run before onResume, which indexes ptLampX/ptLampY with the saved position.
		initLampPoint();

		// start button setup
		startButton = (Button) v.findViewById(R.id.startButton);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// パターンを確定させる
				if (rouletteCore.isBetting()) {
					if (!lockBet) {
						// Number of lamp moves this spin makes; the lamp ends this many positions
						// past oldPosition, wrapping at 36.
						int nPos = rouletteCore.getForwardStep();
						leftStep = nPos;
						// Zero makes the first tick draw the lamp at once.
						karaburi = 0;
						
						lockBet = true;
						// Rebuilds the host's options menu now that isLocked returns true.
						getActivity().invalidateOptionsMenu();
						
						if (isPlaySound) {
							mSoundPool.play(startSoundId, 1.0f, 1.0f, 0, 0, 1);
						}
						
						timerTask = new MyTimerTask();
						// Daemon timer, so it does not keep the process alive; ticks every 40 ms
						// with no initial delay.
						mTimer = new java.util.Timer(true);
						mTimer.schedule(timerTask, 0, 40);
					}
				}
			}
		});

		Button betBtn2 = (Button) v.findViewById(R.id.betButton2);
		Button betBtn4 = (Button) v.findViewById(R.id.betButton4);
		Button betBtn6 = (Button) v.findViewById(R.id.betButton6);
		Button betBtn8 = (Button) v.findViewById(R.id.betButton8);
		Button betBtn10 = (Button) v.findViewById(R.id.betButton10);
		Button betBtn30 = (Button) v.findViewById(R.id.betButton30);

		betBtn2.setOnClickListener(this);
		betBtn4.setOnClickListener(this);
		betBtn6.setOnClickListener(this);
		betBtn8.setOnClickListener(this);
		betBtn10.setOnClickListener(this);
		betBtn30.setOnClickListener(this);

		scoreLabel = (TextView) v.findViewById(R.id.scoreLabel);

		// Lamp

		imgNum2 = new ImageView[4];
		imgNum4 = new ImageView[4];
		imgNum6 = new ImageView[4];
		imgNum8 = new ImageView[4];
		imgNum10 = new ImageView[4];
		imgNum30 = new ImageView[4];

		// Index order matches updateBetLamp: lamp j of a slot lights when that slot holds more
		// than j bets.
		imgNum2[0] = (ImageView) v.findViewById(R.id.num2_1);
		imgNum2[1] = (ImageView) v.findViewById(R.id.num2_2);
		imgNum2[2] = (ImageView) v.findViewById(R.id.num2_3);
		imgNum2[3] = (ImageView) v.findViewById(R.id.num2_4);

		imgNum4[0] = (ImageView) v.findViewById(R.id.num4_1);
		imgNum4[1] = (ImageView) v.findViewById(R.id.num4_2);
		imgNum4[2] = (ImageView) v.findViewById(R.id.num4_3);
		imgNum4[3] = (ImageView) v.findViewById(R.id.num4_4);

		imgNum6[0] = (ImageView) v.findViewById(R.id.num6_1);
		imgNum6[1] = (ImageView) v.findViewById(R.id.num6_2);
		imgNum6[2] = (ImageView) v.findViewById(R.id.num6_3);
		imgNum6[3] = (ImageView) v.findViewById(R.id.num6_4);

		imgNum8[0] = (ImageView) v.findViewById(R.id.num8_1);
		imgNum8[1] = (ImageView) v.findViewById(R.id.num8_2);
		imgNum8[2] = (ImageView) v.findViewById(R.id.num8_3);
		imgNum8[3] = (ImageView) v.findViewById(R.id.num8_4);

		imgNum10[0] = (ImageView) v.findViewById(R.id.num10_1);
		imgNum10[1] = (ImageView) v.findViewById(R.id.num10_2);
		imgNum10[2] = (ImageView) v.findViewById(R.id.num10_3);
		imgNum10[3] = (ImageView) v.findViewById(R.id.num10_4);

		imgNum30[0] = (ImageView) v.findViewById(R.id.num30_1);
		imgNum30[1] = (ImageView) v.findViewById(R.id.num30_2);
		imgNum30[2] = (ImageView) v.findViewById(R.id.num30_3);
		imgNum30[3] = (ImageView) v.findViewById(R.id.num30_4);

		// AdMob
		AdView adView = (AdView) v.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Sound files are read from this directory; the path is joined straight to the file names,
		// so it must end with a separator.
		String basePath = AppBean.getWriteablePath();

		// SoundPool
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		// A new pool on every resume because onPause releases the previous one; at most 5 sounds
		// play at once.
		pikoSoundId = mSoundPool.load(basePath + "roulette.wav", 1);
		betSoundId = mSoundPool.load(basePath + "bet.wav", 1);
		paySoundId = mSoundPool.load(basePath + "pay.wav", 1);
		startSoundId = mSoundPool.load(basePath + "start.wav", 1);
		bonusSoundId = mSoundPool.load(basePath + "jingle_1up.wav", 1);

		// get from AppData
		AppBean bean = (AppBean) getActivity().getApplication();
		int nScoreNum = bean.getCoinNum();
		// A saved count of zero or less, as left after a game over, starts a fresh game instead.
		if (nScoreNum > 0) {
			rouletteCore.setCoinNum(nScoreNum);
		} else {
			rouletteCore.resetGame();
		}
		isPlaySound = bean.isSoundOn();
		// last position
		oldPosition = bean.getLastPosition();
		// Core and lamp both restart from the saved position, so the next spin continues from
		// where the lamp stopped.
		rouletteCore.setCurrentPosition(oldPosition);
		rouletteView.drawLamp(convertFromDipToPixel(ptLampX[oldPosition]), convertFromDipToPixel(ptLampY[oldPosition]));
		// scoreLabel
		setScore(rouletteCore.getCoinNum());
		
		// kakuhen
		int nKakuhen = bean.getKakuhenCount();
		rouletteView.showKakuhenView(nKakuhen > 0);
		rouletteCore.setKakuhenCount(nKakuhen);
	}

	@Override
	public void onPause() {
		super.onPause();

		mSoundPool.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A spin still running when the screen goes away is dropped, so no tick reaches the
		// detached fragment.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Ends a spin from the last timer tick: stops the timer, settles the bet, then refreshes the
	 * screen and saves state; lockBet is cleared only once the payout and game-over check are
	 * done.
	 */
	private void stopRoulette() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;
		timerTask = null;

		AppBean bean = (AppBean) getActivity().getApplication();
		// doPay returns the coins won; zero skips the pay sound, the record update and the
		// listener.
		int nWin = rouletteCore.doPay();
		if (nWin > 0) {
			if (isPlaySound) {
				mSoundPool.play(paySoundId, 1.0f, 1.0f, 0, 0, 1);
			}

			// 最大コイン数は？
			int nMaxCoins = bean.getMaxCoins();
			int nCoins = rouletteCore.getCoinNum();
			// Keeps the highest coin total reached; e.g. a record of 500 and 620 coins after
			// payout stores 620.
			if (nCoins > nMaxCoins) {
				bean.putMaxCoins(rouletteCore.getCoinNum());
			}
			
			mListener.onEnteredScore(rouletteCore.getCoinNum());
		}

		// Kakuhen
		if (rouletteCore.getKakuhenCount() > 0) {

			// The bonus jingle plays only when the count is exactly 10.
			if (rouletteCore.getKakuhenCount() == 10) {
				if (isPlaySound) {
					mSoundPool.play(bonusSoundId, 1.0f, 1.0f, 0, 0, 1);
				}
			}

			isKakuhen = true;
		} else {
			isKakuhen = false;
		}
		rouletteView.showKakuhenView(isKakuhen);

		// GameOver?
		setScore(rouletteCore.getCoinNum());
		// Below 1 coin the game-over dialog opens; the count saved below is then 0 or less, so the
		// next onResume resets the game.
		if (rouletteCore.getCoinNum() < 1) {
			showGameOver();
		}

		lockBet = false;
		getActivity().invalidateOptionsMenu();

		// start button
		startButton.setBackgroundResource(R.drawable.start_off_selector);

		// save to bean
		bean.putCoinNum(rouletteCore.getCoinNum());
		// oldPosition now holds the lamp the spin ended on.
		bean.putLastPosition(oldPosition);
		bean.putKakuhenNum(rouletteCore.getKakuhenCount());

		// betランプを直接点灯/消灯させる。
		updateBetLamp();
	}

	/**
	 * Converts dip to pixels and truncates toward zero: at density 1.5, 154 dip gives 231 and 155
	 * dip gives 232 (232.5 cut).
	 */
	private float convertFromDipToPixel(float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, getResources().getDisplayMetrics());
	}

	/**
	 * Each tick only hands its work to mHandler, so views and game state are touched on the
	 * handler's thread, never on the Timer's own thread.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// これを記載しないとエラーになる。
			mHandler.post(new Runnable() {
				public void run() {
					// The lamp is redrawn only when the idle count has run out; it then becomes 10
					// / leftStep, so with more than 10 steps left it stays 0 and the lamp moves
					// every tick, at 5 left it is 2, and at 0 left it is 10.
					if (karaburi == 0) {
						rouletteView.drawLamp(convertFromDipToPixel(ptLampX[oldPosition]), convertFromDipToPixel(ptLampY[oldPosition]));

						leftStep--;
						if (leftStep > 0) {
							karaburi = 10 / leftStep;
						} else {
							karaburi = 10;
						}

						if (isPlaySound) {
							mSoundPool.play(pikoSoundId, 1.0f, 1.0f, 0, 0, 1);
						}

					} else {
						karaburi--;
					}

					// A lamp with idle count k stays lit for k + 1 ticks: with k = 2 it is drawn
					// on one tick, counted down on the next two and advanced on the last. From N
					// steps the lamp is drawn N + 1 times, and the tick that takes leftStep to -1
					// shows the final lamp and ends the spin without advancing.
					if (leftStep < 0) {
						stopRoulette();
					} else {
						if (karaburi == 0) {
							oldPosition++;
							if (oldPosition > 35) {
								oldPosition = 0;
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 36 lamp centres in dip, index 0 near the top and running clockwise round the ring to index
	 * 35, matching oldPosition's wrap from 35 to 0.
	 */
	private void initLampPoint() {
		ptLampX = new float[36];
		ptLampY = new float[36];
		
		ptLampX[0] = 154;
		ptLampY[0] = 29;
		
		ptLampX[1] = 174;
		ptLampY[1] = 33;
		
		ptLampX[2] = 193;
		ptLampY[2] = 40;
		
		ptLampX[3] = 210;
		ptLampY[3] = 50;
		
		ptLampX[4] = 226;
		ptLampY[4] = 63;
		
		ptLampX[5] = 238;
		ptLampY[5] = 78;
		
		ptLampX[6] = 248;
		ptLampY[6] = 95;
		
		ptLampX[7] = 255;
		ptLampY[7] = 114;
		
		ptLampX[8] = 259;
		ptLampY[8] = 134;
		
		ptLampX[9] = 259;
		ptLampY[9] = 154;
		
		ptLampX[10] = 255;
		ptLampY[10] = 174;
		
		ptLampX[11] = 248;
		ptLampY[11] = 193;
		
		ptLampX[12] = 238;
		ptLampY[12] = 210;
		
		ptLampX[13] = 225;
		ptLampY[13] = 225;
		
		ptLampX[14] = 210;
		ptLampY[14] = 238;
		
		ptLampX[15] = 192;
		ptLampY[15] = 249;
		
		ptLampX[16] = 173;
		ptLampY[16] = 255;
		
		ptLampX[17] = 153;
		ptLampY[17] = 258;
		
		ptLampX[18] = 134;
		ptLampY[18] = 259;
		
		ptLampX[19] = 114;
		ptLampY[19] = 256;
		
		ptLampX[20] = 95;
		ptLampY[20] = 248;
		
		ptLampX[21] = 78;
		ptLampY[21] = 238;
		
		ptLampX[22] = 62;
		ptLampY[22] = 226;
		
		ptLampX[23] = 49;
		ptLampY[23] = 209;
		
		ptLampX[24] = 39;
		ptLampY[24] = 192;
		
		ptLampX[25] = 32;
		ptLampY[25] = 173;
		
		ptLampX[26] = 29;
		ptLampY[26] = 154;
		
		ptLampX[27] = 29;
		ptLampY[27] = 133;
		
		ptLampX[28] = 33;
		ptLampY[28] = 114;
		
		ptLampX[29] = 40;
		ptLampY[29] = 95;
		
		ptLampX[30] = 50;
		ptLampY[30] = 78;
		
		ptLampX[31] = 62;
		ptLampY[31] = 62;
		
		ptLampX[32] = 78;
		ptLampY[32] = 50;
		
		ptLampX[33] = 95;
		ptLampY[33] = 40;
		
		ptLampX[34] = 114;
		ptLampY[34] = 32;
		
		ptLampX[35] = 134;
		ptLampY[35] = 30;
	} 
	
	/**
	 * Maps the six bet buttons to slot indices 0..5 for RouletteCore.doBet and does nothing while
	 * a spin is running. A zero result leaves the screen unchanged; any other result lights the
	 * start button, plays the bet sound and refreshes score and lamps.
	 */
	@Override
	public void onClick(View v) {
		// bet
		if (!lockBet) {
			int nBet;
			switch (v.getId()) {
			case R.id.betButton2:
				nBet = 0;
				break;
			case R.id.betButton4:
				nBet = 1;
				break;
			case R.id.betButton6:
				nBet = 2;
				break;
			case R.id.betButton8:
				nBet = 3;
				break;
			case R.id.betButton10:
				nBet = 4;
				break;
			case R.id.betButton30:
				nBet = 5;
				break;

			default:
				nBet = -1;
			}

			if (nBet != -1) {
				int nResult = rouletteCore.doBet(nBet);
				if (nResult != 0) {
					startButton.setBackgroundResource(R.drawable.start_on_selector);

					if (isPlaySound) {
						mSoundPool.play(betSoundId, 1.0f, 1.0f, 0, 0, 1);
					}

					// スコア変更
					setScore(rouletteCore.getCoinNum());

					// betランプを直接点灯/消灯させる。
					updateBetLamp();
				}
			}
		}
	}

	/**
	 * Redraws all 24 bet lamps from RouletteCore.getBet: in each slot lamp j is lit when the slot
	 * holds more than j bets, so 2 bets light the first two lamps and 4 or more light all four.
	 */
	private void updateBetLamp() {
		for (int i = 0; i <= 5; i++) {
			int nNum = rouletteCore.getBet(i);
			switch (i) {
			case 0:
				imgNum2[0].setImageResource((nNum < 1) ? R.drawable.num2_off
						: R.drawable.num2_on);
				imgNum2[1].setImageResource((nNum < 2) ? R.drawable.num4_off
						: R.drawable.num4_on);
				imgNum2[2].setImageResource((nNum < 3) ? R.drawable.num6_off
						: R.drawable.num6_on);
				imgNum2[3].setImageResource((nNum < 4) ? R.drawable.num8a_off
						: R.drawable.num8a_on);
				break;
			case 1:
				imgNum4[0].setImageResource((nNum < 1) ? R.drawable.num4_off
						: R.drawable.num4_on);
				imgNum4[1].setImageResource((nNum < 2) ? R.drawable.num8b_off
						: R.drawable.num8b_on);
				imgNum4[2].setImageResource((nNum < 3) ? R.drawable.num12_off
						: R.drawable.num12_on);
				imgNum4[3].setImageResource((nNum < 4) ? R.drawable.num16_off
						: R.drawable.num16_on);
				break;
			case 2:
				imgNum6[0].setImageResource((nNum < 1) ? R.drawable.num6_off
						: R.drawable.num6_on);
				imgNum6[1].setImageResource((nNum < 2) ? R.drawable.num12_off
						: R.drawable.num12_on);
				imgNum6[2].setImageResource((nNum < 3) ? R.drawable.num18_off
						: R.drawable.num18_on);
				imgNum6[3].setImageResource((nNum < 4) ? R.drawable.num24_off
						: R.drawable.num24_on);
				break;
			case 3:
				imgNum8[0].setImageResource((nNum < 1) ? R.drawable.num8a_off
						: R.drawable.num8a_on);
				imgNum8[1].setImageResource((nNum < 2) ? R.drawable.num16_off
						: R.drawable.num16_on);
				imgNum8[2].setImageResource((nNum < 3) ? R.drawable.num24_off
						: R.drawable.num24_on);
				imgNum8[3].setImageResource((nNum < 4) ? R.drawable.num32_off
						: R.drawable.num32_on);
				break;
			case 4:
				imgNum10[0].setImageResource((nNum < 1) ? R.drawable.num10_off
						: R.drawable.num10_on);
				imgNum10[1].setImageResource((nNum < 2) ? R.drawable.num20_off
						: R.drawable.num20_on);
				imgNum10[2].setImageResource((nNum < 3) ? R.drawable.num30a_off
						: R.drawable.num30a_on);
				imgNum10[3].setImageResource((nNum < 4) ? R.drawable.num40_off
						: R.drawable.num40_on);
				break;
			case 5:
				imgNum30[0].setImageResource((nNum < 1) ? R.drawable.num30b_off
						: R.drawable.num30b_on);
				imgNum30[1].setImageResource((nNum < 2) ? R.drawable.num60_off
						: R.drawable.num60_on);
				imgNum30[2].setImageResource((nNum < 3) ? R.drawable.num90_off
						: R.drawable.num90_on);
				imgNum30[3].setImageResource((nNum < 4) ? R.drawable.num120_off
						: R.drawable.num120_on);
				break;

			default:

			}
		}
	}

	// スコア変更
	public void setScore(int n) {
		// Zero-pads to eight digits, so 1500 shows as 00001500.
		scoreLabel.setText(String.format("%08d", n));
	}

	// Show GameOver
	public void showGameOver() {
		// GameOverNums
		AppBean bean = (AppBean) getActivity().getApplication();
		// Counts the game over in AppBean and reports the new total before showing a dialog that
		// only OK can close; OK resets the core and refreshes score and bet lamps.
		int gameOverTimes = bean.getGameOverTimes();
		
		gameOverTimes++;
		
		bean.putGameOverTimes(gameOverTimes);
		
		this.mListener.onEnteredGameOverTimes(gameOverTimes);
		
		// show Dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setMessage("Game Over");
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rouletteCore.resetGame();
						setScore(rouletteCore.getCoinNum());
						updateBetLamp();
					}
				});
		alertDialogBuilder.setCancelable(false);
		// Dialogの作成
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void setSound(boolean bSound) {
		// Read on every play call, so a running spin picks up the change on its next tick.
		this.isPlaySound = bSound;
	}

	public boolean isLocked() {
		// True from the start press until stopRoulette has settled the spin.
		return lockBet;
	}
}
