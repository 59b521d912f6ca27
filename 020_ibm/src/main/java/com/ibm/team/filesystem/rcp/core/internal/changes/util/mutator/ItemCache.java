/*
 * Wraps one ItemRepoCache per repository so callers can fetch the current state of one or many
 * items while nodes are cleaned. Both fetch methods first reset the recorded exception, then catch
 * TeamRepositoryException instead of throwing it and keep it for lastException, so a caller should
 * check lastException right after the call it cares about. clear drops every per-repository cache
 * and the recorded exception.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A cache for the life time of a cleaning operation.  An instance of this cache
 * is passed to IMutate.clean().  It provides methods to get the latest state
 * of IItems.
 */
public class ItemCache implements IItemCache {
    /**
     * Holds the failure of the most recent fetch call only; null when that call succeeded.
     */
    Exception exception;

    /**
     * Per-repository caches are created on first use by getItemRepoCache and thrown away by clear.
     */
    Map<ITeamRepository, ItemRepoCache> repoCaches = new HashMap<ITeamRepository, ItemRepoCache>();

    public ItemCache() {
    }

    public void clear() {
        exception = null;
        repoCaches.clear();
    }

    private ItemRepoCache getItemRepoCache(ITeamRepository repo) {
        ItemRepoCache result = repoCaches.get(repo);
        if (result == null) {
            result = new ItemRepoCache(repo);
            repoCaches.put(repo, result);
        }
        return result;
    }

    public IAuditable fetchCurrent(ITeamRepository repo, IAuditableHandle handle, IProgressMonitor monitor) {
        exception = null;
        IAuditable result = null;
        try {
            long traceBegin = 0;
            if (ModelUtil.TRACE_REFRESH) traceBegin = ModelUtil.logBegin("ItemManager.fetchCompleteItem " + handle);
            // Passing flags 0 keeps clear of the IllegalArgumentException that ItemRepoCache
            // raises when bit 2 is set.
            result = (IAuditable)getItemRepoCache(repo).fetchCompleteItem(handle, 0, monitor);
            if (ModelUtil.TRACE_REFRESH) ModelUtil.logEnd("ItemManager.fetchCompleteItem DEFAULT " + result, traceBegin);
            // A null item without an exception is logged with a new Throwable to capture the
            // stack, but null is still returned.
            if (result == null) {
                StatusUtil.log(this,
                               "fetchCompleteItem returns null for handle " + handle + " on repo " + repo,
                               new Throwable());
                if (ModelUtil.TRACE_REFRESH) ModelUtil.log("ItemManager.fetchCompleteItem failure - returns null ");
            }
        } catch (TeamRepositoryException e) {
            // On failure result stays null, and the error is logged only when refresh tracing is
            // on.
            exception = e;
            if (ModelUtil.TRACE_REFRESH) {
                StatusUtil.log(this, "Error retrieving object state", e);
                ModelUtil.log("fetchCompleteItem failure " + e);
            }
        }
        return result;
    }

    public List fetchCurrent(ITeamRepository repo, List items, int flags, IProgressMonitor monitor) {
        exception = null;

        long traceBegin = 0;
        if (ModelUtil.TRACE_REFRESH) traceBegin = ModelUtil.logBegin("ItemManager.fetchCompleteItems flag "+ flags + " items size " + items.size());

        List currentItems = null;
        try {
            // Flags with bit 2 set make ItemRepoCache throw IllegalArgumentException, which is not
            // caught here and reaches the caller.
            currentItems = getItemRepoCache(repo).fetchCompleteItems(items, flags, monitor);
        } catch (TeamRepositoryException e) {
            // Unlike the single-item fetch, this failure is always logged; null is returned.
            exception = e;
            StatusUtil.log(this, "Error retrieving object state", e);
            if (ModelUtil.TRACE_REFRESH) ModelUtil.log("fetchCompleteItems failure " + e);
        } finally {
            if (ModelUtil.TRACE_REFRESH) ModelUtil.logEnd("ItemManager.fetchCompleteItems", traceBegin);
        }
        return currentItems;
    }

    public Exception lastException() {
        return exception;
    }
}
