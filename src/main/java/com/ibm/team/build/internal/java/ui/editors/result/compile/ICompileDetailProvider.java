/*
 * Contract for nodes whose compile problems the detail block can show: flags for whether errors or
 * warnings exist, and their text, whose retrieval may fail with TeamRepositoryException.
 */
package com.ibm.team.build.internal.java.ui.editors.result.compile;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ICompileDetailProvider {

	public boolean hasWarnings();

	public boolean hasErrors();

	public String getErrorDetails(IProgressMonitor monitor) throws TeamRepositoryException;

	public String getWarningDetails(IProgressMonitor monitor) throws TeamRepositoryException;

}
