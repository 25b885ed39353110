package com.mobvista.msdk.out;

/**
 * The app wall's listeners an app can give a wall view.
 */
public class MvWallHandler {

	/** Hears that the wall has no more campaigns to add. */
	public interface AppWallViewNoMoreDateListener {
		/**
		 * Called when the wall has nothing left to add.
		 */
		void onNoMoreData();
	}

	/** Hears that a wall tab stopped loading. */
	public interface AppWallViewLoadingEndListener {
		void onLoadEnd();
	}
}
