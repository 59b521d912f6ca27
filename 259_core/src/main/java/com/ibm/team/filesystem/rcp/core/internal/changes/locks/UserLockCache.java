/*
 * Keeps a cache of the logged-in user's stream lock reports, keyed by stream item id, plus a cache
 * mapping shareables to their versionable, stream and component, and answers lock lookups from
 * them before falling back to the inherited LockCache. Lock-change events reach updateUserLocks,
 * which queues the affected reports under the instance monitor and schedules a background job one
 * second later. The job refreshes the matching current-flow connections, rebuilds the whole cache
 * from each known repository's lock list, and swaps the new map into the volatile field. A "lock"
 * event is queued only when the shareable cache or the set of reports changed.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.locks;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IComponentLockReport;
import com.ibm.team.scm.common.dto.IStreamLockReport;
import com.ibm.team.scm.common.dto.IVersionableLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class UserLockCache extends LockCache {

    /**
     * Runs internalUserCacheUpdate off the caller's thread; queued reports accumulate until a run
     * drains them.
     */
    Job updateUserJob = new Job(Messages.UserLockCache_0) {
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            return internalUserCacheUpdate(monitor);
        }
    };

    /**
     * Created lazily by get; clear sets it to null so the next get builds a cache with empty maps.
     */
    static UserLockCache INSTANCE;

    /**
     * Replaced wholesale by the update job rather than mutated, so a reader that copies the
     * reference once sees one consistent map.
     */
    volatile HashMap<UUID, IStreamLockReport> userCache = new HashMap<UUID, IStreamLockReport>();
    volatile ShareableCache shareableUserCache = new ShareableCache();
    /**
     * Guarded by this instance's monitor: filled by updateUserLocks and drained by
     * internalUserCacheUpdate.
     */
    List<IStreamLockReport> queue = new ArrayList<IStreamLockReport>();

    public synchronized static UserLockCache get() {
        if (INSTANCE == null) {
            INSTANCE = new UserLockCache();
        }
        return INSTANCE;
    }

    public synchronized static void clear() {
        INSTANCE = null;
    }

    /**
     * Values of the map current at call time; a later update installs a new map, so this view
     * keeps showing the older reports.
     */
    public Collection<IStreamLockReport> getStreamLockReportsUserCache() {
        return userCache.values();
    }

    public HashMap<IShareable, ShareableCache.ShareableInfo> getShareableUserCache() {
        return shareableUserCache.cache;
    }

    @Override
    public IContributor getLock(IVersionableHandle versionable, IWorkspaceConnection stream, IComponentHandle component) {
        // Read the volatile field once so every lookup in this call uses the same map even if the
        // job swaps it meanwhile.
        HashMap<UUID, IStreamLockReport> userCache = this.userCache;
        IStreamLockReport slr = userCache.get(stream.getResolvedWorkspace().getItemId());
        IContributor contributor = null;
        if (slr != null) {
            IComponentLockReport clr = slr.getComponentLockReport(component);
            if (clr != null) {
                IVersionableLock vl = clr.getLockReport(versionable);
                if (vl != null) {
                    // The user cache holds only the logged-in user's locks, so a hit means the
                    // owner is whoever is logged in to the stream's repository.
                    contributor = stream.teamRepository().loggedInContributor();
                }
            }
        }
        // With no user lock found, or no contributor logged in, the inherited lookup decides.
        return contributor != null ? contributor : super.getLock(versionable, stream, component);
    }

    public class LockInfo {
        public IWorkspaceConnection stream;
        public IContributor owner;
    }

    /**
     * Prefers the user cache's entry for the shareable over the inherited shareable cache, then
     * asks the three-argument getLock; returns null when the shareable is in neither cache or is
     * not locked.
     */
    public LockInfo getLock(IShareable shareable) throws FileSystemClientException {
        LockInfo result = null;
        ShareableCache.ShareableInfo info = shareableUserCache.getShareableInfo(shareable);
        if (info == null) {
            info = shareableCache.getShareableInfo(shareable);
        }
        if (info != null) {
            IContributor contributor = getLock(info.versionable, info.stream, info.component);
            if (contributor != null) {
                result = new LockInfo();
                result.owner = contributor;
                result.stream = info.stream;
            }
        }
        return result;
    }

    public void updateUserLocks(IPropertyChangeEvent userLocksEvent) {
        synchronized (this) {
            if (userLocksEvent != null) {
                // Both old and new report lists are queued so streams that lost a lock are
                // refreshed as well as those that gained one.
                queue.addAll((List<IStreamLockReport>) userLocksEvent.getOldValue()); // transfer to local queue
                queue.addAll((List<IStreamLockReport>) userLocksEvent.getNewValue()); // transfer to local queue
            }
            // Reached with null from updateUserLockedShareables, which schedules a rebuild without
            // queuing any stream.
            updateUserJob.schedule(1000);
        }
    }

    public void updateUserLockedShareables() {
        updateUserLocks(null);
    }

    private IStatus internalUserCacheUpdate(IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, Messages.LockCache_1, 100);

        // refresh the appropriate streams
        Collection<IWorkspaceConnection> toRefresh = null;
        // Drained under the same monitor updateUserLocks uses, so reports added after this point
        // wait for the next run.
        synchronized (this) {
            toRefresh = getConnections(queue); // get the connections
            queue.clear();
        }
        // One unit per stream refresh plus toRefresh.size() units for the shareable update; with 3
        // streams that is 6.
        progress.setWorkRemaining(toRefresh.size() * 2);
        for (IWorkspaceConnection stream : toRefresh) {
            // refresh the stream
            try {
                stream.refresh(progress.newChild(1));
            } catch (NotLoggedInException e) {
                // ignore the stream
            } catch (TeamRepositoryException e) {
                // Any failure other than not being logged in ends the run here, leaving the old
                // cache in place and queuing no event.
                return FileSystemStatus.getStatusFor(e);
            }
        }

        // get the new user cache
        HashMap<UUID, IStreamLockReport> userCache = new HashMap<UUID, IStreamLockReport>();
        ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (ITeamRepository repo : repos) {
            try {
                // A repository that is not logged in is skipped and other failures are only
                // logged, so that repository's reports are simply absent from the new map.
                Collection<IStreamLockReport> locks = SCMPlatform.getWorkspaceManager(repo).getLocks();
                for (IStreamLockReport streamReport : locks) {
                    userCache.put(streamReport.getStream().getItemId(), streamReport);
                }
            } catch (NotLoggedInException e) {
                // ignore, not logged in yet
            } catch (TeamRepositoryException e) {
                StatusUtil.log(this, e);
            }
        }

        // Shareable changes are checked first; the map comparison runs only when they show none.
        boolean changed = shareableUserCache.update(userCache.values(), FileSystemResourcesPlugin.getComponentSyncModel(), progress.newChild(toRefresh.size()));
        if (!changed) {
            changed = hasUserCacheChanged(this.userCache, userCache);
        }
        // Installed before the event is queued so listeners that read the cache see the new map.
        this.userCache = userCache;
        if (changed) {
            queueEvent(new Event(this, "lock"));
        }
        return Status.OK_STATUS;
    }

    /**
     * Keeps only reports whose stream id matches the resolved workspace of a current-flow
     * connection; the set collapses duplicates, as when old and new values name the same stream.
     */
    private Collection<IWorkspaceConnection> getConnections(List<IStreamLockReport> reports) {
        HashSet<IWorkspaceConnection> currentFlows = CurrentFlowsManager.getCurrentFlows(FileSystemResourcesPlugin.getComponentSyncModel());
        HashMap<UUID, IWorkspaceConnection> streams = new HashMap<UUID, IWorkspaceConnection>();
        for (IWorkspaceConnection stream : currentFlows) {
            streams.put(stream.getResolvedWorkspace().getItemId(), stream);
        }
        HashSet<IWorkspaceConnection> result = new HashSet<IWorkspaceConnection>();
        for (IStreamLockReport slr : reports) {
            IWorkspaceConnection stream = streams.get(slr.getStream().getItemId());
            if (stream != null) {
                result.add(stream);
            }
        }
        return result;
    }

    /**
     * With equal sizes, checking each new key against the old map is enough to catch any key
     * difference: old {A,B} and new {A,C} have equal sizes, but C is missing from the old map, so
     * true.
     */
    private boolean hasUserCacheChanged(HashMap<UUID, IStreamLockReport> userCache, HashMap<UUID, IStreamLockReport> newUserCache) {
        if (userCache.size() != newUserCache.size()) {
            return true;
        }
        for (Map.Entry<UUID, IStreamLockReport> newValue : newUserCache.entrySet()) {
            IStreamLockReport streamLockReport = userCache.get(newValue.getKey());
            if (streamLockReport == null) {
                return true;
            } else if (hasCacheChanged(newValue.getKey(), streamLockReport, newValue.getValue())) {
                return true;
            }
        }
        return false;
    }
}
