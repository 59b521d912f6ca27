/*
 * Runs macro executions as jobs on a fixed-size thread pool and hands them reusable sub-processes.
 * One shared manager is built on the first call to the three-argument accessor. Jobs enter through
 * scheduleSubProcessMacroExec, and callers collect their results in finishing order through
 * getCompleted, optionally with a timeout in minutes for each wait. Sub-processes sit in a pool
 * guarded by a read-write lock: lookups scan it under the read lock, while creation and stop take
 * the write lock. Start-up failures are counted in a static counter and turn into a BuildException
 * once the count exceeds the thread count.
 */
package com.ibm.team.enterprise.zos.build.ant.internal.utils;

import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.build.ant.IBuildableResource;
import com.ibm.team.enterprise.build.ant.internal.utils.AbstractMacroExec;
import com.ibm.team.enterprise.zos.build.ant.internal.messages.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * This manager handles submitting process asynchronously
 * and handles process reuse
 * 
 *
 */
public class SubProcessManager implements IStaticReset {

    /**
     * Shared instance; staticMemoryReset sets it back to null so the next three-argument accessor
     * call builds a fresh manager.
     */
    private static SubProcessManager subProcessManager = null;

    /**
     * Makes getCompleted block without limit; it is also used when the timeout text is null or not
     * an integer.
     */
    private static final int NO_TIMEOUT=0;

    private final ExecutorService executor;
    private final CompletionService<AbstractMacroExec> completionService;
    private final List<Future<AbstractMacroExec> > futures;
    private final List<SubProcessMacroExec> subProcessMacroExecs;
    private final List<SubProcess>	     		subProcessPool; // pool for multiple subProcess
    private final ReentrantReadWriteLock		poolLock=new ReentrantReadWriteLock();
    /**
     * Thread count reused as the failure limit: with nb=4, the fifth counted failure throws.
     */
    private final int                           maxFailureSize;
    private int                                 subProcessTimeout;
    private long								count;
    /**
     * Static, so failures from every manager instance add up, and staticMemoryReset leaves it
     * unchanged.
     */
    private static AtomicInteger				globalFailCount=new AtomicInteger(0);

    private final IDebugger dbg;
    private final String cls;

    // Singleton
    public static SubProcessManager getSubProcessManager(int nb,String timeout,IDebugger dbg)
    {
        // The arguments only matter on the first call; later calls return the existing instance
        // whatever they pass.
        if (subProcessManager==null)
            subProcessManager=new SubProcessManager(nb,timeout,dbg);
        return subProcessManager;
    }

    public static SubProcessManager getSubProcessManager()
    {
        return subProcessManager;
    }

    /**
     * Finds the SubProcessMacroExec stored as a project reference under the task's description in
     * upper case, and returns null if the task, its description or a matching reference is absent.
     */
    public static SubProcessMacroExec getSubProcessMacroExec(Task task)
    {
        if (task==null) return null;
        String decription=task.getDescription();
        if (decription==null) return null;
        Object	spme=task.getProject().getReference(decription.toUpperCase());
        if (spme instanceof SubProcessMacroExec) return (SubProcessMacroExec)spme;
        return null;
    }

    public void initTargetListener(Project project,Target target)
    {
        project.addBuildListener(new SubProcessBuildListener(this,target));
    }

    private SubProcessManager(int nb,String s,IDebugger dbg)
    {
        this.dbg = dbg;
        this.cls = this.getClass().getSimpleName();
        executor=Executors.newFixedThreadPool(nb);
        completionService=new  ExecutorCompletionService<AbstractMacroExec>(executor);
        futures=new ArrayList<Future<AbstractMacroExec> >();
        subProcessMacroExecs=new ArrayList<SubProcessMacroExec>();
        subProcessPool=new ArrayList<SubProcess>();
        count=0;
        maxFailureSize=nb;
        // A null or non-numeric timeout such as "abc" leaves waits unbounded, while "10" makes
        // each getCompleted wait at most 10 minutes.
        if (s==null) subProcessTimeout =NO_TIMEOUT;
        else {
            try {
                int i=Integer.parseInt(s);
                subProcessTimeout =i;
            } catch (NumberFormatException e) {
                subProcessTimeout =NO_TIMEOUT;
            }
        }
    }

