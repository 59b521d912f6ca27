/*
 * Keeps one current selection, starting empty, and reports changes to registered listeners;
 * setSelection stores the new selection first, so getSelection already returns it while listeners
 * run.
 */
package com.ibm.team.jface.viewerutilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class SelectionProvider implements ISelectionProvider {

	List<ISelectionChangedListener> fListener = new ArrayList<ISelectionChangedListener>();
	ISelection fSelection = StructuredSelection.EMPTY;

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// No duplicate check is made, so a listener added twice is notified twice and needs two
		// removals.
		fListener.add(listener);
	}

	public ISelection getSelection() {
		return fSelection;
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		fListener.remove(listener);
	}

	public void setSelection(final ISelection selection) {
		this.fSelection = selection;
		final SelectionChangedEvent e = new SelectionChangedEvent(this, selection);
		// Looping over a copy lets a listener add or remove listeners during notification without
		// disturbing this loop.
		Object[] listenersArray = fListener.toArray();
		for (int i = 0; i < listenersArray.length; i++) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listenersArray[i];
			// SafeRunnable handles an exception thrown by one listener so the remaining listeners
			// are still notified.
			SafeRunnable.run(new SafeRunnable() { 
				public void run() {
					l.selectionChanged(e);
				}
			});
		}
	}

}
