package com.ibm.team.process.common.advice.runtime;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A participant: does follow-up work after an operation has run, and adds its findings to the
 * collector.
 */
public interface IOperationParticipant {

	/**
	 * @param operation the operation that has run
	 * @param participantConfiguration the participant's configuration in the process
	 * @param collector takes the findings
	 */
	void run(AdvisableOperation operation, IProcessConfigurationElement participantConfiguration, IParticipantInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException;
}
