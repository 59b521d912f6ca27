package com.ibm.team.scm.common.dto;

import java.util.List;

import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.scm.common.IChangeSetHandle;

/**
 * What links a change set to the rest of the repository (work items and the like): its links, the
 * summary of what it is linked to, and the names of the iterations those work items are planned
 * for.
 */
public interface IChangeSetLinkSummary {

	IChangeSetHandle getChangeSet();

	List<ILinkHandle> getLinks();

	/**
	 * @return a text that sums up what the change set is linked to, or null
	 */
	String getSummary();

	List<String> getPlannedForNames();
}
