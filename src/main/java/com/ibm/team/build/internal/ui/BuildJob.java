package com.ibm.team.build.internal.ui;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJobFamily;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Base class for all asynchronous build ui jobs.
 * 
 * It supports synchronous running of jobs, for unit testing or other similar situations.
 *
 */
public abstract class BuildJob extends Job {

    /**
     * Public static boolean that can be set to control if the jobs should be run synchronously or not.
     * Set to <code>true</code> for unit tests that need to run synchronously and rely on the content of the labels the 
     * support that only occurs after the job runs.
     */
    public static boolean RUN_JOBS_SYNCHRONOUSLY_FOR_TESTING = false; 
    /**
     * Used only when running synchronously.
     */
    private IProgressMonitor fProgressMonitor = null;
    public BuildJob(String name) {
        super(name);
    }

    /**
     * Schedules the job to run, either asynchronously or synchronously if {@link #RUN_JOBS_SYNCHRONOUSLY_FOR_TESTING}
     * is set to <code>true</code>.
     */
    public IStatus scheduleJob(){
        IStatus returnStatus;
        // The flag is static, so it switches every BuildJob at once. In synchronous mode, run
        // executes on the caller's thread and its status is returned. Otherwise OK is returned at
        // once, whatever the job later reports.
        if(RUN_JOBS_SYNCHRONOUSLY_FOR_TESTING){
            IProgressMonitor monitor = fProgressMonitor;
            if(monitor == null){
                monitor = new NullProgressMonitor(); 
            }
            returnStatus = run(monitor);
        } else {
            schedule();
            returnStatus = Status.OK_STATUS;
        }
        return returnStatus;
    }
    
    /**
     * Set a progress monitor to be used when running. This will be passed to {@link #run(IProgressMonitor)} if
     * {@link #RUN_JOBS_SYNCHRONOUSLY_FOR_TESTING} is set to <code>true</code>.
     */
    public void setTestProgressMonitor(IProgressMonitor monitor){
        fProgressMonitor = monitor;
    }

    /**
     * Every build job belongs to any TeamBuildJobFamily instance, so joining or cancelling that
     * family covers all of them.
     */
    public boolean belongsTo(Object family) {
        return family instanceof TeamBuildJobFamily;
    }

}
