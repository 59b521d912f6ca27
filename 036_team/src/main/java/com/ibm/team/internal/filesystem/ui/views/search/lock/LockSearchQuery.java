/*
 * Runs a lock search against one repository and turns each stream lock report it returns into lock
 * entries. fetchResult pages through the server results until the server returns no next page or
 * the requested maximum is reached. The listener hooks are empty, so the results only change when
 * they are fetched again.
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.dto.ILockPageFetchDescriptor;
import com.ibm.team.scm.common.dto.ILockSearchResult2;
import com.ibm.team.scm.common.dto.IStreamLockReport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class LockSearchQuery extends RepositoryQuery<LockEntry> {
    private LockSearchCriteria criteria;

    public LockSearchQuery(ITeamRepository repository, LockSearchCriteria criteria, IOperationRunner operationRunner) {
        super(repository, operationRunner);
        this.criteria = criteria;
    }

    @Override
    protected List<LockEntry> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(getRepository());
        // A maximum of zero or less falls back to 2048, the same value used as the per-page cap.
        int maxResults = criteria.getMaxResults() > 0 ? criteria.getMaxResults() : 2048;
        ILockPageFetchDescriptor pageDescriptor = ILockPageFetchDescriptor.FACTORY.maxEntries(2048);
        List<LockEntry> locks = new ArrayList<LockEntry>();
        // The loop ends when the server returns no next descriptor or the entry count reaches the
        // maximum.
        while (pageDescriptor != null && locks.size() < maxResults) {
            // Each page asks only for what is still missing: with a maximum of 3000, the first
            // page requests 2048 and the second requests 952.
            int pageSize = Math.min(maxResults - locks.size(), 2048);
            pageDescriptor.setLocksPerPage(pageSize);
            ILockSearchResult2 searchResult = workspaceManager.searchLocks(criteria.getLockSearchCriteria(), pageDescriptor, monitor);
            for (IStreamLockReport lockReport : searchResult.getReports()) {
                // A single report can produce several entries, so the count grows by the number of
                // entries returned for it.
                locks.addAll(LockEntry.createEntries(getRealm(), criteria, getRepository(), lockReport));
            }
            pageDescriptor = searchResult.getNextFetchDescriptor();
        }
        return locks;
    }

    @Override
    public String getName() {
        return Messages.LockSearchQuery_0;
    }

    @Override
    protected void attachListeners() {
    }

    @Override
    protected void detachListeners() {
    }
}
