/*
 * Describes an orchestrator type that carries a prefix and a property string, and that has two
 * operations, validate and process. process works on a build definition inside a process area of a
 * team repository and reports progress to a monitor; either operation may throw
 * TeamRepositoryException.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.build.util;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IBuildOrchestratorType {
	public String getPrefix();
	public void setPrefix(String prefix);
	
	public String getProperty();
	public void setProperty(String property);
	
	public void process(ITeamRepository repository, IProcessAreaHandle processAreaHandle, IBuildDefinition buildDefinition,
			IProgressMonitor monitor) throws TeamRepositoryException;
	public void validate() throws TeamRepositoryException;
}
