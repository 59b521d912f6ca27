/*
 * Batches item fetch requests for one repository. fetch returns a FetchItemFuture. If the item
 * manager already holds a complete shared copy, the future is completed at once. Otherwise the
 * future is queued in toFetch and fetchJob is scheduled after the delay. The job takes every
 * queued future, fetches all their handles in one call, completes the futures in queue order, and
 * notifies each listener either on the job thread or through the display, depending on which
 * thread made the request. toFetch is the only state shared between callers and the job, and it is
 * guarded by its own monitor.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * A private helper for fetching a set of repository items out of a repository
 * in batches.
 */
public class AsyncRepositoryItemFetcher  {

    private Display display;
    private ITeamRepository repository;
    /**
     * The delay in milliseconds passed to Job.schedule.
     */
    private static final int DEFAULT_DELAY = 100;
    private long delay; 


    /**
     * Pending requests in arrival order; both fetch and the job lock on this list.
     */
    private List<FetchItemFuture> toFetch = new LinkedList<FetchItemFuture>();
    
    
    private Job fetchJob = new Job(Messages.AsyncRepositoryItemFetcher_jobName) {
        // Always returns OK_STATUS, because failures are reported through the futures and
        // listeners rather than the job result.
        protected IStatus run(IProgressMonitor monitor) {
            List<FetchItemFuture> futures;
            
            synchronized (toFetch) {
                // The queue is copied and cleared under the lock, so requests that arrive during
                // the fetch wait for the next run.
                futures = new ArrayList<FetchItemFuture>(toFetch);
                toFetch.clear();
            }
            List<IItemHandle> handles = new ArrayList<IItemHandle>(futures.size());
            for (FetchItemFuture future : futures) {
                handles.add(future.getHandle());
            }
            try {
                // One call fetches the whole batch, and the loop below pairs items with futures by
                // position.
                List<IItem> items = getRepository().itemManager().fetchCompleteItems(handles, IItemManager.DEFAULT, monitor);

                final List<FetchItemFuture> toNotifyInUI = new LinkedList<FetchItemFuture>();
                int i = 0; 
                for (FetchItemFuture future : futures) {
                    IFetchItemListener listener = future.getListener();
                    // The item at position i is taken to be the one for the i-th queued future.
                    IItem item = items.get(i++);
                    // The future is completed before its listener runs, so the listener sees
                    // isDone true and the item set.
                    future.done(item);
                    if (listener != null) {
                        if (future.getNotifyOnUIThread())
                            toNotifyInUI.add(future);
                        else
                            listener.fetchDone(future);
                    }
                }
                if (!toNotifyInUI.isEmpty()) {
                    // All UI-thread listeners in a batch are notified in one runnable rather than
                    // one each.
                    SWTUtil.greedyExec(getDisplay(), new Runnable() {
                        public void run() {
                            for (FetchItemFuture future : toNotifyInUI) {
                                IFetchItemListener listener = future.getListener();
                                if (listener != null)
                                    listener.fetchDone(future);
                            }
                        }
                    });
                }
            } catch (TeamRepositoryException e) {
                // A failure of the batch call fails every future in the batch with the same
                // exception, and fetchFailed is called on the job thread.
                for (FetchItemFuture future : futures) {
                    future.failed(e);
                    IFetchItemListener listener = future.getListener();
                    if (listener != null)
                        listener.fetchFailed(future, e);
                }
            }
            return Status.OK_STATUS;
        }
    };
    
    /**
     * Create a helper.
     * @param display - SWT display used for UI notification
     * @param repo - repository to fetch the items from
     */

    public AsyncRepositoryItemFetcher(Display display, ITeamRepository repo) {
        // Uses the default delay of 100 ms.
        this(display, repo, DEFAULT_DELAY);
    }

    public AsyncRepositoryItemFetcher(Display display, ITeamRepository repo, long delay) {
        Assert.isLegal(display != null);
        Assert.isLegal(repo != null);
        this.display = display;
        this.repository = repo;
        this.delay = delay;
    }
    
    /**
     * Start an async fetch for the given handle.  
     * @param handle
     * @return result - will be completed when the fetch has finished
     */
    public FetchItemFuture fetch(IItemHandle handle, IFetchItemListener listener) {
        Assert.isLegal(handle != null);
        // Requests made on the display's thread get their listener called through the display;
        // requests from other threads get it called on the job thread.
        boolean notifyOnUIThread = Thread.currentThread()  == getDisplay().getThread();
        FetchItemFuture future = createFuture(handle, listener, notifyOnUIThread);
        IItem knownItem = repository.itemManager().getSharedItemIfKnown(handle);
        // When a complete shared copy is known, the future is returned already done and the
        // listener is not called.
        if (knownItem != null && knownItem.isComplete()) {
            future.done(knownItem);
        } else {
            synchronized (toFetch) {
                // Queuing and scheduling happen under the same lock as the job's drain, so every
                // request queued before a drain is fetched in that run.
                toFetch.add(future);
                fetchJob.schedule(getDelay());
            }
        }
        return future;
    }
    
    /**
     * Factory for the futures fetch hands out; a subclass can override it to supply its own
     * future.
     */
    protected FetchItemFuture createFuture(IItemHandle handle, IFetchItemListener listener, boolean runInUI) {
        return new FetchItemFuture(getRepository(), handle, listener, runInUI);
    }

    public ITeamRepository getRepository() {
        return repository;
    }

    public long getDelay() {
        return delay;
    }

    public Display getDisplay() {
        return display;
    }
}
