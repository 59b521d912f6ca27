package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;

/**
 * Wait a short period of time (DEFAULT_DELAY) before updating the work item working copy. Reset delay whenever a
 * new keystroke is registered.
 * 
 */

@SuppressWarnings("all")
public class DelayedUpdateHelper extends DojoObject {
	/**
	 * How long to wait after the last key stroke before updating the working copy (in milliseconds).
	 */
	public static final int DEFAULT_DELAY = 350;

	/**
	 * Keeps the scheduled flag and the timeout id together, so the id is cleared only while it is
	 * still pending.
	 */
	private static class TimerData {
		/**
		 * Whether the timeout is scheduled or not. Used to reset the timeout.
		 */
		boolean _isScheduled;
		/**
		 * The timeout id of the timeout that will trigger the update. Needed to cancel the timer.
		 */
		int     _timerId;
	}

	/**
	 *  The parameters to pass to the constructor
	 */
	public static class DelayedUpdateHelperParams {
		/**
		 * The function to call to perform the update. Owner of this class must provide this.
		 */
		public Window.IDeferredRunnable updateWorkingCopyCallback;
		/**
		 * Optional callbacks related to the update.
		 */
		public CallBacks.INoArgsCallback[] postUpdateCallbacks;
	}

	/**
	 * The function to call to perform the update. Owner of this class must provide this.
	 */
	private Window.IDeferredRunnable _updateWorkingCopyCallback;
	/**
	 * Functions to be invoked immediately after a delayed update of the working copy.
	 */
	private CallBacks.INoArgsCallback[] _postUpdateCallbacks = JSArrays.create();

	/**
	 * Kept so onWidgetDestroy can unsubscribe from the save topic.
	 */
	private dojo.SubscribeHandle   _saveListener;
	private TimerData         _timerData           = new TimerData();

	/**
	 * Constructor
	 * 
	 * @param params a JSObject having the properties of DelayedUpdateHelperParams.
	 */
	public DelayedUpdateHelper(final DelayedUpdateHelperParams params) {
		super();

		this._updateWorkingCopyCallback = params.updateWorkingCopyCallback;

		//Register to onPreSave
		this._saveListener = dojo.subscribe("workitem/aboutToSave", this, "onPreSave");
	}

	/**
	 * Called before a save: any pending update is applied immediately.
	 */
	public void onPreSave() {
		//Cancel the timer
		this.cancelTimer();

		//Update the working copy immediately
		this._updateWorkingCopyCallback.run();
	}

	/**
	 * Add a listener that is invoked after a delayed update of the working copy.
	 * 
	 * @param postUpdateListener the listener to invoke after the update.
	 */
	public void onPostUpdate(final CallBacks.INoArgsCallback postUpdateListener) {
		// Listeners run in the order added, and only after timer-driven updates, never after
		// onPreSave.
		JSArrays.push(this._postUpdateCallbacks, postUpdateListener);
	}

	/**
	 * Cleanup any timers that may exist and remove the onPreSave handler.
	 */
	public void onWidgetDestroy() {
		//Cancel the timer
		this.cancelTimer();
		// Replacing the array drops every listener registered so far.
		this._postUpdateCallbacks = JSArrays.create();

		// Cleared to null, so a second call skips unsubscribing.
		if (this._saveListener != null) {
			dojo.unsubscribe(this._saveListener);
			this._saveListener = null;
		}
	}

	/**
	 * Clear the timer if the timer is scheduled
	 */
	protected void cancelTimer() {
		if (this._timerData._isScheduled) {
			BrowserEnvironment.window.clearTimeout(this._timerData._timerId);
			this._timerData._isScheduled = false;
		}
	}

	/**
	 * Need to update the working copy with the changes that the user has made.
	 * The timer is canceled if the user updates the field again before it has timed out.
	 */
	public void updateWorkingCopyDelayed() {
		//Cancel the timer
		this.cancelTimer();

		//Set the timer
		this._timerData._isScheduled = true;
		// Each call restarts the 350 ms wait. Keystrokes at 0, 200 and 500 ms give a single update
		// at 850 ms.
		this._timerData._timerId = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
				@SuppressWarnings("synthetic-access")
				public void run() {
					// Cleared first, so a new call made from a callback schedules a fresh timer
					// instead of clearing an id that already fired.
					DelayedUpdateHelper.this._timerData._isScheduled = false;
					DelayedUpdateHelper.this._updateWorkingCopyCallback.run();					
					for (CallBacks.INoArgsCallback postUpdateCallback : DelayedUpdateHelper.this._postUpdateCallbacks) {
						postUpdateCallback.invokeCallback();
					}
					
				}
			}, DEFAULT_DELAY);
	}
}
