package com.ibm.team.feed.core.internal;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.util.ThreadCheck;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * An event dispatcher is used to dispatch listener events to listeners as soon as
 * possible. To do so, events are queued and dispatched in a background thread
 * while triggering pending events.
 */
public class EventDispatcher {
    
    /**
     * At most one job runs at a time; fJob is set and cleared only while holding the fQueue lock.
     */
    private class InternalJob extends FoundationJob {

        public InternalJob() {
            super(fName);
            setPriority(Job.SHORT);
            // System jobs are hidden from the progress views by default.
            setSystem(true);
        }
        
        protected IStatus runProtected(final IProgressMonitor monitor) {
            ThreadCheck.runProhibitingLongOps(new Runnable() {
                public void run() {
                    internalRun(monitor);
                }
            });
            return Status.OK_STATUS;
        }
        
        private void internalRun(final IProgressMonitor monitor) {
            // An exception escaping runQueue is handled by SafeRunner, which sets the flag, so
            // draining restarts with the remaining events.
            final boolean run[] = new boolean[] { true };
            while(run[0]) {
                run[0] = false;
                ISafeRunnable runnable = new ISafeRunnable() {
                    public void run() throws Exception {
                        runQueue(monitor);
                    };
                    public void handleException(Throwable exception) {
                        run[0] = true;
                    };
                };
                SafeRunner.run(runnable);
            }
        }
        
        private void runQueue(IProgressMonitor monitor) {
            while (true) {
                ISafeRunnable runnable;
                synchronized (fQueue) {
                    if (monitor.isCanceled() || fQueue.isEmpty()) {
                        // Clearing fJob under the lock makes the next add schedule a new job; on
                        // cancel, queued events wait for that next add.
                        fJob = null;
                        fQueue.notifyAll();
                        return;
                    }
                    runnable = (ISafeRunnable) fQueue.remove(0);
                }
                // Each event runs outside the lock, so other threads can keep adding while a
                // listener runs.
                SafeRunner.run(runnable);
            }
        }
        
    }
    
    private final String fName;
    private final List<ISafeRunnable> fQueue = new ArrayList<ISafeRunnable>();
    private Job fJob = null;
        
    /**
     * Creates a new event dispatcher with the supplied name.
     * 
     * @param name the name of the background dispatcher job
     */
    public EventDispatcher(String name) {
        fName = name;
    }
    
    /**
     * Adds runnable to the dispatch queue. The queue is dispatched
     * in a background thread, avoiding to dispatch events within
     * the feed manger thread.
     * 
     * @param runnable the runnable to add    
    */
    public void add(ISafeRunnable runnable) {
        synchronized (fQueue) {
            fQueue.add(runnable);
            if(fJob == null) {
                fJob = new InternalJob();
                fJob.schedule();
            }
        }
    }
   
}
