/*
 * Carries a listener's answer back to TouchManager: an optional new start rectangle and a flag
 * that stops the current gesture.
 */
package com.si.azbuka.fingerloock.utils;

import android.graphics.Rect;

public class TouchResult
{
    /**
     * Applied only when mUpdateStartRect is true and this is not null.
     */
    public Rect mNewTouchStart;
    public boolean mAbortThisTouch;
    public boolean mUpdateStartRect;

    public TouchResult() {
    }

    public TouchResult(Rect mNewTouchStart, boolean mAbortThisTouch, boolean mUpdateStartRect) {
        this.mNewTouchStart = mNewTouchStart;
        this.mAbortThisTouch = mAbortThisTouch;
        this.mUpdateStartRect = mUpdateStartRect;
    }
}
