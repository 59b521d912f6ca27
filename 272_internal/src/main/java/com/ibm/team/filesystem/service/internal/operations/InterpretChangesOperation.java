/*
 * Fetches each requested change set with only its id, changes, component and active flag, and
 * turns its raw changes into a synopsis of categorized logical changes. The synopses come back in
 * fetch order. Work runs in two passes: the first builds every synopsis and groups it by component
 * item id, and the second computes paths for each group. Each component group gets its own
 * PathCalculator, which works over the change lists the first pass filled. The missing-details
 * flag is instance state, so hideMissingDetailsChangesInClosedChangeSets must be called before run
 * to have any effect.
 */
package com.ibm.team.filesystem.service.internal.operations;

import com.ibm.team.filesystem.common.IChangeSetSummary;
import com.ibm.team.filesystem.common.internal.dto.BasicChange;
import com.ibm.team.filesystem.common.internal.dto.ChangeSetSynopsis;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOPackage;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.filesystem.service.internal.changes.ChangeUtils;
import com.ibm.team.filesystem.service.internal.changes.ChangeWrapper;
import com.ibm.team.filesystem.service.internal.changes.IUpdateWrapper;
import com.ibm.team.filesystem.service.internal.changes.PathCalculator;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Interpret the ChangeSets given the state at hand
 */
public class InterpretChangesOperation {

   private IChangeSetHandle[] changeSetHandles;
   private ServiceHelper services;
   private IContextHandle connection;
   private ISynchronizationTimes[] syncTimes;
   /**
    * False unless set through hideMissingDetailsChangesInClosedChangeSets, and read only inside
    * run, once per change set.
    */
   private boolean hideMissingDetailsChanges;

   /**
    * Create the interpret
    * @param connectionHandle
    * @param changeSetHandles
    * @param services
    * @param syncTimes
    */
   public InterpretChangesOperation(IContextHandle connectionHandle, IChangeSetHandle[] changeSetHandles, ServiceHelper services, ISynchronizationTimes[] syncTimes) {
      this.connection = connectionHandle;
      this.changeSetHandles = changeSetHandles;
      this.services = services;
      this.syncTimes = syncTimes;
   }
   
