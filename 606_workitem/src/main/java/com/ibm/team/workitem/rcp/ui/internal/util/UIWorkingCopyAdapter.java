/*
 * Relays working copy change events to registered listeners by wrapping the dispatch in a runnable
 * passed to WorkItemRCPUIPlugin.runInUI, then logging the returned status when it is not OK.
 * Listeners are kept in an Eclipse ListenerList, so adding a listener that is already present has
 * no effect.
 */
package com.ibm.team.workitem.rcp.ui.internal.util;

import com.ibm.team.workitem.client.query.IWorkingCopyListener;
import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Forwards working copy change events to its listeners in the UI thread.
 */
public class UIWorkingCopyAdapter implements IWorkingCopyListener {
	private ListenerList fListenerList;
	
	public UIWorkingCopyAdapter() {
		fListenerList = new ListenerList();
	}
	
	public void addListener(IWorkingCopyListener listener) {
		fListenerList.add(listener);
	}

	public void removeListener(IWorkingCopyListener listener) {
		fListenerList.remove(listener);
	}

	public void workingCopyChanged(final WorkingCopyChangeEvent event) {
		final IStatus status = WorkItemRCPUIPlugin.runInUI(Messages.UIWorkingCopyAdapter_DISPATCHING_EVENTS, new IRunnableWithProgress(){
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// getListeners returns an array snapshot, so a listener added or removed during
				// dispatch does not disturb this loop.
				Object[] listeners = fListenerList.getListeners();
				for (Object listenerObject : listeners) {
					IWorkingCopyListener listener = (IWorkingCopyListener) listenerObject;
					listener.workingCopyChanged(event);
				}			
			}}, null);
		
		// Failures inside the runnable reach this method only through the status; nothing is
		// rethrown to the caller.
		if (!status.isOK())
			WorkItemRCPUIPlugin.getDefault().log(status);
	}
}
