package com.si.utils;

/**
 * A model that loads once at a time: load() starts it, and the subclass ends it with
 * finishLoading() or failLoading().
 */
public abstract class SIModel {

	private enum State {
		IDLE, LOADING, LOADED, FAILED
	}

	/**
	 * Volatile so a state set by the loading thread is seen by other threads.
	 */
	private volatile State mState = State.IDLE;

	/**
	 * Returns false while a load is still running.
	 */
	public boolean load() {
		// Any state except LOADING lets a new load start, including after a finish or a failure.
		if (mState == State.LOADING) {
			return false;
		}
		mState = State.LOADING;
		return true;
	}

	public abstract void cleanup();

	public boolean isLoaded() {
		return mState == State.LOADED;
	}

	protected void finishLoading() {
		mState = State.LOADED;
	}

	protected void failLoading() {
		mState = State.FAILED;
	}
}
