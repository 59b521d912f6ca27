/*
 * Saves edits to an existing query item. repositoryRun sends the working copy's name, description,
 * owner, read scope and the subclass-supplied search criteria as an update of the wrapped query,
 * replaces the working copy's wrapper with one around the returned item, and then refreshes that
 * item in the repository's item manager. Subclasses implement only getSearchCriteria.
 */
package com.ibm.team.filesystem.ui.operations.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryWorkingCopy;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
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

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Performs the operation of updating an existing query item on the repository
 * with some ability to refresh the original query item along with it.
 *
 */
public abstract class EditQueryItemOperation extends RepositoryOperation {

	private ScmQueryWorkingCopy fWorkingCopy;

	/**
	 * Creates the operation.
	 *
	 * @param workingCopy the working copy representing the discrete items that
	 *  comprise the edited query item.
	 */
	public EditQueryItemOperation(ScmQueryWorkingCopy workingCopy) {
		Assert.isNotNull(workingCopy);
		// The wrapper must exist because repositoryRun takes both the repository and the query to
		// update from it.
		Assert.isNotNull(workingCopy.getQueryItemWrapper());
		fWorkingCopy = workingCopy;
	}

	public ScmQueryWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}

	protected abstract IItemSearchCriteria getSearchCriteria();


	@Override
	public void repositoryRun(IProgressMonitor monitor,
			IStatusCollector problems) throws TeamRepositoryException,
			OperationFailedException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.EditScmQueryOperation_EDIT_QUERY_JOB_NAME, 100);
		try {
			QueryItemWrapper wrapper = fWorkingCopy.getQueryItemWrapper();
			// The repository comes from the existing wrapper, not from the owner, so a changed
			// owner still updates the item in its original repository.
			ITeamRepository repo = wrapper.getRepository();
			IQueryItem query = wrapper.getQueryItem();
			String name = fWorkingCopy.getQueryName();
			String description = fWorkingCopy.getQueryDescription();
			IAuditable owner = fWorkingCopy.getQueryOwner();
			IReadScope readScope = fWorkingCopy.getQueryReadScope();
			IItemSearchCriteria searchCriteria = getSearchCriteria();
			IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
			IQueryItem savedQuery = wm.updateQueryItem(query,
					name,
					description,
					owner,
					readScope,
					searchCriteria,
					progress.newChild(80));
			// The wrapper is replaced before the refresh, so a failing refresh still leaves the
			// working copy holding the saved query.
			fWorkingCopy.setQueryItemWrapper(QueryItemWrapper.newWrapper(repo, savedQuery));
			// Refreshes the item manager's shared copy of the saved query using the last 20 of 100
			// units; the update used 80.
			repo.itemManager().refreshSharedItems(Collections.unmodifiableList(Arrays.asList(new IQueryItem[] { savedQuery })),
				    progress.newChild(20));
		} finally {
			// Finishes progress on both success and failure.
			progress.done();
		}

	}

}
