package com.si.azbuka.fingerloock.utils;

public interface TouchLogicListener {
    /**
     * Get the priority of the listener.
     *
     * @return int priority
     */
    int getPriority();

    /**
     * The touch of user was started
     *
     * @param x position of the pointer
     * @param y position of the pointer
     */
    TouchResult onTouchStart(float x, float y);

    /**
     * Returned TouchResult may abort the touch and replace the allowed start area.
     */
    TouchResult onTouchMove(float x, float y);

    /**
     * Called when the finger is lifted, with its last position.
     */
    TouchResult onTouchEnd(float x, float y);
}
