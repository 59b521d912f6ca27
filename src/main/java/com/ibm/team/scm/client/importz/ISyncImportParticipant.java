package com.ibm.team.scm.client.importz;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Participant whose needsReinit reports whether the snapshot changed; it takes a monitor and may
 * throw repository errors.
 */
public interface ISyncImportParticipant extends IImportParticipant {

	/**
	 * Returns the incoming change sets.
	 */
	public List<IChangeSetHandle> getIncomingChangeSets();
	
	/**
	 * @param monitor
	 * @return <code>true</code> if snapshot was changed, otherwise <code>false</code>
	 * @throws TeamRepositoryException
	 */
	public boolean needsReinit(IProgressMonitor monitor)
	throws TeamRepositoryException;
}
