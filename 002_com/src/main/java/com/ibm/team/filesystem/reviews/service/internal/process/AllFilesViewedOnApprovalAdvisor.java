package com.ibm.team.filesystem.reviews.service.internal.process;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.common.ICodeReviewService;
import com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList;
import com.ibm.team.filesystem.reviews.common.internal.StateList;
import com.ibm.team.filesystem.reviews.service.internal.Messages;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.dto.IConsolidatedChangesComponentReport;
import com.ibm.team.scm.common.dto.IConsolidatedChangesReport;
import com.ibm.team.scm.common.dto.IConsolidatedItemChanges;
import com.ibm.team.scm.common.dto.IPagedFetchDescriptor;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Operation advisor run on work item saves. When a save adds approvals, every linked change set
 * must be closed, and each new approver must have viewed the ending state of every file those
 * change sets touch.
 */
public class AllFilesViewedOnApprovalAdvisor extends AbstractService
                                             implements IOperationAdvisor
{

   @Override
   public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
           IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException
   {
      // The operation data is cast to ISaveParameter without a check, so this advisor assumes it
      // is configured only for save operations.
      ISaveParameter data = (ISaveParameter) operation.getOperationData();

      //must be a work item
      if (!(data.getNewState() instanceof IWorkItem))
         return;

      IWorkItem newState = (IWorkItem) data.getNewState();
      IWorkItem oldState = (IWorkItem) data.getOldState();

      // The map is keyed by the contributor id of each approver whose approval is new in this
      // save. An empty map means there is nothing to check.
      Map<UUID, List<IApproval>> contribsWithNewApprovals = ScmApprovalDifferencer.findNewApprovals(oldState, newState);

      if (contribsWithNewApprovals.isEmpty())
         //then no new approvals were set by this operation.
         return;

      //if we get here then a new approval has been set by someone!
      List<IChangeSetHandle> linkedChangeSets = findLinkedChangeSets(oldState);

      //There SHOULD NOT be any active linked change sets if approving.
      if (areAnyChangeSetsActive(linkedChangeSets)) {
         // An open change set stops the check before any files are compared. It uses the same
         // problem type and severity that recordMissingView reports.
         IReportInfo info = collector.createProblemInfo(Messages.AllFilesViewedOnApprovalAdvisor_CHANGE_SETS_MUST_BE_CLOSED_TO_BE_REVIEWED,
                                                        Messages.AllFilesViewedOnApprovalAdvisor_ACTIVE_CHANGE_SET_ERROR_MESSAGE,
                                                        "com.ibm.team.filesystem.reviews.AllFilesViewedOnApprovalAdvisor"); //$NON-NLS-1$
         info.setSeverity(4);
         collector.addInfo(info);
         return;
      }

      //look up the files included in the change sets.
      IScmService service = getService(IScmService.class);
      // The report is requested with a 2048-entry page size. The loops below examine only what
      // this call returns.
      IConsolidatedChangesReport ccr = service.getConsolidatedChanges(
                                                                      linkedChangeSets.toArray(
                                                                                               new IChangeSetHandle[linkedChangeSets.size()]),
                                                                      IPagedFetchDescriptor.FACTORY.maxEntries(2048),
                                                                      null);

      ICodeReviewService crSvc = getService(ICodeReviewService.class);
      ICodeReview cr = crSvc.findReviewByWorkItem(newState, null);

      Map<UUID, MapOfFileIdToStateList> reviewerViewedFiles;

      // Without a review record, there is nothing to check when no SCM components are reported.
      // Otherwise the empty map makes every file count as unviewed for every new approver.
      if (cr == null) {
         if (ccr.getReports().isEmpty()) { //changes aren't part of SCM so there is nothing to complain about
            return;
         }
         //there must be something wrong if we get here
         //either there is no code review record, or no "viewed files" object
         reviewerViewedFiles = Collections.emptyMap();
      } else {
         reviewerViewedFiles = cr.getReviewerViewedFileStates();
      }

      //repeat for each component
      int problemCount = 0;
      outer1: for (IConsolidatedChangesComponentReport compRpt : ccr.getReports()) {
         //repeat for each item in the component
         for (UUID versionableId : compRpt.getVersionableIds()) {

            // The cap is tested only before each item. One item can add a problem for every
            // approver, so the total can pass 21. With 3 approvers and 20 problems, the next item
            // can raise it to 23 before the loop stops.
            if (problemCount > 20) { //basta, too much.
               break outer1;
            }

            IConsolidatedItemChanges itemRpt = compRpt.getChangesReport(versionableId);

            // Only file items are compared. Folders and other versionables are skipped.
            if (!(itemRpt.getVersionableHandle() instanceof IFileItemHandle)) { //ignore non files
               continue;
            }

            //ending state id of null indicates the file was deleted
            UUID endState = itemRpt.getUniqueEndingStateId();

            //repeate for each new approver
            for (UUID currentApprover : contribsWithNewApprovals.keySet()) {
               //check to see if the contributor has the reviewer file/state recorded.
               //if the file is in the change set then it must be in the review.
               MapOfFileIdToStateList perApprover = reviewerViewedFiles.get(currentApprover);
               // Each missing level below adds one problem per approver per file: no record for
               // the approver, no file map, or no entry for this file.
               if (perApprover == null) {
                  //No record.
                  recordMissingView(collector, itemRpt, currentApprover);
                  ++problemCount;
               } else {
                  Map<UUID, StateList> fileToStatesMap = perApprover.getFileIdToStateList();
                  if (fileToStatesMap == null) { //should never happen.
                     recordMissingView(collector, itemRpt, currentApprover);
                     ++problemCount;
                  } else {
                     StateList viewedStates = fileToStatesMap.get(versionableId);
                     if (viewedStates == null) {
                        //the approver has never viewed this file
                        recordMissingView(collector, itemRpt, currentApprover);
                        ++problemCount;
                        continue;
                     }

                     //We reach here if the version id is found in the list of "viewed"
		                     //typically there will be only one state but the operation of merging
		                     //causes multiple records to be saved to ensure that if a merged file
		                     //change is then later viewed, it will be flagged as viewed.
		                     boolean userHasSeenState = false;
		                     // Matching any one recorded state is enough. Several states can exist
		                     // for one file after a merge.
		                     for (UUID stateId : viewedStates.getStates()) {
		                        // A null ending state means the file was deleted. A recorded null
		                        // state counts as having viewed the deletion.
		                        if (endState == null && stateId == null) { //the file has been deleted so this satisfies the approval condition.
		                           userHasSeenState = true;
		                           break;
		                        }
		                        if (endState != null && endState.equals(stateId)) {
		                           userHasSeenState = true;
		                           break;
		                        }
		                     }

		                     if (!userHasSeenState) {
		                        recordMissingView(collector, itemRpt, currentApprover);
		                        ++problemCount;
		                        continue;
		                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Fetches each linked change set in full and stops at the first active one. An empty list
    * returns false.
    */
   private boolean areAnyChangeSetsActive(List<IChangeSetHandle> linkedChangeSets)
           throws TeamRepositoryException
   {
      IRepositoryItemService iris = getService(IRepositoryItemService.class);

      IItemServiceIterator changeSetIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(iris, linkedChangeSets.toArray(new IItemHandle[linkedChangeSets.size()]), IRepositoryItemService.COMPLETE);

      while (changeSetIterator.hasNext()) {
         IChangeSet cs = (IChangeSet) changeSetIterator.next();
         if (cs.isActive()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Reports one problem for one approver and one file. The name is taken from the final name
    * first, then the initial name, then the only name when exactly one exists. If none apply, the
    * unknown-filename message is used.
    */
   private void recordMissingView(IAdvisorInfoCollector collector, IConsolidatedItemChanges itemRpt, UUID contribId)
           throws TeamRepositoryException
   {
      String fileName = Messages.AllFilesViewedOnApprovalAdvisor_UNKNOWN_FILENAME;
      int finalNameIndex = itemRpt.getFinalNameIndex();
      int initialNameIndex = itemRpt.getInitialNameIndex();
      if (finalNameIndex >= 0 && itemRpt.getNames().get(finalNameIndex) != null) {
         fileName = itemRpt.getNames().get(finalNameIndex);
      } else if (initialNameIndex >= 0 && itemRpt.getNames().get(initialNameIndex) != null) {
         fileName = itemRpt.getNames().get(initialNameIndex);
      } else if (itemRpt.getNames().size() == 1) {
         fileName = itemRpt.getNames().get(0);
      } else {
         fileName = Messages.AllFilesViewedOnApprovalAdvisor_UNKNOWN_FILENAME;
      }

      IRepositoryItemService iris = getService(IRepositoryItemService.class);
      // Fetches the approver so the summary can show the user id and the description can show the
      // display name.
      IContributor contrib = (IContributor) iris.fetchItem(IContributor.ITEM_TYPE.createItemHandle(contribId,
                                                                                                   null),
                                                           IRepositoryItemService.COMPLETE);

      String summary = NLS.bind(Messages.AllFilesViewedOnApprovalAdvisor_AllFilesViewedOnApprovalAdvisor_USER_HASNT_SEEN, contrib.getUserId(),
                                fileName);
      String description = NLS.bind(Messages.AllFilesViewedOnApprovalAdvisor_HASNT_SEEN_LATEST_ERROR_MESSAGE, contrib.getName(),
                                    fileName);
      String type = "com.ibm.team.filesystem.reviews.AllFilesViewedOnApprovalAdvisor"; //$NON-NLS-1$
      IReportInfo info = collector.createProblemInfo(summary, description, type);
      info.setSeverity(4);
      collector.addInfo(info);
   }

   /**
    * Returns the change sets linked to the work item through change_set links. Only references
    * that resolve to an IChangeSetHandle are kept, so a work item with no such links gives an
    * empty list.
    */
   public List<IChangeSetHandle> findLinkedChangeSets(IWorkItem wi) throws TeamRepositoryException {
      ILinkService linkService = getService(ILinkService.class);
      IReference ref = IReferenceFactory.INSTANCE.createReferenceToItem(wi);
      ILink[] csLinks = linkService.findAuditableLinksByNameByEndpoint(
              "com.ibm.team.filesystem.workitems.change_set", ref); //$NON-NLS-1$

      List<IChangeSetHandle> csHandles = new ArrayList<IChangeSetHandle>(csLinks.length);

      for (ILink link : csLinks) {
         IReference csRef = link.getOtherRef(ref);
         if (csRef.isItemReference() && csRef.resolve() instanceof IChangeSetHandle) {
            csHandles.add((IChangeSetHandle) csRef.resolve());
         }
      }

      return csHandles;
   }
}
