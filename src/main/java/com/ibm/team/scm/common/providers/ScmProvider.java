package com.ibm.team.scm.common.providers;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The scm data of the repository as scm code reads it (the links of change sets), on whichever
 * side it runs (the client hands on to its workspace manager).
 */
public interface ScmProvider {

	/**
	 * @return a summary of the links of each change set, one for each change set given
	 */
	List<IChangeSetLinkSummary> getChangeSetLinkSummary(Collection<? extends IChangeSetHandle> changeSets,
			IProgressMonitor monitor) throws TeamRepositoryException;
}
