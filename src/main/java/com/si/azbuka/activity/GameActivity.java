/*
 * Hosts several letter-learning exercises on one screen and switches between them by showing or
 * hiding view groups according to the game that ChooseGameUtils reports. _newGame resets the
 * clock, lives and pop-up, then builds the chosen exercise: the default word game in gameGV and
 * answerGV, picking the cell for a shown picture (LEARN_LETTERS), dragging lines between three
 * letter buttons and three pictures (MATCHING), letter tracing in a LetterFragment (FINGER), or
 * fragment lessons shown in mContainer. Player actions in the grid, touch and fragment listeners
 * all end in prepareWon or prepareLose, which share lifeCount, the static clock fields and the two
 * LetterPlayer instances, and open timed dialogs whose buttons call newGame. Lives and the default
 * game's word lists are written in onSaveInstanceState and read back through restoreGame. The
 * banner ad is built in onCreate only while PayChecker reports that not all sounds are bought.
 */
package com.si.azbuka.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.si.azbuka.R;
import com.si.azbuka.adapter.GameAdapter;
import com.si.azbuka.adapter.LetterAdapter;
import com.si.azbuka.adapter.TaskAdapter;
import com.si.azbuka.domain.GameDomain;
import com.si.azbuka.domain.LetterDomain;
import com.si.azbuka.fingerloock.fragment.LetterFragment;
import com.si.azbuka.fingerloock.fragment.LetterFragment.OnLostListener;
import com.si.azbuka.fingerloock.fragment.LetterFragment.OnWinListener;
import com.si.azbuka.fingerloock.parser.AllLetterParser.LetterFileDescriptions;
import com.si.azbuka.fragment.InsertLetterFragment;
import com.si.azbuka.fragment.PhoneticsLessonFragment;
import com.si.azbuka.pay.PayChecker;
import com.si.azbuka.pay.PayChecker.OnSoundPayChangedListener;
import com.si.azbuka.pay.PayChecker.PayEnum;
import com.si.azbuka.pay.PayDialog;
import com.si.azbuka.pay.PayDialog.OnPayDialogCancelListener;
import com.si.azbuka.utils.AnalyticsUtil;
import com.si.azbuka.utils.BadgePrefUtils;
import com.si.azbuka.utils.ChooseGameUtils;
import com.si.azbuka.utils.DrawUtils;
import com.si.azbuka.utils.GenerateBadge;
import com.si.azbuka.utils.LetterPlayer;
import com.si.azbuka.utils.PodskazkaUtils;
import com.si.azbuka.utils.RestoreGameUtils;
import com.si.azbuka.utils.SoundUtils;
import com.si.azbuka.utils.TabletUtils;
import com.si.azbuka.utils.TaskUtils;
import com.si.azbuka.utils.TaskUtils.OnFingerUpdateListener;
import com.si.azbuka.view.DialogTimer;
import com.si.azbuka.view.MyLine;
import com.si.notification.NotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Is the single click listener for the navigation buttons, the six MATCHING buttons, the animal
 * picture and the two arrow views, dispatched by view id in onClick.
 */
public class GameActivity extends FragmentActivity implements OnClickListener {
	private static final String TAG = GameActivity.class.getSimpleName();
	/** TextMessage, ImageButtons, LetterButtons */
	private Button gameQ1Btn;
	/**
	 * Letter buttons of MATCHING; index 0, 1 and 2 of lettersForQuest map to gameQ1Btn, gameQ2Btn
	 * and gameQ3Btn, and the touch listeners read the ids from those positions.
	 */
	private Button gameQ2Btn;
	private Button gameQ3Btn;
	/**
	 * Picture buttons of MATCHING; index 0, 1 and 2 of lettersForAnswer map to gameA1IV, gameA2IV
	 * and gameA3IV in the same way as the letter buttons.
	 */
	private ImageButton gameA1IV;
	private ImageButton gameA2IV;
	private ImageButton gameA3IV;
	private ImageView gameAnimalIV;
	/**
	 * prepareLose hides life1IV at the first loss and life2IV at the second, so the two icons show
	 * lifeCount values 2, 1 and 0.
	 */
	private ImageView life1IV;
	private ImageView life2IV;
	/**
	 * Pop-up panel filled by PodskazkaUtils.showPodskazka; most touches and clicks set it to GONE
	 * first, and a click on gameAnimalIV toggles it.
	 */
	private RelativeLayout podskazkaRL = null;
	private RelativeLayout wordAnimGameRL;
	/**
	 * Row handed to each LetterFragment through setErrorRadioButtons; it is cleared and hidden at
	 * the start of each round and each new finger file.
	 */
	private LinearLayout mErrorsRG;
	/** GridView */
	private GridView gameGV;
	/**
	 * Holds a TaskAdapter in LEARN_LETTERS and in the default word game; its item clicks are
	 * handled per game in onCreate.
	 */
	private GridView answerGV;
	/** Layouts */
	private LinearLayout fingerContainer;
	private LinearLayout llForGameGV;
	/**
	 * Holds the banner; its height is subtracted from screen y values in drawAnswer, and
	 * onSoundPayChangedListener empties it.
	 */
	private RelativeLayout bannerRL;
	/** Variables */
	private static final int POINT_100 = R.drawable.pointer_big22;
	/**
	 * Pointer drawables for three sizes, passed to each LetterFragment under the keys imageID100,
	 * imageID50 and imageID0.
	 */
	private static final int POINT_50 = R.drawable.pointer_middle22;
	private static final int POINT_0 = R.drawable.pointer_small22;

	/**
	 * Per-id record built by generateLearnLettersGame: mPos is the index of the first occurrence
	 * of that id in the task list and mCount how often the id appears.
	 */
	private class LetterInfo {
		public int mPos;
		public int mCount;

		public LetterInfo(int pos, int count) {
			mPos = pos;
			mCount = count;
		}
	};

	/** AdMob Banners */
	private PublisherAdView mAdView;
	/**
	 * Frame for the phonetics and insert-letter fragments; _newGame hides it before the per-game
	 * branch and only those two lesson branches show it again.
	 */
	private FrameLayout mContainer;
	private ProgressDialog progDialog;

