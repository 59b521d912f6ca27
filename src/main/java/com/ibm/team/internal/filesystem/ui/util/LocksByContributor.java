package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.dto.IComponentLockReport;
import com.ibm.team.scm.common.dto.IStreamLockReport;
import com.ibm.team.scm.common.dto.IVersionableLock;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Lock count for one contributor, tied to the workspace connection used to resolve that
 * contributor. Contributors are matched by the item UUID of their handle, not by handle identity.
 */
public class LocksByContributor {
    private IWorkspaceConnection workspaceConnection;
    private IContributorHandle contributorHandle;
    private int numLocks;
   
    /**
     * Public constructor
     * @param workspaceConnection - workspace connection
     * @param contributorHandle - contributor handle
     */
    public LocksByContributor(IWorkspaceConnection workspaceConnection, IContributorHandle contributorHandle) {
        this.workspaceConnection = workspaceConnection;
        this.contributorHandle = contributorHandle;
    }
    
    /**
     * Returns a Contributor Handle
     * @return IContributorHandle
     */
    public IContributorHandle getContributorHandle() {
        return contributorHandle;
    }

    /**
     * Returns Workspace Connection for the contributor
     * @return IWorkspaceConnection 
     */
    public IWorkspaceConnection getWorkspaceConnection() {
        return workspaceConnection;
    }

    /**
     * @return number of locks
     */
    public int getNumLocks() {
        return numLocks;
    }

    /**
     * Set Number of locks. It indicates number of files locked by the contributor
     * @param numLocks
     */
    public void setNumLocks(int numLocks) {
        this.numLocks = numLocks;
    }
    
     /**
     * Return a list of contributors for the provided locks 
     * @param locks - Map of stream lock reports
     * @return the contributors that own the provided locks as a {@link LocksByContributor} objects 
     */
    public static Collection<LocksByContributor> getLocks(final Map<IStreamLockReport,IWorkspaceConnection> locks) {
        // Merges the per-stream tallies into one entry per contributor item id. For example, 2
        // locks in one stream and 3 in another become a single entry of 5. That entry keeps the
        // connection of whichever report is visited first, and HashMap iteration order decides
        // which one that is.
        Map<UUID,LocksByContributor> allLocksByUUID = new HashMap<>();
        for (Map.Entry<IStreamLockReport, IWorkspaceConnection> entry : locks.entrySet()) {
            IStreamLockReport streamLock = entry.getKey();
            IWorkspaceConnection connection = entry.getValue();
                      
            Collection<LocksByContributor> locksByContributors = getLocks(connection,streamLock);
            for (LocksByContributor locksByContributor : locksByContributors) {
                UUID uuid = locksByContributor.getContributorHandle().getItemId();
                    
                LocksByContributor versionableLocks = allLocksByUUID.get(uuid);
                if (versionableLocks == null) {
                    // A new instance starts at zero, so the addition below also counts the first
                    // report seen for this contributor.
                    versionableLocks = new LocksByContributor(locksByContributor.getWorkspaceConnection(), locksByContributor.getContributorHandle());
                    allLocksByUUID.put(uuid, versionableLocks);
                }
                versionableLocks.setNumLocks(versionableLocks.getNumLocks() + locksByContributor.getNumLocks());
            }
        }
        // This is a view of the map's values, so its order is not defined.
        return allLocksByUUID.values();
    }
    
    /**
     * Return a list of contributors for the provided locks 
     * @param streamLock -  a stream lock report
     * @param workspaceConnection - the workspace connection the lock is held in
     * @return the contributors that own the provided locks as a {@link LocksByContributor} objects 
     */
    public static Collection<LocksByContributor> getLocks(IWorkspaceConnection workspaceConnection, IStreamLockReport streamLock) {
        // Each versionable lock adds one to its owner's count. An empty report, or components
        // without locks, yield an empty collection. Every entry shares the given connection.
        Map<UUID,LocksByContributor> locksByUUID = new HashMap<UUID,LocksByContributor>();
        for (IComponentLockReport componentLock : streamLock.getComponentLocks()) {
            for (IVersionableLock lock : componentLock.getLocks()) {
                LocksByContributor locks = locksByUUID.get(lock.getContributor().getItemId());
                if (locks == null) {
                    locks = new LocksByContributor(workspaceConnection, lock.getContributor());
                    locksByUUID.put(lock.getContributor().getItemId(), locks);
                }
                locks.setNumLocks(locks.getNumLocks() + 1);
            }
        }
        
        return locksByUUID.values();
    }

    /**
     * Returns a locks held message that indicates all the locks held by different contributors
     * @param locksByContributor
     * @param oneLockUnknownOwner
     * @param manyLocksUnknownOwner
     * @param oneLockKnownOwner
     * @param manyLocksKnownOwner
     * @return the locks held message
     */
    public static String getLocksHeldMsg(Collection<LocksByContributor> locksByContributor, 
                                   String oneLockUnknownOwner, String manyLocksUnknownOwner,
                                   String oneLockKnownOwner, String manyLocksKnownOwner) {
        // Only a single contributor gets an owner-specific message. With several contributors, or
        // none, one total count is reported in the unknown-owner form; an empty collection gives a
        // count of 0.
        if (locksByContributor.size() == 1) {
            LocksByContributor locks = locksByContributor.iterator().next();
            int numLocks = locks.getNumLocks();
            IContributorHandle contributorHandle = locks.getContributorHandle();
            
            // The cached item is tried first, and the repository is only asked on a cache miss. If
            // the fetch fails, the contributor stays null and the unknown-owner text is used.
            IContributor contirbutor = (IContributor)locks.getWorkspaceConnection().teamRepository().itemManager().getSharedItemIfKnown(contributorHandle);
            if (contirbutor == null) {
                try {
                    contirbutor = (IContributor)locks.getWorkspaceConnection().teamRepository().itemManager().fetchCompleteItem(contributorHandle, 0, null);
                } catch (TeamRepositoryException e) {
                    // this is fine; we'll be printing whatever is needed...
                }
            }
            
            // Argument order fixes the templates. oneLockKnownOwner takes {0} name and {1} user
            // id. manyLocksUnknownOwner takes {0} count. manyLocksKnownOwner takes {0} count, {1}
            // name and {2} user id.
            if (numLocks == 1) {
                if (contirbutor == null) {
                    return oneLockUnknownOwner;
                } else {
                    return NLS.bind(oneLockKnownOwner, contirbutor.getName(), contirbutor.getUserId());
                }
            } else {
                if (contirbutor == null) {
                    return NLS.bind(manyLocksUnknownOwner, numLocks);
                } else {
                    return NLS.bind(manyLocksKnownOwner, new String[] { Integer.toString(numLocks), contirbutor.getName(), contirbutor.getUserId() });
                }
            }
        }
        
        // For example, contributors with 2 and 3 locks give a message bound with 5.
        int numLocks = 0;
        for (LocksByContributor locks : locksByContributor) {
            numLocks = numLocks + locks.getNumLocks();
        }
            
        return NLS.bind(manyLocksUnknownOwner, numLocks);
    }
}
