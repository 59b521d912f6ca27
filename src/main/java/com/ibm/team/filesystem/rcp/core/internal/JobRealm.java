/*
 * Runs posted runnables one at a time, in order, on a single Eclipse job and serves as a data
 * binding realm for them. asyncExec appends to the queue and schedules the job, whose run loop
 * takes runnables until the queue is empty. While a runnable runs, the job thread is recorded as
 * the current thread and this realm is made that thread's default, so isCurrent and assertCurrent
 * succeed only there.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.LinkedList;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A runnable queue, based on a job
 */
public class JobRealm extends Realm {

    private Job theJob;
    private LinkedList<Runnable> workQueue = new LinkedList<Runnable>();
    /**
     * Set to the job thread while draining and cleared when the queue empties; read and written
     * only under the workQueue lock.
     */
    private Thread currentThread = null;

    /**
     * Creates a new job realm with a descriptive name
     */
    public JobRealm(String name) {
        theJob = new Job(name) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                Runnable next = null;
                while (true) {
                    synchronized (workQueue) {
                        // Remaining work is the queue length plus one, e.g. three queued runnables
                        // give four units, and each finished runnable consumes one.
                        progress.setWorkRemaining(workQueue.size() + 1);
                        // The emptiness check and clearing happen under the queue lock that
                        // asyncExec uses to append, so a runnable is either taken by this loop or
                        // added after it ends, when asyncExec's schedule call runs the job again.
                        if (workQueue.isEmpty()) {
                            currentThread = null;
                            setDefault(null);
                            return Status.OK_STATUS;
                        } else {
                            setDefault(JobRealm.this);
                            currentThread = Thread.currentThread();
                            next = workQueue.removeFirst();
                        }
                    }
                    try {
                        next.run();
                    } catch (RuntimeException e) {
                        StatusUtil.log(this, e);
                    }
                    progress.worked(1);
                }
            }

        };
        theJob.setPriority(Job.INTERACTIVE);
    }

    @Override
    public boolean isCurrent() {
        synchronized (workQueue) {
            return (currentThread == Thread.currentThread());
        }
    }

    @Override
    public void asyncExec(Runnable runnable) {
        synchronized (workQueue) {
            workQueue.addLast(runnable);
        }
        // Scheduled on every post; the job takes all queued runnables in one run.
        theJob.schedule();
    }

    /**
     * Assert if a realm is the current realm
     * 
     * @param theRealm
     */
    public static void assertCurrent(Realm theRealm) {
        if (!theRealm.isCurrent()) {
            throw new IllegalStateException("This method was called from the wrong thread");
        }
    }
}
