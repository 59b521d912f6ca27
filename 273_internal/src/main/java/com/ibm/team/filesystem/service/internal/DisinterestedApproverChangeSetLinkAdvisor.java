/*
 * Checks a save of a closed change set and reports a problem for each approval on a linked work
 * item, or on a parent-linked ancestor of it when configured, whose approver is the change set's
 * author. run skips comment and link-removal changes and reads the advisor configuration. For each
 * work-item link it gathers the target alone or its parent chain through buildWorkItemParents,
 * fetches those items in one batch and hands each one to addProblems. addProblems builds a problem
 * whose data is an XML description made by generateAML and wrapped by generateUnifiedDescription.
 * No state is kept between calls, and the configuration is read again on each run.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.internal.process.config.DisinterestedApproverChangeSetLinkAdvisorConfig;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemAdvisorDetailConstants;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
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
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Advisor for saving closed change sets: reports a problem when a change set is linked
 * to a work item (or, if configured, to a descendant of a work item) on which the
 * author of the change set is one of the approvers.
 * Comment changes and link removals are not checked.
 */
public class DisinterestedApproverChangeSetLinkAdvisor extends AbstractScmService implements IOperationAdvisor {
	
	public void run(final AdvisableOperation rawOperation, final IProcessConfigurationElement advisorConfigElement, final IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		SaveClosedChangeSetOperationData  operationData = (SaveClosedChangeSetOperationData )rawOperation.getOperationData();
		SaveClosedChangeSetOperationData.ChangeType opType = operationData.getChangeType();
		// Comment edits and link removals return before the configuration is read or any item is
		// fetched, so they are never checked.
		if (opType == SaveClosedChangeSetOperationData.ChangeType.COMMENT || opType == SaveClosedChangeSetOperationData.ChangeType.REMOVE_LINK) {
			return;
		}
		DisinterestedApproverChangeSetLinkAdvisorConfig config = configure(advisorConfigElement);
		// The repository root's item id goes into every change-set and work-item link element
		// built for the rich problem description.
		UUID repoId = getRepositoryItemServiceForScm().getRepositoryRoot().getItemId();
		IChangeSet changeSet = operationData.getChangeSet();
		for (IAuditableHandle link : operationData.getLinks()) {
			// Links to any other kind of item are skipped, so only work-item links can produce
			// problems.
			if (!(link instanceof IWorkItemHandle)) {
				continue;
			}
			IWorkItemHandle linkTargetHandle = (IWorkItemHandle) link;
			List<IWorkItemHandle> ancestors = null;
			// With ANCESTORS traversal the list holds the link target followed by its parent
			// chain. For example, task 12 under story 7 under epic 3 gives [12, 7, 3]. Any other
			// setting checks only the target itself.
			if (config.traverseWorkitemAncestors
					 == DisinterestedApproverChangeSetLinkAdvisorConfig.WorkItemAncestorTraversalType.ANCESTORS) {
				ILinkService workItemLinks = (ILinkService) getService(ILinkService.class);
				ancestors = buildWorkItemParents(workItemLinks, linkTargetHandle);
			} else {
				ancestors = Collections.singletonList(linkTargetHandle);
			}
			// fetch all
			IItem[] fetched = getRepositoryItemServiceForScm().fetchItems(ancestors.toArray(new IItemHandle[ancestors.size()]), IRepositoryItemService.COMPLETE);
			for (IItem ancItem : fetched) {
				IWorkItem anc = (IWorkItem) ancItem;
				// The original link target is passed along with each candidate, so the message can
				// name both the linked item and the item that holds the approval.
				addProblems(collector, repoId, changeSet, linkTargetHandle, anc);
			} // end anc
		} // each link
	}
	
