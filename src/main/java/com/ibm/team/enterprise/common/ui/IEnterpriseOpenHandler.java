package com.ibm.team.enterprise.common.ui;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Allows Enterprise Extensions to hook into opening repository items.
 */
public interface IEnterpriseOpenHandler {

	/**
	 * Returns true if this type can be opened by Enterprise Extensions
	 * 
	 * @param handleKind the kind of handle to check if this plugin can open 
	 * 
	 * @return true if this type can be opened by Enterprise Extensions, otherwise 
	 * false to indicate that other handlers in the chain should be checked.
	 */
	boolean handles(URI handleKind);

	/**
	 * Opens the associated data in an Enterprise Extensions Editor
	 * 
	 * @param repository the repository from which the item will be fetched
	 * @param itemHandle the handle of the item to be opened
	 * @param page 
	 * @param monitor
	 * @throws TeamRepositoryException 
	 */
	void open(ITeamRepository repository, IItemHandle itemHandle, IWorkbenchPage page, IProgressMonitor monitor) throws TeamRepositoryException;
}
