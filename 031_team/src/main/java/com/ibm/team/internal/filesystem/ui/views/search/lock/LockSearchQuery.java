/*
 * Runs a lock search against the repository. fetchResult converts the UI criteria to the DTO, asks
 * the workspace manager for locks capped at the criteria's max results, and flattens each
 * per-stream report into LockEntry rows.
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

    private LockSearchCriteria criteria;

    public LockSearchQuery(ITeamRepository repository, LockSearchCriteria criteria, IOperationRunner runner) {
        super(repository, runner);
        this.criteria = criteria;
    }

    @Override
    protected List<LockEntry> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // One server call returns the reports grouped by stream.
        Collection<IStreamLockReport> streamLockReports = SCMPlatform.getWorkspaceManager(getRepository()).searchLocks(criteria.getLockSearchCriteria(), criteria.getMaxResults(), monitor).getReports();

        List<LockEntry> locks = new ArrayList<LockEntry>();
        for (IStreamLockReport streamLockReport: streamLockReports) {
            // Each report may expand into several entries, built with this query's realm and
            // criteria.
            locks.addAll(LockEntry.createEntries(getRealm(), criteria, getRepository(), streamLockReport));
        }
        return locks;
    }

    public String getName() {
        return Messages.LockSearchQuery_0;
    }
    
    /**
     * No repository listeners are registered, so results change only when fetchResult runs again.
     */
    @Override
    protected void attachListeners() {
    }
    
    @Override
    protected void detachListeners() {
    }
    
}
