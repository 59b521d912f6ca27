/*
 * A named unit of server work that ExecUtil.syncExec runs inline or in a job.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IServerRequest {

  void execute(IProgressMonitor monitor) throws TeamRepositoryException;

  String getName();
}
