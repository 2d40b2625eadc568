/*
 * Runs a finger-tracing letter game inside a fragment. onCreateView inflates the layout, builds a
 * FingerGameController over the rlBase container, and then reads the arguments: colours, star icon
 * ids, letter size and an asset file name. TaskLetter parses that asset into a FingerLetter on a
 * background thread. On success it posts showFingerPoints, which hands the letter, icon ids and
 * radio-button container to the controller. When the controller reports the end of the game,
 * finishDrawing fires the win or lost listener once.
 */
package com.si.azbuka.fingerloock.fragment;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.si.azbuka.R;
import com.si.azbuka.fingerloock.domain.FingerLetter;
import com.si.azbuka.fingerloock.utils.FingerGameController;
import com.si.azbuka.fingerloock.utils.FingerGameListener;

import java.io.IOException;
import java.io.InputStream;

public class LetterFragment extends Fragment {

	private static final String TAG = "LetterFragment";

	// HI level
    public static final int LEVEL_HI_INT = 1;
    // LOW level
    public static final int LEVEL_LOW_INT = LEVEL_HI_INT - 1;
    public static final String ARG_LEVEL = "level";

    // If error count >= MAX_ERRORS it mean user lost
	public static final int MAX_ERRORS = 10;

	/**
	 * Set on the main thread by TaskLetter.onPostExecute; it stays null until the asset parses and
	 * remains null if parsing fails.
	 */
	private FingerLetter mFingerLetter = null;

    // for resources

	// rgb(0, 255, 0)
	public static final String ARG_COLOR_HIT_INT = "color_hit";
	private int colorHit = 0xFF00FF00;

	// rgb(255, 0, 0)
	public static final String ARG_COLOR_MISS_INT = "color_miss";
	private int colorMiss = 0xFFFF0000;

	// icons errors
	public static final String ARG_IMAGE_ID100_INT = "imageID100";
	/**
	 * The three star icons reach the controller through setImageIds in the order 100, 50, 0; only
	 * a positive id from the arguments replaces these platform defaults.
	 */
	private int ID100 = android.R.drawable.star_big_on;

	public static final String ARG_IMAGE_ID50_INT = "imageID50";
	private int ID50 = android.R.drawable.star_on;

	public static final String ARG_IMAGE_ID0_INT = "imageID0";
	private int ID0 = android.R.drawable.star_off;

	public static final int SIZE_OF_LETTER_INT = 150;
	public static final String ARG_SIZE_OF_LETTER_INT = "sizeOfLetter";
	private int sizeOfLetter = SIZE_OF_LETTER_INT;

	// file with xml
	public static final String ARG_FILE_OF_LETTER_STR = "letter";

    /**
     * Null until setErrorRadioButtons is called; it is read only when showFingerPoints starts the
     * game, so it must be set before the letter finishes loading.
     */
    private ViewGroup mRbsContainer = null;
	private ViewGroup mGameContainer = null;

	private FingerGameController mGameController;

	/**
	 * Static, so all instances share it; each onCreateView recomputes it from the application's
	 * flags.
	 */
	private static boolean isDebuggable;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The bitwise AND is nonzero only when the FLAG_DEBUGGABLE bit is set.
		isDebuggable = (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

		// Inflate the layout containing the game area.
		View rootView = inflater.inflate(R.layout.finger_letter_fragment, container, false);

		if (rootView == null) {
			new NullPointerException("rootView is null. Some problems with resources or ID.");
		}

		mGameContainer = (ViewGroup) rootView.findViewById(R.id.rlBase);
		// The controller exists before loading starts, so the later posted start always finds one.
		mGameController = new FingerGameController(getActivity(), mGameContainer);

		// Loading finishes asynchronously, so onCreateView returns before the letter is parsed or
		// the game starts.
		getArgumentsAndCreateFingerLetter(getArguments());

		return rootView;
	}

    /**
     * The container is passed on only when showFingerPoints runs; replacing it after the game has
     * started does not reach the controller.
     */
    public void setErrorRadioButtons(ViewGroup radioButtonsContainer) {
        mRbsContainer = radioButtonsContainer;
    }

