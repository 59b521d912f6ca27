/*
 * Delays running a runnable until the delay passes with no newer request. Each debounce call
 * cancels any pending timer and schedules the newest runnable, so only the last call in a burst
 * runs. flush runs a pending runnable at once, while cancel and destroy drop it.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.web.IDestroyable;

public class DebounceOperation extends DojoObject implements IDestroyable {
	/**
	 * Used when no delay is given: 50*7 is 350 ms.
	 */
	private static final int DEFAULT_DELAY = 50*7;
	
    private int _delay;
    
    private Window.IDeferredRunnable _runnable;
    boolean _isScheduled;
    int _timerId = -1;

	@Overload
	public DebounceOperation() {
		this((Integer) JSConstants.VOID);
	}

    public DebounceOperation(Integer delay) {
		this._delay = delay != null ? delay : DEFAULT_DELAY;
	}

    public void flush() {
        if (_isScheduled) {
            // Cancelling first clears the timer, so the runnable does not run a second time when
            // the timeout would have fired.
            cancel();
            _runnable.run();
        }
    }

    public void cancel() {
        if (_isScheduled) {
            BrowserEnvironment.window.clearTimeout(_timerId);
            _isScheduled = false;
            _timerId = -1;
        }
    }

    public void debounce(Window.IDeferredRunnable runnable) {
        cancel();
        _runnable = runnable;
        _isScheduled = true;
        _timerId = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
            public void run() {
                // The flag is cleared before running, so a later flush or cancel finds nothing
                // pending and does nothing.
                _isScheduled = false;
                _runnable.run();
            }
        }, _delay);
    }

    public void destroy() {
        cancel();
    }
}