	/**
	 * Reads the configuration element through a faux XML node into the typed config. A
	 * deserialization failure is rethrown as TeamRepositoryException, which ends the advisor run.
	 */
	private DisinterestedApproverChangeSetLinkAdvisorConfig configure(final IProcessConfigurationElement processConfig) throws TeamRepositoryException {
		ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
		try {
			return (DisinterestedApproverChangeSetLinkAdvisorConfig) deserializer.deserialize(new ProcessConfigurationElementFauxXmlNode(processConfig), DisinterestedApproverChangeSetLinkAdvisorConfig.class);
		} catch (ProcessConfigDeserializer.DeserializationException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Reports one problem per approval whose approver has the same item id as the change set
	 * author. If the author appears in two approvals on one work item, two problems are added.
	 */
	private void addProblems(IAdvisorInfoCollector collector, UUID repoId, IChangeSet changeSet, IWorkItemHandle linkTargetHandle, IWorkItem anc) {
		IContributorHandle author = changeSet.getAuthor();
		IApprovals approvals = anc.getApprovals();
		for (IApproval approval : approvals.getContents()) {
			if (approval.getApprover().sameItemId(author)) {
				// fetch the link target
				IWorkItem linkTarget = null;
				try {
					// The link target is fetched again for each matching approval. If that fetch
					// fails, an exception info is recorded and no problem is reported for this
					// approval.
					linkTarget = (IWorkItem) getRepositoryItemServiceForScm().fetchItem(linkTargetHandle, IRepositoryItemService.COMPLETE);
				} catch (TeamRepositoryException e) {
					collector.addInfo(collector.createExceptionInfo("Exception fetching link target", e));
					continue;
				}
				// The description binds the link target's id first and the approving item's id
				// second. Without traversal both are the same number.
				IAdvisorInfo problemInfo = collector.createProblemInfo(
						Messages.getString("DisinterestedApproverChangeSetLinkAdvisor.PROBLEM_SUMMARY"),
						NLS.bind(Messages.getString("DisinterestedApproverChangeSetLinkAdvisor.PROBLEM_DESCRIPTION"), new Object[] {
								Integer.valueOf(linkTarget.getId()), Integer.valueOf(anc.getId()) }),
						"com.ibm.team.process.definitions.server.disinterestedApproverChangeSetLinkAdvisor");
				// If the rich description cannot be built, the failure is recorded as its own
				// info, and the problem is still added with only its summary and description.
				try {
					problemInfo.setData(generateUnifiedDescription(repoId, changeSet, linkTarget, anc));
				} catch (TeamRepositoryException e) {
					collector.addInfo(collector.createExceptionInfo("Failed to generate rich problem description", e));
				}
				collector.addInfo(problemInfo);
			}
		}
	}

	/**
	 * Wraps the AML string as advisor data in a fresh XML document and serializes it. Marshaller
	 * failures become TeamRepositoryException, which addProblems catches.
	 */
	private String generateUnifiedDescription(UUID repoId, IChangeSet changeSet, IWorkItem linkTarget, IWorkItem anc) throws TeamRepositoryException {
		String aml = generateAML(repoId, changeSet, linkTarget, anc);
		try {
			Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
			AdvisorDataMarshaller.marshallInto(new AdvisorDataMarshaller.AdvisorData(aml, null), doc, null, null);
			return UnifiedProcessDescriptionUtil.serializeDoc(doc);
		} catch (AdvisorDataMarshaller.MarshallerException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Builds a description element holding one paragraph, whose message placeholders are filled
	 * with link elements for the change set, the link target and, when it differs, the approving
	 * item.
	 */
	private String generateAML(UUID repoId, IChangeSet changeSet, IWorkItem linkTarget, IWorkItem anc) throws TeamRepositoryException {
		Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
		Element desc = AdvisorDetailConstants.makeDescAndAppend(doc);
		Element para = AdvisorDetailConstants.makeParaAndAppend(doc, desc);
		Element csLink = AdvisorDetailConstants.makeChangeSetLink(doc,
				Messages.getString("DisinterestedApproverChangeSetLinkAdvisor.CHANGE_SET_LINK"), repoId, null,
				changeSet.getComponent(), new IChangeSetHandle[] { changeSet });
		Element linkTargetEl = WorkItemAdvisorDetailConstants.makeWorkItemLink(doc,
				NLS.bind(Messages.getString("DisinterestedApproverChangeSetLinkAdvisor.WORK_ITEM_LINK"),
						new Object[] { Integer.valueOf(linkTarget.getId()) }), repoId, new UUID[] { linkTarget.getItemId() });
		String message;
		// Item ids are compared, so without ancestor traversal this branch is always taken and the
		// message binds two elements. Otherwise the approving item is an ancestor and a third
		// element is bound.
		if (linkTarget.sameItemId(anc)) {
			// the link target is the approved work item: use self-approval message
			message = Messages.getString("DisinterestedApproverChangeSetLinkAdvisor.MAY_NOT_LINK_TO_SELF_APPROVAL");
			UnifiedProcessDescriptionUtil.xmlBind(doc, para, message, new Object[] { csLink, linkTargetEl } );
		} else {
			// link target is a descendant of the approved work item
			Element ancEl = WorkItemAdvisorDetailConstants.makeWorkItemLink(doc,
					NLS.bind(Messages.getString("DisinterestedApproverChangeSetLinkAdvisor.WORK_ITEM_LINK"),
							new Object[] { Integer.valueOf(anc.getId()) }), repoId, new UUID[] { anc.getItemId() });
			message = Messages.getString("DisinterestedApproverChangeSetLinkAdvisor.MAY_NOT_LINK_TO_ANCESTOR_APPROVAL");
			UnifiedProcessDescriptionUtil.xmlBind(doc, para, message, new Object[] { csLink, linkTargetEl, ancEl } );
		}
		return UnifiedProcessDescriptionUtil.serializeDoc(doc);
	}

	
	/**
	 * Builds the list of ancestors of a work item: <ul>
	 * <li> the work item itself is the first element in the returned list
	 * <li> the target of a parent-typed link is the parent
	 * </ul> 
	 * @param linkService {@link ILinkService} used to find the work item's parent links; must not be {@code null}
	 * @param seed must not be {@code null}
	 * @return never returns {@code null}
	 * @throws TeamRepositoryException
	 * @throws IllegalStateException if a work item has more than one parent
	 */
	public static List<IWorkItemHandle> buildWorkItemParents(ILinkService linkService, final IWorkItemHandle seed) throws TeamRepositoryException {
		// The seed is added before any link lookup, so the result is never empty even when the
		// item has no parent.
		final List<IWorkItemHandle> toReturn = new ArrayList<IWorkItemHandle>();
		IWorkItemHandle current = seed;
		toReturn.add(current);
		
		// parent link
		String[] linkType = { "com.ibm.team.workitem.linktype.parentworkitem" };
		// Walks upward one parent at a time. It stops when an item has no parent link or when its
		// parent reference does not resolve to a work item handle, and it throws when an item has
		// more than one parent.
		while (true) {
			// The current item becomes the source of the parent-link query, so each pass looks one
			// level higher than the last.
			IReference ref = IReferenceFactory.INSTANCE.createReferenceToItem(current);
			ILink[] parentLinks = (ILink[]) linkService.findAuditableLinksByNamesBySource(
					linkType, ref);
			if (parentLinks.length == 0) {
				break;
			} else if (parentLinks.length == 1) {
				// The link's target reference is the parent, even though the variable is named
				// src.
				final IReference src = parentLinks[0].getTargetRef();
				final Object ancestor = src.resolve();
				System.out.println(ancestor);
				// A parent that resolves to something other than a work item handle ends the walk,
				// and the ancestors found so far are returned.
				if (ancestor instanceof IWorkItemHandle) {
					toReturn.add((IWorkItemHandle) ancestor);
					current = (IWorkItemHandle) ancestor;
				} else {
					break;
				}
			} else {
				// An item with more than one parent link has no single chain to follow, so the
				// walk throws instead of choosing one parent.
				throw new IllegalStateException("Multiple parents for "
						+ current);
			}
		}
		return toReturn;
	}
	
}
