package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window.IDeferredRunnable;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArray.IComparator;
import com.ibm.jdojo.util.JSDate;

/**
 * This replaces the native setTimeout method to capture pending timeouts so tests can deterministically
 * execute scheduled timeouts. This is useful for ensuring things run in a deterministic order.
 * 
 * @see #install()
 */
public class TimeoutHook extends DojoObject {
	private static interface ISetTimeoutFunction extends IJSFunction {
		int setTimeout(IDeferredRunnable cb, int timeout);
	}
	private static interface IClearTimeoutFunction extends IJSFunction {
		void clearTimeout(int id);
	}
	
	private static class Timeout {
		public int id;
		public long dueDate;
		public IDeferredRunnable runnable;
	}
	
	private JSArray<Timeout> _pending = JSArray.create();
	/**
	 * Captured when the field initializer runs, which is before the constructor body replaces
	 * window.setTimeout, so this is always the native function.
	 */
	private final ISetTimeoutFunction _realSetTimeout = (ISetTimeoutFunction)Functions.getUnscopedFunction(BrowserEnvironment.window, "setTimeout");
	private IClearTimeoutFunction _realClearTimeout;
	
	/**
	 * Install the timeout hook into the Window object. Timeouts are still scheduled natively,
	 * but they are also tracked until they run or are cleared, so that
	 * {@link #runAllPendingTimeouts()} can run them ahead of time.
	 */
	public static TimeoutHook install() {
		return new TimeoutHook();
	}
	public TimeoutHook() {
		Properties.setProperty(BrowserEnvironment.window, "setTimeout", Functions.getFunction(this, "_handleSetTimeout"));
		
		_realClearTimeout = (IClearTimeoutFunction)Functions.getUnscopedFunction(BrowserEnvironment.window, "clearTimeout");
		Properties.setProperty(BrowserEnvironment.window, "clearTimeout", Functions.getFunction(this, "_handleClearTimeout"));
	}

	private int _handleSetTimeout(final IDeferredRunnable runnable, int delay) {
		final Timeout timeout = new Timeout();
		timeout.dueDate = new JSDate().getTime() + delay;
		timeout.runnable = runnable;
		timeout.id = -1;
		
		// The wrapper removes its own entry by id before running, so the queue only holds timeouts
		// that have not fired. It reads timeout.id when it fires, after the assignment here.
		timeout.id = _setRealTimeout(new IDeferredRunnable() {
			public void run() {
				removeFromQueue(timeout.id);
				runnable.run();
			}
		}, delay);
		_pending.push(timeout);
		
		return timeout.id;
	}
	
	private void _handleClearTimeout(int id) {
		_clearRealTimeout(id);
		removeFromQueue(id);
	}
	
	/**
	 * Execute all pending timeouts in the order of their due dates, cancelling their
	 * native timeouts. This will cause the tests to run in a more deterministic order.
	 */
	public void runAllPendingTimeouts() {
		_pending.sort(new IComparator<Timeout>() {
			public int compare(Timeout v1, Timeout v2) {
				// Earlier due date sorts first.
				return (int)(v1.dueDate - v2.dueDate);
			}
		});
		
		// The length is read again on each pass, so timeouts scheduled by a runnable during this
		// loop are appended and run in the same pass, in scheduling order rather than due-date
		// order.
		for(int i = 0; i < _pending.length; i++) {
			Timeout t = _pending.get(i);
			// Clear the native timeout first so a runnable run early here does not fire a second
			// time.
			_clearRealTimeout(t.id);
			t.runnable.run();
		}
		_pending = JSArray.create();
	}
	
	public int getNumberOfPendingTimeouts() {
		return _pending.length;
	}
	
	private void removeFromQueue(int id) {
		// Iterates backwards so that splicing does not skip the next entry. Every entry with a
		// matching id is removed.
		for(int i = _pending.length-1; i >= 0; i--) {
			if (_pending.get(i).id == id)
				_pending.splice(i, 1);
		}
	}
	
	private int _setRealTimeout(IDeferredRunnable r, int delay) {
		try {
			// window.setTimeout is routed through the window property, so the native function is
			// put back for this one call. The finally block reinstalls the hook even if the call
			// throws.
			Properties.setProperty(BrowserEnvironment.window, "setTimeout", _realSetTimeout);
			return BrowserEnvironment.window.setTimeout(r, delay);
		} finally {
			Properties.setProperty(BrowserEnvironment.window, "setTimeout", Functions.getFunction(this, "_handleSetTimeout"));
		}
	}
	private void _clearRealTimeout(int id) {
		try {
			Properties.setProperty(BrowserEnvironment.window, "clearTimeout", _realClearTimeout);
			BrowserEnvironment.window.clearTimeout(id);
		} finally {
			Properties.setProperty(BrowserEnvironment.window, "clearTimeout", Functions.getFunction(this, "_handleClearTimeout"));	
		}
		
	}
	
	/**
	 * Uninstalls the timeout hooks causing timeouts to be scheduled normally.
	 */
	public void uninstall() {
		// Restores the native functions. Entries already in the queue are kept.
		Properties.setProperty(BrowserEnvironment.window, "setTimeout", _realSetTimeout);
		Properties.setProperty(BrowserEnvironment.window, "clearTimeout", _realClearTimeout);
	}
}
