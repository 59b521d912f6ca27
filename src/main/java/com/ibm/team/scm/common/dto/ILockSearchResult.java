package com.ibm.team.scm.common.dto;

import java.util.List;

/**
 * The locks a lock search found, one report for each stream that holds some.
 */
public interface ILockSearchResult {

	List<IStreamLockReport> getReports();
}
