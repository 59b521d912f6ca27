package com.ibm.team.build.common.model;

/**
 * How many build results of a definition to keep, successful and failed.
 */
public interface IBuildResultPruningPolicy {

	boolean isEnabled();

	void setEnabled(boolean enabled);

	int getSuccessfulResultsToKeep();

	void setSuccessfulResultsToKeep(int count);

	int getFailedResultsToKeep();

	void setFailedResultsToKeep(int count);
}
