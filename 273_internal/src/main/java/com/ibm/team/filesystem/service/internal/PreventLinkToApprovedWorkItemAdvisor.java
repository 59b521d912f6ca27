/*
 * Operation advisor run before a closed change set is saved. When the save adds or removes links,
 * it loads every linked work item and checks each of its approvals against the configured allowed
 * pairs of approval type and state. run parses the advisor configuration through configure,
 * gathers work item handles from the link targets, fetches the full items and stops at the first
 * approval the configuration does not accept. For that approval,
 * createUnifiedDescriptionOfBadWorkItem builds a markup description of the change set, the work
 * item, the offending approval and the allowed states per type, then wraps it in the unified
 * advisor data format and attaches it to the problem.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemAdvisorDetailConstants;
import com.ibm.team.filesystem.common.workitems.internal.process.config.PreventLinkToApprovedWorkItemConfig;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller;
import com.ibm.team.scm.common.internal.process.AdvisorDetailConstants;
import com.ibm.team.scm.common.internal.process.ProcessConfigDeserializer;
import com.ibm.team.scm.common.internal.process.ProcessConfigurationElementFauxXmlNode;
import com.ibm.team.scm.common.internal.process.UnifiedProcessDescriptionUtil;
import com.ibm.team.scm.common.process.SaveClosedChangeSetOperationData;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the standard operation advisor that will be called before a
 * change set is saved with some modification of the work item links.
 * If the proposed change adds or removes work item links on the change set then it
 * checks the approvals on the linked work items against the configured allowed approval states.
 *
 */
public class PreventLinkToApprovedWorkItemAdvisor extends AbstractScmService implements IOperationAdvisor {

	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {

		// Any other operation data, including null, falls to the else branch and is reported as an
		// internal error instead of being ignored.
		if(operation.getOperationData()!=null && operation.getOperationData() instanceof SaveClosedChangeSetOperationData) {
			SaveClosedChangeSetOperationData opData = (SaveClosedChangeSetOperationData) operation.getOperationData();
			// Only link additions and removals are checked; other change types on a closed change
			// set pass with no report.
			if (opData.getChangeType() == SaveClosedChangeSetOperationData.ChangeType.ADD_LINK ||
				opData.getChangeType() == SaveClosedChangeSetOperationData.ChangeType.REMOVE_LINK) {
				// The configuration is parsed on every call, and only once the change type needs
				// it; a bad configuration aborts the run with a TeamRepositoryException.
				PreventLinkToApprovedWorkItemConfig config = configure(advisorConfiguration);
				ArrayList<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>(opData.getLinks().size());
				// Link targets that are not work items are skipped, so with no work item links the
				// fetch below gets an empty array and nothing is reported.
				for (IAuditableHandle linkTarget : opData.getLinks()) {
					if (linkTarget instanceof IWorkItemHandle) {
						handles.add((IWorkItemHandle) linkTarget);
					}
				}

				// report the first work item that has an approval state which is not allowed
				for (IItem asItem : getRepositoryItemServiceForScm().fetchItems(handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE)) {
					IApprovals approvals = ((IWorkItem) asItem).getApprovals();
					for (IApprovalDescriptor desc : approvals.getDescriptors()) {
						// Each approval is judged by its type identifier together with its
						// cumulative state identifier; the first pair the configuration does not
						// match makes the single problem, and the return below also skips any
						// remaining work items.
						if (!config.matchesAllowedLink(desc.getTypeIdentifier(), desc.getCumulativeStateIdentifier())) {
							IAdvisorInfo prob = collector.createProblemInfo(Messages.getString("PreventLinkToApprovedWorkItemAdvisor.PROBLEM_SUMMARY"), //$NON-NLS-1$
									Messages.getString("PreventLinkToApprovedWorkItemAdvisor.PROBLEM_DESCRIPTION_PLAIN"), //$NON-NLS-1$
									"com.ibm.team.scm.server.preventLinkToApprovedWorkItem.disallowed"); //$NON-NLS-1$
							// The repository root id is passed so the change set and work item
							// links inside the description can be resolved.
							prob.setData(createUnifiedDescriptionOfBadWorkItem(config,
										getRepositoryItemServiceForScm().getRepositoryRoot().getItemId(),
										opData.getChangeSet(),
										(IWorkItem)asItem, desc.getTypeIdentifier(), desc.getCumulativeStateIdentifier()));
							collector.addInfo(prob);
							// stop after the first problem
							return;
						}
					}
				}
			}
		} else {
			IReportInfo problem = collector.createExceptionInfo("Internal Error",
				new IllegalArgumentException("Operation data should be of type SaveClosedChangeSetOperationData"));
			collector.addInfo(problem);
		}

	}

