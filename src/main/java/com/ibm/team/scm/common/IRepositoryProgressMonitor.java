package com.ibm.team.scm.common;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.scm.common.internal.RepositoryProgressMonitor;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * The progress of a long service call, kept in the repository so that the server can report
 * messages to the caller and the caller can cancel the call. A caller makes one around its own
 * progress monitor with {@link #ITEM_FACTORY} and hands it to the service.
 */
public interface IRepositoryProgressMonitor extends ISimpleItem, IRepositoryProgressMonitorHandle {

	// The package is touched first, so that the item type is found in EMF's package registry.
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ScmPackage.eINSTANCE.getRepositoryProgressMonitor().getName(), ScmPackage.eNS_URI);

	RepositoryMonitorFactory ITEM_FACTORY = new RepositoryMonitorFactory();

	/**
	 * @return the last message the server reported for the call
	 */
	String getMessage();

	/**
	 * @return whether the caller cancelled the call
	 */
	boolean isCancelled();

	void setCancelled(boolean value);

	/**
	 * @return the caller's progress monitor this one reports to, or null where there is none
	 *         (always on the server: it is not saved)
	 */
	IProgressMonitor getWrappedMonitor();

	/**
	 * Makes repository progress monitors around the caller's progress monitors.
	 */
	public static class RepositoryMonitorFactory {

		/**
		 * @return a new repository progress monitor, with a new item id, that reports to the given
		 *         progress monitor
		 */
		public IRepositoryProgressMonitor createItem(IProgressMonitor monitor) {
			RepositoryProgressMonitor result = (RepositoryProgressMonitor) ITEM_TYPE.createItem();
			result.setWrappedMonitor(monitor);
			return result;
		}
	}
}