    public void stop(Project project)
    {
        // The write lock stops getSubProcess from claiming or adding entries while the pool is
        // stopped and emptied.
        poolLock.writeLock().lock();
        GatewaySessionMgr.stop(project,subProcessPool);
        for (SubProcess subProcess : subProcessPool)
            if (subProcess!=null) subProcess.stop();
        subProcessPool.clear();
        poolLock.writeLock().unlock();
    }

    SubProcess getSubProcess(Task parentTask,int runningThread) throws IOException
    {
        // The first pass returns the first pooled sub-process whose claim succeeds, under the
        // shared read lock.
        poolLock.readLock().lock();
        try {
            for (SubProcess subProcess : subProcessPool)
            {
                if (subProcess.claim() )
                {
                    parentTask.log("SUBPROCESS getSubProcess : Reuse ("+subProcess.getName()+")",Project.MSG_DEBUG);
                    return subProcess;
                }
                parentTask.log("SUBPROCESS getSubProcess :("+subProcess.getName()+") Status :"+subProcess.getStatus(),Project.MSG_DEBUG);
            }
        } finally {
            poolLock.readLock().unlock();
        }
        // If nothing could be claimed, the read lock is released before the write lock is taken,
        // because ReentrantReadWriteLock cannot upgrade a read lock. The new sub-process is named
        // after the incremented counter, so the third one created is "3".
        poolLock.writeLock().lock();
        try {
            count++;
            parentTask.log("SUBPROCESS getSubProcess : create a new subProcess"+count,Project.MSG_DEBUG);
            SubProcess newOne=new SubProcess(parentTask.getProject(),Long.toString(count),dbg);
            subProcessPool.add(newOne);
            return newOne;
        } finally {
            poolLock.writeLock().unlock();
        }
    }

    public void checkSubProcessErrorCount(Task parentTask,String name,Exception e) throws BuildException
    {
        // Each call counts one failure; when e is non-null, it becomes the cause of the thrown
        // BuildException.
        int failCount=globalFailCount.incrementAndGet();
        if (e!=null)
        	parentTask.log("Exception starting subprocess for:"+name+" failCount="+failCount,Project.MSG_VERBOSE);
        else
        	parentTask.log("Failure starting subprocess for:"+name+" failCount="+failCount,Project.MSG_VERBOSE);
        
        if (failCount>maxFailureSize)
        {
            if (e!=null)
                throw new BuildException(NLS.bind(Messages.SUBPROCESS_STARTUP_FAILED,name),e);
            else
                throw new BuildException(NLS.bind(Messages.SUBPROCESS_STARTUP_FAILED,name));
        }
    }

    public  AbstractMacroExec  scheduleSubProcessMacroExec(Task parentTask,IBuildableResource res,boolean preview,int runningThreads) throws IOException
    {
        parentTask.log("SUBPROCESS getSubProcessMacroExec for:"+res.getName(),Project.MSG_DEBUG);
        // The job is kept for initialize and its Future for cancelRemaining, and it runs on the
        // pool through the completion service.
        SubProcessMacroExec newJob=new SubProcessMacroExec(this,parentTask, res, preview,runningThreads);
        subProcessMacroExecs.add(newJob);
        futures.add(completionService.submit(newJob));
        parentTask.log("SUBPROCESS getSubProcessMacroExec for:"+res.getName()+" submitted",Project.MSG_DEBUG);
        return newJob;
    }

    public int  cancelRemaining()
    {
        // Cancels without interrupting running jobs, and counts only the futures that accept
        // cancellation, so finished or already-cancelled jobs are excluded.
        int i=0;
        for (Future<AbstractMacroExec> f : futures)
            if (f.cancel(false)) i++;
        return i;
    }


    public Future<AbstractMacroExec> getCompleted() throws InterruptedException
    {
        // With a timeout, poll returns null when no job finishes within that many minutes, so
        // callers must handle null.
        if (subProcessTimeout == NO_TIMEOUT)
            return completionService.take();
        else
            return completionService.poll(subProcessTimeout, TimeUnit.MINUTES);
    }

    public void initialize()
    {
        // Sets the running-thread value of every job scheduled so far back to 0.
        for (SubProcessMacroExec subProcessMacroExec : subProcessMacroExecs)
            subProcessMacroExec.setRunningThread(0);
    }
    
	public static void staticMemoryReset() {
		subProcessManager = null;
	}

}
