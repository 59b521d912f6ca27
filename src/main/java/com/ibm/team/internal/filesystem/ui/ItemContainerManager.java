/*
 * Broadcasts a content-changed notification to registered listeners from a background job. Callers
 * register IItemContainerListener objects with addListener. fireChangeEvents schedules a job that
 * calls contentChanged on each listener after the caller has returned.
 */
package com.ibm.team.internal.filesystem.ui;

import com.ibm.team.foundation.client.util.FoundationJob;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ItemContainerManager {
    private static ItemContainerManager instance = null;

    private ListenerList listeners;


    public ItemContainerManager() {
     listeners = new ListenerList();   
    }

    public static ItemContainerManager getInstance() {
        if (instance == null) {
            instance= new ItemContainerManager();
        }
        return instance;
    }
    /**
     * Returns at once. The listeners run later on the job's thread, not the caller's, and a
     * listener that throws is unregistered and gets no further events.
     */
    public void fireChangeEvents() {
        Job job = new FoundationJob(Messages.ItemContainerManager_fireChangeEventsJobName) {

            protected IStatus runProtected(IProgressMonitor monitor) {
                List<Object> toremove = new ArrayList<Object>();
                for (Object listener : listeners.getListeners()) {
                    try {
                        ((IItemContainerListener)listener).contentChanged();
                    }
                    catch(Throwable t) {
                        // listeners that fail are dropped after this round
                        toremove.add(listener);
                    }
                }
                if (!toremove.isEmpty()) {
                    for (Object listener : toremove) {
                        listeners.remove(listener);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        // A system job is hidden from the progress views by default.
        job.setSystem(true);
        job.schedule();

    }

    /**
     * ListenerList ignores a listener equal to one it already holds, so registering twice still
     * gives one call per event.
     */
    public void addListener(IItemContainerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IItemContainerListener listener) {
        listeners.remove(listener);
    }

    public interface IItemContainerListener {

        public void contentChanged();

    }
}
