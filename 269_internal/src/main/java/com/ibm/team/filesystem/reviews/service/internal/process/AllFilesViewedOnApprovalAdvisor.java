/*
 * Checks a work item save that adds approvals, and reports a problem for each new approver who has
 * not viewed the final state of every file changed by the change sets linked to the work item. run
 * first gets the new approvers, then the linked change sets, and stops with one problem if any of
 * those change sets is still active. Otherwise it consolidates the changes of all the change sets
 * and compares each file's single end state with the states that each approver viewed in the code
 * review. recordMissingView turns each gap into a problem of severity 4 that names the user and
 * the file.
 */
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
 * Operation advisor for IWorkItem save operation: if new approvals have been added then we check
 * to see if all files changed by linked change sets have been viewed in this code review
 */
public class AllFilesViewedOnApprovalAdvisor extends AbstractService implements IOperationAdvisor {

    @Override
    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector,
            IProgressMonitor monitor) throws TeamRepositoryException {
        ISaveParameter data = (ISaveParameter)operation.getOperationData();
        if (!((data.getNewState()) instanceof IWorkItem)) {
            // not a work item save
            return;
        }
        IWorkItem newState = (IWorkItem)data.getNewState();
        IWorkItem oldState = (IWorkItem)data.getOldState();
        
        // Keys are the IDs of contributors who gained an approval in this save; when there are
        // none, no views need checking.
        Map<UUID, List<IApproval>> contribsWithNewApprovals = ScmApprovalDifferencer.findNewApprovals(oldState, newState);
        if (contribsWithNewApprovals.isEmpty()) {
            return;
        }
        
        // Links are looked up from the old state, the work item as it stood before this save.
        List<IChangeSetHandle> linkedChangeSets = findLinkedChangeSets(oldState);
        // While any linked change set is still active, one problem is reported and none of the
        // per-file checks run.
        if (areAnyChangeSetsActive(linkedChangeSets)) {
            IReportInfo info = collector.createProblemInfo(Messages.AllFilesViewedOnApprovalAdvisor_CHANGE_SETS_MUST_BE_CLOSED_TO_BE_REVIEWED, Messages.AllFilesViewedOnApprovalAdvisor_ACTIVE_CHANGE_SET_ERROR_MESSAGE, "com.ibm.team.filesystem.reviews.AllFilesViewedOnApprovalAdvisor"); //$NON-NLS-1$
            info.setSeverity(4);
            collector.addInfo(info);
            return;
        }
        
        IScmService service = (IScmService)getService(IScmService.class);
        // Combines all linked change sets into one report per component, fetching at most 2048
        // entries; each versionable appears once with its combined changes.
        IConsolidatedChangesReport ccr = service.getConsolidatedChanges(linkedChangeSets.toArray(new IChangeSetHandle[linkedChangeSets.size()]), IPagedFetchDescriptor.FACTORY.maxEntries(2048), null);
        
        ICodeReviewService crSvc = (ICodeReviewService)getService(ICodeReviewService.class);
        ICodeReview cr = crSvc.findReviewByWorkItem(newState, null);
        Map<UUID, MapOfFileIdToStateList> reviewerViewedFiles;
        // Without a review there are no viewed-file records, so every changed file is reported for
        // every new approver, because the empty map returns null for each of them.
        if (cr == null) {
            if (ccr.getReports().isEmpty()) {
                // no changes
                return;
            }
            reviewerViewedFiles = Collections.emptyMap();
        } else {
            reviewerViewedFiles = cr.getReviewerViewedFileStates();
        }

        int problemCount = 0;

        for (IConsolidatedChangesComponentReport compRpt : ccr.getReports()) {
            for (UUID versionableId : compRpt.getVersionableIds()) {
                // The cap is tested only before each file, so one file with several approvers can
                // push the count past 21; for example, a count of 20 plus a file missing for 3
                // approvers gives 23, and the next file then returns.
                if (problemCount > 20) {
                    return;
                }
                IConsolidatedItemChanges itemRpt = compRpt.getChangesReport(versionableId);
                // Only files are compared; other versionables, such as folders, are skipped.
                if (!(itemRpt.getVersionableHandle() instanceof IFileItemHandle)) {
                    continue;
                }
                
                // The state the file reaches after all the change sets are applied together; null
                // means the changes do not resolve to one state.
                UUID endState = itemRpt.getUniqueEndingStateId();
                if (endState == null) {
                    // no unique end state (unresolved conflicts): report it and go on with the next file
                    IReportInfo info = collector.createProblemInfo(NLS.bind(Messages.AllFilesViewedOnApprovalAdvisor_MISSING_END_STATE, Messages.AllFilesViewedOnApprovalAdvisor_UNKNOWN_FILENAME), Messages.AllFilesViewedOnApprovalAdvisor_UNRESOLVED_CONFLICTS_MESSAGE, "com.ibm.team.filesystem.reviews.AllFilesViewedOnApprovalAdvisor"); //$NON-NLS-1$
                    info.setSeverity(4);
                    collector.addInfo(info);
                    problemCount++;
                    continue;
                }
    
                for (UUID newApprover : contribsWithNewApprovals.keySet()) {
                    // has this user seen this file?
                    MapOfFileIdToStateList perApprover = reviewerViewedFiles.get(newApprover);
                    // An approver with no view records at all is reported as missing a view of
                    // this file.
                    if (perApprover == null) {
                        recordMissingView(collector, itemRpt, newApprover);
                        continue;
                    }
                    Map<UUID, StateList> fileToStatesMap = perApprover.getFileIdToStateList();
                    if (fileToStatesMap == null) {
                        recordMissingView(collector, itemRpt, newApprover);
                        problemCount++;
                        continue;
                    }
                    
                    // The viewed-states map is keyed by the file's versionable ID, the same ID
                    // used to look up the change report.
                    StateList states = fileToStatesMap.get(versionableId);
                    if (states == null) {
                        recordMissingView(collector, itemRpt, newApprover);
                        problemCount++;
                        continue;
                    }
    
                    // if the end state is in the list, then the contributor has viewed the file
                    boolean viewed = false;
                    // Only an exact match of the end state counts; having viewed an earlier state
                    // of the file is not enough.
                    for (Object stateId : states.getStates()) {
                        if (endState.equals(stateId)) {
                            viewed = true;
                            break;
                        }
                    }
    
                    if (!viewed) {
                        // user hasn't seen this version of the file
                        recordMissingView(collector, itemRpt, newApprover);
                        problemCount++;
                    }
                }
            }
        }
    }

    /**
     * Fetches the complete change set items through one iterator and returns true at the first
     * active one; an empty list returns false.
     */
    private boolean areAnyChangeSetsActive(List<IChangeSetHandle> linkedChangeSets) throws TeamRepositoryException {
        IRepositoryItemService iris = (IRepositoryItemService) getService(IRepositoryItemService.class);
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
     * Builds a problem naming the contributor and the file's final name, or a placeholder name
     * when the final name index is -1. The contributor is fetched by ID to get both the user ID
     * for the summary and the display name for the description.
     */
    private void recordMissingView(IAdvisorInfoCollector collector,
            IConsolidatedItemChanges itemRpt, UUID contribId) throws TeamRepositoryException {
        String finalName = Messages.AllFilesViewedOnApprovalAdvisor_UNKNOWN_FILENAME;
        if (itemRpt.getFinalNameIndex() != -1) {
            finalName = (String) itemRpt.getNames().get(itemRpt.getFinalNameIndex());
        }
        
        IRepositoryItemService iris = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IContributor contrib = (IContributor)iris.fetchItem(IContributor.ITEM_TYPE.createItemHandle(contribId, null), IRepositoryItemService.COMPLETE);
        
        IReportInfo info = collector.createProblemInfo(NLS.bind(Messages.AllFilesViewedOnApprovalAdvisor_AllFilesViewedOnApprovalAdvisor_USER_HASNT_SEEN, contrib.getUserId(), finalName), NLS.bind(Messages.AllFilesViewedOnApprovalAdvisor_HASNT_SEEN_LATEST_ERROR_MESSAGE, contrib.getName(), finalName), "com.ibm.team.filesystem.reviews.AllFilesViewedOnApprovalAdvisor"); //$NON-NLS-1$
        info.setSeverity(4);
        collector.addInfo(info);
    }

    /**
     * Finds links of the change-set link type with the work item at one end, and keeps the other
     * end only when it is an item reference that resolves to a change set handle; the result can
     * be empty.
     */
    public List<IChangeSetHandle> findLinkedChangeSets(IWorkItem wi) throws TeamRepositoryException {
        ILinkService linkService = (ILinkService)getService(ILinkService.class);
        IReference ref = IReferenceFactory.INSTANCE.createReferenceToItem(wi);
        ILink[] csLinks = (ILink[]) linkService.findAuditableLinksByNameByEndpoint("com.ibm.team.filesystem.workitems.change_set", ref); //$NON-NLS-1$
        List<IChangeSetHandle> csHandles = new ArrayList<IChangeSetHandle>(csLinks.length);
        
        for (ILink link : csLinks) {
            IReference csRef = link.getOtherRef(ref);
            // References to URIs, or to items that are not change sets, are skipped.
            if (csRef.isItemReference() && (csRef.resolve() instanceof IChangeSetHandle)) {
                csHandles.add((IChangeSetHandle)csRef.resolve());
            }
        }
        return csHandles;
    }
}
