/*
 * A named update that ExecUtil.asyncExec runs inline or as a job, reporting its outcome as a
 * status.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IUpdateContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IUpdateRequest {

  IStatus execute(IUpdateContext context, IProgressMonitor monitor);

  String getName();
}
