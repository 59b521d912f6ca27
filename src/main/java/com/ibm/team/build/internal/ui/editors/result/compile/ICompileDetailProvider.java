package com.ibm.team.build.internal.ui.editors.result.compile;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implemented by tree nodes. The page casts a single selected element to this type to fill the
 * details block and set the radio buttons.
 */
public interface ICompileDetailProvider {

	public String getErrorDetails(IProgressMonitor monitor) throws TeamRepositoryException;

	public String getWarningDetails(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Returns <code>true</code> if this provider has any warnings.
	 * 
	 * @return <code>true</code> if this provider has any warnings.
	 */
	public boolean hasWarnings();

	/**
	 * Returns <code>true</code> if this provider has any errors.
	 * 
	 * @return <code>true</code> if this provider has any errors.
	 */
	public boolean hasErrors();
}
