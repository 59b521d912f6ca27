package com.ibm.team.build.internal.ui.editors.result.compile;

import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A {@link ICompileDetailProvider} that also supports being able to
 * retrieve extended data (compile problem data) from its back-end.
 * 
 */
public interface IComplexCompileDetailProvider extends ICompileDetailProvider {

	/**
	 * Returns the errors from this compile detail provider.
	 * 
	 * @param monitor monitor to use for progress.
	 * 
	 * @return the errors from this compile detail provider.
	 * 
	 * @throws TeamRepositoryException
	 */
	public ICompileProblem[] getErrors(IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Returns the warnings from this compile detail provider.
	 * 
	 * @param monitor monitor to use for progress.
	 * 
	 * @return the warnings from this compile detail provider.
	 * 
	 * @throws TeamRepositoryException
	 */
	public ICompileProblem[] getWarnings(IProgressMonitor monitor) throws TeamRepositoryException;
}
