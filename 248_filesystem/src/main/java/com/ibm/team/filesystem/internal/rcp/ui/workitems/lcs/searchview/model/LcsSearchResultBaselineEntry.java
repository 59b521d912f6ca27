/*
 * Search-target node for a baseline. It keeps the IBaseline and a BaselineWrapper built from the
 * repository, baseline and component; the component is used only for the wrapper and is not
 * stored. getAdapter maps the wrapper, baseline, item handle and RepositoryFilesViewInput types
 * onto these objects and hands the rest to the superclass.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

import com.ibm.team.filesystem.client.internal.snapshot.BaselineId;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IComponent;

public class LcsSearchResultBaselineEntry extends LcsSearchResultSearchTargetEntry
{

	private IBaseline fBaseline;
	private BaselineWrapper fWrapper;

	public LcsSearchResultBaselineEntry(ITeamRepository repo, IBaseline baseline, IComponent component)
	{
		super(repo);
		// Both are required; the repository was already checked by the superclass constructor.
		if(baseline == null || component == null)
		{
			throw new IllegalArgumentException();
		}
		fBaseline = baseline;
		fWrapper = new BaselineWrapper(repo, baseline, component);
	}

	public IBaseline getBaseline()
	{
		return fBaseline;
	}
	
	public BaselineWrapper getWrapper()
	{
		return fWrapper;
	}

	public Object getModelInstance()
	{
		return fBaseline;
	}

	@Override
	public Object getAdapter(Class adapter)
	{
		if(adapter == BaselineWrapper.class)
		{
			return fWrapper;
		}
		if(adapter == IBaseline.class)
		{
			return fBaseline;
		}
		if(adapter == IItemHandle.class)
		{
			return fBaseline.getItemHandle();
		}
		if(adapter == RepositoryFilesViewInput.class)
		{
			// Built fresh for each request from the repository and baseline.
			return new RepositoryFilesViewInput(BaselineId.create(getRepository(), fBaseline));
		}
		return super.getAdapter(adapter);
	}
}
