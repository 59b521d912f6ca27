/*
 * Implements the SCM service operations that run against a server-side transaction context:
 * locking the components touched by change sets and baselines, read-checked queries over
 * workspaces and their components, saving progress monitor states, comparing workspace or
 * baseline-set configurations, and tracking the most recent baseline that affected each folder.
 * Every method goes through the single transaction context field for fetching items, taking locks,
 * registering time dependencies and creating read-access validators. Locking fetches items in
 * batches of 2048, collapses them to one handle per component, locks, and then evicts the fetched
 * items from the cache. The folder-baseline methods keep a stored map entry per folder, which the
 * query reads and updates and the initializer seeds.
 */
package com.ibm.team.scm.service.internal;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.FolderLastModifiedInWorkspaceEntry;
import com.ibm.team.scm.common.internal.HistoricBasis;
import com.ibm.team.scm.common.internal.RepositoryProgressMonitor;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.GapDescription;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.common.internal.dto.SiloedWorkspaceOperationDescriptor;
import com.ibm.team.scm.service.internal.operations.ScmServiceOperation;
import com.ibm.team.scm.service.internal.operations.SnapshotCompareCommonCompConfigurationsOperation;
import com.ibm.team.scm.service.internal.operations.SnapshotCompareCompConfigurationsOperation;
import com.ibm.team.scm.service.internal.operations.WsCompareCommonCompConfigurationsOperation;
import com.ibm.team.scm.service.internal.operations.WsCompareCompConfigurationsOperation;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.ConfigurationUtils;
import com.ibm.team.scm.service.internal.utils.FoldersBaselineMapUtility;
import com.ibm.team.scm.service.internal.utils.GapUtil;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves both the general SCM service interface and the file-system service interface; every
 * public method keeps its state in the transaction context rather than in fields of its own.
 */
public class ScmServiceInternal implements IScmService, IScmFsService {

  /**
   * Shared zero-length array passed as the baseline argument when only change sets need their
   * components locked, so the null check on baselines passes.
   */
  private static final IBaselineHandle[] EMPTY_BASELINES = new IBaselineHandle[0];

  /**
   * Transaction context behind every fetch, lock, cache eviction, time dependency and read-access
   * validator in this class.
   */
  private final ScmTransactionContext rtc;

  /**
   * Locks the components of the given change sets in the given workspace. Active change sets in the list are
   * locked too if requested. Duplication is avoided.
   * 
   * @param sourceWorkspace
   * @param changeSets
   * @param lockActiveChangeSets
   * @return the locked components
   */
  private List<IComponentHandle> lockComponentsForChangeSetsAndSuspendedSet(IWorkspaceHandle sourceWorkspace, IChangeSetHandle[] changeSets, boolean lockActiveChangeSets) throws TeamRepositoryException {
    // The list is a fixed-size view over the caller's array; it is only read and sliced here.
    List<IChangeSetHandle> items = Arrays.asList(changeSets);
    // Keyed by component item id, so any number of change sets in the same component yield a
    // single handle to lock and return.
    Map<UUID, IComponentHandle> components = new HashMap<UUID, IComponentHandle>();
    List<IChangeSetHandle> activeChangeSets = new ArrayList();
    // fetch the items in batches of 2048
    int size = items.size();
    int i = 0;
    // Batches walk the list in fixed-size slices; for 5000 items the slices are 0 to 2047, 2048 to
    // 4095, and 4096 to 4999 with len 904, after which size reaches 0.
    while (size > 0) {
      int from = i * 2048;
      int len = Math.min(2048, size);
      List<Item> loaded = rtc.fetchLatest(items.subList(from, from + len));
      for (Item item : loaded) {
        if (item instanceof IChangeSetHandle) {
          IChangeSet c = (IChangeSet) item;
          // Active change sets are collected only when the caller asks, and are then locked along
          // with the components.
          if (lockActiveChangeSets && c.isActive()) {
            activeChangeSets.add(c);
          }
          components.put(c.getComponent().getItemId(), c.getComponent());
        } else {
          IBaseline b = (IBaseline) item;
          components.put(b.getComponent().getItemId(), b.getComponent());
        }
      }
      size -= len;
      i++;
    }
    Map<IWorkspaceHandle, Collection<IComponentHandle>> prepareForCopy = new HashMap<IWorkspaceHandle, Collection<IComponentHandle>>();
    // With a null workspace the map stays empty, so only the active change sets, if any, are
    // locked.
    if (sourceWorkspace != null) {
      prepareForCopy.put(sourceWorkspace, components.values());
    }
    // An empty active list is passed as null; the last argument names the logged-in contributor
    // for the lock.
    rtc.lock(
      null,
      prepareForCopy,
      null,
      (activeChangeSets.isEmpty()) ? null : activeChangeSets,
      null,
      null,
      Collections.singletonList(rtc.getLoggedInContributor()));
    // remove the fetched items from the cache
    for (IItemHandle h : items) {
      rtc.removeFromCache(h);
    }
    // Copied into a new list, so the caller receives its own list rather than the map's value
    // view.
    return new ArrayList<IComponentHandle>(components.values());
  }

