package com.ibm.team.scm.common.dto;

import java.util.Collection;

/**
 * The changes of a group of change sets taken together, one report for each component they change.
 */
public interface IConsolidatedChangesReport {

	Collection<IConsolidatedChangesComponentReport> getReports();

	/**
	 * @return the number of components whose changes the caller may not read, and that are left out
	 */
	int getInaccessibleComponentCount();
}
