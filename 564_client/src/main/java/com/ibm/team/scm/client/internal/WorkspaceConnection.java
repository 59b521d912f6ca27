package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.scm.client.IWorkspaceConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.ICurrentPatchInput;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentizedAncestorList;
import com.ibm.team.scm.common.dto.ICurrentPatchOperationDescriptor;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;
import com.ibm.team.scm.common.dto.ILockSearchResult;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.dto.ComponentizedFetchParameter;
import com.ibm.team.scm.common.internal.dto.ComponentizedFetchResult;
import com.ibm.team.scm.common.internal.dto.ComponentizedFolderEntryReport;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto2.ScmDto2Factory;
import com.ibm.team.scm.common.internal.subcomponents.SubcomponentCommonUtils;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.DeliveryRequiresHistoryReorderingException;
import com.ibm.team.scm.client.HistoryReorderingCausesNWayConflictException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.internal.isv.IWorkspaceDeliverRunnable;
import com.ibm.team.scm.client.internal.process.ClientAdvisableOperation;
import com.ibm.team.scm.client.internal.process.ProcessUtils;
import com.ibm.team.scm.client.interop.IImportChangeSetResult;
import com.ibm.team.scm.client.interop.IWorkspaceConnectionInteropAdapter;
import com.ibm.team.scm.common.AcceptFlags;
import com.ibm.team.scm.common.ChangeSetsNotOutgoingException;
import com.ibm.team.scm.common.CompletedChangeSetException;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.DeliveryIntroducesConflictsException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeDetail;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IChangeSetSourcesPage;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IComponentHierarchyUpdateResult;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IHistoryReference;
import com.ibm.team.scm.common.IItemInfoException;
import com.ibm.team.scm.common.IPageDescriptor;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IVersionableChange;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.InvalidAuthenticationTokenException;
import com.ibm.team.scm.common.InvalidStreamOperationException;
import com.ibm.team.scm.common.LineDelimiterHandlingEnum;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.StreamLockedException;
import com.ibm.team.scm.common.SyncReportInappropriateException;
import com.ibm.team.scm.common.dto.IAcceptCombinedUpdateReport;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentLockReport;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.IGapFillingChangeSetsReportList;
import com.ibm.team.scm.common.dto.IGenericAttributes;
import com.ibm.team.scm.common.dto.IHistoryReferenceDescription;
import com.ibm.team.scm.common.dto.INewWorkspaceConfigurationData;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.ComponentFlow;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.IScmImportService;
import com.ibm.team.scm.common.internal.VersionedContent;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.WorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.BasisMapping;
import com.ibm.team.scm.common.internal.dto.ChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto.ChangeHistoryWithBaselinesResult;
import com.ibm.team.scm.common.internal.dto.CombineWorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.dto.CommitParameter;
import com.ibm.team.scm.common.internal.dto.ComponentBaselineEntry;
import com.ibm.team.scm.common.internal.dto.ComponentChangeSetEntry;
import com.ibm.team.scm.common.internal.dto.ComponentInfo;
import com.ibm.team.scm.common.internal.dto.ComponentLocks;
import com.ibm.team.scm.common.internal.dto.ComponentStateSummary;
import com.ibm.team.scm.common.internal.dto.ExternalLinkEntry;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.common.internal.dto.ItemConflictReport;
import com.ibm.team.scm.common.internal.dto.PredecessorInfo;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.common.internal.dto.SyncTime;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceDeliveryResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceImportResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceOperationResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.dto.impl.ComponentReport;
import com.ibm.team.scm.common.internal.dto2.LineDelimiterHandling;
import com.ibm.team.scm.common.internal.dto2.WorkspaceComponentState;
import com.ibm.team.scm.common.internal.flow.FlowTable;
import com.ibm.team.scm.common.internal.impl.BaselineImpl;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmChangeSetLocationsEntry;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmChangeSetLocationsResult;
import com.ibm.team.scm.common.process.DeliverOperationData;
import com.ibm.team.scm.common.process.RepositoryRunnable;
import com.ibm.team.scm.common.process.RunnableAdvisableOperation;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Queue;
import java.util.TreeMap;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public class WorkspaceConnection extends FlowNodeConnection implements
    IWorkspaceConnection, IWorkspaceOperationRunner{
  
  private static final String WORKSPACE_PARENT_FOLDER = "workspaceParentFolder"; //$NON-NLS-1$
  private static final String LAST_LOAD_LOCATION_DELIMITER = ";"; //$NON-NLS-1$
  private static final int LAST_LOAD_LOCATION_PATH_INDEX = 1;
  private static final int LAST_LOAD_LOCATION_PARTS_SIZE = 2;
  /**
   * Starts as an empty hierarchy result, so getComponentHierarchy(Collection) has something to
   * return even on a lightweight connection that has not fetched one yet. The constructor,
   * fetchInfoForLightweightConnection and refreshComponentHierarchyCache replace it with the
   * server's full hierarchy.
   */
  private IComponentHierarchyResult cachedComponentHierarchy = ScmDtoFactory.eINSTANCE.createComponentHierarchyResult();
  
  /**
   * A non-static inner class, so each method reads the outer connection's workspaceHandle and uses
   * its validate() and workspaceManager(). Each method wraps the monitor with 100 ticks and always
   * marks it done in a finally block, even when an argument check throws. One instance is built in
   * the constructor and returned by configuration().
   */
  public class WorkspaceConfigurationProxy implements IWorkspaceConfiguration {

    @Override
    public List<IComponentizedAncestorList> fetchAncestorsByName(String exactVersionableName,
        IProgressMonitor monitor) throws TeamRepositoryException {
      // Wrapping the monitor comes before the try, so the finally block can always call done() on
      // the wrapped monitor.
      monitor = SCMClientUtil.getMonitor(monitor, 100);
      try {
        // A null or empty name is rejected before validate() or any server traffic.
        if (exactVersionableName == null || exactVersionableName.equals("")) { //$NON-NLS-1$
          throw new IllegalArgumentException();
        }
        validate();
        IScmService service = workspaceManager().getServerConfigurationService();
        SCMClientUtil.checkMonitor(monitor);
        // The sync times come from the static Connection.getSyncTimes with no synchronization
        // info. The server's array is returned through Arrays.asList, a fixed-size view, so
        // callers cannot add to or remove from it.
        IComponentizedAncestorList[] reports =
            service.workspaceFindVersionablesByName(workspaceHandle, exactVersionableName,
                Connection.getSyncTimes(null), monitorFor(monitor));
        return Arrays.asList(reports);
      } finally {
        monitor.done();
      }
    }

    /**
     * Fetches full versionable states for several components in as few server round trips as the
     * 2048-handle batch limit allows. The result maps component id to a map of item id to state,
     * with null standing for a deleted item. Validation and batching happen on the client before
     * any server call.
     */
    @Override
    public Map<UUID, Map<UUID, ? extends IVersionable>> fetchCompleteItems(
        List<? extends IComponentHandle> components,
        List<List<? extends IVersionableHandle>> versionableItemsByComponent,
        IProgressMonitor monitor) throws TeamRepositoryException {
      monitor = SCMClientUtil.getMonitor(monitor, 100);
      try {
        if (components == null) {
          throw new IllegalArgumentException();
        }
        // componentIds serves two purposes. Its add() returning false rejects a component that is
        // listed twice. Later it seeds one empty map per component, so a component whose items are
        // all absent from the server reply still appears as a key.
        Set<UUID> componentIds = new HashSet<UUID>();
        Map<UUID, ServiceConfigurationProvider> configProviders =
            new HashMap<UUID, ServiceConfigurationProvider>((int) (components.size()/.75));
        for (IComponentHandle ch : components) {
          if (ch == null) {
            throw new IllegalArgumentException();
          }
          if (!componentIds.add(ch.getItemId())) {
            throw new IllegalArgumentException();
          }
          // Each component is checked against the workspace before a ServiceConfigurationProvider
          // binding this workspace and that component is stored for it.
          checkKnownComponent(ch, monitor);
          configProviders.put(ch.getItemId(), ServiceConfigurationProvider.FACTORY.create(workspaceHandle, ch));
        }
        if (versionableItemsByComponent == null) {
          throw new IllegalArgumentException();
        }
        // The two lists are parallel: element i of versionableItemsByComponent holds the handles
        // for components.get(i).
        if (versionableItemsByComponent.size() != components.size()) { 
          throw new IllegalArgumentException();
        }
        // split the requested items into batches of at most 2048 handles
        int totalSize = 0;
        // totalSize counts handles in the current batch across components, and i walks components
        // in step with the outer loop. Example: component A has 3000 handles and B has 10. The
        // first 2048 handles of A fill batch 1. The 2049th starts batch 2 with a fresh parameter
        // for A, and the remaining 952 of A plus B's 10 also go there (962 in total). A component
        // can appear in several batches, but each batch holds at most one parameter per component.
        int i = 0;
        List<Map<UUID, ComponentizedFetchParameter>> batches = new ArrayList<Map<UUID,ComponentizedFetchParameter>>();
        Map<UUID, ComponentizedFetchParameter> current = new HashMap<UUID, ComponentizedFetchParameter>();
        for (List<? extends IVersionableHandle> items : versionableItemsByComponent) {
          ComponentizedFetchParameter param = ScmDtoFactory.eINSTANCE.createComponentizedFetchParameter();
          // The parameter is put into the current batch before the null check on items, so an
          // empty item list still sends an empty parameter for its component.
          IComponentHandle ch = components.get(i++);
          current.put(ch.getItemId(), param);
          if (items == null) {
            throw new IllegalArgumentException();
          }
          for (IVersionableHandle vh : items) {
            if (vh == null) {
              throw new IllegalArgumentException();
            }
            // While the current batch is under the limit, the handle joins the parameter of the
            // component being processed.
            if (totalSize < 2048) {
              param.getHandles().add(vh);
              ++totalSize;
            } else {
              // When the batch is full, it is closed and a new batch starts with a new parameter
              // for the same component. totalSize restarts at 1 because vh goes straight into that
              // parameter.
              batches.add(current);
              current = new HashMap<UUID, ComponentizedFetchParameter>();
              param = ScmDtoFactory.eINSTANCE.createComponentizedFetchParameter();
              totalSize = 1;
              current.put(ch.getItemId(), param);
              param.getHandles().add(vh);
            }
          }
        }
        // The last, partly filled batch is always added. So batches has at least one entry and the
        // 75/batches.size() division below cannot divide by zero.
        batches.add(current);
        SCMClientUtil.checkMonitor(monitor);
        validate();
        IScmService service = workspaceManager().getServerConfigurationService();
        monitor.worked(20);
        // The result is pre-filled with one empty map per requested component. The unchecked cast
        // further down relies on these values being HashMap<UUID, IVersionable>.
        Map<UUID, Map<UUID,? extends IVersionable>> result = new HashMap<UUID, Map<UUID,? extends IVersionable>>();
        for(UUID compId : componentIds) {
          result.put(compId, new HashMap<UUID, IVersionable>());
        }
        VersionableManager vman = (VersionableManager) workspaceManager().versionableManager();
        // 75 ticks are shared across batches using integer division. For example, 2 batches get 37
        // each and 100 batches get 0 each. The 20 ticks before and the done() in finally make up
        // the rest of the 100.
        int ticks = 75/batches.size();
        for (Map<UUID, ComponentizedFetchParameter> batch : batches) {
          int size = batch.size();
          // All three arrays are filled in one pass over batch.entrySet(). So index j ties
          // cfgs[j], parm[j] and compId[j] to one component, and fromServer[j] is read back
          // against the same index.
          ServiceConfigurationProvider[] cfgs = new ServiceConfigurationProvider[size];
          ComponentizedFetchParameter[] parm = new ComponentizedFetchParameter[size];
          UUID[] compId = new UUID[size];
          int j = 0;  
          for(Map.Entry<UUID, ComponentizedFetchParameter> e : batch.entrySet()) {
            UUID componentId = e.getKey();
            cfgs[j] = configProviders.get(componentId);
            compId[j] = componentId;
            parm[j++] = e.getValue();
          }
          ComponentizedFetchResult[] fromServer = service.configurationBatchFetch(
              cfgs,
              parm,
              null, //wipe items
              null, //propagate items
              monitorFor(monitor));
          SCMClientUtil.checkMonitor(monitor);
          monitor.worked(ticks);
          // This reuses j, and the inner loop reuses i, the component index from the batching
          // loop, which is no longer needed here.
          for (j = 0; j < size; ++j) {
            UUID componentId = compId[j];
            Map<UUID, IVersionable> perComponent = (Map<UUID, IVersionable>) result.get(componentId);
            ComponentizedFetchResult r = fromServer[j]; 
            for (i = 0; i < r.getItemIds().size(); ++i) {
              IVersionable v = (IVersionable) r.getStates().get(i);
              // A state whose state id equals ItemUtil.DELETED_UUID is stored as a null value. A
              // key mapped to null therefore means the item is deleted in this configuration, not
              // that it was left out of the reply.
              if (v.getStateId().equals(ItemUtil.DELETED_UUID)) {
                v = null;
              } else {
                // Other states go through VersionableManager.applyItemStates one at a time, and
                // the element it hands back is stored instead of the raw server state.
                v = (IVersionable) vman.applyItemStates(Collections.singletonList(v)).get(0);
              }
              // The reply's item ids and states are parallel lists, so position i of one describes
              // position i of the other.
              UUID itemId = (UUID) r.getItemIds().get(i);
              perComponent.put(itemId, v);
            }
          }
        }
        return result;
        
      } finally {
        monitor.done();
      }
    }

    /**
     * Returns, for each component of the workspace, the entries under its root folder, keyed by
     * component id and then by entry name. It makes one server call covering all components and
     * uses the sync times built from no synchronization info.
     */
    @Override
    public Map<UUID, Map<String, IVersionableHandle>> childEntriesForRoots(IProgressMonitor monitor)
        throws TeamRepositoryException {
      monitor = SCMClientUtil.getMonitor(monitor, 100);
      try {
        validate();
        IScmService service = workspaceManager().getServerConfigurationService();
        SCMClientUtil.checkMonitor(monitor);
        ComponentizedFolderEntryReport[] fromServer =
            service.configurationBatchChildEntriesForRoot(workspaceHandle, Connection.getSyncTimes(null), monitorFor(monitor));
        Map<UUID,Map<String,IVersionableHandle>> result = 
            new HashMap<UUID, Map<String,IVersionableHandle>>((int) (fromServer.length/.75));
        // A report without a folder entry report is skipped, so that component has no key in the
        // result.
        for (ComponentizedFolderEntryReport report : fromServer) {
          if (report.getReport() != null) {
            result.put(report.getComponent().getItemId(), report.getReport().getEntries());
          }
        }
        return result;
      } finally {
        monitor.done();
      }
    }
  }
  
  private static final int LAST_LOAD_LOCATION_HOST_INDEX = 0;
  
  /**
   * A stateless factory, one per connection, returned by getCurrentPatchOperationFactory. Each
   * overload without a change detail id passes null, so the op covers the whole versionable. The
   * overload with an id targets a single change detail. validateCurrentPortOps depends on this
   * split.
   */
  private static class CurrentPortOpFactory implements ICurrentPatchOperationFactory {
    
    @Override
    public ICurrentPatchOperation createMarkAsResolvedOp(IVersionableHandle versionable,
        boolean force) {
      return new PortMarkAsResolvedOp(versionable, null, force);
    }

    @Override
    public ICurrentPatchOperation createMarkAsResolvedOp(IVersionableHandle versionable,
        UUID changeDetailId, boolean force) {
      return new PortMarkAsResolvedOp(versionable, changeDetailId, force);
    }

    @Override
    public ICurrentPatchOperation createResolveWithProposedOp(IVersionableHandle versionable,
        boolean force) {
      return new PortResolveWithProposedOp(versionable, null, force);
    }

    @Override
    public ICurrentPatchOperation createResolveWithProposedOp(IVersionableHandle versionable,
        UUID changeDetailId, boolean force) {
      return new PortResolveWithProposedOp(versionable, changeDetailId, force);
    }

    @Override
    public ICurrentPatchOperation createAttemptAutoResolveOp(IVersionableHandle versionable,
        boolean bestEffort) {
      return new PortAutoResolveOp(versionable, null, bestEffort);
    }

    @Override
    public ICurrentPatchOperation createAttemptAutoResolveOp(IVersionableHandle versionable,
        UUID changeDetailId, boolean bestEffort) {
      return new PortAutoResolveOp(versionable, changeDetailId, bestEffort);
    }

    @Override
    public ICurrentPatchOperation createUndoChangeOp(IVersionableHandle versionable, boolean force) {
      return new PortUndoOp(versionable, null, force);
    }

    @Override
    public ICurrentPatchOperation createUndoChangeOp(IVersionableHandle versionable,
        UUID changeDetailId, boolean force) {
      return new PortUndoOp(versionable, changeDetailId, force);
    }

    @Override
    public ICurrentPatchOperation createMarkAsUnresolvedOp(IVersionableHandle versionable,
        UUID changeDetailId) {
      return new PortMarkAsUnresolvedOp(versionable, changeDetailId);
    }

    @Override
    public ICurrentPatchOperation createMarkAsUnresolvedOp(IVersionableHandle versionable) {
      return new PortMarkAsUnresolvedOp(versionable, null);
    }
    
    @Override
    public ICurrentPatchOperation createReparentVersionableOp(IVersionableHandle versionable, IFolderHandle newParent) {
      // Reparent ops always carry a null change detail id, so they count as whole-versionable ops
      // during validation.
      return new ReparentVersionableOp(versionable, newParent);
    }

    @Override
    public ICurrentPatchInput createCurrentPatchInput() {
      return ScmDto2Factory.eINSTANCE.createCurrentPatchInput();
    }
  }
  
  /**
   * Base class for every op produced by CurrentPortOpFactory. applyCurrentPatchOperations casts
   * each supplied op to this class and calls asCurrentPortOpDescriptor, so ops from other
   * implementations fail there with ClassCastException. The versionable is required and the change
   * detail id may be null.
   */
  private static abstract class CurrentPortOp implements ICurrentPatchOperation {

    private final IVersionableHandle versionable;
    private final UUID changeDetailId;

    public CurrentPortOp(IVersionableHandle versionable, UUID changeDetailId) {
      // A null versionable is rejected with InvalidParameterException rather than the
      // IllegalArgumentException used elsewhere in this class.
      if (versionable == null) {
        throw new InvalidParameterException();
      }
      this.versionable = versionable;
      this.changeDetailId = changeDetailId;
    }

    @Override
    public IVersionableHandle getVersionable() {
      return versionable;
    }

    @Override
    public UUID getChangeDetailId() {
      return changeDetailId;
    }

    /**
     * Each subclass builds the server descriptor from the versionable's item id (not its state
     * id), the change detail id and its own flag.
     */
    public abstract ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor();

  }

  /**
   * Carries the force flag into a mark-as-resolved descriptor.
   */
  private static class PortMarkAsResolvedOp extends CurrentPortOp implements IMarkAsResolvedOp {

    private final boolean force;

    public PortMarkAsResolvedOp(IVersionableHandle versionable,
        UUID changeDetailId, boolean force) {
      super(versionable, changeDetailId);
      this.force = force;
    }

    @Override
    public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
      return ICurrentPatchOperationDescriptor.FACTORY.markAsResolved(getVersionable().getItemId(),
          getChangeDetailId(),
          force);
    }
  }

  /**
   * Mark-as-unresolved has no flag; the descriptor gets only the item id and the change detail id.
   */
  private static class PortMarkAsUnresolvedOp extends CurrentPortOp {

    public PortMarkAsUnresolvedOp(IVersionableHandle versionable, UUID changeDetailId) {
    
      super(versionable, changeDetailId);
    }

    @Override
    public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
      
      return ICurrentPatchOperationDescriptor.FACTORY.markAsUnresolved(getVersionable().getItemId(),
          getChangeDetailId());
    }
  }

  /**
   * Carries the force flag into a resolve-with-proposed descriptor.
   */
  private static class PortResolveWithProposedOp extends CurrentPortOp implements IResolveWithProposedOp {

    private final boolean force;

    public PortResolveWithProposedOp(IVersionableHandle versionable,
        UUID changeDetailId, boolean force) {
      super(versionable, changeDetailId);
      this.force = force;
    }

    @Override
    public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
      return ICurrentPatchOperationDescriptor.FACTORY.resolveWithProposed(getVersionable()
          .getItemId(),
          getChangeDetailId(),
          force);
    }
  }

  /**
   * The bestEffort flag goes into the auto-resolve descriptor and is also exposed through
   * isBestEffort().
   */
  private static class PortAutoResolveOp extends CurrentPortOp implements IAutoResolveOp {

    private final boolean bestEffort;

    public PortAutoResolveOp(IVersionableHandle versionable, UUID changeDetailId, boolean bestEffort) {
      super(versionable, changeDetailId);
      this.bestEffort = bestEffort;
    }

    @Override
    public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
      return ICurrentPatchOperationDescriptor.FACTORY.autoResolve(getVersionable().getItemId(),
          getChangeDetailId(),
          bestEffort);
    }

    @Override
    public boolean isBestEffort() {
      return bestEffort;
    }
  }

  /**
   * The undo op implements only the base interface, but it still carries a force flag into its
   * descriptor.
   */
  private static class PortUndoOp extends CurrentPortOp {

    private final boolean force;

    public PortUndoOp(IVersionableHandle versionable, UUID changeDetailId, boolean force) {
      super(versionable, changeDetailId);
      this.force = force;
    }

    @Override
    public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
      return ICurrentPatchOperationDescriptor.FACTORY.undo(getVersionable().getItemId(),
          getChangeDetailId(), force);
    }

  }

  /**
   * Builds a setParent descriptor from the item id and the new parent folder. The change detail id
   * is fixed to null by the constructor.
   */
  private static class ReparentVersionableOp extends CurrentPortOp implements IReparentVersionableOp {

    private final IFolderHandle newParent;

    public ReparentVersionableOp(IVersionableHandle versionable, IFolderHandle newParent) {
      super(versionable, null);
      this.newParent = newParent;
    }

    @Override
    public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
      return ICurrentPatchOperationDescriptor.FACTORY.setParent(getVersionable().getItemId(),
          newParent);
    }
    
    @Override
    public IFolderHandle getNewParent() {
      return newParent;
    }
    
  }

  /**
   * Consulted in getLineDelimiterHandling before the server is asked, and filled after a server
   * answer, so a component's setting is fetched only while it is absent from this cache.
   */
  private final LineDelimiterHandlingCache lineDelimiterCache= new LineDelimiterHandlingCache();
  
  /**
   * A shared empty lock search result that getLocks returns for every connection whose workspace
   * is not a stream.
   */
  private static final ILockSearchResult NO_LOCKS = ScmDtoFactory.eINSTANCE.createLockSearchResult();
  private final IConfigurationOpFactory configurationOpFactory = new ConfigurationOpFactory();
  // change set cache for this connection
  private final ChangeSetClientCache changeSetCache = new ChangeSetClientCache();
  private final IWorkspaceConfiguration workspaceConfiguration;
  /**
   * Search criteria listing only this stream. The constructor builds it only for streams and
   * leaves it null for workspaces; getLocks reads it only when isStream() is true.
   */
  private final ILockSearchCriteria criteria;
  /**
   * The keys are component ids. refresh replaces the whole map with an unmodifiable copy, so
   * getCurrentPatch reads a consistent snapshot while holding the lock monitor.
   */
  protected Map<UUID,ICurrentPatch> currentPorts = Collections.emptyMap();
  private final CurrentPortOpFactory currentPortOpFactory = new CurrentPortOpFactory();
  /**
   * True for a connection built without its component hierarchy and initial refresh.
   * fetchInfoForLightweightConnection performs both steps and then clears the flag.
   */
  private boolean isLightweight;
  
  /**
   * Read once when the class loads, from a JVM system property. When true, getScmServiceForUpdate
   * wraps the service in the verifying proxy below.
   */
  private static final boolean VERIFY_UPDATE_REPORT_FOR_REPLACE = Boolean.getBoolean("com.ibm.team.scm.verifyUpdateReportForReplace"); //$NON-NLS-1$

  /**
   * For a complete connection, half of the progress fetches the whole component hierarchy and half
   * merges refreshResult through refresh with no parameter and replaceComponent false. A
   * lightweight connection skips both steps and keeps the empty hierarchy. The lock criteria
   * depend on whether the resolved workspace is a stream.
   */
  WorkspaceConnection(WorkspaceManager workspaceManager, WorkspaceRefreshResult refreshResult, boolean parmIsLightweight, 
			IProgressMonitor monitor) throws TeamRepositoryException {
	  super(workspaceManager, refreshResult);
	  this.isLightweight = parmIsLightweight;
	  log("WorkspaceConnection constructor - " + getName() + " (" + (isLightweight ? "lightweight" : "complete") + ")"); //$NON-NLS-2$
	  SubMonitor progess = SubMonitor.convert(monitor, 100);
	  if (!isLightweight) {
		  this.cachedComponentHierarchy = getComponentHierarchy(null, progess.newChild( 50 ) );
	  }
	  if (!isLightweight) {
		  refresh(refreshResult, null, false, progess.newChild(50));
	  }
	  // The configuration proxy is created after the refresh, so it exists for the connection's
	  // whole public lifetime.
	  this.workspaceConfiguration = new WorkspaceConfigurationProxy();
	  if (getResolvedWorkspace().isStream()) {
		this.criteria = ILockSearchCriteria.FACTORY.newInstance();
		this.criteria.getStreams().add((IWorkspaceHandle) getResolvedWorkspace().getItemHandle());
	  } else {
		this.criteria = null;
	  }
  }
  
  
  /**
   * Performs the two steps a lightweight constructor skipped. The refresh passes replaceComponent
   * true, which makes refresh send a "bases" property change event even when the bases are
   * unchanged. Only after both steps succeed is the lightweight flag cleared.
   */
  protected  void fetchInfoForLightweightConnection(WorkspaceRefreshResult refreshResult, IProgressMonitor monitor) throws TeamRepositoryException {
	  log(String.format("%s:fetchInfoForLightweightConnection(): %s", this.getClass().getSimpleName(), this.getNameDebug())); //$NON-NLS-1$
	  SubMonitor progess = SubMonitor.convert(monitor, 100);
	  this.cachedComponentHierarchy = getComponentHierarchy(null, progess.newChild( 50 ) );
	  refresh(refreshResult, null, true, progess.newChild(50));
	  if (isLightweight()) {
		  setIsLightweight(false);
	  }
	  log(String.format("%s:fetchInfoForLightweightConnection(%s) returns", this.getClass().getSimpleName(), this.getNameDebug())); //$NON-NLS-1$
  }


  /**
   * Builds a complete, non-lightweight connection.
   */
  WorkspaceConnection(WorkspaceManager workspaceManager, WorkspaceRefreshResult refreshResult, IProgressMonitor monitor) throws TeamRepositoryException {
	  this(workspaceManager, refreshResult, false, monitor);
  }

  
  /**
   * Refetches the whole component hierarchy and queues a ComponentHierarchyUpdate event only when
   * it may have changed. That is the case when the report is null, when the report has any
   * component delta, or when an item update touches the component's subcomponent data file.
   */
  @Override
  protected void refreshComponentHierarchyCache(IUpdateReport updateReport, IProgressMonitor monitor) throws TeamRepositoryException
  {
    log("WorkspaceConnection.refreshComponentHierarchyCache() starts"); //$NON-NLS-1$
	boolean shouldRefresh = false;

	if (updateReport == null)
	{
		// always refresh on a null report
		shouldRefresh = true;
	}
	else
	{
		// a component delta (addition, replacement, name or parent change) forces a refresh
		// instead of checking the sub component info file contents
		if (!updateReport.getComponentDeltas().isEmpty()) {
			shouldRefresh = true;
		} else {
			// otherwise check whether a sub component info file has changed
			for (Object element : updateReport.updates()) {
				IItemUpdateReport report = (IItemUpdateReport) element;
				IVersionableHandle newHandle = report.getNewCurrentState();
				// For a deleted item the new current state is null, so the previous state's item
				// id is compared instead. If both are null, the update is skipped.
				if (newHandle == null) {
					newHandle = report.getPreviousState();
				}
				// The item is matched by item id against the data file id that
				// SubcomponentCommonUtils derives for the report's component. The first match is
				// enough.
				if (newHandle != null && newHandle.getItemId().equals(SubcomponentCommonUtils.getDataFileID(report.getComponent()))) {
					shouldRefresh = true;
					break;
				}
			}
		}
	}

    // The event is queued only after the cached hierarchy has been replaced, so listeners that
    // read it see the new value.
    if (shouldRefresh) {
      log("WorkspaceConnection.refreshComponentHierarchyCache() calls getComponentHierarchy()"); //$NON-NLS-1$
      this.cachedComponentHierarchy = getComponentHierarchy(null, monitor);
      queue(new ComponentHierarchyChangeEvent(this, "com.ibm.team.scm.ComponentHierarchyUpdate")); //$NON-NLS-1$
    }
  }

  /**
   * Asks the server for a conflict report, unlike the no-argument conflictReport(), which builds
   * one from the cached component infos.
   */
  @Override
  public IUpdateReport conflictReport(IProgressMonitor monitor) throws TeamRepositoryException {
	  return conflictReport(null, monitor);
  }

    /**
     * Uses the supplied synchronization info, or none, for the sync times. Progress is 10 ticks
     * before the call and 80 after, and the monitor is checked only after the report has arrived.
     */
    IUpdateReport conflictReport(ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            monitor.worked(10);
            IUpdateReport result = service.conflictReport(getWorkspaceHandle(), getSyncTimes(syncInfo), monitorFor(monitor));
            monitor.worked(80);
            SCMClientUtil.checkMonitor(monitor);
            return result;
        } finally {
            monitor.done();
        }
    }

    /**
     * Creates an unnamed change set (empty comment) that is not made current, with no
     * synchronization info.
     */
    @Override
    public IChangeSetHandle createChangeSet(IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
        return createChangeSet(component, "", //$NON-NLS-1$
                false, null, monitor);
    }

    IChangeSetHandle createChangeSet(IComponentHandle component, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        return createChangeSet(component, "", false, syncInfo, monitor); //$NON-NLS-1$
    }

    @Override
    public IChangeSetHandle createChangeSet(IComponentHandle component, String comment, boolean setCurrent, IProgressMonitor monitor) throws TeamRepositoryException {
        return createChangeSet(component, comment, setCurrent, null, monitor);
    }

    /**
     * The component must be a ComponentHandle implementation, not just any IComponentHandle, and
     * the comment must be non-null. Streams are rejected with InvalidStreamOperationException. An
     * exclusive lock on this workspace's component is held for the whole server call and refresh.
     */
    IChangeSetHandle createChangeSet(IComponentHandle component, String comment, boolean setCurrent, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        if (!(component instanceof ComponentHandle))
            throw new IllegalArgumentException();
        if (comment == null)
            throw new IllegalArgumentException();
        if (getResolvedWorkspace().isStream())
            throw new InvalidStreamOperationException(Messages.WorkspaceConnection_0);
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // 1 tick for the lock, 90 for the server call and 5 for the refresh; done() covers the
        // rest.
        ContextLock lock = new ContextLock();
        lock.addExclusive(getWorkspaceHandle(), component);
        lock.acquire(progress.newChild(1));
        log("Workspace " + workspace.getItemId().getUuidValue() + " createChangeSet() begins"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        try {
            validate();
            IScmService service = getScmServiceForUpdate();
            WorkspaceRefreshParameter delta = getDeltaParameter();
            WorkspaceItemResult serviceResult = service.createChangeSet(getWorkspaceHandle(), component, comment, setCurrent, delta, getSyncTimes(syncInfo), monitorFor(progress));
            progress.worked(90);
            // The created change set is read from the result and then cleared from the DTO with
            // unsetItem before the refresh result is processed.
            IChangeSet changeSet = (IChangeSet)serviceResult.getItem();
            serviceResult.unsetItem();
            // The refresh result was computed against the delta parameter sent with the request.
            // Merging it between acquire() and release() brings the cached state up to the
            // server's state after the creation.
            acquire();
            try {
                refresh(serviceResult.getRefreshResult(), delta, false, progress.newChild(5));
            } finally {
                release();
            }
            log("Workspace " + workspace.getItemId().getUuidValue() + " createChangeSet() ends"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return changeSet;
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

    /**
     * Read from the change set cache while holding the same monitor that refresh holds while it
     * updates that cache.
     */
    @Override
    public List activeChangeSets() {
        synchronized (lock) {
            return changeSetCache.getActiveChangeSets();
        }
    }

    /**
     * createRefreshParameter sends this value as the active state, so the server can tell what the
     * client already has.
     */
    public long activeState() {
        synchronized (lock) {
            return changeSetCache.getActiveState();
        }
    }

    /**
     * Suspended change sets are kept by the workspace manager, not by this connection, so both
     * overloads delegate to it.
     */
    @Override
    public List<IChangeSetHandle> suspendedChangeSets() {
        return workspaceManager().suspendedChangeSets();
    }

    @Override
    public List<IChangeSetHandle> suspendedChangeSets(IComponentHandle component) {
        if (component == null)
            throw new IllegalArgumentException();
        return workspaceManager().suspendedChangeSets(component);
    }

    @Override
    public List activeChangeSets(IComponentHandle component) {
        if (component == null)
            throw new IllegalArgumentException();
        synchronized (lock) {
            return changeSetCache.getActiveChangeSetsByComponent(component);
        }
    }

    /**
     * Folders are versionables, so this delegates to the general move with no synchronization
     * info.
     */
    @Override
    public IUpdateReport moveFoldersBetweenComponents(IComponentHandle sourceComponent, IComponentHandle targetComponent, IFolderHandle[] folderHandles, IFolderHandle[] parentsToMoveInto, String sourceComment, String targetComment, IProgressMonitor monitor) throws TeamRepositoryException {
        return moveVersionablesBetweenComponents(sourceComponent, targetComponent, folderHandles, parentsToMoveInto, sourceComment, targetComment, null, monitor);
    }
    
    @Override
    public IUpdateReport moveVersionablesBetweenComponents(IComponentHandle sourceComponent, IComponentHandle targetComponent, IVersionableHandle[] versionablesToMove, IFolderHandle[] parentsToMoveInto, String sourceComment, String targetComment, IProgressMonitor monitor) throws TeamRepositoryException {
        return moveVersionablesBetweenComponents(sourceComponent, targetComponent, versionablesToMove, parentsToMoveInto, sourceComment, targetComment, null, monitor);
    }

    /**
     * Unlike most methods here, argument errors are wrapped in a TeamRepositoryException. Both
     * arrays must be present and the same length: parentsToMoveInto[i] is the new parent for
     * versionableHandles[i]. Both the source and the target component are locked exclusively, and
     * the server's report is sent as an event after the refresh.
     */
    IUpdateReport moveVersionablesBetweenComponents(IComponentHandle sourceComponent, IComponentHandle targetComponent, IVersionableHandle[] versionableHandles, IFolderHandle[] parentsToMoveInto, String sourceComment, String targetComment, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        if (sourceComponent == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (targetComponent == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if ((versionableHandles == null) || (versionableHandles.length == 0))
            throw new TeamRepositoryException(new IllegalArgumentException());
        if ((parentsToMoveInto == null) || (parentsToMoveInto.length != versionableHandles.length))
            throw new TeamRepositoryException(new IllegalArgumentException());
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(getWorkspaceHandle(), sourceComponent);
        lock.addExclusive(getWorkspaceHandle(), targetComponent);
        lock.acquire(progress.newChild(1));
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " moveFolders() begins"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceUpdateReportResult result = service.moveVersionablesWithHistory(getWorkspaceHandle(), sourceComponent, targetComponent, versionableHandles, parentsToMoveInto, sourceComment, targetComment, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
            progress.worked(90);
            acquire();
            try {
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
                sendEvent(result.getReport(), progress.newChild(5));
            } finally {
                release();
            }
            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " moveFolders() ends"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return result.getReport();
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

    /**
     * closeChangeSets and ensureClosed differ only in the checkActive flag handed to the server,
     * true here and false in ensureClosed.
     */
    @Override
    public void closeChangeSets(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        closeChangeSets(changeSets, true, null, monitor);
    }

    void closeChangeSets(Collection changeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        closeChangeSets(changeSets, true, syncInfo, monitor);
    }

    @Override
    public void ensureClosed(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        closeChangeSets(changeSets, false, null, monitor);
    }

    void ensureClosed(Collection changeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        closeChangeSets(changeSets, false, syncInfo, monitor);
    }

    /**
     * Records the component of each baseline in the entries. A later entry for the same baseline
     * id overwrites an earlier one.
     */
    private static void addBaselineEntries(List<ComponentBaselineEntry> cbe, Map<UUID, IComponentHandle> componentMap) {
        for (ComponentBaselineEntry be : cbe) {
            IComponentHandle c = be.getComponent();
            for (IBaselineHandle bh : be.getBaselines()) {
                componentMap.put(bh.getItemId(), c);
            }
        }
    }

    private static void addChangeSetEntries(List<ComponentChangeSetEntry> cce, Map<UUID, IComponentHandle> componentMap) {
        for (ComponentChangeSetEntry ce : cce) {
            IComponentHandle c = ce.getComponent();
            for (IChangeSetHandle ch : ce.getChangeSets()) {
                componentMap.put(ch.getItemId(), c);
            }
        }
    }

    /**
     * Maps each basis baseline id to its component, in the same map the baseline and change set
     * entries fill.
     */
    private static void addBasisMappings(List<BasisMapping> bm, Map<UUID, IComponentHandle> componentMap) {
        for (BasisMapping b : bm) {
            componentMap.put(b.getBaseline().getItemId(), b.getComponent());
        }
    }

    // Some change sets and baselines may be active in this workspace and may be remembered by the client 
    private void addToLock(ContextLock lock, ChangeHistorySyncReport report, Collection<IBaselineHandle> baselines, Collection<IChangeSetHandle> changeSets, boolean lockRemote, IProgressMonitor monitor) throws TeamRepositoryException {
        // Resolves a component for every baseline and change set to be locked, trying cheaper
        // sources first. The order is: the report's own entries, the item itself or the item
        // manager's shared copy, this connection's caches, the remote connection's caches, and
        // finally one batched fetch for whatever is left. When lockRemote is true, each component
        // is also locked on the report's remote workspace; runDeliver passes true and accept
        // passes false.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // First get component for every baseline and change set in the report
        Map<UUID, IComponentHandle> componentMap = new HashMap<UUID, IComponentHandle>();
        addBaselineEntries(report.getIncomingComponentBaselineEntries(), componentMap);
        addBaselineEntries(report.getOutgoingComponentBaselineEntries(), componentMap);
        addChangeSetEntries(report.getIncomingComponentChangeSetEntries(), componentMap);
        addChangeSetEntries(report.getIncomingComponentChangeSetEntriesAfterBasis(), componentMap);
        addChangeSetEntries(report.getOutgoingComponentChangeSetEntries(), componentMap);
        addChangeSetEntries(report.getOutgoingComponentChangeSetEntriesAfterBasis(), componentMap);
        addBasisMappings(report.getCommonComponentBaselines(), componentMap);
        addBasisMappings(report.getLocalBases(), componentMap);
        addBasisMappings(report.getRemoteBases(), componentMap);

        IWorkspaceHandle remoteWorkspace = report.getRemote();
        // other is null when the workspace manager has no connection for the remote workspace, and
        // then the remote caches are skipped.
        WorkspaceConnection other = workspaceManager.getConnectionIfKnown(report.getRemote());
        // Now add locks for the incoming baselines and change sets
        List<IItemHandle> toFetch = null;
        // For baselines, the next sources are a cached component entry whose basis is the
        // baseline, here and then on the remote connection.
        for (IBaselineHandle h : baselines) {
            IComponentHandle cmp = componentMap.get(h.getItemId());
            if (cmp == null) {
                cmp = getComponent(h);
            }
            if (cmp == null) {
                cmp = getComponentFromBasis(h);
            }
            if (cmp == null && other != null) {
                cmp = other.getComponentFromBasis(h);
            }
            if (cmp == null) {
                if (toFetch == null) {
                    toFetch = new ArrayList<IItemHandle>();
                }
                toFetch.add(h);
                continue;
            }
            lock.addExclusive(getWorkspaceHandle(), cmp);
            if (lockRemote) {
                lock.addExclusive(remoteWorkspace, cmp);
            }
        }
        // For change sets, the next sources are this connection's change set cache and then the
        // remote one, each read while holding the owning connection's monitor.
        for (IChangeSetHandle cs : changeSets) {
            IComponentHandle cmp = componentMap.get(cs.getItemId());
            if (cmp == null) {
                cmp = getComponent(cs);
            }
            if (cmp == null) {
                synchronized (this.lock) {
                    cmp = changeSetCache.getComponent(cs);
                }
            }
            if (cmp == null && other != null) {
                synchronized (other.lock) {
                    cmp = other.changeSetCache.getComponent(cs);
                }
            }
            if (cmp == null) {
                if (toFetch == null) {
                    toFetch = new ArrayList<IItemHandle>();
                }
                toFetch.add(cs);
                continue;
            }
            lock.addExclusive(getWorkspaceHandle(), cmp);
            if (lockRemote) {
                lock.addExclusive(remoteWorkspace, cmp);
            }
        }
        // Items still unresolved are fetched together. The fetched list is parallel to toFetch,
        // which lets idx name the handle in the ItemNotFoundException when an entry comes back
        // null.
        if (toFetch != null) {
            List<IItem> fetched = teamRepository().itemManager().fetchCompleteItems(toFetch, 0, progress.newChild(100));
            int idx = 0;
            for (IItem i : fetched) {
                if (i == null) {
                    throw new ItemNotFoundException(toFetch.get(idx));
                }
                IComponentHandle cmp;
                // Only baselines and change sets are put into toFetch, so any other item type
                // results in IllegalStateException.
                if (i instanceof IBaseline) {
                    cmp = ((IBaseline)i).getComponent();
                } else if (i instanceof IChangeSet) {
                    cmp = ((IChangeSet)i).getComponent();
                } else {
                    throw new IllegalStateException();
                }
                lock.addExclusive(getWorkspaceHandle(), cmp);
                if (lockRemote) {
                    lock.addExclusive(remoteWorkspace, cmp);
                }
                idx++;
            }
        }
        progress.done();
    }

    /**
     * Finds the component of a cached component entry whose basis is the supplied baseline,
     * or null if there is none.
     */
    private IComponentHandle getComponentFromBasis(IBaselineHandle h) {
        synchronized (lock) {
            // A linear scan over the cached component infos while holding the monitor. If several
            // components share the basis, the first one in map iteration order wins.
            for (Object entry : cachedComponents.values()) {
                ClientCurrentComponentInfo info = (ClientCurrentComponentInfo)entry;
                if (h.sameItemId(info.basis())) {
                    return info.getComponent();
                }
            }
            return null;
        }
    }

    /**
     * Walks changeSetHandles and alternateHandles in step: every branch advances the iterator
     * exactly once per element, so element i of one list pairs with element i of the other. If no
     * component is known for the change set in the first list, the one at the same position in the
     * second list is tried, and that alternate is what gets fetched if it is still unknown.
     * relocateChanges calls this with its source and target lists, whose sizes it checks first.
     */
    private void addToLock(ContextLock lock, List<? extends IChangeSetHandle> changeSetHandles, List<? extends IChangeSetHandle> alternateHandles, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List<IItemHandle> toFetch = null;
        // The alternate list must be at least as long as the first, or next() throws
        // NoSuchElementException.
        Iterator<? extends IChangeSetHandle> setIterator = alternateHandles.iterator();
        for (IChangeSetHandle cs : changeSetHandles) {
            IComponentHandle cmp = getComponent(cs);
            if (cmp == null) {
                synchronized (this.lock) {
                    cmp = changeSetCache.getComponent(cs);
                }
                // Example: sources [s1, s2] and targets [t1, t2]. s1 is unknown locally but t1 is
                // cached with component C, so C is locked.
                if (cmp == null) {
                    // next handle from the alternates list
                    cs = setIterator.next();
                    cmp = getComponent(cs);
                    if (cmp == null) {
                        synchronized (this.lock) {
                            cmp = changeSetCache.getComponent(cs);
                        }
                    }
                } else {
                    setIterator.next();
                }
            } else {
                setIterator.next();
            }
            if (cmp == null) {
                if (toFetch == null) {
                    toFetch = new ArrayList<IItemHandle>();
                }
                toFetch.add(cs);
                continue;
            }
            lock.addExclusive(getWorkspaceHandle(), cmp);
        }
        setIterator = null;
        if (toFetch != null) {
            List<IItem> fetched = teamRepository().itemManager().fetchCompleteItems(toFetch, 0, progress.newChild(100));
            int idx = 0;
            for (IItem i : fetched) {
                if (i == null) {
                    throw new ItemNotFoundException(toFetch.get(idx));
                }
                // Only change sets are fetched here, so each result is cast to IChangeSet
                // directly.
                lock.addExclusive(getWorkspaceHandle(), ((IChangeSet)i).getComponent());
                idx++;
            }
        }
        progress.done();
    }

    // Collect all the necessary locks for the change sets
    private void addToLock(ContextLock lock, Collection<IChangeSetHandle> changeSets, ITeamRepository originRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        // Same lookup as the other overloads, but unresolved change sets are fetched from
        // originRepository. This lets accept resolve change sets coming from another repository.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List<IItemHandle> toFetch = null;
        for (IChangeSetHandle cs : changeSets) {
            IComponentHandle cmp = getComponent(cs);
            if (cmp == null) {
                synchronized (this.lock) {
                    cmp = changeSetCache.getComponent(cs);
                }
            }
            if (cmp == null) {
                if (toFetch == null) {
                    toFetch = new ArrayList<IItemHandle>();
                }
                toFetch.add(cs);
                continue;
            }
            lock.addExclusive(getWorkspaceHandle(), cmp);
        }
        if (toFetch != null) {
            List<IItem> fetched = originRepository.itemManager().fetchCompleteItems(toFetch, 0, progress.newChild(100));
            int idx = 0;
            for (IItem i : fetched) {
                if (i == null) {
                    throw new ItemNotFoundException(toFetch.get(idx));
                }
                lock.addExclusive(getWorkspaceHandle(), ((IChangeSet)i).getComponent());
                idx++;
            }
        }
        progress.done();
    }

    /**
     * Never calls the server. It returns the component of the handle itself when that handle is a
     * full change set, otherwise that of the item manager's shared copy, and null when neither is
     * available.
     */
    private IComponentHandle getComponent(IChangeSetHandle csh) {
        if (csh instanceof IChangeSet) {
            IChangeSet cs = (IChangeSet)csh;
            if (cs.getComponent() != null)
                return cs.getComponent();
        }
        // The shared copy can be null, which the following check handles.
        IChangeSet cs = (IChangeSet)teamRepository().itemManager().getSharedItemIfKnown(csh); 
        if ((cs != null) && (cs.getComponent() != null)) {
            return cs.getComponent();
        }
        return null;
    }

    /**
     * Same lookup as for change sets: the full item first, then the item manager's shared copy,
     * without a server call.
     */
    private IComponentHandle getComponent(IBaselineHandle bh) {
        if (bh instanceof IBaseline) {
            IBaseline b = (IBaseline)bh;
            if (b.getComponent() != null)
                return b.getComponent();
        }
        IBaseline baseline = (IBaseline)teamRepository().itemManager().getSharedItemIfKnown(bh);
        if (baseline != null && baseline.getComponent() != null) {
            return baseline.getComponent();
        }
        return null;
    }

    /**
     * checkForDuplicates rejects null elements, non-change-set elements and repeated item ids
     * before any locks are taken. The lock covers the component of every listed change set.
     */
    private void closeChangeSets(Collection changeSets, boolean checkActive, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        if (changeSets == null)
            throw new IllegalArgumentException();
        checkForDuplicates(changeSets);
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        addToLock(lock, changeSets, teamRepository(), progress.newChild(5));
        lock.acquire(progress.newChild(1));
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " closeChangeSets() begins"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            // toArray into a ChangeSetHandle[] requires every element to be that implementation
            // class; any other IChangeSetHandle makes toArray throw ArrayStoreException.
            WorkspaceItemListResult result = service.closeChangeSets(getWorkspaceHandle(), (IChangeSetHandle[])changeSets.toArray(new ChangeSetHandle[changeSets.size()]), checkActive, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
            progress.worked(85);
            acquire();
            try {
                // Unlike most operations here, the close event is sent before the refresh is
                // merged.
                sendEvent("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets", new ArrayList(changeSets)); //$NON-NLS-1$
                WorkspaceRefreshResult refreshResult = result.getRefreshResult();
                refresh(refreshResult, deltaParameter, false, progress.newChild(5));
                // The updated change sets from the server are applied to the item manager and then
                // cleared from the result DTO.
                teamRepository().itemManager().applyItemUpdates(result.getItems());
                result.unsetItems();
                log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " closeChangeSets() ends"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } finally {
                release();
            }
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

	/**
	 * Delegates with no synchronization info; preflight controls whether anything is actually
	 * changed.
	 */
	@Override
	public IUpdateReport discardChangeSets(boolean preflight, Collection changeSets, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return discardChangeSets(preflight, changeSets, null, monitor);
	}

	/**
	 * Each folder handle must be non-null and a versionable handle. No component check happens on
	 * the client. The server's array is returned as a fixed-size list.
	 */
	@Override
	public List<IBaseline> getMostRecentBaselinesAffecting(IComponentHandle component,
			List<? extends IFolderHandle> folderHandles, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			for (Iterator it = folderHandles.iterator(); it.hasNext();) {
				Object object = it.next();
				if (object == null) {
					throw new IllegalArgumentException();
				}
				if (!(object instanceof IVersionableHandle))
					throw new IllegalArgumentException();
			}
			SCMClientUtil.checkMonitor(monitor);
			validate();
			IScmService service = workspaceManager().getServerConfigurationService();
			IBaseline[] baselines = service.getMostRecentBaselinesAffecting(getResolvedWorkspace(), component,
					folderHandles.toArray(new IFolderHandle[folderHandles.size()]),
					monitorFor(monitor));
			SCMClientUtil.checkMonitor(monitor);
			monitor.worked(50);
			return Arrays.asList(baselines);
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * The lists are parallel: baselines.get(i) is recorded for folderHandles.get(i), so their
	 * sizes must match. Null entries in either list are rejected before validate().
	 */
	@Override
	public void initializeMostRecentBaselinesAffecting(IComponentHandle component,
			List<? extends IBaselineHandle> baselines, List<? extends IFolderHandle> folderHandles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if (baselines.size() != folderHandles.size()) {
				throw new IllegalArgumentException();
			}
			for (Iterator it = folderHandles.iterator(); it.hasNext(); ) {
				Object object = it.next();
				if (object == null) {
					throw new IllegalArgumentException();
				}
				if (!(object instanceof IVersionableHandle)) {
					throw new IllegalArgumentException();
				}
			}
			for (Iterator it = baselines.iterator(); it.hasNext(); ) {
				Object object = it.next();
				if (object == null) {
					throw new IllegalArgumentException();
				}
			}
			SCMClientUtil.checkMonitor(monitor);
			validate();
			IScmService service = workspaceManager().getServerConfigurationService();
			service.initializeMostRecentBaselinesAffecting(getResolvedWorkspace(), component,
					baselines.toArray(new IBaselineHandle[baselines.size()]),
					folderHandles.toArray(new IFolderHandle[folderHandles.size()]),
					monitorFor(monitor));
			SCMClientUtil.checkMonitor(monitor);
			monitor.worked(50);
		} finally {
			monitor.done();
		}
	}

	/**
	 * A preflight call takes no lock, merges no refresh and sends no events; it only returns the
	 * server's report. A real call locks the components of every listed change set first.
	 */
	IUpdateReport discardChangeSets(boolean preflight, Collection changeSets, ISynchronizationInfo syncInfo,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (changeSets == null)
			throw new IllegalArgumentException();
		checkForDuplicates(changeSets);
		// lock and acquire change sets
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// lock stays null for preflight; the finally block relies on the same preflight test
		// before releasing it.
		ContextLock lock;
		if (!preflight) {
			lock = new ContextLock();
			addToLock(lock, changeSets, teamRepository(), progress.newChild(5));
			lock.acquire(progress.newChild(1));
			if (!preflight) {
				log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " discardChangeSets() begins");
			}
		} else {
			lock = null;
		}
		// Both paths continue with the same 95-tick budget, whether or not the lock steps used
		// their ticks.
		progress.setWorkRemaining(95);
		try {
			validate();
			IScmService service = getScmServiceForUpdate();
			WorkspaceRefreshParameter parm = getDeltaParameter();
			WorkspaceUpdateReportResult dischargeResult = service.discardChangeSets(getWorkspaceHandle(), preflight,
					(IChangeSetHandle[]) changeSets.toArray(new ChangeSetHandle[changeSets.size()]), parm,
					getSyncTimes(syncInfo), monitorFor(progress));
			IUpdateReport ur = dischargeResult.getReport();
			progress.worked(85);
			// The refresh result is merged before the DiscardChangeSet event and the report event
			// are sent, all between acquire() and release().
			if (!preflight) {
				this.acquire();
				try {
					this.refresh(dischargeResult.getRefreshResult(), parm, false, progress.newChild(5));
					final String type = "com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet";
					sendEvent(type, new ArrayList(changeSets));
					sendEvent(ur, progress.newChild(5));
				} finally {
					this.release();
				}
			}
			if (!preflight) {
				log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " discardChangeSets() ends");
			}
			return ur;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			if (!preflight)
				lock.release();
			progress.done();
		}
	}

	@Override
	public void refresh(IProgressMonitor monitor) throws TeamRepositoryException {
		refresh(false, monitor);
	}

	/**
	 * The replaceComponent argument is not passed on: the inner refresh always receives false. A
	 * random tag is added to every log line of this call so that they can be matched up.
	 */
	@Override
	public void refresh(boolean replaceComponent, IProgressMonitor monitor) throws TeamRepositoryException {
		UUID tag = UUID.generate();
		log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(bool,monitor) begins"
				+ " - tag " + tag.getUuidValue());
		log("WorkspaceConnection.refresh() - " + getName() + " (" + (isLightweight ? "lightweight" : "complete")
				+ ")");
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			WorkspaceRefreshParameter parm = createRefreshParameter();
			// The server round trip takes 90 ticks and happens before any ContextLock is held. The
			// whole-workspace exclusive lock is taken only to merge the result.
			WorkspaceRefreshResult refreshResult = refreshInternal(progress.newChild(90), parm, tag);
			log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(bool,monitor) acquires lock"
					+ " - tag " + tag.getUuidValue());
			ContextLock lock = new ContextLock();
			lock.addExclusive(getWorkspaceHandle());
			lock.acquire(progress.newChild(5));
			log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(bool,monitor) acquires lock"
					+ " - tag " + tag.getUuidValue());
			try {
				refresh(refreshResult, parm, false, " - tag " + tag.getUuidValue(), progress.newChild(5));
			} finally {
				lock.release();
			}
			// A null update report always refetches the component hierarchy and queues its change
			// event.
			refreshComponentHierarchyCache(null, monitor);
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			progress.done();
		}
		log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(bool,monitor) ends" + " - tag "
				+ tag.getUuidValue());
	}

	private WorkspaceRefreshResult refreshInternal(IProgressMonitor monitor, WorkspaceRefreshParameter parm)
			throws TeamRepositoryException {
		return refreshInternal(monitor, parm, null);
	}

	/**
	 * Sends a single-element parameter array and uses element 0 of the reply. A null reply is
	 * turned into ItemNotFoundException for the resolved workspace's handle. tag is used only for
	 * logging and may be null.
	 */
	private WorkspaceRefreshResult refreshInternal(IProgressMonitor monitor, WorkspaceRefreshParameter parm, UUID tag)
			throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			log("WorkspaceConnection.refreshInternal - " + getName());
			IScmService service = workspaceManager.getServerConfigurationService();
			if (tag != null) {
				log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refreshParameter created"
						+ tag.getUuidValue());
			}
			WorkspaceRefreshParameter[] parms = new WorkspaceRefreshParameter[] { parm };
			log("WorkspaceConnection:refreshInternal(): SERVER CALL:refreshWorkspaces() - " + getName());
			WorkspaceRefreshResult refreshResult = service.refreshWorkspaces(parms,
					IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor))[0];
			if (tag != null) {
				log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refreshResult returned"
						+ tag.getUuidValue());
			}
			if (refreshResult == null) {
				throw new ItemNotFoundException(getResolvedWorkspace().getItemHandle());
			} else {
				log("SERVER:refreshWorkspaces() returns " + refreshResult.getWorkspace().getName());
			}
			return refreshResult;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Describes what the client already holds: the workspace state handle, the active state, and
	 * for each cached component its change history, configuration, lock, accept queue, current
	 * patch and divergence times. It is built while holding the monitor, so these values come from
	 * a single snapshot. refresh later uses the same summaries to judge whether a reply is stale.
	 */
	protected WorkspaceRefreshParameter createRefreshParameter() {
		WorkspaceRefreshParameter parm = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
		parm.setContributorState(workspaceManager.getRefreshParameter());
		synchronized (lock) {
			IWorkspace resolvedWorkspace = getResolvedWorkspace();
			parm.setWorkspace((IWorkspaceHandle) resolvedWorkspace.getStateHandle());
			parm.setActiveState(activeState());
			for (Iterator it = getComponentsInfo().iterator(); it.hasNext();) {
				ICurrentComponentInfo info = (ICurrentComponentInfo) it.next();
				ComponentStateSummary state = ScmDtoFactory.eINSTANCE.createComponentStateSummary();
				state.setChangeHistoryState(((SyncTime) info.changeHistoryTime()).getValue());
				state.setComponent(info.getComponent());
				state.setConfigurationState(((SyncTime) info.configurationTime()).getValue());
				state.setLockState(((SyncTime) info.lockTime()).getValue());
				state.setAcceptQueueState(((SyncTime) info.pendingPortsTime()).getValue());
				state.setCurrentPatchState(((SyncTime) info.currentPortTime()).getValue());
				state.setDivergenceState(info.getDivergenceState());
				parm.getCurrentComponents().add(state);
			}
			return parm;
		}
	}

	/**
	 * Public entry point that rejects a null result and always uses replaceComponent false.
	 */
	public void refresh(WorkspaceRefreshResult data, WorkspaceRefreshParameter parm, IProgressMonitor progress)
			throws TeamRepositoryException {
		if (data == null) {
			throw new IllegalArgumentException();
		}
		refresh(data, parm, false, progress);
	}

	@Override
	protected void refresh(WorkspaceRefreshResult refreshResult, WorkspaceRefreshParameter parm,
			boolean replaceComponent, IProgressMonitor monitor) throws TeamRepositoryException {
		refresh(refreshResult, parm, replaceComponent, "", monitor); //$NON-NLS-1$
	}

    /**
     * Merges one server refresh result into the cached state. Components whose data is older than
     * the cache are collected as stale instead of applied. Events are derived by comparing
     * snapshots taken before the merge with the new maps: bases, locks, porting, added and removed
     * components, current change sets and newly active change sets. Everything from the merge to
     * publication runs between acquire() and release() and inside the lock monitor.
     */
    protected void refresh(
            final WorkspaceRefreshResult refreshResult,
            WorkspaceRefreshParameter parm,
            final boolean replaceComponent, String tag, final IProgressMonitor monitor) throws TeamRepositoryException {
        // The result must belong to this workspace by item id; otherwise IllegalArgumentException
        // is thrown before any state changes.
        if (!refreshResult.getWorkspace().sameItemId(workspaceHandle)) {
            throw new IllegalArgumentException();
        }
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() +  " refresh(WRR,bool) begins " + tag);
        log("WorkspaceConnection.refresh() - " + getName() + " - " + (isLightweight ? "lightweight" : "complete"));
        SubMonitor sm = SubMonitor.convert(monitor, 100);
        // Contributor-level state is merged through the workspace manager first, using half of the
        // progress, before acquire() is called.
        workspaceManager().refresh(refreshResult.getContributorState(), sm.newChild(50));
        acquire();
        try {
            synchronized (lock) {
                Workspace workspaceFromServer = (Workspace) refreshResult.getWorkspace();
                List<ComponentInfo> componentList = refreshResult.getComponents();
                // Snapshots for event detection: the previous bases, the previous components by id
                // and the previously active change sets.
                Map<IComponentHandle, IBaselineHandle> previousBases = getBases();
                Map<UUID, IComponentHandle> previousComponents = new HashMap<UUID, IComponentHandle>();
                for (Iterator<ClientCurrentComponentInfo> j = cachedComponents.values().iterator(); j.hasNext();) {
                    ClientCurrentComponentInfo i = j.next();
                    previousComponents.put(i.getComponent().getItemId(), i.getComponent());
                }
                Map<UUID, IChangeSetHandle> beforeActive = ConfigUtil.tableForItems(changeSetCache.getActiveChangeSets());
                // newBases starts as the previous bases, ordered by item id, so components without
                // a new basis in this result keep their old one.
                Map<IComponentHandle, IBaselineHandle> newBases = new TreeMap<IComponentHandle, IBaselineHandle>(ItemUtil.itemIdComparator);
                newBases.putAll(previousBases);
                // componentMap is the working copy that gets published. oldcomponentMap keeps the
                // pre-refresh infos for the staleness checks later on.
                Map<UUID, ClientCurrentComponentInfo> componentMap = new HashMap<UUID, ClientCurrentComponentInfo>(cachedComponents);
                Map<UUID, ClientCurrentComponentInfo> oldcomponentMap = new HashMap<UUID, ClientCurrentComponentInfo>(cachedComponents);
                // Working copies of the inaccessible components and current patches, published at
                // the end like componentMap.
                Map<UUID, IComponentHandle> newInaccessibleComponents = new HashMap<UUID, IComponentHandle>(inaccessibleComponents);
                Map<UUID, ICurrentPatch> newCurrentPorts = new HashMap<UUID, ICurrentPatch>(currentPorts);
                Iterator<ComponentInfo> iter = componentList.iterator();
                Map<UUID, IComponentHandle> newComponents = new HashMap<UUID, IComponentHandle>();
                Map<IComponentHandle, IChangeSetHandle> currentChangeSets = new TreeMap<IComponentHandle, IChangeSetHandle>(ItemUtil.itemIdComparator);
                // Component ids whose data in this result must not be applied; handed to the
                // change set cache and used to filter active change sets.
                Set<UUID> staleComponents = new HashSet<UUID>();
                boolean locksChanged = false;
                Set<UUID> componentsWithPendingPortsChanges = new HashSet<UUID>();
                Set<UUID> componentsWithCurrentPortChanges = new HashSet<UUID>();
                while (iter.hasNext()) {
                    ComponentInfo entry = iter.next();
                    // vTime is the cached workspace time. If it is later than the workspace time
                    // in this result, every component entry is treated as stale and skipped.
                    if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) > 0) {
                        staleComponents.add(entry.getComponent().getItemId());
                        continue;
                    }
                    // ci is the cached info before the merge; null means the component is new to
                    // this connection.
                    ClientCurrentComponentInfo ci = cachedComponents.get(entry.getComponent().getItemId());
                    if (ci != null) {
                        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - component "
                                + entry.getComponent().getItemId().getUuidValue()
                                + " has local chTime=" + ci.changeHistoryTime().toString()
                                + " and supplied chTime=" + entry.getChangeHistoryState() + tag);
                    } else {
                        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - component "
                                + entry.getComponent().getItemId().getUuidValue()
                                + " has supplied chTime=" + entry.getChangeHistoryState() + tag);
                    }
                    // A component that was not cached before counts as a lock change, and its
                    // current patch is taken from the result if it has one.
                    if (ci == null) {
                        locksChanged = true;
                        ICurrentPatch port = refreshResult.getCurrentPatch(entry.getComponent());
                        if (port != null) {
                            newCurrentPorts.put(entry.getComponent().getItemId(), port);
                        }
                    } else {
                        // When the result's workspace time is newer than the cache, locks are
                        // treated as changed without comparing per-component lock times.
                        if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) < 0) {
                            locksChanged = true;
                        } else {
                            long previousLockTime = ((SyncTime)ci.lockTime()).getValue();
                            long currentLockTime = entry.getLockState();
                            long previousCHTime = ((SyncTime)ci.changeHistoryTime()).getValue();
                            long currentCHTime = entry.getChangeHistoryState();
                            // If the cached change history time is later than the result's, the
                            // entry is stale unless the request itself carried the cached time.
                            // Example: cached 10 and result 8. With a request summary of 10 the
                            // entry is applied; with 7, or with no summary for the component, it
                            // is skipped as stale.
                            if (compareTimes(previousCHTime, currentCHTime) > 0) {
                                // new change history time is before cached, so it is stale
                                boolean stale = true;
                                // The labelled block lets the search stop at the first summary for
                                // the component, and it is skipped entirely when there is no
                                // request parameter.
                                findStale: if (parm != null) {
                                    UUID cmpId = entry.getComponent().getItemId();
                                    for (ComponentStateSummary summary : parm.getCurrentComponents()) {
                                        UUID componentId = summary.getComponent().getItemId();
                                        if (componentId.equals(cmpId)) {
                                            if (summary.getChangeHistoryState() == previousCHTime) {
                                                // the request already carried the cached chtime, so it is not stale
                                                stale = false;
                                            }
                                            break findStale; // once we find the match we are done looking
                                        }
                                    }
                                }
                                if (stale) {
                                    staleComponents.add(entry.getComponent().getItemId());
                                    continue;
                                }
                            }
                            // Locks count as changed when any component's lock time moved forward.
                            locksChanged |= compareTimes(previousLockTime, currentLockTime) < 0;

                            // A newer accept queue time only flags the component for the porting
                            // event; the queue itself is not fetched here.
                            if(compareTimes(((SyncTime)ci.pendingPortsTime()).getValue(), entry.getAcceptQueueState()) < 0) {
                                componentsWithPendingPortsChanges.add(entry.getComponent().getItemId());
                            }
                            // A newer current patch time replaces the cached patch with the one in
                            // the result, or removes it when the result has none.
                            if(compareTimes(((SyncTime)ci.currentPortTime()).getValue(), entry.getCurrentPatchState()) < 0) {
                                componentsWithCurrentPortChanges.add(entry.getComponent().getItemId());
                                ICurrentPatch port = refreshResult.getCurrentPatch(entry.getComponent());
                                if (port != null) {
                                    newCurrentPorts.put(entry.getComponent().getItemId(), port);
                                } else {
                                    newCurrentPorts.remove(entry.getComponent().getItemId());
                                }
                            }
                        }
                    }
                    // if now reachable, remove from inaccessible list
                    newInaccessibleComponents.remove(entry.getComponent().getItemId());
                    // Every applied entry replaces the cached info in the working copy. A
                    // ConflictUpdate event is sent for the component whenever its conflict map
                    // differs from before, which includes a new component that has conflicts.
                    ClientCurrentComponentInfo newInfo = new ClientCurrentComponentInfo(entry);
                    componentMap.put(entry.getComponent().getItemId(), newInfo);
                    Map<UUID, ClientCurrentComponentInfo.ConflictInfo> currentConflicts = newInfo.getConflicts();
                    Map<UUID, ClientCurrentComponentInfo.ConflictInfo> previousConflicts = (ci == null) ? Collections.EMPTY_MAP : ci.getConflicts();
                    if (!previousConflicts.equals(currentConflicts)) {
                        sendEvent("com.ibm.team.scm.ConflictUpdate", Collections.EMPTY_LIST, entry.getComponent());
                    }
                    newComponents.put(entry.getComponent().getItemId(), entry.getComponent());
                    // A null basis leaves the previous basis in newBases.
                    if (entry.getBasis() != null) {
                        newBases.put(entry.getComponent(), entry.getBasis());
                    }
                    // An event is sent when the current change set was set and is now unset, or
                    // when it changed to a different item. A null current is recorded as
                    // ChangeSetClientCache.CURRENT_UNSET.
                    IChangeSetHandle current = entry.getCurrentChangeSet();
                    IChangeSetHandle oldCurrent = changeSetCache.getCurrentChangeSet(entry.getComponent());
                    if ((current == null && oldCurrent != null)
                            || (current != null && !current.sameItemId(oldCurrent))) {
                        sendCurrentChangeSetEvent(current, oldCurrent, entry.getComponent());
                    }
                    currentChangeSets.put(entry.getComponent(), (current == null) ? ChangeSetClientCache.CURRENT_UNSET : current);
                }
                // Removed components are processed only when the result's workspace time is newer
                // than the cache. Each is dropped from all working maps; if it had a current
                // change set, a clearing event is sent.
                if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) < 0) {
                    for (Iterator<IComponentHandle> i = refreshResult.getRemovedComponents().iterator(); i.hasNext();) {
                        IComponentHandle deleted = i.next();
                        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - component "
                                + deleted.getItemId().getUuidValue() + " is removed." + tag);
                        //Component was removed
                        UUID componentId = deleted.getItemId();
                        componentMap.remove(componentId);
                        IChangeSetHandle oldCurrent = changeSetCache.getCurrentChangeSet(deleted);
                        if (oldCurrent != null) {
                            sendCurrentChangeSetEvent(null, oldCurrent, deleted);
                        }
                        currentChangeSets.put(deleted, ChangeSetClientCache.CURRENT_UNSET);
                        newBases.remove(deleted);
                        newInaccessibleComponents.remove(componentId);
                        newCurrentPorts.remove(componentId);
                    }

                    // remove inaccessible components if they are removed from the stream
                    for (Iterator<IComponentHandle> i = refreshResult.getUnreachableComponentsRemoved().iterator(); i.hasNext();) {
                        IComponentHandle removed = i.next();
                        newInaccessibleComponents.remove(removed.getItemId());
                    }

                }
                // Newly unreachable components are processed when the result is not older than the
                // cache. They leave the component map and bases and move into the inaccessible
                // map.
                if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) <= 0) {
                    for (Iterator<IComponentHandle> i = refreshResult.getNewUnreachableComponents().iterator(); i.hasNext();) {
                        IComponentHandle deleted = i.next();
                        //Component became unreachable
                        UUID componentId = deleted.getItemId();
                        componentMap.remove(componentId);
                        IChangeSetHandle oldCurrent = changeSetCache.getCurrentChangeSet(deleted);
                        if (oldCurrent != null) {
                            sendCurrentChangeSetEvent(null, oldCurrent, deleted);
                        }
                        currentChangeSets.put(deleted, ChangeSetClientCache.CURRENT_UNSET);
                        newBases.remove(deleted);
                        newInaccessibleComponents.put(componentId, deleted);
                    }
                }
                // The bases event is sent when the set of basis ids changed, or unconditionally
                // when replaceComponent is true.
                Set<UUID> newBasesIds = ConfigUtil.getItemIds(newBases.values());
                Set<UUID> prevBasesIds = ConfigUtil.getItemIds(previousBases.values());
                if (replaceComponent || !newBasesIds.equals(prevBasesIds)) {
                    sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "bases", previousBases, newBases);
                }
                // A lock change sends both a property change event and a queued StreamsLocked lock
                // event.
                if (locksChanged) {
                    sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "stream locks", null, null);
                    queue(new
LockEvent(this, "com.ibm.team.scm.LockEvent.StreamsLocked"));
                }
                // One porting event covers every component whose current patch or accept queue
                // moved forward.
                if(!componentsWithCurrentPortChanges.isEmpty() || !componentsWithPendingPortsChanges.isEmpty()) {
                    sendPortingUpdateEvent(componentsWithCurrentPortChanges, componentsWithPendingPortsChanges);
                }
                // Once the id sets differ, newComponents is reduced to the added components and
                // previousComponents to the removed ones. Example: before {A, B}, after {B, C}.
                // That gives a PropertyAdd event carrying C and a PropertyRemove event carrying A;
                // two or more on either side use the Many event type with a collection.
                if (!previousComponents.keySet().equals(componentMap.keySet())) {
                    newComponents.keySet().removeAll(previousComponents.keySet());
                    previousComponents.keySet().removeAll(componentMap.keySet());
                    if (!newComponents.isEmpty()) {
                        String eventType = "com.ibm.team.repository.PropertyAddMany";
                        Object value = newComponents.values();

                        if (newComponents.size() == 1) {
                            eventType = "com.ibm.team.repository.PropertyAdd";
                            value = newComponents.values().iterator().next();
                        }
                        if (eventType == "com.ibm.team.repository.PropertyAdd") {
                            log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                                    + " refresh(WRR,bool) - newComponent added " + tag);
                        } else {
                            log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                                    + " refresh(WRR,bool) - newComponents added " + tag);
                        }
                        sendPropertyChangeEvent(eventType, "components", null, value);
                    }
                    if (!previousComponents.isEmpty()) {
                        String eventType = "com.ibm.team.repository.PropertyRemoveMany";
                        Object value = previousComponents.values();
                        if (previousComponents.size() == 1) {
                            eventType = "com.ibm.team.repository.PropertyRemove";
                            value = previousComponents.values().iterator().next();
                        }
                        if (eventType == "com.ibm.team.repository.PropertyRemove") {
                            log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                                    + " refresh(WRR,bool) - component removed" + tag);
                        } else {
                            log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                                    + " refresh(WRR,bool) - components removed" + tag);
                        }
                        sendPropertyChangeEvent(eventType, "components", value, null);
                    }
                }
                // Mark components as stale if necessary
                if (parm != null && !parm.getCurrentComponents().isEmpty()) {
                    // check the passed parameters against the cached change history times
                    for (ComponentStateSummary summary : parm.getCurrentComponents()) {
                        // An identical info object before and after means this refresh did not
                        // replace the entry. Then the component is stale if the request's change
                        // history time is older than the cached one, or if the component is
                        // missing from both maps. Example: request 5, cache 9, so stale.
                        UUID componentId = summary.getComponent().getItemId();
                        ClientCurrentComponentInfo newInfo = componentMap.get(componentId);  // new component data
                        ClientCurrentComponentInfo oldInfo =
                                oldcomponentMap.get(componentId);  // pre-refresh component data
                        if (newInfo == oldInfo) {
                            // The cached state was not updated by this refresh
                            if (newInfo != null) {
                                // stale if the change history time sent in the request is older than the cached one
                                if (compareTimes(summary.getChangeHistoryState(), ((SyncTime) newInfo.changeHistoryTime()).getValue()) < 0) {
                                    staleComponents.add(componentId);
                                }
                            } else {
                                staleComponents.add(componentId);
                            }
                        }
                    }
                } else {
                    // check for stale changes simply by looking at our updated component values
                    Set<UUID> possibleStales = new HashSet<UUID>(oldcomponentMap.keySet());
                    // Without request summaries, every previously cached component starts as
                    // possibly stale. It is cleared only when the result advanced its change
                    // history time; a result with an equal time still leaves it stale.
                    for (ComponentInfo info : componentList) {
                        UUID id = info.getComponent().getItemId();
                        if (possibleStales.contains(id)) {
                            ClientCurrentComponentInfo oldInfo = oldcomponentMap.get(id);
                            if (compareTimes(info.getChangeHistoryState(), ((SyncTime) oldInfo.changeHistoryTime()).getValue()) > 0) {
                                possibleStales.remove(info.getComponent().getItemId());
                            }
                        }
                    }
                    // Components removed in this refresh (previousComponents now holds only those)
                    // are not marked stale.
                    if (!previousComponents.keySet().equals(componentMap.keySet())) {
                        possibleStales.removeAll(previousComponents.keySet());
                    }
                    staleComponents.addAll(possibleStales);
                }
                oldcomponentMap = null;
                // The change set cache receives the new current change sets and the stale set,
                // with half of the progress.
                changeSetCache.updateCaches(
                        refreshResult,
                        parm,
                        currentChangeSets,
                        staleComponents,
                        teamRepository().itemManager(),
                        this,
                        sm.newChild(50));
                // The working maps are published as unmodifiable views. Readers holding the
                // monitor never see a half-built state, and the maps cannot be changed through
                // these views.
                cachedComponents = Collections.unmodifiableMap(componentMap);
                inaccessibleComponents = Collections.unmodifiableMap(newInaccessibleComponents);
                currentPorts = Collections.unmodifiableMap(newCurrentPorts);
                // The flow table, vTime and the item manager's workspace item move forward only
                // when the result's workspace is newer. The flow table event is sent only when the
                // new table differs from the old one.
                if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) < 0) {
                    List flows = workspaceFromServer.getFlows();
                    CurrentFlows currentFlows = workspaceFromServer.getCurrentFlows();
                    Map<UUID, CurrentFlows> currentComponentFlows = new HashMap<UUID, CurrentFlows>();
                    for (ComponentFlow e : workspaceFromServer.getCurrentComponentFlows()) {
                        currentComponentFlows.put(e.getComponent().getItemId(), e.getCurrentFlows());
                    }
                    IFlowTable newFlowTable = new FlowTable( (FlowEntry[]) flows.toArray(new FlowEntry[flows.size()]),
                            currentFlows, currentComponentFlows);
                    if (!newFlowTable.equals(flowTable)) {
                        sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "flow table", flowTable,
                            newFlowTable);
                    }
                    flowTable = newFlowTable;
                    vTime = new SyncTime(workspaceFromServer.getTime());
                    teamRepository().itemManager().applyItemUpdates(Collections.singletonList(workspaceFromServer));
                }

                // One CreateChangeSet event per newly active change set. Change sets that stopped
                // being active produce no event here.
                Map<UUID, IChangeSetHandle> afterActive = ConfigUtil.tableForItems(changeSetCache.getActiveChangeSets());
                if (!afterActive.keySet().equals(beforeActive.keySet())) {
                    Map<UUID, IChangeSetHandle> added = new HashMap<UUID, IChangeSetHandle>(afterActive);
                    added.keySet().removeAll(beforeActive.keySet());
                    if (!added.isEmpty()) {
                        for (IChangeSetHandle cs : added.values()) {
                            sendEvent("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet",
                                    Collections.singletonList(cs), changeSetCache.getComponent(cs));
                        }
                    }
                }

                // Active change sets from stale components are left out, so the item manager does
                // not take states the cache just rejected.
                List<IChangeSet> valid = new ArrayList<IChangeSet>(refreshResult.getActiveChangeSets().size());
                for (IChangeSet cs : refreshResult.getActiveChangeSets()) {
                    if (!staleComponents.contains(cs.getComponent().getItemId())) {
                        valid.add(cs);
                    }
                }
                if (!valid.isEmpty()) {
                    log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                            + " refresh(WRR,bool) - refreshing " + valid.size() + " active change sets " + tag);
                    for (IChangeSet cs : valid) {
                        log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                                + " refresh(WRR,bool) - refreshing change set "
                                + cs.getItemId().getUuidValue() + " to stateId " + cs.getStateId().getUuidValue() + " " + tag);
                    }
                    teamRepository().itemManager().applyItemUpdates(valid);
                    log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                            + " refresh(WRR,bool) - refreshing " + valid.size() + " active change sets " + tag);
                }

                // The consumed parts of the result are cleared once it has been fully merged.
                clearRefreshResult(refreshResult);
            }
        } finally {
            release();
        }
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) ends " + tag);
    }


    /**
     * Applies a bare Workspace item, as returned by property and owner updates. Nothing happens
     * unless its time is newer than vTime; otherwise the item, vTime and the flow table are
     * updated, with an event if the table changed.
     */
    @Override
    protected void refreshWorkspace(Workspace w) {
        acquire();
        try {
            synchronized (lock) {
                if (compareTimes(vTime.getValue(), w.getTime()) < 0) {
                    List flows = w.getFlows();
                    CurrentFlows currentFlows = w.getCurrentFlows();
                    Map<UUID, CurrentFlows> currentComponentFlows = new HashMap<UUID, CurrentFlows>();
                    for (ComponentFlow e : w.getCurrentComponentFlows()) {
                        currentComponentFlows.put(e.getComponent().getItemId(), e.getCurrentFlows());
                    }
                    teamRepository().itemManager().applyItemUpdates(Collections.singletonList(w));
                    vTime = new SyncTime(w.getTime());
                    FlowTable newFlowTable = new FlowTable( (FlowEntry[]) flows.toArray(new FlowEntry[flows.size()]),
                            currentFlows, currentComponentFlows);
                    if (!newFlowTable.equals(flowTable)) {
                        sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "flow table", flowTable,
                            newFlowTable);
                    }
                    flowTable = newFlowTable;
                }
            }
        } finally {
            release();
        }
    }

    /**
     * Clean the refresh result after its use.
     */
    protected void clearRefreshResult(WorkspaceRefreshResult refreshResult) {
        // Unsets every part of the result that refresh has consumed, including the workspace and
        // component lists; protected, so subclasses can change what is cleared.
        refreshResult.unsetActiveChangeSets();
        refreshResult.unsetContributorState();
        refreshResult.unsetActiveRemoved();
        refreshResult.unsetWorkspaceItemId();
        refreshResult.unsetWorkspace();

        refreshResult.unsetComponents();
    }

    /**
     * Delegates with no synchronization info.
     */
    @Override
    public IUpdateReport accept(int flags, IWorkspaceConnection acceptSource, IChangeHistorySyncReport syncReport,
            List baselines, List incomingChangeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        return accept(flags, acceptSource, syncReport, baselines, incomingChangeSets, null, monitor);
    }

    // When only baselines are accepted from a source workspace, an N-way conflict is reported
    // as a history reordering in the affected component.
    private void checkForHistoryReorderingForAccept(IWorkspaceConnection sourceWorkspace,
            List baselines, ChangeSetHandle[] incomingChangeSets, IProgressMonitor monitor,
            NWayConflictUnsupportedException nwcue) throws TeamRepositoryException {
        // Turns an N-way conflict into HistoryReorderingCausesNWayConflictException only when
        // baselines alone, with no change sets, are accepted from a known source and the exception
        // names a component. In every other case it returns and the caller rethrows the original
        // exception. The component is fetched only to put its name in the message.
        if (sourceWorkspace == null)
            return;
        if (baselines.isEmpty())
            return;
        if (incomingChangeSets.length != 0)
            return;
        SubMonitor progress = SubMonitor.convert(monitor, 5);
        if (nwcue.getInfo() == null)
            return;
        IComponentHandle component = nwcue.getInfo().getComponent();
        IComponent componentContents = (IComponent) teamRepository().itemManager().fetchCompleteItem(component, 0, progress);
        String componentName = componentContents.getName();
        HistoryReorderingCausesNWayConflictException rr = new HistoryReorderingCausesNWayConflictException(NLS.bind(Messages.WorkspaceConnection_7, componentName));
        rr.setData(component);
        throw rr;
    }

    /**
     * The sync report must have been computed between this workspace (its local side) and
     * acceptSource (its remote side). Requested change sets are checked against the report's
     * incoming list and, by default, reordered to the report's order.
     */
    IUpdateReport accept(int flags, IWorkspaceConnection acceptSource, IChangeHistorySyncReport syncReport,
            List baselines, List incomingChangeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Flag bit 1 means preflight: no lock, no refresh and no events, only the server's report.
        boolean isPreflight = (flags & 1) != 0;

        if (syncReport == null)
            throw new IllegalArgumentException();
        if (baselines == null)
            throw new IllegalArgumentException();
        if (incomingChangeSets == null)
            throw new IllegalArgumentException();
        for (Iterator it = baselines.iterator(); it.hasNext();) {
            Object b = it.next();
            // Elements must be the BaselineHandle and ChangeSetHandle implementation classes,
            // since they are later copied into arrays of those types.
            if (b == null || !(b instanceof BaselineHandle))
                throw new IllegalArgumentException();
        }
        for (Iterator it = incomingChangeSets.iterator(); it.hasNext();) {
            Object cs = it.next();
            if (cs == null || !(cs instanceof ChangeSetHandle))
                throw new IllegalArgumentException();
        }

        IWorkspaceHandle remoteWorkspaceHandle = checkedGetRemote(syncReport, acceptSource);

        IWorkspaceHandle handle = getWorkspaceHandle();
        SubMonitor sm = SubMonitor.convert(monitor, 100);
        checkLocal(syncReport, handle, sm.newChild(5));

        // checkAgainstReport returns the requested change sets in report order and throws if any
        // of them is not incoming.
        List checkedIncomingCsHandleList = checkAgainstReport(syncReport, true, incomingChangeSets, teamRepository());
        // Flag bit 0x10 keeps the caller's order instead of the report's; the membership check
        // above has already run either way.
        boolean doNotReorder = (flags & 0x10) != 0;
        if (doNotReorder) {
            checkedIncomingCsHandleList = incomingChangeSets;
        }
        // Flag validity is checked only after the report checks, so an invalid flag value still
        // costs those checks.
        if (!AcceptFlags.isValid(flags))
            throw new IllegalArgumentException();
        ContextLock lock = null;
        if (!isPreflight) {
            lock = new ContextLock();
            // lockRemote is false: only this workspace's components are locked, even though the
            // source's components are resolved too.
            addToLock(lock, (ChangeHistorySyncReport) syncReport, baselines, checkedIncomingCsHandleList, false, sm.newChild(4));
            lock.acquire(sm.newChild(1));
            if (!isPreflight)
                log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " acceptCombined() begins");
        }
        else
            sm.setWorkRemaining(90);

        try {
            validate();
            ChangeSetHandle[] checkedIncomingCsHandles = (ChangeSetHandle[]) checkedIncomingCsHandleList.toArray(new ChangeSetHandle[checkedIncomingCsHandleList.size()]);
            IScmService service = getScmServiceForUpdate();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException authEx = null;
            WorkspaceUpdateReportResult result;
            // Retry with a fresh remote descriptor when the auth token is rejected; give up if the token did not change
            for (;;) {
                // Example: on the first pass there is no previous descriptor. If the server
                // rejects the token, the descriptor is reset and the exception is kept. On the
                // next pass a descriptor whose token is unchanged ends the loop by throwing the
                // kept exception, while a changed token is tried again.
                RemoteRepoDescriptor newDescriptor = extractRemoteDescriptor(acceptSource,
                        sm.newChild(5));

                if (remoteDescriptor != null
                        && newDescriptor.getAuthToken().getTruth().equals(
                                remoteDescriptor.getAuthToken().getTruth()))
                {
                    throw authEx;
                }
                remoteDescriptor = newDescriptor;
                try
                {
                    result = service.acceptCombined(handle, flags, remoteWorkspaceHandle,
                        remoteDescriptor, (BaselineHandle[]) baselines.toArray(new BaselineHandle[baselines.size()]), (ChangeSetHandle[]) checkedIncomingCsHandles,
                        deltaParameter, getSyncTimes(syncInfo), monitorFor(sm));
                    break;
                }
                catch (InvalidAuthenticationTokenException e)
                {
                    // A null descriptor has no token that could be refreshed, so the exception is
                    // rethrown at once.
                    if (remoteDescriptor == null)
                        throw e;
                    resetRemoteDescriptor(acceptSource);
                    authEx = e;
                    sm.setWorkRemaining(90);
                }
                catch (NWayConflictUnsupportedException nwcue)
                {
                    // checkForHistoryReorderingForAccept either throws a more specific exception
                    // or returns, and then the original conflict is rethrown.
                    checkForHistoryReorderingForAccept(acceptSource, baselines, checkedIncomingCsHandles, sm, nwcue);
                    throw nwcue;
                }    
            }
            IUpdateReport updateReport = result.getReport();
            sm.worked(75);
            
            // Non-preflight results are merged, then the report event and the AcceptCombined event
            // with copies of the baseline and change set lists are sent.
            if (!isPreflight) {
                acquire();
                try {
                    refresh(result.getRefreshResult(), deltaParameter, false, sm.newChild(5));
                    sendEvent(updateReport, sm.newChild(5));
                    sendEvent("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", new ArrayList(baselines), new ArrayList(incomingChangeSets)); //$NON-NLS-1$
                }
                finally {
                    release();
                }
            }
            if (!isPreflight)
                log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " acceptCombined() ends");
            return updateReport;
        }
        catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        }
        finally {
            // lock was created only for non-preflight calls.
            if (!isPreflight)
                lock.release();
            sm.done();
        }
    }

    @Override
    public IUpdateReport accept(int flags, List incomingChangeSets,
            ITeamRepository optionalTeamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        return accept(flags, incomingChangeSets, optionalTeamRepository, null, monitor);
    }

    /**
     * Accepts change sets directly, without a sync report. A remote descriptor is built only when
     * optionalTeamRepository is a different repository (compared by id). Otherwise the descriptor
     * stays null and an auth failure is rethrown at once.
     */
    IUpdateReport accept(int flags, List incomingChangeSets,
            ITeamRepository optionalTeamRepository, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        boolean isPreflight = (flags & 1) != 0;
        
        if (incomingChangeSets == null)
            throw new IllegalArgumentException();

        if (!AcceptFlags.isValid(flags))
            throw new IllegalArgumentException();

        // Duplicates and non-change-set elements are rejected before any lock is taken.
        checkForDuplicates(incomingChangeSets);

        SubMonitor sm = SubMonitor.convert(monitor, 100);
        ContextLock lock = null;
        if (!isPreflight) {
            lock = new ContextLock(); // for preflight, avoid locking problems
            // Change sets from another repository are resolved for locking against that
            // repository.
            addToLock(lock, incomingChangeSets, optionalTeamRepository == null ? teamRepository() : optionalTeamRepository, sm
                    .newChild(9));
            lock.acquire(sm.newChild(1));
            if (!isPreflight)
                log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " accept() begins");
        }
        else
            sm.setWorkRemaining(90);
        try {
            validate();
            IScmService service = getScmServiceForUpdate();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException authEx = null;
            WorkspaceUpdateReportResult result;
            for (;;) {
                if (optionalTeamRepository != null
                        && !optionalTeamRepository.getId().equals(teamRepository().getId())) {
                    RemoteRepoDescriptor newDescriptor = RemoteRepoDescriptorUtils.getRemoteDescriptor(
                            optionalTeamRepository, sm.newChild(5));
                    if (remoteDescriptor != null
                            && newDescriptor.getAuthToken().getTruth().equals(
                                    remoteDescriptor.getAuthToken().getTruth())) {
                        throw authEx;
                    }
                    remoteDescriptor = newDescriptor;
                }
                try
                {
                    result = service.accept(getWorkspaceHandle(), flags,
                        (ChangeSetHandle[]) incomingChangeSets.toArray(new ChangeSetHandle[incomingChangeSets.size()]), remoteDescriptor,
                        deltaParameter, getSyncTimes(syncInfo), monitorFor(sm));
                    break;
                }
                catch (InvalidAuthenticationTokenException e)
                {
                    if (remoteDescriptor == null)
                        throw e;
                    RemoteRepoDescriptorUtils.resetRemoteDescriptor(optionalTeamRepository);
                    authEx = e;
                    sm.setWorkRemaining(90);
                }
            }
            IUpdateReport report = result.getReport();
            sm.worked(75);

            if (!isPreflight) {
                acquire();
                try {
                    refresh(result.getRefreshResult(), deltaParameter, false, sm.newChild(5));
                    sendEvent(report, sm.newChild(5));
                    sendEvent("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", new ArrayList(incomingChangeSets)); //$NON-NLS-1$
                }
                finally {
                    release();
                }
            }
            if (!isPreflight)
                log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " accept() ends");
            sm.done();
            return report;
        }
        catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        }
        finally {
            if (!isPreflight)
                lock.release();
            
        }
    }

    @Override
    public IUpdateReport resume(int flags, List<IChangeSetHandle> incomingChangeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        return resume(flags, incomingChangeSets, null, monitor);
    }

    /**
     * Resumes suspended change sets, with the same preflight, lock and refresh handling as accept
     * but without any remote repository. Listeners receive the AcceptChangeSets event type.
     */
    IUpdateReport resume(int flags, List<IChangeSetHandle> incomingChangeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        boolean isPreflight = (flags & 1) != 0;
        if (incomingChangeSets == null)
            throw new IllegalArgumentException();
        if (!AcceptFlags.isValid(flags))
            throw new IllegalArgumentException();
        checkForDuplicates(incomingChangeSets);

        SubMonitor sm = SubMonitor.convert(monitor, 100);
        ContextLock lock = null;
        if (!isPreflight) {
            // for preflight, avoid locking problems
            lock = new ContextLock();
            addToLock(lock, incomingChangeSets, teamRepository(), sm.newChild(5));
            lock.acquire(sm.newChild(1));
            if (!isPreflight)
                log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " resume() begins");
        }

        // The lock steps use 6 ticks; resetting to 95 gives both the preflight and the real path
        // the same budget.
        sm.setWorkRemaining(95);
        try {
            validate();
            IScmService service = getScmServiceForUpdate();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceUpdateReportResult result = service.resume(getWorkspaceHandle(), flags,
                    (ChangeSetHandle[]) incomingChangeSets.toArray(new ChangeSetHandle[incomingChangeSets.size()]), deltaParameter, getSyncTimes(syncInfo), monitorFor(sm));
            IUpdateReport report = result.getReport();
            sm.worked(85);

            if (!isPreflight) {
                acquire();
                try {
                    refresh(result.getRefreshResult(), deltaParameter, false, sm.newChild(5));
                    sendEvent(report, sm.newChild(5));
                    sendEvent("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", new ArrayList(incomingChangeSets)); //$NON-NLS-1$
                }
                finally {
                    release();
                }
            }
            if (!isPreflight)
                log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " resume() ends");
            return report;
        }
        catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        }
        finally {
            if (!isPreflight)
                lock.release();
            sm.done();
        }
    }

    /**
     * Delivers with no synchronization info and no precondition.
     */
    @Override
    public List<IComponentLockReport> deliver(IWorkspaceConnection destinationWorkspace,
            IChangeHistorySyncReport syncReport, List baselines, List outgoingChangeSets, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return deliver(destinationWorkspace, syncReport, baselines, outgoingChangeSets, null, null, monitor);
    }
	/**
	 * Holds a working copy to save and its optional external links; processConfigOp reads both
	 * fields directly. getItemHandle returns the item itself, because an IVersionable is also its
	 * own handle. externalLinks is null when save(item) is used.
	 */
	private static class SaveOp implements ISaveOp {
		final IVersionable item;
		final Collection<ExternalLinkEntry> externalLinks;

		SaveOp(IVersionable item, Collection<? extends ExternalLinkEntry> externalLinks) {
			this.item = item;
			this.externalLinks = (Collection<ExternalLinkEntry>) externalLinks;
		}

		@Override
		public IVersionable getItem() {
			return item;
		}

		@Override
		public IVersionableHandle getItemHandle() {
			return item;
		}

		@Override
		public Collection<ExternalLinkEntry> getExternalLinks() {
			return externalLinks;
		}
	}

    /**
     * Runs a delivery as an advisable operation of the target's repository, so the target's
     * process configuration can inspect it. The operation's block calls runDeliver with a runnable
     * that performs the server call through the target connection's service. result is filled by
     * runDeliver with lock reports and returned after processExec.
     */
    List<IComponentLockReport> deliver(IWorkspaceConnection remoteWorkspaceConnection, final IChangeHistorySyncReport syncReport,
	    final List baselines, final List outgoingChangeSets, ISynchronizationInfo syncInfo,
	    final IWorkspaceOperationRunnable preConditionRunnable, IProgressMonitor m) throws TeamRepositoryException {
	SubMonitor progress = SubMonitor.convert(m, 100);

	if (syncReport == null)
	    throw new IllegalArgumentException();
	if (baselines == null)
	    throw new IllegalArgumentException();
	if (outgoingChangeSets == null)
	    throw new IllegalArgumentException();

	// The report's local side must be this workspace and its remote side the destination
	// connection.
	checkLocal(syncReport, getWorkspaceHandle(), progress.newChild(1));
	checkedGetRemote(syncReport, remoteWorkspaceConnection);

	// The destination must be a WorkspaceConnection; its workspace manager supplies the service
	// that performs the deliver.
	final WorkspaceConnection remoteConnection = (WorkspaceConnection) remoteWorkspaceConnection;
	final IScmService service = remoteConnection.workspaceManager.getServerConfigurationService();

	// use the process configuration of the target workspace to obtain the actual operation
	DeliverOperationData deliverData = new DeliverOperationData(new ProcessUtils.ClientProcessProxy(teamRepository()),
		getResolvedWorkspace(), remoteConnection.getResolvedWorkspace(),
		baselines, outgoingChangeSets);
	final RunnableAdvisableOperation operation = new ClientAdvisableOperation(remoteConnection.teamRepository(),
		"com.ibm.team.scm.client.deliver", deliverData, remoteConnection.getResolvedWorkspace(), progress.newChild(4)); //$NON-NLS-1$
	operation.setIgnoredExceptions(false);
	// Lock reports are added by runDeliver while the operation runs, so the list must exist before
	// the block is set.
	final List<IComponentLockReport> result = new ArrayList<IComponentLockReport>();
	operation.setBlock(new RepositoryRunnable() {
	    public Object run(IProgressMonitor p) throws TeamRepositoryException {
		return runDeliver(new IWorkspaceDeliverRunnable() {

		    public IObjectsResponse deliver(final IWorkspaceConnection workspace,
			    final IWorkspaceConnection targetWorkspace, final IBaselineHandle[] baselines,
			    final IChangeSetHandle[] outgoingChangeSets, final IProgressMonitor monitor)
			    throws TeamRepositoryException {
			SubMonitor sm = SubMonitor.convert(monitor, 100);

			// run any pre-condition operations
			if (preConditionRunnable != null && operation.isBeingRerun()) {
			    // The precondition runs only when the advisable operation is being rerun, not on
			    // the first attempt.
			    preConditionRunnable.run(sm.newChild(5));
			}

			// if this is a remote delivery, we need to close changesets before performing the delivery operation
			boolean distributed = !targetWorkspace.sameRepository(workspace);
			// Example: delivering to another repository with change sets c1 (active) and c2
			// (closed) closes only c1 before the deliver.
			if (distributed && outgoingChangeSets.length > 0) {
			    List<IChangeSet> fullChangesets = workspace.teamRepository().itemManager().fetchCompleteItems(
				    Arrays.asList(outgoingChangeSets), 2, sm.newChild(5));
			    List<IChangeSetHandle> toClose = new ArrayList<IChangeSetHandle>();
			    for (IChangeSet cs : fullChangesets) {
				if (cs.isActive()) {
				    toClose.add((IChangeSetHandle) cs.getItemHandle());
				}
			    }
			    if (!toClose.isEmpty()) {
				workspace.closeChangeSets(toClose, sm.newChild(5));
			    }
			}

			// get the deliver!
			InvalidAuthenticationTokenException authEx = null;
			RemoteRepoDescriptor sourceRepoDescriptor = null;
			while (true) {
			    // Each pass resets the remaining work to 85 ticks, so retries do not use up the
			    // budget.
			    sm.setWorkRemaining(85);
			    // A source descriptor is needed only when source and target are in different
			    // repositories. In the same repository it stays null and an auth failure is
			    // rethrown at once.
			    if (!remoteConnection.sameRepository(WorkspaceConnection.this)) {
				RemoteRepoDescriptor newDesc = RemoteRepoDescriptorUtils.getRemoteDescriptor(
					WorkspaceConnection.this.teamRepository(), sm.newChild(5));
				if (sourceRepoDescriptor != null
					&& newDesc.getAuthToken().getTruth().equals(
					    sourceRepoDescriptor.getAuthToken().getTruth())) {
				    throw authEx;
				}
				sourceRepoDescriptor = newDesc;
			    }
			    try {
				// The operation configuration obtained through the advisable operation is added to
				// the source delta. The target's own delta parameter is sent as well, so the reply
				// can carry refresh results for both sides.
				WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
				// Add the operation configuration info from the delivery data
				// which was created using the process configuration of the target workspace.
				deltaParameter.setOpConfigInfo(operation.getOperationConfigurationInfo());
				WorkspaceRefreshParameter targetDeltaParameter = ((WorkspaceConnection) targetWorkspace)
					.getDeltaParameter();
				IObjectsResponse resp = service.deliverCombined((IWorkspaceHandle) workspace.getResolvedWorkspace()
					.getItemHandle(), sourceRepoDescriptor, (IWorkspaceHandle) targetWorkspace.getResolvedWorkspace()
					.getItemHandle(), baselines, outgoingChangeSets, deltaParameter,
					targetDeltaParameter, getSyncTimes(syncInfo), monitorFor(sm));
				sm.done();
				return resp;
			    } catch (InvalidAuthenticationTokenException e) {
				// The token retry matches accept's: reset, remember, and throw the remembered
				// exception if the next descriptor's token has not changed.
				if (sourceRepoDescriptor == null)
				    throw e;

				// if auth token was wrong force refresh
				RemoteRepoDescriptorUtils.resetRemoteDescriptor(WorkspaceConnection.this.teamRepository());
				authEx = e;
			    } catch (DeliveryIntroducesConflictsException e) {
				// A conflict may be turned into a more specific exception by
				// checkForHistoryReordering; otherwise the original is rethrown.
				checkForHistoryReordering(workspace, targetWorkspace, baselines, outgoingChangeSets, sm, e);
				throw e;
			    } catch (NWayConflictUnsupportedException e) {
				checkForHistoryReordering(workspace, targetWorkspace, baselines, outgoingChangeSets, sm, e);
				throw e;
			    }
			}
		    }

		    // For the component named by the exception, compares source with target again. With
		    // nothing incoming and every outgoing change delivered, it throws
		    // DeliveryRequiresHistoryReorderingException. With nothing incoming but only part of
		    // the outgoing changes delivered, it throws DeliveryIntroducesConflictsException,
		    // which wraps the cause and names the component. With incoming changes present it
		    // returns, and the caller rethrows the original.
		    private void checkForHistoryReordering(IWorkspaceConnection workspace,
			    IWorkspaceConnection targetWorkspace, IBaselineHandle[] baselines,
			    IChangeSetHandle[] outgoingChangeSets, SubMonitor sm, IItemInfoException cause)
			    throws TeamRepositoryException, DeliveryRequiresHistoryReorderingException {
			// look for particular cases related to history reordering: incoming changesets or incoming baselines
			// require prior workspace refresh to accept
			if (cause.getInfo() != null) {
			    IComponentHandle comp = cause.getInfo().getComponent();
			    // A fresh comparison with flag value 0 and no components listed.
			    IChangeHistorySyncReport sr = workspace.compareTo(targetWorkspace, 0, Collections.EMPTY_LIST, sm
				    .newChild(5));

			    boolean hasIncoming = hasIncoming(sr, comp);
			    boolean deliveringAllOutgoing = deliveringAllOutgoing(comp, sr, baselines, outgoingChangeSets, sm
				    .newChild(20));

			    if (!hasIncoming && deliveringAllOutgoing) {
				IComponent component = (IComponent) teamRepository().itemManager().fetchCompleteItem(comp,
					0, sm.newChild(4));
				String componentName = component.getName();

				DeliveryRequiresHistoryReorderingException drhre = new DeliveryRequiresHistoryReorderingException(
					NLS.bind(Messages.WorkspaceConnection_Requires_Reordering, componentName));
				drhre.setData(comp);
				throw drhre;
			    } else if (!hasIncoming && !deliveringAllOutgoing) {
				IComponent component = (IComponent) teamRepository().itemManager().fetchCompleteItem(comp,
					0, sm.newChild(4));
				String componentName = component.getName();
				throw new DeliveryIntroducesConflictsException(NLS.bind(
					Messages.WorkspaceConnection_TRY_DELIVER_ALL_OUTGOING, componentName), (TeamRepositoryException) cause);
			    }
			}
		    }

		    // True when the comparison has any incoming change set for the component.
		    private boolean hasIncoming(IChangeHistorySyncReport sr, IComponentHandle comp) {
			return !sr.incomingChangeSets(comp).isEmpty();
		    }

		    // Reduces to checkChangesOnly when no baselines are outgoing, when none of the
		    // delivered baselines is outgoing, when only one baseline is outgoing, or when the
		    // delivered outgoing baseline is the first one in the outgoing list. Otherwise it
		    // compares the delivered baseline with that first outgoing baseline. If the first one
		    // brings change sets the delivered baseline lacks, the answer is false.
		    private boolean deliveringAllOutgoing(IComponentHandle component, IChangeHistorySyncReport sr,
			    IBaselineHandle[] baselines, IChangeSetHandle[] outgoingChangeSets, SubMonitor monitor)
			    throws TeamRepositoryException {

			List<IBaselineHandle> outgoingBaselines = sr.outgoingBaselines(component);
			if (outgoingBaselines.isEmpty()) {
			    return checkChangesOnly(component, sr, outgoingChangeSets);
			}

			// retainAll reduces the delivered baseline ids to those that are outgoing; with
			// several matches, set iteration order picks the one used below.
			Set<UUID> outgoingBaselineIds = ConfigUtil.getItemIds(sr.outgoingBaselines(component));
			Set<UUID> specifiedBaselineIds = ConfigUtil.getItemIds(Arrays.asList(baselines));

			// are there any baselines to compare?
			specifiedBaselineIds.retainAll(outgoingBaselineIds);
			if (specifiedBaselineIds.isEmpty()) {
			    return checkChangesOnly(component, sr, outgoingChangeSets);
			}

			// take first delivered baseline and compare to last outgoing baseline
			IBaselineHandle outgoingBaseline = (IBaselineHandle) IBaseline.ITEM_TYPE.createItemHandle(
				specifiedBaselineIds.iterator().next(), null);

			// we only care about the case where there are more than 1 outgoing baselines
			if (outgoingBaselines.size() <= 1) {
			    // may still need to test for outgoing changes
			    return checkChangesOnly(component, sr, outgoingChangeSets);
			}

			// optimization: first baseline may already be latest
			IBaselineHandle latest = outgoingBaselines.get(0);
			if (latest.sameItemId(outgoingBaseline)) {
			    // fallback to outgoing changesets
			    return checkChangesOnly(component, sr, outgoingChangeSets);
			}

			// compare the first outgoing baseline to latest outgoing baseline
			IBaselineConnection current = workspaceManager.getBaselineConnection(outgoingBaseline, monitor
				.newChild(5));
			// A comparison that brings no incoming change sets means the delivered baseline
			// already covers the latest one, so only change sets still need checking.
			IChangeHistorySyncReport compareBaselines = current.compareTo(latest, monitor.newChild(5));
			if (compareBaselines.incomingChangeSets().isEmpty())
			    return checkChangesOnly(component, sr, outgoingChangeSets);

			return false;
		    }

		    // True when every outgoing change set of the component is among those being delivered;
		    // extra delivered ones do not matter. Example: outgoing {a, b} with delivering {a, b,
		    // c} gives true, and delivering {a} gives false.
		    private boolean checkChangesOnly(IComponentHandle component, IChangeHistorySyncReport sr,
			    IChangeSetHandle[] outgoingChangeSets) {
			Set<UUID> delivering = ConfigUtil.getItemIds(Arrays.asList(outgoingChangeSets));
			Set<UUID> outgoingCs = ConfigUtil.getItemIds(sr.outgoingChangeSets(component));
			return delivering.containsAll(outgoingCs);
		    }

		}, remoteConnection, syncReport, baselines, outgoingChangeSets, result, p);
	    }
	});
	// Runs advisors and the block with 95 ticks; the block's runDeliver fills result as a side
	// effect.
	operation.processExec(progress.newChild(95));
	log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " deliver() ends"); //$NON-NLS-1$ //$NON-NLS-2$
	return result;
    }

    /**
     * Performs the deliver under locks on the components of both workspaces. The actual server
     * call is delegated to the runnable. The returned items and refresh results are applied to the
     * item managers and both connections. A StreamLockedException causes a full refresh of the
     * target after the lock is released.
     */
    @Override
    public IOperationReport runDeliver(IWorkspaceDeliverRunnable runnable, IWorkspaceConnection remoteConnection,
	    IChangeHistorySyncReport syncReport, List<IBaselineHandle> baselineHandles,
	    List<IChangeSetHandle> outgoingChangeSets, List<IComponentLockReport> componentLockReports,
	    IProgressMonitor monitor) throws TeamRepositoryException {
	// Outgoing change sets are checked against the report and put into report order. Any that are
	// not outgoing raise ChangeSetsNotOutgoingException before locking.
	List sortedChangeSetHandles = checkAgainstReport(syncReport, false, outgoingChangeSets, teamRepository());
	SubMonitor sm = SubMonitor.convert(monitor, 100);

	final ContextLock lock = new ContextLock();
	// lockRemote true locks each component on the target workspace as well as on this one.
	addToLock(lock, (ChangeHistorySyncReport) syncReport, baselineHandles, sortedChangeSetHandles, true,
		sm.newChild(9));

	lock.acquire(sm.newChild(1));

	log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " deliver() begins"); //$NON-NLS-1$ //$NON-NLS-2$

	boolean streamLockedException = false;

	try {
	    ((WorkspaceConnection) remoteConnection).validate();

	    validate();

	    WorkspaceHandle remoteWorkspaceHandle = (WorkspaceHandle) remoteConnection.getResolvedWorkspace();

	    // delivery: first a deliver is done on the server, while abstracting away whether this is
	    // a local or remote (i.e. replicated) deliver.
	    IObjectsResponse response = runnable.deliver(this, remoteConnection, baselineHandles
		    .toArray(new BaselineHandle[baselineHandles.size()]), (IChangeSetHandle[]) sortedChangeSetHandles
		    .toArray(new ChangeSetHandle[sortedChangeSetHandles.size()]), sm.newChild(75));
	    // The first client object of the response is the delivery result carrying items, refresh
	    // results and lock reports.
	    WorkspaceDeliveryResult result = (WorkspaceDeliveryResult) response.getClientObjects()[0];

	    // Operation configuration info and delivered items go into the target repository's item
	    // manager, and the items are then cleared from the result.
	    if (result.getOpConfigInfo() != null) {
		remoteConnection.teamRepository().itemManager().applyItemUpdates(
			Collections.singletonList(result.getOpConfigInfo()));
	    }
	    remoteConnection.teamRepository().itemManager().applyItemUpdates(result.getItems());
	    // after items have been applied, free the memory they hold
	    result.unsetItems();

	    acquire();
	    WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
	    try {
		// Only when both connections share a repository is the result's source refresh applied
		// here. Then the deliver event is sent, the target's component hierarchy is refetched
		// (null report), and the target refresh result is merged into the target connection.
		if (sameRepository(remoteConnection)) {
		    refresh(result.getRefreshResult(), deltaParameter, sm.newChild(3));
		}
		sendDeliverEvent("com.ibm.team.scm.ChangeHistoryEvent.Deliver", new ArrayList<IBaselineHandle>( //$NON-NLS-1$
			baselineHandles), sortedChangeSetHandles, remoteWorkspaceHandle);
		((WorkspaceConnection) remoteConnection).refreshComponentHierarchyCache(null, sm.newChild(3));
	    } finally {
		release();
	    }

	    ((WorkspaceConnection) remoteConnection).refresh(result.getTargetRefreshResult(), deltaParameter, sm
		    .newChild(2));

	    // Locks the server reports as releasable are passed back to the caller as component lock
	    // reports.
	    if (result.getLocksToRelease() != null) {
		for (ComponentLocks cl : result.getLocksToRelease().getComponentLocks()) {
		    componentLockReports.add(new ComponentReport(cl));
		}
	    }

	    return response.getOperationReport();
	} catch (ItemNotFoundException e) {
	    // add more info to the exception for more troubleshooting
	    throw expandItemNotFoundDetails(e);
	} catch (StreamLockedException e) {
	    // The flag lets the finally block refresh the target after this lock is released, so its
	    // cached lock state catches up.
	    streamLockedException = true;
	    throw e;
	} finally {
	    lock.release();
	    if (streamLockedException) {
		// refresh target workspace so that its cache (if it has one) will reflect new lock state
		remoteConnection.refresh(sm);
	    }
	    sm.done();
	}
    }

    /**
     * Returns the set of item ids. Throws IllegalArgumentException for a null element, a
     * non-change-set element or an id seen twice. Raw iteration is used because callers pass
     * untyped collections, and an empty collection gives an empty set.
     */
    private static Set<UUID> checkForDuplicates(Collection<IChangeSetHandle> changeSets) {
	Set<UUID> result = new HashSet<UUID>();
	for (Iterator it = changeSets.iterator(); it.hasNext();) {
	    Object element = it.next();
	    if ((element == null) || !(element instanceof IChangeSetHandle))
		throw new IllegalArgumentException();
	    if (!result.add(((IChangeSetHandle) element).getItemId()))
		throw new IllegalArgumentException();
	}
	return result;
    }

    /**
     * Returns the requested change sets in the report's order, using the report's handles.
     * Example: the report's incoming list is [c3, c1, c2] and the request is [c1, c3], giving [c3,
     * c1]. A requested id that is absent from the chosen list fails: outgoing checks throw
     * ChangeSetsNotOutgoingException and incoming checks throw TeamRepositoryException.
     */
    public static List<IChangeSetHandle> checkAgainstReport(IChangeHistorySyncReport report, boolean incoming,
	    List<IChangeSetHandle> changeSets, ITeamRepository teamRepository) throws TeamRepositoryException {
	// get the item ids for all the requested change sets and check that there are no duplicates
	Set<UUID> uniqueCsIds = checkForDuplicates(changeSets);

	// now sort out the change sets from the report that appear in the list requested
	Set<UUID> reportCsIds = new HashSet<UUID>();
	List sortedCsHandles = new ArrayList<IChangeSetHandle>(changeSets.size());
	// incoming selects which side of the report is checked.
	List reportList = incoming ? report.incomingChangeSets() : report.outgoingChangeSets();
	for (Iterator it = reportList.iterator(); it.hasNext();) {
	    IChangeSetHandle csh = (IChangeSetHandle) it.next();
	    reportCsIds.add(csh.getItemId());

	    // only the change sets requested
	    if (uniqueCsIds.contains(csh.getItemId())) {
		sortedCsHandles.add(csh);
	    }
	}

	// now check that all of the ids requested appear in the report (meaning that no ids in the request list
	// were not in the report)
	if (!reportCsIds.containsAll(uniqueCsIds)) {
	    Set notContainedIds = new HashSet<UUID>(uniqueCsIds);
	    notContainedIds.removeAll(reportCsIds);
	    String msg;
        if (incoming) {
            msg = Messages.WorkspaceConnection_1;
        } else {
            msg = Messages.WorkspaceConnection_2;
        }
        if (! incoming) {            
            throw new ChangeSetsNotOutgoingException(teamRepository, msg);
        }
        else {
            throw new TeamRepositoryException(teamRepository, msg);
        }
	}

	return sortedCsHandles;
    }

    /**
     * The report's local workspace must be this one. On a mismatch both workspaces are fetched, 50
     * ticks each, only to name them in the exception message.
     */
    private void checkLocal(IChangeHistorySyncReport syncReport, IWorkspaceHandle localHandle, IProgressMonitor monitor)
	    throws TeamRepositoryException {
	monitor.beginTask("", 100); //$NON-NLS-1$
	IWorkspaceHandle reportLocalHandle = ((ChangeHistorySyncReport) syncReport).getLocal();
	if (reportLocalHandle == null) {
	    throw new SyncReportInappropriateException(teamRepository(), Messages.WorkspaceConnection_3);
	}
	if (!reportLocalHandle.sameItemId(localHandle)) {
	    IWorkspace reportWorkspace = (IWorkspace) teamRepository().itemManager().fetchCompleteItem(
		    reportLocalHandle, 0, new SubProgressMonitor(monitor, 50));
	    IWorkspace workspace = (IWorkspace) teamRepository().itemManager().fetchCompleteItem(localHandle,
		    0, new SubProgressMonitor(monitor, 50));
	    String message = NLS.bind(Messages.WorkspaceConnection_4, new Object[] { reportWorkspace.getName(),
		    workspace.getName() });
	    throw new SyncReportInappropriateException(teamRepository(), message);
	}
	monitor.done();
    }

    /**
     * The report's remote workspace must be the given connection's resolved workspace by item id.
     * The same message is used whether the remote side is missing or different.
     */
    private IWorkspaceHandle checkedGetRemote(IChangeHistorySyncReport syncReport, IWorkspaceConnection connection)
	    throws TeamRepositoryException {
	IWorkspaceHandle remote = ((ChangeHistorySyncReport) syncReport).getRemote();
	if (remote == null) {
	    throw new SyncReportInappropriateException(teamRepository(), Messages.WorkspaceConnection_5);
	}
	if (!remote.sameItemId(connection.getResolvedWorkspace())) {
	    throw new SyncReportInappropriateException(teamRepository(), Messages.WorkspaceConnection_5);
	}
	return remote;
    }

	/**
	 * Wraps the op that produces the merged result together with the selected and proposed
	 * predecessor states. processConfigOp handles the inner op first and then records the
	 * predecessors for the inner op's item.
	 */
	private static class MergeOp implements IMergeOp {

		final IVersionableHandle pred;
		final IVersionableHandle mergePred;
		final IMergeResultOp nestedOp;
		
		public MergeOp(IMergeResultOp nestedOp, IVersionableHandle predecessor, IVersionableHandle mergePredecessor) {
			this.nestedOp = nestedOp;
			this.pred = predecessor;
			this.mergePred = mergePredecessor;
		}
		
		public IMergeResultOp getInnerOp() {
			return nestedOp;
		}

		public IVersionableHandle getProposedState() {
			return mergePred;
		}

		public IVersionableHandle getSelectedState() {
			return pred;
		}

	}
	
	/**
	 * Marks an item as merged from two predecessors without saving new content. processConfigOp
	 * rejects it when the resulting PredecessorInfo is not valid.
	 */
	private static class MarkAsMergedOp implements IMarkAsMergedOp {

		final IVersionableHandle item;
		final IVersionableHandle pred;
		final IVersionableHandle mergePred;
		
		public MarkAsMergedOp(IVersionableHandle item, IVersionableHandle predecessor, IVersionableHandle mergePredecessor) {
			this.item = item;
			this.pred = predecessor;
			this.mergePred = mergePredecessor;
		}

		public IVersionableHandle getItemHandle() {
			return item;
		}

		public IVersionableHandle getProposedState() {
			return mergePred;
		}

		public IVersionableHandle getSelectedState() {
			return pred;
		}

	}

	/**
	 * Holds a state handle; the factory guarantees that it carries a state id, which the revert
	 * targets.
	 */
	private static class RevertOp implements IRevertOp {
		
		final IVersionableHandle itemStateHandle;
		
		RevertOp(IVersionableHandle itemStateHandle) {
			this.itemStateHandle = itemStateHandle;
		}

		public IVersionableHandle getItemHandle() {
			return itemStateHandle;
		}

	}
	
	/**
	 * Deletes a single versionable by handle.
	 */
	private static class DeleteOp implements IDeleteOp {
		final IVersionableHandle itemHandle;
		DeleteOp(IVersionableHandle itemHandle) {
			this.itemHandle = itemHandle;

		}
		
		public IVersionableHandle getItemHandle() {
			return itemHandle;
		}
	}
	
	/**
	 * Deletes a folder together with everything below it.
	 */
	private static class DeleteSubtreeOp implements IDeleteSubtreeOp {
		final IFolderHandle folderHandle;
		DeleteSubtreeOp(IFolderHandle folderHandle) {
			this.folderHandle = folderHandle;
		}
		
		public IFolderHandle getFolderHandle() {
			return folderHandle;
		}
	}
	
	/**
	 * Undoes the change to an item within the change set being committed.
	 */
	private static class UndoOp implements IUndoOp {
		final IVersionableHandle itemHandle;
		
		UndoOp(IVersionableHandle itemHandle) {
			this.itemHandle = itemHandle;

		}

		public IVersionableHandle getItemHandle() {
			return itemHandle;
		}
	}

	/**
	 * Undoes a merge on an item.
	 */
	private static class UndoMergeOp implements IUndoMergeOp {
		final IVersionableHandle itemHandle;
		
		UndoMergeOp(IVersionableHandle itemHandle) {
			this.itemHandle = itemHandle;
		}
		
		public IVersionableHandle getItemHandle() {
			return itemHandle;
		}
	}

	/**
	 * Checks arguments and wraps them in ops that processConfigOp recognises by their concrete
	 * class. Ops created any other way reach the final else there and are rejected with
	 * IllegalArgumentException.
	 */
	static class ConfigurationOpFactory implements IConfigurationOpFactory {

		public ISaveOp save(IVersionable item) {
			return save(item, null);
		}

		/**
		 * Only working copies can be saved; processConfigOp checks the same rule again when
		 * committing.
		 */
		public ISaveOp save(IVersionable item, Collection<? extends ExternalLinkEntry> externalLinks) {
			if (item == null)
				throw new IllegalArgumentException("Item must not be null.");
			if (!item.isWorkingCopy())
				throw new IllegalArgumentException("Item must be a working copy.");
			return new SaveOp(item, externalLinks);
		}
		
		public IDeleteOp delete(IVersionableHandle itemHandle) {
			if (itemHandle== null) {
				throw new IllegalArgumentException();
			}
			return new DeleteOp(itemHandle);
		}

		/**
		 * A revert needs a handle that carries a state id.
		 */
		public IRevertOp revert(IVersionableHandle itemStateHandle) {
			if (itemStateHandle == null || !itemStateHandle.hasStateId())
				throw new IllegalArgumentException();
			return new RevertOp(itemStateHandle);
		}

		public IDeleteSubtreeOp deleteSubtree(IFolderHandle folderHandle) {
			if (folderHandle== null) {
				throw new IllegalArgumentException();
			}
			return new DeleteSubtreeOp(folderHandle);
		}

		public IUndoOp undo(IVersionableHandle itemHandle) {
			if (itemHandle== null) {
				throw new IllegalArgumentException();
			}
			return new UndoOp(itemHandle);
		}

		/**
		 * Only the item is required here. The predecessors are checked through
		 * PredecessorInfo.isValid when the op is committed.
		 */
		public IMarkAsMergedOp markAsMerged(IVersionableHandle item, IVersionableHandle predecessor, IVersionableHandle mergePredecessor) {
			if (item == null)
				throw new IllegalArgumentException();
			return new MarkAsMergedOp(item, predecessor, mergePredecessor);
		}

		public IMergeOp merge(IMergeResultOp nestedOp, IVersionableHandle predecessor, IVersionableHandle mergePredecessor) {
			if (nestedOp == null)
				throw new IllegalArgumentException();
			return new MergeOp(nestedOp, predecessor, mergePredecessor);
		}
		
		public IUndoMergeOp undoMerge(IVersionableHandle itemHandle) {
			if (itemHandle== null) {
				throw new IllegalArgumentException();
			}
			return new UndoMergeOp(itemHandle);
		}

	}

	public IConfigurationOpFactory configurationOpFactory() {
		return configurationOpFactory;
	}

	/**
	 * Delegates with no synchronization info.
	 */
	public IUpdateReport commit(IChangeSetHandle activeChangeSet, Collection configOps, IProgressMonitor monitor) throws TeamRepositoryException {
		return commit(activeChangeSet, configOps, null, monitor);
	}
	
	/**
	 * Commits one list of ops into one active change set. The lock covers that change set's
	 * component. Items are adjusted after the save, then the commit and report events are sent,
	 * and only then is the refresh merged.
	 */
	IUpdateReport commit(IChangeSetHandle activeChangeSet, Collection configOps, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {

		if (activeChangeSet == null)
			throw new IllegalArgumentException();
		if (configOps == null)
			throw new IllegalArgumentException();
		if (getResolvedWorkspace().isStream())
			throw new InvalidStreamOperationException(Messages.WorkspaceConnection_6);

		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ContextLock lock = new ContextLock();
		addToLock(lock, Collections.singletonList(activeChangeSet), teamRepository(), progress.newChild(5));
		lock.acquire(progress.newChild(1));
		
		log("Workspace " + workspace.getItemId().getUuidValue() + " commit() begins"); //$NON-NLS-1$ //$NON-NLS-2$
		
		try {

			validate();		

			// itemIds guards against two ops on the same item within this commit.
			final Set<UUID> itemIds = new HashSet<UUID>();
			ICommitParameter instruction = ICommitParameter.FACTORY.create(activeChangeSet);
			// The working copies saved, by item id; their content is updated once the server
			// reports their new states.
			Map<UUID, IVersionable> toSaveMap = new HashMap<UUID, IVersionable>();
			for (Iterator it = configOps.iterator(); it.hasNext();) {
				final IConfigurationOp element = (IConfigurationOp) it.next();
				processConfigOp(element, itemIds, toSaveMap, instruction);
			}
			final IScmService service = getScmServiceForUpdate();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceUpdateReportResult result = service.batchCommit(getResolvedWorkspace(), (ICommitParameter[])new ICommitParameter[] {instruction}, deltaParameter,
					getSyncTimes(syncInfo), IRepositoryProgressMonitor.ITEM_FACTORY.createItem(progress));
			progress.worked(85);
			IUpdateReport report = result.getReport();
			// Runs before acquire(), since it touches only the caller's working copies.
			applyUpdatesAfterCommit(toSaveMap, report);
			acquire();
			try {
				sendCommitEvent(activeChangeSet);
				sendEvent(report, progress.newChild(5));
				refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
			} finally {
				release();
			}

			log("Workspace " + workspace.getItemId().getUuidValue() + " commit() ends"); //$NON-NLS-1$ //$NON-NLS-2$
			
			return report;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			lock.release();
			progress.done();
		}
	}

	/**
	 * For each update whose new state belongs to a saved working copy, points all of that copy's
	 * versioned content at the new state. Example: a saved file with item X is reported at state
	 * S2, so each VersionedContent inside it gets X at S2 as its original containing state.
	 */
	private static void applyUpdatesAfterCommit(Map<UUID, IVersionable> toSaveMap, IUpdateReport report) {
		for (IItemUpdateReport r : report.updates()) {
			IVersionableHandle h = r.getNewCurrentState();
			if (h != null) {
				IVersionable v = toSaveMap.get(h.getItemId());
				if (v != null) {
					// A new handle of the same item type is built from just the item and state ids
					// rather than reusing the report's handle.
					adjustAllContentAfterSave((EObject) v, (IVersionableHandle)(h.getItemType().createItemHandle(h.getItemId(), h.getStateId())));
				}
			}
		}
	}
	
	/**
	 * Recursively walks the persistent containment references that are set. VersionedContent
	 * objects are updated and every other contained EObject is searched further. Non-containment
	 * references are ignored, so the walk stays within the object's own tree.
	 */
	private static void adjustAllContentAfterSave(EObject currentChild, IVersionableHandle h) {
		EList eAllReferences = currentChild.eClass().getEAllReferences();
		List<?> values = null;
		for (int i = 0; i < eAllReferences.size(); i++) {
			EReference reference = (EReference) eAllReferences.get(i);
			if (ItemUtil.isPersistent(currentChild.eClass(), reference) && reference.isContainment() && currentChild.eIsSet(reference)) {
						Object value = currentChild.eGet(reference);
						if (reference.isMany()) {
							values = (List<?>) value;
							for (int j = 0; j < values.size(); j++) {
								Object child = values.get(j);
								if (child != null) {
									if (child instanceof VersionedContent) {
										adjustContentAfterSave((VersionedContent)child, h);
									} else {
										adjustAllContentAfterSave((EObject)child, h);
									}
								}
							}
						} else {
							if (value instanceof VersionedContent) {
								adjustContentAfterSave((VersionedContent)value, h);
							} else {
								adjustAllContentAfterSave((EObject)value, h);
								
							}
						}
			}
		}
	}
	
	/**
	 * Records which saved state the content now belongs to.
	 */
	private static void adjustContentAfterSave(VersionedContent vc, IVersionableHandle h) {
		vc.setOriginalContainingState(h);
	}
	
	/**
	 * Delegates with no synchronization info.
	 */
	public IUpdateReport commit(List<IChangeSetHandle> activeChangeSets, List<Collection<? extends IConfigurationOp>> configOps, IProgressMonitor monitor) throws TeamRepositoryException {
		return commit(activeChangeSets, configOps, null, monitor);
	}
	
	/**
	 * The lists are parallel: configOps.get(i) is committed into activeChangeSets.get(i). Both
	 * must be non-empty, the same size, and free of repeated change set ids. All parameters go to
	 * the server in one batch call.
	 */
	IUpdateReport commit(List<IChangeSetHandle> activeChangeSets, List<Collection<? extends IConfigurationOp>> configOps, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {

		if (activeChangeSets == null)
			throw new IllegalArgumentException();
		if (configOps == null)
			throw new IllegalArgumentException();
		if (activeChangeSets.size() != configOps.size())
			throw new IllegalArgumentException();
		if (activeChangeSets.isEmpty())
			throw new IllegalArgumentException();
		
		if (getResolvedWorkspace().isStream())
			throw new InvalidStreamOperationException(Messages.WorkspaceConnection_9);

		if (ConfigUtil.getItemIds(activeChangeSets).size() != activeChangeSets.size())
			throw new IllegalArgumentException();
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ContextLock lock = new ContextLock();
		addToLock(lock, activeChangeSets, teamRepository(), progress.newChild(5));
		lock.acquire(progress.newChild(1));
		
		
		log("Workspace " + workspace.getItemId().getUuidValue() + " commit() begins"); //$NON-NLS-1$ //$NON-NLS-2$
		
		try {

			validate();		

			CommitParameter[] parameters = new CommitParameter[configOps.size()];
			Map<UUID, IVersionable> toSaveMap = new HashMap<UUID, IVersionable>();
			for (int i = 0; i < parameters.length; ++i) {
				// The duplicate guard is reset per change set, so the same item may appear under
				// two different change sets. toSaveMap is shared across all of them.
				final Set<UUID> itemIds = new HashSet<UUID>();
				final ICommitParameter instruction = ICommitParameter.FACTORY.create(activeChangeSets.get(i));
				for (final IConfigurationOp element : configOps.get(i))
					processConfigOp(element, itemIds, toSaveMap, instruction);
				parameters[i] = (CommitParameter) instruction;
			}
			final IScmService service = getScmServiceForUpdate();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceUpdateReportResult result = service.batchCommit(getResolvedWorkspace(), parameters, deltaParameter,
					getSyncTimes(syncInfo), IRepositoryProgressMonitor.ITEM_FACTORY.createItem(progress));
			progress.worked(85);
			IUpdateReport report = result.getReport();	
			applyUpdatesAfterCommit(toSaveMap, report);
			acquire();
			try {
				// One commit event per change set, before the report event and the refresh.
				for (IChangeSetHandle ch : activeChangeSets) {
					sendCommitEvent(ch);
				}
				sendEvent(report, progress.newChild(5));
				refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
			} finally {
				release();
			}
			
			log("Workspace " + workspace.getItemId().getUuidValue() + " commit() ends");  //$NON-NLS-1$//$NON-NLS-2$
				
			return report;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			lock.release();
			progress.done();
		}
	}

	/**
	 * Translates one op into the commit parameter, choosing by concrete class. Each op adds its
	 * item id to itemIds, so a second op on the same item throws. Saved working copies are also
	 * collected in itemsToSave.
	 */
	private void processConfigOp(IConfigurationOp element, Set<UUID> itemIds, Map<UUID, IVersionable> itemsToSave, ICommitParameter instruction) throws TeamRepositoryException {
		if (element == null)
			throw new IllegalArgumentException();
		if (element instanceof SaveOp) {
			final SaveOp op = (SaveOp)element;
			IVersionable item = op.item;
			if(!itemIds.add(item.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
				
			// A save of an item that is no longer a working copy fails with a
			// TeamRepositoryException rather than a plain IllegalArgumentException.
			if (!item.isWorkingCopy()) {
				throw new TeamRepositoryException(new IllegalArgumentException());
			}

			instruction.addItemToSave(op.item, op.getExternalLinks());
			itemsToSave.put(item.getItemId(), item);
		} else if (element instanceof RevertOp) {
			final RevertOp op = (RevertOp)element;
			if(!itemIds.add(op.itemStateHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
			instruction.addItemToRevert(op.itemStateHandle);
		} else if (element instanceof DeleteOp) {
			final DeleteOp op = (DeleteOp)element;
			if(!itemIds.add(op.itemHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
			instruction.addItemToDelete(op.itemHandle);
		} else if (element instanceof DeleteSubtreeOp) {
			final DeleteSubtreeOp op = (DeleteSubtreeOp)element;
			if(!itemIds.add(op.folderHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
			instruction.addFolderToDeleteSubtree(op.folderHandle);
		} else if (element instanceof UndoOp) {
			final UndoOp op = (UndoOp)element;
			if(!itemIds.add(op.itemHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
			instruction.addItemToUndo(op.itemHandle);
		} else if (element instanceof MergeOp) {
			final MergeOp op = (MergeOp)element;
			final IMergeResultOp innerOp = op.getInnerOp();
			// Uses contains rather than add because the recursive call adds the inner item's id.
			// Example: merge(save(X)) records X once; a later save(X) in the same list is
			// rejected.
			if (itemIds.contains(innerOp.getItemHandle().getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
			processConfigOp(innerOp, itemIds, itemsToSave, instruction);
			PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
			info.setItemId(innerOp.getItemHandle().getItemId());
			info.setPredecessor(op.getSelectedState());
			info.setMergePredecessor(op.getProposedState());
			instruction.addPredecessorInformation(info);
		} else if (element instanceof MarkAsMergedOp) {
			final MarkAsMergedOp op = (MarkAsMergedOp)element;
			if (!itemIds.add(op.item.getItemId())) 
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$

			final PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
			info.setItemId(op.item.getItemId());
			info.setPredecessor(op.getSelectedState());
			info.setMergePredecessor(op.getProposedState());
			// Predecessor info is validated before anything is added, so a malformed op leaves no
			// partial entries.
			if (!info.isValid())
				throw new IllegalArgumentException("MarkAsMerge operation malformed."); //$NON-NLS-1$
			instruction.addPredecessorInformation(info);
			instruction.addItemToMarkAsMerged(op.item);
		} else if (element instanceof UndoMergeOp) {
			final UndoMergeOp op = (UndoMergeOp)element;
			if(!itemIds.add(op.itemHandle.getItemId()))
				throw new IllegalArgumentException("Duplicate configuration operation"); //$NON-NLS-1$
			instruction.addItemToUndoMerge(op.itemHandle);
		} else {
			// Any op not created by ConfigurationOpFactory ends up here.
			throw new IllegalArgumentException();
		}
	}

	
	
	public IUpdateReport suspend(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
		return suspend(changeSets, null, monitor);
	}

	/**
	 * Suspends change sets under locks on their components. After the refresh, the report event
	 * and then the DiscardChangeSet event type are sent for the suspended change sets.
	 */
	IUpdateReport suspend(Collection changeSets, ISynchronizationInfo synchInfo, IProgressMonitor monitor) throws TeamRepositoryException {

		if (changeSets==null)
			throw new IllegalArgumentException();

		checkForDuplicates(changeSets);

		SubMonitor progress = SubMonitor.convert(monitor,100);

		ContextLock lock = new ContextLock();
		addToLock(lock, changeSets, teamRepository(), progress.newChild(5));
		lock.acquire(progress.newChild(1));

		log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" suspend() begins");

		try {
			validate();
			IScmService service = getScmServiceForUpdate();
			ChangeSetHandle[] array = new  ChangeSetHandle[changeSets.size()];
			array = (ChangeSetHandle[]) changeSets.toArray(array);
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceUpdateReportResult result = service.suspend(getWorkspaceHandle(), array, deltaParameter,
					getSyncTimes(synchInfo), monitorFor(progress));
			IUpdateReport report = result.getReport();
			
			progress.worked(85);

			acquire();
			try
			{
				refresh( result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
				sendEvent(report, progress.newChild(5));
				sendEvent("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", new ArrayList( changeSets ));
			}
			finally
			{
				release();
			}

			log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" suspend() ends");

			return report;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			lock.release();
			progress.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeSuspended(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException
	{
		removeSuspended(changeSets, null, monitor);
	}

	void removeSuspended(Collection changeSets, ISynchronizationInfo synchInfo, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// Handled entirely by the workspace manager; this connection takes no lock and runs no
		// refresh here.
		workspaceManager.removeSuspended( changeSets, monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setCurrentChangeSet(IChangeSetHandle current,
			IProgressMonitor monitor) throws TeamRepositoryException
	{
		// Delegates with no synchronization info.
		setCurrentChangeSet(current, null, monitor);
	}

	/**
	 * Streams are rejected. The lock covers the change set's component, and the active check runs
	 * after the lock is held, against the locally cached active set.
	 */
	void setCurrentChangeSet(IChangeSetHandle current, ISynchronizationInfo synchInfo, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (current==null)
			throw new IllegalArgumentException();

		if( getResolvedWorkspace().isStream() )
		{
			throw new InvalidStreamOperationException( Messages.WorkspaceConnection_12 );
		}

		SubMonitor progress = SubMonitor.convert(monitor,100);

	    ContextLock lock = new ContextLock();
	    addToLock( lock, Collections.singleton( current ), teamRepository(), progress.newChild( 5 ) );
	    lock.acquire(progress.newChild(1));

		log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" setCurrentChangeSet() begins");

		try {
			validate();

			// Ensure that current is still active.
			if( isActive( current ) == false ) {
				throw new CompletedChangeSetException( Messages.WorkspaceConnection_13 );
			}

			WorkspaceRefreshParameter parm;

			IScmService service = workspaceManager.getServerConfigurationService();
			parm = getDeltaParameter();
			WorkspaceRefreshResult result = service.setCurrentChangeSet(getWorkspaceHandle(), current, parm, getSyncTimes( synchInfo ), monitorFor(progress));

			progress.worked(85);

			log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" setCurrentChangeSet() beforeRefresh");

			// The returned refresh result is merged directly; this method sends no events of its
			// own.
			refresh(result, parm, false, progress.newChild(5));

			log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" setCurrentChangeSet() ends");
		}
		catch(ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		}
		finally {
			lock.release();
			progress.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void unsetCurrentChangeSet(IComponentHandle component,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Delegates with no synchronization info.
		unsetCurrentChangeSet(component, null, monitor);
	}

	/**
	 * Streams are rejected. The component is locked directly because there is no change set to
	 * resolve it from.
	 */
	void unsetCurrentChangeSet(IComponentHandle component, ISynchronizationInfo synchInfo, IProgressMonitor monitor) throws TeamRepositoryException {
		if( component == null )
		{
			throw new IllegalArgumentException();
		}

		if( getResolvedWorkspace().isStream() )
		{
			throw new InvalidStreamOperationException( Messages.WorkspaceConnection_14 );
		}

		SubMonitor progress = SubMonitor.convert( monitor, 100 );

		ContextLock lock = new ContextLock();
		lock.addExclusive( getWorkspaceHandle(), component );
		lock.acquire( progress.newChild( 1 ) );

		log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" unsetCurrentChangeSet() begins");

		try
		{
			validate();

			IScmService service = workspaceManager.getServerConfigurationService();

			WorkspaceRefreshParameter parm = getDeltaParameter();
			WorkspaceRefreshResult result = service.unsetCurrentChangeSet( getWorkspaceHandle(), component, parm, getSyncTimes( synchInfo ), monitorFor( progress ) );

			progress.worked( 90 );

			refresh( result, parm, false, progress.newChild(5) );

			log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" unsetCurrentChangeSet() ends");
		}
		catch(ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		}
		finally {
			lock.release();
			progress.done();
		}
	}

	/**
	 * Copies the active ids while holding the monitor and tests membership after releasing it.
	 */
	protected boolean isActive( IChangeSetHandle changeSet ) {
		Set ids = null;
		synchronized( lock )
	    {
			ids = ConfigUtil.getItemIds( changeSetCache.getActiveChangeSets() );
	    }
	    
		return ids.contains( changeSet.getItemId() );
	}

	/**
	 * Queues a CurrentChangeSetEvent carrying the new and old current change sets; either may be
	 * null.
	 */
	private void sendCurrentChangeSetEvent(IChangeSetHandle current, IChangeSetHandle oldCurrent, IComponentHandle component)
	{
		queue(new CurrentChangeSetEvent(this, current, oldCurrent, component));
	}

	/**
	 * Queues a Commit event for one change set.
	 */
	private void sendCommitEvent( IChangeSetHandle changeSet )
	{
		queue(new CommitEvent(this, "com.ibm.team.scm.Commit", changeSet));
	}

	/**
	 * Queues a deliver history event that names the target flow node.
	 */
	private void sendDeliverEvent( String type, List baselineHandles, List changeSetHandles, IFlowNodeHandle deliverTarget  )
	{
		queue(new ChangeHistoryEvent(this, type, baselineHandles, changeSetHandles, null, deliverTarget ));
	}

	/**
	 * {@inheritDoc}
	 */
	public void committedWork(IChangeSetHandle changeSet, IUpdateReport updateReport, IProgressMonitor monitor) throws TeamRepositoryException {
		// Announces a commit and its report first, then refreshes the whole workspace under a lock
		// sized from the report. Example: components {A, B} before and {A, B} after lock just A
		// and B. If {A, C} comes after, or only {A} remains, the set changed and the whole
		// workspace is locked instead.
		log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" committedWork(cset,ur,monitor) begins");
		SubMonitor progress = SubMonitor.convert(monitor,100);

		try {

			// Let the workspace know that something has changed
			//
			acquire();
			try {
				sendCommitEvent( changeSet );
				sendEvent(updateReport, progress.newChild(4));
			} finally {
				release();
			}

			// Lock only the components touched by the update; if the set of
			// components changed, lock the whole workspace instead.
			ContextLock lock = new ContextLock();
			Set<UUID> before = new HashSet<UUID>();
			{
				IWorkspaceHandle ws = getWorkspaceHandle();
				for( IComponentStateSummary s : updateReport.getComponentStatesBefore() ) {
					before.add( s.getComponent().getItemId() );
					lock.addExclusive( ws, s.getComponent() );
				}
				for( IComponentStateSummary s : updateReport.getComponentStatesAfter() ) {
					// A component that appears only after the commit means the set changed.
					if( before.remove( s.getComponent().getItemId() ) == false ) {
						lock.clear();				// Lock the whole workspace.
						lock.addExclusive( ws );
						break;
					}
				}
				// A component that was present only before the commit also means the set changed.
				if( before.isEmpty() == false ) {
					lock.clear();
					lock.addExclusive( ws );		// Lock the whole workspace.
				}
				before = null;
			}

			lock.acquire( progress.newChild(1) );
			try {
				// Refresh the whole workspace, not only the locked components.
				WorkspaceRefreshParameter parm = createRefreshParameter();
				// The refresh covers every component even when only some are locked.
				WorkspaceRefreshResult r = refreshInternal( progress.newChild(90), parm );
				refresh( r, parm, progress.newChild(5) );
			} finally {
				lock.release();
			}

			log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" committedWork(cset,ur,monitor) ends");

		} finally {
			progress.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void committedWork(List changeSets, IUpdateReport[] reports, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// Handles several commits. Lock entries accumulate across all reports. A clear() drops
		// entries from earlier reports too, and later reports add their component entries after
		// the workspace entry. The work total is 100 plus one tick per report event.
		log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" committedWork(cset[],ur[],monitor) begins");
		SubMonitor progress = SubMonitor.convert(monitor,100 + reports.length);

		try {
			// Let the workspace know that something has changed
			//
			ContextLock lock = new ContextLock();
			acquire();
			try {
				for( int i = 0; i < reports.length; i++ ) {
					Set<UUID> before = new HashSet<UUID>();
					{
					IWorkspaceHandle ws = getWorkspaceHandle();
					for( IComponentStateSummary s : reports[i].getComponentStatesBefore() ) {
						before.add( s.getComponent().getItemId() );
						lock.addExclusive( ws, s.getComponent() );
					}
					for( IComponentStateSummary s : reports[i].getComponentStatesAfter() ) {
						if( before.remove( s.getComponent().getItemId() ) == false ) {
							lock.clear();				// Lock the whole workspace.
							lock.addExclusive( ws );
							break;
						}
					}
					if( before.isEmpty() == false ) {
						lock.clear();
						lock.addExclusive( ws );		// Lock the whole workspace.
					}
					}
					sendEvent(reports[i], progress.newChild(1));
				}
				// Commit events follow all report events, in list order.
				for( int i = 0; i < changeSets.size(); i++ ) {
					sendCommitEvent( (IChangeSetHandle)changeSets.get( i ) );
				}
			} finally {
				release();
			}

			// Refresh the whole workspace, not only the locked components.
			lock.acquire(progress.newChild(2));
			try {
				WorkspaceRefreshParameter parm = createRefreshParameter();
				WorkspaceRefreshResult r = refreshInternal(progress.newChild(90), parm);
				refresh( r, parm, progress.newChild(8));
			} finally {
				lock.release();
			}

			log("Workspace "+workspaceHandle.getItemId().getUuidValue()+" committedWork(cset[],ur[],monitor) ends");

		} finally {
			progress.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public IChangeSetHandle getCurrentChangeSet( IComponentHandle componentHandle ) {
		// Reads from the change set cache while holding the monitor; the two log calls bracket the
		// read.
		if( componentHandle == null )
		    throw new IllegalArgumentException("component cannot be null"); //$NON-NLS-1$

		log(String.format("Workspace %s getCurrentChangeSet(%s) begins", workspaceHandle.getItemId().getUuidValue(),componentHandle.getItemId().getUuidValue()));

		IChangeSetHandle changeSet = null;
	    synchronized( lock )
	    {
	        changeSet = changeSetCache.getCurrentChangeSet( componentHandle );
	    }

		log(String.format("Workspace %s getCurrentChangeSet(%s) ends", workspaceHandle.getItemId().getUuidValue(),componentHandle.getItemId().getUuidValue()));

	    return changeSet;
	}

	/**
	 * {@inheritDoc}
	 */
	public List retrieveComponentStateSummaries(IProgressMonitor monitor) throws TeamRepositoryException {

		monitor = SCMClientUtil.getMonitor(monitor, 100);

		try {
			validate();
			IScmService service = workspaceManager.getServerConfigurationService();
			monitor.worked(10);
			// The server's array is copied into a mutable list.
			IComponentStateSummary[] summaries = service.getWorkspaceComponentStateSummaries(getWorkspaceHandle(), monitorFor(monitor));
			monitor.worked(80);
			List result = new ArrayList(summaries.length);
			for (int i = 0; i < summaries.length; i++) {
				IComponentStateSummary summary = summaries[i];
				result.add(summary);
			}
			SCMClientUtil.checkMonitor(monitor);
			return result;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void relocateChanges( List<? extends IChangeSetHandle> targetChangeSets, List<? extends IVersionableHandle> itemsToMove, List<? extends IChangeSetHandle> sourceChangeSets, IProgressMonitor monitor) throws TeamRepositoryException
	{
		relocateChanges( targetChangeSets, itemsToMove, sourceChangeSets, null, monitor );
	}

	/**
	 * Three parallel lists: itemsToMove.get(i) moves from sourceChangeSets.get(i) to
	 * targetChangeSets.get(i). Each item may appear only once, and null entries are rejected.
	 */
	void relocateChanges( List<? extends IChangeSetHandle> targetChangeSets, List<? extends IVersionableHandle> itemsToMove, List<? extends IChangeSetHandle> sourceChangeSets, ISynchronizationInfo synchInfo, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if( targetChangeSets == null )
			throw new IllegalArgumentException();

		if( itemsToMove == null )
			throw new IllegalArgumentException();

		if( sourceChangeSets == null )
			throw new IllegalArgumentException();

		if( targetChangeSets.size() != sourceChangeSets.size() )
			throw new IllegalArgumentException();

		int size = itemsToMove.size();
		if( size != sourceChangeSets.size() )
			throw new IllegalArgumentException();

		// Each item may be moved only once.
		Set<UUID> itemIds = new HashSet<UUID>();
		for( int i = 0; i < size; i++ )
		{
			IChangeSetHandle sourceChangeSet = sourceChangeSets.get( i );
			IChangeSetHandle targetChangeSet = targetChangeSets.get( i );
			IVersionableHandle item = itemsToMove.get( i );

			if( item == null )
				throw new IllegalArgumentException();

			if( itemIds.add( item.getItemId() ) == false )
				throw new IllegalArgumentException();

			if( sourceChangeSet == null )
				throw new IllegalArgumentException();

			if( targetChangeSet == null )
				throw new IllegalArgumentException();
		}

		SubMonitor progress = SubMonitor.convert( monitor, 100 );

		ContextLock lock = new ContextLock();
		// The source and target lists are passed as the primary and alternate lists, so a source
		// whose component is unknown locally is resolved through its target.
		addToLock(lock, sourceChangeSets, targetChangeSets, progress.newChild(5));
		lock.acquire(progress.newChild(1));

		log( "Workspace "+workspaceHandle.getItemId().getUuidValue()+" relocateChanges begins" );

		try
		{

			validate();

			IScmService service = workspaceManager.getServerConfigurationService();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceItemListResult result = service.relocateChanges(getWorkspaceHandle(), targetChangeSets.toArray( new IChangeSetHandle[ size ] ), itemsToMove.toArray( new IVersionableHandle[ size ] ), sourceChangeSets.toArray( new IChangeSetHandle[ size ] ), deltaParameter, getSyncTimes( synchInfo ), monitorFor(progress));

			progress.worked( 85 );


			acquire();
			try
			{
				// A commit event is sent once per distinct target change set.
				Set<UUID> sendAlready = new HashSet<UUID>();
				for( IChangeSetHandle ch : targetChangeSets )
				{
				    if( sendAlready.contains( ch.getItemId() ) == false )
				    {
				        sendCommitEvent( ch );
				        sendAlready.add( ch.getItemId() );
				    }
				}

				WorkspaceRefreshResult refreshResult = result.getRefreshResult();

				refresh( refreshResult, deltaParameter, false, progress.newChild( 5 ) );

				// The updated change sets from the server go to the item manager after the
				// refresh, then are cleared from the result.
				teamRepository().itemManager().applyItemUpdates( result.getItems() );
				result.unsetItems();

				log( "Workspace "+workspaceHandle.getItemId().getUuidValue()+" relocateChanges ends" );
			}
			finally
			{
				release();
			}
		}
		catch( ItemNotFoundException e )
		{
			throw expandItemNotFoundDetails( e );
		}
		finally
		{
			lock.release();
		}

		progress.done();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IContextHandle getContextHandle()
	{
		// A workspace connection's lock context is its workspace handle.
		return getWorkspaceHandle();
	}

	/**
	 * Adapts an Eclipse monitor to the repository monitor type that service calls expect.
	 */
	private IRepositoryProgressMonitor monitorFor(IProgressMonitor monitor) {
		return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class clazz) {
		// Only the interop adapter is supported, as a new instance on each call that delegates to
		// the package-level methods with no synchronization info. Any other class gives null.
		if (clazz == IWorkspaceConnectionInteropAdapter.class) {
			return new IWorkspaceConnectionInteropAdapter() {

				public IImportChangeSetResult importChangeSet(IComponentHandle componentHandle, String comment, Collection configOps, long creationDate, IContributorHandle author, IProgressMonitor monitor) throws TeamRepositoryException {
					return WorkspaceConnection.this.importChangeSet(componentHandle, comment, configOps, creationDate, author, monitor);
				}

				public IBaseline createPostImportBaseline(IComponentHandle componentHandle, String name, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
					return WorkspaceConnection.this.createPostImportBaseline(componentHandle, name, comment, null, monitor);
				}

				public IChangeSet closeChangeSet(IChangeSetHandle changeSetHandle, long checkinTime,
						IContributorHandle author, IProgressMonitor monitor)
						throws TeamRepositoryException {
					return WorkspaceConnection.this.closeChangeSet(changeSetHandle, checkinTime, author, null, monitor);
				}
			};
		}
		return null;
	}

	
	/**
	 * Closes a change set through the import service with the given check-in time and author. The
	 * first result item is taken as the closed change set and returned after it is applied to the
	 * item manager.
	 */
	IChangeSet closeChangeSet( IChangeSetHandle handle, long checkinTime, IContributorHandle checkinAuthor, ISynchronizationInfo synchInfo, IProgressMonitor monitor ) throws TeamRepositoryException
	{
		SubMonitor progress = SubMonitor.convert( monitor, 100 );

		ContextLock lock = new ContextLock();
		addToLock(lock, Collections.singletonList( handle ), teamRepository(), progress.newChild(5));
		lock.acquire(progress.newChild(1));

		log( "Workspace "+workspaceHandle.getItemId().getUuidValue()+" closeChangeSet begins" );

		try
		{
			validate();

			IScmImportService importClient = workspaceManager.getScmImportService();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceItemListResult serviceResult = importClient.closeChangeSet( getWorkspaceHandle(), handle, checkinTime, checkinAuthor, deltaParameter, getSyncTimes( synchInfo ), monitorFor( progress ) );

			progress.worked( 90 );

			acquire();
			try
			{
				refresh( serviceResult.getRefreshResult(), deltaParameter, false, progress.newChild( 5 ) );

				IChangeSet cs = (IChangeSet)serviceResult.getItems().get( 0 );
				teamRepository().itemManager().applyItemUpdates( serviceResult.getItems() );
				serviceResult.unsetItems();

				log( "Workspace "+workspaceHandle.getItemId().getUuidValue()+" closeChangeSet ends" );

				return cs;
			}
			finally
			{
				release();
			}
		}
		finally
		{
			lock.release();
			progress.done();
		}
	}

    /**
     * Creates a baseline through the import service. baselineNamePattern is passed to the server
     * unchanged, and the first result item is returned as the baseline.
     */
    IBaseline createPostImportBaseline(IComponentHandle component, String baselineNamePattern, String comment, ISynchronizationInfo syncTimes, IProgressMonitor monitor) throws TeamRepositoryException {
        if (!(component instanceof ComponentHandle)) {
            throw new IllegalArgumentException();
        }
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(getWorkspaceHandle(), component);
        lock.acquire(progress.newChild(1));
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createPostImportBaseline begins");

        try {
            validate();
            IScmImportService scmImportService = workspaceManager.getScmImportService();
            WorkspaceRefreshParameter delta = getDeltaParameter();
            WorkspaceItemListResult serviceResult = scmImportService.createPostImportBaseline(getWorkspaceHandle(), component, baselineNamePattern, comment, delta, getSyncTimes(syncTimes),
                    monitorFor(progress));
            progress.worked(90);
            acquire();
            try {
                refresh(serviceResult.getRefreshResult(), delta, false, progress.newChild(5));
                IBaseline result = (IBaseline) serviceResult.getItems().get(0);
                teamRepository().itemManager().applyItemUpdates(serviceResult.getItems());
                serviceResult.unsetItems();
                log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createPostImportBaseline ends");
                return result;
            } finally {
                release();
            }
        } finally {
            lock.release();
            progress.done();
        }
    }

    /**
     * Imports a change set with a given creation time and author. The ops go into a commit
     * parameter created without a target change set, and the set passed to processConfigOp only
     * guards against duplicate items. No sync times are sent, and only the report event is sent,
     * with no commit event.
     */
    IImportChangeSetResult importChangeSet(IComponentHandle component, String comment, Collection configOps, long creationTimestamp, IContributorHandle author,
            IProgressMonitor monitor) throws TeamRepositoryException {
        if (!(component instanceof ComponentHandle)) {
            throw new IllegalArgumentException();
        }

        if (comment == null) {
            throw new IllegalArgumentException();
        }

        if (configOps == null) {
            throw new IllegalArgumentException();
        }

        if (getResolvedWorkspace().isStream()) {
            throw new InvalidStreamOperationException(Messages.WorkspaceConnection_18);
        }

        SubMonitor progress = SubMonitor.convert(monitor, 100);

        ContextLock lock = new ContextLock();
        lock.addExclusive(getWorkspaceHandle(), component);
        lock.acquire(progress.newChild(1));

        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " importChangeSet begins");
        try {
            validate();
            IScmImportService importService = workspaceManager.getScmImportService();
            Set<UUID> changeSetBeingRemoved = new HashSet<UUID>();
            Map<UUID, IVersionable> itemsToSave = new HashMap<UUID, IVersionable>();
            ICommitParameter instruction = ICommitParameter.FACTORY.create();
            for (Iterator iterator = configOps.iterator(); iterator.hasNext();) {
                IConfigurationOp element = (IConfigurationOp) iterator.next();
                processConfigOp(element, changeSetBeingRemoved, itemsToSave, instruction);
            }
            WorkspaceRefreshParameter parm = getDeltaParameter();
            // The server call carries the delta parameter so the reply includes a refresh result.
            WorkspaceImportResult serviceResult = importService.importChangeSet(getWorkspaceHandle(), component, comment, instruction, creationTimestamp, author, parm,
                    monitorFor(progress));
            progress.worked(90);

            IChangeSet changeSet = (IChangeSet) serviceResult.getItem();
            IUpdateReport report = serviceResult.getReport();
            serviceResult.unsetItem();
            // Saved working copies are pointed at their new states before the refresh is merged.
            applyUpdatesAfterCommit(itemsToSave, report);

            acquire();
            try {
                refresh(serviceResult.getRefreshResult(), parm, false, progress.newChild(5));
                sendEvent(report, progress.newChild(5));
            } finally {
                release();
            }

            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " importChangeSet ends");
            return new ImportChangeSetResult(changeSet, report);
        } finally {
            lock.release();
            progress.done();
        }
    }

    /**
     * Delegates with no synchronization info.
     */
    @Override
    public IBaselineConnection createBaseline(IComponentHandle component, String name, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
        return createBaseline(component, name, comment, null, monitor);
    }

    /**
     * A null name or comment becomes empty; only the component is required. The returned object is
     * a baseline connection obtained from the workspace manager for the first result item.
     */
    IBaselineConnection createBaseline(IComponentHandle component, String name, String comment, ISynchronizationInfo syncTimes, IProgressMonitor monitor) throws TeamRepositoryException {
        if (name == null)
            name = ""; //$NON-NLS-1$
        if (comment == null)
            comment = ""; //$NON-NLS-1$
        if (component == null)
            throw new IllegalArgumentException("component must not be null"); //$NON-NLS-1$
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, component);
        lock.acquire(progress.newChild(1));

        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createBaseline begins");
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            IWorkspaceHandle workspaceItemId = workspaceHandle;
            WorkspaceRefreshParameter delta = getDeltaParameter();
            WorkspaceItemListResult result = service.createBaseline(workspaceItemId, component, name, comment, delta, getSyncTimes(syncTimes), monitorFor(progress));
            progress.worked(90);

            acquire();
            try {
                refresh(result.getRefreshResult(), delta, false, "", progress.newChild(5)); //$NON-NLS-1$
                IBaseline baseline = (IBaseline) result.getItems().get(0);
                teamRepository().itemManager().applyItemUpdates(result.getItems());
                result.unsetItems();
                IBaselineConnection baselineConnection = workspaceManager.getBaselineConnection(baseline, progress.newChild(4));

                log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createBaseline ends");

                return baselineConnection;
            } finally {
                release();
            }
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

    /**
     * Locks each listed component and creates one baseline per component in a single server call.
     * Only result items that are BaselineImpl instances get baseline connections, but every item
     * is applied to the item manager.
     */
    @Override
    public Collection<IBaselineConnection> createMultipleBaselines(Collection<IComponentHandle> components, String name, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
        if (name == null)
            name = ""; //$NON-NLS-1$
        if (comment == null)
            comment = ""; //$NON-NLS-1$
        if (components == null)
            throw new IllegalArgumentException("components must not be null"); //$NON-NLS-1$
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        ContextLock lock = new ContextLock();
        for (IComponentHandle nextComponent : components) {
            lock.addExclusive(workspaceHandle, nextComponent);
        }
        lock.acquire(progress.newChild(1));

        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createMultipleBaselines begins");
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            IWorkspaceHandle workspaceItemId = workspaceHandle;
            WorkspaceRefreshParameter delta = getDeltaParameter();
            ComponentHandle[] componentHandles = components.toArray(new ComponentHandle[components.size()]);
            // The null is cast so that the ISynchronizationInfo overload of getSyncTimes is
            // chosen.
            WorkspaceItemListResult result = service.createMultipleBaselines(workspaceItemId, componentHandles, name, comment, delta, getSyncTimes((ISynchronizationInfo) null),
                    monitorFor(progress));
            // Ten ticks remain: five for the refresh and five shared among the baseline
            // connections.
            progress.setWorkRemaining(10);

            acquire();
            try {
                refresh(result.getRefreshResult(), delta, false, "", progress.newChild(5)); //$NON-NLS-1$

                Collection<IBaselineConnection> newBaselineConnections = new ArrayList<IBaselineConnection>();
                SubMonitor loopProgress = progress.newChild(5).setWorkRemaining(result.getItems().size());
                for (Object nextItem : result.getItems()) {
                    if (nextItem instanceof BaselineImpl) {
                        IBaselineConnection baselineConnection = workspaceManager.getBaselineConnection((IBaseline) nextItem, loopProgress.newChild(1));
                        newBaselineConnections.add(baselineConnection);
                    }
                }
                teamRepository().itemManager().applyItemUpdates(result.getItems());
                result.unsetItems();

                log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createMultipleBaselines ends");

                return newBaselineConnections;
            } finally {
                release();
            }
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }

    }

    /**
     * A null exclusion list becomes empty. For streams, the cached change history and
     * configuration times of every component not excluded are sent as sync info, with exclusions
     * matched by item id. For workspaces no sync info is sent.
     */
    @Override
    public IBaselineSetHandle createBaselineSet(Collection excludedComponents, String name, String comment, int createNewBaselines, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (excludedComponents == null)
            excludedComponents = Collections.EMPTY_LIST;

        ISynchronizationInfo syncTimes = ISynchronizationInfo.FACTORY.newInstance();
        if (isStream()) {
            List<UUID> excludedComUUIDs = new ArrayList<UUID>();
            for (Iterator it = excludedComponents.iterator(); it.hasNext();) {
                IComponentHandle exludedComponentHandle = (IComponentHandle) it.next();
                excludedComUUIDs.add(exludedComponentHandle.getItemId());
            }
            for (IComponentHandle component : getComponents()) {
                if (!excludedComUUIDs.contains(component.getItemId())) {
                    ICurrentComponentInfo componentInfo = getComponentInfo(component);
                    syncTimes.addChangeHistoryTime(workspace, component, componentInfo.changeHistoryTime());
                    syncTimes.addConfigurationTime(workspace, component, componentInfo.configurationTime());
                }
            }
        } else {
            syncTimes = null;
        }

        return createBaselineSet(excludedComponents, name, comment, createNewBaselines, syncTimes, monitor);
    }

    @Override
    public IBaselineSetHandle createBaselineSet(Collection excludedComponents, String name, String comment, boolean createNewBaselines, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // true maps to 1 and false to 0 for the int variant.
        return createBaselineSet(excludedComponents, name, comment, createNewBaselines ? 1 : 0, monitor);
    }

    /**
     * Each excluded element must be a component known to this workspace, while the name must be
     * non-null (unlike createBaseline, which defaults it). The whole workspace is locked. The new
     * baseline set is applied to the item manager before acquire(), and a "baseline sets" add
     * event is sent before the refresh.
     */
    IBaselineSetHandle createBaselineSet(Collection excludedComponents, String name, String comment, int createNewBaselines, ISynchronizationInfo syncTimes, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        ComponentHandle[] excludedComponentsArray = null;
        if (excludedComponents != null && excludedComponents.size() > 0) {
            for (Iterator it = excludedComponents.iterator(); it.hasNext();) {
                Object element = it.next();
                if (element == null || !(element instanceof IComponentHandle)) {
                    throw new IllegalArgumentException();
                }
                checkKnownComponent((IComponentHandle) element, progress.newChild(0));
            }
            excludedComponentsArray = (ComponentHandle[]) excludedComponents.toArray(new ComponentHandle[excludedComponents.size()]);
        }
        if (name == null) {

            throw new IllegalArgumentException();
        }
        if (comment == null) {
            comment = ""; //$NON-NLS-1$
        }

        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle);
        lock.acquire(progress.newChild(1));

        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createBaselineSet begins");
        try {
            validate();
            IScmService scmService = workspaceManager.getServerConfigurationService();
            IWorkspaceHandle workspaceItemId = workspaceHandle;
            WorkspaceRefreshParameter delta = getDeltaParameter();
            WorkspaceItemListResult result = scmService.createBaselineSet2(workspaceItemId, excludedComponentsArray, name, comment, createNewBaselines, delta, getSyncTimes(syncTimes),
                    monitorFor(progress));
            progress.worked(90);

            IBaselineSet baselineSet = (IBaselineSet) result.getItems().get(0);
            teamRepository().itemManager().applyItemUpdates(result.getItems());
            result.unsetItems();

            acquire();
            try {
                sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "baseline sets", null, baselineSet); //$NON-NLS-1$ //$NON-NLS-2$
                refresh(result.getRefreshResult(), delta, false, progress.newChild(5));

                log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createBaselineSet ends");
                return baselineSet;
            } finally {
                release();
            }
        } finally {
            lock.release();
            progress.done();
        }
    }

    /**
     * Built from cached conflicts with no server call. The before and after states are both set to
     * the cached workspace time.
     */
    @Override
    public IUpdateReport conflictReport() {
        UpdateReport result = ScmDtoFactory.eINSTANCE.createUpdateReport();
        result.setStateAfter(workspace.getTime());
        result.setStateBefore(workspace.getTime());

        Collection<ClientCurrentComponentInfo> infos = (Collection<ClientCurrentComponentInfo>) getComponentsInfo();

        for (ClientCurrentComponentInfo info : infos) {
            Map<UUID, ClientCurrentComponentInfo.ConflictInfo> conflicts = info.getConflicts();
            for (ClientCurrentComponentInfo.ConflictInfo conflict : conflicts.values()) {
                ItemConflictReport icr = conflict.toItemConflictReport();
                result.getConflicts().add(icr);
            }

        }
        return result;
    }

    /**
     * Same as the no-argument version for one component, after checking that the component belongs
     * to this workspace.
     */
    @Override
    public IUpdateReport conflictReport(IComponentHandle component) throws TeamRepositoryException {
        if (component == null) {
            throw new IllegalArgumentException();
        }
        checkKnownComponent(component, null);
        UpdateReport result = ScmDtoFactory.eINSTANCE.createUpdateReport();
        result.setStateAfter(workspace.getTime());
        result.setStateBefore(workspace.getTime());

        ClientCurrentComponentInfo info = (ClientCurrentComponentInfo) getComponentInfo(component);
        Map<UUID, ClientCurrentComponentInfo.ConflictInfo> conflicts = info.getConflicts();
        for (ClientCurrentComponentInfo.ConflictInfo conflict : conflicts.values()) {
            ItemConflictReport icr = conflict.toItemConflictReport();
            result.getConflicts().add(icr);
        }

        return result;
    }

    /**
     * The precondition runs only if the deliver operation is rerun.
     */
    @Override
    public List<IComponentLockReport> runDeliverWithPrecondition(IWorkspaceOperationRunnable preConditionCheck, IWorkspaceConnection remoteWorkspaceConnection,
            IChangeHistorySyncReport syncReport, List<IBaselineHandle> baselines, List<IChangeSetHandle> outgoingChangeSets, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return deliver(remoteWorkspaceConnection, syncReport, baselines, outgoingChangeSets, null, preConditionCheck, monitor);
    }

    @Override
    public IWorkspaceConfiguration configuration() {
        return workspaceConfiguration;
    }

    /**
     * Streams search for locks using the criteria built in the constructor, with no limit on
     * results (Integer.MAX_VALUE). Workspaces always get the shared empty result.
     */
    @Override
    public ILockSearchResult getLocks(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor mon = SubMonitor.convert(monitor);
        try {
            validate();
            if (isStream()) {
                return workspaceManager().findLocks(criteria, Integer.MAX_VALUE, mon.newChild(99));
            }
            return NO_LOCKS;
        } finally {
            mon.done();
        }
    }

    /**
     * Asks the server to harmonize one component's history with the remote connection. It uses the
     * same token retry loop as accept and turns an N-way conflict into
     * HistoryReorderingCausesNWayConflictException that names the component. After the refresh,
     * the report event and a HistoryRestructure event are sent.
     */
    @Override
    @SuppressWarnings("unchecked")
    public IUpdateReport harmonizeHistory(IWorkspaceConnection remoteConnection, IComponentHandle componentHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor mon = SubMonitor.convert(monitor);
        try {
            validate();

            if (remoteConnection == null) {
                throw new IllegalArgumentException();
            }
            if (componentHandle == null) {
                throw new IllegalArgumentException();
            }

            WorkspaceConnection conn = (WorkspaceConnection) remoteConnection;
            conn.validate();
            IWorkspaceHandle remoteWorkspace = conn.getWorkspaceHandle();

            IWorkspaceHandle ws = getWorkspaceHandle();
            WorkspaceRefreshParameter delta = getDeltaParameter();
            IScmService service = getScmServiceForUpdate();
            WorkspaceUpdateReportResult result = null;
            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException authEx = null;
            // Retry with a fresh remote descriptor while the auth token keeps changing
            for (;;) {
                RemoteRepoDescriptor newDescriptor = extractRemoteDescriptor(conn, mon.newChild(5));
                if (remoteDescriptor != null && newDescriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth()))
                    throw authEx;
                remoteDescriptor = newDescriptor;
                try {
                    result = service.harmonizeWorkspaceHistory(ws, remoteWorkspace, remoteDescriptor, componentHandle, delta, monitorFor(mon));
                    break;
                } catch (InvalidAuthenticationTokenException e) {
                    if (remoteDescriptor == null)
                        throw e;
                    resetRemoteDescriptor(conn);
                    authEx = e;
                    mon.setWorkRemaining(90);
                } catch (NWayConflictUnsupportedException e) {
                    // The component is fetched only so that its name can go into the message.
                    SubMonitor sm = SubMonitor.convert(monitor, 5);
                    IComponent component = (IComponent) teamRepository().itemManager().fetchCompleteItem(componentHandle, 0, sm);
                    String componentName = component.getName();
                    HistoryReorderingCausesNWayConflictException ex = new HistoryReorderingCausesNWayConflictException(NLS.bind(Messages.WorkspaceConnection_8, componentName));
                    ex.setData(componentHandle);
                    throw ex;
                }
            }

            IUpdateReport updateReport = result.getReport();
            mon.worked(75);

            acquire();
            try {
                refresh(result.getRefreshResult(), delta, false, mon.newChild(5));
                sendEvent(updateReport, mon.newChild(5));
                sendEvent("com.ibm.team.scm.HistoryRestructure", Collections.EMPTY_LIST, componentHandle); //$NON-NLS-1$
            } finally {
                release();
            }

            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " harmonizeHistory() ends");
            return updateReport;

        } finally {
            mon.done();
        }
    }

    /**
     * Sets who is named as the owner of the workspace, as well as its visibility.
     *
     * @param owner the new owner
     * @param newScope the new read scope of the workspace
     */
    public void setOwnerAndVisibility(
            IAuditableHandle owner, IReadScope newScope, IProgressMonitor mon) throws TeamRepositoryException {
        // Locks the whole workspace. The updated workspace item from the server goes through
        // refreshWorkspace, which updates the item, vTime and flow table but no component state.
        SubMonitor progress = SubMonitor.convert(mon, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle);
        lock.acquire(progress.newChild(1));
        try {
            log("Workspace " + this.workspace.getItemId().getUuidValue() + " setOwnerAndVisibility() begins");
            validate();
            IScmService scm = workspaceManager.getServerConfigurationService();
            Workspace _workspace = (Workspace) scm.setWorkspaceOwnerAndVisibility(getWorkspaceHandle(), owner, newScope,
                    null, monitorFor(progress));
            refreshWorkspace(_workspace);
            log("Workspace " + _workspace.getItemId().getUuidValue() + " setOwnerAndVisibility() ends");
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

    /**
     * Read from the cached workspace item without a server call.
     */
    public IReadScope getReadScope() {
        return this.workspace.getReadScope();
    }

    /**
     * Delegates to the component's configuration, then queues a permission change event carrying
     * the read context from the provider.
     */
    public void setVersionablePermissions(IVersionableHandle[] versionables, IComponentHandle componentHandle,
            IPermissionContextProvider contextProvider, IProgressMonitor monitor) throws TeamRepositoryException {
        configuration(componentHandle).setVersionablePermissions(versionables, contextProvider, monitor);
        queueEvent(new ItemPermissionChangeEvent(this, "item_permission_change_event", versionables,
                contextProvider.getReadContext()));
    }

    /**
     * The count comes from the cached component info, after checking that the component belongs to
     * this workspace.
     */
    public long getAcceptQueueSize(IComponentHandle component) throws ComponentNotInWorkspaceException {
        if (component == null)
            throw new IllegalArgumentException();
        checkKnownComponent(component, null);
        ClientCurrentComponentInfo ci = (ClientCurrentComponentInfo) getComponentInfo(component);
        return ci.numPendingPorts();
    }

    /**
     * Reads the current patch snapshot while holding the monitor; null when the component has
     * none.
     */
    public ICurrentPatch getCurrentPatch(IComponentHandle component) {
        synchronized(lock) {
            return this.currentPorts.get(component.getItemId());
        }
    }

    /**
     * Locks every listed component. The target change sets of their current patches are read
     * before the server call, because the refresh replaces the cached patches. They are then
     * announced in a DiscardChangeSet event after the refresh.
     */
    public IUpdateReport abortCurrentPatch(IComponentHandle[] components, int flags, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (components == null)
            throw new IllegalArgumentException();
        ISynchronizationInfo syncInfo = null;
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        for (IComponentHandle component : components) {
            lock.addExclusive(workspaceHandle, component);
        }
        lock.acquire(progress.newChild(1));

        List<IChangeSetHandle> changeSets = new ArrayList<>();
        for (IComponentHandle component : components) {
            ICurrentPatch currentPort = getCurrentPatch(component);
            if (currentPort != null && currentPort.getTargetChangeSet() != null) {
                changeSets.add(currentPort.getTargetChangeSet());
            }
        }

        progress.setWorkRemaining(95);
        try {
        	validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceUpdateReportResult result = service.abortCurrentPatches(getWorkspaceHandle(), components, flags,
                    deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
            IUpdateReport report = result.getReport();
            progress.worked(85);
            acquire();
            try {
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
                if (!changeSets.isEmpty()) {
                	sendEvent("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", changeSets);
                }
                sendEvent(report, progress.newChild(5));
            } finally {
                release();
            }
            return report;
        } catch (ItemNotFoundException e) {
        	throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }


    /**
     * The patch's target change set is read under the lock before the call and announced in a
     * CloseChangeSets event before the refresh. The server's items are applied after the refresh.
     */
    @Override
    public void completeCurrentPatch(IComponentHandle componentHandle, int flags, IProgressMonitor monitor)
			throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, componentHandle);
        lock.acquire(progress.newChild(1));

        IChangeSetHandle toClose = null;
        ICurrentPatch currentPort = getCurrentPatch(componentHandle);
        if (currentPort != null) {
        	toClose = currentPort.getTargetChangeSet();
        }

        try {
        	validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();

            WorkspaceItemListResult result = service.completeCurrentPatch(workspace, componentHandle, flags, deltaParameter, getSyncTimes(null), monitorFor(progress));
            progress.worked(85);
            acquire();
			try {
                if (toClose != null) {
                	sendEvent("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets", Collections.singletonList(toClose));
                }
	            WorkspaceRefreshResult refreshResult = result.getRefreshResult();
	            refresh(refreshResult, deltaParameter, false, progress.newChild(5));
	            teamRepository().itemManager().applyItemUpdates(result.getItems());
	            result.unsetItems();
            } finally {
                release();
            }
        } catch (ItemNotFoundException e) {
        	throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
	}

    /**
     * Processes the component's accept queue under an exclusive component lock, then merges the
     * refresh and sends the report event.
     */
    public IUpdateReport processAcceptQueue(IComponentHandle component, int flags, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (component == null)
            throw new IllegalArgumentException();
        ISynchronizationInfo syncInfo = null;
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, component);
        lock.acquire(progress.newChild(1));
        progress.setWorkRemaining(95);
        try {
        	validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceUpdateReportResult result = service.processAcceptQueue(workspace, component, flags, deltaParameter,
                    getSyncTimes(syncInfo), monitorFor(progress));
            IUpdateReport report = result.getReport();
            progress.worked(85);
            acquire();
            try {
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
                sendEvent(report, progress.newChild(5));
            } finally {
                release();
            }
            return report;
        } catch (ItemNotFoundException e) {
        	throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

	/**
	 * One shared factory per connection.
	 */
	@Override
	public ICurrentPatchOperationFactory getCurrentPatchOperationFactory() {
		return this.currentPortOpFactory;
	}

	/**
	 * The component must have a current patch. The ops are checked for conflicting targets and
	 * turned into descriptors, in order, before any server traffic. After the refresh, a commit
	 * event is sent for the patch's target change set, which was read before the call.
	 */
	@Override
	public IUpdateReport applyCurrentPatchOperations(IComponentHandle component,
			List<ICurrentPatchOperation> operations, IProgressMonitor monitor) throws TeamRepositoryException {
		if (operations == null)
			throw new IllegalArgumentException();
		ICurrentPatch currentPort = getCurrentPatch(component);
		if (currentPort == null)
			throw new IllegalArgumentException();

		validateCurrentPortOps(currentPort, operations);

		List<ICurrentPatchOperationDescriptor> descriptors = new ArrayList<>(operations.size());
		Iterator i = operations.iterator();
		while (i.hasNext()) {
			CurrentPortOp op = (CurrentPortOp) i.next();
			descriptors.add(op.asCurrentPortOpDescriptor());
		}

		SubMonitor sm = SubMonitor.convert(monitor, 100);
		ContextLock lock = new ContextLock();
		lock.acquire(sm.newChild(1));
		try {
			log("Workspace " + workspace.getItemId().getUuidValue() + " applyCurrentPortOperation() begins");
			validate();
			IScmService service = workspaceManager.getServerConfigurationService();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceUpdateReportResult result = service.applyCurrentPatchOperations(workspaceHandle, component,
					descriptors.toArray(new ICurrentPatchOperationDescriptor[descriptors.size()]), 
					deltaParameter,getSyncTimes(null),  monitorFor(sm));
			sm.worked(85);
			log("Workspace " + workspace.getItemId().getUuidValue() + " applyCurrentPortOperation() ends");
			IUpdateReport updateReport = result.getReport();
			acquire();
			try {
				refresh(result.getRefreshResult(), deltaParameter, false, sm.newChild(5));
				sendEvent(updateReport, sm.newChild(5));
				if (currentPort.getTargetChangeSet() != null) {
					sendCommitEvent(currentPort.getTargetChangeSet());
				}
			} finally {
				release();
			}
			return updateReport;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			lock.release();
			sm.done();
		}
	}

	/**
	 * Example: a whole-versionable op on V1 followed by an op on detail d7 of V1 is rejected. Two
	 * ops on detail d1 are rejected too, even when one names V2 and the other reaches V2 only
	 * through the patch.
	 */
	private void validateCurrentPortOps(ICurrentPatch port, List<ICurrentPatchOperation> operations) {
		// verify that:
		// - versionable and change detail id are not both null
		// - no versionable has ops at both the versionable and the change detail level
		// - no two ops affect the same change detail
		// Otherwise throw IllegalArgumentException
		Set<UUID> versionableWideOps = new HashSet<>();
		Map<UUID, Set<UUID>> changeDetailOps = new HashMap<>(); // keys are versionable ids, values are Sets of change detail ids
		for (ICurrentPatchOperation op : operations) {
			if (op.getVersionable() == null) {
				if (op.getChangeDetailId() == null) {
					throw new IllegalArgumentException();
				}
				// if op at change detail level only, find versionable ID in the patch and ensure no conflict
				IVersionableHandle versionable = getVersionable(port, op.getChangeDetailId());
				if (versionable == null)
					throw new IllegalArgumentException();
				if (versionableWideOps.contains(versionable.getItemId())) 
					throw new IllegalArgumentException("There cannot be ops at the detail level and versionable level for the same versionable");
				Set<UUID> set = changeDetailOps.get(versionable.getItemId());
				if (set == null) {
					set = new HashSet<>();
					changeDetailOps.put(versionable.getItemId(),set);
				} else {
					if (set.contains(op.getChangeDetailId()))
						throw new IllegalArgumentException("There cannot be multiple ops that affect teh same change detail");
				}
				set.add(op.getChangeDetailId());
			} else {
				if (op.getChangeDetailId() == null) {
					if (changeDetailOps.containsKey(op.getVersionable().getItemId())) 
						throw new IllegalArgumentException("There cannot be ops at the detail level and versionable level for the same versionable");
					versionableWideOps.add(op.getVersionable().getItemId()); 
				} else {
					// this should be a change detail op in the context of the versionable specified
					// first, check that we don't already have a versionable-wide op with this id
					// then, check that there is no duplicate change detail op with this id (on this versionable)
					if (versionableWideOps.contains(op.getVersionable().getItemId())) 
						throw new IllegalArgumentException("There cannot be ops at the detail level and versionable level for the same versionable");
					Set<UUID> set = changeDetailOps.get(op.getVersionable().getItemId());
					if (set == null) {
						set = new HashSet<>();
						changeDetailOps.put(op.getVersionable().getItemId(),set);
					} else {
						if (set.contains(op.getChangeDetailId()))
							throw new IllegalArgumentException("There cannot be multiple ops that affect teh same change detail");
					}
					set.add(op.getChangeDetailId());
				}
			}
		}

	}

	/**
	 * Linear scan over the patch's versionable changes and their details; returns the versionable
	 * of the first detail with a matching id.
	 */
	private IVersionableHandle getVersionable(ICurrentPatch port, UUID changeDetailId) {
		for (IVersionableChange vc : port.getVersionableChanges()) {
			for (IChangeDetail cd : vc.getChanges()) {
				if (cd.getId().equals(changeDetailId))  {
					return vc.getVersionable();
				}
			}
		}
		return null;
	}

	/**
	 * Requires a non-empty input, a component, and no existing current patch on that component.
	 * The server's report is sent as an event after the refresh.
	 */
	@Override
	public IUpdateReport createCurrentPatch(IComponentHandle component, ICurrentPatchInput input,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (input == null)
			throw new IllegalArgumentException();
		if (input.getChanges().size() == 0)
				throw new IllegalArgumentException();
		if (component == null)
			throw new IllegalArgumentException();
		ICurrentPatch currentPort = getCurrentPatch(component);
		if (currentPort != null)
			throw new IllegalArgumentException();

		SubMonitor sm = SubMonitor.convert(monitor, 100);
		ContextLock lock = new ContextLock();
		lock.acquire(sm.newChild(1));
		try {
			log("Workspace " + workspace.getItemId().getUuidValue() + " applyAsCurrentPatchOperations() begins");
			validate();
			IScmService service = workspaceManager.getServerConfigurationService();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			// fixed flags value passed when creating the patch
			WorkspaceUpdateReportResult result = service.createCurrentPatch(workspaceHandle, component,
					input, 8, deltaParameter,getSyncTimes(null),  monitorFor(sm));
			sm.worked(85);
			log("Workspace " + workspace.getItemId().getUuidValue() + " applyAsCurrentPatchOperations() ends");
			IUpdateReport updateReport = result.getReport();
			acquire();
			try {
				refresh(result.getRefreshResult(), deltaParameter, false, sm.newChild(5));
				sendEvent(updateReport, sm.newChild(5));
			} finally {
				release();
			}
			return updateReport;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			lock.release();
			sm.done();
		}
	}

	/**
	 * Every id to move must be non-null; the insertion point is passed on as given. The component
	 * is locked exclusively, and only the refresh result is merged, with no events sent here.
	 */
	public void reorderAcceptQueueEntries(IComponentHandle componentHandle, UUID[] itemsToMove, UUID insertionPoint, IProgressMonitor monitor) throws TeamRepositoryException {
        if (componentHandle == null)
            throw new IllegalArgumentException();
        if (itemsToMove == null)
            throw new IllegalArgumentException();
        for (UUID uuid : itemsToMove) {
        	if (uuid == null)
        		throw new IllegalArgumentException();
        }

        ISynchronizationInfo syncInfo = null;
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, componentHandle);
        lock.acquire(progress.newChild(1));
        progress.setWorkRemaining(95);
        try {
        	validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceOperationResult result = service.reorderAcceptQueueEntries(workspace, componentHandle, itemsToMove, insertionPoint, deltaParameter, getSyncTimes(syncInfo), monitorFor(monitor));
            progress.worked(85);
            acquire();
            try {
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
            } finally {
                release();
            }
        } catch (ItemNotFoundException e) {
        	throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
	}

	/**
	 * Every change set must be non-null; the insertion point and flags go to the server as given.
	 * The component is locked and only the refresh is merged.
	 */
	public void addChangeSetsToAcceptQueue(IComponentHandle componentHandle, IChangeSetHandle[] changeSets, UUID insertionPoint, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
        if (componentHandle == null)
            throw new IllegalArgumentException();
        if (changeSets == null)
            throw new IllegalArgumentException();
        for (IChangeSetHandle uuid : changeSets) {
        	if (uuid == null)
        		throw new IllegalArgumentException();
        }

        ISynchronizationInfo syncInfo = null;
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, componentHandle);
        lock.acquire(progress.newChild(1));
        progress.setWorkRemaining(95);
        try {
        	validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceOperationResult result = service.addChangeSetsToAcceptQueueAfter(workspace, componentHandle, changeSets, insertionPoint, flags, deltaParameter, getSyncTimes(syncInfo), monitorFor(monitor));
            progress.worked(85);
            acquire();
            try {
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
            } finally {
                release();
            }
        } catch (ItemNotFoundException e) {
        	throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
	}

    /**
     * Every pending entry id must be non-null. The component is locked, the entries are removed on
     * the server and the refresh is merged.
     */
    @Override
    public void removeAcceptQueueEntries(IComponentHandle component, UUID[] pendingPorts, IProgressMonitor monitor) throws TeamRepositoryException
    {
        if (component == null)
            throw new IllegalArgumentException();
        if (pendingPorts == null)
            throw new IllegalArgumentException();

        for (UUID uuid : pendingPorts)
        {
            if (uuid == null)
                throw new IllegalArgumentException();
        }

        ISynchronizationInfo syncInfo = null;
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, component);
        lock.acquire(progress.newChild(1));
        progress.setWorkRemaining(95);
        try
        {
            validate();

            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceOperationResult result = service.removeAcceptQueueEntries(workspace, component, pendingPorts, deltaParameter,
                    getSyncTimes(syncInfo), monitorFor(monitor));
            progress.worked(85);
            acquire();
            try
            {
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
            }
            finally
            {
                release();
            }
        }
        catch (ItemNotFoundException e)
        {
            throw expandItemNotFoundDetails(e);
        }
        finally
        {
            lock.release();
            progress.done();
        }
    }

    /**
     * A page size hint of 0 or above 512 is rejected. The provider binds this workspace, the
     * component and the history handle, and the call runs without a lock or validation.
     */
    @Override
    public ChangeHistoryWithBaselinesResult fetchChangeHistoryWithBaselines(IComponentHandle component,
                                                                            ChangeHistoryHandle handle,
                                                                            int pageSizeHint,
                                                                            IProgressMonitor monitor)
    throws TeamRepositoryException {
        if (pageSizeHint == 0 || pageSizeHint > 512) {
            throw new IllegalArgumentException("pageSizeHint must be between 1 and IScmQueryService.MAX_PAGE_SIZE (512)"); //$NON-NLS-1$
        }
        IScmService service = workspaceManager.getServerConfigurationService();

        ServiceHistoryProvider changeHistoryProvider =
            ServiceHistoryProvider.FACTORY.create(getResolvedWorkspace(), component, handle);

        return service.getChangeHistoryWithBaselines(changeHistoryProvider, pageSizeHint, null, monitorFor(monitor));
    }

    /**
     * Builds a page descriptor from the start index and maximum size. The other overload continues
     * from a descriptor the caller already holds.
     */
    @Override
    public IChangeSetSourcesPage fetchFromAcceptQueue(IComponentHandle component, long startIndex, int maxPageSize,
                                                      IProgressMonitor monitor) throws TeamRepositoryException {
        IPageDescriptor pageDescriptor = IPageDescriptor.FACTORY.initialize(getWorkspaceHandle(), component, startIndex, maxPageSize);
        IScmService service = workspaceManager.getServerConfigurationService();
        return service.fetchAcceptQueue(pageDescriptor, monitorFor(monitor));
    }

    @Override
    public IChangeSetSourcesPage fetchFromAcceptQueue(IPageDescriptor pageDescriptor, IProgressMonitor monitor)
            throws TeamRepositoryException {
        IScmService service = workspaceManager.getServerConfigurationService();
        return service.fetchAcceptQueue(pageDescriptor, monitorFor(monitor));
    }

    /**
     * A cached value is returned without a server call. Otherwise the directive is fetched and
     * cached for the component.
     */
    @Override
    public LineDelimiterHandlingEnum getLineDelimiterHandling(IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
        if (component == null)
            throw new IllegalArgumentException("Component must not be null"); //$NON-NLS-1$

        if (lineDelimiterCache.contains(component)) {
            return lineDelimiterCache.getLineDelimiterHandling(component);
        }

        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IScmService service = workspaceManager().getServerConfigurationService();
        SCMClientUtil.checkMonitor(progress);

        LineDelimiterHandling delimiterHandling = service.getLineDelimiterHandling(component, monitorFor(progress));
        LineDelimiterHandlingEnum componentLineDelimiterHandling = delimiterHandling.getDirective();
        lineDelimiterCache.add(component, componentLineDelimiterHandling);

        return componentLineDelimiterHandling;
    }

    /**
     * A direct query scoped to this workspace.
     */
    @Override
    public IGapFillingChangeSetsReportList findChangeSetsToAcceptToFillGap(
            IChangeSetHandle[] changeSets,
            IProgressMonitor monitor) throws TeamRepositoryException {
        return this.workspaceManager.getScmQueryService().
            findChangeSetsToAcceptToFillGap(this.workspaceHandle, changeSets, monitorFor(monitor));
    }

    /* IWorkspaceConnection methods */

    @Override
    public void setCustomAttributes(Map<String, Object> attributesToAdd, String[] attributesToRemove, IProgressMonitor monitor) throws TeamRepositoryException
    {
        // Locks the whole workspace. The updated item returned by the server goes through
        // refreshWorkspace, and the final log line uses that returned item.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle);
        lock.acquire(progress.newChild(5));
        try
        {
            log("Workspace " + workspace.getItemId().getUuidValue() + " setCustomAttributes() begins"); //$NON-NLS-1$ //$NON-NLS-2$
            validate();
            IScmService scm = workspaceManager().getServerConfigurationService();
            IGenericAttributes attrs = IGenericAttributes.FACTORY.newInstance(attributesToAdd);
            Workspace workspace = (Workspace) scm.setWorkspaceCustomAttributes(getWorkspaceHandle(), attrs, attributesToRemove, null, monitorFor(progress.newChild(95)));
            refreshWorkspace(workspace);
            log("Workspace " + workspace.getItemId().getUuidValue() + " setCustomAttributes() ends"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (ItemNotFoundException e)
        {
            throw expandItemNotFoundDetails(e);
        }
        finally
        {
            lock.release();
            progress.done();
        }
    }

    @Override
    public INewWorkspaceConfigurationData getNewWorkspaceConfigurationData(IProgressMonitor monitor) throws TeamRepositoryException {
        // Only streams have new-workspace configuration data; any other workspace gets null
        // without a server call.
        if (!isStream()) {
            return null;
        }

        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IScmService service = workspaceManager().getServerConfigurationService();
        SCMClientUtil.checkMonitor(progress);

        INewWorkspaceConfigurationData data = service.getNewWorkspaceConfigurationData(getWorkspaceHandle(), monitorFor(progress));
        return data;
    }

    /**
     * Null parents send an empty array. The constructor and the hierarchy refresh use that form to
     * fetch the hierarchy that getComponentHierarchy(Collection) caches.
     */
    private IComponentHierarchyResult getComponentHierarchy(Collection<IComponentHandle> parentComponents,
                                                           IProgressMonitor monitor) throws TeamRepositoryException {
        log("WorkspaceConnection.getComponentHierarchy - " + this.getName()); //$NON-NLS-1$
        IComponentHandle[] componentArray = new IComponentHandle[parentComponents == null ? 0 : parentComponents.size()];
        log("WorkspaceConnection.getComponentHierarchy(): SERVER CALL:getComponentHierarchy - " + this.getName()); //$NON-NLS-1$
        return workspaceManager.getServerConfigurationService().getComponentHierarchy(
                    getResolvedWorkspace(),
                    parentComponents == null ? componentArray : parentComponents.toArray(componentArray),
                    monitorFor(SCMClientUtil.getMonitor(monitor)));
    }

    /**
     * The component is required, and at least one of the two collections must be given. A handle
     * that appears in both collections is rejected, compared by the handles' equals. Missing
     * collections become empty arrays. The call runs without a ContextLock or sync times.
     * Afterwards a commit event is sent for the affected change set, if any, then the report
     * event, then the refresh is merged.
     */
    @Override
    public IComponentHierarchyUpdateResult updateSubcomponentData(IComponentHandle component,
                                                                  Collection<? extends IComponentHandle> subcomponentsToAdd,
                                                                  Collection<? extends IComponentHandle> subcomponentsToRemove,
                                                                  IChangeSetHandle changeSet,
                                                                  IProgressMonitor monitor)
    throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        if (component == null) {
            throw new IllegalArgumentException();
        }

        //This basically just requires the user to intend to affect something.
        if (subcomponentsToAdd == null && subcomponentsToRemove == null) {
            throw new IllegalArgumentException();
        }

        //This prevents the case of the exact same component being both added and removed.
        if (subcomponentsToAdd != null && subcomponentsToRemove != null) {
            Collection<IComponentHandle> overlapTest = new HashSet<IComponentHandle>(subcomponentsToAdd);
            overlapTest.retainAll(subcomponentsToRemove);
            if (!overlapTest.isEmpty()) {
                throw new IllegalArgumentException();
            }
        }

        IComponentHandle[] toAdd = new IComponentHandle[subcomponentsToAdd == null ? 0 : subcomponentsToAdd.size()];
        if (subcomponentsToAdd != null) {
            toAdd =  subcomponentsToAdd.toArray(toAdd);
        }

        IComponentHandle[] toRemove = new IComponentHandle[subcomponentsToRemove == null ? 0 : subcomponentsToRemove.size()];
        if (subcomponentsToRemove != null) {
            toRemove = subcomponentsToRemove.toArray(toRemove);
        }

        WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
        IScmService scm = workspaceManager().getServerConfigurationService();
        IComponentHierarchyUpdateResult result = scm.updateSubcomponentData(getWorkspaceHandle(),
                                                               component,
                                                               toAdd,
                                                               toRemove,
                                                               changeSet,
                                                               deltaParameter,
                                                               null,
                                                               monitorFor(progress.newChild(50)));
        this.acquire();
        try {
            final IChangeSetHandle affectedChangeSet = result.getAffectedChangeSet();
            if (affectedChangeSet != null) {
                sendCommitEvent(affectedChangeSet);
            }
            sendEvent(result.getReport(), progress.newChild(5));
            refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(50));
        }
        finally {
            this.release();
        }
        progress.done();
        return result;
    }

    /**
     * Indexes handles by item id; a later handle with the same id replaces an earlier one.
     */
    private Map<UUID, IComponentHandle> createComponentMap(Collection<IComponentHandle> components) {
        Map<UUID, IComponentHandle> result = new HashMap<UUID, IComponentHandle>();
        for (IComponentHandle componentHandle : components) {
            result.put(componentHandle.getItemId(), componentHandle);
        }
        return result;
    }

    /**
     * A breadth-first walk from the parents over the cached parent-to-children map. It collects
     * every handle reached and the child lists of visited parents. Example: parents {A} with
     * A→[B], B→[C] and D→[E] gives the structure {A:[B], B:[C]} and the components {A, B, C}; D is
     * never reached. Cycles end because each id is visited once.
     */
    private void pruneSubcomponents(Collection<IComponentHandle> parentComponents,
                                    Map<UUID, IComponentHandle> componentMapResult,
                                    Map<UUID, Collection<IComponentHandle>> sourceSubcomponentStructureResult,
                                    Map<UUID, Collection<IComponentHandle>> resultSubcomponentStructureResult) {
        componentMapResult.putAll(createComponentMap(parentComponents));
        Set<UUID> visited = new HashSet<UUID>();
        //We make sure not to visit a single ID twice, even if it's has different handles (i.e. a different state ID)
        Queue<IComponentHandle> toVisit = new ArrayDeque<IComponentHandle>();
        toVisit.addAll(parentComponents);
        while (!toVisit.isEmpty()) {
            IComponentHandle parent = toVisit.remove();
            if (visited.add(parent.getItemId())) {
                Collection<IComponentHandle> subcomponents = sourceSubcomponentStructureResult.get(parent.getItemId());
                if (subcomponents != null) {
                    toVisit.addAll(subcomponents);
                    componentMapResult.putAll(createComponentMap(subcomponents));
                    resultSubcomponentStructureResult.put(parent.getItemId(), subcomponents);
                }
            }
        }
    }

    /**
     * A null or empty argument returns the cached whole hierarchy. Otherwise a pruned structure is
     * built from the cache and its roots determined, and one node tree is built per root without a
     * server call.
     */
    @Override
    public IComponentHierarchyResult getComponentHierarchy(Collection<IComponentHandle> parentComponents) {
        if (parentComponents == null || parentComponents.isEmpty()) {
            return cachedComponentHierarchy;
        }

        //First, get a "cut down" structure with just the parents we need

        Map<UUID, IComponentHandle> componentMap = new HashMap<UUID, IComponentHandle>();
        Map<UUID, Collection<IComponentHandle>> resultSubcomponentStructure = new HashMap<UUID, Collection<IComponentHandle>>();

        pruneSubcomponents(parentComponents, componentMap, cachedComponentHierarchy.getParentToChildrenMap(), resultSubcomponentStructure);

        //Then, determine the roots of the criteria

        Collection<UUID> roots = SubcomponentCommonUtils.determineRoots(resultSubcomponentStructure, parentComponents);

        //Then, build a structure from those roots

        IComponentHierarchyResult result = ScmDtoFactory.eINSTANCE.createComponentHierarchyResult();
        //importantly, DO NOT add a parent-child mapping in the output. We can just build it from the roots.
        Collection<IComponentHierarchyNode> rootNodes = result.getRoots();

        for (UUID root : roots) {
            Set<UUID> visited = Collections.emptySet();
            List<UUID> ancestorPath = Collections.emptyList();
            // A single-element array used as an output slot for createHierarchyNode, starting at
            // Integer.MAX_VALUE.
            int[] topOfCycleResult = new int[]{Integer.MAX_VALUE};
            IComponentHierarchyNode rootNode = (IComponentHierarchyNode) SubcomponentCommonUtils.createHierarchyNode(this.workspace, componentMap.get(root), ancestorPath, resultSubcomponentStructure, visited, topOfCycleResult);
            rootNodes.add(rootNode);
        }

        return result;
    }

    /**
     * True only for a Baseline implementation whose history item id equals the era identifier of
     * the component's change history in this workspace. Any other baseline object gives false.
     */
    @Override
    public boolean isComponentAtBaseline(IComponentHandle component, IBaseline baseline) throws ItemNotFoundException, ComponentNotInWorkspaceException
    {
        if (baseline instanceof Baseline)
        {
            Baseline baselineImpl = (Baseline) baseline;
            IChangeHistory changeHistory = changeHistory(component);
            if (baselineImpl.getHistory().getItemId().equals(changeHistory.getEraIdentifier()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isLocked() {
        return this.getResolvedWorkspace().isLocked();
    }

    /**
     * With no logged-in contributor the answer is false. Otherwise the contributor's uuid string
     * is compared with the lock owner id; a null owner id gives false.
     */
    @Override
    public boolean isLockedByMe() {
        IContributor contributor = teamRepository().loggedInContributor();
        if (contributor == null) {
            return false;
        }
        return contributor.getItemId().getUuidValue().equals(this.getLockOwnerItemID());
    }

    @Override
    public String getLockOwnerName() {
        return this.getResolvedWorkspace().getLockOwnerName();
    }

    @Override
    public String getLockOwnerItemID() {
        return this.getResolvedWorkspace().getLockOwnerItemID();
    }

    @Override
    public boolean isLocked(IComponentHandle component) {
        return this.getResolvedWorkspace().isLocked(component);
    }

    /**
     * Same comparison as isLockedByMe(), against the lock owner of one component.
     */
    @Override
    public boolean isLockedByMe(IComponentHandle component) {
        IContributor contributor = teamRepository().loggedInContributor();
        if (contributor == null) {
            return false;
        }
        return contributor.getItemId().getUuidValue().equals(this.getLockOwnerItemID(component));
    }

    @Override
    public String getLockOwnerItemID(IComponentHandle component) {
        return this.getResolvedWorkspace().getLockOwnerItemID(component);
    }

    @Override
    public String getLockOwnerName(IComponentHandle component) {
        return this.getResolvedWorkspace().getLockOwnerName(component);
    }

    /**
     * Returns the workspace property value, or null when it is absent or null.
     */
    @Override
    public String getParentFolder()
    {
        Map<String, String> properties = workspace.getProperties();
        if (properties.containsKey("workspaceParentFolder")) { //$NON-NLS-1$
            String patternString = properties.get("workspaceParentFolder"); //$NON-NLS-1$
            if (patternString != null) {
                return patternString;
            }
        }
        return null;
    }

    /**
     * If the workspace is owned by a contributor other than the logged-in one, it throws
     * PermissionDeniedException before locking; workspaces owned by anything other than a
     * contributor pass. The property is then set under a whole-workspace lock, and the returned
     * item goes through refreshWorkspace.
     */
    @Override
    public void setParentFolder(String newFolder, IProgressMonitor mon) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(mon, 100);

        IContributor contributor = teamRepository().loggedInContributor();
        IAuditableHandle owner = this.workspace.getOwner();
        if (owner instanceof IContributorHandle && !contributor.getItemId().equals(owner.getItemId()))
        {
            // Sandbox is owned by someone else
            throw new PermissionDeniedException(Messages.SandboxSubfolderPermission);
        }

        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle);
        lock.acquire(progress.newChild(1));
        try {
            log("Workspace " + workspace.getItemId().getUuidValue() + " setParentFolder() begins"); //$NON-NLS-1$ //$NON-NLS-2$
            validate();

            IScmService scm = workspaceManager.getServerConfigurationService();
            IWorkspaceHandle handle = getWorkspaceHandle();
            Workspace workspace = (Workspace) scm.setWorkspaceProperty(handle, "workspaceParentFolder", newFolder, getSyncTimes(null), monitorFor(progress)); //$NON-NLS-1$
            refreshWorkspace(workspace);
            log("Workspace " + workspace.getItemId().getUuidValue() + " setParentFolder() ends"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (ItemNotFoundException e)
        {
            throw expandItemNotFoundDetails(e);
        }
        finally
        {
            lock.release();
            progress.done();
        }
    }

    /**
     * Asks about the process flow target rather than this workspace. No target, a target that is
     * not found, or a permission failure all give false.
     */
    @Override
    public Boolean getWorkspaceParentFolderConfigurationData(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IScmService service = workspaceManager().getServerConfigurationService();
        SCMClientUtil.checkMonitor(progress);
        IWorkspaceHandle wsHandle = this.getProcessFlowTarget();
        if (wsHandle == null)
            return false;

        try
        {
            return service.getWorkspaceParentFolderConfigurationData(wsHandle,
                    monitorFor(progress));
        }
        catch (ItemNotFoundException e)
        {
            return false;
        }
        catch (PermissionDeniedException e)
        {
            return false;
        }
    }

    /**
     * Picks the first flow present, in this order: default deliver, default accept, current
     * deliver, current accept. Returns null when the table has none.
     */
    @Override
    public IWorkspaceHandle getProcessFlowTarget()
    {
        IFlowTable flowTable = this.getFlowTable();
        IFlowEntry useFlow;
        useFlow = flowTable.getDefaultDeliverFlow();
        if (useFlow == null)
            useFlow = flowTable.getDefaultAcceptFlow();
        if (useFlow == null)
            useFlow = flowTable.getCurrentDeliverFlow();
        if (useFlow == null)
            useFlow = flowTable.getCurrentAcceptFlow();
        if (useFlow == null)
            return null;
        return (IWorkspaceHandle) useFlow.getFlowNode();
    }

    /**
     * Shows whether the connection is a stream or a workspace, falling back to the superclass when
     * no workspace item is set.
     */
    @Override
    public String toString()
    {
        if (workspace != null) {
            if (workspace.isStream())
                return "Stream Connection: " + workspace.getName(); //$NON-NLS-1$
            else
                return "Workspace Connection: " + workspace.getName(); //$NON-NLS-1$
        }
        return super.toString();
    }

    /**
     * A null component list sends a null array. Otherwise every entry must be non-null. The token
     * retry matches accept's but restores the full 100 ticks on each retry, and the monitor given
     * by the caller is marked done at the end.
     */
    public IAcceptCombinedUpdateReport fetchAcceptCombinedUpdateReport(
            IWorkspaceConnection otherWorkspace, int flags,
            List<? extends IComponentHandle> components, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            if (otherWorkspace == null) {
                throw new IllegalArgumentException();
            }
            IComponentHandle[] array = null;
            if (components != null) {
                array = new IComponentHandle[components.size()];
                int j = 0;
                for (IComponentHandle c : components) {
                    if (c == null) {
                        throw new IllegalArgumentException();
                    }
                    array[j++] = c;
                }
            }
            validate();
            SCMClientUtil.checkMonitor(progress);
            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException previousEx = null;
            while (true) {
                RemoteRepoDescriptor descriptor = 
                    extractRemoteDescriptor(otherWorkspace, progress.newChild(5));
                if (remoteDescriptor != null &&
                        descriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth()))
                    throw previousEx;
                remoteDescriptor = descriptor;
                try {
                    IWorkspaceHandle us = workspaceHandle;
                    IWorkspaceHandle other =
                        (IWorkspaceHandle) otherWorkspace.getResolvedWorkspace().getItemHandle();
                    IAcceptCombinedUpdateReport ur =
                        workspaceManager.getServerConfigurationService().prepareAcceptCombinedUpdateReport(
                            us, other, remoteDescriptor, flags, array, null, monitorFor(progress));
                    progress.worked(80);
                    SCMClientUtil.checkMonitor(progress);
                    return ur;
                } catch (InvalidAuthenticationTokenException e) {
                    if (remoteDescriptor == null) {
                        throw e;
                    }
                    resetRemoteDescriptor(otherWorkspace);
                    previousEx = e;
                    progress.setWorkRemaining(100);
                }
            }
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Delegates to the workspace manager for the versionable's outgoing links.
     */
    public ExternalLinkEntry[] getLinkInfo(IVersionableHandle versionable,
            IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        return workspaceManager().getOutgoingOSLCLinks(versionable, progress);
    }

    /**
     * The path is the part after the separator.
     */
    @Override
    public String getLastLoadPath() {
        return getLastLoadLocationPart(1);
    }

    /**
     * The host is the part before the separator.
     */
    @Override
    public String getLastLoadHost() {
        return getLastLoadLocationPart(0);
    }

    /**
     * Returns one of the parts of the last load location:<ol>
     * <li>host where the load was executed</li>
     * <li>path where the data was loaded to</li>
     * </ol>
     * 
     * @return the requested part of the last load location
     */
    private String getLastLoadLocationPart(int index) {
        // The property is stored as "host;path". A value is returned only when splitting on ";"
        // yields exactly two parts and the requested part is non-empty. Example:
        // "buildhost;/ws/src" gives host "buildhost" and path "/ws/src". ";/p" gives no host and
        // path "/p". "h;" splits to one part because Java drops trailing empty strings, so both
        // are null.
        if(index < 0 || index >= 2)
            return null;
        final String property = getResolvedWorkspace().getLastLoadLocation();
        if(property != null) {
            final String[] parts = property.split(";");
            if(parts.length == 2 && !parts[index].isEmpty())
                return parts[index];
        }
        return null;
    }
    
    /**
     * Uses the local machine's canonical host name, or the loopback address's name when the local
     * host cannot be resolved.
     */
    @Override
    public String getHostName() {
        String hostAddress;
        try {
            hostAddress = InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            // fall back to the loopback address
            hostAddress = InetAddress.getLoopbackAddress().getCanonicalHostName();
        }
        return hostAddress;
    }
    
    /**
     * If acquiring the lock throws IllegalStateException, the update continues without the lock
     * and the finally block skips the release. A null or empty path removes the property; any
     * other path stores "host;path" using getHostName().
     */
    @Override
    public void setLastLoadPath(String lastLoadPath, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle);
        boolean okToRelease = true;
        try {
            lock.acquire(progress.newChild(1));
        } catch (IllegalStateException e) {
            okToRelease = false;
        }
        try {
            log(new StringBuilder("Workspace ").append(workspace.getItemId().getUuidValue())
                .append(" setLastLoadPath() begins").toString());
            validate();

            IScmService scm = workspaceManager.getServerConfigurationService();
            String value = getHostName() + ';' + lastLoadPath;
            Workspace w;
            if(lastLoadPath == null || lastLoadPath.isEmpty()) {
                w = (Workspace)scm.removeWorkspaceProperty(getWorkspaceHandle(), "lastLoadLocation", 
                        getSyncTimes(null), monitorFor(progress));
            } else {    
                w = (Workspace)scm.setWorkspaceProperty(getWorkspaceHandle(), "lastLoadLocation", 
                        value, getSyncTimes(null), monitorFor(progress));
            }
            refreshWorkspace(w);
            log(new StringBuilder("Workspace ").append(workspace.getItemId().getUuidValue())
                .append(" setLastLoadPath() ends").toString());
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } catch (PropertyConstraintException e) {
            // swallow property constraint exceptions
        } finally {
            if (okToRelease) {
                lock.release();
            }
            progress.done();
        }
    }

    /**
     * Locate one or more change sets and return all containing locations.
     * 
     * @param csIds
     *        A list of Change Set item ids.
     * @param wsIds
     *        A list of workspace item ids which restrict the result. May be {@code null} or empty, in
     *        which case no restriction is passed.
     * @param repo
     *        The repository which the operation is performed against.
     * @param isDuplicateOp
     *        {@code true} if this operation is from a duplicate operation, else {@code false} if this
     *        operation is performed from a combine operation.
     * @return The location result entries, or {@code null} if there is no result.
     * @throws TeamRepositoryException
     *         Problem in locating the change sets.
     */
    private List<ScmChangeSetLocationsEntry> locateChangeSets(List<String> csIds, List<String> wsIds,
            ITeamRepository repo, boolean isDuplicateOp)
            throws TeamRepositoryException {

        // The REST service interface is obtained by casting the repository to
        // IClientLibraryContext.
        IScmRichClientRestService scmService =
                (IScmRichClientRestService) ((IClientLibraryContext) repo).getServiceInterface(IScmRichClientRestService.class);

        IScmRichClientRestService.ParmsGetChangeSetLocations parms = new IScmRichClientRestService.ParmsGetChangeSetLocations();
        parms.changeSetItemIds = csIds.toArray(new String[csIds.size()]);
        if (wsIds != null && wsIds.size() > 0) {
            parms.workspaceItemIds = wsIds.toArray(new String[wsIds.size()]);
        }

        ScmChangeSetLocationsResult result = null;
        try {
            // Any service failure is replaced by a localized message chosen by the kind of
            // operation; the original exception is not attached.
            result = scmService.postGetChangeSetLocations(parms);
        } catch (TeamRepositoryException ex) {
            // unable to locate all or any change sets
            throw new TeamRepositoryException(isDuplicateOp ?
                Messages.DuplicateChangeSetCannotLocate :
                Messages.CombineChangeSetsCannotLocate);
        }

        if (result != null) {
            return result.getEntries();
        }

        return null;
    }

    /**
     * Verify that the specified change sets are outgoing by using the REST service.
     * 
     * This method will check to verify one or more change sets are outgoing. If not, an exception is thrown with the name of the location
     * and the change set item id.
     * 
     * @throws TeamRepositoryException
     *         One or more change sets does not exist in the current outgoing.
     */
    private void verifyChangeSetsAreOutgoing(List<IChangeSetHandle> changeSets,
            boolean isDuplicateOp, IProgressMonitor progress) throws TeamRepositoryException {
        // With no current deliver flow there is no outgoing direction, so nothing is checked.
        // Otherwise the change sets are located only within the current deliver target. Any entry
        // that lists workspaces means the change set is already there, and the target is named in
        // a ChangeSetsNotOutgoingException.
        IFlowTable flowTable = getFlowTable();
        IFlowEntry flowEntry = flowTable.getCurrentDeliverFlow();
        if (flowEntry == null) {
            // no outgoing so return immediately
            return;
        }
        IWorkspaceHandle currentTarget = (IWorkspaceHandle) flowEntry.getFlowNode();

        List<String> csIdList = new ArrayList<String>(changeSets.size());
        for (IChangeSetHandle csh : changeSets) {
            String csID = csh.getItemId().getUuidValue();
            csIdList.add(csID);
        }

        List<String> wsIDs =
                Collections.singletonList(currentTarget.getItemId().getUuidValue());
        List<ScmChangeSetLocationsEntry> entries = locateChangeSets(csIdList, wsIDs, teamRepository(), isDuplicateOp);

        if (!entries.isEmpty()) {
            for (ScmChangeSetLocationsEntry entry : entries) {
                if (entry != null) {
                    List<IWorkspace> wsList = entry.getWorkspaceItemIds();
                    if (wsList != null && !wsList.isEmpty()) {
                        IItemManager mgr = teamRepository().itemManager();
                        final String csetID = entry.getChangeSetItemId();
                        IWorkspace workspace = (IWorkspace)mgr.fetchCompleteItem(currentTarget, 0, progress);
                        String msg =
                            NLS.bind(isDuplicateOp ? Messages.DuplicateChangeSetNotOutgoing
                                : Messages.CombineChangeSetsNotOutgoing, csetID, new Object[] {workspace.getName()});
                        throw new ChangeSetsNotOutgoingException(msg);
                    }
                }
            }
        }
    }

    /**
     * Combine multiple change sets into a single change set, or duplicate a single change set when
     * the duplicate flag (2) is set in {@code flags}. The operation is performed on the server, the
     * returned workspace state is merged into this connection and events are sent out.
     * 
     * @param changeSets
     *        {@link IChangeSetHandle Change sets} to be combined, or the single change set to be duplicated.
     * @param comment
     *        Comment to be set on the new change set.
     * @param flags
     *        Change set operation flags.
     * 
     * @throws IllegalArgumentException
     *         Change sets list is not specified, contains fewer than two unique change sets for a combine,
     *         or does not contain exactly one change set for a duplicate
     * @throws TeamRepositoryException
     * @throws ChangeSetsNotOutgoingException
     *         One or more change sets does not exist in the current outgoing
     * @return {@link CombineWorkspaceUpdateReportResult}
     */
    public CombineWorkspaceUpdateReportResult combineChangeSets(List<IChangeSetHandle> changeSets,
            String comment, int flags, IProgressMonitor progress) throws TeamRepositoryException {

        // ensure that list with change sets to combine is valid
        boolean isDuplicateOp = (flags & 2) != 0;
        // Flag bit 2 marks a duplicate operation. It chooses both the validation rule and the
        // messages used.
        if (changeSets == null) {
            throw new IllegalArgumentException(isDuplicateOp ?
                Messages.DuplicateChangeSetIllegalArgument :
                Messages.CombineChangeSetsIllegalArgument);
        }

        List<IChangeSetHandle> uniqueChangeSets;
        // Duplicates are dropped while keeping first-occurrence order. Example: [a, b, a] becomes
        // [a, b]. [a, a] becomes [a] and is rejected, because combining needs at least two
        // distinct change sets.
        if (!isDuplicateOp) {
            // make sure change sets to be combined are unique
            uniqueChangeSets = new ArrayList<IChangeSetHandle>(changeSets.size());
            Set<String> uniqueItemIdSet = new HashSet<String>();
            ListIterator<? extends IChangeSetHandle> iter = changeSets.listIterator();
            IChangeSetHandle nextChangeSet;
            String nextItemId;
            while (iter.hasNext()) {
                nextChangeSet = iter.next();
                nextItemId = nextChangeSet.getItemId().getUuidValue();
                if (uniqueItemIdSet.add(nextItemId)) {
                    uniqueChangeSets.add(nextChangeSet);
                }
            }

            if (uniqueChangeSets.size() < 2) {
                throw new IllegalArgumentException(Messages.CombineChangeSetsIllegalArgument);
            }
        } else {
            // A duplicate operation takes exactly one change set, used as given.
            if (changeSets.size() != 1) {
                throw new IllegalArgumentException(Messages.DuplicateChangeSetIllegalArgument);
            }
            uniqueChangeSets = changeSets;
        }

        // ensure change sets are in outgoing
        verifyChangeSetsAreOutgoing(uniqueChangeSets, isDuplicateOp, progress);

        // Five ticks: four for the server call and one each for the refresh and the report event.
        SubMonitor mon = SubMonitor.convert(progress, 5);

        // state passed to the server so the returned state update can be merged
        WorkspaceRefreshParameter delta = getDeltaParameter();

        IScmService service = workspaceManager.getServerConfigurationService();
        // The call takes no ContextLock and sends no sync times. After the refresh, the report,
        // the new change set as CreateChangeSet, and the inputs as DiscardChangeSet are announced
        // in that order.
        CombineWorkspaceUpdateReportResult result = service.combineChangeSetsInWorkspace(
                workspace, uniqueChangeSets
                .toArray(new IChangeSetHandle[uniqueChangeSets.size()]), flags,
                comment, delta, null, monitorFor(mon.newChild(4)));

        acquire();

        try {
            refresh(result.getRefreshResult(), delta, false, mon.newChild(1));
            sendEvent(result.getReport(), mon.newChild(1));
            sendEvent("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", Arrays.asList(new IChangeSetHandle[] {result.getNewChangeSet()}));
            sendEvent("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", uniqueChangeSets);
        } finally {
            release();
        }

        return result;
    }

    /**
     * Returns a service implementation which verifies the results of a server update.
     * Only used as a diagnostic when the property {@link #VERIFY_UPDATE_REPORT_FOR_REPLACE} is set.
     *  
     * @return an {@link IScmService} implementation (the actual service, or one enhanced with checks)
     * @throws TeamRepositoryException 
     */
    private IScmService getScmServiceForUpdate() throws TeamRepositoryException {
        // Every mutating call that uses this method goes through the proxy only when the system
        // property was set at class load.
        IScmService service = workspaceManager.getServerConfigurationService();
        if(VERIFY_UPDATE_REPORT_FOR_REPLACE){ 
            // VERIFY_UPDATE_REPORT_FOR_REPLACE is set, so wrap the service in a proxy
            // that performs additional validation on the update report resulting from update calls
            return (IScmService) Proxy.newProxyInstance(IScmService.class.getClassLoader(), new Class[]{IScmService.class}, 
                    getScmServiceInvocationHandler(service));
        } else {
            // VERIFY_UPDATE_REPORT_FOR_REPLACE not set, so return the original service
            return service;
        }
    }

    /*
     * An InvocationHandler that verifies the consequences of a server operation.
     * Only used as a diagnostic when the property {@link #VERIFY_UPDATE_REPORT_FOR_REPLACE} is set.
     */
    private InvocationHandler getScmServiceInvocationHandler(final IScmService serviceToTest) {
        // Calls whose first argument is not an IHistoryReference pass straight through. For the
        // listed update methods (accept, acceptCombined and resume only without flag bit 1,
        // discardChangeSets only when its second argument is FALSE), the previous history
        // reference is captured first. The call is then made, and the returned report is checked
        // against two comparisons of the previous and new configurations.
        return new InvocationHandler() {
            @Override
            public Object invoke(Object delegate, Method method, Object[] args) throws Throwable {
                try {
                    if(!(args[0] instanceof IHistoryReference))
                        return method.invoke(serviceToTest, args);
    
                    if ((method.getName().equals("acceptCombined") && (((Integer)args[1]).intValue() & 1) == 0) ||
                            (method.getName().equals("accept") && (((Integer)args[1]).intValue() & 1) == 0) ||
                            (method.getName().equals("resume") && (((Integer)args[1]).intValue() & 1) == 0) ||
                            method.getName().equals("suspend") ||
                            (method.getName().equals("discardChangeSets") && args[1] == Boolean.FALSE) ||
                            method.getName().equals("updateComponents") ||
                            method.getName().equals("updateComponents2") ||
                            method.getName().equals("harmonizeWorkspaceHistory") ||
                            method.getName().equals("moveFoldersWithHistory") ||
                            method.getName().equals("moveVersionablesWithHistory") ||
                            method.getName().equals("batchCommit")) {
    
                        // retrieve the previous state from the description of the history reference being updated
                        IHistoryReferenceDescription desc = serviceToTest.getHistoryDescription((IHistoryReference)args[0], null, null);
                        // The description is read before the call, so it holds the configuration
                        // as it was before the update.
                        IHistoryReference previousReference = desc.getHistoryReference();
    
                        WorkspaceUpdateReportResult result = (WorkspaceUpdateReportResult)method.invoke(serviceToTest, args);
    
                        if (previousReference instanceof WorkspaceComponentState) {
                            // validate the changes including the previous states
                            IUpdateReport updateReport = serviceToTest.compareHistoryConfigurations(previousReference, (IHistoryReference)args[0], null, 256, null, null, null);
                            // The first comparison uses flag value 256 and checks previous states
                            // too; the second uses 0 and checks only current states.
                            validateUpdateReport(method.getName(), result.getReport(), updateReport, true);
    
                            // validate the current states only
                            IUpdateReport updateReport2 = serviceToTest.compareHistoryConfigurations(previousReference, (IHistoryReference)args[0], null, 0, null, null, null);
                            validateUpdateReport(method.getName(), result.getReport(), updateReport2, false);
                        }
                        return result;
                    }
    
                    return method.invoke(serviceToTest, args);
                } catch (InvocationTargetException e) {
                    // The service's own exception is unwrapped, so callers see it rather than the
                    // reflection wrapper.
                    throw e.getCause();
                } catch (Exception e) {
                    throw e;
                }
            }
        };
    }

    /**
     * Runs the per-component check for each component the first report marks as affected. That
     * report's items become the reference set inside the static method, which checks the second
     * report against them.
     */
    protected void validateUpdateReport(String identifier, IUpdateReport expected,
            IUpdateReport actual, boolean validateBeforeStates) throws TeamRepositoryException {
        Collection<IComponentHandle> components = expected.getAffectedComponents();
        for (IComponentHandle component : components) {
            validateUpdateReport(identifier, component, (UpdateReport)actual, (UpdateReport)expected, validateBeforeStates);
        }
    }

    /**
     * Every item in validationReport must have an update in updateReport with an equal current
     * state, and an equal previous state when before states are checked. With before states, an
     * update in updateReport that validationReport lacks also fails.
     */
    public static void validateUpdateReport(String identifier, IComponentHandle component,
            UpdateReport updateReport, UpdateReport validationReport, boolean validateBeforeStates)
            throws TeamRepositoryException {
        Collection actualUpdates = updateReport.getUpdatesForComponent(component);
        Collection expectedUpdates = validationReport.getUpdatesForComponent(component);
        Map<UUID, IItemUpdateReport> expectedUpdatesMap = new HashMap<UUID, IItemUpdateReport>();
        for (Object object : expectedUpdates) {
            IItemUpdateReport iur = (IItemUpdateReport) object;
            expectedUpdatesMap.put(iur.item().getItemId(), iur);
        }
        Map<UUID, IItemUpdateReport> actualUpdatesMap = new HashMap<UUID, IItemUpdateReport>();
        for (Object object : actualUpdates) {
            IItemUpdateReport iur = (IItemUpdateReport) object;
            actualUpdatesMap.put(iur.item().getItemId(), iur);
        }

        for (Map.Entry<UUID, IItemUpdateReport> entry : expectedUpdatesMap.entrySet()) {
            IItemUpdateReport actualUpdate = actualUpdatesMap.get(entry.getKey());
            IItemUpdateReport expectedUpdate = entry.getValue();
            validateUpdate(identifier, expectedUpdate, actualUpdate, validateBeforeStates);
        }
        if (validateBeforeStates) {
            // every actual update must also be an expected one
            for (Map.Entry<UUID, IItemUpdateReport> entry : actualUpdatesMap.entrySet()) {
                IItemUpdateReport actualUpdate = entry.getValue();
                IItemUpdateReport expectedUpdate = expectedUpdatesMap.get(entry.getKey());
                if (expectedUpdate == null) {
                    reportUnexpectedUpdate(identifier, actualUpdate);
                }
            }
        }
    }

    /**
     * Names the item type and id in the exception message.
     */
    private static void reportUnexpectedUpdate(String identifier,
            IItemUpdateReport actualUpdate) throws TeamRepositoryException {
        String message = NLS.bind("Unexpected update during {0} for {1} {2}.",
                identifier,
                new Object[] {actualUpdate.item().getItemType().getName(),
                actualUpdate.item().getItemId().getUuidValue()});
        throw new TeamRepositoryException(message);
    }

    private static void validateUpdate(String identifier, IItemUpdateReport expectedUpdate,
            IItemUpdateReport actualUpdate, boolean validateBeforeStates) throws TeamRepositoryException {

        // An expected update with no matching actual update fails at once.
        if (actualUpdate == null) {
            String message = NLS.bind("Missing update for {1} during {0}.",
                    identifier,
                    new Object[] {expectedUpdate.item().getItemId().getUuidValue()});
            throw new TeamRepositoryException(message);
        }

        validateState(identifier, "current", expectedUpdate.item().getItemId(), expectedUpdate.getNewCurrentState(),
                actualUpdate.getNewCurrentState());

        if (validateBeforeStates) {
            validateState(identifier, "previous", expectedUpdate.item().getItemId(), 
                    expectedUpdate.getPreviousState(),
                    actualUpdate.getPreviousState());
        }
    }

    /**
     * Throws with the item id and which state (current or previous) differed.
     */
    private static void validateState(String identifier, String state, UUID id, IVersionableHandle expected,
            IVersionableHandle actual)
    throws TeamRepositoryException {
        if (! statesEquals(expected, actual)) {
            String message = NLS.bind("Mismatched {2} state for item {1} in {0}.",
                    identifier,
                    new Object[] {id.getUuidValue(),
                    state});
            throw new TeamRepositoryException(message);
        }
    }

    /**
     * True when both handles are the same object or either one is null; otherwise the state ids
     * decide.
     */
    private static boolean statesEquals(IVersionableHandle versionable1, IVersionableHandle versionable2) {
        if (versionable1 == versionable2) return true;
        if (versionable1 == null || versionable2 == null) return true; // one is missing - ok
        return versionable1.sameStateId(versionable2);
    }

    /**
     * Protected so subclasses can tell whether the hierarchy and initial refresh have been loaded.
     */
    protected boolean isLightweight() {
        return isLightweight;
    }

    /**
     * Logs the change with the connection name before storing the flag.
     */
    private void setIsLightweight(boolean isLightweight) {
        log(String.format("%s.setIsLightweight(%b) -- Setting %s to %s",
                getClass().getSimpleName(),
                isLightweight,
                getName(),
                isLightweight ? "lightweight" : "complete"));
        this.isLightweight = isLightweight;
    }

    /**
     * Adds the lightweight or complete status to the name for log output.
     */
    @Override
    public String getNameDebug() {
        return String.format("%s -- %s", getName(), isLightweight ? "lightweight" : "complete");
    }

}
