/*
 * Search-target node for a workspace, holding the IWorkspace and a place wrapper made from it once
 * at construction. getAdapter answers with the wrapper, the workspace, its item handle or a
 * RepositoryFilesViewInput built from the repository and workspace, and hands other types to the
 * superclass.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.IWorkspace;

public abstract class LcsSearchResultAbstractWorkspaceEntry extends LcsSearchResultSearchTargetEntry
{

	private IWorkspace fWorkspace;
	private AbstractPlaceWrapper fWrapper;

	public LcsSearchResultAbstractWorkspaceEntry(ITeamRepository repo, IWorkspace workspace)
	{
		super(repo);
		// Checked after super(repo), so a null repository is reported first; the wrapper is never
		// built from null.
		if(workspace == null)
		{
			throw new IllegalArgumentException();
		}
		fWorkspace = workspace;
		fWrapper = AbstractPlaceWrapper.newWrapper(workspace);
	}

	public IWorkspace getWorkspace()
	{
		return fWorkspace;
	}
	
	public AbstractPlaceWrapper getWrapper()
	{
		return fWrapper;
	}

	@Override
	public Object getModelInstance()
	{
		return fWorkspace;
	}

	@Override
	public Object getAdapter(Class adapter)
	{
		if(adapter == AbstractPlaceWrapper.class)
		{
			return fWrapper;
		}
		if(adapter == IWorkspace.class)
		{
			return fWorkspace;
		}
		if(adapter == IItemHandle.class)
		{
			return fWorkspace.getItemHandle();
		}
		if(adapter == RepositoryFilesViewInput.class)
		{
			// A new view input is built on every request.
			return new RepositoryFilesViewInput(WorkspaceId.create(getRepository(), fWorkspace));
		}
		return super.getAdapter(adapter);
	}
}
