/*
 * Base for queries: subclasses supply compute, and paging comes from wrapping the query in a
 * QueryPage.
 */
package com.ibm.team.internal.filesystem.ui.queries;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractQuery implements IQuery {
	
	public abstract List compute(IProgressMonitor mon) throws TeamRepositoryException;
	
	/**
	 * QueryPage overrides this so pages of pages stay one level deep.
	 */
	public IQuery getPage(int start, int length) {
		return new QueryPage(this, start, length);
	}
	
}
