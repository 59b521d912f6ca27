/*
 * Base node of the search result tree, holding a parent link and a child list, and adaptable
 * through PlatformObject. The two links are set separately: setChildren leaves the children's
 * parents untouched, so builders must set both. getRootEntry climbs the parent links to the top.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

import com.ibm.team.foundation.rcp.core.IModelAccessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.PlatformObject;

public abstract class LcsSearchResultEntry extends PlatformObject implements IModelAccessor, IAdaptable
{

	private LcsSearchResultEntry fParent;
	private List<LcsSearchResultEntry> fChildren;

	public LcsSearchResultEntry()
	{
		fChildren = new ArrayList<LcsSearchResultEntry>();
	}

	public LcsSearchResultEntry getParent()
	{
		return fParent;
	}

	public void setParent(LcsSearchResultEntry parent)
	{
		fParent = parent;
	}

	public List<LcsSearchResultEntry> getChildren()
	{
		return fChildren;
	}

	/**
	 * A null list is replaced by an empty one, so getChildren never returns null; any other list
	 * is kept as given, not copied.
	 */
	public void setChildren(List<LcsSearchResultEntry> children)
	{
		if(children == null)
		{
			fChildren = new ArrayList<LcsSearchResultEntry>();
		}
		else
		{
			fChildren = children;
		}
	}

	/**
	 * This method finds this entry's root node.
	 * 
	 * @return the root entry, or null if the parent chain contains a cycle
	 */
	public LcsSearchResultEntry getRootEntry()
	{
		LcsSearchResultEntry rootEntry = this;
		Set<Object> visitedEntries = new HashSet<Object>();
		while(rootEntry.getParent() != null)
		{
			// If A's parent is B and B's parent is A, both get visited and the walk comes back to
			// A, finds it already seen, and returns null.
			if(visitedEntries.contains(rootEntry))
			{
				// cycle in the parent chain
				rootEntry = null;
				break;
			}
			else
			{
				visitedEntries.add(rootEntry);
			}
			rootEntry = rootEntry.getParent();
		}
		return rootEntry;
	}
}
