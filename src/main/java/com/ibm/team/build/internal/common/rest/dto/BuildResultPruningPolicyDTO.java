package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.repository.common.model.Virtual;

/**
 * The Build Result Pruning Policy data transfer object of the build's REST service.
 */
public interface BuildResultPruningPolicyDTO extends Virtual {
	int getSuccessfulResultsToKeep();

	void setSuccessfulResultsToKeep(int value);

	void unsetSuccessfulResultsToKeep();

	boolean isSetSuccessfulResultsToKeep();

	int getFailedResultsToKeep();

	void setFailedResultsToKeep(int value);

	void unsetFailedResultsToKeep();

	boolean isSetFailedResultsToKeep();

	boolean isEnabled();

	void setEnabled(boolean value);

	void unsetEnabled();

	boolean isSetEnabled();
}
