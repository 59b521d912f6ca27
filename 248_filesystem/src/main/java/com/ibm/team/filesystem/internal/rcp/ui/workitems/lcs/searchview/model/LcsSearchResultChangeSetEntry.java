/*
 * Node for one change set, keeping its repository, the IChangeSet and a ChangeSetWrapper built
 * from both at construction. getAdapter hands out the wrapper, the change set or its item handle
 * and passes other types to the superclass. canShowInHistory decides from the entry's position in
 * the tree.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

public class LcsSearchResultChangeSetEntry extends LcsSearchResultEntry
{

	private ITeamRepository fRepo;
	private IChangeSet fChangeSet;
	private ChangeSetWrapper fChangeSetWrapper;

	public LcsSearchResultChangeSetEntry(ITeamRepository repo, IChangeSet changeSet)
	{
		// Either null argument is rejected before the wrapper is built.
		if(repo == null || changeSet == null)
		{
			throw new IllegalArgumentException();
		}
		fRepo = repo;
		fChangeSet = changeSet;
		fChangeSetWrapper = new ChangeSetWrapper(fRepo, fChangeSet);
	}

	public ITeamRepository getRepository()
	{
		return fRepo;
	}

	public IChangeSet getChangeSet()
	{
		return fChangeSet;
	}
	
	public ChangeSetWrapper getChangeSetWrapper()
	{
		return fChangeSetWrapper;
	}

	public Object getModelInstance()
	{
		return fChangeSet;
	}
	
	@Override
	public Object getAdapter(Class adapter)
	{
		if(adapter == ChangeSetWrapper.class)
		{
			return fChangeSetWrapper;
		}
		if(adapter == IChangeSet.class)
		{
			return fChangeSet;
		}
		if(adapter == IChangeSetHandle.class)
		{
			// The same item handle answers both IChangeSetHandle and IItemHandle requests; here it
			// is cast to the narrower type.
			return (IChangeSetHandle)fChangeSet.getItemHandle();
		}
		if(adapter == IItemHandle.class)
		{
			return fChangeSet.getItemHandle();
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Convenience method to help in the enablement
	 * of the 'Show in History' action. True when the
	 * grandparent entry is a found or included-by entry.
	 */
	public boolean canShowInHistory()
	{
		boolean canShowInHistory = false;
		LcsSearchResultEntry parent = getParent();
		// For a change set under a work item entry under a found folder, the parent is the work
		// item and its parent the found entry, so the result is true; under a not-found folder, or
		// with no parent, it stays false.
		if ((parent != null) && (parent.getParent() instanceof LcsSearchResultFoundEntry || parent.getParent() instanceof LcsSearchResultIncludedByEntry))
		{
			canShowInHistory = true;
		}
		return canShowInHistory;
	}
	
}
