/*
 * Workspace entry that refuses streams: the constructor throws once the superclass has stored a
 * stream workspace. Its wrapper is exposed as a ContributorPlaceWrapper only when it is one, and
 * getAdapter serves that type from it.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IWorkspace;

public class LcsSearchResultRepositoryWorkspaceEntry extends LcsSearchResultAbstractWorkspaceEntry
{

	public LcsSearchResultRepositoryWorkspaceEntry(ITeamRepository fRepo, IWorkspace workspace)
	{
		super(fRepo, workspace);
		// The superclass has already rejected null, so isStream is never called on null.
		if(workspace.isStream())
		{
			throw new IllegalArgumentException();
		}
	}
	
	public IWorkspace getRepositoryWorkspace()
	{
		return getWorkspace();
	}
	
	public ContributorPlaceWrapper getRepositoryWorkspaceWrapper()
	{
		if((Object)super.getWrapper() instanceof ContributorPlaceWrapper)
		{
			return (ContributorPlaceWrapper)(Object)super.getWrapper();
		}
		return null;
	}
	
	@Override
	public Object getAdapter(Class adapter)
	{
		if(adapter == ContributorPlaceWrapper.class)
		{
			// When the wrapper is of another type, the request falls through to the inherited
			// adapters.
			if(getRepositoryWorkspaceWrapper() != null)
			{
				return getRepositoryWorkspaceWrapper();
			}
		}
		return super.getAdapter(adapter);
	}
}
