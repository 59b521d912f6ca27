/*
 * Gives access to a context's history: the change sets that blame names for a file state, and the
 * context's change sets as an era.
 */
package com.ibm.team.filesystem.client.internal.namespace;

import com.ibm.team.filesystem.client.internal.era.EraDescriptor;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IContextHistory {

	IItemContext getContext();

	/**
	 * The recorded incoming change set is passed in together with the file state.
	 */
	List<ItemId<IChangeSet>> getBlame(StateId<IFileItem> state, ItemId<IChangeSet> recordedIncoming, IProgressMonitor monitor) throws TeamRepositoryException;



	EraDescriptor getChangeSets(IProgressMonitor monitor) throws TeamRepositoryException;

}
