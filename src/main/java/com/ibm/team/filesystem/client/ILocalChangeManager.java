package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;

/**
 * Keeps track of the changes made in sandboxes and not yet checked in.
 */
public interface ILocalChangeManager {

	/**
	 * How far a refresh of local changes walks the sandbox.
	 */
	enum RefreshType {

		/** Only the items that may have changed are looked at. */
		OPTIMIZED_TRAVERSAL,

		/** Every known item is looked at. */
		TRAVERSE_ALL_KNOWN,

		/** Every known item is looked at, and the changes known already are worked out again. */
		TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN
	}

	/**
	 * Brings the pending changes of the component in the sandbox up to date.
	 */
	void syncPendingChanges(IContextHandle context, IComponentHandle component, ISandbox sandbox, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the pending changes of the component in the sandbox
	 */
	ILocalChange[] getPendingChanges(IContextHandle context, IComponentHandle component, ISandbox sandbox);
}
