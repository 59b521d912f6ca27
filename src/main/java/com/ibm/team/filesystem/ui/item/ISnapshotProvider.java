/*
 * Single-method interface for anything able to supply snapshot handles, grouped first by team
 * repository and then keyed by UUID.
 */
package com.ibm.team.filesystem.ui.item;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineSetHandle;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Used to return snapshots.
 */
public interface ISnapshotProvider  {
	/**
	 * The outer map groups by repository; the monitor reports progress, and failures surface as
	 * IllegalArgumentException or TeamRepositoryException.
	 */
	public Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> getSnapshots(IProgressMonitor monitor) throws IllegalArgumentException, TeamRepositoryException;
}
