package com.ibm.team.rtc.foundation.api.ui.actions;

import com.ibm.jdojo.lang.IJSFunction;

/**
 * Allowing to load the popup menu asynchronously.
 * 
 */
public interface IDeferredPopupMenuManager extends IPopupMenuManager {
	/**
	 * To be implemented and set as unary lambda.
	 */
	public interface Callable extends IJSFunction {
		/**
		 * Starts the load and reports the loaded actions through onSuccess or a failure through
		 * onError.
		 */
		public void call(OnSuccess onSuccess, OnError onError);
	}
	/**
	 * To be implemented and set as unary lambda
	 */
	public interface OnLoad extends IJSFunction {
		public void call();
	}
	/**
	 * Implemented internally.
	 */
	public interface OnSuccess extends IJSFunction {
		/**
		 * Receives the actions produced by the Callable.
		 */
		public void call(IAction[] actions);
	}
	/**
	 * Implemented internally.
	 */
	public interface OnError extends IJSFunction {
		/**
		 * The error is untyped; its shape depends on the Callable that raised it.
		 */
		public void call(Object error);
	}
	/**
	 * Loads action descriptors for this popup menu asynchronously.
	 * Intended to be executed at menu pop-up time.
	 * 
	 * Once this method has been executed successfully,
	 * all decisions on rendering of this popup menu as well as performing actions
	 * should be done at specific time and accounting with the time-out
	 * to avoid waiting for too long, expiration of token etc.
	 * 
	 * Actions loaded remain internal to this popup menu manager.
	 * @param onLoad Function to be executed when loading is about to be performed.
	 */
	public void load(OnLoad onLoad);
}
