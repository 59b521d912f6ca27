/*
 * Static REST helpers that create, rename, remove and query baselines and baseline sets for a
 * repository workspace. Each public method first validates its parameters against its own
 * operation key. It then turns the given progress monitor into a 100-unit SubMonitor and splits
 * that among the connection lookups and server calls. Results are translated into DTOs through
 * CoreUtil. createBaselines also composes dilemma handlers from CommitUtil, VerifyOutOfSyncUtil
 * and BackupUtil, and these write any problems met during the run straight into lists owned by the
 * result DTO.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CreateBaselineDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICreateBaselineOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselineDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselineRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselineSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRemoveBaselineSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUpdateBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUpdateBaselineSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineHistoryEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselineSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineSetResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspaceFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentInfo;
import com.ibm.team.scm.common.IPastComponentInfo;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class BaselineUtil {
  
  /**
   * Keys passed to each parameter object's validate call, one per public operation.
   */
  private final static String CREATE_BASELINES = "postCreateBaselines"; //$NON-NLS-1$
  private final static String UPDATE_BASELINE = "postUpdateBaseline"; //$NON-NLS-1$
  private final static String CREATE_BASELINE_SET = "postCreateBaselineSet"; //$NON-NLS-1$
  private final static String UPDATE_BASELINE_SET = "postUpdateBaselineSet"; //$NON-NLS-1$
  private final static String REMOVE_BASELINE_SET = "postRemoveBaselineSet"; //$NON-NLS-1$
  private final static String GET_BASELINES = "getBaselines"; //$NON-NLS-1$
  private final static String GET_BASELINESETS = "getBaselineSets"; //$NON-NLS-1$

  /**
   * The result DTO is created before the handlers so that its lists can be handed to them and
   * filled while the operation runs.
   */
  public static CreateBaselineResultDTO createBaselines(final ParmsCreateBaselines parms, final IProgressMonitor progress) throws TeamRepositoryException {
    // ProgressMonitor allocation: total=100, dilemma handler=10, prepareOperation=10, run=70, fetch=10
    SubMonitor monitor = SubMonitor.convert(progress, 100);
    parms.validate(CREATE_BASELINES);
    CreateBaselineResultDTO result = FilesystemRestClientDTOworkspaceFactory.eINSTANCE.createCreateBaselineResultDTO();
    CreateBaselineDilemmaHandler dilemmaHandler = getCreateBaselineDilemmaHandler(parms, result.getOutOfSyncShares(), result.getConfigurationsWithUnCheckedInChanges(), result.getLineDelimiterFailures(), result.getConfigurationsWithConflicts(), result.getBackedUpToShed(), monitor.newChild(10));
    final ICreateBaselineOperation op = prepareOperation(parms, dilemmaHandler, monitor.newChild(10));
    // A cancel before the run throws, but a cancel during the run only marks the result, so
    // baselines created up to that point are still reported.
    if (monitor.isCanceled()) {
      throw new OperationCanceledException();
    }
    try {
      op.run(monitor.newChild(70));
    } catch (FileSystemClientException e) {
      // File system failures are rethrown as TeamRepositoryException with the message from
      // CommonUtil, and the original error is kept as the cause.
      throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
    } catch (OperationCanceledException e) {
      result.setCancelled(true);
    }
    Collection<IBaselineConnection> baselinesCreated = op.getBaselinesCreated();
    SubMonitor subMonitor = monitor.newChild(10);
    // Each created baseline gets one unit of the last 10, so the progress bar stays even whatever
    // the count.
    subMonitor.setWorkRemaining(baselinesCreated.size());
    for (IBaselineConnection baselineConnection : baselinesCreated) {
      // Creator and modifier data is fetched separately for each baseline, with one call per
      // created baseline.
      HashMap<UUID, IContributor> contributors = CoreUtil.fetchCreatorAndGetModifiedBy(baselineConnection.teamRepository(), Collections.singletonList(baselineConnection.getResolvedBaseline()), subMonitor
              .newChild(1));
      result.getBaselines().add(CoreUtil.translateBaseline(baselineConnection, contributors));
    }
    return result;
  }

  /**
   * Resolves each request's workspace connection and adds one baseline request per component to a
   * single operation, in request order. The monitor is sized at 10 units per request.
   */
  private static ICreateBaselineOperation prepareOperation(ParmsCreateBaselines parms, CreateBaselineDilemmaHandler dilemmaHandler, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, parms.requests.length * 10);
    ICreateBaselineOperation op = IOperationFactory.instance.getCreateBaselineOperation(dilemmaHandler);
    for (ParmsCreateBaselineRequest request : parms.requests) {
      IWorkspaceConnection workspaceConnection = request.workspace.getWorkspaceConnection(monitor.newChild(5));
      IComponentHandle component = request.getComponentHandle();
      op.createBaselineRequest(workspaceConnection, component, request.name, request.comment);
    }
    return op;
  }

  /**
   * Every instruction and sub-handler is built once, before the operation runs, so the returned
   * handler gives the same answer to each dilemma. The one backup handler is shared by the
   * out-of-sync handler, the commit handler and getBackupDilemmaHandler.
   */
  private static CreateBaselineDilemmaHandler getCreateBaselineDilemmaHandler(final ParmsCreateBaselines parms, final List outOfSyncShares, final List configurationsWithPendingChanges,
          final List lineDelimiterFailures, final List configurationsWithConflicts, final List<BackupInShedDTO> backedUpInShed, IProgressMonitor progress) {
    final int pendingChangesInstruction = CommitUtil.getUncheckedInChangesInstruction(parms.pendingChangesDilemmaHandler);
    final int conflictedConfigurationsInstruction = getInstruction(parms.createBaselineDilemmaHandler);
    final BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, backedUpInShed);
    final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions, outOfSyncShares, backupDilemmaHandler);
    final CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(parms.pendingChangesDilemmaHandler, outOfSyncDilemmaHandler, backupDilemmaHandler, lineDelimiterFailures);
    CreateBaselineDilemmaHandler dilemmaHandler = new CreateBaselineDilemmaHandler() {

      // Records the conflicted configurations in the result, then answers with the instruction
      // fixed from the request.
      public int conflictedConfigurations(List<ConfigurationDescriptor> conflictedConfigurations) {
        recordConfigurationDescriptors(conflictedConfigurations, configurationsWithConflicts);
        return conflictedConfigurationsInstruction;
      }

      public CommitDilemmaHandler getCommitDilemmaHandler() {
        return commitDilemmaHandler;
      }

      // Only the configurations (the map keys) are recorded; the individual local changes are not
      // put into the result.
      public int uncheckedInChanges(Map<ConfigurationDescriptor, Collection<ILocalChange>> changes) {
        recordConfigurationDescriptors(changes.keySet(), configurationsWithPendingChanges);
        return pendingChangesInstruction;
      }

      public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
        return outOfSyncDilemmaHandler;
      }

      private void recordConfigurationDescriptors(Collection<ConfigurationDescriptor> configurationDescriptors, List<ConfigurationDescriptorDTO> configurationDescriptorDTOs) {
        // A null target list means the caller does not collect these descriptors, so they are
        // skipped.
        if (configurationDescriptorDTOs != null) {
          for (ConfigurationDescriptor descriptor : configurationDescriptors) {
            configurationDescriptorDTOs.add(CoreUtil.translateConfigurationDescriptor(descriptor));
          }
        }

      }

      public BackupDilemmaHandler getBackupDilemmaHandler() {
        return backupDilemmaHandler;
      }
    };
    return dilemmaHandler;

  }

  // Instruction values: 0 = continue, 1 = cancel, 2 = fail
  private static int getInstruction(ParmsCreateBaselineDilemmaHandler createBaselineDilemmaHandler) {
    // Defaults to fail (2) when no handler was sent or its direction is null. For example "cancel"
    // gives 1, and an unknown word such as "abort" throws IllegalArgumentException.
    int uncheckedInChangesInstruction = 2;
    if (createBaselineDilemmaHandler != null) {
      String instruction = createBaselineDilemmaHandler.conflictedConfigurationsDirection;
      if ("continue".equals(instruction)) { //$NON-NLS-1$
        uncheckedInChangesInstruction = 0;
      } else if (instruction == null) {
        uncheckedInChangesInstruction = 2;
      } else if ("cancel".equals(instruction)) {
        uncheckedInChangesInstruction = 1;
      } else if ("fail".equals(instruction)) {
        uncheckedInChangesInstruction = 2;
      } else {
        throw new IllegalArgumentException("The value of conflictedConfigurationsDirection must be one of cancel, continue or fail");
      }
    }
    return uncheckedInChangesInstruction;
  }


  /**
   * Applies only the fields that are set. If both name and comment are null, the baseline
   * connection is still fetched but nothing is changed.
   */
  public static void updateBaseline(ParmsUpdateBaseline parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, 100);
    parms.validate(UPDATE_BASELINE);
    IBaselineConnection baselineConnection = parms.baseline.getBaselineConnection(monitor.newChild(10));
    if (parms.name != null) {
      baselineConnection.setName(parms.name, monitor.newChild(45));
    }
    if (parms.comment != null) {
      baselineConnection.setComment(parms.comment, monitor.newChild(45));
    }
  }

  /**
   * Creates the set through the workspace connection, which returns only a handle. It then fetches
   * the complete item so it can be translated into the result.
   */
  public static CreateBaselineSetResultDTO createBaselineSet(ParmsCreateBaselineSet parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, 100);
    parms.validate(CREATE_BASELINE_SET);
    CreateBaselineSetResultDTO result = FilesystemRestClientDTOworkspaceFactory.eINSTANCE.createCreateBaselineSetResultDTO();
    IWorkspaceConnection workspaceConnection = parms.workspace.getWorkspaceConnection(monitor.newChild(5));
    List<IComponentHandle> componentsToExclude = parms.getExcludedComponentHandles();
    IBaselineSetHandle baselineSetHandle = workspaceConnection.createBaselineSet(componentsToExclude, parms.name, parms.comment, parms.createNewBaselines, monitor.newChild(90));
    IBaselineSet baselineSet = (IBaselineSet) workspaceConnection.teamRepository().itemManager().fetchCompleteItem(baselineSetHandle, 0, monitor.newChild(5));
    result.setBaselineSet(CoreUtil.translateBaselineSet(workspaceConnection.teamRepository(), baselineSet));
    return result;
  }

  /**
   * Resolves the repository from the baseline set's own URL. It then applies the comment, then the
   * name, then the optional promotion to another workspace, and skips each one whose parameter is
   * null.
   */
  public static void updateBaselineSet(ParmsUpdateBaselineSet parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, 100);
    parms.validate(UPDATE_BASELINE_SET);
    ITeamRepository repo = CommonUtil.getTeamRepository(parms.baselineSet.repositoryUrl);
    IBaselineSetHandle baselineSet = parms.baselineSet.getBaselineSetHandle();
    IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
    if (parms.comment != null) {
      workspaceManager.setComment(baselineSet, parms.comment, monitor.newChild(30));
    }
    if (parms.name != null) {
      workspaceManager.setName(baselineSet, parms.name, monitor.newChild(30));
    }
    if (parms.promotionWorkspace != null) {
      IWorkspaceConnection workspaceConnection = parms.promotionWorkspace.getWorkspaceConnection(monitor.newChild(5));
      workspaceConnection.addBaselineSet(baselineSet, monitor.newChild(20));
    }
  }

  /**
   * Resolves the handle and the workspace connection, then removes the baseline set from that
   * workspace.
   */
  public static void removeBaselineSet(ParmsRemoveBaselineSet parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, 100);
    parms.validate(REMOVE_BASELINE_SET);
    IBaselineSetHandle baselineSet = parms.baselineSet.getBaselineSetHandle();
    IWorkspaceConnection workspaceConnection = parms.workspace.getWorkspaceConnection(monitor.newChild(5));
    workspaceConnection.removeBaselineSet(baselineSet, monitor.newChild(85));
  }

  /**
   * Works in three modes, checked in order: explicit baseline ids; a component with no workspace,
   * searched across the repository; or a component's baseline history in one workspace.
   */
  public static GetBaselinesDTO getBaselines(ParmsGetBaselines parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, 100);
    parms.validate(GET_BASELINES);
    ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
    GetBaselinesDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createGetBaselinesDTO();
    // In id mode, null items in the fetch result are skipped. The total therefore counts only the
    // baselines actually translated, not the number of ids sent.
    if (parms.baselineItemIds != null && parms.baselineItemIds.length > 0) {
      List<IBaselineHandle> handles = new ArrayList<IBaselineHandle>();
      for (String baselineItemId : parms.baselineItemIds) {
        handles.add((IBaselineHandle) IBaseline.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(baselineItemId), null));
      }
      List<IBaseline> baselines = repo.itemManager().fetchCompleteItems(handles, 0, monitor.newChild(50));
      HashMap<UUID, IContributor> contributors = CoreUtil.fetchCreatorAndGetModifiedBy(repo, baselines, monitor.newChild(50));
      for (IBaseline baseline : baselines) {
        if (baseline == null) {
          continue;
        }
        result.getBaselinesInRepository().add(CoreUtil.translateBaseline(repo, baseline, contributors));
      }
      result.setTotalEntries(result.getBaselinesInRepository().size());
      return result;
    }
    IComponentHandle component = CommonUtil.createComponentHandle(repo, parms.componentItemId);
    if (parms.workspaceItemId == null) {
      // No workspace specified so we are going to fetch the baselines from the
      // repository
      IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
      // Integer.MAX_VALUE asks for every matching baseline, and the total is taken from the handle
      // count before the items are fetched.
      List baselineHandles = wm.findBaselines(IBaselineSearchCriteria.FACTORY.newInstance().setComponentRequired(component), Integer.MAX_VALUE, monitor.newChild(50));
      result.setTotalEntries(baselineHandles.size());
      List<IBaseline> baselines = repo.itemManager().fetchCompleteItems(baselineHandles, 0, monitor.newChild(15));
      HashMap<UUID, IContributor> contributors = CoreUtil.fetchCreatorAndGetModifiedBy(repo, baselines, monitor.newChild(5));
      // Baselines are ordered by creation date through NullUtil.compare before translation, so the
      // repository list comes back in date order.
      Collections.sort(baselines, new Comparator<IBaseline>() {

        public int compare(IBaseline o1, IBaseline o2) {
          return NullUtil.compare(o1.getCreationDate(), o2.getCreationDate());
        }
      });
      for (IBaseline baseline : baselines) {
        result.getBaselinesInRepository().add(CoreUtil.translateBaseline(repo, baseline, contributors));
      }
      return result;
    }
    // Builds a ParmsWorkspace from the request's URL and workspace id so that its connection
    // lookup can be reused.
    ParmsWorkspace workspace = new ParmsWorkspace();
    workspace.repositoryUrl = parms.repositoryUrl;
    workspace.workspaceItemId = parms.workspaceItemId;
    IWorkspaceConnection connection = workspace.getWorkspaceConnection(monitor.newChild(5));
    long numBasisInHistory;
    try {
      // The length of the history comes from the component's current info. If the component has
      // left the workspace, the matching past component info is used instead, and if none matches
      // the length stays 0.
      numBasisInHistory = connection.getComponentInfo(component).numBasisInHistory();
    } catch (TeamRepositoryException e) {
      if (e instanceof ComponentNotInWorkspaceException) {
        List<IPastComponentInfo> pastComponentInfos = connection.getPastComponentInfos(monitor.newChild(5));
        numBasisInHistory = 0;
        for (IPastComponentInfo pastInfo : pastComponentInfos) {
          if (pastInfo.component().sameItemId(component)) {
            numBasisInHistory = pastInfo.numBasisInHistory();
            break;
          }
        }
      } else {
        throw e;
      }
    }
    result.setTotalEntries(numBasisInHistory);
    // With an empty history, the result carries a total of 0 and no entries.
    if (numBasisInHistory > 0) {
      List<IBaselineHandle> baselineHandles = new ArrayList<IBaselineHandle>(parms.max);
      // Get the component audit trail
      List<IComponentInfo> trail = new ArrayList<IComponentInfo>(parms.max);
      if (parms.start == null) {
        // Read the most recent entries at the end of the history
        long max = Math.min(parms.max, 512);
        max = Math.min(max, numBasisInHistory);
        long start = numBasisInHistory - max;
        boolean done = false;
        while (!done) {
          List<IComponentInfo> trailBatch = connection.getComponentAuditTrail(component, start, max, monitor.newChild(50));
          trail.addAll(trailBatch);
          if (trailBatch.size() < max && trailBatch.size() > 0) {
            max -= trailBatch.size();
            start += trailBatch.size();
            continue;
          } else {
            done = true;
          }
        }
      } else {
        // We have a specific starting place
        trail = connection.getComponentAuditTrail(component, parms.start.longValue(), parms.max, monitor.newChild(50));
      }
      for (IComponentInfo info : trail) {
        // Only entries that have a basis contribute a baseline handle, and they are added in trail
        // order.
        if (info.basis() != null) {
          baselineHandles.add(info.basis());
        }
      }
      List<IBaseline> baselines = repo.itemManager().fetchCompleteItems(baselineHandles, 0, monitor.newChild(15));
      HashMap<UUID, IContributor> contributors = CoreUtil.fetchCreatorAndGetModifiedBy(repo, baselines, monitor.newChild(5));

      // The iterator moves forward only for entries that have a basis, which matches how
      // baselineHandles was filled. So the n-th fetched baseline pairs with the n-th entry that
      // has a basis, and entries without one still get a history entry with delivery details only.
      Iterator<IBaseline> iBaselines = baselines.iterator();
      for (IComponentInfo info : trail) {
        BaselineHistoryEntryDTO baselineEntry = FilesystemRestClientDTOsyncFactory.eINSTANCE.createBaselineHistoryEntryDTO();
        result.getBaselineHistoryEntriesInWorkspace().add(baselineEntry);
        // Every trail entry is assumed to carry a deliverer and a delivery date, since both are
        // read without a null check.
        baselineEntry.setDeliveredByItemId(info.deliveredBy().getItemId().getUuidValue());
        baselineEntry.setDeliveryDate(info.deliveryDate().getTime());
        if (info.basis() != null) {
          IBaseline baseline = iBaselines.next();
          baselineEntry.setBaseline(CoreUtil.translateBaseline(repo, baseline, contributors));
        }
      }
    }
    return result;
  }

  /**
   * Lists the baseline sets of one workspace. It reads their handles through the connection,
   * fetches the complete items in one batch and translates them in the order returned.
   */
  public static GetBaselineSetsDTO getBaselineSets(final ParmsWorkspace parms, final IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, 100);
    parms.validate(GET_BASELINESETS);
    ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
    IWorkspaceConnection wc = parms.getWorkspaceConnection(monitor.newChild(5));
    // Listing the handles takes the largest share of the progress (75 of 100 units), and fetching
    // the items takes the remaining 20.
    List<IBaselineSetHandle> handles = wc.getBaselineSets(monitor.newChild(75));
    List<IBaselineSet> baselineSets = repo.itemManager().fetchCompleteItems(handles, 0, monitor.newChild(20));
    GetBaselineSetsDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createGetBaselineSetsDTO();
    for (IBaselineSet baselineSet : baselineSets) {
      BaselineSetDTO dto = CoreUtil.translateBaselineSet(repo, baselineSet);
      result.getBaselineSets().add(dto);
    }
    return result;
  }
}
