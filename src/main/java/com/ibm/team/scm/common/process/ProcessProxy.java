package com.ibm.team.scm.common.process;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The process as an scm operation sees it, on whichever side the operation runs: it finds the
 * process area that governs an scm item, and names the contributor and the repository. The client and the server each give their own subclass.
 */
public abstract class ProcessProxy {

	/**
	 * @return whether a cancellation by the process is to be passed over rather than thrown
	 */
	public abstract boolean ignoreProcessCancellationExceptions();

	/**
	 * @return the contributor on whose behalf operations run
	 */
	public abstract IContributorHandle getContributor();

	/**
	 * @return the process area that governs the item (see {@link #convert(IItem)}), or null where
	 *         none does
	 */
	public abstract IProcessArea getProcessArea(IItem item, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * @return the owner of the component (a process area or a contributor), or null where it can't
	 *         be found
	 */
	protected abstract IAuditableHandle getComponentOwner(IComponentHandle component);

	/**
	 * @return the id of the repository the operations run against
	 */
	public abstract UUID getRepositoryRoot();

	/**
	 * Gives the item whose process governs the given scm item: a workspace or stream is governed by
	 * its owner, a component by its owner; any other item stands for itself.
	 *
	 * @return the owner of a workspace or component, else the item itself; null for null
	 */
	protected IItemHandle convert(IItem item) {
		if (item instanceof IWorkspace) {
			return ((IWorkspace) item).getOwner();
		}
		if (item instanceof IComponentHandle) {
			return getComponentOwner((IComponentHandle) item);
		}
		return item;
	}
}
