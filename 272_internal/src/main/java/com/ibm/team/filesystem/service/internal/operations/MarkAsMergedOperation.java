/*
 * Records in a workspace that conflicting changes are already merged, by committing their items as
 * marked merged together with predecessor information. run uses the inherited organizeChanges to
 * sort the requested logical changes by component. For each component it picks the versionables to
 * mark, lets ChangeSetUtils assign them to change sets, and batch-commits them. One resolution
 * report is shared across components, so a failure in a later component can still pass on earlier
 * successful commits through ConflictResolutionFailed.
 */
package com.ibm.team.filesystem.service.internal.operations;

import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.common.internal.ConflictResolutionFailed;
import com.ibm.team.filesystem.common.internal.dto.ConflictResolutionReport;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.common.internal.dto.LogicalConflictReport;
import com.ibm.team.filesystem.common.internal.dto.Resolution;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.filesystem.service.internal.changes.ChangeSetUtils;
import com.ibm.team.filesystem.service.internal.conflicts.ConflictUtilsNew;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.dto.CommitParameter;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.common.internal.dto.PredecessorInfo;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class is used as an operation for
 * marking that a resolution has already been applied
 */
public class MarkAsMergedOperation extends ConflictsOperation{
   
   private ServiceHelper services;
   private IWorkspaceHandle workspaceHandle;
   /**
    * Defaults to false, and in that case calcOps throws on any change that reports modification
    * type 16.
    */
   private boolean supportsVersionableProperties;
   private ISynchronizationTimes[] syncTimes;

   /**
    * Construct an op that marks the given changes as merged in the workspace.
    * @param services
    * @param workspaceHandle
    * @param changesToMarkAsMerged
    * @param conflictReport
    * @param logicalConflictReport
    * @param syncTimes
    */
   public MarkAsMergedOperation(ServiceHelper services,IWorkspaceHandle workspaceHandle, List<ILogicalChange> changesToMarkAsMerged,
      IUpdateReport conflictReport, ILogicalConflictReport logicalConflictReport,ISynchronizationTimes[] syncTimes ) {
      // The logical conflict report is cast to LogicalConflictReport, so any other implementation
      // of the interface fails here with a ClassCastException.
      super(changesToMarkAsMerged, (LogicalConflictReport)logicalConflictReport, conflictReport);
      this.services=services;
      this.workspaceHandle = workspaceHandle;
      this.syncTimes=syncTimes;
   }

   public ConflictResolutionReport run(IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
      // Starts empty and gains one resolution for each component whose commit succeeds; it is
      // returned even when nothing is committed.
      ConflictResolutionReport result=ConflictUtilsNew.emptyResolutionReport(services, workspaceHandle);
      Map<UUID,List<ILogicalChange>> allChangesByComponent = new HashMap<UUID,List<ILogicalChange>>();
      Map<UUID,Map<UUID,Integer>> proposedChangesByComponent = new HashMap<UUID,Map<UUID,Integer>>();
      Map<UUID,Set<UUID>> unappliedModifiesByComponent = new HashMap<UUID,Set<UUID>>();
      Map<UUID,Set<UUID>> unappliedMovesByComponent = new HashMap<UUID,Set<UUID>>();
      List<IComponentHandle> components = new ArrayList<IComponentHandle>();
      // Fills the four maps and the component list in one call; the loop below looks up each
      // component's change list and both unapplied sets by its item id.
      organizeChanges(allChangesByComponent, proposedChangesByComponent, unappliedModifiesByComponent, unappliedMovesByComponent, components);
      ChangeSetUtils changeSetUtils=new ChangeSetUtils(services, workspaceHandle, syncTimes);
      for(Iterator iComponents=components.iterator();iComponents.hasNext();) {
         IComponentHandle component=(IComponentHandle)iComponents.next();
         // The same ChangeSetUtils serves every component, reset to the current one before use.
         changeSetUtils.reset(component);
         Map<UUID,IItemConflictReport> rawConflictByItemId=organizeRawConflicts(component);
         List<ILogicalChange> changesForComponent=allChangesByComponent.get(component.getItemId());
         // Keyed by item id, so several changes to the same item produce a single entry.
         Map<UUID,IVersionableHandle> markAsMergeVersionables = new HashMap<UUID,IVersionableHandle>();
         Set<UUID> unappliedModifies = unappliedModifiesByComponent.get(component.getItemId());
         Set<UUID> unappliedMoves = unappliedMovesByComponent.get(component.getItemId());
         services.checkCancelled(monitor);
         for(ILogicalChange change : changesForComponent) {
            calcOps(change, unappliedModifies, unappliedMoves, markAsMergeVersionables);
         }
         // A one-element array of collections is passed here, and that matches commit reading only
         // index 0 of each list array.
         Map<IChangeSet, List<IVersionableHandle>[]> changeSetsToCommit=changeSetUtils.organizeChangeSets(new Collection[] { markAsMergeVersionables.values()});  
         //commit
         commit(component, changeSetsToCommit, changeSetUtils.getDefaultChangeset(component), rawConflictByItemId, result, monitor);
      }
      return result;
   }

