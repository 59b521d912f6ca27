package com.ibm.team.scm.common.dto;

import java.util.List;

/**
 * One page of a lock search (IWorkspaceManager.searchLocks), with the descriptor of the next page.
 */
public interface ILockSearchResult2 extends ILockSearchResult {

	/**
	 * @return the locks of the page, one entry per stream (the same entries as getReports)
	 */
	List getStreamReports();

	/**
	 * @return how many versionables the locks of this page cover
	 */
	int getVersionableLockCount();

	/**
	 * @return the descriptor that fetches the next page, or null after the last page
	 */
	ILockPageFetchDescriptor getNextFetchDescriptor();
}