	/**
	 * Intent extra; on a fresh launch without a saved bundle, onCreate starts a round with the
	 * instruction sound only when this flag is true.
	 */
	public static final String TAG_HAS_GAME_NUM = "has_game_num";

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsUtil.sendScreen(this);
	}

	/**
	 * Rechecks badges when either social award flag is set; the banner is resumed only under the
	 * same purchase check that onCreate uses to build mAdView.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (BadgePrefUtils.isSocialVKAward(this)
				|| BadgePrefUtils.isSocialFBAward(this)) {
			GenerateBadge.checkForBadge(this);
		}
		if (!PayChecker.isBuyAllSounds()) {
			mAdView.resume();
		}

	}

	/**
	 * Cancels whatever NotificationManager has pending, so the delayed check from showNotification
	 * does not outlive the visible screen; the banner pauses under the purchase check.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		NotificationManager.getInstance().cancel();
		if (!PayChecker.isBuyAllSounds()) {
			mAdView.pause();
		}
	}

	/**
	 * Releases both sound players when the screen stops, through stopMusic.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		stopMusic();
	}

	/**
	 * PayChecker gets the first chance at every result; only results it does not consume reach the
	 * default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!PayChecker.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Only lifeCount, mLettersTask and mLettersAnswers survive recreation; the MATCHING lists,
	 * answersHM and the clock are rebuilt by restoreGame, and CURR_POS is recomputed by skipping
	 * letters already marked as task in the restored word.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		RestoreGameUtils.setLifeCount(outState, lifeCount);
		RestoreGameUtils.setListLettersTask_forLearnWords(outState, mLettersTask);
		RestoreGameUtils.setListLettersAnswers_forLearnWords(outState, mLettersAnswers);
	}

	/**
	 * controller animates gameGV and wordAnimGameRL, controllerTask animates answerGV each time a
	 * new adapter is set there.
	 */
	private LayoutAnimationController controller;
	private LayoutAnimationController controllerTask;

	/**
	 * Wires every view and listener before any round exists; a round starts here either from the
	 * saved bundle through restoreGame or, on a fresh launch, only when the intent carries
	 * TAG_HAS_GAME_NUM true.
	 */
	@Override
	public void onCreate(Bundle state) {
		// check whether the app is debuggable
		isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		super.onCreate(state);

		setContentView(R.layout.game_screen);

		// A failure to connect PayChecker is only printed; the screen is still built, and later
		// purchase checks run against whatever state PayChecker holds.
		try {
			PayChecker.connect(this, onSoundPayChangedListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "isSilentMode=" + SoundUtils.isSilentMode(this));

		mContainer = (FrameLayout) findViewById(R.id.flContainer);
		
		// animation
		controller = AnimationUtils.loadLayoutAnimation(this,
				R.anim.layout_anim);
		controllerTask = AnimationUtils.loadLayoutAnimation(this,
				R.anim.layout_anim_task);

		/** Buttons */
		gameQ1Btn = (Button) findViewById(R.id.gameQ1Btn);
		// moveTouch follows drags that start on a letter button; its onTouch returns false, so a
		// plain tap still reaches onClick and plays the letter sound.
		gameQ1Btn.setOnTouchListener(moveTouch);
		gameQ1Btn.setOnClickListener(this);
		gameQ2Btn = (Button) findViewById(R.id.gameQ2Btn);
		gameQ2Btn.setOnTouchListener(moveTouch);
		gameQ2Btn.setOnClickListener(this);
		gameQ3Btn = (Button) findViewById(R.id.gameQ3Btn);
		gameQ3Btn.setOnTouchListener(moveTouch);
		gameQ3Btn.setOnClickListener(this);

		/** ImageViews */
		gameA1IV = (ImageButton) findViewById(R.id.gameA1IV);
		// The reverse listener follows drags that start on a picture and end on a letter button.
		gameA1IV.setOnTouchListener(moveInverseTouch);
		gameA1IV.setOnClickListener(this);
		gameA2IV = (ImageButton) findViewById(R.id.gameA2IV);
		gameA2IV.setOnTouchListener(moveInverseTouch);
		gameA2IV.setOnClickListener(this);
		gameA3IV = (ImageButton) findViewById(R.id.gameA3IV);
		gameA3IV.setOnTouchListener(moveInverseTouch);
		gameA3IV.setOnClickListener(this);

		// lives
		life1IV = (ImageView) findViewById(R.id.life1IV);
		life2IV = (ImageView) findViewById(R.id.life2IV);

		wordAnimGameRL = (RelativeLayout) findViewById(R.id.wordAnimGameRL);
		bannerRL = (RelativeLayout) findViewById(R.id.mainRL);
		// The banner exists only while not all sounds are bought; onResume and onPause repeat this
		// check before touching mAdView, and onDestroy calls it inside a try block.
		if (!PayChecker.isBuyAllSounds()) {
			// Create the PublisherAdView and set the ad unit id and ad sizes
			// programmatically.
			mAdView = new PublisherAdView(this);
			mAdView.setAdUnitId(getResources()
					.getString(R.string.my_admob_publisher_id));
			mAdView.setAdSizes(AdSize.BANNER);
			bannerRL.addView(mAdView);
			mAdView.loadAd(new PublisherAdRequest.Builder().build());
		}

		/** ImageView_LEFT and RIGHT */
		int[] imageViewsIds = { R.id.ivLeft, R.id.ivRight };
		// ivLeft and ivRight may be absent from the layout, hence the null check; a long press on
		// either opens the list of letter files from showLetterDialog.
		for (int id : imageViewsIds) {
			final View ivView = findViewById(id);
			if (ivView != null) {
				ivView.setOnClickListener(this);

				ivView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showLetterDialog();
						return true;
					}

				});
			}
		}

		// finger lesson
		fingerContainer = (LinearLayout) findViewById(R.id.llFingerContainer);
		// save information for all letter files
		TaskUtils.loadAndSaveListOfLetters(this, new OnFingerUpdateListener() {

			// Runs once TaskUtils has stored the list of letter files: the finger lesson jumps to
			// the first file and the left arrow state is refreshed.
			@Override
			public void onUpdateFinger() {
				generateLessonFinger(TaskUtils
						.getFirstFileForLetter(GameActivity.this));
				checkLeftRightArrowEnable();
			}
		});

		/** GridViews */
		gameAnimalIV = (ImageView) findViewById(R.id.gameAnimalIV);
		// A click on the picture toggles the pop-up and plays the shown letter's sounds, see
		// onClick.
		gameAnimalIV.setOnClickListener(this);
		llForGameGV = (LinearLayout) findViewById(R.id.llForGameGV);
		gameGV = (GridView) findViewById(R.id.gameGV);
		answerGV = (GridView) findViewById(R.id.answerGV);

		// timeTV is static so the static timeHandler can write to it; each onCreate points it at
		// the current screen's view.
		timeTV = (TextView) findViewById(R.id.timeTV);
		podskazkaRL = (RelativeLayout) findViewById(R.id.podskazkaRL);
		mErrorsRG = (LinearLayout) findViewById(R.id.errorsRG);

		findViewById(R.id.newGameBtn).setOnClickListener(this);
		findViewById(R.id.selectGameBtn).setOnClickListener(this);
		findViewById(R.id.lettersBtn).setOnClickListener(this);
		findViewById(R.id.badgesBtn).setOnClickListener(this);

		// if tablet
		if (TabletUtils.isTabletDevice(this)) {
			// On tablets the letter grid gets 6 columns and the task row 11.
			gameGV.setNumColumns(6);
			answerGV.setNumColumns(11);
		}

		// Default word game: the player taps letters in gameGV in word order. A tap counts only
		// when the letter is unchecked, the letter adapter is not animating and the word is
		// unfinished; a matching id marks both the letter and the task cell and moves CURR_POS on,
		// and the last letter waits 1000 ms before prepareWon. Example: for a four-letter word the
		// fourth correct tap makes CURR_POS 4, equal to getCount, so the win is posted instead of
		// the next-letter sound.
		gameGV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				podskazkaRL.setVisibility(View.GONE);
				// Stored before the tap is validated, so it holds the last tapped cell even when
				// the tap is ignored.
				SELECTED_POS = position;
				LetterDomain ld = (LetterDomain) adapter.getAdapter().getItem(
						position);
				if (!ld.isChecked() && !letterAdapter.isAnimating()
						&& CURR_POS < taskAdapter.getCount())
					if (taskAdapter.getItem(CURR_POS).getId() == ld.getId()) {
						// good letter
						ld.setChecked(true);
						letterAdapter.notifyDataSetChanged();
						taskAdapter.getItem(CURR_POS).setTask(true);
						taskAdapter.notifyDataSetChanged();

						CURR_POS++;

						if (CURR_POS == taskAdapter.getCount()) {
							// praise
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									prepareWon();
								}
							}, 1000);
						} else {
							playOnLPPlayer(mSPlayerSuccLetter);
						}
					} else {

						// A wrong letter costs a life and then plays the tapped letter's own
						// sounds, so the player hears what was chosen.
						prepareLose();

						if (ld != null) {
							String sLetterPath = ld.getSound_letter(GameActivity.this);
							String sImagePath = ld.getSound_animal(GameActivity.this);

							playOnLPPlayer(sLetterPath, sImagePath);
						}
					}
			}
		});

		// touchCoord records the x of each press on answerGV, which the item click below hands to
		// PodskazkaUtils to place the pop-up.
		answerGV.setOnTouchListener(touchCoord);
		// The same grid means different things per game: in LEARN_WORDS a tap only shows the
		// pop-up and plays the sounds, in LEARN_LETTERS it is the answer to the shown picture;
		// other games leave it alone.
		answerGV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View gameView,
					int position, long id) {
				String sLetterPath = null;
				String sImagePath = null;
				ChooseGameUtils.Game g = ChooseGameUtils.getGame(GameActivity.this);
				switch (g) {
				case LEARN_WORDS:
					LetterDomain ld = (LetterDomain) adapter.getAdapter()
							.getItem(position);

					PodskazkaUtils.showPodskazka(GameActivity.this, x1, podskazkaRL, ld);

					if (ld != null) {
						sLetterPath = ld.getSound_letter(GameActivity.this);
						sImagePath = ld.getSound_animal(GameActivity.this);
						playOnLPPlayer(sLetterPath, sImagePath);
					}
					break;
				case LEARN_LETTERS:
					LetterDomain ld1 = taskAdapter.getItem(position);
					if (ld1 != null) {
						ld1.setTask(true);
						taskAdapter.notifyDataSetChanged();
						// ID_GAME_ANIMAL is the id picked by generateLearnLettersGame, which
						// occurs exactly once in the list, so only one cell can win; CURR_POS is
						// set to that cell's index before prepareWon.
						if (ld1.getId() == ID_GAME_ANIMAL) {
							CURR_POS = position;
							taskAdapter.notifyDataSetChanged();
							prepareWon();
						} else {
							// Each wrong cell is still marked as task, so it stays marked in the
							// grid while the tapped letter's sounds play.
							prepareLose();
							if (ld1 != null) {
								sLetterPath = ld1.getSound_letter(GameActivity.this);
								sImagePath = ld1.getSound_animal(GameActivity.this);

								playOnLPPlayer(sLetterPath, sImagePath);
							}

						}
					}
					break;
				default:
					break;
				}
			}
		});

		// get Action
		Intent i = getIntent();
		// A saved bundle takes precedence over the intent; when neither starts a round, the views
		// keep their layout state until a button calls newGame.
		if (state != null) {
			restoreGame(state);
		} else if (i != null) {
			boolean hasGameNum = i.getBooleanExtra(TAG_HAS_GAME_NUM, false);
			if (hasGameNum) {
				newGame(true);
			}

		}
	}

	/***************************************************/
	// анимация времени игры
	private static TextView timeTV;
	/**
	 * Time of the current round's start in milliseconds, reset by _newGame and used by the clock
	 * display and by prepareWon to store the round's speed.
	 */
	private static long startTime;
	private static boolean isDebuggable;
	/**
	 * Set true by prepareWon and by the last life loss to freeze the shown time; _newGame sets it
	 * back to false.
	 */
	private static boolean notUpdTime;
	/**
	 * Formats the elapsed milliseconds as mm:ss. Example: 75,000 ms shows 01:15. The pattern has
	 * no hour field, so 3,675,000 ms (one hour, one minute, fifteen seconds) also shows 01:15.
	 */
	private static final Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!notUpdTime) {
				Date date = new Date(System.currentTimeMillis() - startTime);
				SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
				// The elapsed time is a duration, so no zone offset may shift it.
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				timeTV.setText(sdf.format(date));
			}
		}
	};
	/**
	 * Sends one redraw message and reposts itself on timeHandler every 1000 ms; the first run
	 * happens on the thread that _newGame starts, later runs on the thread of timeHandler's
	 * looper.
	 */
	private Runnable timeCallRunnable = new Runnable() {
		@Override
		public void run() {
			timeHandler.sendEmptyMessage(0); // рисуем время
			timeHandler.postDelayed(timeCallRunnable, 1000);
		}
	};

	/**
	 * Removing the callbacks ends the clock chain; PayChecker.disconnect and mAdView.destroy share
	 * one try block, so an exception in the first skips the second.
	 */
	@Override
	protected void onDestroy() {
		timeHandler.removeCallbacks(timeCallRunnable);
		try {
			PayChecker.disconnect(this);
			mAdView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
	
	/***************************************************/
	/** Variables */
	private List<LetterDomain> lettersForQuest;
	/**
	 * In MATCHING both lists hold the same three letters in independent shuffles; a pair is
	 * correct when the ids at the dragged positions are equal.
	 */
	private List<LetterDomain> lettersForAnswer;
	public static int SELECTED_POS;
	private LetterAdapter letterAdapter;
	private TaskAdapter taskAdapter;
	/**
	 * Lives left in the round: newGame sets 2, prepareLose decrements and reacts at 1 and 0, and
	 * the arrow views set it back to 2.
	 */
	private int lifeCount = 2;
	/**
	 * Built lazily on the first sound and reused; mErrorPlayer is a separate instance for the
	 * wrong-answer sound of prepareLose, so callers can play letter sounds on mLPPlayer right
	 * after a loss.
	 */
	private LetterPlayer mLPPlayer = null;
	private LetterPlayer mErrorPlayer = null;
	/**
	 * Sound names passed to LetterPlayer for round start, correct step, win and loss.
	 */
	private String mSPlayerStart = "start";
	private String mSPlayerSuccLetter = "next";
	private String mSPlayerWin = "applause";
	private String mSPlayerLost = "lost";

	/**
	 * In LEARN_LETTERS it starts at -1 and becomes the tapped index on a win; in the default game
	 * see the comment in _newGame.
	 */
	public static int CURR_POS;
	/**
	 * Passed to LetterFragment as level; no code here changes it from 0.
	 */
	private int mLevelfor4Lesson = 0;

	/**
	 * Letter shown in gameAnimalIV for LEARN_LETTERS; its id also keeps generateLearnLettersGame
	 * from picking the same letter twice in a row.
	 */
	private LetterDomain letterGameAnimal = null;
	private int ID_GAME_ANIMAL = 0;
	/**
	 * Keys are ids of correctly matched MATCHING letters and the values are unused zeros;
	 * repeating a correct pair reuses its key, so size counts distinct matches and 3 means the
	 * round is won.
	 */
	private HashMap<Integer, Integer> answersHM = new HashMap<Integer, Integer>();
	private Random mRandom = new Random();
	private List<LetterDomain> mHiddenLetters;
	private List<LetterDomain> mLettersForInsertion;
	/**
	 * Word of the default and INSERT_LETTER games; saved on recreation and returned by getWord.
	 */
	private ArrayList<LetterDomain> mLettersTask = null;
	private ArrayList<LetterDomain> mLettersAnswers = null;

	/**
	 * Freezes the clock, plays a random praise then applause, and shows the win dialog, which
	 * reads timeTV before it can change. Three badge counters each grow by one and the round time
	 * is stored in whole seconds before badges are rechecked. Example: a win 83,400 ms after
	 * startTime stores 83.
	 */
	public void prepareWon() {
		notUpdTime = true;

		playOnLPPlayer(SoundUtils.getPraiceRnd(), mSPlayerWin);

		winGameDialog();
		// save success top to prefs
		BadgePrefUtils.saveSuccTop10WordCount(GameActivity.this, BadgePrefUtils.getSuccTop10WordCount(GameActivity.this) + 1);
		BadgePrefUtils.saveSuccTop55WordCount(GameActivity.this, BadgePrefUtils.getSuccTop55WordCount(GameActivity.this) + 1);
		BadgePrefUtils.saveSuccTop105WordCount(GameActivity.this, BadgePrefUtils.getSuccTop105WordCount(GameActivity.this) + 1);
		// save time in seconds
		BadgePrefUtils.saveCurrentSpeed(GameActivity.this,
				(int) ((System.currentTimeMillis() - startTime) / 1000));

		GenerateBadge.checkForBadge(GameActivity.this);
	}

	/**
	 * Each call removes one life. At 1 it plays the error sound, adding a random wrong-answer
	 * sound only in FINGER and MATCHING, hides life1IV and shows a dialog; at 0 it plays the lost
	 * sound, hides life2IV, freezes the clock and shows the lost dialog. Further calls below 0
	 * match neither branch.
	 */
	public void prepareLose() {
		lifeCount--;
		if (lifeCount == 1) {
			playOnErrorPlayer("wrong_base", (ChooseGameUtils.Game.FINGER == ChooseGameUtils.getGame(this) 
			|| ChooseGameUtils.Game.MATCHING == ChooseGameUtils.getGame(this)) ? 
					SoundUtils.getWrongRnd() : null);
			life1IV.setVisibility(View.INVISIBLE);
			minusLifeDialog();
			// replayGame passes recover true, so the FINGER branch of _newGame reloads the current
			// letter file instead of advancing, and the clock restarts from zero.
			if (ChooseGameUtils.Game.FINGER == ChooseGameUtils.getGame(this)) {
				// restart the current letter from the beginning
				replayGame(false);
			}
		}
		if (lifeCount == 0) {
			// lost
			playOnLPPlayer(mSPlayerLost);

			life2IV.setVisibility(View.INVISIBLE);
			// notify timer
			notUpdTime = true;

			lostGameDialog();
		}

	}

	/*************************************************************************************/
	private int xx = 0, yy = 0;
	/**
	 * Index 0 to 2 of the letter button where the current drag began; TOUCHED_INV_POS is the same
	 * for a drag that began on a picture, and drawAnswer reads both.
	 */
	private int TOUCHED_POS = 0;
	private int TOUCHED_INV_POS = 0;
	/**
	 * x of the last press on answerGV, relative to that view; both grid pop-ups and the animal
	 * picture pop-up are placed with it.
	 */
	private int x1;
	/********************************************************************************/
	private View.OnTouchListener moveTouch = new View.OnTouchListener() {
		// DOWN highlights the touched letter button and records TOUCHED_POS; MOVE highlights
		// whichever picture DrawUtils finds under the raw screen point and resets the others.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// remove PODSKAZKA
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				podskazkaRL.setVisibility(View.GONE);

				if (v.getId() == R.id.gameQ1Btn) {
					gameQ1Btn.setBackgroundResource(R.drawable.blue_flower_light);
					TOUCHED_POS = 0;
				} else if (v.getId() == R.id.gameQ2Btn) {
					gameQ2Btn.setBackgroundResource(R.drawable.blue_flower_light);
					TOUCHED_POS = 1;
				} else if (v.getId() == R.id.gameQ3Btn) {
					gameQ3Btn.setBackgroundResource(R.drawable.blue_flower_light);
					TOUCHED_POS = 2;
				}
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				xx = (int) event.getRawX();
				yy = (int) event.getRawY();
				// QN
				if (DrawUtils.isPointInsideView(xx, yy, gameA1IV)) {
					gameA1IV.setBackgroundResource(R.drawable.blue_flower_light);
				} else {
					gameA1IV.setBackgroundResource(R.drawable.blue_flower);
				}
				if (DrawUtils.isPointInsideView(xx, yy, gameA2IV)) {
					gameA2IV.setBackgroundResource(R.drawable.blue_flower_light);
				} else {
					gameA2IV.setBackgroundResource(R.drawable.blue_flower);
				}
				if (DrawUtils.isPointInsideView(xx, yy, gameA3IV)) {
					gameA3IV.setBackgroundResource(R.drawable.blue_flower_light);
				} else {
					gameA3IV.setBackgroundResource(R.drawable.blue_flower);
				}

			}
			// On release over a picture, a matching id records the letter in answersHM, draws a
			// green line and checks for the win; a mismatch costs a life and draws a red line.
			// Releasing outside all three pictures only resets the highlights, which are reset in
			// every case, and any exception starts a fresh round.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				xx = (int) event.getRawX();
				yy = (int) event.getRawY();
				try {
					MyLine ml = (MyLine) findViewById(R.id.myLineView);
					if (DrawUtils.isPointInsideView(xx, yy, gameA1IV)) {
						if (lettersForAnswer.get(0).getId() == lettersForQuest
								.get(TOUCHED_POS).getId()) {
							answersHM.put(lettersForAnswer.get(0).getId(), 0);
							drawAnswer(ml, gameA1IV, Color.GREEN, false);
							checkWonWordAnimalGame();
						} else {
							prepareLose();
							drawAnswer(ml, gameA1IV, Color.RED, false);
						}
					} else if (DrawUtils.isPointInsideView(xx, yy, gameA2IV)) {
						if (lettersForAnswer.get(1).getId() == lettersForQuest
								.get(TOUCHED_POS).getId()) {
							answersHM.put(lettersForAnswer.get(1).getId(), 0);
							drawAnswer(ml, gameA2IV, Color.GREEN, false);
							checkWonWordAnimalGame();
						} else {
							prepareLose();
							drawAnswer(ml, gameA2IV, Color.RED, false);
						}
					} else if (DrawUtils.isPointInsideView(xx, yy, gameA3IV)) {
						if (lettersForAnswer.get(2).getId() == lettersForQuest
								.get(TOUCHED_POS).getId()) {
							answersHM.put(lettersForAnswer.get(2).getId(), 0);
							drawAnswer(ml, gameA3IV, Color.GREEN, false);
							checkWonWordAnimalGame();
						} else {
							prepareLose();
							drawAnswer(ml, gameA3IV, Color.RED, false);
						}
					}
				} catch (Exception e) {
					Log.e("Error touch", e.getMessage(), e);
					newGame(false);
				}
				gameQ1Btn.setBackgroundResource(R.drawable.blue_flower);
				gameQ2Btn.setBackgroundResource(R.drawable.blue_flower);
				gameQ3Btn.setBackgroundResource(R.drawable.blue_flower);
				gameA1IV.setBackgroundResource(R.drawable.blue_flower);
				gameA2IV.setBackgroundResource(R.drawable.blue_flower);
				gameA3IV.setBackgroundResource(R.drawable.blue_flower);
			}
			return false;
		}
	};

	/**
	 * Touches that no child view consumed also hide the pop-up.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// remove POP-UP window PODSKAZKA
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			podskazkaRL.setVisibility(View.GONE);
		}
		return super.onTouchEvent(event);
	}

	private View.OnTouchListener moveInverseTouch = new View.OnTouchListener() {
		// Mirror of moveTouch for drags from a picture: DOWN records TOUCHED_INV_POS, MOVE
		// highlights the letter button under the finger.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// remove PODSKAZKA
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				podskazkaRL.setVisibility(View.GONE);

				if (v.getId() == R.id.gameA1IV) {
					TOUCHED_INV_POS = 0;
					gameA1IV.setBackgroundResource(R.drawable.blue_flower_light);
				} else if (v.getId() == R.id.gameA2IV) {
					TOUCHED_INV_POS = 1;
					gameA2IV.setBackgroundResource(R.drawable.blue_flower_light);
				} else if (v.getId() == R.id.gameA3IV) {
					TOUCHED_INV_POS = 2;
					gameA3IV.setBackgroundResource(R.drawable.blue_flower_light);
				}
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				xx = (int) event.getRawX();
				yy = (int) event.getRawY();
				// QN
				if (DrawUtils.isPointInsideView(xx, yy, gameQ1Btn)) {
					gameQ1Btn.setBackgroundResource(R.drawable.blue_flower_light);
				} else {
					gameQ1Btn.setBackgroundResource(R.drawable.blue_flower);
				}
				if (DrawUtils.isPointInsideView(xx, yy, gameQ2Btn)) {
					gameQ2Btn.setBackgroundResource(R.drawable.blue_flower_light);
				} else {
					gameQ2Btn.setBackgroundResource(R.drawable.blue_flower);
				}
				if (DrawUtils.isPointInsideView(xx, yy, gameQ3Btn)) {
					gameQ3Btn.setBackgroundResource(R.drawable.blue_flower_light);
				} else {
					gameQ3Btn.setBackgroundResource(R.drawable.blue_flower);
				}
			}
			// Same decision as moveTouch with the roles swapped; drawAnswer gets invers true, so
			// the line starts at the picture chosen by TOUCHED_INV_POS.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				xx = (int) event.getRawX();
				yy = (int) event.getRawY();
				try {
					MyLine ml = (MyLine) findViewById(R.id.myLineView);
					if (DrawUtils.isPointInsideView(xx, yy, gameQ1Btn)) {
						if (lettersForQuest.get(0).getId() == lettersForAnswer
								.get(TOUCHED_INV_POS).getId()) {
							answersHM.put(lettersForQuest.get(0).getId(), 0);
							drawAnswer(ml, gameQ1Btn, Color.GREEN, true);
							checkWonWordAnimalGame();
						} else {
							prepareLose();
							drawAnswer(ml, gameQ1Btn, Color.RED, true);
						}
					} else if (DrawUtils.isPointInsideView(xx, yy, gameQ2Btn)) {
						if (lettersForQuest.get(1).getId() == lettersForAnswer
								.get(TOUCHED_INV_POS).getId()) {
							answersHM.put(lettersForQuest.get(1).getId(), 0);
							drawAnswer(ml, gameQ2Btn, Color.GREEN, true);
							checkWonWordAnimalGame();
						} else {
							prepareLose();
							drawAnswer(ml, gameQ2Btn, Color.RED, true);
						}
					} else if (DrawUtils.isPointInsideView(xx, yy, gameQ3Btn)) {
						if (lettersForQuest.get(2).getId() == lettersForAnswer
								.get(TOUCHED_INV_POS).getId()) {
							answersHM.put(lettersForQuest.get(2).getId(), 0);
							drawAnswer(ml, gameQ3Btn, Color.GREEN, true);
							checkWonWordAnimalGame();
						} else {
							prepareLose();
							drawAnswer(ml, gameQ3Btn, Color.RED, true);
						}
					}
				} catch (Exception e) {
					Log.e("Error touch 2", e.getMessage(), e);
					newGame(false);
				}
				gameQ1Btn.setBackgroundResource(R.drawable.blue_flower);
				gameQ2Btn.setBackgroundResource(R.drawable.blue_flower);
				gameQ3Btn.setBackgroundResource(R.drawable.blue_flower);
				gameA1IV.setBackgroundResource(R.drawable.blue_flower);
				gameA2IV.setBackgroundResource(R.drawable.blue_flower);
				gameA3IV.setBackgroundResource(R.drawable.blue_flower);
			}
			return false;
		}

	};
	/**
	 * Uses getX, relative to answerGV, not the screen; returning false leaves the item click to
	 * run afterwards.
	 */
	private View.OnTouchListener touchCoord = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				podskazkaRL.setVisibility(View.GONE);
				x1 = (int) event.getX();
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newGameBtn:
			podskazkaRL.setVisibility(View.GONE);
			newGame(false);
			break;
		case R.id.selectGameBtn:
			// Plays the next sound as a click cue before opening the game chooser.
			playOnLPPlayer(mSPlayerSuccLetter);
			podskazkaRL.setVisibility(View.GONE);
			showGameDialog();
			break;
		case R.id.lettersBtn:
			podskazkaRL.setVisibility(View.GONE);
			playOnLPPlayer(mSPlayerSuccLetter);
			Intent lettersIntent = new Intent(v.getContext(),
					LettersGridActivity.class);
			startActivity(lettersIntent);
			break;
		case R.id.badgesBtn:
			podskazkaRL.setVisibility(View.GONE);
			playOnLPPlayer(mSPlayerSuccLetter);
			Intent badeIntent = new Intent(v.getContext(),
					BadgesActivity.class);
			badeIntent.putExtra("CURR_BADGE", 0);
			startActivity(badeIntent);
			break;
		// Taps on letter buttons only play sounds; scoring in MATCHING happens in the touch
		// listeners on release.
		case R.id.gameQ1Btn:
			onGameQnBtn(lettersForQuest.get(0));
			break;
		case R.id.gameQ2Btn:
			onGameQnBtn(lettersForQuest.get(1));
			break;
		case R.id.gameQ3Btn:
			onGameQnBtn(lettersForQuest.get(2));
			break;
		case R.id.gameAnimalIV:
			// The picture toggles the pop-up: shown only from GONE, together with the letter's
			// sounds, otherwise hidden.
			if (podskazkaRL.getVisibility() == View.GONE) {
				PodskazkaUtils.showPodskazka(this, x1, podskazkaRL, letterGameAnimal);

				if (letterGameAnimal != null) {
					String sLetterPath = letterGameAnimal.getSound_letter(this);
					String sImagePath = letterGameAnimal.getSound_animal(this);
					playOnLPPlayer(sLetterPath, sImagePath);

				}
			} else {
				podskazkaRL.setVisibility(View.GONE);
			}
			break;
		case R.id.gameA1IV:
			onGameAnIV(lettersForAnswer.get(0));
			break;
		case R.id.gameA2IV:
			onGameAnIV(lettersForAnswer.get(1));
			break;
		case R.id.gameA3IV:
			onGameAnIV(lettersForAnswer.get(2));
			break;
		// Both arrows stop sound and give back two lives before switching the finger file; the
		// clock keeps running from the round's start.
		case R.id.ivLeft:
			stopMusic();
			lifeCount = 2;
			life1IV.setVisibility(View.VISIBLE);
			life2IV.setVisibility(View.VISIBLE);
			generateLessonFinger(TaskUtils.getPreviousFileForLetter(this));
			checkLeftRightArrowEnable();
			break;
		case R.id.ivRight:
			stopMusic();
			lifeCount = 2;
			life1IV.setVisibility(View.VISIBLE);
			life2IV.setVisibility(View.VISIBLE);

			// Without the full purchase the right arrow reaches only files with index below 5:
			// from index 3 the next file is 4 and loads, from index 4 the pay dialog opens.
			// Cancelling it returns to the first file after 250 ms, posted back with runOnUiThread
			// because Timer tasks run on the Timer's own thread.
			if (PayChecker.isBuyAllSounds() || !(PayChecker.isBuyAllSounds()) && (TaskUtils
					.getCurrentFileIndex(this) + 1) < 5) {
				generateLessonFinger(TaskUtils.getNextFileForLetter(this));
				checkLeftRightArrowEnable();
			} else {
				showPayDialog(new OnPayDialogCancelListener() {

					@Override
					public void onPayDialogCanced() {
						Timer t = new Timer();
						t.schedule(new TimerTask() {

							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										generateLessonFinger(TaskUtils
												.getFirstFileForLetter(GameActivity.this));
										checkLeftRightArrowEnable();
									}
								});
							}
						}, 250);
					}
				});
			}
			break;
		}
	}

	/**
	 * Plays the letter sound followed by the picture sound for a tapped letter button; a null
	 * letter plays nothing.
	 */
	private void onGameQnBtn(LetterDomain ld) {
		if (ld != null) {
			final String sLetterPath = ld.getSound_letter(this);
			final String sImagePath = ld.getSound_animal(this);
			playOnLPPlayer(sLetterPath, sImagePath);
		}
	}

	/**
	 * Acts only once lettersForAnswer holds three letters. When the animal sound path contains
	 * icon_ only the letter sound plays, otherwise the picture sound is passed first and the
	 * letter second.
	 */
	private void onGameAnIV(LetterDomain ld) {
		podskazkaRL.setVisibility(View.GONE);
		if (lettersForAnswer.size() >= 3) {

			PodskazkaUtils.showPodskazka(this, x1, podskazkaRL, ld);

			if (ld != null) {
				final String sLetterPath = ld.getSound_letter(this);
				final String sImagePath = ld.getSound_animal(this);
				if (sImagePath.contains("icon_"))
					playOnLPPlayer(sLetterPath);
				else
					playOnLPPlayer(sImagePath, sLetterPath);
			}
		}
	}
	
	/**
	 * The one-argument path builds the player with the sound but calls play only on an existing
	 * player, while the two-argument path calls play right after building.
	 */
	private void playOnLPPlayer(String letter) {
		if (mLPPlayer == null) {
			mLPPlayer = new LetterPlayer(this, letter);
		} else {
			mLPPlayer.play(letter);
		}
	}

	private void playOnLPPlayer(String letter, String imagePath) {
		if (mLPPlayer == null) {
			mLPPlayer = new LetterPlayer(this, letter, imagePath);
			mLPPlayer.play();
		} else {
			mLPPlayer.play(letter, imagePath);
		}
	}

	/**
	 * Same lazy pattern as playOnLPPlayer, kept on its own instance for the wrong-answer sounds of
	 * prepareLose.
	 */
	private void playOnErrorPlayer(String letter, String imagePath) {
		if (mErrorPlayer == null) {
			mErrorPlayer = new LetterPlayer(this, letter, imagePath);
			mErrorPlayer.play();
		} else {
			mErrorPlayer.play(letter, imagePath);
		}
	}

	/**
	 * Only the left arrow is toggled, from TaskUtils.hasPreviousFileForLetter; the right arrow
	 * stays enabled and the purchase check in onClick limits it instead.
	 */
	private void checkLeftRightArrowEnable() {
		// enable or disable left arrow
		View v = findViewById(R.id.ivLeft);
		if (v != null) {
			v.setEnabled(TaskUtils.hasPreviousFileForLetter(this));
		}
	}

	private OnSoundPayChangedListener onSoundPayChangedListener = new OnSoundPayChangedListener() {

		@Override
		public void onSoundPayChanged(PayEnum payState, boolean isSoundOn) {
			Log.d(TAG, "onSoundPayChanged. isSoundOn=" + isSoundOn
					+ ", payState=" + payState);
			if (GameActivity.this != null) {
				try {
					if (bannerRL != null && isSoundOn) {
						Log.i(TAG, "Remove ADs.");
						bannerRL.removeAllViews();
					}
				} catch (Exception e) {
					Log.e(TAG, "Exception in remove ADs", e);
					e.printStackTrace();
				}
			}

		}

	};

	/**
	 * Label sent to analytics by _newGame; games without a case, such as INSERT_LETTER, report
	 * unknown exercise.
	 */
	private static String gameToString(ChooseGameUtils.Game g) {
		String game = "unknown exercise";
		switch (g) {
		case LEARN_WORDS:
			game = "collect words";
			break;
		case LEARN_LETTERS:
			game = "collect letters";
			break;
		case MATCHING:
			game = "choose matching";
			break;
		case FINGER:
			game = "finger runer";
			break;
		case LEARN_CONSONANT:
			game = "learn consonant";
			break;
		case LEARN_VOWELS:
			game = "learn vowels";
			break;
		}
		return game;
	}

	/**
	 * Recreation path: plays the instruction and rebuilds from the bundle, which the per-game
	 * branches read through RestoreGameUtils.isRecovering.
	 */
	private void restoreGame(Bundle state) {
		_newGame(true, true, state);
	}
	
	/**
	 * Restart without a bundle: recover true makes the FINGER branch reload the current file, and
	 * lives are left to the recovery check instead of reset.
	 */
	private void replayGame(boolean playInstruction) {
		_newGame(playInstruction, true, null);
	}
	
	/**
	 * Fresh round from buttons, dialogs and errors: lives reset to 2 and, in FINGER, the next file
	 * is chosen.
	 */
	private void newGame(boolean playInstruction) {
		_newGame(playInstruction, false, null);
	}

	/**
	 * Shared round setup: start sound, pop-up hidden, clock restarted, lives set, optional
	 * instruction, analytics, finger error row and lesson frame hidden; the switch then shows the
	 * containers of the chosen game, hides the rest and builds its data.
	 */
	private void _newGame(boolean playInstruction, boolean recover, Bundle state) {
		playOnLPPlayer(mSPlayerStart);

		podskazkaRL.setVisibility(View.GONE);

		/** timer */
		startTime = System.currentTimeMillis();
		notUpdTime = false;

		// The runnable reposts itself every second through timeHandler; the chain of the round
		// before is removed first, so one chain runs until onDestroy removes it.
		timeHandler.removeCallbacks(timeCallRunnable);
		new Thread(timeCallRunnable).start();

		// A recovered count rebuilds the icons: 2 shows both, 1 only life2IV, 0 neither, in the
		// order prepareLose hides them.
		if (!recover) {
			// life
			lifeCount = 2;
			life1IV.setVisibility(View.VISIBLE);
			life2IV.setVisibility(View.VISIBLE);
		} else {
			// restore game lifes
			if (RestoreGameUtils.isRecovering(state, "lifeCount")) {

				lifeCount = RestoreGameUtils.getLifeCount(state);

				life1IV.setVisibility((lifeCount == 2)? View.VISIBLE: 
					View.INVISIBLE);
				life2IV.setVisibility((lifeCount >= 1)? View.VISIBLE: 
					View.INVISIBLE);
			}
		}

		answerGV.setVisibility(View.VISIBLE);
		/** check selected game num */
		ChooseGameUtils.Game g = ChooseGameUtils.getGame(this);
		
		// The instruction sound is looked up by the game's ordinal, so it follows the order of the
		// Game enum.
		if (playInstruction)
			playOnLPPlayer(SoundUtils.getGameInstructionPath(g.ordinal()));

		// Analytics failures are logged and the round still starts.
		try {
			AnalyticsUtil.sendEvent(this, "Games",
					"newGame", gameToString(g), null);
		} catch (Exception e) {
			Log.e(TAG, "EasyTrackerError in newGame", e);
			e.printStackTrace();
		}

		mErrorsRG.setVisibility(View.INVISIBLE);
		mErrorsRG.removeAllViews();
		mContainer.setVisibility(View.GONE);

		switch (g) {
		// Shows one letter's picture and the task letters in answerGV; the player taps the cell
		// whose id matches. When the picture name has no drawable, getIdentifier returns 0 and the
		// elephant picture is used.
		case LEARN_LETTERS:
			/** NEW WORD MATCHING */
			gameAnimalIV.setVisibility(View.VISIBLE);
			// LoadAnimation
			Animation an = AnimationUtils.loadAnimation(this,
					R.anim.succ_task_long);
			gameAnimalIV.setAnimation(an);
			wordAnimGameRL.setVisibility(View.GONE);
			llForGameGV.setVisibility(View.GONE);
			gameGV.setVisibility(View.GONE);
			fingerContainer.setVisibility(View.GONE);
			// LINEAR_BUTTONS_GRID
			ArrayList<LetterDomain> letters_for_AnimalGameNoRand = new ArrayList<LetterDomain>();
			LetterDomain l = generateLearnLettersGame(letters_for_AnimalGameNoRand);
			// -1 marks that no cell has been won yet; the answerGV click sets it to the winning
			// index.
			CURR_POS = -1;
			ID_GAME_ANIMAL = l.getId();
			
			letterGameAnimal = l;
			int id = this.getResources().getIdentifier(l.getImage(),
					"drawable", getPackageName());
			if (id == 0) {
				gameAnimalIV.setImageResource(R.drawable.elephant);
			} else {
				gameAnimalIV.setImageResource(id);
			}

			taskAdapter = new TaskAdapter(GameActivity.this,
					letters_for_AnimalGameNoRand);

			answerGV.setAdapter(taskAdapter);

			answerGV.setLayoutAnimation(controllerTask);

			// Posts the delayed notification check of showNotification, as the MATCHING and
			// default branches also do.
			showNotification();
			break;
		case MATCHING:
			/***********************/

			/** set visibility */
			gameAnimalIV.setVisibility(View.GONE);
			llForGameGV.setVisibility(View.GONE);
			gameGV.setVisibility(View.GONE);
			wordAnimGameRL.setVisibility(View.VISIBLE);
			answerGV.setVisibility(View.GONE);
			fingerContainer.setVisibility(View.GONE);

			wordAnimGameRL.setLayoutAnimation(controller);

			/** get random words for questions */
			lettersForQuest = TaskUtils
					.getLettersForWordAnimalGame(this);

			/** init game button and answer moves */
			// Clear HashMap
			answersHM.clear();
			// answersHM and both drag indexes start empty each round, so matches from the previous
			// round never count.
			TOUCHED_INV_POS = 0;
			TOUCHED_POS = 0;

			// get random letter and shuffle
			lettersForAnswer = new ArrayList<LetterDomain>();
			// Both lists hold the same letter objects and are shuffled separately, so each row
			// shows the three letters in its own order. Example: quest B, A, C and answer C, B, A:
			// dragging from gameQ1Btn (B) to gameA2IV (B) is a match.
			lettersForAnswer.addAll(lettersForQuest);
			Collections.shuffle(lettersForQuest);
			Collections.shuffle(lettersForAnswer);

			// Buttons, pictures and the drawn lines are refreshed only when both lists hold
			// exactly three letters.
			if (lettersForQuest.size() == 3 && lettersForAnswer.size() == 3) {
				MyLine ml = (MyLine) findViewById(R.id.myLineView);
				ml.clearLines();
				ml.invalidate();

				gameQ1Btn.setText(lettersForQuest.get(0).getLetterBig());
				gameQ2Btn.setText(lettersForQuest.get(1).getLetterBig());
				gameQ3Btn.setText(lettersForQuest.get(2).getLetterBig());

				// Pictures use the letter's image name plus _answer; a name without drawable (id
				// 0) leaves that button's previous picture, and an exception starts another round.
				try {
					// set image to the buttons
					id = this
							.getResources()
							.getIdentifier(
									lettersForAnswer.get(0).getImage()
											+ "_answer", "drawable",
									getPackageName());
					if (id != 0)
						gameA1IV.setImageResource(id);
					id = this
							.getResources()
							.getIdentifier(
									lettersForAnswer.get(1).getImage()
											+ "_answer", "drawable",
									getPackageName());
					if (id != 0)
						gameA2IV.setImageResource(id);
					id = this
							.getResources()
							.getIdentifier(
									lettersForAnswer.get(2).getImage()
											+ "_answer", "drawable",
									getPackageName());
					if (id != 0)
						gameA3IV.setImageResource(id);
				} catch (Exception e) {
					Log.e("Error images", e.getMessage(), e);
					newGame(false);
				}
			}

			showNotification();
			break;
		// With the instruction the lesson starts at the first file, a recovery or replay reloads
		// the current file, and a plain new round advances to the next unless
		// TaskUtils.isTimeToPay, when the pay dialog opens and cancelling returns to the first
		// file after 250 ms on the UI thread.
		case FINGER:
			// finger game
			gameAnimalIV.setVisibility(View.GONE);
			llForGameGV.setVisibility(View.GONE);
			gameGV.setVisibility(View.GONE);
			wordAnimGameRL.setVisibility(View.GONE);
			answerGV.setVisibility(View.GONE);
			fingerContainer.setVisibility(View.VISIBLE);

			if (playInstruction)
				generateLessonFinger(TaskUtils.getFirstFileForLetter(this));
			else {
				if (recover)
					generateLessonFinger(TaskUtils.getCurrentFileForLetter(this));
				else {
					if (!TaskUtils.isTimeToPay(this))
						generateLessonFinger(TaskUtils.getNextFileForLetter(this));
					else
						showPayDialog(new OnPayDialogCancelListener() {

							@Override
							public void onPayDialogCanced() {
								Timer t = new Timer();
								t.schedule(new TimerTask() {

									@Override
									public void run() {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												generateLessonFinger(TaskUtils
														.getFirstFileForLetter(GameActivity.this));
												checkLeftRightArrowEnable();
											}
										});
									}
								}, 250);
							}
						});
				}
			}
			checkLeftRightArrowEnable();
			break;
		// Vowel and consonant lessons share one fragment, given the drawable id of a random task
		// letter's picture; an empty task list makes nextInt throw IllegalArgumentException.
		case LEARN_VOWELS:
		case LEARN_CONSONANT:
			// show VOWELS AND CONSONANT LESSON
			gameAnimalIV.setVisibility(View.GONE);
			llForGameGV.setVisibility(View.GONE);
			gameGV.setVisibility(View.GONE);
			wordAnimGameRL.setVisibility(View.GONE);
			fingerContainer.setVisibility(View.GONE);
			answerGV.setVisibility(View.GONE);
			mContainer.setVisibility(View.VISIBLE);
			// change fragment
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			List<LetterDomain> letters = TaskUtils.getLettersForTask(this);
			LetterDomain letter = letters.get(mRandom.nextInt(letters.size()));
			int imageID = getResources().getIdentifier(letter.getImage(),
							"drawable", getPackageName());

			ft.replace(R.id.flContainer, PhoneticsLessonFragment.newInstance(imageID));

			// commitAllowingStateLoss lets the swap run even after onSaveInstanceState, at the
			// price of this transaction not being in the saved state.
			ft.commitAllowingStateLoss();
			break;
		// Same frame as the phonetics lessons; the word is restored or generated and stays
		// reachable through getWord, while the fragment's picture comes from a separately drawn
		// random task letter.
		case INSERT_LETTER:
			// show INSERT LETTER LESSON
			gameAnimalIV.setVisibility(View.GONE);
			llForGameGV.setVisibility(View.GONE);
			gameGV.setVisibility(View.GONE);
			wordAnimGameRL.setVisibility(View.GONE);
			fingerContainer.setVisibility(View.GONE);
			answerGV.setVisibility(View.GONE);
			mContainer.setVisibility(View.VISIBLE);

			if (RestoreGameUtils.isRecovering(state, "LEARNWORDS_LISTLETTERSTASK")) {
				mLettersTask = RestoreGameUtils.getListLettersTask_forLearnWords(state);
			} else {
				mLettersTask = TaskUtils.generateWordForTask(this);
			}

			// change fragment
			FragmentManager fm2 = getSupportFragmentManager();
			FragmentTransaction ft2 = fm2.beginTransaction();

			List<LetterDomain> letters2 = TaskUtils.getLettersForTask(this);
			LetterDomain letter2 = letters2
					.get(mRandom.nextInt(letters2.size()));

			ft2.replace(R.id.flContainer, InsertLetterFragment
					.newInstance(getResources().getIdentifier(
							letter2.getImage(), "drawable", getPackageName())));

			ft2.commitAllowingStateLoss();
			break;
		// The default branch is the word game: gameGV holds the answer letters to tap and answerGV
		// the word cells they fill.
		default:
			/** NEW WORD MATCHING */
			gameAnimalIV.setVisibility(View.GONE);
			wordAnimGameRL.setVisibility(View.GONE);
			fingerContainer.setVisibility(View.GONE);
			llForGameGV.setVisibility(View.VISIBLE);
			gameGV.setVisibility(View.VISIBLE);

			// init data SET1
			if (RestoreGameUtils.isRecovering(state, "LEARNWORDS_LISTLETTERSTASK")) {
				mLettersTask = RestoreGameUtils.getListLettersTask_forLearnWords(state);
			} else {
				mLettersTask = TaskUtils.generateWordForTask(this);
			}
			// init data SET2
			taskAdapter = new TaskAdapter(GameActivity.this, mLettersTask);
			answerGV.setAdapter(taskAdapter);
			answerGV.setLayoutAnimation(controllerTask);
			// Index into taskAdapter of the next letter the player must find in gameGV; it reaches
			// getCount() when the word is complete. A restored word goes on after its placed letters.
			CURR_POS = 0;
			while (CURR_POS < mLettersTask.size() && mLettersTask.get(CURR_POS).isTask())
				CURR_POS++;

			// Answer letters come from the bundle when present, otherwise TaskUtils generates them
			// from mLettersTask, so they are built after the word.
			if (RestoreGameUtils.isRecovering(state, "LEARNWORDS_LISTLETTERSANSWERS")) {
				mLettersAnswers = RestoreGameUtils.getListLettersAnswers_forLearnWords(state);
			} else {
				mLettersAnswers = TaskUtils.generateLettersForAnswers(GameActivity.this, mLettersTask);
			}

			letterAdapter = new LetterAdapter(GameActivity.this, mLettersAnswers, false);
			gameGV.setAdapter(letterAdapter);
			gameGV.setLayoutAnimation(controller);

			showNotification();
			break;
		}
	}

	/**
	 * Fills the list with the task letters and picks a letter whose id occurs exactly once, never
	 * the previous ID_GAME_ANIMAL; it refills and retries until at least two such unique ids
	 * exist, which also lets the inner loop end. Example: ids 3, 5, 3, 7 give counts 3 twice, 5
	 * once, 7 once, so positions 1 and 3 are candidates, and if the last letter was 5 position 3
	 * is chosen.
	 */
	private LetterDomain generateLearnLettersGame(List<LetterDomain> letters_for_AnimalGameNoRand) {
		LetterDomain l = null;
		while (true) {
			letters_for_AnimalGameNoRand.clear();
			letters_for_AnimalGameNoRand.addAll(TaskUtils
					.getLettersForTask(this));

			// prepare stats for task
			int position = 0;
			LetterInfo li;
			HashMap<Integer, LetterInfo> letterStat = new HashMap<Integer, LetterInfo>();
			for (LetterDomain plet : letters_for_AnimalGameNoRand) {
				if (!letterStat.containsKey(plet.getId())) {
					li = new LetterInfo(position, 1);
					letterStat.put(plet.getId(), li);
				} else {
					li = letterStat.get(plet.getId());
					li.mCount++;
				}
				position++;
			}

			// generate available pos
			List<Integer> availablePos = new ArrayList<Integer>();
			for (Map.Entry<Integer, LetterInfo> infos : letterStat.entrySet()) {
				if (infos.getValue().mCount == 1) {
					availablePos.add(infos.getValue().mPos);
				}
			}
			// save result
			if (availablePos.size() > 1) {
				Random r = new Random();
				do {
					l = letters_for_AnimalGameNoRand.get(availablePos.get(r
							.nextInt(availablePos.size())));
				} while (l.getId() == ID_GAME_ANIMAL);
			}
			if (l != null)
				break;
		}
		return l;
	}

	/**
	 * Replaces the tracing fragment with a new LetterFragment for the given file; a null file
	 * returns early and leaves the current fragment. The fragment's win and loss callbacks go to
	 * prepareWon and prepareLose, so tracing shares the life, dialog and badge logic of the other
	 * games.
	 */
	private void generateLessonFinger(LetterFileDescriptions lfd) {
		if (lfd == null) {
			return;
		}

		// set invisible if you open this screen
		mErrorsRG.removeAllViews();
		mErrorsRG.setVisibility(View.INVISIBLE);

		Bundle bundle = new Bundle();
		bundle.putString("letter", lfd.name);
		bundle.putInt("imageID100", POINT_100);
		bundle.putInt("imageID50", POINT_50);
		bundle.putInt("imageID0", POINT_0);
		bundle.putInt("level", mLevelfor4Lesson);

		Log.d(TAG, "Finger container size:" + fingerContainer.getWidth() + "x"
				+ fingerContainer.getMeasuredHeight());

		LetterFragment letterFragment = new LetterFragment();
		letterFragment.setArguments(bundle);
		letterFragment.setErrorRadioButtons(mErrorsRG);
		letterFragment.setOnWinListener(new OnWinListener() {
			@Override
			public void onWin() {
				GameActivity.this.prepareWon();
			}
		});
		letterFragment.setOnLostListener(new OnLostListener() {

			@Override
			public void onLost() {
				GameActivity.this.prepareLose();
			}
		});

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fingerContainer, letterFragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Wins once three distinct letters are matched; each earlier correct match plays the next
	 * sound.
	 */
	private void checkWonWordAnimalGame() {
		if (answersHM.size() >= 3) {
			prepareWon();
		} else {
			playOnLPPlayer(mSPlayerSuccLetter);
		}
	}

	/**
	 * Draws a line from the drag's source view to the target v, both taken by their top-left
	 * corners on screen; each y is reduced by the banner height before MyLine stores it. Example:
	 * a 50 px banner and a target at 400, 300 give the end point 400, 250. Lines accumulate with
	 * addLine until the MATCHING setup clears them.
	 */
	private void drawAnswer(MyLine ml, View v, int col, boolean invers) {
		int[] coords = new int[2];
		v.getLocationOnScreen(coords);
		int x1 = coords[0];
		int y1 = coords[1];
		View sw;
		if (invers) {
			if (TOUCHED_INV_POS == 0) {
				sw = gameA1IV;
			} else if (TOUCHED_INV_POS == 1) {
				sw = gameA2IV;
			} else if (TOUCHED_INV_POS == 2) {
				sw = gameA3IV;
			} else {
				sw = null;
			}
		} else {
			if (TOUCHED_POS == 0) {
				sw = gameQ1Btn;
			} else if (TOUCHED_POS == 1) {
				sw = gameQ2Btn;
			} else if (TOUCHED_POS == 2) {
				sw = gameQ3Btn;
			} else {
				sw = null;
			}
		}
		int[] coords2 = new int[2];
		sw.getLocationOnScreen(coords2);
		int x2 = coords2[0];
		int y2 = coords2[1];

		ml.setColor(col);
		ml.setCoordinates(x2, y2 - bannerRL.getHeight(), x1, y1
				- bannerRL.getHeight());
		ml.addLine();
		ml.invalidate();
	}

	/**
	 * Not cancelable, so back or an outside touch cannot close it; its button starts a new round
	 * and then closes the dialog, and show receives 5 and that button.
	 */
	private void winGameDialog() {
		final DialogTimer winGameDialog = new DialogTimer(this);
		winGameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		winGameDialog.setContentView(R.layout.custom_dialog);
		TextView message = (TextView) winGameDialog
				.findViewById(R.id.messageTV);
		String time = timeTV.getText().toString();
		message.setText(getString(R.string.win_game, time));
		Button actionBtn = (Button) winGameDialog.findViewById(R.id.actionBtn);
		actionBtn.setText(R.string.new_task);
		actionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				newGame(false);
				winGameDialog.cancel();
			}
		});
		winGameDialog.setCancelable(false);

		winGameDialog.show(5, actionBtn);
	}

	/**
	 * Text differs for FINGER, where prepareLose also restarts the letter; the button only closes
	 * the dialog and the round goes on with one life.
	 */
	private void minusLifeDialog() {
		final DialogTimer lossLifeDialog = new DialogTimer(this);
		lossLifeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lossLifeDialog.setContentView(R.layout.custom_dialog);
		TextView message = (TextView) lossLifeDialog
				.findViewById(R.id.messageTV);
		if (ChooseGameUtils.Game.FINGER == ChooseGameUtils.getGame(this)) {
			message.setText(R.string.minus_life_finger);
		} else {
			message.setText(R.string.minus_life);
		}
		Button actionBtn = (Button) lossLifeDialog.findViewById(R.id.actionBtn);
		actionBtn.setText(R.string.contt);
		actionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lossLifeDialog.cancel();
			}
		});
		lossLifeDialog.setCancelable(false);

		lossLifeDialog.show(5, actionBtn);
	}

	/**
	 * Not cancelable; its button starts a new round with two lives before closing.
	 */
	private void lostGameDialog() {
		final DialogTimer lostGameDialog = new DialogTimer(this);
		lostGameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lostGameDialog.setContentView(R.layout.custom_dialog);
		TextView message = (TextView) lostGameDialog
				.findViewById(R.id.messageTV);
		message.setText(R.string.lost_game);
		Button actionBtn = (Button) lostGameDialog.findViewById(R.id.actionBtn);
		actionBtn.setText(R.string.new_task);
		actionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				newGame(false);
				lostGameDialog.cancel();
			}
		});
		lostGameDialog.setCancelable(false);

		lostGameDialog.show(5, actionBtn);
	}

	/**
	 * The row index which is saved unchanged as the game number, so reordering the rows changes
	 * which game each row starts; the instruction plays only when the choice differs from the
	 * saved number.
	 */
	private void showGameDialog() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		List<GameDomain> games = new ArrayList<GameDomain>();
		games.add(new GameDomain(getResources().getString(
				R.string.learn_words), R.drawable.icon_task_collectwords));
		games.add(new GameDomain(getResources().getString(
				R.string.learn_letters), R.drawable.icon_task_collectletter));
		games.add(new GameDomain(getResources().getString(R.string.sootvetv),
				R.drawable.icon_task_conformity));
		games.add(new GameDomain(getResources().getString(
				R.string.lesson_of_writing), R.drawable.icon_task_finger));
		games.add(new GameDomain(getResources().getString(
				R.string.lesson_vowels), R.drawable.glas_zvuk));
		games.add(new GameDomain(getResources().getString(
				R.string.lesson_consonants), R.drawable.soglas_zvuk));
		games.add(new GameDomain(getResources().getString(
				R.string.lesson_insert_letter), R.drawable.icon_task_insertletter));

		final GameAdapter gameAdapter = new GameAdapter(GameActivity.this,
				games);
		builderSingle.setAdapter(gameAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Read last GameNum
						int oldGameNum = ChooseGameUtils.getGameNumber(GameActivity.this);
						boolean playInstruction = (which != oldGameNum);
						// Save new GameNum
						ChooseGameUtils.saveGameNumber(GameActivity.this, which);
						// Start new game
						newGame(playInstruction);
					}
				});
		AlertDialog alertDialog = builderSingle.create();
		alertDialog.show();

		// dialog width from dimens
		int screenWidth = (int) getResources().getDimension(
				R.dimen.dialogNewGameWidth);

		// The width from dimens is applied after show, when the dialog window exists.
		alertDialog.getWindow().setLayout(screenWidth, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Lists the letter file names; without the purchase only rows 0 to 4 open a file, and other
	 * rows open the pay dialog without a cancel listener.
	 */
	private void showLetterDialog() {
		final String[] arrStr = TaskUtils.getAllNamesFileForLetter(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(arrStr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (arrStr == null) {
					return;
				}
				if (which >= 0 && arrStr.length <= which) {
					return;
				}
				if (PayChecker.isBuyAllSounds() || PayChecker.isBuyAllSounds()
						|| which < 5) {
					generateLessonFinger(TaskUtils
							.goToLetterAndReturnFileForLetter(
									GameActivity.this, arrStr[which]));
					checkLeftRightArrowEnable();
				} else {
					showPayDialog(null);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The listener may be null, as showLetterDialog passes; the finger callers use it to go back
	 * to the first file on cancel.
	 */
	public void showPayDialog(OnPayDialogCancelListener onPayDialogCancelListener) {
		PayDialog payDialog = new PayDialog(this);
		payDialog
				.setOnPayDialogCancelListener(onPayDialogCancelListener);
		payDialog.show();
	}
	
	/**
	 * Asks NotificationManager to check its notifications 5000 ms after a round is built; onPause
	 * cancels what it has pending.
	 */
	private void showNotification() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NotificationManager.getInstance().checkNotifications(
						GameActivity.this, "ABC", true, null);
	          }
	       }, 5000);
	}
	
	/**
	 * Releases both players if they were built; the fields keep their references, so the next
	 * sound goes to the same instances.
	 */
	public void stopMusic() {
		if (mLPPlayer != null) {
			mLPPlayer.release();
		}
		if (mErrorPlayer != null) {
			mErrorPlayer.release();
		}
	}

	/**
	 * Returns the field itself, null until a default or INSERT_LETTER round has set it.
	 */
	public List<LetterDomain> getWord() {
		return mLettersTask;
	}
}
