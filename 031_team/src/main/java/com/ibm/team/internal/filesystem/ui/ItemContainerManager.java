package com.ibm.team.internal.filesystem.ui;

import com.ibm.team.foundation.client.util.FoundationJob;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The container manager is a place for a container to register and it will be notified any time the container
 * is updated
 */
public class ItemContainerManager {

	/**
	 * Created on the first getInstance call and kept from then on.
	 */
	private static ItemContainerManager instance = null;
	
	private ListenerList listeners = new ListenerList();
	
	/**
	 * @return The single instance of this container manager
	 */
	public static ItemContainerManager getInstance() {
		if (instance == null) {
			instance = new ItemContainerManager();
		}
		return instance;
	}
	

	
	/**
	 * Asynchronously fire a change event
	 */
	public void fireChangeEvents() {
		// Listeners are called later from a background job, so this method returns before any
		// contentChanged call.
		Job job= new FoundationJob(Messages.ItemContainerManager_fireChangeEventsJobName) { 
			@Override
            protected IStatus runProtected(IProgressMonitor monitor) {	
				List<Object> toremove = new ArrayList<Object>();
				// getListeners returns an array copy, so removing listeners below does not disturb
				// this loop.
				for (Object listener : listeners.getListeners()) {
					// Any Throwable, Errors included, drops that listener for good, but the
					// remaining listeners are still notified.
					try {
					((IItemContainerListener)listener).contentChanged();
					} catch (Throwable e) {
						// mark that this listener should be removed
						toremove.add(listener);
					}
				}
				// remove all failing listeners
				if (! toremove.isEmpty()) {
					for (Object listener : toremove) {
						listeners.remove(listener);						
					}
				}
				return Status.OK_STATUS;
			}
		};
		// A system job is not shown in the progress views.
		job.setSystem(true);
		job.schedule();
	}
	
	public interface IItemContainerListener  {
		public void contentChanged();
	}
	
	
	public void addListener(IItemContainerListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(IItemContainerListener listener) {
		listeners.remove(listener);
	}
}
