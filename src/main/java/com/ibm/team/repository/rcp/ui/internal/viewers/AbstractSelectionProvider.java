package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Implements {@link ISelectionProvider}.
 * 
 */
public abstract class AbstractSelectionProvider implements ISelectionProvider {
	private List listeners= new ArrayList();

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection) {
	}

	/**
	 * Fires a {@link SelectionChangedEvent} to all listeners
	 */
	protected final void fireSelectionChangedEvent(ISelection newSel) {
		SelectionChangedEvent e= new SelectionChangedEvent(this, newSel);
		// Snapshot the listeners first, because the catch block below removes entries from the
		// list while the loop is running.
		ISelectionChangedListener[] listenersArray= (ISelectionChangedListener[]) listeners.toArray(new ISelectionChangedListener[listeners.size()]);
		for (int i= 0; i < listenersArray.length; i++) {
			ISelectionChangedListener next= listenersArray[i];
			try {
				next.selectionChanged(e);
			} catch (RuntimeException exc) {
				// A listener that throws is logged and dropped, so later events skip it. The
				// remaining listeners still get this event.
				StatusUtil.log(this, "An unhandled exception occurred in a selection listener. The listener has been removed.", exc);
				removeSelectionChangedListener(next);
			}
		}
	}

	/**
	 * Adds a {@link ISelectionChangedListener}.
	 */
	public final void addSelectionChangedListener(ISelectionChangedListener listener) {
		// allocate() runs before the first listener is stored. Nothing stops duplicates, and a
		// listener added twice is notified twice.
		if (listeners.isEmpty())
			allocate();
		listeners.add(listener);
	}

	/**
	 * is invoked before the first listener is added
	 */
	protected void allocate() {
		// subclasses might react to invocation
	}

	/**
	 * is invoked after the last listener was removed
	 */
	protected void deallocate() {
		// subclasses might react to invocation
	}

	/**
	 * Removes a {@link ISelectionChangedListener}.
	 */
	public final void removeSelectionChangedListener(ISelectionChangedListener listener) {
		// This guard keeps deallocate() from firing again on an empty list. Removing an unknown
		// listener never empties a non-empty list.
		if (listeners.isEmpty())
			return;
		listeners.remove(listener);
		if (listeners.isEmpty())
			deallocate();
	}
}
