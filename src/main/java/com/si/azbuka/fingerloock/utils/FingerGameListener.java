package com.si.azbuka.fingerloock.utils;

/**
 * Notify for game events
 */
public interface FingerGameListener {
    /**
     * result is true when the letter was finished with fewer than MAX_ERRORS errors.
     */
    void onGameFinished(boolean result);
}
