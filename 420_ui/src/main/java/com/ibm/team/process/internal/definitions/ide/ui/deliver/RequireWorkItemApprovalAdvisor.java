/*
 * Checks, during a deliver operation, that each change set being delivered is linked to at least
 * one work item that has the approvals required by the advisor's process configuration. Each run
 * parses the configuration into requirement records and checks them against the roles of the
 * target process area before any change set is examined. An invalid specification is reported as a
 * configuration problem and stops the check. A change set with no linked work item, or whose work
 * items all fall short, is reported as an approval problem with a fix-up object attached.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.internal.ClientProviderFactory;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.process.DeliverOperationData;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Internal advisor that verifies that work items have the defined approvals to
 * allow delivery of its associated change sets.
 */
public class RequireWorkItemApprovalAdvisor implements IOperationAdvisor {

	// XML configuration elements
	private static String ELEMENT_REQUIRES = "requires"; //$NON-NLS-1$
	private static String ELEMENT_APPROVAL = "approval"; //$NON-NLS-1$
	private static String ELEMENT_APPROVERS = "approvers"; //$NON-NLS-1$
	private static String ATTR_TYPE = "type"; //$NON-NLS-1$
	private static String ATTR_ROLE = "role"; //$NON-NLS-1$
	private static String ATTR_NUMBER_OF_APPROVERS = "number-of-approvers"; //$NON-NLS-1$
	/**
	 * Accepted values of the type attribute; getApprovalType maps each of them to a
	 * WorkItemApprovals type constant.
	 */
	public static String VAL_REVIEW = "Review"; //$NON-NLS-1$
	public static String VAL_APPROVAL = "Approval"; //$NON-NLS-1$
	public static String VAL_VERIFICATION = "Verification"; //$NON-NLS-1$
	/**
	 * Role value that passes validation even when the process area defines no role with this id.
	 */
	public static String VAL_DEFAULT_ROLE = "default"; //$NON-NLS-1$
	// Advisor id
	public static final String ID_APPROVAL_ADVISOR = "com.ibm.team.process.deliver.requireWorkItemApproval"; //$NON-NLS-1$

	// Advisor problem ids
	public static final String ID_APPROVAL_PROBLEM = "com.ibm.team.process.definitions.requireWorkItemApprovalProblem"; //$NON-NLS-1$
	public static final String ID_CONFIGURATION_PROBLEM = "com.ibm.team.process.definitions.requireWorkItemApproval.configurationProblem"; //$NON-NLS-1$

	
	/**
	 * One approvers element: at least numberOfApprovers approved approvals must come from
	 * contributors holding the role id in role.
	 */
	private static class Approvers {
		public String role;
		public int numberOfApprovers;
	}
	
	/**
	 * One approval element: a descriptor of this type must satisfy every entry in approvers at the
	 * same time.
	 */
	private static class Requirement {
		public String type;
		public Approvers[] approvers;
	}
	
