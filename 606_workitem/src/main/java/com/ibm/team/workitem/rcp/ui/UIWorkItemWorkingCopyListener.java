package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * A listener that receives Work Item working copy events, with UI thread synchronization.
 */
public class UIWorkItemWorkingCopyListener implements IWorkingCopyListener {
	/**
	 * Unlike UIWorkItemListener, there are no per-attribute lists. Every listener gets every
	 * event.
	 */
	private ListenerList fListeners;

	public UIWorkItemWorkingCopyListener() {
		fListeners = new ListenerList();
	}
	
	/**
	 * Creates a new UI Work Item Working Copy Listener set with the passed listener
	 * 
	 * @param listener The listener listening to Work Items copy events
	 */
	public UIWorkItemWorkingCopyListener(IWorkingCopyListener listener) {
		this();
		addListener(listener);
	}

	public void addListener(IWorkingCopyListener listener) {
		fListeners.add(listener);
	}
	
	public void removeListener(IWorkingCopyListener listener) {
		fListeners.remove(listener);
	}
	
	public void workingCopyEvent(final WorkingCopyEvent event) {
		IStatus status = WorkItemRCPUIPlugin.runInUI(Messages.UIWorkItemWorkingCopyListener_UIWORKINCOPYNOTIFICATION, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				Object[] listeners = fListeners.getListeners();
				for (int i = 0; i < listeners.length; i++) {
					IWorkingCopyListener listener = (IWorkingCopyListener) listeners[i];
					// No SafeRunner here. A listener that throws stays registered, and the
					// listeners after it miss this event.
					listener.workingCopyEvent(event);
				}
			}
		}, null);
		// A failed dispatch is only logged. The event is not delivered again.
		if (!status.isOK()) {
			WorkItemRCPUIPlugin.getDefault().log(status);
		}
	}
}
