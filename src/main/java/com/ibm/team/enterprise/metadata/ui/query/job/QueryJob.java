/*
 * Base class for background jobs that, for tests, can run inline on the calling thread instead of
 * being scheduled, and that carry an array of messages for callers to set and read.
 */
package com.ibm.team.enterprise.metadata.ui.query.job;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class QueryJob extends Job {

    private String[] fMessages;
    
    private IProgressMonitor fProgressMonitor = null;
    /**
     * Static and public, so setting it makes scheduleJob run inline for every QueryJob in the
     * process.
     */
    public static boolean RUN_JOBS_SYNCHRONOUSLY_FOR_TESTING = false; 


    public QueryJob(String name) {
        super(name);
    }

    
    /**
     * A wrappered "schedule" that runs the job synchronously if RUN_JOBS_SYNCHRONOUSLY_FOR_TESTING is true. 
     * @return IStatus
     */
    public IStatus scheduleJob() {
    	if(RUN_JOBS_SYNCHRONOUSLY_FOR_TESTING) {
    		IProgressMonitor monitor = fProgressMonitor == null ? new NullProgressMonitor() : fProgressMonitor; 
    		return run(monitor);
    	}
    	else {
    		schedule();
    		// When scheduled, the real result comes later from the job itself; OK here only means
    		// scheduling happened.
    		return Status.OK_STATUS;
    	}
    }
    

    public void setTestProgressMonitor(IProgressMonitor monitor) {
    	fProgressMonitor = monitor;
    }

    public void setMessages(String[] msgs) {
        fMessages = msgs;
    }

    public String[] getMessages() {
        return fMessages;
    }

}
