/*
 * Extends the detail provider with the errors and warnings as ICompileProblem arrays instead of
 * formatted text; each call may fail with TeamRepositoryException.
 */
package com.ibm.team.build.internal.java.ui.editors.result.compile;

import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IComplexCompileDetailProvider extends ICompileDetailProvider {

	public ICompileProblem[] getErrors(IProgressMonitor monitor) throws TeamRepositoryException;

	public ICompileProblem[] getWarnings(IProgressMonitor monitor) throws TeamRepositoryException;

}
