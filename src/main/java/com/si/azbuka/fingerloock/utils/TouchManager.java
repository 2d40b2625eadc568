/*
 * Turns a view's raw touch events into a gated gesture for a list of TouchLogicListener objects
 * kept in priority order. onTouch routes down, move and up or cancel to touch_start, touch_move
 * and touch_up. These act only while listening is enabled and, after the down, only while the
 * current gesture is still valid. A gesture becomes valid only if it begins inside the start
 * rectangle, and moves are reported only once they pass the tolerance. Each listener's TouchResult
 * can replace the start rectangle or abort the gesture, and an abort also stops the remaining
 * listeners for that event.
 */
package com.si.azbuka.fingerloock.utils;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TouchManager implements View.OnTouchListener
{
    private static final String TAG = "TouchManager";

    private List<TouchLogicListener> mListeners;
    private float mLastX, mLastY;
    /**
     * mIsTouchCorrect is true only between an accepted down and its up, cancel or abort.
     */
    private boolean mIsTouchCorrect, mIsListening;
    private float mTouchTolerance = 2;
    private boolean mConsumeTouch = true;
    /**
     * An empty rectangle contains no point, so no gesture starts until a non-empty zone is set
     * here or by a listener.
     */
    private Rect mStartTouchZone = new Rect(0,0,0,0);

    public TouchManager() {
        mListeners = new ArrayList<>();
    }

    public void setConsumeTouch(boolean consumeTouch) {
        mConsumeTouch = consumeTouch;
    }

    public void addListener(TouchLogicListener listener) {
        if (listener == null)
            throw new IllegalArgumentException();
        if (mListeners.contains(listener)) //If already there was this listener - skip
            return;
        // Keeps the list sorted by descending priority; the new listener goes after every listener
        // of equal or higher priority, so equal priorities keep insertion order. For example,
        // priorities 5,3,3,1 plus a new 3 gives index 3.
        int listenerPriority = listener.getPriority();
        int index = 0;
        for(TouchLogicListener l: mListeners) {
            if (l.getPriority() >= listenerPriority) {
                index ++;
            } else
                break;
        }
        //add to proper index
        mListeners.add(index, listener);
    }

    public void removeListener(TouchLogicListener listener) {
        mListeners.remove(listener);
    }

    public void setStartTouchRect(Rect startTouchRect) {
        if (startTouchRect != null)
            mStartTouchZone = startTouchRect;
    }

    public Rect getStartTouchRect() {
        return mStartTouchZone;
    }

    public void enableTouchListening(boolean isEnabled) {
        mIsListening = isEnabled;
        // Clearing the flag drops any gesture in progress, so its later moves and up reach no
        // listener.
        mIsTouchCorrect = false;
    }

    public boolean isListeningTouch() {
        return mIsListening;
    }

    public void setTouchTolerance(float touchTolerance) {
        mTouchTolerance = touchTolerance;
    }

    public float getLastX() {return mLastX;}

    public float getLastY() {return mLastY;}

    private void notifyListeners(int type, float x, float y) {
        // For ACTION_OUTSIDE no case matches, so res stays null and every listener is skipped.
        TouchResult res = null;
        for(TouchLogicListener l: mListeners) {
            switch (type) {
                case MotionEvent.ACTION_UP: res = l.onTouchEnd(x,y); break;
                case MotionEvent.ACTION_DOWN: res = l.onTouchStart(x,y); break;
                case MotionEvent.ACTION_MOVE: res = l.onTouchMove(x,y); break;
            }
            if (res == null)
                continue;
            Log.d(TAG, "Listener res,update start:"+res.mUpdateStartRect+" new:"+res.mNewTouchStart+" abort:"+res.mAbortThisTouch);
            // If listener want to update starting rect
            if (res.mUpdateStartRect && res.mNewTouchStart != null)
                mStartTouchZone = res.mNewTouchStart;
            //If listener want to stop touch event logic
            if (res.mAbortThisTouch) {
                // Aborting also makes touch_move and touch_up ignore the rest of this gesture.
                mIsTouchCorrect = false;
                break;
            }

        }
    }

    private void touch_start(float x, float y) {
        if (!mIsListening)
            return;

        if (mStartTouchZone.contains((int) x, (int) y)) {
            mIsTouchCorrect = true;
            mLastX = x;
            mLastY = y;
            notifyListeners(MotionEvent.ACTION_DOWN, x, y);
        } else {
            mIsTouchCorrect = false;
            notifyListeners(MotionEvent.ACTION_OUTSIDE, x, y);
        }
    }

    private void touch_move(float x, float y) {
        if (!mIsListening || !mIsTouchCorrect)
            return;
        // The last point moves only when a move is reported, so small steps add up: with tolerance
        // 2 and last (10,10), (11,11) is dropped but a later (12,10) is reported.
        float dx = Math.abs(x - mLastX);
        float dy = Math.abs(y - mLastY);
        if (dx >= mTouchTolerance || dy >= mTouchTolerance) {
            mLastX = x;
            mLastY = y;
            notifyListeners(MotionEvent.ACTION_MOVE, x, y);
        }
    }

    private void touch_up(float x, float y) {
        if (!mIsListening || !mIsTouchCorrect)
            return;

        // Cleared before notifying, so the gesture is over whatever the listeners return.
        mIsTouchCorrect = false;
        notifyListeners(MotionEvent.ACTION_UP, x, y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is reported to listeners as onTouchEnd, the same as a lift.
            case MotionEvent.ACTION_CANCEL:
                touch_up(x, y);
                break;
        }

        // The return value does not depend on whether the event was used.
        return mConsumeTouch;
    }
}