  /**
   * Locks the components of the given change sets in the given workspace. Active change sets in the list are locked too if requested. Duplication is
   * avoided.
   * 
   * @param sourceWorkspace
   * @param lockActiveChangeSets
   * @param changeSets
   * @return the locked components
   */
  private List<IComponentHandle> lockComponentsForChangesets(IWorkspaceHandle sourceWorkspace, boolean lockActiveChangeSets, IChangeSetHandle... changeSets)
    throws TeamRepositoryException {
    // Uses the empty baseline array and no source workspace, so only the change sets' components
    // are locked in the given workspace.
    return lockComponentsForChangesetsBaselines(sourceWorkspace, null, lockActiveChangeSets, changeSets, EMPTY_BASELINES);
  }

  private List<IComponentHandle> lockComponentsForChangesetsAndBaselines(IWorkspaceHandle ws, boolean lockActiveChangeSets, IChangeSetHandle[] changeSets,
    IBaselineHandle... baselineHandles) throws TeamRepositoryException {
    // Same lock as the general form, with no optional source workspace.
    return lockComponentsForChangesetsBaselines(ws, null, lockActiveChangeSets, changeSets, baselineHandles);

  }

  private List<IComponentHandle> lockComponentsForChangesetsBaselines(IWorkspaceHandle ws, IWorkspaceHandle optionalSourceWorkspace, boolean lockActiveChangeSets,
    IChangeSetHandle[] changeSets, IBaselineHandle... baselines) throws TeamRepositoryException {
    // Binds the instance's transaction context to the static form, which other code can call with
    // its own context.
    return lockComponentsForChangesetsBaselines(rtc, ws, optionalSourceWorkspace, lockActiveChangeSets, changeSets, baselines);
  }

  public static List<IComponentHandle> lockComponentsForChangesetsBaselines(ScmTransactionContext rtc, IWorkspaceHandle ws, IWorkspaceHandle optionalSourceWorkspace,
    boolean lockActiveChangeSets, IChangeSetHandle[] changeSets, IBaselineHandle... baselines) throws TeamRepositoryException {
    // Each null argument is rejected before any fetch, wrapped as a repository exception that
    // carries an IllegalArgumentException.
    if (null == ws) throw new TeamRepositoryException(new IllegalArgumentException());
    if (null == changeSets) throw new TeamRepositoryException(new IllegalArgumentException());
    if (null == baselines) throw new TeamRepositoryException(new IllegalArgumentException());
    // Change sets come first and baselines after; the loop below tells them apart by item type,
    // not by position.
    List<IItemHandle> items = new ArrayList<IItemHandle>(changeSets.length + baselines.length);
    items.addAll(Arrays.asList(changeSets));
    items.addAll(Arrays.asList(baselines));
    Map<UUID, IComponentHandle> components = new HashMap<UUID, IComponentHandle>();
    // Stays null unless at least one active change set is found and locking them was requested,
    // and null is what the lock call receives in that case.
    List<IChangeSetHandle> activeChangeSets = null;
    // fetch the items in batches of 2048
    int size = items.size();
    int i = 0;
    while (size > 0) {
      int from = i * 2048;
      int len = Math.min(2048, size);
      List<Item> loaded = rtc.fetchLatest(items.subList(from, from + len));
      for (Item item : loaded) {
        if (item instanceof IChangeSetHandle) {
          IChangeSet c = (IChangeSet) item;
          components.put(c.getComponent().getItemId(), c.getComponent());
          if (lockActiveChangeSets && c.isActive()) {
            if (null == activeChangeSets) {
              activeChangeSets = new ArrayList<IChangeSetHandle>();
            }
            activeChangeSets.add(c);
          }
        } else {
          IBaseline b = (IBaseline) item;
          components.put(b.getComponent().getItemId(), b.getComponent());
        }
      }
      size -= len;
      i++;
    }
    Map<IWorkspaceHandle, Collection<IComponentHandle>> prepareForCopy = new HashMap<IWorkspaceHandle, Collection<IComponentHandle>>();
    // The same component collection is locked in the target workspace and, when given, in the
    // source workspace as well.
    prepareForCopy.put(ws, components.values());
    if (null != optionalSourceWorkspace) {
      prepareForCopy.put(optionalSourceWorkspace, components.values());
    }
    rtc.lock(null, prepareForCopy, null, activeChangeSets, null, null);
    // remove the fetched items from the cache
    for (IItemHandle h : items) {
      rtc.removeFromCache(h);
    }
    return new ArrayList<IComponentHandle>(components.values());
  }

