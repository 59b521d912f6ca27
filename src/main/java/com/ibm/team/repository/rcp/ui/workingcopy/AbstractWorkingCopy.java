/*
 * Base for working copies that holds the dirty, conflict and valid flags and tells change
 * listeners when one of them flips. Each setter notifies only on a real change and passes the
 * matching IWorkingCopy property constant. Listeners are added and removed on the thread of the
 * display captured at construction. Notifications raised on other threads are posted to that
 * display, so listeners run on it.
 */
package com.ibm.team.repository.rcp.ui.workingcopy;

import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Display;

/**
 * Abstract partial implementation for working copies.
 */
public abstract class AbstractWorkingCopy implements IWorkingCopy {

	private boolean dirty;

	private ChangeListenerList listeners = new ChangeListenerList();

	private Display display;

	private boolean hasConflict;

	private boolean valid = true;

	public AbstractWorkingCopy() {
		// The no-argument constructor takes the calling thread's display and throws when it is
		// called off the UI thread.
		this.display = Display.getCurrent();
		if (this.display == null){
			throw new IllegalStateException("This method may only be called from the UI thread"); //$NON-NLS-1$
		}
	}
	
	public AbstractWorkingCopy(Display theDisplay) {
		this.display = theDisplay;
		Assert.isNotNull(display);
	}
	
	protected final Display getDisplay() {
		return display;
	}
	
	public boolean isValid() {
		return valid;
	}

	public final boolean isDirty() {
		return dirty;
	}

	protected void setValid(boolean isValid) {
		if (this.valid != isValid) {
			this.valid = isValid;
			notifyListeners(PROP_VALID);
		}
	}

	public final void addListener(IChangeListener listener) {
		// Listener changes must happen on the owning display's thread, the same thread where
		// notifications are delivered.
		Assert.isTrue(Display.getCurrent() == display, "This method may only be called from the UI thread"); //$NON-NLS-1$
		this.listeners.add(listener);
	}

	public final void removeListener(IChangeListener listener) {
		Assert.isTrue(Display.getCurrent() == display, "This method may only be called from the UI thread"); //$NON-NLS-1$
		this.listeners.remove(listener);
	}

	protected final void notifyListeners(final Object property) {
		
		// On the display thread, listeners are called at once; from any other thread, the call is
		// queued with asyncExec and runs later.
		if (Display.getCurrent() == display) {
			listeners.notifyListeners(this, property);
		} else {
		
			// Not on the UI thread: deliver the notification there
			display.asyncExec(new Runnable() {
				public void run() {
					listeners.notifyListeners(AbstractWorkingCopy.this, property);
				}
			});
		}
	}

	public final boolean hasConflict() {
		return this.hasConflict;
	}

	protected final void setConflict(boolean hasConflict) {
		if (this.hasConflict != hasConflict) {
			this.hasConflict = hasConflict;
			notifyListeners(PROP_CONFLICT);
		}
	}
	protected final void setDirty(boolean isDirty) {
		if (isDirty != dirty) {
			dirty = isDirty;
			notifyListeners(PROP_DIRTY);
		}
	}
}