   /**
    * Builds one commit parameter per target change set and then issues a single batchCommit for
    * the component. An entry keyed by null goes to the default change set if there is one, or else
    * to a newly created change set. Entries with no versionables are skipped and create nothing;
    * if every entry is empty, nothing is committed and no resolution is added.
    */
   private void commit(IComponentHandle component, Map<IChangeSet, List<IVersionableHandle>[]> changeSetsToCommit, IChangeSetHandle defaultChangeSet, Map<UUID,IItemConflictReport> rawConflictByItemId, ConflictResolutionReport result,IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
      try {
         HashMap<UUID,ICommitParameter> commitParmeters = new HashMap<UUID,ICommitParameter>(changeSetsToCommit.size());
         Resolution resolution=FilesystemDTOFactory.eINSTANCE.createResolution();
         for(Map.Entry<IChangeSet, List<IVersionableHandle>[]> entry : changeSetsToCommit.entrySet()) {
            List<IVersionableHandle>[] handles=entry.getValue();
            List<IVersionableHandle> proposedMerges = handles[0];
            ArrayList<PredecessorInfo> mergePredecessorInfo=new ArrayList<PredecessorInfo>(proposedMerges.size());
            for(Iterator proposedMergeIterator = proposedMerges.iterator();proposedMergeIterator.hasNext();) {
               IVersionableHandle proposedMerge=(IVersionableHandle)proposedMergeIterator.next();
               addPredecessorInfo(proposedMerge.getItemId(), rawConflictByItemId, mergePredecessorInfo);
            }
            if(!proposedMerges.isEmpty()) {
               IChangeSetHandle changeSetHandle = entry.getKey();
               if(changeSetHandle==null) {
                  if(defaultChangeSet!=null) {
                     changeSetHandle=defaultChangeSet;
                  }
                  else {
                     changeSetHandle=(IChangeSetHandle)services.getScmService().createChangeSet(workspaceHandle, component, Messages.getString("MarkAsMergedOperation.0"), true,
                        IScmService.DELTA_PER_INVOCATION, syncTimes, monitor)
                        .getItem();
                  }
               }   
               
               // Keyed by change set item id, so entries that resolve to the same change set, such
               // as a null key and the default, merge their items and predecessors into one
               // parameter, and the handle is added to the resolution only once.
               ICommitParameter commitParameter = commitParmeters.get(changeSetHandle.getItemId());
               if (commitParameter == null) {
                  resolution.getChangeSet().add(changeSetHandle);
                  commitParameter = ICommitParameter.FACTORY.create(changeSetHandle);
                  commitParmeters.put(changeSetHandle.getItemId(), commitParameter);
               }
               commitParameter.addItemsToMarkAsMerge(proposedMerges);
               commitParameter.addPredecessorInformation(mergePredecessorInfo);
            }
         }
         CommitParameter[] instructions=(CommitParameter[])commitParmeters.values().toArray(new CommitParameter[commitParmeters.size()]);
         if(instructions.length>0) {
            // A single batch commit covers all of this component's change sets, and the resolution
            // joins the shared result only after that commit returns.
            WorkspaceUpdateReportResult report=services.getScmService().batchCommit(workspaceHandle, instructions, IScmService.DELTA_PER_INVOCATION, syncTimes, monitor); 
            resolution.setUpdateReport(report.getReport());
            result.getResolutions().add(resolution);
         }
      }
      catch(TeamRepositoryException e) {
         // A resolution in the result at this point can only come from an earlier component,
         // because this call adds its own only after a successful commit. In that case the
         // exception carries the partial result so those committed resolutions are not lost; with
         // none, the original exception is rethrown.
         if(!result.getResolutions().isEmpty()) {
            ConflictResolutionFailed failure = new ConflictResolutionFailed(Messages.getString("MarkAsMergedOperation.1"), e); //$NON-NLS-1$
            failure.setData(result);
            throw failure;
         }
         throw e;
      }
   }
      
   /**
    * Adds the change's item to the map according to its change type. Types 1, 2 and 16 are always
    * added. Type 4 is added only if the item is not in unappliedMoves, and type 8 only if it is
    * not in unappliedModifies. Any other type is ignored.
    */
   private void calcOps(ILogicalChange change, Set<UUID> unappliedModifies, Set<UUID> unappliedMoves, Map<UUID,IVersionableHandle> markAsMergeVersionables) throws TeamRepositoryException {
      if (!supportsVersionableProperties && change.isModificationChange(16)) {
         // check to see if there are any property modifications and if the client does not support versionable properties, then error
         String[] path = change.getPathHint();
         // Joins the path hint into a path that starts with a slash, for the error message: a hint
         // of {"src", "A.java"} gives "/src/A.java", and an empty hint gives an empty string.
         StringBuffer buffer = new StringBuffer();
         for (int i = 0; i < path.length; i++) {
            buffer.append('/').append(path[i]);
         }
         throw new TeamRepositoryException(NLS.bind(Messages.getString("MarkAsMergedOperation.2"), buffer.toString(), //$NON-NLS-1$
                                               new Object[0]));
      }
      // Type 4 is checked first, so a change that also matches a later type is handled only by
      // this branch.
      if (change.isChangeType(4)) {
         if (!unappliedMoves.contains(change.item().getItemId())) {
            markAsMergeVersionables.put(change.item().getItemId(), change.item());
         }
      } else if(change.isChangeType(1) ||
            change.isChangeType(2) || 
            change.isChangeType(16)) {
         markAsMergeVersionables.put(change.item().getItemId(), change.item());
      } else if(change.isChangeType(8)){
          if(!unappliedModifies.contains(change.item().getItemId())) {
            markAsMergeVersionables.put(change.item().getItemId(), change.item());
         }
      } 
   }

   /**
    * Must be set to true before run for changes with modification type 16 to get through calcOps.
    */
   public void supportsVersionableProperties(boolean support)
   {
      this.supportsVersionableProperties = support;
   }
}
