/*
 * Forwards each of the four future notifications to a wrapped listener on the display's UI thread
 * instead of the thread that raised it. Each callback captures its event and posts a runnable with
 * asyncExec, so the wrapped listener runs later, in posting order. Once the display is disposed,
 * notifications are dropped without reaching the listener. Instances come only from create, since
 * the constructor is private.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.ide.core.util.ITeamFutureListener;
import com.ibm.team.apt.internal.ide.core.util.StateResolveEvent;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureEvent;

import org.eclipse.swt.widgets.Display;

public class UITeamFutureAdapter<E> implements ITeamFutureListener<E> {

	public static <T> UITeamFutureAdapter<T> create(Display display, ITeamFutureListener<T> listener) {
		return new UITeamFutureAdapter<T>(display, listener);
	}
	
	private Display fDisplay;
    private ITeamFutureListener<E> fListener;
	
	private UITeamFutureAdapter(Display display, ITeamFutureListener<E> listener) {
		fDisplay = display;
        fListener = listener;
	}

	public final void resolvingDone(final TeamFutureEvent<E> event) {
        asyncExec(new Runnable() {
            public void run() {
                fListener.resolvingDone(event);
            }
        });
    }

    public final void resolvingCanceled(final TeamFutureEvent<E> event) {
        asyncExec(new Runnable() {
            public void run() {
                fListener.resolvingCanceled(event);
            }
        });
    }

    public final void resolvingFailed(final TeamFutureEvent<E> event) {
        asyncExec(new Runnable() {
            public void run() {
                fListener.resolvingFailed(event);
            }
        });
    }

    public final void stateResolved(final StateResolveEvent<E> event) {
        asyncExec(new Runnable() {
            public void run() {
                fListener.stateResolved(event);
            }
        });
    }
    
    /**
     * Posting to a disposed SWT display throws, so the check drops the runnable instead.
     */
    private void asyncExec(Runnable r) {
        if (! fDisplay.isDisposed()) {
            fDisplay.asyncExec(r);
        }
    }
	
}
