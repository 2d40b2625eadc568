/*
 * Runs one round of a game where the player traces a letter with a finger along a chain of dots.
 * startGame shows the letter image, adds a hidden brush view and posts a step that creates the dot
 * ImageViews through BitmapHelper, switches touch listening on and builds the error indicators.
 * TouchManager then calls the TouchLogicListener methods; each move samples the letter snapshot
 * under the finger and either advances the brush along the dots or snaps it back and counts a
 * miss. mLsIVPoint, mCurrentPoint, mNextPoint, mErrorCount and the brush coordinates are shared
 * between these steps.
 */
package com.si.azbuka.fingerloock.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.si.azbuka.R;
import com.si.azbuka.fingerloock.domain.FingerLetter;
import com.si.azbuka.fingerloock.domain.LetterPoint;
import com.si.azbuka.utils.DotsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for game drawing and checking of dot-raider finger game
 */
public class FingerGameController implements TouchLogicListener {
    private static final String TAG = FingerGameController.class.getSimpleName();
    public static final int CONTROLLER_PRIORITY = 100;
    public static final int BRUSH_VIEW_ID = 1100;

    /**
     * Both the number of error radio buttons created and the miss limit: misses 1 to 10 each check
     * one button, and the eleventh miss ends the game as lost.
     */
    public static final int MAX_ERRORS = 10;

    private Vibrator mVibrator;

    private ViewGroup mGameContainer;

    private TouchManager mTouchManager;
    private FingerGameListener mListener;

    private ArrayList<ImageView> mLsIVPoint;

    private float mBrushX;
    private float mBrushY;
    private ImageView mBrushView;
    /**
     * Default drawables for brush, dots and error state; setImageIds must run before startGame,
     * because addBrushView and the dot creation read them then.
     */
    private int ID100 = android.R.drawable.star_big_on;
    private int ID50 = android.R.drawable.star_on;
    private int ID0 = android.R.drawable.star_off;

    /**
     * mCurrentPoint is the dot the brush snaps back to after a miss or lifted finger; mNextPoint
     * is the dot after it.
     */
    private ImageView mCurrentPoint;
    private ImageView mNextPoint;

    private int mErrorCount;
    private List<RadioButton> mErrorsRbList;
    private RelativeLayout mLetterContainer;

    private Activity mActivity;
    private FingerLetter mFingerLetter;

    private ViewGroup mRBContainer;

    /**
     * Snapshot of the letter view used for colour hit tests, captured on the first touch so the
     * view has already been laid out.
     */
    private Bitmap mLetterWithoutFinger;

    private ImageView mIvLetter;

    /**
     * The game container must hold a RelativeLayout with id rlLetter that holds the ImageView
     * ivLetter, or the casts and lookups here fail.
     */
    public FingerGameController(final Activity activity, final ViewGroup gameContainer) {
        mGameContainer = gameContainer;
        mLetterContainer = (RelativeLayout) mGameContainer.findViewById(R.id.rlLetter);
        mIvLetter = (ImageView) mLetterContainer.findViewById(R.id.ivLetter);
        mActivity = activity;
    }

    public void setImageIds(final int imageId100, final int imageId50, final int imageId0) {
        ID100 = imageId100;
        ID50 = imageId50;
        ID0 = imageId0;
    }

    /**
     * Always returns true; failures while creating the dots are only logged, and touch listening
     * then stays off.
     */
    public boolean startGame(FingerLetter fingerLetter, ViewGroup rbContainer) {
        mFingerLetter = fingerLetter;
        mRBContainer = rbContainer;

        mTouchManager = new TouchManager();

        final View touchReceiver = mGameContainer.findViewById(R.id.fingerDrawer);
        touchReceiver.setOnTouchListener(mTouchManager);
        mTouchManager.addListener(this);

        mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);

        // Add the image with the letter to the container
        mIvLetter.setVisibility(View.VISIBLE);
        mIvLetter.setImageBitmap(BitmapHelper.getBitmapFromAssetsWithIncrease(mActivity, mFingerLetter.getFileOfImage(mActivity)));
        mIvLetter.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Log.d(TAG, "Image(width x height) = " + mIvLetter.getMeasuredWidth() + " x " + mIvLetter.getMeasuredHeight());
        // The touch receiver and the letter container get the letter image's measured size, so
        // touch coordinates line up with the pixels of the later snapshot.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(mIvLetter.getMeasuredWidth(), mIvLetter.getMeasuredHeight());
        touchReceiver.setLayoutParams(flp);
        mLetterContainer.setLayoutParams(flp);
        mLetterContainer.forceLayout();

