package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;

/**
 * Base for property working copies. It keeps a dirty flag and a listener list.
 */
public abstract class PropertyWorkingCopy implements IPropertyWorkingCopy {

	/**
	 * Boolean indicating whether the working copy is dirty
	 */
	private boolean fIsDirty;
	
	/**
	 * ListenerList of IWorkingCopyListener listeners
	 */
	private ListenerList fListeners = new ListenerList();
	
	protected PropertyWorkingCopy() {
		super();
		fIsDirty = false;
	}

	/**
	 * A disposed copy always reports clean.
	 */
	public boolean isDirty() {
		if (!isDisposed()) {
			return fIsDirty;
		}
		return false;
	}
	
	/**
	 * This public form fires no event.
	 */
	public void setDirty(boolean isDirty) {
		setDirty(isDirty, false);
	}
	
	/**
	 * Does nothing when the state is unchanged. updateUnderlyingPropertyState runs only on a
	 * change from dirty to clean, and before the event is fired.
	 */
	protected void setDirty(boolean isDirty, boolean fireEvent) {
		if (fIsDirty != isDirty) {
			boolean wasDirty = fIsDirty;
			fIsDirty = isDirty;
			if (wasDirty) {
				// we'll only do this if we are actually changing the state
				// from dirty to non dirty.  We know this is the case as we
				// got here so just recheck the false case.
				updateUnderlyingPropertyState();
			}
			if (fireEvent) {
				fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "dirtyState", wasDirty, isDirty)); //$NON-NLS-1$
			}
		}
	}

	protected void updateUnderlyingPropertyState() {
		// do nothing, default behavior for a property working copy
	}
	
	/**
	 * Iterates a snapshot array, so listeners may add or remove listeners during dispatch.
	 */
	protected void fireWorkingCopyChanged(WorkingCopyChangeEvent event) {
		Object[] listeners = fListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			IWorkingCopyListener listener = (IWorkingCopyListener) listeners[i];
			listener.workingCopyChanged(event);				
		}
	}
	
	public void addWorkingCopyListener(IWorkingCopyListener listener) {
		fListeners.add(listener);
	}

	public void removeWorkingCopyListener(IWorkingCopyListener listener) {
		fListeners.remove(listener);
	}

	public void dispose() {
		fListeners.clear();
	}
	
	/**
	 * Compares two lists of item handles by item id, ignoring order.
	 * @param currentItems
	 * @param newItems
	 * @return <code>true</code> if the lists do not contain the same items
	 */
	protected static boolean havePropertyItemsChanged(List currentItems, List newItems) {
		// Let's not modify the incoming lists.
		currentItems = new ArrayList(currentItems);
		newItems = new ArrayList(newItems);
		
		Iterator e = newItems.iterator();
	
		outer: while (e.hasNext()) {
		    IItemHandle newItem = (IItemHandle) e.next();
		    Iterator x = currentItems.iterator();
		    while (x.hasNext()) {
		    	IItemHandle currentItem = (IItemHandle) x.next();
		    	if (newItem.sameItemId(currentItem)) {
		    		x.remove();
		    		e.remove();
		    		continue outer;
		    	}
		    }
	    }
		if (currentItems.isEmpty() && newItems.isEmpty())
			return false;
		return true;
	}
}
