/*
 * Tracks which control inside a container was last focused. It filters every FocusIn event on the
 * display and walks the focused widget's parent chain up to the container. A change notifies the
 * registered listeners, first deactivate with the old control, then activate with the new one.
 * Dispose listeners keep the state current: disposing the active control clears it, and disposing
 * the container removes the filter and all listeners.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Tracks which control inside a container currently has the focus.
 */
public class ActiveControlTracker {
	
	/**
	 * Adapter with empty callbacks; subclasses override only the ones they need.
	 */
	public static class ActiveControlListener {
		
		public void deactivate(Control oldControl) {}
		public void activate(Control newControl) {}
	}

	private class InternalListener implements Listener, DisposeListener {

		public void handleEvent(Event event) {
			updateActiveControl(event);
		}

		public void widgetDisposed(DisposeEvent e) {
			if (e.widget == fContainer) {
				dispose();
			}
			if (e.widget == fActiveControl) {
				setActiveControl(null);
			}
		}
	}

	private Display fDisplay;
	private Composite fContainer;
	private InternalListener fInternalListener;
	
	/**
	 * Notified in registration order; duplicates are kept, so a listener added twice is called
	 * twice.
	 */
	private List<ActiveControlListener> fListeners = new ArrayList<ActiveControlListener>();

	private Control fActiveControl;
	
	public ActiveControlTracker(Composite container) {
		fContainer = container;
		fDisplay = fContainer.getDisplay();
		fInternalListener = new InternalListener();
		// A display filter sees focus events of all widgets, so nested controls are caught without
		// registering on each one.
		fDisplay.addFilter(SWT.FocusIn, fInternalListener);
		fContainer.addDisposeListener(fInternalListener);
	}

	public void addListener(ActiveControlListener listener) {
		Assert.isNotNull(listener);
		fListeners.add(listener);
	}
	
	public void removeListener(ActiveControlListener listener) {
		fListeners.remove(listener);
	}

	private void updateActiveControl(Event event) {
		if (event == null || !(event.widget instanceof Control))
			return;

		Control control = (Control) event.widget;
		// The walk ends at the container or at a null parent; focus on the container itself also
		// counts, while focus outside it leaves the active control unchanged.
		while (control != null && control != fContainer)
			control = control.getParent();

		if (control == fContainer) {
			// Refocusing the current control fires nothing.
			if (event.widget != fActiveControl) {
				setActiveControl((Control) event.widget);
				return;
			}
		}
	}

	/**
	 * Deactivate fires while the field still holds the old control; a null argument fires only
	 * deactivate and leaves no control active.
	 */
	private void setActiveControl(Control newActiveControl) {
		
		// deactivate on old control
		if (fActiveControl != null) {
			fireDeactivate(fActiveControl);
		}
		
		// remove dispose listener from old control
		if (fActiveControl != null && !fActiveControl.isDisposed()) {
			try {
				fActiveControl.removeDisposeListener(fInternalListener);
			} catch (NullPointerException x) {
				// ignore
			} catch (SWTException x) {
				// ignore: assume no widget dispose listener
			}
		}
		
		fActiveControl = newActiveControl;
		
		// add dispose listener for new active control
		if (fActiveControl != null) {
			// The dispose listener lets a disposed active control be cleared through
			// setActiveControl(null).
			fActiveControl.addDisposeListener(fInternalListener);
			fireActivate(fActiveControl);
		}
	}

	private void fireDeactivate(Control control) {
		for (ActiveControlListener listener : fListeners) {
			listener.deactivate(control);
		}
	}

	private void fireActivate(Control control) {
		for (ActiveControlListener listener : fListeners) {
			listener.activate(control);
		}
	}

	/**
	 * Runs when the container is disposed; removals are skipped for widgets already disposed, and
	 * clearing the fields and listener list leaves the tracker inert.
	 */
	private void dispose() {
		if (fDisplay != null) {
			if (!fDisplay.isDisposed())
				fDisplay.removeFilter(SWT.FocusIn, fInternalListener);
			fDisplay = null;
		}
		if (fContainer != null) {
			if (!fContainer.isDisposed())
				fContainer.removeDisposeListener(fInternalListener);
			fContainer = null;
		}
		if (fActiveControl != null) {
			if (!fActiveControl.isDisposed())
				fActiveControl.removeDisposeListener(fInternalListener);
			fActiveControl = null;
		}
		fInternalListener = null;
		fListeners.clear();
	}
}
