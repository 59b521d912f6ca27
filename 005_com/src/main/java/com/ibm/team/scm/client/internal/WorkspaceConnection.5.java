/*
 * Sends accept and resume requests for a workspace to the SCM service and then updates the
 * connection's cached state from the reply. Each public accept or resume overload passes a null
 * synchronization info to a package-level variant. That variant checks its arguments, builds and
 * acquires a ContextLock over the items involved, and calls the service. It then refreshes cached
 * state and sends events inside acquire()/release(), and releases the context lock in a finally
 * block. With flag bit 0 set (preflight) the locking, refresh and events are skipped and only the
 * server's report is returned.
 */
package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.HistoryReorderingCausesNWayConflictException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.AcceptFlags;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidAuthenticationTokenException;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentLockReport;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.ComponentFlow;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.SyncTime;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Workspace operations built on FlowNodeConnection's shared state (lock, vTime, flowTable,
 * workspaceHandle), which refreshWorkspace and the refresh calls after each service reply keep up
 * to date.
 */
public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {

  // call this when you have a flow table and all related lists etc;
  // ignored unless the workspace is newer than the cached state
  protected void refreshWorkspace(Workspace w) {
  	// acquire() is paired with release() in the finally block, so it is undone on the early return
  	// below and on any exception.
  	acquire();
    try {
      synchronized (lock) {
        // Stops when the cached time is equal to or newer than the workspace's time, so an older
        // or repeated workspace leaves the flow table and vTime untouched and fires no event.
        if (compareTimes(vTime.getValue(),w.getTime()) >= 0) return;
        // update Workspace object
        List flows = w.getFlows();
        CurrentFlows currentFlows = w.getCurrentFlows();
        // Maps each component's item id to that component's current flows, as FlowTable takes
        // them.
        Map<UUID,CurrentFlows> currentComponentFlows = new HashMap<UUID,CurrentFlows>();
        for (Iterator iter = w.getCurrentComponentFlows().iterator(); iter.hasNext();) {
          ComponentFlow e = (ComponentFlow) iter.next();
          currentComponentFlows.put(e.getComponent().getItemId(), e.getCurrentFlows());
        }
        // The workspace item goes to the item manager before vTime moves forward, all within the
        // same synchronized block as the flow table swap.
        teamRepository().itemManager().applyItemUpdates(Collections.singletonList(w));
        // Recording the new time makes a later call with this same workspace return at the time
        // check.
        vTime  = new SyncTime(w.getTime());
        // Compute and set the new Flow Table
        FlowTable newFlowTable = new FlowTable((FlowEntry[]) flows.toArray(new FlowEntry[flows.size()]), currentFlows, currentComponentFlows);
        // A property change event, carrying the old and new tables, fires only when the tables
        // differ, so an unchanged table sends nothing.
        if (!newFlowTable.equals(flowTable))
          sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "flow table", flowTable, newFlowTable);
        // The field is replaced even when the tables are equal.
        flowTable = newFlowTable;
      }
    } finally {
  		release();
  	}
  }
	
  /**
   * Unsets six parts of the given result in turn: active change sets, contributor state, removed
   * actives, workspace item id, workspace and components.
   */
  protected void clearRefreshResult(WorkspaceRefreshResult refreshResult) {
  	refreshResult.unsetActiveChangeSets();
		refreshResult.unsetContributorState();
		refreshResult.unsetActiveRemoved();
		refreshResult.unsetWorkspaceItemId();
		refreshResult.unsetWorkspace();
		refreshResult.unsetComponents();
  }
  
  /**
   * Same as the package-level accept with no synchronization info.
   */
  public IUpdateReport accept(int flags, IWorkspaceConnection acceptSource,
	IChangeHistorySyncReport syncReport, List baselines, List incomingChangeSets, IProgressMonitor m) 
		throws TeamRepositoryException {

	return accept(flags, acceptSource, syncReport, baselines, incomingChangeSets, null, m);
  }
  
  IUpdateReport accept(int flags, IWorkspaceConnection acceptSource,
	IChangeHistorySyncReport syncReport, List baselines, List incomingChangeSets, 
	ISynchronizationInfo syncInfo, IProgressMonitor m) 
		throws TeamRepositoryException {

	// Bit 0 selects preflight. For example flags 17 (binary 10001) means preflight with no
	// reordering (bit 4).
	boolean preflight = (flags & 1) != 0;
	if(syncReport == null)
      throw new IllegalArgumentException();
    if (baselines == null)
      throw new IllegalArgumentException();
    // Each baseline must be a non-null BaselineHandle. Otherwise the later toArray into a
    // BaselineHandle[] would fail with ArrayStoreException.
    for (Iterator iter = baselines.iterator(); iter.hasNext();) {
      Object baseline =  iter.next();
      if (baseline == null || !(baseline instanceof BaselineHandle))
        throw new IllegalArgumentException();
    }
    if (incomingChangeSets == null)
      throw new IllegalArgumentException();
    for (Iterator iter = incomingChangeSets.iterator(); iter.hasNext();) {
      Object cs = iter.next();
      // guard against later casts
      if (cs == null || !(cs instanceof ChangeSetHandle))
        throw new IllegalArgumentException();
    }
	IWorkspaceHandle remoteWorkspaceHandle = checkedGetRemote(syncReport, acceptSource);
	IWorkspaceHandle handle = getWorkspaceHandle();
	// Budget of 100 units: 5 for checkLocal, 4 for building the lock, 1 for acquiring it, 5 per
	// descriptor fetch, 75 after the service call, and 5 each for refresh and events.
	SubMonitor progress = SubMonitor.convert(m, 100); 
	checkLocal(syncReport, handle, progress.newChild(5));
	
	// The checked list is what gets locked and sent, unless bit 4 is set below.
	List checkedIncomingCsHandleList = checkAgainstReport(syncReport, true, incomingChangeSets, teamRepository());
	boolean doNotReorder = (flags & (1 << 4) ) != 0;
	// With bit 4 (value 16) set, the caller's own list and order are sent in place of the checked
	// list.
	if(doNotReorder)checkedIncomingCsHandleList = incomingChangeSets;
	if (!AcceptFlags.isValid(flags)) throw new IllegalArgumentException();
	ContextLock lock = null;
	// The lock exists only outside preflight. It is acquired before the try, so the finally block
	// releases only a lock that was acquired, and its !preflight guard keeps the null lock of a
	// preflight run from being touched.
	if (!preflight) {
      lock= new ContextLock();
      addToLock(lock, (ChangeHistorySyncReport) syncReport, baselines, checkedIncomingCsHandleList, false, progress.newChild(4)); // must have a reserve of 1
      lock.acquire(progress.newChild(1));
	 if (!preflight) log("Workspace "+ workspaceHandle.getItemId().getUuidValue() + " acceptCombined() begins");
	} else {
      // Preflight skips the 10 units the lock would use, so the remaining budget matches the
      // non-preflight path.
      progress.setWorkRemaining(90);
	}
	try {
	  validate();
      ChangeSetHandle[] checkedIncomingCsHandles = (ChangeSetHandle[])checkedIncomingCsHandleList.toArray(new ChangeSetHandle[checkedIncomingCsHandleList.size()]);
    
	  IUpdateReport updateReport;
	  WorkspaceUpdateReportResult result;
      IScmService service = workspaceManager.getServerConfigurationService();
      // The same delta parameter goes to the server and to refresh, so the returned refresh result
      // is read against the request that produced it.
      WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
      
      // the first attempt uses cached credentials (if available). If the service call fails
      // with InvalidAuthenticationToken the cached credentials are reset and the call is retried,
      // unless the fresh credentials are the same as the rejected ones.
      RemoteRepoDescriptor remoteDescriptor = null;
      InvalidAuthenticationTokenException authEx = null;
      // Retry loop. The first pass has no previous descriptor. When the token is rejected, the
      // cached descriptor is reset and a fresh one is fetched on the next pass. If the fresh
      // token's truth equals the rejected one, the saved exception is thrown instead of repeating
      // the same call.
      while (true) {
	    RemoteRepoDescriptor newDescriptor = extractRemoteDescriptor(acceptSource,
                progress.newChild(5));
	    if (remoteDescriptor != null && newDescriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth())) {
	      throw authEx;
	    }
	    remoteDescriptor = newDescriptor;
	    try {
	      result = service.acceptCombined(handle, flags,
	    		  remoteWorkspaceHandle,
	    		  remoteDescriptor,
	              (BaselineHandle[])baselines.toArray(new BaselineHandle[baselines.size()]),
	              checkedIncomingCsHandles,
	              deltaParameter,
	              getSyncTimes(syncInfo),
	              monitorFor(progress));
	      break;
	    } catch (InvalidAuthenticationTokenException e) {
	      // A null descriptor means the call carried no credentials to refresh, so the failure is
	      // rethrown at once.
	      if (remoteDescriptor != null) {
	        resetRemoteDescriptor(acceptSource);
	        authEx = e;
            // Restores the budget so each retry can again spend 5 units fetching a descriptor and
            // the rest in the service call.
            progress.setWorkRemaining(90);
	        continue; // try again
	      } else {
	        throw e;
	      }
        } catch (NWayConflictUnsupportedException e) {
          // Throws a more specific exception when only baselines were accepted. Otherwise it
          // returns and the original exception is rethrown.
          checkForHistoryReorderingForAccept(acceptSource, baselines, checkedIncomingCsHandles, progress, e);
          throw e;
	    }
      }
      
      updateReport = result.getReport();
	  // The service call reports through monitorFor(progress), and these 75 units are then charged
	  // to the parent monitor.
	  progress.worked(75);
	  
      // Refresh and events run only for a real accept. A preflight returns the server report
      // without touching cached state.
      if (!preflight) {
        acquire();
        try {
          refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
          sendEvent(updateReport, progress.newChild(5));
          // The event carries copies of the caller's original lists, not the checked or reordered
          // ones.
          sendEvent("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", new ArrayList(baselines), new ArrayList(incomingChangeSets));
        } finally {
          release();
        }
      }
      if (!preflight) log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " acceptCombined() ends");
      return updateReport;
    } catch (ItemNotFoundException e) {
      // repackage ItemNotFoundException in order to expand the Exception Details
      throw expandItemNotFoundDetails(e);
    } finally {
	  // Releases the context lock on success and failure alike. done() is in the same finally, so
	  // the monitor completes even on exceptions.
	  if (!preflight)
        lock.release();
	  progress.done();
    }
  }

  /**
   * When only baselines (and no change sets) are accepted and the server reports that it
   * cannot handle the resulting n-way conflict, throws a more descriptive exception naming
   * the affected component. Otherwise returns without throwing.
   */
  private void checkForHistoryReorderingForAccept(IWorkspaceConnection sourceWorkspace, List baselines,
      ChangeSetHandle[] incomingChangeSets, IProgressMonitor monitor, NWayConflictUnsupportedException cause)
      throws TeamRepositoryException {
    // For example, one baseline and no change sets from a non-null source leads to the throw. Any
    // incoming change set or a null source means plain return.
    if (sourceWorkspace != null && !baselines.isEmpty() && incomingChangeSets.length == 0) {
    	SubMonitor progress = SubMonitor.convert(monitor, 5);
    	IComponentHandle comp = cause.getInfo().getComponent();
    	// The full component is fetched only to get its name for the message, using the 5 units of
    	// the converted monitor.
    	IComponent component = (IComponent)teamRepository().itemManager().fetchCompleteItem(comp, 0, progress);
    	String componentName = component.getName();
    	HistoryReorderingCausesNWayConflictException ex = 
    		new HistoryReorderingCausesNWayConflictException(NLS.bind(Messages.WorkspaceConnection_7, componentName));
    	// The component handle is attached so callers can tell which component conflicted.
    	ex.setData(comp);
    	throw ex;
    }
  }
  
  /**
   * Same as the package-level accept with no synchronization info.
   */
  public IUpdateReport accept(int flags, List incomingChangeSets, ITeamRepository optionalTeamRepository, IProgressMonitor m) 
	throws TeamRepositoryException {

	return accept(flags, incomingChangeSets, optionalTeamRepository, null, m);
  }
  
  IUpdateReport accept(int flags, List incoming, ITeamRepository optionalTeamRepository, ISynchronizationInfo syncInfo, 
	IProgressMonitor m) 
		throws TeamRepositoryException {
		
	boolean preflight = (flags & 1) != 0;
	if (incoming == null) throw new IllegalArgumentException();
	if (!AcceptFlags.isValid(flags)) throw new IllegalArgumentException();
		// Duplicates are rejected before any lock is built.
		checkForDuplicates(incoming);
	ContextLock lock = null;
	SubMonitor progress = SubMonitor.convert(m, 100); 
	if (!preflight) {
      lock= new ContextLock();
      // Locks against the optional repository when given, otherwise this connection's own, using 9
      // units plus 1 for the acquire.
      addToLock(lock, incoming, 
          (optionalTeamRepository==null)?teamRepository():optionalTeamRepository, 
              progress.newChild(9)); // must have a reserve of 1
      lock.acquire(progress.newChild(1));
	 if (!preflight) log("Workspace "+ workspaceHandle.getItemId().getUuidValue() + " accept() begins");
	} else {
      progress.setWorkRemaining(90);
	}
	
	try {
	  validate();
      IScmService service = workspaceManager.getServerConfigurationService();
      WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
      
      // the first attempt uses cached credentials (if available). If the service call fails
      // with InvalidAuthenticationToken the cached credentials are reset and the call is retried,
      // unless the fresh credentials are the same as the rejected ones.
      RemoteRepoDescriptor remoteDescriptor = null;
      InvalidAuthenticationTokenException authEx = null;

	  IUpdateReport updateReport;
	  WorkspaceUpdateReportResult result;
      while (true) {
		// A descriptor is fetched only for a different repository. For the same repository or a
		// null one it stays null, and an auth failure is rethrown at once below.
		if (optionalTeamRepository != null && !optionalTeamRepository.getId().equals(teamRepository().getId())) {
          RemoteRepoDescriptor newDescriptor =
            RemoteRepoDescriptorUtils.getRemoteDescriptor(optionalTeamRepository, progress.newChild(5));
	      if (remoteDescriptor != null && newDescriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth())) {
	        throw authEx;
	      }
	      remoteDescriptor = newDescriptor;
		}
	    
        try {
          result = service.accept(getWorkspaceHandle(), flags,
              (ChangeSetHandle[])incoming.toArray(new ChangeSetHandle[incoming.size()]),
              remoteDescriptor,
              deltaParameter,
              getSyncTimes(syncInfo),
              monitorFor(progress));
          break;
        } catch (InvalidAuthenticationTokenException e) {
          if (remoteDescriptor != null) {
            // Resets the cached descriptor of the optional repository so the next pass fetches new
            // credentials.
            RemoteRepoDescriptorUtils.resetRemoteDescriptor(optionalTeamRepository);
            authEx = e;
            progress.setWorkRemaining(90);
            continue; // try again
          } else {
            throw e;
          }
        }
      }
      updateReport = result.getReport();
	  progress.worked(75);
	  
      if (!preflight) {
        acquire();
        try {
          refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
          sendEvent(updateReport, progress.newChild(5));
          sendEvent("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", new ArrayList(incoming));
        } finally {
          release();
        }
      }
      if (!preflight) log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " accept() ends");
      progress.done();
      return updateReport;
    } catch (ItemNotFoundException e) {
      // repackage ItemNotFoundException in order to expand the Exception Details
      throw expandItemNotFoundDetails(e);
    } finally {
      // Releases the lock acquired before the try. In preflight no lock was made.
      if (!preflight)
		lock.release();
    }
  }
  
  /**
   * Same as the package-level resume with no synchronization info.
   */
  public IUpdateReport resume(int flags, List<IChangeSetHandle> incomingChangeSets, IProgressMonitor m) 
	throws TeamRepositoryException {

	return resume(flags, incomingChangeSets, null, m);
  }
  
  IUpdateReport resume(int flags, List<IChangeSetHandle> incomingChangeSets, ISynchronizationInfo syncInfo, 
	  IProgressMonitor m) 
	throws TeamRepositoryException {

	boolean preflight = (flags & 1) != 0;
	if (incomingChangeSets == null) throw new IllegalArgumentException();
	if (!AcceptFlags.isValid(flags)) throw new IllegalArgumentException();
		checkForDuplicates(incomingChangeSets);
    
	ContextLock lock = null;
	SubMonitor progress = SubMonitor.convert(m, 100);
	if (!preflight) {
      lock= new ContextLock();
      // Lock building and acquiring take 5 and 1 units.
      addToLock(lock, incomingChangeSets, teamRepository(), progress.newChild(5)); // must have a reserve of 1
      lock.acquire(progress.newChild(1));
	  if (!preflight) log("Workspace "+ workspaceHandle.getItemId().getUuidValue() + " resume() begins");
	}
	
	// Both branches leave 95 units: 85 for the service call and 5 each for refresh and events.
	// Resume has no remote descriptor and no retry loop.
	progress.setWorkRemaining(95); // reserve 5
	
	try {
	  validate();
	  
	  IUpdateReport updateReport;
      
      IScmService service = workspaceManager.getServerConfigurationService();
      WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
      WorkspaceUpdateReportResult result = service.resume(getWorkspaceHandle(), flags,
          (ChangeSetHandle[])incomingChangeSets.toArray(new ChangeSetHandle[incomingChangeSets.size()]),
          deltaParameter,
          getSyncTimes(syncInfo),
          monitorFor(progress));
      
      updateReport = result.getReport();
	  progress.worked(85);
	  
      if (!preflight) {
        acquire();
        try {
          refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
          sendEvent(updateReport, progress.newChild(5));
          // Resume sends the same change set event name as accept.
          sendEvent("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", new ArrayList(incomingChangeSets));
        } finally {
          release();
        }
      }
      if (!preflight) log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " resume() ends");
      return updateReport;
    } catch (ItemNotFoundException e) {
      // repackage ItemNotFoundException in order to expand the Exception Details
      throw expandItemNotFoundDetails(e);
    } finally {
      if (!preflight)
		lock.release();
      progress.done();
    }
  }


  /**
   * Passes null for the two extra arguments of the fuller deliver overload.
   */
  public List<IComponentLockReport> deliver(IWorkspaceConnection remoteConnection, IChangeHistorySyncReport syncReport, List baselines, List outgoingChangeSets, IProgressMonitor m) 
	throws TeamRepositoryException {
	
	return deliver(remoteConnection, syncReport, baselines, outgoingChangeSets, null, null, m);
  }
}
