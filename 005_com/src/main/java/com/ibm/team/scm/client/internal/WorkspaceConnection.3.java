/*
 * These methods change a workspace on the server through the SCM service and then bring the
 * client's cached copy of that workspace up to date. Closing and discarding change sets follow the
 * same steps: reject a null collection, check for duplicates, lock the change sets, validate, and
 * call the service with a delta refresh parameter. The returned refresh result is then applied
 * inside acquire()/release(), and change-history events are sent. A full refresh builds a
 * parameter from the current component states, gets the server's refresh result, and applies it
 * while holding an exclusive lock on the workspace handle. The baseline queries check their folder
 * lists and hand them to the service for the resolved workspace.
 */
package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.dto.ComponentStateSummary;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.SyncTime;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {
  private void closeChangeSets(Collection changeSets, boolean checkActive, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
    if (changeSets == null) {
      throw new IllegalArgumentException();
    }
    checkForDuplicates(changeSets);
    
    // Progress is split into 5 units for building the lock, 1 for acquiring it, 85 for the server
    // call and 5 for the local refresh, which is 96 of 100; done() in the finally block uses up
    // the rest.
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    
    // The change sets are locked before the server call and the local refresh, and the outer
    // finally releases the lock whether the call succeeds or throws.
    ContextLock lock = new ContextLock();
    addToLock(lock, changeSets, teamRepository(), progress.newChild(5));
    lock.acquire(progress.newChild(1));
    log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " closeChangeSets() begins");
    try
    {
      validate();
      
      IScmService service = workspaceManager.getServerConfigurationService();
      WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
      // The collection is copied into a ChangeSetHandle[], so every element must be a
      // ChangeSetHandle instance or toArray throws ArrayStoreException.
      WorkspaceItemListResult result = service.closeChangeSets(getWorkspaceHandle(), 
        (IChangeSetHandle[]) changeSets.toArray(new ChangeSetHandle[changeSets.size()]), checkActive, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
      progress.worked(85);
      // acquire() and release() bracket the local updates: the event, the refresh from the
      // server's delta, and applying the returned items to the item manager.
      acquire();
      try
      {
        // The change sets are copied into a new ArrayList, so the event carries its own list
        // rather than the caller's collection.
        sendEvent("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets", new ArrayList(changeSets));
        WorkspaceRefreshResult refreshResult = result.getRefreshResult();
        refresh(refreshResult, deltaParameter, false, progress.newChild(5));
        this.teamRepository().itemManager().applyItemUpdates(result.getItems());
        // The items are cleared from the result once the item manager has them, so the result no
        // longer holds that item list.
        result.unsetItems();
        log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " closeChangeSets() ends");
      }
      finally
      {
        release();
      }
    }
    catch (ItemNotFoundException exception)
    {
      // An ItemNotFoundException is not rethrown as it is; the exception built by
      // expandItemNotFoundDetails is thrown in its place.
      throw expandItemNotFoundDetails(exception);
    }
    finally
    {
      lock.release();
      progress.done();
    }
  }

  /**
   * This public overload passes null sync info to the package-private version.
   */
  public IUpdateReport discardChangeSets(boolean onlyPreflight, Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
    return discardChangeSets(onlyPreflight, changeSets, null, monitor);
  }
  
  public List getMostRecentBaselinesAffecting(IComponentHandle component, List folderHandles, IProgressMonitor monitor) throws TeamRepositoryException {
    monitor= SCMClientUtil.getMonitor(monitor, 100);
    
    try {
      // Every folder handle must be non-null and an IVersionableHandle, or the call fails with
      // IllegalArgumentException before anything reaches the server.
      for (Iterator it= folderHandles.iterator(); it.hasNext();) {
        Object hd= it.next();
        if (hd == null) throw new IllegalArgumentException();
        if (!(hd instanceof IVersionableHandle)) throw new IllegalArgumentException();
      }
      
      SCMClientUtil.checkMonitor(monitor);
      
      validate();
  
      IScmService service= this.workspaceManager().getServerConfigurationService();
  
      // The list is copied into an IFolderHandle[], so its elements must also be IFolderHandle
      // instances.
      IBaseline[] baselines= service.getMostRecentBaselinesAffecting(getResolvedWorkspace(), component, (IFolderHandle[]) folderHandles.toArray(new IFolderHandle[folderHandles.size()]), monitorFor(monitor));
  
      SCMClientUtil.checkMonitor(monitor);
      
      monitor.worked(50);
      
      // Arrays.asList returns a fixed-size list backed by the service's array, so callers cannot
      // add or remove elements.
      return Arrays.asList(baselines);
    }
    catch (ItemNotFoundException exception)
    {
      throw expandItemNotFoundDetails(exception);
    }
    finally
    {
      monitor.done();
    }
  }

  public void initializeMostRecentBaselinesAffecting(IComponentHandle component, List<? extends IBaselineHandle> mostRecent,
          List<? extends IFolderHandle> folders, IProgressMonitor monitor) throws TeamRepositoryException {
    monitor= SCMClientUtil.getMonitor(monitor, 100);
    try {
      // The two lists must be the same length; for example, 3 baselines with 2 folders throws
      // IllegalArgumentException. Unlike the getter above, this method does not expand an
      // ItemNotFoundException.
      if (mostRecent.size() != folders.size()) {
        throw new IllegalArgumentException();
      }
      
      for (Iterator it= folders.iterator(); it.hasNext();) {
        Object hd= it.next();
        if (hd == null) throw new IllegalArgumentException();
        if (!(hd instanceof IVersionableHandle)) throw new IllegalArgumentException();
      }
      // Only null is checked for baselines; their type is left to the array copy into
      // IBaselineHandle[].
      for (Iterator it= mostRecent.iterator(); it.hasNext();) {
        Object hd= it.next();
        if (hd == null) throw new IllegalArgumentException();
      }
      
      SCMClientUtil.checkMonitor(monitor);
      
      validate();
  
      IScmService service= this.workspaceManager().getServerConfigurationService();
  
      service.initializeMostRecentBaselinesAffecting(getResolvedWorkspace(), component, mostRecent.toArray(new IBaselineHandle[mostRecent.size()]),
              (IFolderHandle[]) folders.toArray(new IFolderHandle[folders.size()]), monitorFor(monitor));
  
      SCMClientUtil.checkMonitor(monitor);
      
      monitor.worked(50);
    }
    finally {
      monitor.done();
    }
  }

  IUpdateReport discardChangeSets(boolean onlyPreflight, Collection changeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
    if (changeSets == null) {
      throw new IllegalArgumentException();
    }
    checkForDuplicates(changeSets);
    
    SubMonitor progress = SubMonitor.convert(monitor, 100);

    // A preflight run takes no lock, refreshes nothing locally, sends no events and writes no log
    // lines, but it still returns the server's report.
    ContextLock lock = null;
    if (!onlyPreflight) {
      lock = new ContextLock();
      addToLock(lock, changeSets, this.teamRepository(), progress.newChild(5));
      lock.acquire(progress.newChild(1));
      if (!onlyPreflight) {
        log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " discardChangeSets() begins");
      }
    }
    // The remaining budget is reset to 95 units whether or not the 6 lock units were used, so the
    // 85 + 5 + 5 that follow fit in both paths.
    progress.setWorkRemaining(95);
    try
    {
      validate();

      IScmService service = workspaceManager.getServerConfigurationService();
      WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
      WorkspaceUpdateReportResult result = service.discardChangeSets(getWorkspaceHandle(), onlyPreflight,
        (IChangeSetHandle[]) changeSets.toArray(new ChangeSetHandle[changeSets.size()]), deltaParameter, getSyncTimes(syncInfo),
        monitorFor(progress));
      IUpdateReport report = result.getReport();
      progress.worked(85);
      if (!onlyPreflight) {
        acquire();
        try {
          refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
          sendEvent("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", new ArrayList(changeSets));
          // After the change-history event, the update report itself is sent as an event with its
          // own 5 units of progress.
          sendEvent(report, progress.newChild(5));
        }
        finally {
          release();
        }
      }
      if (!onlyPreflight) {
        log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " discardChangeSets() ends");
      }
      return report;
    }
    catch (ItemNotFoundException exception)
    {
      throw expandItemNotFoundDetails(exception);
    }
    finally
    {
      if (!onlyPreflight) {
        // The lock was created only when onlyPreflight is false, so it is released under the same
        // condition.
        lock.release();
      }
      progress.done();
    }
  }

  public void refresh(IProgressMonitor progress) throws TeamRepositoryException {
    refresh(false, progress);
  }

  public void refresh(boolean replaceComponent, IProgressMonitor monitor) throws TeamRepositoryException {
    // A fresh UUID tags every log line of this call, so concurrent refreshes of the same workspace
    // can be told apart in the log.
    UUID tag = UUID.generate();
    log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " refresh(bool,monitor) begins - tag " +
      tag.getUuidValue());
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    try {
      WorkspaceRefreshParameter parm = createRefreshParameter();
      // The server round trip uses 90 of 100 units and runs before the lock is taken; only
      // applying the result, worth 5 units, happens under the exclusive workspace lock.
      WorkspaceRefreshResult refreshResult = refreshInternal(progress.newChild(90), parm, tag);
      log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " refresh(bool,monitor) acquires lock - tag " +
        tag.getUuidValue());
      ContextLock lock = new ContextLock();
      lock.addExclusive(getWorkspaceHandle());
      lock.acquire(progress.newChild(5));
      log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " refresh(bool,monitor) acquires lock - tag " +
        tag.getUuidValue());
      try {
        refresh(refreshResult, parm, false, " - tag " + tag.getUuidValue(), progress.newChild(5));
      }
      finally {
        lock.release();
      }
      // The component hierarchy cache is refreshed after the workspace lock has been released.
      refreshComponentHierarchyCache(null, monitor);
    }
    catch (ItemNotFoundException exception)
    {
      throw expandItemNotFoundDetails(exception);
    }
    finally {
      progress.done();
    }
    // This line sits after the try block, so the end is logged only when the refresh completes
    // without an exception.
    log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " refresh(bool,monitor) ends - tag " + tag.getUuidValue());
  }

  private WorkspaceRefreshResult refreshInternal(IProgressMonitor monitor, WorkspaceRefreshParameter parm) throws TeamRepositoryException {
    // A null tag turns off the two tagged log lines in the three-argument version.
    return refreshInternal(monitor, parm, null);
  }

  private WorkspaceRefreshResult refreshInternal(IProgressMonitor monitor, WorkspaceRefreshParameter parm, UUID tag) throws TeamRepositoryException {
    monitor = SCMClientUtil.getMonitor(monitor, 100);
    try {
      IScmService service = workspaceManager.getServerConfigurationService();

      if (tag != null) {
        log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " refreshParameter created" +
          tag.getUuidValue());
      }
      // The service refreshes an array of workspaces; exactly one parameter is sent, so only
      // element 0 of the results is read.
      WorkspaceRefreshParameter[] workspaceRefreshParameters = new WorkspaceRefreshParameter[]{parm};
      WorkspaceRefreshResult refreshResult = service.refreshWorkspaces(workspaceRefreshParameters, IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor))[0];
      if (tag != null) {
        log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " refreshResult returned" +
          tag.getUuidValue());
      }
      // No result means the workspace could not be found
      if (refreshResult == null)
      {
        // The exception names the resolved workspace's item handle; the public refresh passes it
        // through expandItemNotFoundDetails.
        throw new ItemNotFoundException(getResolvedWorkspace().getItemHandle());
      }
      return refreshResult;
    }
    finally {
      monitor.done();
    }
  }

  /**
   * The contributor state comes from the workspace manager. The workspace state, active state and
   * component times are read together under the lock object, so they describe one snapshot of the
   * connection.
   */
  protected WorkspaceRefreshParameter createRefreshParameter() {
    WorkspaceRefreshParameter parm = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
    parm.setContributorState(workspaceManager.getRefreshParameter());
    synchronized (lock) {
      IWorkspace resolvedWorkspace = getResolvedWorkspace();
      // The parameter carries the workspace's state handle rather than its item handle, which
      // identifies the exact state the client currently holds.
      parm.setWorkspace((IWorkspaceHandle) resolvedWorkspace.getStateHandle());
      parm.setActiveState(activeState());
      Collection<? extends ICurrentComponentInfo> componentsInfo = getComponentsInfo();
      for (Iterator<? extends ICurrentComponentInfo> it = componentsInfo.iterator(); it.hasNext();) {
        ICurrentComponentInfo info = (ICurrentComponentInfo) it.next();
        // Each current component becomes one summary holding five sync-time values. Each time is
        // cast to SyncTime, so any other implementation causes a ClassCastException.
        ComponentStateSummary state = ScmDtoFactory.eINSTANCE.createComponentStateSummary();
        state.setChangeHistoryState(((SyncTime) info.changeHistoryTime()).getValue());
        state.setComponent(info.getComponent());
        state.setConfigurationState(((SyncTime) info.configurationTime()).getValue());
        state.setLockState(((SyncTime) info.lockTime()).getValue());
        state.setAcceptQueueState(((SyncTime) info.pendingPortsTime()).getValue());
        state.setCurrentPatchState(((SyncTime) info.currentPortTime()).getValue());
        parm.getCurrentComponents().add(state);
      }
      return parm;
    }
  }

  public void refresh(WorkspaceRefreshResult refreshResult, WorkspaceRefreshParameter parm,
          IProgressMonitor monitor) throws TeamRepositoryException {
    // This public entry point rejects a null result and never replaces components, because it
    // always passes false.
    if (refreshResult == null) {
      throw new IllegalArgumentException();
    }
    
    refresh(refreshResult, parm, false, monitor);
  }
  
  protected void refresh(WorkspaceRefreshResult refreshResult, WorkspaceRefreshParameter parm,
          boolean replaceComponent, IProgressMonitor monitor) throws TeamRepositoryException {
    // An empty log suffix is passed; the full refresh passes its tag as the suffix instead.
    refresh(refreshResult, parm, replaceComponent, "", monitor);
  }
}