        addBrushView();

        // Posting waits until the resized container has been laid out; the dot positions are
        // computed as percentages of its size, and a size of zero makes that conversion throw.
        mGameContainer.post(new Runnable() {

            @Override
            public void run() {
                try {
                    Log.i(TAG, "*** showFingerLetter.before ***");
                    // Add dots
                    Log.d(TAG, "Image Container(width x height) = " + mLetterContainer.getMeasuredWidth() + " x " + mLetterContainer.getMeasuredHeight());
                    mLsIVPoint = BitmapHelper.generateImageViewList(
                            mActivity, mFingerLetter,
                            mLetterContainer,
                            ID100, ID50, ID0);

                    // At least two dots are needed: the first is already made visible and closed
                    // by generateImageViewList, and the brush starts on it.
                    if (mLsIVPoint.size() > 1) {

                        mCurrentPoint = mLsIVPoint.get(0);
                        calcBrushCenterPos(true);
                        mTouchManager.setStartTouchRect(calcBrushRect());
                        mTouchManager.enableTouchListening(true);

                        mNextPoint = mLsIVPoint.get(1);

                    } else {
                        Log.e(TAG, "Error! To less letter points: " + mLsIVPoint.size());
                    }

                    Log.i(TAG, "*** showFingerLetter.after ***");

                    // The error buttons are created in a second posted step on their own
                    // container, so mErrorsRbList exists only after it runs.
                    mRBContainer.post(new Runnable() {

                        @Override
                        public void run() {
                            mErrorsRbList = new ArrayList<RadioButton>();
                            DotsUtils.generateDot(mActivity.getResources().getDisplayMetrics(), mActivity, MAX_ERRORS, mRBContainer, mErrorsRbList);
                            mRBContainer.setVisibility(View.VISIBLE);
                        }
                    });

                } catch (Exception e) {
                    Log.e(TAG, "Exception! Pointers for letter isn't created!", e);

                    e.printStackTrace();
                }

            }
        });

