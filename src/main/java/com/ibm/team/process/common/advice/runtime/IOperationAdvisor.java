package com.ibm.team.process.common.advice.runtime;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An advisor: checks an operation before it runs, and adds its findings to the collector. An
 * error finding stops the operation.
 */
public interface IOperationAdvisor {

	/**
	 * @param operation the operation to check
	 * @param advisorConfiguration the advisor's configuration in the process
	 * @param collector takes the findings
	 */
	void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException;
}