    /**
     * Each int argument overrides its default only when positive, a colour when not 0; getInt
     * gives 0 for a missing key, so 0 keeps the default.
     */
    private void getArgumentsAndCreateFingerLetter(Bundle b) {

		if (b != null) {

			// colorHit
			int val_int = b.getInt(ARG_COLOR_HIT_INT);
			// Opaque ARGB colors have the top bit set and so are negative ints.
			colorHit = val_int != 0 ? val_int : colorHit;

			val_int = b.getInt(ARG_COLOR_MISS_INT);
			colorMiss = val_int != 0 ? val_int : colorMiss;

			val_int = b.getInt(ARG_IMAGE_ID100_INT);
			ID100 = val_int > 0 ? val_int : ID100;

			val_int = b.getInt(ARG_IMAGE_ID50_INT);
			ID50 = val_int > 0 ? val_int : ID50;

			val_int = b.getInt(ARG_IMAGE_ID0_INT);
			ID0 = val_int > 0 ? val_int : ID0;

			val_int = b.getInt(ARG_SIZE_OF_LETTER_INT);
			sizeOfLetter = val_int > 0 ? val_int : sizeOfLetter;

			String str = b.getString(ARG_FILE_OF_LETTER_STR);
			// Each step here (file name, activity, asset manager, opened stream) must succeed; if
			// any fails, nothing is loaded and no game starts, with no error raised to the caller.
			if (str != null) {
				FragmentActivity fa = getActivity();
				if (fa != null) {
					AssetManager manager = fa.getAssets();
					if (manager != null) {
						InputStream inputStream = null;
						try {
							inputStream = manager.open(str);
						} catch (IOException e) {
							e.printStackTrace();
							Log.w(TAG, "Error opening file of finger.", e);
						}
						if (inputStream != null) {

							TaskLetter taskLetter = new TaskLetter();
							// The stream goes to the background task and this method returns at
							// once.
							taskLetter.execute(inputStream);

						} // inputStream != null
					} // manager != null
				} // fa != null
			} // str != null

		} else {
			Log.w(TAG, "No arguments");
		}
	}

    /**
     * This runs on the UI thread from the posted Runnable. The finish callback is set before
     * startGame, so every game end is routed to finishDrawing.
     */
    private void showFingerPoints(Activity activity) {

		if (mGameContainer == null) {
			Log.w(TAG, "rlBase is null!");
			return;
		}

        mGameController.setListener(new FingerGameListener() {
            @Override
            public void onGameFinished(boolean result) {
                finishDrawing(result);
            }
        });

        mGameController.setImageIds(ID100, ID50, ID0);
        mGameController.startGame(mFingerLetter, mRbsContainer);
	}

	/**
	 * Each listener fires at most once and is then cleared, so a second finish with the same
	 * result does nothing unless the listener is set again. Listener exceptions are logged here
	 * and not thrown back into the controller.
	 */
	private synchronized void finishDrawing(boolean result) {

		if (isDebuggable) {
			getActivity();
		}

		try {
			if (result) {
			    if (this.mOnWinListener != null) {
                    mOnWinListener.onWin();
                    // This runs only after onWin returns; if onWin throws, the listener stays set.
                    mOnWinListener = null;
                }
			} else {
                if (mOnLostListener != null) {
                    mOnLostListener.onLost();
                    mOnLostListener = null;
                }
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception in calling " + (result ? "win" : "lost") + " listener.", e);
			e.printStackTrace();
		}
	}

    private OnWinListener mOnWinListener = null;

    public void setOnWinListener(OnWinListener mOnWinListener) {
        this.mOnWinListener = mOnWinListener;
    }

    public void setOnLostListener(OnLostListener mOnLostListener) {
        this.mOnLostListener = mOnLostListener;
    }

    private OnLostListener mOnLostListener = null;

	public interface OnWinListener {
        void onWin();
    }

	public interface OnLostListener {
        void onLost();
    }

    /**
     * The parse runs in doInBackground; onPostExecute, on the main thread, stores the result and
     * schedules the game start.
     */
    private class TaskLetter extends AsyncTask<InputStream, Void, FingerLetter> {

        @Override
        protected FingerLetter doInBackground(InputStream... inputStreams) {

            FingerLetter fingerLetter = null;

            // With no stream it returns null, and onPostExecute only logs a warning.
            if (inputStreams.length > 0) {

                try {
                    fingerLetter = new FingerLetter(inputStreams[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w(TaskLetter.class.getSimpleName(), "Error crating finger.", e);
                }
            }

            return fingerLetter;
        }

        @Override
        protected void onPostExecute(FingerLetter fingerLetter) {
            super.onPostExecute(fingerLetter);

            mFingerLetter = fingerLetter;

            Log.i(TAG, "mFingerLetter -> " + mFingerLetter);

            if (mFingerLetter != null) {

                // Posting runs showFingerPoints in a later UI-thread message rather than inside
                // onPostExecute.
                mGameContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        showFingerPoints(getActivity());
                    }
                });
            } else {
                Log.w(TAG, "Result of TaskLetter is null.");
            }
        }
    }
}
