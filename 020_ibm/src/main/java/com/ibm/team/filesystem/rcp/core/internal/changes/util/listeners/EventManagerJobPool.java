/*
 * Owns the UpdateChangesJob instances that apply changes to the component sync model. A primary
 * job and a job for suspended activity sources are built up front, and a secondary job is created
 * the first time a given repository asks for one. isBusy reports whether any of them still has
 * queued work or is running, and cleanUpJobs cancels the jobs and waits a short time for any that
 * refuse.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners;

import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.update.util.UpdateManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;

public class EventManagerJobPool {
    UpdateManager updateManager;
    ComponentSyncModel model;
    IActiveWorkspaceManager manager;

    UpdateChangesJob mainJob;
    UpdateChangesJob updateSuspendedActivitySourcesJob;
    /**
     * Guarded by synchronizing on the map itself; readers copy the values under the lock and
     * iterate the copy outside it.
     */
    Map<ITeamRepository, UpdateChangesJob> secondaryJobs = new HashMap<ITeamRepository, UpdateChangesJob>();

    public EventManagerJobPool(UpdateManager updateManager, ComponentSyncModel model, IActiveWorkspaceManager manager) {
        this.updateManager = updateManager;
        this.model = model;
        this.manager = manager;

        // The two fixed jobs get a null repository; only secondary jobs are bound to one.
        mainJob = new UpdateChangesJob(updateManager, model, manager, null);
        updateSuspendedActivitySourcesJob = new UpdateChangesJob(updateManager, model, manager, null);
    }

    public UpdateChangesJob getPrimaryJob() {
        return mainJob;
    }

    public UpdateChangesJob getUpdateSuspendedActivitySourcesJob() {
        return updateSuspendedActivitySourcesJob;
    }

    public UpdateChangesJob getSecondaryJob(ITeamRepository repo) {
        UpdateChangesJob result;
        synchronized (secondaryJobs) {
            result = secondaryJobs.get(repo);
            if (result == null) {
                // Created at most once per repository while the lock is held, so concurrent
                // callers asking for the same repository receive the same job.
                result = new UpdateChangesJob(updateManager, model, manager, repo);
            }
            secondaryJobs.put(repo, result);
        }
        return result;
    }

    public boolean isBusy() {
        // A job counts as busy when its queue has entries or it is running; a job that is only
        // scheduled or sleeping, with an empty queue, counts as idle.
        if (!mainJob.isQueueEmpty() || mainJob.getState() == Job.RUNNING) {
            return true;
        }
        if (!updateSuspendedActivitySourcesJob.isQueueEmpty() || updateSuspendedActivitySourcesJob.getState() == Job.RUNNING) {
            return true;
        }
        return isSecondaryJobsBusy();
    }

    public boolean isSecondaryJobsBusy() {
        Collection<UpdateChangesJob> jobs;
        synchronized (secondaryJobs) {
            // Copying lets the busy check run without holding the lock while other threads add
            // jobs.
            jobs = new ArrayList<UpdateChangesJob>(secondaryJobs.values());
        }
        for (UpdateChangesJob job : jobs) {
            if (!job.isQueueEmpty() || job.getState() == Job.RUNNING) {
                return true;
            }
        }
        return false;
    }

    public void cleanUpJobs() {
        if (mainJob != null) {
            // Job.cancel returns false when a running job cannot stop at once; the code then waits
            // up to 1000 ms on its thread, so three such secondary jobs alone can add about three
            // seconds.
            if (!mainJob.cancel()) {
                try {
                    Thread th = mainJob.getThread();
                    // The thread is null when the job is not running, so there is nothing to wait
                    // for.
                    if (th != null)
                        th.join(1000L);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
        }
        Collection<UpdateChangesJob> jobs;
        synchronized (secondaryJobs) {
            jobs = new ArrayList<UpdateChangesJob>(secondaryJobs.values());
        }
        for (UpdateChangesJob job : jobs) {
            if (!job.cancel()) {
                try {
                    Thread th = job.getThread();
                    if (th != null)
                        th.join(1000L);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
        }
    }

}
