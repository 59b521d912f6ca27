/*
 * Holds one page of baselines from a history query and fetches the next page on demand. The
 * constructor freezes the page as an unmodifiable list and records whether the server reported
 * more results. getPrevious then queries the service again, starting from the last baseline in the
 * current page, and returns a new iterator for that result. Each page is therefore a separate
 * object whose contents never change.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IHistoricBaselineIterator;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.BaselinesInHistoryResult;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.common.internal.dto.SynchronizationInfo;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IProgressMonitor;

public class BaselinesInHistoryIterator implements IHistoricBaselineIterator {
    
    private final List<? extends IBaselineHandle> baselines;
    private final boolean hasPrevious;
    private final WorkspaceManager workspaceManager;
    
    public BaselinesInHistoryIterator(BaselinesInHistoryResult result, WorkspaceManager workspaceManager) {
        this.baselines = Collections.unmodifiableList(result.getBaselines());
        // True when the server's result was not finished, meaning more baselines remain beyond
        // this page.
        this.hasPrevious = !result.isFinished();
        this.workspaceManager = workspaceManager;
    }
    
    public List<? extends IBaselineHandle> getBaselines() {
        return baselines;
    }
    
    public IHistoricBaselineIterator getPrevious(int max,
            IProgressMonitor monitor) throws TeamRepositoryException {
    	return getPrevious(max, null, monitor);
    }
    
    public IHistoricBaselineIterator getPrevious(int max, ISynchronizationInfo syncInfo, 
    		IProgressMonitor monitor) throws TeamRepositoryException {
    	
        // Both checks run before any service call. No further pages gives NoSuchElementException,
        // and max below 1 gives IllegalArgumentException.
        if (!hasPrevious()) 
        	throw new NoSuchElementException();
        if (max < 1) 
        	throw new IllegalArgumentException();
        
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        IScmService service = workspaceManager.getServerConfigurationService();
        monitor.worked(5);

        SCMClientUtil.checkMonitor(monitor);
        
        // The next query starts from the last handle of this page, so the page must be non-empty
        // whenever hasPrevious is true.
        BaselinesInHistoryResult result = service.getBaselinesInHistory(ServiceHistoryProvider.FACTORY.create(baselines.get(baselines.size()-1)), 
        		max, getSyncTimes(syncInfo), monitorFor(monitor));
        monitor.worked(90);
        SCMClientUtil.checkMonitor(monitor);
        
        monitor.done();
        return new BaselinesInHistoryIterator(result, workspaceManager);
    }

    public boolean hasPrevious() {
        return hasPrevious;
    }
    
    /**
     * A null syncInfo means no sync times. Otherwise the argument must be the internal
     * SynchronizationInfo implementation, or the cast throws ClassCastException.
     */
    private static ISynchronizationTimes[] getSyncTimes(ISynchronizationInfo syncInfo)
    {
    	if( syncInfo == null )
    		return null;
    	
    	return ((SynchronizationInfo)syncInfo).getSyncTimes();
    }
    
    private static IRepositoryProgressMonitor monitorFor(IProgressMonitor monitor) {
        return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor);
    }
}
