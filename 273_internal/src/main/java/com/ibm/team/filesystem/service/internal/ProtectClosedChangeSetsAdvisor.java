/*
 * Operation advisor for saves of closed change sets. Unless only the comment changed, it checks
 * each linked work item and reports a problem for every one whose workflow state group is the
 * closed one. When the restrict-to-same-project flag is set, it also reports every work item whose
 * project area differs from that of the process area owning the change set's component. initialize
 * reads that flag into a State object before the checks run. Each problem gets a markup
 * description from one of the two createUnifiedDescription methods, wrapped in the unified advisor
 * data format. Problems are collected for all work items; nothing stops at the first.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.workitems.internal.process.ProtectClosedChangeSetsAdvisorConsts;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemAdvisorDetailConstants;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.ComponentOwner;
import com.ibm.team.scm.common.internal.ComponentOwnerHandle;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller;
import com.ibm.team.scm.common.internal.process.AdvisorDetailConstants;
import com.ibm.team.scm.common.internal.process.UnifiedProcessDescriptionUtil;
import com.ibm.team.scm.common.process.SaveClosedChangeSetOperationData;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is for an operation advisor attached to the operation
 * "Save closed change set", a newly added change set will not trigger these rules.
 * It is used to check if a closed change set can link to a work item.
 * <p>
 * A closed change set cannot link to a closed work item or, if so configured, to a work item that is in a different project area.
 * </p>
 * 
 */
public class ProtectClosedChangeSetsAdvisor extends AbstractScmService implements IOperationAdvisor
{

	/**
	 * Per-run settings parsed from the advisor configuration; a fresh instance is built on each
	 * run, so no configuration is kept between calls.
	 */
	private static class State
	{
		/**
		 * Defaults to false, so the project check stays off unless it is configured.
		 */
		private boolean restrictWorkItemToSameProject = false;
	}

	private State initialize(IProcessConfigurationElement advisorConfiguration)
	{
		State state = new State();
		IProcessConfigurationElement[] children = advisorConfiguration.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			final IProcessConfigurationElement child = children[i];
			final String childName = child.getName();
			// Only children with the properties name are read; if several exist, the last one's
			// attribute wins.
			if (ProtectClosedChangeSetsAdvisorConsts.ATTR_PROPERTIES.equals(childName))
			{
				// Boolean(String) is true only for a case-insensitive "true"; a missing or any
				// other value yields false.
				state.restrictWorkItemToSameProject = new Boolean(child.getAttribute(ProtectClosedChangeSetsAdvisorConsts.ATTR_RESTRICT_SAMEPROJECT))
						.booleanValue();
			}
		}

