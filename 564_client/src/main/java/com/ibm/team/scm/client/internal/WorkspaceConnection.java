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

public class WorkspaceConnection extends FlowNodeConnection implements
    IWorkspaceConnection, IWorkspaceOperationRunner{
  
  private static final String WORKSPACE_PARENT_FOLDER = "workspaceParentFolder"; //$NON-NLS-1$
  private static final String LAST_LOAD_LOCATION_DELIMITER = ";"; //$NON-NLS-1$
  private static final int LAST_LOAD_LOCATION_PATH_INDEX = 1;
  private static final int LAST_LOAD_LOCATION_PARTS_SIZE = 2;
  /**
   * Starts as an empty result, so a lightweight connection has a non-null hierarchy before any
   * fetch.
   */
  private IComponentHierarchyResult cachedComponentHierarchy = ScmDtoFactory.eINSTANCE.createComponentHierarchyResult();
  
  public class WorkspaceConfigurationProxy implements IWorkspaceConfiguration {

    @Override
    public List<IComponentizedAncestorList> fetchAncestorsByName(String exactVersionableName,
        IProgressMonitor monitor) throws TeamRepositoryException {
      // The monitor is set up for 100 ticks and always finished in the finally block, even when
      // the argument checks throw.
      monitor = SCMClientUtil.getMonitor(monitor, 100);
      try {
        // A null or empty name is rejected before any server call.
        if (exactVersionableName == null || exactVersionableName.equals("")) { //$NON-NLS-1$
          throw new IllegalArgumentException();
        }
        validate();
        IScmService service = workspaceManager().getServerConfigurationService();
        SCMClientUtil.checkMonitor(monitor);
        IComponentizedAncestorList[] reports =
            service.workspaceFindVersionablesByName(workspaceHandle, exactVersionableName,
                Connection.getSyncTimes(null), monitorFor(monitor));
        return Arrays.asList(reports);
      } finally {
        monitor.done();
      }
    }

    @Override
    public Map<UUID, Map<UUID, ? extends IVersionable>> fetchCompleteItems(
        List<? extends IComponentHandle> components,
        List<List<? extends IVersionableHandle>> versionableItemsByComponent,
        IProgressMonitor monitor) throws TeamRepositoryException {
      // Progress is split as 20 ticks once batching is done, then up to 75 spread over the server
      // round trips.
      monitor = SCMClientUtil.getMonitor(monitor, 100);
      try {
        if (components == null) {
          throw new IllegalArgumentException();
        }
        Set<UUID> componentIds = new HashSet<UUID>();
        Map<UUID, ServiceConfigurationProvider> configProviders =
            new HashMap<UUID, ServiceConfigurationProvider>((int) (components.size()/.75));
        for (IComponentHandle ch : components) {
          if (ch == null) {
            throw new IllegalArgumentException();
          }
          // Duplicate components are rejected, which keeps one configuration provider per
          // component and one result entry per component id.
          if (!componentIds.add(ch.getItemId())) {
            throw new IllegalArgumentException();
          }
          // Each component is checked against this connection before any server fetch is made.
          checkKnownComponent(ch, monitor);
          configProviders.put(ch.getItemId(), ServiceConfigurationProvider.FACTORY.create(workspaceHandle, ch));
        }
        if (versionableItemsByComponent == null) {
          throw new IllegalArgumentException();
        }
        // The two lists are matched by position, so the i-th list of handles belongs to the i-th
        // component.
        if (versionableItemsByComponent.size() != components.size()) { 
          throw new IllegalArgumentException();
        }
        // split the requested items into batches of at most 2048 handles
        int totalSize = 0;
        int i = 0;
        List<Map<UUID, ComponentizedFetchParameter>> batches = new ArrayList<Map<UUID,ComponentizedFetchParameter>>();
        Map<UUID, ComponentizedFetchParameter> current = new HashMap<UUID, ComponentizedFetchParameter>();
        for (List<? extends IVersionableHandle> items : versionableItemsByComponent) {
          ComponentizedFetchParameter param = ScmDtoFactory.eINSTANCE.createComponentizedFetchParameter();
          IComponentHandle ch = components.get(i++);
          // The parameter is registered before its items are checked, so a component with an empty
          // list still sends a parameter with no handles.
          current.put(ch.getItemId(), param);
          if (items == null) {
            throw new IllegalArgumentException();
          }
          for (IVersionableHandle vh : items) {
            if (vh == null) {
              throw new IllegalArgumentException();
            }
            // The check runs before adding, so a batch holds exactly 2048 handles and the next
            // handle starts a new batch with a count of 1. For example, 5000 handles in one
            // component give batches of 2048, 2048 and 904, and that component's handles are then
            // spread over three separate parameters.
            if (totalSize < 2048) {
              param.getHandles().add(vh);
              ++totalSize;
            } else {
              // A component's list can cross a batch boundary, so the same component id can appear
              // in several batches, each time with its own parameter holding only that batch's
              // share of handles.
              batches.add(current);
              current = new HashMap<UUID, ComponentizedFetchParameter>();
              param = ScmDtoFactory.eINSTANCE.createComponentizedFetchParameter();
              totalSize = 1;
              current.put(ch.getItemId(), param);
              param.getHandles().add(vh);
            }
          }
        }
        batches.add(current);
        SCMClientUtil.checkMonitor(monitor);
        // Validation and the service lookup happen only after all arguments have been checked and
        // batched.
        validate();
        IScmService service = workspaceManager().getServerConfigurationService();
        monitor.worked(20);
        Map<UUID, Map<UUID,? extends IVersionable>> result = new HashMap<UUID, Map<UUID,? extends IVersionable>>();
        // Every requested component gets an entry up front, so components with no items, or whose
        // items all land in other batches, still appear in the result with an empty map.
        for(UUID compId : componentIds) {
          result.put(compId, new HashMap<UUID, IVersionable>());
        }
        VersionableManager vman = (VersionableManager) workspaceManager().versionableManager();
        // There is always at least one batch because the last one is added unconditionally, so
        // this never divides by zero. Three batches get 25 ticks each; with more than 75 batches
        // the share rounds down to 0 and only the first 20 ticks are reported.
        int ticks = 75/batches.size();
        for (Map<UUID, ComponentizedFetchParameter> batch : batches) {
          int size = batch.size();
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
          // The three arrays are filled in one pass over the same entry set, so index j lines up
          // across them, and fromServer[j] is read as the answer for compId[j].
          ComponentizedFetchResult[] fromServer = service.configurationBatchFetch(
              cfgs,
              parm,
              null, //wipe items
              null, //propagate items
              monitorFor(monitor));
          SCMClientUtil.checkMonitor(monitor);
          monitor.worked(ticks);
          for (j = 0; j < size; ++j) {
            UUID componentId = compId[j];
            Map<UUID, IVersionable> perComponent = (Map<UUID, IVersionable>) result.get(componentId);
            ComponentizedFetchResult r = fromServer[j]; 
            for (i = 0; i < r.getItemIds().size(); ++i) {
              IVersionable v = (IVersionable) r.getStates().get(i);
              // Deleted items stay in the result as a null value under their item id, so callers
              // can tell "deleted" apart from "not returned".
              if (v.getStateId().equals(ItemUtil.DELETED_UUID)) {
                v = null;
              } else {
                v = (IVersionable) vman.applyItemStates(Collections.singletonList(v)).get(0);
              }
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
        // Components whose report is null are left out, so a component can be missing from the
        // returned map.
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
   * Each overload without a change detail id passes null for it. Both variants build the same
   * operation class.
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
      return new ReparentVersionableOp(versionable, newParent);
    }

    @Override
    public ICurrentPatchInput createCurrentPatchInput() {
      return ScmDto2Factory.eINSTANCE.createCurrentPatchInput();
    }
  }
  
  /**
   * Base class for operations on the current patch. The versionable is required, and the change
   * detail id may be null.
   */
  private static abstract class CurrentPortOp implements ICurrentPatchOperation {

    private final IVersionableHandle versionable;
    private final UUID changeDetailId;

    public CurrentPortOp(IVersionableHandle versionable, UUID changeDetailId) {
      // Every factory method creates its operation through this constructor, so a null versionable
      // fails at creation time and never reaches the descriptor.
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

    public abstract ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor();

  }

  private static class PortMarkAsResolvedOp extends CurrentPortOp implements IMarkAsResolvedOp {

    private final boolean force;

    public PortMarkAsResolvedOp(IVersionableHandle versionable,
        UUID changeDetailId, boolean force) {
      super(versionable, changeDetailId);
      this.force = force;
    }

    @Override
    public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
      // Only the item id of the versionable goes into the descriptor, not the handle itself.
      return ICurrentPatchOperationDescriptor.FACTORY.markAsResolved(getVersionable().getItemId(),
          getChangeDetailId(),
          force);
    }
  }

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

  private static class ReparentVersionableOp extends CurrentPortOp implements IReparentVersionableOp {

    private final IFolderHandle newParent;

    public ReparentVersionableOp(IVersionableHandle versionable, IFolderHandle newParent) {
      // A reparent is never tied to a change detail, so its id is always null.
      super(versionable, null);
      this.newParent = newParent;
    }

    @Override
    public ICurrentPatchOperationDescriptor asCurrentPortOpDescriptor() {
      // The new parent goes in as a handle, unlike the versionable, which is reduced to its item
      // id.
      return ICurrentPatchOperationDescriptor.FACTORY.setParent(getVersionable().getItemId(),
          newParent);
    }
    
    @Override
    public IFolderHandle getNewParent() {
      return newParent;
    }
    
  }

  private final LineDelimiterHandlingCache lineDelimiterCache= new LineDelimiterHandlingCache();
  
  /**
   * One shared empty result for all connections.
   */
  private static final ILockSearchResult NO_LOCKS = ScmDtoFactory.eINSTANCE.createLockSearchResult();
  private final IConfigurationOpFactory configurationOpFactory = new ConfigurationOpFactory();
  // change set cache for this connection
  private final ChangeSetClientCache changeSetCache = new ChangeSetClientCache();
  private final IWorkspaceConfiguration workspaceConfiguration;
  private final ILockSearchCriteria criteria;
  /**
   * Starts as an immutable empty map, so it must be replaced, not modified in place.
   */
  protected Map<UUID,ICurrentPatch> currentPorts = Collections.emptyMap();
  private final CurrentPortOpFactory currentPortOpFactory = new CurrentPortOpFactory();
  private boolean isLightweight;
  
  /**
   * Read once when the class is loaded. It is true only if the system property is set to "true".
   */
  private static final boolean VERIFY_UPDATE_REPORT_FOR_REPLACE = Boolean.getBoolean("com.ibm.team.scm.verifyUpdateReportForReplace"); //$NON-NLS-1$

  WorkspaceConnection(WorkspaceManager workspaceManager, WorkspaceRefreshResult refreshResult, boolean parmIsLightweight, 
			IProgressMonitor monitor) throws TeamRepositoryException {
	  super(workspaceManager, refreshResult);
	  this.isLightweight = parmIsLightweight;
	  log("WorkspaceConnection constructor - " + getName() + " (" + (isLightweight ? "lightweight" : "complete") + ")"); //$NON-NLS-2$
	  SubMonitor progess = SubMonitor.convert(monitor, 100);
	  // A lightweight connection skips both the hierarchy fetch and the refresh. Each takes half
	  // of the 100 ticks when it runs, and fetchInfoForLightweightConnection does both later.
	  if (!isLightweight) {
		  this.cachedComponentHierarchy = getComponentHierarchy(null, progess.newChild( 50 ) );
	  }
	  if (!isLightweight) {
		  refresh(refreshResult, null, false, progess.newChild(50));
	  }
	  this.workspaceConfiguration = new WorkspaceConfigurationProxy();
	  // Lock search criteria exist only for streams. For any other workspace the field stays null.
	  if (getResolvedWorkspace().isStream()) {
		this.criteria = ILockSearchCriteria.FACTORY.newInstance();
		this.criteria.getStreams().add((IWorkspaceHandle) getResolvedWorkspace().getItemHandle());
	  } else {
		this.criteria = null;
	  }
  }
  
  
  protected  void fetchInfoForLightweightConnection(WorkspaceRefreshResult refreshResult, IProgressMonitor monitor) throws TeamRepositoryException {
	  log(String.format("%s:fetchInfoForLightweightConnection(): %s", this.getClass().getSimpleName(), this.getNameDebug())); //$NON-NLS-1$
	  SubMonitor progess = SubMonitor.convert(monitor, 100);
	  this.cachedComponentHierarchy = getComponentHierarchy(null, progess.newChild( 50 ) );
	  // Unlike the constructor, this refresh passes true as the third argument. The connection
	  // counts as complete only after both fetches have succeeded.
	  refresh(refreshResult, null, true, progess.newChild(50));
	  if (isLightweight()) {
		  setIsLightweight(false);
	  }
	  log(String.format("%s:fetchInfoForLightweightConnection(%s) returns", this.getClass().getSimpleName(), this.getNameDebug())); //$NON-NLS-1$
  }


  WorkspaceConnection(WorkspaceManager workspaceManager, WorkspaceRefreshResult refreshResult, IProgressMonitor monitor) throws TeamRepositoryException {
	  // Defaults to a complete, not lightweight, connection.
	  this(workspaceManager, refreshResult, false, monitor);
  }

  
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
				// A deleted item has no new current state, so the previous state is checked
				// instead, and deleting the sub component info file also triggers a refresh.
				if (newHandle == null) {
					newHandle = report.getPreviousState();
				}
				if (newHandle != null && newHandle.getItemId().equals(SubcomponentCommonUtils.getDataFileID(report.getComponent()))) {
					shouldRefresh = true;
					break;
				}
			}
		}
	}

    if (shouldRefresh) {
      log("WorkspaceConnection.refreshComponentHierarchyCache() calls getComponentHierarchy()"); //$NON-NLS-1$
      this.cachedComponentHierarchy = getComponentHierarchy(null, monitor);
      // Listeners are notified only when the cached hierarchy was actually replaced.
      queue(new ComponentHierarchyChangeEvent(this, "com.ibm.team.scm.ComponentHierarchyUpdate")); //$NON-NLS-1$
    }
  }

  @Override
  public IUpdateReport conflictReport(IProgressMonitor monitor) throws TeamRepositoryException {
	  // With no argument, this delegates with null as the first argument.
	  return conflictReport(null, monitor);
  }

}
