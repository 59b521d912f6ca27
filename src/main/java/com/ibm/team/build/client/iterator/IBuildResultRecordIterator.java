/*
 * Declares an iterator over build result records whose calls can throw repository exceptions; next
 * returns either one record or an array of a requested count, each taking a progress monitor.
 */
package com.ibm.team.build.client.iterator;

import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IBuildResultRecordIterator {
    int MAX_BUILD_RESULT_RECORDS = 512;

    public boolean hasNext() throws TeamRepositoryException;

    public IBuildResultRecord next(IProgressMonitor monitor) throws TeamRepositoryException;
    
    public IBuildResultRecord[] next(int count, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException;
    
    public int size();
}
