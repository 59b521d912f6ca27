/*
 * Runs a lock search against one repository for a LockSearchCriteria and returns the found locks
 * as a list of LockEntry objects for the search view. fetchResult sends the criteria and limit to
 * the workspace manager's findLocks, then expands each per-stream report into entries. No
 * repository listeners are registered, so nothing here triggers a refresh.
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.dto.IStreamLockReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class LockSearchQuery extends RepositoryQuery<LockEntry> {

    /**
     * The criteria are read on each fetch, both to build the server request and to create the
     * entries.
     */
    private LockSearchCriteria criteria;

    /**
     * Constructor for LockSearchQuery
     */
    public LockSearchQuery(ITeamRepository repository, LockSearchCriteria criteria, IOperationRunner runner) {
        super(repository, runner);
        this.criteria = criteria;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery#fetchResult(boolean, org.eclipse.core.runtime.IProgressMonitor)
     */
    protected List<LockEntry> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // A new request object is built on every call, and the max-results value limits what the
        // server returns. The needsRefresh flag is not consulted.
        Collection<IStreamLockReport> streamLockReports = SCMPlatform.getWorkspaceManager(getRepository()).findLocks(criteria.getLockSearchCriteria(),criteria.getMaxResults(), monitor).getReports(); 
        List<LockEntry> locks = new ArrayList<LockEntry>();
        for (IStreamLockReport streamLockReport : streamLockReports) {
            // One report may yield several entries. They are appended in report order, so the list
            // keeps the server's order of streams.
            locks.addAll(LockEntry.createEntries(getRealm(), criteria, getRepository(), streamLockReport));
        }
        return locks;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery#attachListeners()
     */
    protected void attachListeners() {
        // No updates for this
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery#detachListeners()
     */
    protected void detachListeners() {
        // No listeners to detach
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.rcp.ui.util.IUIDescription#getName()
     */
    public String getName() {
        return Messages.LockSearchQuery_0;
    }


}
