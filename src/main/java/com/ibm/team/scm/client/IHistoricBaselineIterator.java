package com.ibm.team.scm.client;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One page of baselines plus a link to older pages. Check hasPrevious() before calling
 * getPrevious(), and still handle a null result.
 */
public interface IHistoricBaselineIterator
{
    /**
     * Returns the set of baselines in the current history object
     */
    public List<? extends IBaselineHandle> getBaselines();
    
    /**
     * Tests whether a previous history link is available from which
     * more baselines in the stream history can be resolved
     */
    public boolean hasPrevious();
    
    /**
     * Fetches the next historic baseline iterator.
     * The returned object, if not null, will provide access to a page of
     * previous baselines.
     * @param pageSize
     * @param monitor
     */
    public IHistoricBaselineIterator getPrevious(int pageSize, IProgressMonitor monitor) throws TeamRepositoryException;
}