        return true;
    }

    public void setListener(final FingerGameListener listener) {
        mListener = listener;
    }

    @Override
    public int getPriority() {
        return CONTROLLER_PRIORITY;
    }

    @Override
    public TouchResult onTouchStart(float x, float y) {
        return onTouchMove(x, y);
    }

    /**
     * Also handles onTouchStart, so the first contact is judged like any move.
     */
    @Override
    public TouchResult onTouchMove(float x, float y) {
        if (null == mLetterWithoutFinger) {
            // init only once
            mLetterWithoutFinger = BitmapHelper.loadBitmapFromView(mIvLetter);
        }
        int color = BitmapHelper.getPixelColor(mLetterWithoutFinger, x, y);
        // Pixels outside the snapshot come back as 0, which equals Color.TRANSPARENT, so touching
        // off the image counts as a miss.
        boolean isRightLetterTouch = color != Color.WHITE && color != Color.TRANSPARENT && color != 0xFFFFFF;


        TouchResult tr = new TouchResult();
        if (isRightLetterTouch) {
            Log.i(TAG, "onTouchMove.yes");
            //check brush position
            mBrushX = x;
            mBrushY = y;
            try {
                ImageView ivOnRect = checkImageViewList(x, y);
                // checkImageViewList returns null when the open dot was not reached, or the dot
                // after the one just closed; in the expected cases the brush follows the finger
                // and the start rect moves with it.
                if (ivOnRect == null || ivOnRect == mNextPoint || mNextPoint == null) {
                    moveBrush(x, y);

                    tr.mNewTouchStart = calcBrushRect();
                    tr.mUpdateStartRect = true;
                } else {
                    // possible detected wrong point
                    LetterPoint lpNext = (LetterPoint) mFingerLetter.getPoint(mNextPoint.getId());
                    LetterPoint lpOnRect = (LetterPoint) mFingerLetter.getPoint(ivOnRect.getId());
                    mCurrentPoint = mNextPoint;
                    mNextPoint = ivOnRect;
                    if (lpNext != null && lpOnRect != null && lpNext.getLineId() != lpOnRect.getLineId()) {
                        mCurrentPoint = mNextPoint;
                        mCurrentPoint.setVisibility(View.VISIBLE);
                        // wrong point
                        calcBrushCenterPos(true);

                        tr.mAbortThisTouch = true;
                        tr.mNewTouchStart = calcBrushRect();
                        tr.mUpdateStartRect = true;
                        mNextPoint = checkImageViewList(mBrushX, mBrushY);

                    }


                }

                // Finished once the last dot is visible and closed; the player wins only with
                // fewer than MAX_ERRORS misses.
                if (BitmapHelper.isPaintingFinish(mLsIVPoint)) {
                    finishGame(mErrorCount < MAX_ERRORS);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception checking ImageView list", e);
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "onTouchMove.no");
            // wrong point
            calcBrushCenterPos(true);

            tr.mAbortThisTouch = true;
            tr.mNewTouchStart = calcBrushRect();
            tr.mUpdateStartRect = true;

            doVibrate();
            if (mErrorCount < MAX_ERRORS) {
                RadioButton rb = mErrorsRbList.get(mErrorCount++);
                rb.setChecked(true);
            } else {
                finishGame(false);
            }
        }


        return tr;
    }

    /**
     * Lifting the finger also snaps the brush back to the current dot and resets the start area
     * there.
     */
    @Override
    public TouchResult onTouchEnd(float x, float y) {
        TouchResult tr = new TouchResult();
        Log.i(TAG, "onTouchEnd");

        calcBrushCenterPos(true);

        tr.mAbortThisTouch = true;
        tr.mNewTouchStart = calcBrushRect();
        tr.mUpdateStartRect = true;

        return tr;
    }

    private ImageView checkImageViewList(final float x, final float y) throws NullPointerException, Exception {

        ImageView ivOnRect = BitmapHelper.checkImageViewList(mActivity, x, y, mLsIVPoint, ID100, ID50, ID0);
        return ivOnRect;
    }

    private void doVibrate() {
        Log.i(TAG, "doVibrate");
        if (null != mVibrator) {
            mVibrator.vibrate(100);
        }
    }

    /**
     * Centre from the dot's margins plus half its measured size, e.g. leftMargin 40 and width 20
     * give x = 50; move also redraws the brush there.
     */
    private void calcBrushCenterPos(boolean move) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCurrentPoint.getLayoutParams();

        int x = lp.leftMargin + mCurrentPoint.getMeasuredWidth() / 2;
        int y = lp.topMargin + mCurrentPoint.getMeasuredHeight() / 2;

        mBrushX = x;
        mBrushY = y;

        if (move) {
            moveBrush(mBrushX, mBrushY);
        }
    }


    /**
     * The listener is told the result before touch listening is switched off.
     */
    private void finishGame(final boolean isWinner) {
        if (null != mListener) {
            mListener.onGameFinished(isWinner);
        }

        mTouchManager.enableTouchListening(false);
    }

    /**
     * The brush is appended last, while the dots are inserted at index 1, so it stays drawn above
     * them; it stays invisible until moveBrush first runs.
     */
    private void addBrushView() {
        mBrushView = new ImageView(mActivity);
        mBrushView.setImageResource(ID100);
        mBrushView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mBrushView.setId(BRUSH_VIEW_ID);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        mBrushView.setLayoutParams(params);
        mBrushView.setVisibility(View.INVISIBLE);

        mLetterContainer.addView(mBrushView);
    }

    private void moveBrush(final float x, final float y) {
        if (null == mBrushView) {
            return;
        }

        if (mBrushView.getVisibility() == View.INVISIBLE) {
            mBrushView.setVisibility(View.VISIBLE);
        }

        // The margins are changed on the brush's own params object; setLayoutParams is posted so
        // the view is laid out again with them.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBrushView.getLayoutParams();
        lp.leftMargin = calcBrushLeft(x);
        lp.topMargin = calcBrushTop(y);

        mGameContainer.post(new Runnable() {
            @Override
            public void run() {
                mBrushView.setLayoutParams(lp);
            }
        });

    }

    /**
     * These four helpers centre the brush on a point using integer half sizes, e.g. width 30 and x
     * 100.7 give left 85 and right 115.
     */
    private int calcBrushLeft(float x) {
        return (int) (x - mBrushView.getMeasuredWidth() / 2);
    }

    private int calcBrushRight(float x) {
        return (int) (x + mBrushView.getMeasuredWidth() / 2);
    }

    private int calcBrushTop(float y) {
        return (int) (y - mBrushView.getMeasuredHeight() / 2);
    }

    private int calcBrushBottom(float y) {
        return (int) (y + mBrushView.getMeasuredHeight() / 2);
    }

    private Rect calcBrushRect() {
        Rect r = new Rect(calcBrushLeft(mBrushX), calcBrushTop(mBrushY), calcBrushRight(mBrushX), calcBrushBottom(mBrushY));
        Log.i(TAG, "calcBrushRect.rect=" + r.toShortString());
        return r;
    }

}
