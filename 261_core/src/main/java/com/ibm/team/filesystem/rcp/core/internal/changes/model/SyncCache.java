/*
 * Caches two kinds of source control comparison results so repeated requests for the same
 * workspace, or the same pair of workspaces, can reuse earlier server work. Per-workspace entries
 * hold a workspace's conflict reports and are reused while the connection's current conflict set
 * matches the one recorded at fetch time. Per-pair entries hold a change history sync report and
 * are reused while the flags and the pair identity match. Each fetch holds the lock on its own map
 * for the whole lookup and rebuild. The shared instance comes from get, and clear drops every
 * entry.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.common.CompareWorkspacesException;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.common.IWorkspaceCompareReport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SyncCache {

    /**
     * Shared instance, created by get on its first call and kept afterwards.
     */
    static SyncCache cache;

    public static SyncCache get() {
        if (cache == null) {
            cache = new SyncCache();
        }
        return cache;
    }

    /**
     * Per-workspace entries keyed by the item id of the connection's resolved workspace.
     */
    HashMap<UUID, SyncDataWorkspace> sourceCache = new HashMap<UUID, SyncDataWorkspace>();
    /**
     * Per-pair entries keyed by getKey, the source id string followed by the target id string;
     * direction matters, so A to B and B to A are separate entries.
     */
    HashMap<String, SyncDataFlow> flowCache = new HashMap<String, SyncDataFlow>();

    /**
     * Returns the conflict data for the source workspace, rebuilding it when the conflict set has
     * changed. The monitor is split into five units: one goes to the logical conflict computation
     * and one is reported after it.
     */
    public SyncDataWorkspace fetch(IWorkspaceConnection source, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor subMonitor = SubMonitor.convert(monitor, 5);
        UUID key = source.getResolvedWorkspace().getItemId();
        synchronized (sourceCache) {
            SyncDataWorkspace value = sourceCache.get(key);
            // Asks the cached connection for its current conflict report; this is the fresh side
            // of the staleness test.
            IUpdateReport id = value != null ? value.workspace.conflictReport() : null;
            // Reuse only when the recorded conflicts and the current conflicts form the same set
            // by item, component and contributor state ids, as compared by equals below.
            if (value != null && equals(value.id, id)) {
                return value;
            }

            value = new SyncDataWorkspace();
            value.workspace = source;
            IUpdateReport conflictReport = source.conflictReport();
            // The raw update report is kept as id for the next staleness test, separate from the
            // conflict report derived below.
            value.id = conflictReport;

            IFileSystemView fsvSource = FileSystemCore.getFileSystemManager(source.teamRepository()).getFileSystemView(source);
            IPath cfaPath = FileSystemCore.getSharingManager().getDefaultCFARoot();
            // The logical conflict report covers the sharing manager's default root, and the
            // stored conflictReport is taken from it.
            value.logicalConflictReport = fsvSource.conflictReport(cfaPath, subMonitor.newChild(1));
            value.conflictReport = value.logicalConflictReport.conflictReport();

            subMonitor.worked(1);
            // Replaces any stale entry for the same workspace.
            sourceCache.put(key, value);
            subMonitor.done();
            return value;
        }
    }

    /**
     * Returns the comparison of source against target. The cached entry is reused only when it has
     * a sync report, was computed with the same flags and has an equal SyncIDFlow. Four of the
     * five monitor units go to the comparison and one to prefetching.
     */
    public SyncDataFlow fetch(IWorkspaceConnection source, IWorkspaceConnection target, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor subMonitor = SubMonitor.convert(monitor, 5);
        String key = getKey(source, target);
        synchronized (flowCache) {
            SyncDataFlow value = flowCache.get(key);
            if (value != null && value.syncReport != null && value.syncReport.getFlags() == flags && value.id.equals(getId(source, target))) {
                return value;
            }

            // Prefetching happens only when no entry existed for this pair; rebuilding a stale
            // entry leaves extra null.
            boolean miss = value == null;
            value = new SyncDataFlow();
            value.source = source;
            value.target = target;
            value.id = getId(source, target);

            IFileSystemView fsvSource = FileSystemCore.getFileSystemManager(source.teamRepository()).getFileSystemView(source);
            IPath cfaPath = FileSystemCore.getSharingManager().getDefaultCFARoot();
            try {
                IWorkspaceCompareReport compare = fsvSource.compareAsWorkspaces(target, flags, cfaPath, subMonitor.newChild(4));
                value.syncReport = compare.syncReport();
                value.extra = miss ? prefetchItems(source.teamRepository(),value, subMonitor.newChild(1)) : null;
                value.freeFlightLogicalConflictReport = compare.logicalConflictReport();
            } catch (CompareWorkspacesException cwe) {
                // A failed comparison still yields a sync report through the exception, so the
                // entry is built anyway; only the logical conflict report becomes null, and the
                // failure is logged.
                value.syncReport = cwe.getSyncReport();
                value.extra = miss ? prefetchItems(source.teamRepository(), value, subMonitor.newChild(1)) : null;
                value.freeFlightLogicalConflictReport = null;
                StatusUtil.log(this, "Pre-flight accept failure ", cwe); //$NON-NLS-1$
            }
            subMonitor.done();
            // Cached even after a comparison failure, so a later call with the same flags and
            // identity returns the entry whose logical conflict report is null.
            flowCache.put(key, value);
            return value;
        }
    }

    /**
     * Collects the handles of incoming and outgoing baselines and change sets, the common
     * baselines, and the values of the local and remote base maps. It then loads all of them in
     * one fetchCompleteItems call with flags 0, and the returned list is stored in the entry's
     * extra field.
     */
    private List prefetchItems(ITeamRepository repo, SyncDataFlow data, IProgressMonitor monitor) throws TeamRepositoryException {
        List itemHandles = new ArrayList();
        itemHandles.addAll(data.syncReport.incomingBaselines());
        itemHandles.addAll(data.syncReport.outgoingBaselines());
        itemHandles.addAll(data.syncReport.incomingChangeSetsAfterBasis());
        itemHandles.addAll(data.syncReport.outgoingChangeSetsAfterBasis());
        itemHandles.addAll(data.syncReport.commonBaselines());
        itemHandles.addAll(data.syncReport.localBases().values());
        itemHandles.addAll(data.syncReport.remoteBases().values());
        return repo.itemManager().fetchCompleteItems(itemHandles, 0, monitor);
    }

    /**
     * Replaces both maps instead of emptying them. A fetch that already holds the lock on an old
     * map still writes its result into that map, so the result is not visible after the clear.
     */
    public void clear() {
        sourceCache = new HashMap<UUID, SyncDataWorkspace>();
        flowCache = new HashMap<String, SyncDataFlow>();
    }

    /**
     * Concatenates the two UUID strings with no separator.
     */
    private static String getKey(IWorkspaceConnection source, IWorkspaceConnection target) {
        return new StringBuilder(source.getResolvedWorkspace().getItemId().getUuidValue()).
            append( target.getResolvedWorkspace().getItemId().getUuidValue()).toString();
    }
    private static SyncIDFlow getId(IWorkspaceConnection source, IWorkspaceConnection target) {
        return new SyncIDFlow(source, target);
    }

    /**
     * Compares two update reports as sets of conflicts. A difference in size rejects at once;
     * otherwise each conflict is reduced to an Icr and the two sets are compared, so order does
     * not matter.
     */
    private static boolean equals(IUpdateReport report, IUpdateReport other) {
        if (report.conflicts().size() != other.conflicts().size()) {
            return false;
        }
        Set<Icr> reportConflicts = getConflicts(report);
        Set<Icr> otherConflicts = getConflicts(other);
        return reportConflicts.equals(otherConflicts);
    }
    private static Set<Icr> getConflicts(IUpdateReport report) {
        HashSet<Icr> result = new HashSet<Icr>();
        for (Object o : report.conflicts()) {
            result.add(new Icr((IItemConflictReport) o));
        }
        return result;
    }

    /**
     * Value key for one item conflict: six ids, equal when every pair of ids is equal or both are
     * null.
     */
    private static class Icr {
        UUID uuid1; // item
        UUID uuid2; // ancestor
        UUID uuid3; // component
        UUID uuid4; // orig selected
        UUID uuid5; // proposed
        UUID uuid6; // selected

        /**
         * The item and the component are read without null checks, so every conflict must carry
         * both; the ancestor and the three contributor states may be absent and are stored as
         * null.
         */
        public Icr(IItemConflictReport icr) {
            uuid1 = icr.item().getItemId();
            uuid2 = (icr.getCommonAncestorState() != null) ? icr.getCommonAncestorState().getItemId() : null;
            uuid3 = icr.getComponent().getItemId();
            uuid4 = (icr.getOriginalSelectedContributorState() != null) ? icr.getOriginalSelectedContributorState().getItemId() : null;
            uuid5 = (icr.getProposedContributorState() != null) ? icr.getProposedContributorState().getItemId() : null;
            uuid6 = (icr.getSelectedContributorState() != null) ? icr.getSelectedContributorState().getItemId() : null;
        }
        /**
         * Combines all six ids with multiplier 31, counting null as 0, which keeps it consistent
         * with equals.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((uuid1 == null) ? 0 : uuid1.hashCode());
            result = prime * result + ((uuid2 == null) ? 0 : uuid2.hashCode());
            result = prime * result + ((uuid3 == null) ? 0 : uuid3.hashCode());
            result = prime * result + ((uuid4 == null) ? 0 : uuid4.hashCode());
            result = prime * result + ((uuid5 == null) ? 0 : uuid5.hashCode());
            result = prime * result + ((uuid6 == null) ? 0 : uuid6.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Requires an exact class match, not instanceof.
            if (getClass() != obj.getClass())
                return false;
            Icr other = (Icr) obj;
            if (uuid1 == null) {
                if (other.uuid1 != null)
                    return false;
            } else if (!uuid1.equals(other.uuid1))
                return false;
            if (uuid2 == null) {
                if (other.uuid2 != null)
                    return false;
            } else if (!uuid2.equals(other.uuid2))
                return false;
            if (uuid3 == null) {
                if (other.uuid3 != null)
                    return false;
            } else if (!uuid3.equals(other.uuid3))
                return false;
            if (uuid4 == null) {
                if (other.uuid4 != null)
                    return false;
            } else if (!uuid4.equals(other.uuid4))
                return false;
            if (uuid5 == null) {
                if (other.uuid5 != null)
                    return false;
            } else if (!uuid5.equals(other.uuid5))
                return false;
            if (uuid6 == null) {
                if (other.uuid6 != null)
                    return false;
            } else if (!uuid6.equals(other.uuid6))
                return false;
            return true;
        }

    }
    /**
     * Per-workspace cache entry. id is the conflict report read when the entry was built and is
     * what fetch compares on reuse; conflictReport comes from the logical conflict report instead.
     */
    public static class SyncDataWorkspace {
        public IWorkspaceConnection workspace;
        public IUpdateReport id;
        public IUpdateReport conflictReport;
        public ILogicalConflictReport logicalConflictReport;
    }
    /**
     * Identity of a source-target pair, built from a SyncIDWorkspace for each side; a cached flow
     * is reused only while a freshly built identity equals the stored one.
     */
    public static class SyncIDFlow {
        SyncIDWorkspace source;
        SyncIDWorkspace target;
        public SyncIDFlow(IWorkspaceConnection source, IWorkspaceConnection target) {
            this.source = new SyncIDWorkspace(source);
            this.target = new SyncIDWorkspace(target);
        }
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof SyncIDFlow)) {
                return false;
            }
            SyncIDFlow other = (SyncIDFlow) obj;
            if (source.equals(other.source) && target.equals(other.target)) {
                return true;
            }
            return false;
        }
        @Override
        public int hashCode() {
            // XOR makes the hash symmetric, so a pair and its reverse share a hash; equals still
            // tells them apart because it compares source with source and target with target.
            return source.hashCode() ^ target.hashCode();
        }

    }
    /**
     * Per-pair cache entry. freeFlightLogicalConflictReport is null when the comparison threw
     * CompareWorkspacesException, and syncReport is then the one carried by the exception.
     */
    public static class SyncDataFlow {
        public IWorkspaceConnection source;
        public IWorkspaceConnection target;
        public SyncIDFlow id;
        public IChangeHistorySyncReport syncReport;
        public ILogicalConflictReport freeFlightLogicalConflictReport;
        @SuppressWarnings("unused")
        private Object extra;
    }

}
