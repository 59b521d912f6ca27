/*
 * View input that compares two snapshots, treating the first as outgoing and the second as
 * incoming. Instances are built through create(), either from snapshot ids or from namespaces
 * wrapped as namespace-set ids. computeSyncReport() loads both snapshots, can refresh them, and
 * compares them under one progress monitor. Equality and hashing use both snapshots in order, so
 * swapping them gives a different input.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class SnapshotCompareInput extends StructuralChangesViewInput {

    private SnapshotId snapshot1;
    private SnapshotId snapshot2;

    /**
     * Private so that instances come only from the create factories.
     */
    private SnapshotCompareInput(SnapshotId snapshot1, SnapshotId snapshot2) {
        this.snapshot1 = snapshot1;
        this.snapshot2 = snapshot2;
    }
    
    public static SnapshotCompareInput create(SnapshotId snapshot1, SnapshotId snapshot2) {
        return new SnapshotCompareInput(snapshot1, snapshot2);
    }
    
    public static SnapshotCompareInput create(ItemNamespace namespace1, ItemNamespace namespace2) {
        return new SnapshotCompareInput(NamespaceSetId.create(namespace1), NamespaceSetId.create(namespace2));
    }
    
    public SnapshotId getOutgoing() {
        return snapshot1;
    }
    
    public SnapshotId getIncoming() {
        return snapshot2;
    }

    @Override
    public String computeName(IProgressMonitor monitor)
            throws TeamRepositoryException {
        return SyncViewDTOUtil.computeComparisonName(this.snapshot1, this.snapshot2, monitor);
    }
    
    public SnapshotSyncReport computeSyncReport(boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // The work is 30 + 30 for loading the two snapshots and 40 for the comparison, 100 in all.
        // A refresh adds 20 + 20, making 140, so the monitor total matches the child work either
        // way.
        SubMonitor progress = SubMonitor.convert(monitor, refresh ? 140 : 100);
        ISnapshot s1 = snapshot1.getSnapshot(progress.newChild(30));
        ISnapshot s2 = snapshot2.getSnapshot(progress.newChild(30));
        
        // The snapshots are refreshed only after both are loaded, and the comparison runs last.
        if (refresh) {
            s1.refresh(progress.newChild(20));
            s2.refresh(progress.newChild(20));
        }
        
        return SnapshotSyncReport.compare(s1, s2, null, progress.newChild(40));
    }

    @Override
    public ITeamRepository getRepository() {
        // Only the first snapshot's repository is consulted, so it must not be null.
        return snapshot1.getRepository();
    }

    /**
     * Derived from the same two fields as equals(), in order, so (a, b) and (b, a) generally hash
     * differently.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((snapshot1 == null) ? 0 : snapshot1.hashCode());
        result = prime * result + ((snapshot2 == null) ? 0 : snapshot2.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SnapshotCompareInput other = (SnapshotCompareInput) obj;
        if (snapshot1 == null) {
            if (other.snapshot1 != null)
                return false;
        } else if (!snapshot1.equals(other.snapshot1))
            return false;
        if (snapshot2 == null) {
            if (other.snapshot2 != null)
                return false;
        } else if (!snapshot2.equals(other.snapshot2))
            return false;
        return true;
    }

}
