package com.ibm.team.apt.internal.common.rcp;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A cache in front of the repository through which planning fetches items (project areas, development lines,
 * iterations, work items ...), and the process of a project area.
 */
public interface IPlanningItemStore {

	/**
	 * The process of one project area as planning reads it.
	 */
	public interface IPlanningProcessStore {

		public IProjectArea getProjectArea();

		public IProcessConfigurationData findProcessConfiguration(String configurationDataPoint, IProgressMonitor monitor) throws TeamRepositoryException;

		public boolean[] getPermittedActions(IProcessArea processArea, String operationId, String[] actions, IProgressMonitor monitor) throws TeamRepositoryException;
	}

	/**
	 * Returns the item with at least the given properties, from the cache when it holds them.
	 */
	public IItem fetchItem(IItemHandle handle, String[] properties, IProgressMonitor monitor) throws TeamRepositoryException;

	public IItem fetchCompleteItem(IItemHandle handle, IProgressMonitor monitor) throws TeamRepositoryException;

	public <T extends IItem> List<T> fetchItems(Collection<? extends IItemHandle> handles, String[] properties, IProgressMonitor monitor) throws TeamRepositoryException;

	public <T extends IItem> List<T> fetchCompleteItems(Collection<? extends IItemHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Puts the item into the cache; answers whether it was taken.
	 */
	public boolean cache(IItem item);

	/**
	 * Drops the item, and what was cached because of it, from the cache.
	 */
	public void invalidate(IItemHandle handle);

	public IPlanningProcessStore getProcessStore(IProcessAreaHandle processAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException;
}
