package com.ibm.team.workitem.common;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The process of a project area, as seen from the work item side: its configuration data.
 * Obtained from {@link IAuditableCommon#getProcess(com.ibm.team.process.common.IProcessAreaHandle, IProgressMonitor)}.
 */
public interface IAuditableCommonProcess {

	/** The auditable service that this process was obtained from. */
	IAuditableCommon getAuditableCommon();

	/** The project area whose process this is. */
	IProjectAreaHandle getProjectArea();

	/**
	 * @param configurationPointId the id of a configuration point
	 * @return the configuration data of the process for that point, or <code>null</code> if there is none
	 */
	IProcessConfigurationData findProcessConfiguration(String configurationPointId, IProgressMonitor monitor) throws TeamRepositoryException;
}
