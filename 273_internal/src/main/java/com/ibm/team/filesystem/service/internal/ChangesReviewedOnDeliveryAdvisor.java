/*
 * Checks a deliver against two requirements: each delivered change set must be linked to a work
 * item, and each linked work item must be approved. run fetches the delivered change sets in full,
 * finds each one's change-set links, and passes them to verifyWorkItems. verifyWorkItems resolves
 * the link targets, fetches the work items and checks their approvals. A change set with no links
 * ends the check at once with a problem, while a failed approval check adds a problem and moves on
 * to the next change set.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.links.common.ILink;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.IReportInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.process.ChangesReviewConfigurationData;
import com.ibm.team.scm.common.process.DeliverOperationData;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.utils.ServerProviderFactory;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Advises on a deliver operation.
 * Checks if the delivered change sets have a link to a work item, and if the work item is approved.
 *
 */
public class ChangesReviewedOnDeliveryAdvisor extends AbstractScmService implements IOperationAdvisor {

    @SuppressWarnings("unchecked")
    @Override
    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector infoCollector, IProgressMonitor monitor) throws TeamRepositoryException {
        // if appropriate, retrieve the list of change sets and ensure that they're
        // associated with work that is linked and approved.
        Object opData = operation.getOperationData();
        // The configuration is checked up front, and an invalid configuration gets the same
        // internal error report as operation data of the wrong type.
        ChangesReviewConfigurationData config = new ChangesReviewConfigurationData(advisorConfiguration);
        if (!(opData instanceof DeliverOperationData) ||
                !config.isValid()) {
            IReportInfo advisorInfo = (IReportInfo) infoCollector.createExceptionInfo("Internal Error", new IllegalArgumentException("Operation data should be of type DeliverOperationData") );
            infoCollector.addInfo(advisorInfo);
            return;
        }
        DeliverOperationData deliverData = (DeliverOperationData) opData;
        // The destination workspace name is bound into both problem descriptions below.
        String streamName = deliverData.getDestWorkspace().getName();
        IItem[] changeSetItems = ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItems((IItemHandle[]) deliverData.getChangeSetHandles().toArray(new IChangeSetHandle[0]), IRepositoryItemService.COMPLETE);
        List<IChangeSet> changeSets = new ArrayList<IChangeSet>();
        for (int i = 0; i < changeSetItems.length; i++) {
            IChangeSet changeSet = (IChangeSet) changeSetItems[i];
            changeSets.add(changeSet);
            IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            ServerProviderFactory factory = new ServerProviderFactory(this, itemService);
            // Only links of the change_set link type are searched, so other links on the change
            // set do not count toward the requirement.
            List<ILink> workItemHandles = ChangeSetLinks.findLinks(factory, changeSet, new String[] {"com.ibm.team.filesystem.workitems.change_set"}, null); //$NON-NLS-1$
            // The first change set without such a link produces a problem and ends run, so change
            // sets after it are not checked.
            if (workItemHandles.isEmpty()) {
                IReportInfo advisorInfo = (IReportInfo) infoCollector.createProblemInfo(Messages.getClientMessage("ChangesReviewedOnDelivery.0"), NLS.bind(Messages.getClientMessage("ChangesReviewedOnDelivery.1"), streamName, new Object[0]), "com.ibm.team.scm.service.advisors.changesReviewed"); //$NON-NLS-1$
                advisorInfo.setSeverity(4);
                infoCollector.addInfo(advisorInfo);
                return;
            } else {
                // A failed approval check adds one problem per change set and the loop goes on, so
                // a deliver of three such change sets reports three problems.
                if (!verifyWorkItems(infoCollector, workItemHandles)) {
                    IReportInfo advisorInfo = (IReportInfo) infoCollector.createProblemInfo(Messages.getClientMessage("ChangesReviewedOnDelivery.2"), NLS.bind(Messages.getClientMessage("ChangesReviewedOnDelivery.3"), streamName, new Object[0]), "com.ibm.team.scm.service.advisors.changesReviewed"); //$NON-NLS-1$
                    infoCollector.addInfo(advisorInfo);
                }
            }
        }
    }

    /**
     * Returns whether every work item linked by the given links exists and is approved.
     */
    private boolean verifyWorkItems(IReportInfoCollector infoCollector, List<ILink> linkHandles) throws TeamRepositoryException {
        // Link targets that resolve to anything other than a work item handle are dropped and
        // never checked.
        List<IWorkItemHandle> workItemHandles = new ArrayList<IWorkItemHandle>(linkHandles.size());
        for (ILink link : linkHandles) {
            Object linkRef = link.getTargetRef().resolve();
            if (linkRef instanceof IWorkItemHandle) {
                workItemHandles.add((IWorkItemHandle) linkRef);
            }
        }
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        IItem[] workItemItems = itemService.fetchItems((IWorkItemHandle[]) workItemHandles.toArray(new IWorkItemHandle[workItemHandles.size()]), IRepositoryItemService.COMPLETE);

        for (int i = 0; i < workItemItems.length; i++) {
            IWorkItem workItem = (IWorkItem) workItemItems[i];
            if (workItem == null) {
                // dangling link is an error
                return false;
            }
            List<IApproval> approvals = workItem.getApprovals().getContents();

            // A work item with no approval records at all fails before its descriptors are looked
            // at.
            if (approvals.isEmpty()) {
                return false;
            }

            List<IApprovalDescriptor> approvalDescriptions = workItem.getApprovals().getDescriptors();

            // assert the cumulative approval state of this work item is "approved"
            // for all currently required approval types.
            for (IApprovalDescriptor ad : approvalDescriptions) {
                String stateIdentifier = ad.getCumulativeStateIdentifier();
                if (!stateIdentifier.equals(WorkItemApprovals.APPROVED_STATE.getIdentifier())) {
                    return false;
                }
            }
        }
        return true;
    }
}
