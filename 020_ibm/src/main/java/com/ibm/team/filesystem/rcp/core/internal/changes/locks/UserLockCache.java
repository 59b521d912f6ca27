/*
 * Keeps a per-user cache of stream lock reports alongside the inherited lock cache, so lock
 * lookups can answer from the current user's own locks before falling back to the general data.
 * Lock-change notifications are queued by updateUserLocks and drained by a background job. The job
 * refreshes the affected stream connections, rebuilds the cache from every repository's lock list,
 * and replaces the map field instead of editing it. Readers work on a snapshot of the volatile
 * map, and a "lock" event is queued only when the shareable cache or the report map differs from
 * the previous run.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.locks;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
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
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class UserLockCache extends LockCache {
    
    /**
     * Lazily created by get and dropped by clear, so the first get after a clear builds a fresh
     * cache with empty maps.
     */
    static UserLockCache INSTANCE;
    
    public static synchronized UserLockCache get() {
        if (INSTANCE == null) {
            INSTANCE = new UserLockCache();
        }
        return INSTANCE;
    }
    
    public static synchronized void clear() {
        INSTANCE = null;
    }
    
    /**
     * Runs internalUserCacheUpdate off the caller's thread; every scheduling request goes through
     * updateUserLocks, which delays it by one second so a burst of notifications is drained in one
     * run.
     */
    Job updateUserJob = new Job(Messages.UserLockCache_0) {
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            return internalUserCacheUpdate(monitor);
        }
    };
    
    /**
     * Keyed by the stream item ID from each report; the update job swaps in a whole new map rather
     * than mutating this one, so a reader holding the old map sees a consistent snapshot.
     */
    volatile Map<UUID, IStreamLockReport> userCache = new HashMap<UUID, IStreamLockReport>();
    
    volatile ShareableCache shareableUserCache = new ShareableCache();
    
    /**
     * Reports waiting for the next job run; guarded by this object's monitor, filled by
     * updateUserLocks and emptied by internalUserCacheUpdate.
     */
    List<IStreamLockReport> queue = new ArrayList<IStreamLockReport>();
    
    /**
     * Returns a view of the map that is current at call time; after the job replaces the field,
     * the returned view keeps showing the old map.
     */
    public Collection<IStreamLockReport> getStreamLockReportsUserCache() {
        return userCache.values();
    }
    
    public Map<IShareable, ShareableCache.ShareableInfo> getShareableUserCache() {
        return shareableUserCache.cache;
    }
    
    /**
     * Looks up the stream's report by its resolved workspace item ID, then the component report,
     * then the versionable. A hit at every level is attributed to the logged-in contributor of the
     * stream's repository, and a miss at any level defers to the inherited lookup.
     */
    public IContributor getLock(IVersionableHandle versionable, IWorkspaceConnection stream, IComponentHandle component) {
        // Reads the volatile field once so a concurrent replacement cannot switch maps partway
        // through the lookup.
        Map<UUID, IStreamLockReport> userCache = this.userCache;
        IStreamLockReport slr = userCache.get(stream.getResolvedWorkspace().getItemId());
        IContributor contributor = null;
        if (slr != null) {
            IComponentLockReport clr = slr.getComponentLockReport(component);
            if (clr != null) {
                IVersionableLock vl = clr.getLockReport(versionable);
                if (vl != null) {
                    contributor = stream.teamRepository().loggedInContributor();
                }
            }
        }
        return contributor != null ? contributor : super.getLock(versionable, stream, component);
    }
    
    /**
     * Returns the first owner found across the stream's components in list order; a failure
     * listing the components yields null, the same result as no lock.
     */
    public IContributor getLock(IVersionableHandle versionable, IWorkspaceConnection stream) {
        try {
            List<IComponentHandle> components = stream.getComponents();
            for (IComponentHandle component : components) {
                IContributor lockOwner = this.getLock(versionable, stream, component);
                if (lockOwner != null) {
                    return lockOwner;
                }
            }
        } catch (TeamRepositoryException e) {
            return null;
        }
        return null;
    }
    
    public class LockInfo {
        public IWorkspaceConnection stream;
        public IContributor owner;
    }
    
    /**
     * Tries the user shareable cache before the inherited one, then resolves the owner through the
     * three-argument lookup; null means the shareable is unknown to both caches or no lock was
     * found for it.
     */
    public LockInfo getLock(IShareable shareable) throws FileSystemException {
        LockInfo result = null;
        ShareableCache.ShareableInfo info = shareableUserCache.getShareableInfo(shareable);
        if (info == null) {
            info = shareableCache.getShareableInfo(shareable);
        }
        if (info != null) {
            IContributor contributor = this.getLock(info.versionable, info.stream, info.component);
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
                // Both the old and new report lists are queued so streams that lost locks are
                // refreshed as well as those that gained them.
                queue.addAll((List<IStreamLockReport>) userLocksEvent.getOldValue());
                queue.addAll((List<IStreamLockReport>) userLocksEvent.getNewValue());
            }
            // Scheduling happens even with a null event, which is how updateUserLockedShareables
            // forces a rebuild without queuing any reports.
            updateUserJob.schedule(1000);
        }
    }
    
    public void updateUserLockedShareables() {
        this.updateUserLocks(null);
    }
    
    private IStatus internalUserCacheUpdate(IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, Messages.LockCache_1, 100);
        
        Collection<IWorkspaceConnection> toRefresh = null;
        
        // Drains the queue under the same monitor updateUserLocks uses, so reports added during
        // the rest of this run wait for the next one.
        synchronized (this) {
            toRefresh = getConnections(this.queue);
            queue.clear();
        }
        
        // refresh streams
        progress.setWorkRemaining(toRefresh.size() * 2);
        // The work budget is two units per stream, one per refresh here and the rest for the
        // shareable cache update; three streams give six units, three for refreshes and three for
        // the update. A repository error other than not being logged in ends the run early,
        // leaving the old map in place.
        for (IWorkspaceConnection stream : toRefresh) {
            try {
                stream.refresh(progress.newChild(1));
            } catch (NotLoggedInException e) {
                // not logged in; ignored
            } catch (TeamRepositoryException e) {
                return FileSystemStatusUtil.getStatusFor(e);
            }
        }
        
        // Built fresh on each run and keeping only reports with at least one non-empty component
        // lock list, so streams whose locks were all released drop out.
        Map<UUID, IStreamLockReport> userCache = new HashMap<UUID, IStreamLockReport>();
        
        // check each repo for user locks
        for (ITeamRepository repo : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
            try {
                // Not being logged in skips a repository silently; other failures are logged and
                // the remaining repositories are still checked, so that repository's locks are
                // absent from the new map.
                Collection<IStreamLockReport> locks = SCMPlatform.getWorkspaceManager(repo).getLocks();
                for (IStreamLockReport streamReport : locks) {
                    if (hasVersionableLocks(streamReport)) {
                        userCache.put(streamReport.getStream().getItemId(), streamReport);
                    }
                }
            } catch (NotLoggedInException e) {
                // not logged in; ignored
            } catch (TeamRepositoryException e) {
                // log any other errors
                StatusUtil.log(this, e);
            }
        }
        
        // see if any changes need to be reported
        boolean changed = this.shareableUserCache.update(userCache.values(), FileSystemResourcesPlugin.getComponentSyncModel(), progress.newChild(toRefresh.size()));
        // The map comparison runs only when the shareable cache reports no change, since one
        // detected change is enough to fire the event.
        if (!changed) {
            changed = hasUserCacheChanged(this.userCache, userCache);
        }
        // update the cache
        this.userCache = userCache;
        
        // The field has already been replaced here, so listeners reacting to the "lock" event read
        // the new map.
        if (changed) {
            queueEvent(new Event(this, "lock")); //$NON-NLS-1$
        }
        
        return Status.OK_STATUS;
    }
    
    /**
     * Entries that are not component lock reports are skipped, and the first component with a
     * non-empty lock list decides true.
     */
    private boolean hasVersionableLocks(IStreamLockReport streamReport) {
        for (Object o : streamReport.getComponentLocks()) {
            if (o instanceof IComponentLockReport) {
                IComponentLockReport clr = (IComponentLockReport)o;
                if (!clr.getLocks().isEmpty()) {
                    return true;
                }
            }
        }
        return false; // no components with version locks
    }
    
    /**
     * Maps current stream flows by resolved workspace item ID and keeps only the connections named
     * by the queued reports. Reports for streams outside the current flows are dropped, and a
     * stream named by several reports appears once in the returned set.
     */
    private Collection<IWorkspaceConnection> getConnections(List<IStreamLockReport> reports) {
        
        Set<IWorkspaceConnection> currentFlows = CurrentFlowsManager.getCurrentStreamFlows(FileSystemResourcesPlugin.getComponentSyncModel());
        
        // map for connections
        Map<UUID, IWorkspaceConnection> streams = new HashMap<UUID, IWorkspaceConnection>();
        for (IWorkspaceConnection stream : currentFlows) {
            streams.put(stream.getResolvedWorkspace().getItemId(), stream);
        }
        
        // for each streamLockReport, check flows for the matching connection
        Set<IWorkspaceConnection> result = new HashSet<IWorkspaceConnection>();
        for (IStreamLockReport slr : reports) {
            IWorkspaceConnection stream = streams.get(slr.getStream().getItemId());
            if (stream != null) {
                result.add(stream);
            }
        }
        
        return result;
    }
    
    /**
     * Equal sizes plus every new key being present means the key sets match, so only per-stream
     * contents are left to compare through the inherited hasCacheChanged.
     */
    private boolean hasUserCacheChanged(Map<UUID, IStreamLockReport> userCache, Map<UUID, IStreamLockReport> newUserCache) {
        if (userCache.size() != newUserCache.size()) {
            // they are different sizes, yep changed
            return true;
        }
        
        for (Map.Entry<UUID, IStreamLockReport> newValue : newUserCache.entrySet()) {
            IStreamLockReport streamLockReport = userCache.get(newValue.getKey());
            if (streamLockReport == null) {
                // we have no value
                return true;
            }
            if (hasCacheChanged(newValue.getKey(), streamLockReport, newValue.getValue())) {
                // they are different
                return true;
            }
        }
        
        return false; // unchanged
    }
    
}
