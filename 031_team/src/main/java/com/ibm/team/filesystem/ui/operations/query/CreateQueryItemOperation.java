/*
 * Saves a new query item in the repository from an ScmQueryWorkingCopy and, when asked, files it
 * in a folder. Subclasses supply only getSearchCriteria, which converts the working copy's
 * criteria into the form the repository stores; repositoryRun reads the other fields from the
 * working copy, creates the item, and writes its wrapper back to the working copy.
 */
package com.ibm.team.filesystem.ui.operations.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryWorkingCopy;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.operations.AddToFolderOperation;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;
import com.ibm.team.scm.common.dto.IReadScope;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Performs the operation of saving a new query item on the repository.
 *
 */
public abstract class CreateQueryItemOperation extends RepositoryOperation {

	private final ScmQueryWorkingCopy fWorkingCopy;

	/**
	 * Creates the operation.
	 *
	 * @param workingCopy the working copy representing the discrete items that
	 *  comprise a new query item.
	 */
	public CreateQueryItemOperation(ScmQueryWorkingCopy workingCopy) {
		// Rejects a null working copy at construction, since repositoryRun reads it without
		// checks.
		Assert.isNotNull(workingCopy);
		fWorkingCopy = workingCopy;
	}

	public ScmQueryWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}

	protected abstract IItemSearchCriteria getSearchCriteria();


	@Override
	public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
			throws TeamRepositoryException, OperationFailedException {
		String name = fWorkingCopy.getQueryName();
		String description = fWorkingCopy.getQueryDescription();
		IAuditable owner = fWorkingCopy.getQueryOwner();
		IReadScope readScope = fWorkingCopy.getQueryReadScope();
		IItemSearchCriteria searchCriteria = getSearchCriteria();
		// The repository comes from the owner's origin; with no owner, or a null origin,
		// repositoryRun saves nothing and reports nothing.
		ITeamRepository repo = owner == null ? null : (ITeamRepository) owner.getOrigin();

		if(repo != null) {
			SubMonitor progress = SubMonitor.convert(monitor, Messages.NewScmQueryOperation_NEW_QUERY_JOB_NAME, 100);
			// Filing needs the owner's repository to equal the working copy's original repository
			// and either the root folder or a parent folder; when filing, creation gets 60 of 100
			// units and filing 40, otherwise creation gets all 100.
			boolean shouldAddToFolder = repo.equals(fWorkingCopy.getOriginalRepository()) &&
			 (fWorkingCopy.shouldAddToRootFolder() || fWorkingCopy.getParentFolder() != null);
			IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
			IQueryItem savedQuery = wm.createQueryItem(name,
					description,
					owner,
					readScope,
					searchCriteria,
					progress.newChild(shouldAddToFolder ? 60 : 100));
			// Stored before filing, so the item wrapper is available to the add call below and
			// stays on the working copy even if filing fails.
			fWorkingCopy.setQueryItemWrapper(QueryItemWrapper.newWrapper(repo, savedQuery));

			if (shouldAddToFolder) {
				try {
					AddToFolderOperation addChildrenOperation = new AddToFolderOperation();
					IAuditable folderOwner;
					// Folder owner precedence: an explicit folder owner, else the parent owner for
					// a team-area owner, else the query owner.
					if(fWorkingCopy.getFolderOwner() != null) {
						folderOwner = fWorkingCopy.getFolderOwner();
					} else {
						folderOwner = owner instanceof ITeamArea ? fWorkingCopy.getQueryParentOwner() : owner;
					}
					addChildrenOperation.add(folderOwner, fWorkingCopy.getParentFolder(), fWorkingCopy.getQueryItemWrapper().getItem());
					addChildrenOperation.run(progress.newChild(40), problems);
				} catch (Exception e) {
					// A filing failure shows an error dialog and is then rethrown, although the
					// query itself has already been saved.
					String message = NLS.bind(Messages.CreateQueryItemOperation_noFolderPermissionMessage, fWorkingCopy.getQueryName());
					DialogUtil.openError(fWorkingCopy.getShell(), Messages.CreateQueryItemOperation_noFolderPermissionTitle, message);
					throw e;
				}
			}
		}
	}

}