  /*
   * Returns the readable components of the workspace whose configuration contains a state of the given versionable.
   */
  public IComponentHandle[] getComponentsContainingVersionable(IWorkspaceHandle workspaceHandle, IVersionableHandle versionableItemHandle,
    ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle progressMonitor) throws TeamRepositoryException {

    // Check order: the sync times first, then read access to the workspace, and only then fetching
    // of its component entries.
    validateSyncTimes(syncTimes);
    ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, new IComponentHandle[0]);

    List<IComponentHandle> components = new ArrayList<IComponentHandle>();
    // Registers a dependency on the workspace state just fetched, so the result is tied to that
    // version of the workspace.
    rtc.addWorkspaceTimeDependency(rtc.fetchLatest(workspaceHandle));
    List<ComponentEntryHandle> entryHandles = new ArrayList<ComponentEntryHandle>(WorkspaceUtils.findComponentEntriesForWorkspace(workspaceHandle, rtc));
    List<ComponentEntry> componentEntries = rtc.fetchLatest(entryHandles);

    IScmReadAccessValidator componentValidator = ReadAccessUtils.getFactory().getValidator(rtc);
    for (ComponentEntry entry : componentEntries) {
      // The validator returns one flag per item passed in; only one component is passed, so index
      // 0 is its answer, and components the caller may not read are skipped rather than failing
      // the call.
      boolean[] validateManagedItems = componentValidator.validateManagedItems(new IManagedItem[] { rtc.fetchLatest(entry.getComponent()) });
      if (!validateManagedItems[0]) {
        continue;
      }
      rtc.addChangeHistoryTimeDependency(entry);
      // Each component's configuration is resolved from its change history, so the lookup sees
      // that component's current state.
      ConfigurationHandle configHandle = rtc.getConfigForChangeHistory(entry.getChangehistory());
      Map<UUID, StateSelection> stateSelections = internalRetrieveStateSelectionsForItems(configHandle, Collections.singletonList(versionableItemHandle), rtc);
      UUID itemId = versionableItemHandle.getItemId();
      StateSelection sel = stateSelections.get(itemId);
      // A selection whose state is null means the versionable has no state in that configuration,
      // so the component is not counted.
      if (sel != null && sel.getState() != null) {
        components.add(entry.getComponent());
      }
    }
    return components.toArray(new IComponentHandle[components.size()]);
  }

  /*
   * Saves a new state of the given progress monitor, based on its stored predecessor if there is one.
   * Returns null if the monitor has been deleted.
   */
  public IRepositoryProgressMonitor saveProgress(IRepositoryProgressMonitor monitor)
    throws TeamRepositoryException {
    // verify monitor and load predecessor
    RepositoryProgressMonitor savedMonitor;
    try {
      // Throws ItemNotFoundException when no stored monitor exists, which sends control to the
      // catch branch that builds a first state.
      RepositoryProgressMonitor oldMonitor = (RepositoryProgressMonitor) rtc.repositoryItemService().fetchItem(monitor, IRepositoryItemService.COMPLETE);
      RepositoryProgressMonitor newMonitor = ScmFactory.eINSTANCE.createRepositoryProgressMonitor();
      newMonitor.setWorkingCopy(true);
      newMonitor.setItemId(monitor.getItemId());
      // Chains the new state to the stored one, so the save creates a successor state of the same
      // item.
      newMonitor.setPredecessor(oldMonitor.getStateId());
      // The cancelled flag cannot be cleared: if the caller cancels, the stored message is kept;
      // otherwise the caller's message is taken and the stored flag carried over, so stored
      // cancelled plus caller not cancelled still saves as cancelled.
      if (monitor.isCancelled()) {
        newMonitor.setCancelled(true);
        newMonitor.setMessage(oldMonitor.getMessage());
      } else {
        newMonitor.setMessage(monitor.getMessage());
        newMonitor.setCancelled(oldMonitor.isCancelled());
      }
      // Carries the original creation time forward, since only an initial state gets a fresh one
      // in doSaveProgress.
      newMonitor.setCreated(oldMonitor.getCreated());
      savedMonitor = newMonitor;
    } catch (ItemNotFoundException e) {
      // A monitor the mediator reports as deleted is not recreated; the caller gets null instead.
      if (rtc.getScmMediator().isProgressMonitorDeleted(monitor)) {
        return null;
      }
      // With no stored monitor to follow, the new state is built without a predecessor.
      RepositoryProgressMonitor newMonitor = ScmFactory.eINSTANCE.createRepositoryProgressMonitor();
      newMonitor.setWorkingCopy(true);
      newMonitor.setItemId(monitor.getItemId());
      if (monitor.isCancelled()) {
        newMonitor.setCancelled(true);
        newMonitor.setMessage(newMonitor.getMessage());
      } else {
        newMonitor.setMessage(monitor.getMessage());
        newMonitor.setCancelled(false);
      }
      savedMonitor = newMonitor;
    }
    // save
    return doSaveProgress(savedMonitor);
  }

  private IRepositoryProgressMonitor doSaveProgress(IRepositoryProgressMonitor workingCopy) throws TeamRepositoryException {
    RepositoryProgressMonitor monitor = (RepositoryProgressMonitor) workingCopy;

    // Only an initial state gets the application-managed context and a creation time equal to the
    // transaction time.
    if (monitor.isInitialState()) {
      monitor.setContextId(IContext.APPLICATION_MANAGED);
      monitor.setCreated(rtc.getTransactionTime());
    }

    IRepositoryProgressMonitorHandle monitorHandle = (IRepositoryProgressMonitorHandle) rtc.repositoryItemService().saveItemInTxn(monitor);
    // Fetches the complete saved item back, so the caller gets the state as it was persisted.
    return (IRepositoryProgressMonitor) rtc.repositoryItemService().fetchItem(monitorHandle, IRepositoryItemService.COMPLETE);

  }

  /** 
  * {@inheritDoc}
  */
  public IUpdateReport compareWorkspaceConfigurations(IWorkspaceHandle sourceWorkspace, IWorkspaceHandle targetWorkspace, IComponentHandle[] componentsToConsider, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
    // check if viewer is allowed to access the workspace
    IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
    // Both workspaces are read-checked before either is loaded, so a denied caller causes no
    // fetch.
    validator.checkReadAccess(sourceWorkspace, new IComponentHandle[0]);
    validator.checkReadAccess(targetWorkspace, new IComponentHandle[0]);
    Workspace local = WorkspaceUtils.retrieve(sourceWorkspace, rtc);
    Workspace remote = WorkspaceUtils.retrieve(targetWorkspace, rtc);
    rtc.addWorkspaceTimeDependency(local);
    rtc.addWorkspaceTimeDependency(remote);
    // Only null selects comparing all common components; an empty array goes to the per-component
    // operation with an empty list.
    if (componentsToConsider == null) {
      ScmServiceOperation op = new WsCompareCommonCompConfigurationsOperation(sourceWorkspace, targetWorkspace, rtc);
      return (IUpdateReport) op.run(monitor);
    }
    ScmServiceOperation op = new WsCompareCompConfigurationsOperation(sourceWorkspace, targetWorkspace, Arrays.asList(componentsToConsider), rtc);
    return (IUpdateReport) op.run(monitor);
  }

  /** 
  * {@inheritDoc}
  */
  public IUpdateReport compareBaselineSetConfigurations(IBaselineSetHandle sourceBaselineSet, IBaselineSetHandle targetBaselineSet, IComponentHandle[] componentsToConsider, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
    // check if viewer is allowed to access the baseline sets
    IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
    validator.checkReadAccess(sourceBaselineSet);
    validator.checkReadAccess(targetBaselineSet);
    // Unlike the workspace comparison, an empty array here also selects comparing all common
    // components.
    if (componentsToConsider == null || componentsToConsider.length == 0) {
      ScmServiceOperation op = new SnapshotCompareCommonCompConfigurationsOperation(sourceBaselineSet, targetBaselineSet, rtc);
      return (IUpdateReport) op.run(monitor);
    }
    ScmServiceOperation op = new SnapshotCompareCompConfigurationsOperation(sourceBaselineSet, targetBaselineSet, Arrays.asList(componentsToConsider), rtc);
    return (IUpdateReport) op.run(monitor);
  }

  /** 
  * {@inheritDoc}
  */
  public IComponentHandle[] getComponentsForWorkspace(IWorkspaceHandle workspace, ISynchronizationTimes[] syncTimes) throws TeamRepositoryException {
    validateSyncTimes(syncTimes);
    Workspace local = WorkspaceUtils.retrieve(workspace, rtc);
    // check if viewer is allowed to access the workspace
    ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(local, new IComponentHandle[0]);
    rtc.addWorkspaceTimeDependency(local);
    List<IComponentHandle> components = new ArrayList<IComponentHandle>(WorkspaceUtils.findComponentsInWorkspace(local, rtc));
    IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
    // Unreadable components are dropped from the result rather than causing the call to fail.
    components = validator.filterForReadAccess(components);
    return components.toArray(new IComponentHandle[components.size()]);
  }

  /** 
  * {@inheritDoc}
  */
  public IBaseline[] getMostRecentBaselinesAffecting(final IWorkspaceHandle workspace, final IComponentHandle component, final IFolderHandle[] folders,
    IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
    // depend on the latest workspace
    rtc.addWorkspaceTimeDependency(rtc.fetchLatest(workspace));
    // check if viewer is allowed to access the workspace
    ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspace, new IComponentHandle[] { component });
    // A component that is not in the workspace takes the not-in-workspace exception path.
    ComponentEntry currentComponentEntry = WorkspaceUtils.findComponentEntryForComponentInWorkspace(workspace, component, rtc);
    if (currentComponentEntry == null) {
      ComponentUtils.throwNotInWorkspaceException(component, rtc);
      return null;
    }
    // depend on the latest change history of the component
    rtc.addChangeHistoryTimeDependency(currentComponentEntry);
    ChangeHistory history = rtc.fetchLatest(currentComponentEntry.getChangehistory());
    // The component's current basis baseline, returned when a folder has no recorded entry or its
    // recorded basis is the current one.
    Baseline latestBaseline = rtc.fetchLatest(currentComponentEntry.getBasis());
    ConfigurationHandle configForChangeHistory = rtc.getConfigForChangeHistory(history);

    // check integrity of folders and find resources
    Map<UUID, StateSelection> stateSelections = internalRetrieveStateSelectionsForItems(configForChangeHistory, Arrays.asList(folders), rtc);

    FoldersBaselineMapUtility.cleanupPhantoms(rtc, configForChangeHistory, workspace, component, folders);

    // Each branch below adds exactly one baseline per folder or throws, so the result lines up
    // with the folders array by index.
    List<Baseline> baselines = new ArrayList<Baseline>(folders.length);
    for (IFolderHandle folderHandle : folders) {
      final UUID itemId = folderHandle.getItemId();
      final StateSelection sel = (StateSelection) stateSelections.get(itemId);
      // A folder with no state in the component's configuration fails the whole call; when its
      // path can be resolved, the message names the path, and otherwise the unknown path is logged
      // before the throw.
      if (sel == null || sel.getState() == null) {// folder has no state in the configuration
        String pathOrNull = ConfigurationUtils.getPathOrNull(configForChangeHistory, folderHandle, rtc);
        if (pathOrNull != null) {
          throw new ItemNotFoundException(NLS.bind(Messages.getString("ScmServiceInternal.14"), pathOrNull)); //$NON-NLS-1$
        } else {
          final ItemNotFoundException tre = new ItemNotFoundException(Messages.getString("ScmServiceInternal.31"), folderHandle); //$NON-NLS-1$
          ConfigurationUtils.logUnknownPath(tre, configForChangeHistory, folderHandle, rtc);
          throw tre;
        }
      }
      // Looks up the stored entry for this folder; if there is none, a parent folder's entry is
      // used and copied to this folder with the same indices.
      FolderLastModifiedInWorkspaceEntry entry = FoldersBaselineMapUtility.fetchPreviousBaseline(rtc, workspace, component, folderHandle);
      if (entry == null) {
        entry = FoldersBaselineMapUtility.fetchParentPreviousBaseline(rtc, configForChangeHistory, this, workspace, component, folderHandle);
        if (entry != null) {
          FoldersBaselineMapUtility.addEntry(rtc, workspace, component, folderHandle, entry.getHistoricBasisIndex(), entry.getLastComparedHistoricBasisIndex());
        }
      }
      // no entry: record the current basis and use the latest baseline
      if (entry == null) {
        // With no entry for the folder or any parent, the current component entry index is
        // recorded as both the basis and the last-compared index.
        FoldersBaselineMapUtility.addEntry(rtc, workspace, component, folderHandle, currentComponentEntry.getIndex(), currentComponentEntry.getIndex());
        baselines.add(latestBaseline);
      } else if (entry.getHistoricBasisId() == null && (entry.getLastComparedHistoricBasisIndex() == currentComponentEntry.getIndex())) {
        if (entry.getHistoricBasisIndex() == currentComponentEntry.getIndex()) {
          baselines.add(rtc.fetchLatest(latestBaseline));
        } else {
          // Loads the historic basis stored at the entry's index and returns its baseline.
          HistoricBasis historicBasisForEntry = getComponentHistory(workspace, component, entry.getHistoricBasisIndex(), null, null);
          baselines.add(rtc.fetchLatest(historicBasisForEntry.getBasis()));
        }
      } else {
        // The last-compared baseline comes from the stored baseline id when present, otherwise
        // from the component history at the last-compared index.
        Baseline lastComparedBaseline = null;
        if (entry.getHistoricBasisId() != null) {
          lastComparedBaseline = (Baseline) rtc.fetchLatest((IItemHandle) IBaseline.ITEM_TYPE.createItemHandle(entry.getHistoricBasisId(), null));
        } else {
          HistoricBasis lastComparedBasis = getComponentHistory(workspace, component, entry.getLastComparedHistoricBasisIndex(), null, null);
          lastComparedBaseline = rtc.fetchLatest(lastComparedBasis.getBasis());
        }
        boolean changed = FoldersBaselineMapUtility.hasFolderChanged(rtc, this, workspace, component, currentComponentEntry, lastComparedBaseline, entry.getFolder(),
          monitor);
        if (!changed) {
          // For example, an entry with basis index 3, last compared at 5, and current index 7 with
          // the folder unchanged returns the basis at 3 and updates the entry to 3 and 7, so the
          // next call at index 7 takes the fast path.
          if (entry.getHistoricBasisId() == null) {
            HistoricBasis historicBasisForEntry = getComponentHistory(workspace, component, entry.getHistoricBasisIndex(), null, null);
            baselines.add(rtc.fetchLatest(historicBasisForEntry.getBasis()));
            FoldersBaselineMapUtility.updateEntry(rtc, entry, entry.getHistoricBasisIndex(), currentComponentEntry.getIndex());
          } else {
            baselines.add(rtc.fetchLatest(lastComparedBaseline));
          }
        } else {
          // A changed folder moves the entry to the current basis, resetting both indices to the
          // current index.
          baselines.add(rtc.fetchLatest(currentComponentEntry.getBasis()));
          FoldersBaselineMapUtility.updateEntry(rtc, entry, currentComponentEntry.getIndex(), currentComponentEntry.getIndex());
        }
      }
    }
    return baselines.toArray(new IBaseline[baselines.size()]);
  }

  /**
   * {@inheritDoc}
   */
  public void initializeMostRecentBaselinesAffecting(IWorkspaceHandle target, IComponentHandle component, IBaselineHandle[] baselines, IFolderHandle[] folders,
    IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
    // check if viewer is allowed to access the workspace
    ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(target, new IComponentHandle[] { component });
    // now load target workspace
    Workspace targetWorkspace = rtc.fetchLatest(target);
    // initialize the folder baseline map
    FoldersBaselineMapUtility.initialize(rtc, this, targetWorkspace, component, baselines, folders);
  }

  /**
   * {@inheritDoc}
   */
  public SiloedWorkspaceOperationDescriptor adviseGapScenario(GapDescription description, ISynchronizationTimes[] syncTimes, ServiceHistoryProvider universe,
    IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
    // Only the gap description and the transaction context are handed to the advisor; it builds
    // the returned descriptor.
    return GapUtil.advise(description, rtc);
  }

}
