/*
 * Wraps the repository item manager's complete-item fetches for a single handle and for a batch.
 * On failure both variants return null instead of throwing, and they remember the caught exception
 * so callers can read it through lastException. Each fetch resets that exception first, so
 * lastException reflects only the latest call; clear does the same reset. Tracing around each
 * fetch is switched by ModelUtil.TRACE_REFRESH.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ItemCache implements IItemCache {
	
	/**
	 * TeamRepositoryException from the most recent failed fetch, or null after a success, a clear,
	 * or a null result.
	 */
	Exception exception;
	
	public void clear() {
		exception = null;
	}
				
	public IAuditable fetchCurrent(ITeamRepository repo, IAuditableHandle handle, IProgressMonitor monitor) {
		exception = null;
		IAuditable result = null;
		try {	
			long traceBegin = 0;
			if (ModelUtil.TRACE_REFRESH)
				traceBegin = ModelUtil.logBegin("ItemManager.fetchCompleteItem " + handle); //$NON-NLS-1$
			result = (IAuditable) repo.itemManager().fetchCompleteItem(handle, 0, monitor);
			if (ModelUtil.TRACE_REFRESH)
				ModelUtil.logEnd("ItemManager.fetchCompleteItem DEFAULT " + result, traceBegin); //$NON-NLS-1$
			// A null item is logged with a fresh Throwable to record the calling stack, while
			// exception stays null; callers can tell this case apart from a repository failure,
			// which sets lastException.
			if (result == null) {
				StatusUtil.log(this, "fetchCompleteItem returns null for handle " + handle + " on repo " + repo, new Throwable()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (ModelUtil.TRACE_REFRESH)
					ModelUtil.log("ItemManager.fetchCompleteItem failure - returns null " ); //$NON-NLS-1$
				return null;  // internal error
			}
		} catch (TeamRepositoryException e) {
			// result stays null here; this variant logs the error only when tracing is on, whereas
			// the batch variant always logs it.
			exception = e;
			if (ModelUtil.TRACE_REFRESH) {
				StatusUtil.log(this, "Error retrieving object state", e); //$NON-NLS-1$
				ModelUtil.log("fetchCompleteItem failure " + e); //$NON-NLS-1$
			}
		}
		
		return result;		
	}

	public List fetchCurrent(ITeamRepository repo, List items, int flags, IProgressMonitor monitor) {
		exception = null;
		long traceBegin = 0;
		if (ModelUtil.TRACE_REFRESH) 
			traceBegin = ModelUtil.logBegin("ItemManager.fetchCompleteItems flag " + flags + " items size " + items.size()); //$NON-NLS-1$ //$NON-NLS-2$
		List currentItems = null;
		try {
			currentItems = repo.itemManager().fetchCompleteItems(items, flags, monitor);
		} catch (TeamRepositoryException e) {
			exception = e;
			StatusUtil.log(this, "Error retrieving object state", e); //$NON-NLS-1$
			if (ModelUtil.TRACE_REFRESH)
				ModelUtil.log("fetchCompleteItems failure " + e); //$NON-NLS-1$
		} finally {
			if (ModelUtil.TRACE_REFRESH)
				ModelUtil.logEnd("ItemManager.fetchCompleteItems", traceBegin); //$NON-NLS-1$
		}
		return currentItems;	
	}
	
	public Exception lastException() {
		return exception;
	}

}
