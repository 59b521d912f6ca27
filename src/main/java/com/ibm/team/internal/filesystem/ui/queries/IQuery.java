/*
 * Contract for a computation that yields a list and can be sliced into pages. Implementations here
 * also define equals and hashCode so instances can act as QueryCache keys.
 */
package com.ibm.team.internal.filesystem.ui.queries;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IQuery {
	
	public List compute(IProgressMonitor monitor) throws TeamRepositoryException;
	
	public IQuery getPage(int start, int length);
	
}