   /**
    * Interpret the ChangeSets
    * @param monitor
    * @return a summary for each fetched change set
    * @throws TeamRepositoryException
    */
   public IChangeSetSummary[] run(IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
      // Only these four properties are fetched, and run reads nothing else from the returned
      // change sets.
      IItemServiceIterator changeSetIterator=ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(services.getRepoItemService(), changeSetHandles, new String[] { IItem.ITEM_ID_PROPERTY, IChangeSet.CHANGES_PROPERTY, IChangeSet.COMPONENT_PROPERTY, IChangeSet.ACTIVE_PROPERTY });
      // Sized to the handle count, so slot n holds the nth fetched change set; if the loop stops
      // early, the remaining slots stay null.
      IChangeSetSummary[] results = new IChangeSetSummary[changeSetHandles.length];
      IItem item;
      IChangeSet changeSet;
      ChangeSetSynopsis changeSetSynopsis;
      ArrayList<IUpdateWrapper> changes;
      ChangeUtils changeUtil;
      int index = 0;
      HashMap<UUID, List<ChangeSetSynopsis>> changeSummariesByComponent = new HashMap<UUID, List<ChangeSetSynopsis>>();

      while(changeSetIterator.hasNext()) {
         item = changeSetIterator.next();
         if(!(item instanceof IChangeSet)) {
            // Leaves the loop at the first fetched item that is not a change set, so neither it
            // nor any later item gets a synopsis or a path pass.
            break;
         }
         changeSet = (IChangeSet)item;
         changeSetSynopsis = FilesystemDTOFactory.eINSTANCE.createChangeSetSynopsis();
         changeSetSynopsis.setUnderlyingChangeSet((IChangeSetHandle)changeSet.getStateHandle());
         changeSetSynopsis.setComponent(changeSet.getComponent());
         results[index] = changeSetSynopsis;
         changes = new ArrayList<IUpdateWrapper>();
         for(Iterator changeIterator = changeSet.changes().iterator(); changeIterator.hasNext();) {
            changes.add(new ChangeWrapper(changeSet.getComponent(), (IChange)changeIterator.next()));
         }
        // Each change set gets its own ChangeUtils, so logical changes are never combined across
        // change sets.
        changeUtil=new ChangeUtils(changes, FilesystemDTOPackage.eINSTANCE.getChangeSynopsis(), false, false, false, Collections.EMPTY_MAP, services, syncTimes);
        changeUtil.calcLogicalChanges();
        // Filtering applies only when the flag is set and the change set is closed, so an active
        // change set always keeps every change. Both branches append in the same order: adds,
        // deletes, modifies, moves, then noops.
        if (hideMissingDetailsChanges && !changeSet.isActive()) {
           // we want to hide the changes that were made due to missing details from closed change sets
           changeSetSynopsis.getChanges().addAll(filterMissingDetails(changeUtil.getAdds()));
           changeSetSynopsis.getChanges().addAll(filterMissingDetails(changeUtil.getDeletes()));
           changeSetSynopsis.getChanges().addAll(filterMissingDetails(changeUtil.getModifies()));
           changeSetSynopsis.getChanges().addAll(filterMissingDetails(changeUtil.getMoves()));
           changeSetSynopsis.getChanges().addAll(filterMissingDetails(changeUtil.getNoops()));
        } else {
           changeSetSynopsis.getChanges().addAll(changeUtil.getAdds());
           changeSetSynopsis.getChanges().addAll(changeUtil.getDeletes());
           changeSetSynopsis.getChanges().addAll(changeUtil.getModifies());
           changeSetSynopsis.getChanges().addAll(changeUtil.getMoves());
           changeSetSynopsis.getChanges().addAll(changeUtil.getNoops());
        }
         //cancel every 64 items
         if((index & 0x3F) == 0) {
            // index & 0x3F is zero for index 0, 64, 128 and so on, so the check runs on the first
            // change set and on every 64th one after it.
            services.checkCancelled(monitor);
         }
         //batch them up by component
         UUID key=changeSet.getComponent().getItemId();
         // Grouping by component item id lets the second pass share one PathCalculator across all
         // the change sets of a component.
         List<ChangeSetSynopsis> changeSummariesNeedingPathCalc=changeSummariesByComponent.get(key);
         if(changeSummariesNeedingPathCalc==null) {
            changeSummariesNeedingPathCalc=new ArrayList<ChangeSetSynopsis>();
            changeSummariesByComponent.put(key, changeSummariesNeedingPathCalc);
         }
         changeSummariesNeedingPathCalc.add(changeSetSynopsis);
        index++;         
      }

      //now loop through the change sets and calculate paths by component
      int pathIndex=0;
      for( List<ChangeSetSynopsis> changesSummariesNeedingPathCalc : changeSummariesByComponent.values()) {
         // A PathCalculator is built once per component and reused for every synopsis in that
         // group. Paths are calculated only after the first pass has filled each synopsis's change
         // list, which calculatePaths receives.
         PathCalculator pathCalculator=new PathCalculator(services, syncTimes);
         for( ChangeSetSynopsis changeSetSynopsis1 : changesSummariesNeedingPathCalc) {
            pathCalculator.calculatePaths(connection, changeSetSynopsis1.getComponent(), changeSetSynopsis1.getChanges());
            // pathIndex counts across all components rather than per group, so the check runs on
            // the 1st, 65th and 129th synopsis overall.
            if((pathIndex& 0x3F)==0) {
              services.checkCancelled(monitor);
            }
            pathIndex++;
         }
      }
      // Entries keep fetch order, whatever order the components were processed in for paths.
      return results;
   }

   /**
    * Copies the surviving changes in their original order into a new list and leaves the input
    * unchanged; an empty input gives an empty result.
    */
   private Collection<BasicChange> filterMissingDetails(List<BasicChange> changes) {
      ArrayList<BasicChange> result = new ArrayList<BasicChange>(changes.size());
      for (BasicChange change : changes) {
         // 32 marks a change caused by missing details
         if (!change.isChangeType(32)) {
            result.add(change);
         }
      }
      return result;
   }

   /**
    * Has to be called before run; synopses that were already returned are not affected.
    */
   public void hideMissingDetailsChangesInClosedChangeSets(boolean hideChanges) {
      hideMissingDetailsChanges = hideChanges;
   }
}
