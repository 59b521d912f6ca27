/*
 * View input that compares two snapshot ids, where the first is the outgoing side and the second
 * the incoming side. computeSyncReport loads both snapshots, refreshes them if asked, and compares
 * them in that order. Equality and hash use the ordered pair, so two inputs over the same
 * snapshots in the same order are equal.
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

public class SnapshotCompareInput extends StructuralChangesViewInput {
	private SnapshotId snapshot1;
	private SnapshotId snapshot2;

	/**
	 * Instances are only made through the static create methods.
	 */
	private SnapshotCompareInput(SnapshotId snapshot1, SnapshotId snapshot2) {
		this.snapshot1 = snapshot1;
		this.snapshot2 = snapshot2;
	}

	/**
	 * @return the new SnapshotCompareInput
	 */
	public static SnapshotCompareInput create(SnapshotId snapshot1, SnapshotId snapshot2) {
		return new SnapshotCompareInput(snapshot1, snapshot2);
	}
	
	/**
	 * Each namespace is wrapped as a NamespaceSetId, so this goes through the same snapshot id
	 * path as the other factory.
	 */
	public static SnapshotCompareInput create( ItemNamespace namespace1, ItemNamespace namespace2 ){
		return new SnapshotCompareInput( NamespaceSetId.create( namespace1 ), NamespaceSetId.create( namespace2 ) );
	}

	public SnapshotId getOutgoing() {
		return snapshot1;
	}

	public SnapshotId getIncoming() {
		return snapshot2;
	}

	public String computeName(IProgressMonitor monitor) throws TeamRepositoryException {
		return SyncViewDTOUtil.computeComparisonName(snapshot1, snapshot2, monitor);
	}

	public SnapshotSyncReport computeSyncReport(boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
		// Without refresh the work is 30+30 for loading plus 40 for comparing, which is 100. A
		// refresh adds 20 per snapshot, giving 140.
		SubMonitor progress = SubMonitor.convert(monitor, refresh ? 140 : 100);
		
		ISnapshot s1 = snapshot1.getSnapshot(progress.newChild(30));
		ISnapshot s2 = snapshot2.getSnapshot(progress.newChild(30));
		if (refresh) {
			s1.refresh(progress.newChild(20));
			s2.refresh(progress.newChild(20));
		}
		// The outgoing snapshot is passed first and the incoming second, which matches getOutgoing
		// and getIncoming.
		return SnapshotSyncReport.compare( s1, s2, null, progress.newChild(40));
	}

	public ITeamRepository getRepository() {
		// The repository is always taken from the outgoing snapshot.
		return snapshot1.getRepository();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The combination depends on order: (a, b) gives 31*(31+hash(a))+hash(b), so a swapped
		// pair usually hashes differently. A null snapshot counts as 0.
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
		// The classes must match exactly, so a subclass instance never equals this one. The
		// snapshots are then compared in order, and two nulls count as equal.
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
