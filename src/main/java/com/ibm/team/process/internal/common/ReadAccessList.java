package com.ibm.team.process.internal.common;

import com.ibm.team.process.common.IReadAccessList;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * The read access list item as the process component itself sees it.
 */
public interface ReadAccessList extends IReadAccessList {

	public void setContributors(IContributorHandle[] contributors);
}
