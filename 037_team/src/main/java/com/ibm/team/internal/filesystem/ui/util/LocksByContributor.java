/*
 * Counts versionable locks per contributor from stream lock reports and turns the counts into a
 * user message. The two-argument getLocks walks one stream report's component locks and adds one
 * per lock to an entry keyed by the contributor's item id. The map overload calls it once per
 * report and merges the per-report entries by the same id, summing their counts. getLocksHeldMsg
 * then takes such a collection and picks one of four message templates from the number of
 * contributors, the lock count and whether the contributor is already known to the item manager.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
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
 * Counts the versionable locks held by a particular contributor, together with
 * the workspace connection the locks were found in.
 */
public class LocksByContributor {

    private IWorkspaceConnection workspaceConnection;
    private IContributorHandle contributorHandle;
    /**
     * Defaults to zero for a new instance; the getLocks methods raise it by writing back the old
     * value plus the new locks.
     */
    private int numLocks;
    
    public LocksByContributor(IWorkspaceConnection workspaceConnection, IContributorHandle contributorHandle) {
        this.workspaceConnection= workspaceConnection;
        this.contributorHandle= contributorHandle;
    }
    
    public IContributorHandle getContributorHandle() {
        return contributorHandle;
    }
    
    public IWorkspaceConnection getWorkspaceConnection() {
        return workspaceConnection;
    }
    
    public int getNumLocks() {
        return numLocks;
    }
    
    public void setNumLocks(int numLocks) {
        this.numLocks= numLocks;
    }
    
    /**
     * Returns a Collection of LocksByContributor, one per contributor holding locks.
     * The Collection will be of size 1 if there is a single contributor with locks.
     */
    public static Collection<LocksByContributor> getLocks(Map<IStreamLockReport, IWorkspaceConnection> locks) {
        // Keyed by item id rather than by handle, so entries for the same contributor coming from
        // different reports merge into one count.
        Map<UUID, LocksByContributor> allLocksByUUID= new HashMap<UUID, LocksByContributor>();
        for (Map.Entry<IStreamLockReport, IWorkspaceConnection> entry : locks.entrySet()) {
            IStreamLockReport streamLock= entry.getKey();
            IWorkspaceConnection connection= entry.getValue();
            Collection<LocksByContributor> locksByContributors= LocksByContributor.getLocks(connection, streamLock);
            for (LocksByContributor locksByContributor : locksByContributors) {
                UUID uuid= locksByContributor.getContributorHandle().getItemId();
                LocksByContributor versionableLocks= allLocksByUUID.get(uuid);
                if (versionableLocks==null) {
                    // The merged entry keeps the workspace connection of the first report in which
                    // this contributor appears. Which report comes first depends on the iteration
                    // order of the input map.
                    versionableLocks= new LocksByContributor(locksByContributor.getWorkspaceConnection(), locksByContributor.getContributorHandle());
                    allLocksByUUID.put(uuid, versionableLocks);
                }
                // For example, a contributor with 2 locks in one stream report and 3 in another
                // ends up as a single entry with 5.
                versionableLocks.setNumLocks(versionableLocks.getNumLocks()+locksByContributor.getNumLocks());
            }
        }
        // An empty input map, or reports with no locks, yields an empty collection.
        return allLocksByUUID.values();
    }
    
    /**
     * Returns a Collection of LocksByContributor, one per contributor holding locks.
     * The Collection will be of size 1 if there is a single contributor with locks.
     */
    public static Collection<LocksByContributor> getLocks(IWorkspaceConnection workspaceConnection, IStreamLockReport streamLock) {
        Map<UUID, LocksByContributor> locksByUUID= new HashMap<UUID, LocksByContributor>();
        for (IComponentLockReport componentLock : streamLock.getComponentLocks()) {
            for (IVersionableLock lock : componentLock.getLocks()) {
                // An entry is created only when a lock is found, so each returned entry holds at
                // least one lock.
                LocksByContributor locks= locksByUUID.get(lock.getContributor().getItemId());
                if (locks==null) {
                    locks= new LocksByContributor(workspaceConnection, lock.getContributor());
                    locksByUUID.put(lock.getContributor().getItemId(), locks);
                }
                locks.setNumLocks(locks.getNumLocks()+1);
            }
        }
        return locksByUUID.values();
    }
    
    /**
     * One contributor: the count and the contributor's cached item choose among the four
     * templates. The one-lock known template receives name and user id as {0} and {1}. The
     * many-locks known template receives count, name and user id as {0}, {1} and {2}. Any other
     * size, including zero, uses manyLocksUnknownOwner with the summed count.
     */
    public static String getLocksHeldMsg(Collection<LocksByContributor> locksByContributor, String oneLockUnknownOwner,
            String manyLocksUnknownOwner, String oneLockKnownOwner, String manyLocksKnownOwner) {
        String msg;
        if (locksByContributor.size() == 1) {
            LocksByContributor locks = locksByContributor.iterator().next();
            int numLocks = locks.getNumLocks();
            IContributorHandle contributorHandle = locks.getContributorHandle();
            // A null result means the contributor is not available locally, which selects the
            // unknown-owner templates below.
            IContributor contributor = (IContributor) locks.getWorkspaceConnection().teamRepository()
                    .itemManager().getSharedItemIfKnown(contributorHandle);
            if (numLocks == 1) {
                if (contributor == null)
                    msg = oneLockUnknownOwner;
                else
                    msg = NLS.bind(oneLockKnownOwner, contributor.getName(), contributor.getUserId());
            } else {
                if (contributor == null)
                    msg = NLS.bind(manyLocksUnknownOwner, Integer.valueOf(numLocks));
                else
                    msg = NLS.bind(manyLocksKnownOwner, new String[] {
                            Integer.toString(numLocks), contributor.getName(), contributor.getUserId() });
            }
        } else {
            // Owners are not named when several contributors hold locks. For example, entries with
            // 2 and 3 locks produce manyLocksUnknownOwner bound with 5. An empty collection binds
            // 0.
            int numLocks = 0;
            for (LocksByContributor locks : locksByContributor) {
				numLocks += locks.getNumLocks();
			}
            msg = NLS.bind(manyLocksUnknownOwner, Integer.valueOf(numLocks));
        }
        return msg;
    }
    
}
