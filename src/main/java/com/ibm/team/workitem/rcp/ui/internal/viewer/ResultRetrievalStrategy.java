/*
 * Base for fetching the children of a result model in background jobs and reporting progress to
 * listeners. refresh cancels every job of this strategy, calls initialize, and then schedules the
 * root task. For a non-root parent, retrieve either returns the known child count, or marks the
 * parent and schedules a child task, returning 0 for now. Each task runs inside a RetrievalJob
 * whose job family covers the strategy, the task and the task's parent element, so the same
 * objects work for both cancel and find. Job lifecycle callbacks become started, canceled, failed
 * or finished RetrievalEvents sent to every registered IRetrievalListener.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public abstract class ResultRetrievalStrategy extends EventManager implements IResultRetrievalStrategy {

    /**
     * Holds the task of the latest refresh. It is null before the first refresh, and it is used as
     * the job family when the root or a null parent is asked about.
     */
    private RetrievalTask fRootTask;
    
    /**
     * Retrieval task
     */
    protected abstract static class RetrievalTask {
        private IStatus fStatus;
        /**
         * Timestamps are in milliseconds, and 0 means not yet set, which getElapsedTime relies on.
         */
        private long fStartedTimestamp;
        private long fStoppedTimestamp;
        private Object fElement;
        
        public RetrievalTask(Object element) {
            fElement = element;
        }
        
        public abstract String getDescription();
        
        public abstract void retrieve(IProgressMonitor monitor) throws TeamRepositoryException;
        
        public Object getParentElement() {
            return fElement;
        }
        
        public IStatus getStatus() {
            return fStatus;
        }
        
        /**
         * Returns 0 before the task starts. While it runs, the time is measured against the
         * current clock; after it stops, the fixed span is returned. For example, started 1000 and
         * stopped 1450 gives 450.
         */
        public long getElapsedTime() {
            if (fStartedTimestamp > 0L) {
                long stoppedTime = fStoppedTimestamp > 0L ? fStoppedTimestamp : System.currentTimeMillis();
                return (stoppedTime - fStartedTimestamp);
            }  
            return 0L;
        }
        
        /**
         * The status is reset to OK on each run. It becomes cancel if the monitor was canceled
         * during retrieve, and a warning for permission-denied or not-found. Any other repository
         * failure gives an error that carries the exception. The stop time is recorded through
         * finally.
         */
        public IStatus run(IProgressMonitor monitor) {
            fStatus = Status.OK_STATUS;
            try {
                started();
                retrieve(monitor);
                // Cancellation is checked only after retrieve returns normally, so a task that
                // throws reports its exception status rather than cancel.
                if (monitor.isCanceled()) {
                    fStatus = Status.CANCEL_STATUS;
                }
            } catch (PermissionDeniedException e) {
                fStatus = new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.ui", Messages.ResultRetrievalStrategy_NO_PERMISSIONS); 
            } catch (ItemNotFoundException e) {
                fStatus = new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.ui", Messages.ResultRetrievalStrategy_NOT_FOUND); 
            } catch (TeamRepositoryException e) {
                fStatus = new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", e.getLocalizedMessage(), e);
            } finally {
                stopped();
            }
            return fStatus;
        }

        private void started() {
            fStartedTimestamp = System.currentTimeMillis();
        }

        private void stopped() {
            fStoppedTimestamp = System.currentTimeMillis();
        }
    }
    
    private static class RetrievalJob extends FoundationJob {
        private RetrievalTask fTask;
        private ResultRetrievalStrategy fStrategy;
        
        public RetrievalJob(final RetrievalTask task, ResultRetrievalStrategy strategy) {
            super(task.getDescription()); 
            fTask = task;
            fStrategy = strategy;
        }
        
        /**
         * Matching on the strategy lets refresh cancel all of its jobs at once. Matching on the
         * parent element lets isRetrieving and cancelRetrieval reach the jobs for one parent.
         */
        public boolean belongsTo(Object family) {
            return family == fStrategy || family == fTask || family == fTask.getParentElement();
        }
        
        protected IStatus runProtected(IProgressMonitor monitor) {
            // The job returns the task's own status, so the job result and the status read by the
            // done listener are the same object.
            fTask.run(monitor); 
            return fTask.getStatus();
        }
        
        public RetrievalTask getTask() {
            return fTask;
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IResultRetrievalStrategy#addListener(com.ibm.team.workitem.rcp.ui.internal.viewer.IRetrievalListener)
     */
    public void addListener(IRetrievalListener listener) {
        addListenerObject(listener);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IResultRetrievalStrategy#removeListener(com.ibm.team.workitem.rcp.ui.internal.viewer.IRetrievalListener)
     */
    public void removeListener(IRetrievalListener listener) {
        removeListenerObject(listener);
    }
    
    /** 
     * {@inheritDoc}
     */
    public boolean isRetrieving(Object parent) {
        // A null parent means the root, and before any refresh there is no root task to look for.
        if (parent == null && fRootTask == null) {
            return false;
        }
        Job[] jobs = Job.getJobManager().find(parent == null ? fRootTask : parent);
        for (int i = 0; i < jobs.length; i++) {
            // Only running jobs count here; a job that is scheduled but still waiting does not
            // make this true.
            if (Job.RUNNING == jobs[i].getState()) {
                return true;
            }
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IResultRetrievalStrategy#retrieve(java.lang.Object)
     */
    public synchronized int retrieve(Object parent) {
        // ROOT is never filtered by avoidRetrieval, and its children are never fetched here. They
        // come from the root task that refresh schedules, so for ROOT the model's current count is
        // returned.
        if (parent != IResultModel.ROOT && avoidRetrieval(parent)) {
            return 0;
        }
        
        if (parent == IResultModel.ROOT || isRetrieved(parent)) {
            IResultModel model = getResultModel();
            return model.getChildCount(parent);
        }
        // The parent is marked before scheduling, so a second call for the same parent returns the
        // model's count instead of scheduling again, even while the job is still pending. The
        // first caller gets 0 and learns of progress through listener events.
        markRetrieved(parent);
        
        // create child retrieval task
        RetrievalTask childRetrieval = getChildRetrievalTask(parent);
        // If the subclass returns a null task, nothing is scheduled, but the parent stays marked.
        scheduleRetrievalTask(childRetrieval);
        
        return 0;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IResultRetrievalStrategy#refresh()
     */
    public synchronized void refresh() {
        // Passing this cancels every job of the strategy, root and children alike, because each
        // job's family includes the strategy.
        cancelRetrieval(this);
        // clean up data first
        initialize();
        
        // initialize runs before the new root task is created, so the subclass state is reset
        // before any new retrieval starts.
        fRootTask = getRootRetrievalTask();
        scheduleRetrievalTask(fRootTask);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IResultRetrievalStrategy#cancelRetrieval(java.lang.Object)
     */
    public synchronized void cancelRetrieval(Object parent) {
        if (IResultModel.ROOT == parent) {
            // ROOT is not a job family itself, so the root task object is used in its place.
            Job.getJobManager().cancel(fRootTask);
        } else {
            Job.getJobManager().cancel(parent);
        }
    }
    
    protected void scheduleRetrievalTask(final RetrievalTask task) {
        if (task == null) {
            return;
        }
        
        RetrievalJob job = new RetrievalJob(task, this);
        // aboutToRun sends a started event. done reads the task status: cancel severity sends
        // canceled, and error or warning sends failed, so permission-denied and not-found also end
        // as failed. Anything else sends finished together with the task's elapsed time.
        job.addJobChangeListener(new JobChangeAdapter() {
            public void aboutToRun(IJobChangeEvent event) {
                RetrievalJob job = (RetrievalJob)event.getJob();
                fireRetrievalEvent(RetrievalEvent.getStartedEvent(ResultRetrievalStrategy.this, job.getTask().getParentElement()));
            }
           
            public void done(IJobChangeEvent event) {
                RetrievalJob job = (RetrievalJob)event.getJob();
                RetrievalEvent stateEvent;
                IStatus status = job.getTask().getStatus();
                if (IStatus.CANCEL == status.getSeverity()) {
                    stateEvent = RetrievalEvent.getCanceledEvent(ResultRetrievalStrategy.this, job.getTask().getParentElement());
                } else if (IStatus.ERROR == status.getSeverity() || IStatus.WARNING == status.getSeverity()) {
                    stateEvent = RetrievalEvent.getFailedEvent(ResultRetrievalStrategy.this, job.getTask().getParentElement(), status);
                } else {
                    stateEvent = RetrievalEvent.getFinishedEvent(ResultRetrievalStrategy.this, job.getTask().getParentElement(), job.getTask().getElapsedTime(), status);
                }
                fireRetrievalEvent(stateEvent);
            }
        });
        job.schedule();
    }

    protected void fireRetrievalEvent(RetrievalEvent event) {
        Object[] listeners = getListeners();
        // Listeners are read once as an array and called one after another on the calling thread.
        for (int i = 0; i < listeners.length; i++) {
            ((IRetrievalListener) listeners[i]).statusChanged(event);
        }
    }
    
    protected void fireProgressEvent(Object parentElement, int retrieved, int ofTotal) {
        // The argument order differs from the event factory: ofTotal becomes the expected count
        // and retrieved becomes the current count.
        RetrievalEvent event = RetrievalEvent.getProgressEvent(this, parentElement, ofTotal, retrieved);
        fireRetrievalEvent(event);
    }

    /**
     * Returns the retrieval task for root parent
     * @return the retrieval task for root parent
     */
    protected abstract RetrievalTask getRootRetrievalTask();

    /**
     * Returns the retrieval task for given parent element
     * @param parent the parent element
     * @return the retrieval task for given parent element
     */
    protected abstract RetrievalTask getChildRetrievalTask(Object parent);
    
    /**
     * Avoids retrieval of the children for the given parent element. 
     * @param parent the parent element
     * @return true, if retrieval of the children should be avoided
     */
    protected abstract boolean avoidRetrieval(Object parent);

    /**
     * Initializes retrieval strategy state. Called on refresh before the root retrieval is scheduled.
     */
    protected abstract void initialize();
    
    /**
     * Returns true, if children of given parent already retrieved or submitted for retrieval.
     * @param parent the parent element 
     * @return true, if children of given parent already retrieved or submitted for retrieval
     */
    protected abstract boolean isRetrieved(Object parent);   
    
    /**
     * Marks parent as retrieved or submitted for retrieval
     * @param parent the parent element
     */
    protected abstract void markRetrieved(Object parent);
}
