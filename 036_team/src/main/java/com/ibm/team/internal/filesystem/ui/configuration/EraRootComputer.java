/*
 * Computes the root folder of a change history's configuration as a typed ItemId, using the change
 * history held by ChangeHistoryFunction and passing the monitor to the root folder lookup.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;

public class EraRootComputer extends ChangeHistoryFunction<ItemId<IFolder>> {

	public EraRootComputer(IChangeHistory changeHistory) {
		super(changeHistory);
	}

	public ItemId<IFolder> compute(IProgressMonitor monitor) throws TeamRepositoryException {
		return new ItemId<IFolder>(getChangeHistory().configuration().rootFolderHandle(monitor));
	}

}
