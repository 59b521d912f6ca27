/*
 * Resolves a list of lock entries into LockEntryDetail rows for the lock tree. fetchResult makes
 * two batch lookups over the whole list, one mapping each entry to its versionable wrapper and one
 * to its workspace-component wrapper. It then walks the list and joins both maps into one detail
 * per entry. The query registers no listeners, so nothing here triggers a refetch on its own.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs.lock;

import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockEntry;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockEntryToVersionableWrapper;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockEntryToWorkspaceComponentWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class LockEntryToLockEntryDetailQuery extends RepositoryQuery<LockEntryDetail> {
    private List<LockEntry> lockEntries;

    public LockEntryToLockEntryDetailQuery(ITeamRepository repository, IOperationRunner operationRunner, List<LockEntry> lockEntries) {
        super(repository, operationRunner);
        this.lockEntries = lockEntries;
    }

    @Override
    protected void attachListeners() {
        // No listeners
    }

    @Override
    protected void detachListeners() {
        // No listeners
    }

    @Override
    protected List<LockEntryDetail> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // Each lookup takes the full list in one call rather than one call per entry; an entry
        // absent from a map gets a null part in its detail.
        Map<LockEntry, AbstractFileSystemItemWrapper> versionableResult = LockEntryToVersionableWrapper.doFetch2(lockEntries, monitor);
        Map<LockEntry, WorkspaceComponentWrapper> workspaceComponentResult = LockEntryToWorkspaceComponentWrapper.doFetch2(lockEntries,monitor);
        
        List<LockEntryDetail> details = new ArrayList<LockEntryDetail>();
        
        // Iterating the input list rather than the map keys keeps the caller's order and yields
        // exactly one detail per entry, duplicates included.
        for (LockEntry entry : lockEntries) {
        	LockEntryDetail detail = new LockEntryDetail(
        			entry, 
        			versionableResult.get(entry),
        			workspaceComponentResult.get(entry));
        	
        	details.add(detail);
        }        
        
        return details;
    }

    public String getName() {
        return Messages.LockEntryToLockEntryDetailQuery_0;
    }
}
