package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;

/**
 * Wraps an item together with a link, so that adapters working on the item can
 * also reach the link it was involved in.
 */
public class ChangeSetLinkWrapper extends AbstractWrapper
{
	private ITeamRepository repo;
	private ILink link;
	
	/**
	 * The repository is given separately and is not derived from the item. The link does not take
	 * part in equals or hashCode.
	 */
	public ChangeSetLinkWrapper(ITeamRepository repo, IItem itemToWrap, ILink link)
	{
		super(itemToWrap);
		this.repo = repo;	
		this.link = link;
	}

	public ITeamRepository getRepository() 
	{
		return this.repo;
	}
	
	public ILink getLink()
	{
		return this.link;
	}
	
	
}