		return state;
	}

	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor progressMonitor)
			throws TeamRepositoryException
	{
		// Operation data of any other type, including null, is ignored with no report.
		if (!(operation.getOperationData() instanceof SaveClosedChangeSetOperationData))
		{
			return;
		}
		State state = initialize(advisorConfiguration);
		SaveClosedChangeSetOperationData operationData = (SaveClosedChangeSetOperationData) operation.getOperationData();
		// Comment edits skip both checks; every other change type, link removals included, goes on
		// to check the link targets.
		if (operationData.getChangeType() == SaveClosedChangeSetOperationData.ChangeType.COMMENT)
		{
			// nothing todo, just a comment change
			return;
		}

		List<IWorkItemHandle> workItemHandles = new ArrayList<IWorkItemHandle>();
		for (Iterator iterator = operationData.getLinks().iterator(); iterator.hasNext();)
		{

			IAuditableHandle workItemHandle = (IAuditableHandle) iterator.next();
			// Link targets that are not work items are dropped before fetching.
			if (workItemHandle instanceof IWorkItemHandle)
			{
				workItemHandles.add((IWorkItemHandle) workItemHandle);
			}
		}

		IScmService scmService = (IScmService) getService(IScmService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);

		IItem[] workItems = itemService.fetchItems(workItemHandles.toArray(new IWorkItemHandle[0]), null);

		for (int i = 0; i < workItems.length; i++)
		{
			IWorkItem workItem = (IWorkItem) workItems[i];
			// Work items with no workflow info skip the closed-state check but still get the
			// project check below.
			IWorkflowInfo workflowInfo = workItemService.findWorkflowInfo(workItem, null);
			if (workflowInfo != null)
			{
				int stateGroup = workflowInfo.getStateGroup(workItem.getState2());
				// state group of closed work items
				if (stateGroup == 2)
				{
					IAdvisorInfo info = collector.createProblemInfo(Messages.getClientMessage("ProtectClosedChangeSetsAdvisor.TITLE"),
							NLS.bind(Messages.getClientMessage("ProtectClosedChangeSetsAdvisor.MESSAGE"), Integer.valueOf(workItem.getId())), ProtectClosedChangeSetsAdvisorConsts.PROBLEM_ID);
					// The repository root id lets the change set and work item links in the
					// description be resolved.
					info.setData(createUnifiedDescriptionOfClosedWorkitemFailure(itemService.getRepositoryRoot().getItemId(), operationData.getChangeSet(), workItem));
					collector.addInfo(info);
				}
			}
			// Runs for each work item whatever the closed-state result was, so one work item can
			// yield two problems.
			if (state.restrictWorkItemToSameProject)
			{
				// if the component is owned by a process area in a different project area than the work item, report a problem
				ComponentOwnerHandle componentOwnerHandle = scmService.getComponentOwnerRecord((ComponentHandle) operationData.getChangeSet().getComponent());
				ComponentOwner componentOwner = (ComponentOwner) itemService.fetchItem(componentOwnerHandle, null);
				IAuditableHandle owner = componentOwner.getOwner();
				// Only process area owners are compared; any other owner type produces no problem.
				if (owner instanceof IContributorHandle)
				{
					// components owned by a contributor are not checked
				}
				else if (owner instanceof IProcessAreaHandle)
				{
					IProcessArea area = (IProcessArea) itemService.fetchItem(owner, null);
					// The owning process area's project area is compared with the work item's by
					// item id, e.g. a component owned by a team in project P, linked to a work
					// item in project Q, is reported.
					if (!area.getProjectArea().sameItemId(workItem.getProjectArea()))
					{
						IAdvisorInfo info = collector.createProblemInfo(Messages.getClientMessage("ProtectClosedChangeSetsAdvisor.TITLE"),
								NLS.bind(Messages.getClientMessage("ProtectClosedChangeSetsAdvisor.NOTSAMEPROJECT_MESSAGE"), Integer.valueOf(workItem.getId())),
								ProtectClosedChangeSetsAdvisorConsts.PROBLEM_ID);
						// The component and the work item's project area are fetched complete here
						// because their names label the description links.
						IComponent comp = (IComponent) itemService.fetchItem(operationData.getChangeSet().getComponent(), IRepositoryItemService.COMPLETE);
						IProcessArea wiOwner = (IProcessArea) itemService.fetchItem(workItem.getProjectArea(), IRepositoryItemService.COMPLETE);
						info.setData(createUnifiedDescriptionOfWrongProjectFailure(itemService.getRepositoryRoot().getItemId(), operationData.getChangeSet(), comp, area, workItem,
								wiOwner));
						collector.addInfo(info);
					}
				}
			}
		}

	}

	/**
	 * Description for a closed work item: the message is bound with a change set link and a work
	 * item link labelled with the work item number, then serialized and wrapped by
	 * AdvisorDataMarshaller; marshalling failures become TeamRepositoryException.
	 */
	private String createUnifiedDescriptionOfClosedWorkitemFailure(UUID repoRoot, IChangeSet changeSet, IWorkItem workItem) throws TeamRepositoryException
	{
		Document amlDoc = UnifiedProcessDescriptionUtil.createXmlDoc();
		Element root = AdvisorDetailConstants.makeDescAndAppend(amlDoc);
		UnifiedProcessDescriptionUtil.xmlBind(amlDoc, root, Messages.getClientMessage("ProtectClosedChangeSetsAdvisor.NO_LINK_AML"), new Object[] { AdvisorDetailConstants
				.makeChangeSetLink(amlDoc, Messages.getClientMessage("ProtectClosedChangeSetsAdvisor.CHANGE_SET_LINK"), repoRoot, null, changeSet.getComponent(),
						new IChangeSetHandle[] { changeSet }),
				WorkItemAdvisorDetailConstants.makeWorkItemLink(amlDoc, NLS.bind(Messages.getClientMessage("ProtectClosedChangeSetsAdvisor.WORK_ITEM_LINK"), workItem.getId()),
						repoRoot, new UUID[] { workItem.getItemId() })

		});
		String aml = UnifiedProcessDescriptionUtil.serializeDoc(amlDoc);
		// now wrap in the correctly formatted document
		Document unifiedDoc = UnifiedProcessDescriptionUtil.createXmlDoc();
		try
		{
			AdvisorDataMarshaller.marshallInto(new AdvisorDataMarshaller.AdvisorData(aml, null), unifiedDoc, null, repoRoot);
		}
		catch (AdvisorDataMarshaller.MarshallerException e)
		{
			throw new TeamRepositoryException(e);
		}
		return UnifiedProcessDescriptionUtil.serializeDoc(unifiedDoc);
	}

	/**
	 * Description for a cross-project link; compOwner is the process area owning the component and
	 * wiOwner is the work item's project area.
	 */
	private String createUnifiedDescriptionOfWrongProjectFailure(final UUID repoRoot, final IChangeSet changeSet, final IComponent comp, final IProcessArea compOwner,
			final IWorkItem workItem, final IProcessArea wiOwner) throws TeamRepositoryException
	{
		Document amlDoc = UnifiedProcessDescriptionUtil.createXmlDoc();
		Element root = AdvisorDetailConstants.makeDescAndAppend(amlDoc);
		// Arguments are bound in this order: component link, link to its owning process area, work
		// item link, link to the work item's project area; the message placeholders map to them in
		// that order.
		UnifiedProcessDescriptionUtil.xmlBind(amlDoc, root, Messages.getClientMessage("ProtectClosedChangeSetsAdvisor.NOT_OWNED_AML1"), new Object[] {
				AdvisorDetailConstants.makeComponentLink(amlDoc, NLS.bind(Messages.getClientMessage("ProtectClosedChangeSetsAdvisor.COMPONENT_LINK"), comp.getName()), repoRoot, comp,
						comp.getName(), null),
				AdvisorDetailConstants.makeProcessAreaLink(amlDoc, NLS.bind(Messages.getClientMessage("ProtectClosedChangeSetsAdvisor.PROCESS_AREA_LINK"), compOwner.getName()), repoRoot,
						compOwner, compOwner.getName()),
				WorkItemAdvisorDetailConstants.makeWorkItemLink(amlDoc, NLS.bind(Messages.getClientMessage("ProtectClosedChangeSetsAdvisor.WORK_ITEM_LINK"), workItem.getId()),
						repoRoot, new UUID[] { workItem.getItemId() }),

				AdvisorDetailConstants.makeProcessAreaLink(amlDoc, NLS.bind(Messages.getClientMessage("ProtectClosedChangeSetsAdvisor.PROCESS_AREA_LINK"), wiOwner.getName()), repoRoot,
						wiOwner, wiOwner.getName())

		});
		// A second paragraph with the fixed follow-up text is appended after the bound message,
		// before serializing and wrapping as in the closed work item case.
		Element para = AdvisorDetailConstants.makeParaAndAppend(amlDoc, root);
		para.setTextContent(Messages.getClientMessage("ProtectClosedChangeSetsAdvisor.NOT_OWNED_AML2"));
		String aml = UnifiedProcessDescriptionUtil.serializeDoc(amlDoc);
		// now wrap in the correctly formatted document
		Document unifiedDoc = UnifiedProcessDescriptionUtil.createXmlDoc();
		try
		{
			AdvisorDataMarshaller.marshallInto(new AdvisorDataMarshaller.AdvisorData(aml, null), unifiedDoc, null, repoRoot);
		}
		catch (AdvisorDataMarshaller.MarshallerException e)
		{
			throw new TeamRepositoryException(e);
		}
		return UnifiedProcessDescriptionUtil.serializeDoc(unifiedDoc);
	}
}
