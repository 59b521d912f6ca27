package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Group node under a search target. It has no model object of its own.
 */
public class LcsSearchResultAbstractFolderEntry extends LcsSearchResultEntry
{

	public Object getModelInstance()
	{
		return null;
	}

	/**
	 * Convenience method used to get the change set entries under the work item child entries
	 */
	public List<LcsSearchResultChangeSetEntry> getChildChangeSetEntries()
	{
		// Looks exactly two levels down. Only change set entries under work item or unassigned
		// work item children are collected. The result is an empty list when nothing matches.
		List<LcsSearchResultChangeSetEntry> changeSetEntries = new ArrayList<LcsSearchResultChangeSetEntry>();
		for (LcsSearchResultEntry workItemEntry : getChildren())
		{
			if (workItemEntry instanceof LcsSearchResultWorkItemEntry || workItemEntry instanceof LcsSearchResultUnassignedWorkItemEntry)
			{
				// add the child change set entries
				for (LcsSearchResultEntry changeSetChild : workItemEntry.getChildren())
				{
					if (changeSetChild instanceof LcsSearchResultChangeSetEntry)
					{
						changeSetEntries.add((LcsSearchResultChangeSetEntry) changeSetChild);
					}
				}
			}
		}
		return changeSetEntries;
	}

}
