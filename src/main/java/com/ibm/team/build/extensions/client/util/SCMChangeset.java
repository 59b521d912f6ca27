package com.ibm.team.build.extensions.client.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

/**
 * Static helpers for the lookup of change sets on a repository.
 */
public class SCMChangeset {
	/**
	 * The simple class name is the tag passed to every Debug call in this class.
	 */
	private static final String className = SCMChangeset.class.getSimpleName();

	/**
	 * Get the change set for the given handle.
	 * 
	 * @param repository
	 *        the repository details
	 * @param changeSetHandle
	 *        the handle of the change set
	 * @param dbg
	 *        the debugger to record activity
	 * @return the change set
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IChangeSet getChangeset(ITeamRepository repository, IChangeSetHandle changeSetHandle, IDebugger dbg)
			throws TeamRepositoryException {
		IChangeSet changeSet = (IChangeSet) repository.itemManager().fetchCompleteItem(changeSetHandle, 0, null);

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(changeSet));
		}

		return changeSet;
	}
}