	/**
	 * Builds the problem detail as a markup document, serializes it, then embeds that text in a
	 * second, unified document through AdvisorDataMarshaller and returns that serialized result;
	 * marshalling failures surface as TeamRepositoryException.
	 */
	private String createUnifiedDescriptionOfBadWorkItem(PreventLinkToApprovedWorkItemConfig config,
			UUID repoRoot,
			IChangeSet changeSet,
			IWorkItem wi,
			String approvalType,
			String approvalState) throws TeamRepositoryException {
		Document amlDoc = UnifiedProcessDescriptionUtil.createXmlDoc();
		Element root = AdvisorDetailConstants.makeDescAndAppend(amlDoc);
		// The message is bound with four arguments in this order: change set link, work item link
		// labelled with the work item number, approval type display name, approval state display
		// name.
		UnifiedProcessDescriptionUtil.xmlBind(amlDoc, root,
				Messages.getString("PreventLinkToApprovedWorkItemAdvisor.AML_PROBLEM_DESCRIPTION"), //$NON-NLS-1$
				new Object[] {
					AdvisorDetailConstants.makeChangeSetLink(amlDoc, Messages.getString("PreventLinkToApprovedWorkItemAdvisor.CHANGE_SET_TYPE_NAME"),
								repoRoot, null, changeSet.getComponent(), new IChangeSetHandle[] {changeSet}), //$NON-NLS-1$
				WorkItemAdvisorDetailConstants.makeWorkItemLink(amlDoc, NLS.bind(Messages.getString("PreventLinkToApprovedWorkItemAdvisor.WORK_ITEM_TYPE_NAME"), //$NON-NLS-1$
								Integer.valueOf(wi.getId())),
							repoRoot, new UUID[] {wi.getItemId()}),
				WorkItemApprovals.getType(approvalType).getDisplayName(),
				WorkItemApprovals.getState(approvalState).getDisplayName()
				});

		// With no allowed pairs configured, the description ends after the main message and has no
		// allowed-approvals list.
		if (config.allowedLink != null && !config.allowedLink.isEmpty()) {
			// organize by approval type
			Map<String, Set<String>> allowedIds = new HashMap<String, Set<String>>();
			// Groups allowed state identifiers by approval type; duplicates collapse in the set,
			// e.g. entries (T, a), (T, b), (T, a) give T mapped to {a, b}.
			for (PreventLinkToApprovedWorkItemConfig.AllowedApprovalState state : config.allowedLink) {
				Set<String> allowedId = allowedIds.get(state.approvalType);
				if (allowedId == null) {
					allowedId = new HashSet<String>();
					allowedIds.put(state.approvalType, allowedId);
				}
				allowedId.add(state.stateType);
			}

			Element para = AdvisorDetailConstants.makeParaAndAppend(amlDoc, root);
			para.setTextContent(Messages.getString("PreventLinkToApprovedWorkItemAdvisor.ALLOWED_APPROVALS")); //$NON-NLS-1$
			Element list = AdvisorDetailConstants.makeList(amlDoc, AdvisorDetailConstants.ListType.BULLETS);
			root.appendChild(list);
			// Types are listed in the order WorkItemApprovals.getTypes returns them, not in
			// configuration order, and configured type identifiers not among those types are left
			// out.
			for (IApprovalType type : WorkItemApprovals.getTypes()) {
				Set<String> forType = allowedIds.get(type.getIdentifier());
				if (forType == null) {
					continue;
				}
				StringBuffer stateNames = new StringBuffer();
				// State names follow the order of WorkItemApprovals.getStates and are joined with
				// commas; for T mapped to {a, b} the item reads as T's display name followed by
				// a's and b's display names in parentheses.
				for (IApprovalState state : WorkItemApprovals.getStates()) {
					if (forType.contains(state.getIdentifier())) {
						if (stateNames.length() > 0) {
							stateNames.append(", "); //$NON-NLS-1$
						}
						stateNames.append(state.getDisplayName());
					}
				}
				Element li = amlDoc.createElement("item"); //$NON-NLS-1$
				li.setTextContent(NLS.bind("{0} ({1})", type.getDisplayName(), stateNames.toString())); //$NON-NLS-1$
				list.appendChild(li);
			}
		}
		String aml = UnifiedProcessDescriptionUtil.serializeDoc(amlDoc);
		// now wrap in the correctly formatted document
		Document unifiedDoc = UnifiedProcessDescriptionUtil.createXmlDoc();
		try {
			AdvisorDataMarshaller.marshallInto(new AdvisorDataMarshaller.AdvisorData(aml, null), unifiedDoc, null, repoRoot);
		} catch (AdvisorDataMarshaller.MarshallerException e) {
			throw new TeamRepositoryException(e);
		}

		return UnifiedProcessDescriptionUtil.serializeDoc(unifiedDoc);
	}

	/**
	 * Convert the process configuration into our class for the rule
	 */
	private PreventLinkToApprovedWorkItemConfig configure(IProcessConfigurationElement processConfig) throws TeamRepositoryException {
		// The configuration element is wrapped in a faux XML node so the generic deserializer can
		// read it into PreventLinkToApprovedWorkItemConfig.
		ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
		try {
			// this deserialize call will actually throw exceptions when there are problems with the configuration
			return (PreventLinkToApprovedWorkItemConfig) deserializer.deserialize(new ProcessConfigurationElementFauxXmlNode(processConfig), PreventLinkToApprovedWorkItemConfig.class);
		} catch(ProcessConfigDeserializer.DeserializationException e) {
			// Deserialization failures become TeamRepositoryException, which ends run before any
			// work item is fetched.
			throw new TeamRepositoryException(e);
		}
	}

}
