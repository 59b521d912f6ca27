/*
 * Checks a delivery before it goes ahead. Every delivered change set must have at least one link,
 * and every work item those links point to must be fully approved; otherwise a problem report is
 * added to the collector. run validates the operation and the advisor configuration, fetches the
 * change sets in one call, then looks up each change set's links and passes them to
 * verifyWorkItems.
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

public class ChangesReviewedOnDelivery extends AbstractScmService implements
		IOperationAdvisor {

    /**
     * Overwritten on each call to run from the advisor configuration given to that call, so its
     * value comes from the latest run on this instance.
     */
    private ChangesReviewConfigurationData data = null;

    public void run(AdvisableOperation operation,
			IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector, IProgressMonitor monitor)
			throws TeamRepositoryException {

		Object opData = operation.getOperationData();

		/* extract information from the specific advisor's configuration data */
		data = new ChangesReviewConfigurationData(advisorConfiguration);

		// A wrong operation type and an invalid configuration both produce the same exception
		// report, and the check stops before any change set is read.
		if (!(opData instanceof DeliverOperationData) || !data.isValid()) {
			IReportInfo problem = collector
					.createExceptionInfo("Internal Error",
							new IllegalArgumentException(
									"Operation data should be of type DeliverOperationData"));
			collector.addInfo(problem);
			return;
		}

		DeliverOperationData deliverData = (DeliverOperationData) opData;
		String streamName = deliverData.getDestWorkspace().getName();
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// All delivered change sets are fetched in full with one call, so each element can be cast
		// to IChangeSet in the loop.
		IItem[] changeSets = itemService.fetchItems((IItemHandle[]) deliverData.getChangeSetHandles().toArray(new IChangeSetHandle[0]), IRepositoryItemService.COMPLETE);
		List<IChangeSet> changeSetList = new ArrayList<IChangeSet>();

		for (int i=0; i<changeSets.length; i++) {
			IChangeSet changeSet = (IChangeSet) changeSets[i];
			changeSetList.add(changeSet);

			IRepositoryItemService itemService1 = (IRepositoryItemService) getService(IRepositoryItemService.class);
			ServerProviderFactory factory = new ServerProviderFactory(this, itemService1);
			List<ILink> workItemHandles = ChangeSetLinks.findLinks(factory, changeSet, null);

			// The first change set with no links at all ends the whole check, so any later change
			// sets are not examined.
			if (workItemHandles.isEmpty()) {
				IReportInfo problem = collector.createProblemInfo(
						Messages.getClientMessage("ChangesReviewedOnDelivery.0"),
						NLS.bind(Messages.getClientMessage("ChangesReviewedOnDelivery.1"), streamName),
						"com.ibm.team.scm.service.advisors.changesReviewed");
				problem.setSeverity(4);
				collector.addInfo(problem);
				return;
			}
			// Unlike the no-link case, a failed approval check adds a report and the loop
			// continues, so each failing change set gets its own report.
			if (!verifyWorkItems(collector, workItemHandles)) {
				IReportInfo problem = collector.createProblemInfo(
						Messages.getClientMessage("ChangesReviewedOnDelivery.2"),
						NLS.bind(Messages.getClientMessage("ChangesReviewedOnDelivery.3"), streamName),
						"com.ibm.team.scm.service.advisors.changesReviewed");
				collector.addInfo(problem);
			}
		}
	}

	/**
	 * Returns true only when every linked work item exists and has approvals, and every approval
	 * descriptor is in the approved state. Link targets that do not resolve to a work item handle
	 * are skipped, so a change set linked only to other kinds of items passes.
	 */
	private boolean verifyWorkItems(IReportInfoCollector collector,
			List<ILink> links) throws TeamRepositoryException {
		List<IWorkItemHandle> workItems = new ArrayList<IWorkItemHandle>(links.size());
		for (ILink link : links) {
			Object linkRef = link.getTargetRef().resolve();
			if (linkRef instanceof IWorkItemHandle) {
				workItems.add((IWorkItemHandle) linkRef);
			}
		}

		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		
		IItem[] fullWorkItems = itemService.fetchItems((IWorkItemHandle[]) workItems.toArray(new IWorkItemHandle[workItems.size()]), IRepositoryItemService.COMPLETE);
		for (int i=0; i<fullWorkItems.length; i++) {
			IWorkItem wi = (IWorkItem)fullWorkItems[i];
			// A null entry from the fetch fails the whole check at once.
			if (wi == null) {
				return false;
			}

			List<IApproval> approvals = wi.getApprovals().getContents();
			if (approvals.isEmpty()) {
				return false;
			}

			List<IApprovalDescriptor> approvalDescriptions = wi.getApprovals().getDescriptors();
			for(IApprovalDescriptor ad : approvalDescriptions) {
				String stateIdentifier = ad.getCumulativeStateIdentifier();
				// With two descriptors, one approved and one still pending, the second comparison
				// fails and the method returns false.
				if (!stateIdentifier.equals(WorkItemApprovals.APPROVED_STATE.getIdentifier())) {
					return false;
				}
			}
		}

		return true;
	}
}
