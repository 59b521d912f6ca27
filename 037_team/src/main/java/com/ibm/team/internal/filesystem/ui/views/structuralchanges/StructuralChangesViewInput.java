/*
 * Abstract source of what the structural changes view compares: a subclass supplies the incoming
 * and outgoing snapshots, the repository, a display name and the sync report between them. The
 * name and report are computed with a progress monitor and may throw TeamRepositoryException.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class StructuralChangesViewInput {

	public abstract SnapshotSyncReport computeSyncReport(boolean includeFiles, IProgressMonitor monitor) throws TeamRepositoryException;
	
	public abstract SnapshotId getIncoming();
	
	public abstract SnapshotId getOutgoing();
	
	public abstract ITeamRepository getRepository();
	
	public abstract String computeName(IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Optional hooks; each returns null unless a subclass overrides it.
	 */
	public FlowType forceMode() {
		return null;
	}
	
	public String getCustomIncomingNodeLabel() {
		return null;
	}
	
	public String getCustomOutgoingNodeLabel() {
		return null;
	}

}