	/**
	 * Filled by initialize and read by the validation and approval checks.
	 */
	private List fRequirements = new ArrayList();
	
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor)
		throws TeamRepositoryException {
		Object opData = operation.getOperationData();
		// Only deliver operations are checked; any other operation gets no advice and no progress
		// reporting.
		if (! (opData instanceof DeliverOperationData)) return;
		DeliverOperationData data = (DeliverOperationData)opData;

		monitor.beginTask(Messages.RequireWorkItemApprovalAdvisor_0, 1000);
		try {
			// Must run before addProblems, because every later check reads fRequirements.
			initialize(advisorConfiguration);
			// check work item approvals against the target process area
			IProcessAreaHandle handle = operation.getProcessArea();
			ITeamRepository repo = (ITeamRepository)handle.getOrigin();
			// The handle is resolved to a full process area so its origin repository and roles can
			// be used further down.
			IProcessArea processArea = (IProcessArea)repo.itemManager().fetchCompleteItem((IItemHandle)handle, 0, new SubProgressMonitor(monitor, 200));
			if (data.getChangeSetHandles().size() > 0) {
				// there are change sets to be delivered
				addProblems(data, processArea, collector, new SubProgressMonitor(monitor, 600));
			}
		} catch (TeamRepositoryException e) {
			DefinitionsIdeUIPlugin.getDefault().log(e);
			// A repository failure is reported as an exception info and not rethrown, so the
			// operation gets advice and not an error.
			collector.addInfo(collector.createExceptionInfo(Messages.RequireWorkItemApprovalAdvisor_1, e));
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Walks requires, then approval, then approvers. An approval element with no approvers
	 * children becomes a requirement with an empty approvers array, which any descriptor of the
	 * right type satisfies.
	 */
	private void initialize(IProcessConfigurationElement advisorConfiguration) {
		IProcessConfigurationElement[] children = advisorConfiguration.getChildren(); 
		for (int i= 0; i < children.length; i++) {
			IProcessConfigurationElement child = children[i];
			String childName = child.getName();
			if (ELEMENT_REQUIRES.equals(childName)) {
				IProcessConfigurationElement[] children2 = child.getChildren();
				for (int j = 0; j < children2.length; j++) {
					IProcessConfigurationElement child2 = children2[j];
					String child2Name = child2.getName();
					if (ELEMENT_APPROVAL.equals(child2Name)) {
						String approvalType = child2.getAttribute(ATTR_TYPE);
						List allApprovers = new ArrayList();
						IProcessConfigurationElement[] children3 = child2.getChildren();
						for (int k = 0; k < children3.length; k++) {
							IProcessConfigurationElement child3 = children3[k];
							String child3Name = child3.getName();
							if (ELEMENT_APPROVERS.equals(child3Name)) {
								Approvers approvers = new Approvers();
								approvers.role = child3.getAttribute(ATTR_ROLE);
								String numberString = child3.getAttribute(ATTR_NUMBER_OF_APPROVERS);
								try {
									approvers.numberOfApprovers = Integer.parseInt(numberString);
								} catch (NumberFormatException e) {
									// A missing or non-numeric count falls back to one approver,
									// because Integer.parseInt throws NumberFormatException for
									// null as well as for bad text.
									approvers.numberOfApprovers = 1;
								}
								allApprovers.add(approvers);
							}
						}
						Requirement requirement = new Requirement();
						requirement.type = approvalType;
						requirement.approvers = (Approvers[]) allApprovers.toArray(new Approvers[allApprovers.size()]);
						fRequirements.add(requirement);
					}
				}
			}
		}
	}
	
	private void addProblems(DeliverOperationData data, IProcessArea processArea, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		// The budget is 1000 ticks each for the client process, the specification check and link
		// resolution, plus 1000 per change set; for 2 change sets that is 1000 * (2 + 3) = 5000.
		monitor.beginTask("", 1000 * (data.getChangeSetHandles().size() + 3)); //$NON-NLS-1$
		try {
			ITeamRepository repository= (ITeamRepository)processArea.getOrigin(); 
			IProcessClientService clientService = (IProcessClientService)repository.getClientLibrary(IProcessClientService.class);
			IClientProcess clientProcess = clientService.getClientProcess(processArea, new SubProgressMonitor(monitor, 1000));
			if (! checkRequirementsSpecification(clientProcess, processArea, collector, new SubProgressMonitor(monitor, 1000))) {
				// A bad configuration stops here, so no change set is judged against requirements
				// that could never be met.
				return;
			}
			ITeamRepository repo = (ITeamRepository)processArea.getOrigin();
			Map links = ChangeSetLinks.resolveLinks(new ClientProviderFactory(repo), data.getChangeSetHandles(), new SubProgressMonitor(monitor, 1000));
			Iterator iterator = links.keySet().iterator();
			while (iterator.hasNext()) {
				IChangeSet changeSet = (IChangeSet)iterator.next();
				List workItemHandles = new ArrayList();
				if (changeSet != null) {
					List linkTargets = (List)links.get(changeSet);
					for (Iterator iterator2 = linkTargets.iterator(); iterator2.hasNext();) {
						IAuditable referencedItem = (IAuditable)iterator2.next();
						// Only work item link targets count; other kinds of linked items are
						// ignored.
						if (referencedItem instanceof IWorkItemHandle)
							workItemHandles.add(referencedItem);
					}
				}
				// A null change set key arrives with an empty list, so it is reported as lacking a
				// work item.
				addProblem(data, workItemHandles, changeSet, collector, clientProcess, processArea, new SubProgressMonitor(monitor, 1000));
			}
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Reports every invalid requirement and does not stop at the first one, so the user sees all
	 * configuration problems together. It returns false if any of them failed. Because a null role
	 * matches neither the default value nor any role id, a true result also means every role is
	 * non-null for checkRequiredApprovers.
	 */
	private boolean checkRequirementsSpecification(IClientProcess clientProcess, IProcessArea processArea, IAdvisorInfoCollector collector, IProgressMonitor monitor) 
		throws TeamRepositoryException {
		monitor.beginTask(Messages.RequireWorkItemApprovalAdvisor_2, 500);
		try {
			IRole[] roles = clientProcess.getRoles(processArea, new SubProgressMonitor(monitor, 400));
			boolean succeeded = true;
			for (Iterator e = fRequirements.iterator(); e.hasNext();) {
				Requirement requirement = (Requirement) e.next();
				if (! isValidTypeValue(requirement.type)) {
					collector.addInfo(collector.createProblemInfo(Messages.RequireWorkItemApprovalAdvisor_3, NLS.bind(Messages.RequireWorkItemApprovalAdvisor_4, new Object[] {VAL_APPROVAL, VAL_REVIEW, VAL_VERIFICATION}), ID_CONFIGURATION_PROBLEM));
					succeeded = false;
				}
				for (int i = 0; i < requirement.approvers.length; i++) {
					Approvers approvers = requirement.approvers[i];
					if (! isValidRoleValue(approvers.role, roles)) {
						collector.addInfo(collector.createProblemInfo(Messages.RequireWorkItemApprovalAdvisor_5, Messages.RequireWorkItemApprovalAdvisor_6, ID_CONFIGURATION_PROBLEM));
						succeeded = false;
					}
				}
			}
			return succeeded;
		} finally {
			monitor.done();
		}
	}
	
	private boolean isValidTypeValue(String typeValue) {
		if (! (VAL_APPROVAL.equals(typeValue) || VAL_REVIEW.equals(typeValue) || VAL_VERIFICATION.equals(typeValue))) {
			return false;
		}
		return true;
	}
	
	private boolean isValidRoleValue(String roleValue, IRole[] definedRoles) {
		if (! (VAL_DEFAULT_ROLE.equals(roleValue) || isDefinedRole(roleValue, definedRoles))) {
			return false;
		}
		return true;
	}
	
	private boolean isDefinedRole(String roleValue, IRole[] definedRoles) {
		for (int i = 0; i < definedRoles.length; i++) {
			// The match is exact and case-sensitive on the role id.
			if (definedRoles[i].getId().equals(roleValue)) {
				return true;
			}
		}
		return false;
	}	
	
	private void addProblem(DeliverOperationData data, List workItems, IChangeSet changeSet, IAdvisorInfoCollector collector, IClientProcess clientProcess, IProcessArea processArea, IProgressMonitor monitor)
		throws TeamRepositoryException {
		monitor.beginTask(Messages.RequireWorkItemApprovalAdvisor_7, 1000);
		try {
			// With no linked work item there is nothing to check approvals on, so the change set
			// is reported at once.
			if (workItems == null || workItems.isEmpty()) {
				collector.addInfo(createProblem(Messages.RequireWorkItemApprovalAdvisor_8, Messages.RequireWorkItemApprovalAdvisor_9, collector, data, changeSet, workItems, processArea));
				return;
			}
			ITeamRepository teamRepository = (ITeamRepository)processArea.getOrigin();
			workItems = teamRepository.itemManager().fetchCompleteItems(workItems, 0, new SubProgressMonitor(monitor, 400));
			// check if current user can resolve work item specified by link target
			for (ListIterator iterator= workItems.listIterator(); iterator.hasNext();) {
				Object workItem = iterator.next();
				if (workItem == null) {
					collector.addInfo(collector.createExceptionInfo(Messages.RequireWorkItemApprovalAdvisor_10, new TeamRepositoryException(Messages.RequireWorkItemApprovalAdvisor_11)));
					// Work items that could not be fetched are reported on their own and dropped,
					// so checkApprovals only sees fetched IWorkItem objects.
					iterator.remove();
				}
			}
			String approvalProblem = checkApprovals(workItems, clientProcess, processArea, new SubProgressMonitor(monitor, 600));
			// checkApprovals returns null on success, so only a non-blank message becomes a
			// problem.
			if (approvalProblem != null && approvalProblem.trim().length() > 0) {
				IReportInfo info = createProblem(Messages.RequireWorkItemApprovalAdvisor_12, approvalProblem, collector, data, changeSet, workItems, processArea);
				collector.addInfo(info);
			}
		} finally {
			monitor.done();
		}
	}
	
	private IAdvisorInfo createProblem(String summary, String description, IAdvisorInfoCollector collector, DeliverOperationData data, IChangeSet changeSet, List workItems, IProcessArea processArea) {
		// The problem object carries the delivery data, the change set, the work items and the
		// process area, so fix-up code can act on the reported problem.
		RequireWorkItemApprovalProblemObject object = new RequireWorkItemApprovalProblemObject(data, changeSet, workItems, processArea);
		IAdvisorInfo problem = collector.createProblemInfo(summary, description, ID_APPROVAL_PROBLEM);
		problem.setProblemObject(object);
		return problem;
	}
	
	/**
	 * Returns null as soon as one work item meets every requirement. Otherwise it returns the
	 * singular message for exactly one work item and the plural one for any other count, including
	 * zero when every item was dropped as unfetchable.
	 */
	private String checkApprovals(List workItems, IClientProcess clientProcess, IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		int numWorkItems = workItems.size();
		monitor.beginTask(Messages.RequireWorkItemApprovalAdvisor_13, numWorkItems * 1000);
		try {
			// one work item with the required approvals is sufficient
			for (Iterator iterator = workItems.iterator(); iterator.hasNext();) {
				IWorkItem workItem = (IWorkItem)iterator.next();
				if (hasRequiredApprovals(workItem, clientProcess, processArea, new SubProgressMonitor(monitor, 1000))) {
					return null;
				}
			}
		} finally {
			monitor.done();
		}
		if (numWorkItems == 1) {
			return Messages.RequireWorkItemApprovalAdvisor_14;
		} else {
			return Messages.RequireWorkItemApprovalAdvisor_15;
		}
	}
	
	private boolean hasRequiredApprovals(IWorkItem workItem, IClientProcess clientProcess, IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		// Every requirement must hold; with no requirements configured, each work item passes.
		monitor.beginTask(Messages.RequireWorkItemApprovalAdvisor_16, fRequirements.size() * 1000);
		try {
			for (Iterator e = fRequirements.iterator(); e.hasNext();) {
				Requirement requirement = (Requirement) e.next();
				if (! meetsRequirement(requirement, workItem, clientProcess, processArea, new SubProgressMonitor(monitor, 1000))) {
					return false;
				}
			}
		} finally {
			monitor.done();
		}
		return true;
	}
	
	/**
	 * All approvers entries of a requirement must be met by one single descriptor of the required
	 * type; approvals spread over several descriptors do not add up. Example: an Approval
	 * requirement needs 2 leads and 1 developer. The first Approval descriptor has 2 approving
	 * leads but no developer, so the labeled break skips it, and the next matching descriptor is
	 * tried. An unknown type yields false.
	 */
	private boolean meetsRequirement(Requirement requirement, IWorkItem workItem, IClientProcess clientProcess, IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		IApprovalType requiredType = getApprovalType(requirement);
		if (requiredType != null) {
			IApprovals approvals = workItem.getApprovals();
			List/*<IApprovalDescriptor>*/ descriptors = approvals.getDescriptors();
			Approvers[] approvers = requirement.approvers;
			monitor.beginTask(Messages.RequireWorkItemApprovalAdvisor_17, 1000 * descriptors.size() * approvers.length);
			try {
				for (Iterator e = descriptors.iterator(); e.hasNext();) {
					IApprovalDescriptor descriptor = (IApprovalDescriptor) e.next();
					IApprovalType actualType = WorkItemApprovals.getType(descriptor.getTypeIdentifier());
					if (requiredType == actualType) {
						// Breaking out of this labeled block skips the return true and moves on to
						// the next descriptor.
						required_approvers: {
							for (int i = 0; i < approvers.length; i++) {
								// check if number of approvers meets required number
								if (! checkRequiredApprovers(approvers[i], approvals, descriptor, clientProcess, processArea, new SubProgressMonitor(monitor, 1000))) {
									break required_approvers;
								}
							}
							// if all required approvers met, then work item satisfies requirements
							return true;
						}
					} else {
						// Descriptors of another type still use up their share of the budget, so
						// progress keeps advancing.
						monitor.worked(1000 * approvers.length);
					}
				}
			}
			finally {
				monitor.done();
			}
		}
		return false;
	}
	
	/**
	 * Counts approvals in the approved state whose approver holds the configured role in this
	 * process area. Pending and rejected approvals are skipped without any role lookup. Example: 2
	 * required, with approvals approved by a lead, pending, and approved by a lead; the count goes
	 * 2, 1, 0, and the method returns true at the third approval.
	 */
	private boolean checkRequiredApprovers(Approvers approvers, IApprovals approvals, IApprovalDescriptor descriptor, IClientProcess clientProcess, IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		List/*<IApproval>*/ contents = approvals.getContents(descriptor);
		monitor.beginTask(Messages.RequireWorkItemApprovalAdvisor_18, contents.size() * 1000);
		try {
			int missingApprovers = approvers.numberOfApprovers;
			for (Iterator e = contents.iterator(); e.hasNext();) {
				IApproval approval = (IApproval) e.next();
				IApprovalState state = WorkItemApprovals.getState(approval.getStateIdentifier());
				if (WorkItemApprovals.APPROVED_STATE == state) {
					IContributorHandle handle = approval.getApprover();
					IRole[] contributorRoles = clientProcess.getContributorRoles(handle, processArea, new SubProgressMonitor(monitor, 1000));
					for (int i = 0; i < contributorRoles.length; i++) {
						IRole role = contributorRoles[i];
						if (approvers.role.equals(role.getId())) {
							if (--missingApprovers == 0) {
								return true; // approvals from all required approvers received
							}
						}
					}
				}
			}
		} finally {
			monitor.done();
		}
		return false;
	}
	
	/**
	 * Returns null for any type other than the three accepted values, which meetsRequirement
	 * treats as unmet.
	 */
	private IApprovalType getApprovalType(Requirement requirement) {
		if (VAL_APPROVAL.equals(requirement.type)) {
			return WorkItemApprovals.APPROVAL_TYPE;
		} else if (VAL_REVIEW.equals(requirement.type)) {
			return WorkItemApprovals.REVIEW_TYPE;
		} else if (VAL_VERIFICATION.equals(requirement.type)) {
			return WorkItemApprovals.VERIFICATION_TYPE;
		} else {
			return null;
		}
	}
}
