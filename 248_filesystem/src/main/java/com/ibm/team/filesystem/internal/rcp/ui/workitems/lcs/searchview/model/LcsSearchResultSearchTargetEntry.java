/*
 * Root node for one search target, tied to a non-null repository. The constructor builds the
 * found, found-indirectly and not-found folders, sets this entry as the parent of each, and
 * installs them in that order as the child list. The getters therefore return the same instances
 * that sit in the tree.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

public abstract class LcsSearchResultSearchTargetEntry extends LcsSearchResultEntry
{

	private ITeamRepository fRepo;
	private LcsSearchResultFoundEntry fFoundEntry;
	private LcsSearchResultFoundIndirectlyEntry fFoundIndirectlyEntry;
	private LcsSearchResultNotFoundEntry fNotFoundEntry;

	public LcsSearchResultSearchTargetEntry(ITeamRepository repo)
	{
		super();
		if(repo == null)
		{
			// Thrown before any folder is built.
			throw new IllegalArgumentException();
		}
		fRepo = repo;
		fFoundEntry = new LcsSearchResultFoundEntry();
		fFoundEntry.setParent(this);
		fFoundIndirectlyEntry = new LcsSearchResultFoundIndirectlyEntry();
		fFoundIndirectlyEntry.setParent(this);
		fNotFoundEntry = new LcsSearchResultNotFoundEntry();
		fNotFoundEntry.setParent(this);

		// add the children
		List<LcsSearchResultEntry> children = new ArrayList<LcsSearchResultEntry>();
		// This order is the order getChildren returns them to the tree.
		children.add(fFoundEntry);
		children.add(fFoundIndirectlyEntry);
		children.add(fNotFoundEntry);

		// set the children
		setChildren(children);
	}

	public ITeamRepository getRepository()
	{
		return fRepo;
	}

	public LcsSearchResultFoundEntry getFoundEntry()
	{
		return fFoundEntry;
	}

	public LcsSearchResultFoundIndirectlyEntry getFoundIndirectlyEntry()
	{
		return fFoundIndirectlyEntry;
	}

	public LcsSearchResultNotFoundEntry getNotFoundEntry()
	{
		return fNotFoundEntry;
	}
}
