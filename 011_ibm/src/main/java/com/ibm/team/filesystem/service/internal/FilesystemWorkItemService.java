/*
 * Delivers change sets between workspaces while resolving work items, and adds or removes the
 * links of type com.ibm.team.filesystem.workitems.change_set between a change set and work items.
 * deliverAndResolve runs the delivery and the work-item saves together inside one process
 * transaction. createLink and deleteLinks check the license and link permissions through
 * assertLinkPermissions, and they refuse to run when a project move touches the owner of the
 * change set's component. Each link they create or remove also posts a change event on the work
 * item, with a change-set URL built by getChangeSetURI. A lazily built item provider is cached on
 * the instance and used only for the process advice.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.workitems.internal.IFilesystemWorkItemService;
import com.ibm.team.filesystem.common.workitems.internal.dto.DeliverAndResolveDTO;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.ILinkFactory;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.projectmove.service.IProjectMoveProgressService;
import com.ibm.team.projectmove.util.ProjectMoveInProgressException;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.ComponentOwner;
import com.ibm.team.scm.common.internal.ComponentOwnerHandle;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;
import com.ibm.team.scm.common.process.SaveClosedChangeSetOperationData;
import com.ibm.team.scm.common.process.SaveClosedChangeSetOperationData.ChangeType;
import com.ibm.team.scm.common.providers.ItemProvider;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.ScmTransactionContext;
import com.ibm.team.scm.service.internal.process.ChangeSetOwnershipProcessOverride;
import com.ibm.team.scm.service.internal.utils.ProcessUtils;
import com.ibm.team.scm.service.internal.utils.ScmChangeEventUtils;
import com.ibm.team.scm.service.internal.utils.ServerItemProvider;
import com.ibm.team.scm.service.internal.utils.ServerProviderFactory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class FilesystemWorkItemService extends AbstractScmService implements IFilesystemWorkItemService {

	/**
	 * When set to "true", changes to the links of another author's change set
	 * first try the JazzAdmins permission instead of the standard checks.
	 */
	private static final String OVERRIDE_PREF = "com.ibm.team.filesystem.service.workitems.admin.override.for.linking"; //$NON-NLS-1$

	/**
	 * Checks the arguments first. There must be at least one change set, both workspaces must be
	 * present, and every work item must be a working copy. Only after that does it start a process
	 * transaction that delivers and then saves each work item, so bad input fails before any
	 * transaction begins.
	 */
	public IObjectsResponse deliverAndResolve(final IWorkspaceHandle source, final IWorkspaceHandle target,
			final IChangeSetHandle[] changeSets, final IWorkItem[] workItems, final DeliverAndResolveDTO data,
			final IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		if (changeSets == null || changeSets.length == 0)
			throw new TeamRepositoryException(new IllegalArgumentException("Needs change sets")); //$NON-NLS-1$
		if (source == null || target == null)
			throw new TeamRepositoryException(new IllegalArgumentException("Needs target workspace")); //$NON-NLS-1$
		for (int i = 0; i < workItems.length; i++) {
			IWorkItem workItem = workItems[i];
			if (!workItem.isWorkingCopy())
				throw new TeamRepositoryException(new IllegalArgumentException("Work item needs to be a working copy")); //$NON-NLS-1$
		}

		final IScmService scmService = (IScmService) getService(IScmService.class);
		final IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);
		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		// An inner class can only capture final locals, so a one-element array lets the anonymous
		// runnable hand the delivery response back out.
		final IObjectsResponse[] response = new IObjectsResponse[1];

		IOperationReport report = processService.executeInTransaction(new ProcessRunnable() {
			public IOperationReport run(IProgressMonitor progress) throws TeamRepositoryException {
				response[0] = doDeliverAndResolve(source, target, changeSets, workItems, data, monitor, scmService,
						workItemService);
				return null;
			}
		}, Messages.getClientMessage("FilesystemWorkItemService.3")); //$NON-NLS-1$
		// The runnable returns null, so the report attached here is whatever executeInTransaction
		// itself produced around the delivery and saves.
		response[0].setOperationReport(report);

		return response[0];
	}

	/**
	 * Delivers the change sets first, then saves each work item in order, with the resolve action
	 * when data asks for one. The delivery response is returned unchanged; the work-item saves can
	 * only affect the outcome by throwing.
	 */
	private IObjectsResponse doDeliverAndResolve(IWorkspaceHandle source, IWorkspaceHandle target,
			IChangeSetHandle[] changeSets, IWorkItem[] workItems, DeliverAndResolveDTO data,
			IRepositoryProgressMonitor monitor, IScmService scmService, IWorkItemServer workItemService)
			throws TeamRepositoryException {
		// An empty baseline array means only the given change sets are delivered.
		IObjectsResponse response = scmService.deliverCombined(source, null, target, new IBaselineHandle[0],
				changeSets, IScmService.DELTA_PER_INVOCATION, IScmService.DELTA_PER_INVOCATION, null, monitor);
		// The label lets a successful save jump straight to the next work item, skipping the
		// second retry pass.
		workItemsfor: for (int workItemCounter = 0; workItemCounter < workItems.length; workItemCounter++) {
			// try the save twice; if the first attempt hits stale data,
			// the work item is re-fetched and saved again
			for (int loopCounter = 0; loopCounter < 2; loopCounter++) {
				IWorkItem workItem = workItems[workItemCounter];
				// The re-fetch also means the resolve action below is worked out again from the
				// fresh state. For example, if another user closed the item in between, the second
				// pass sees it as already closed.
				if (loopCounter == 1) {
					// must re-fetch the work item so we don't have a
					// stale version
					workItem = (IWorkItem) getRepositoryItemServiceForScm().fetchItem(workItem,
							IRepositoryItemService.COMPLETE);
				}
				// A null actionId saves the work item with no workflow transition. That is the
				// case whenever shouldResolve is false, or when the item is already closed.
				String actionId = null;
				boolean alreadyClosed = false;
				// This default name appears in the error only when no workflow info is found for
				// the item.
				String workItemTypeName = Messages.getClientMessage("FilesystemWorkItemService.4"); //$NON-NLS-1$
				if (data.isShouldResolveWorkItem()) {
					IWorkflowInfo workflowInfo = workItemService
							.findWorkflowInfo((IWorkItem) workItem, null);
					if (workflowInfo != null) {
						workItemTypeName = workflowInfo.getName();
						// Only state group 2 counts as closed here; any other group goes on to
						// look for the resolve action.
						int state = workflowInfo.getStateGroup(workItem.getState2());
						// state group 2 means the work item is already closed
						if (state != 2) {
							// need to verify that the resolve action is
							// available from the current state
							Identifier<IWorkflowAction> resolveActionId = workflowInfo.getResolveActionId();
							if (resolveActionId != null) {
								// The resolve action is used only if it is one of the actions
								// offered from the item's current state.
								for (Identifier<IWorkflowAction> wfa : workflowInfo
										.getActionIds(workItem.getState2())) {
									if (wfa.equals(resolveActionId)) {
										actionId = resolveActionId.getStringIdentifier();
										break;
									}
								}
								// A resolve action is defined but cannot be reached from the
								// current state, so the save is refused before anything is written
								// for this item.
								if (actionId == null) {
									throw new TeamRepositoryException(
											Messages.getClientMessage("FilesystemWorkItemService.0")); //$NON-NLS-1$
								}
							}
						} else {
							alreadyClosed = true;
						}
					}
					// Three cases reach this throw. No workflow info throws with the default type
					// name. A workflow with no resolve action throws with the workflow's name. A
					// closed item skips the throw and is saved without an action.
					if (!alreadyClosed && actionId == null)
						throw new TeamRepositoryException(NLS.bind(
								Messages.getClientMessage("FilesystemWorkItemService.5"), workItemTypeName));//$NON-NLS-1$
				}

				try {
					// A status that is not OK is turned into an exception carrying the status
					// message, which ends the whole operation.
					IStatus status = workItemService.saveWorkItem2((IWorkItem) workItem, null, actionId);
					if (!status.isOK()) {
						throw new TeamRepositoryException(status.getMessage());
					}
					continue workItemsfor;
				} catch (StaleDataException sde) {
					// The first stale-data failure moves to the second pass, which re-fetches the
					// item. A second failure is wrapped and thrown, so each item gets exactly two
					// attempts.
					if (loopCounter == 0) {
						continue;
					}
					throw new TeamRepositoryException(sde);
				}
			}

		}

		return response;
	}

	/**
	 * Checks permissions before opening the transaction. Inside it, the work items already linked
	 * to the change set are collected, the project-move guard runs, and a link plus a creation
	 * event is made for each work item not yet linked. Only the newly created links are returned,
	 * and the given workspace goes into each link's source reference.
	 */
	public ILink[] createLink(IWorkspaceHandle workspace, final IChangeSetHandle changeSet,
			final IWorkItemHandle[] workItems, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		final ILinkServiceLibrary linkService = (ILinkServiceLibrary) ((ILinkService) getService(ILinkService.class))
				.getServiceLibrary(ILinkServiceLibrary.class);
		final IReferenceFactory referenceFactory = IReferenceFactory.INSTANCE;
		final ServerProviderFactory factory = new ServerProviderFactory(this,
				(IRepositoryItemService) getService(IRepositoryItemService.class));
		// The work item handles are passed as the link targets that the permission check and
		// process advice judge.
		assertLinkPermissions(changeSet, ChangeType.ADD_LINK, Arrays.asList(workItems),
				Messages.getClientMessage("FilesystemWorkItemService.2")); //$NON-NLS-1$

		return (ILink[]) runInTransaction(false, new IScmTransactionContextRunnable() {
			public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitorHandle)
					throws TeamRepositoryException {
				// This holds the IDs of work items that already have a link of this type from the
				// change set, so repeated calls do not create duplicate links.
				final List<UUID> existingLinkedWorkItems = new ArrayList<UUID>();
				List<ILink> links = ChangeSetLinks.findLinks(factory, changeSet,
						new String[] { "com.ibm.team.filesystem.workitems.change_set" }, null); //$NON-NLS-1$
				for (ILink link : links) {
					IReference targetRef = link.getTargetRef();
					// Only item references that point to work items are counted; other reference
					// kinds are ignored.
					if (targetRef.isItemReference()) {
						IItemHandle handle = ((IItemReference) targetRef).getReferencedItem();
						if (handle.getItemType() == IWorkItem.ITEM_TYPE)
							existingLinkedWorkItems.add(handle.getItemId());
					}
				}
				protectProjectMove(factory.getItemService(), changeSet);

				IContributor contributor = (IContributor) getRepositoryItemServiceForScm().fetchItem(
						getAuthenticatedContributor(), null);
				IChangeSet cs = (IChangeSet) getRepositoryItemServiceForScm().fetchItem(changeSet, null);

				// The component and author are fetched in one call, and items[0] and items[1]
				// follow the order of this handle array.
				IItemHandle[] handles = new IItemHandle[] { cs.getComponent(), cs.getAuthor() };
				IItem[] items = getRepositoryItemServiceForScm().fetchItems(handles, IRepositoryItemService.COMPLETE);
				// The description is converted to XML text because it is placed inside message
				// text built from resource strings.
				String csDesc = sanitize(ChangeSetLocationFactory.getDescription(cs, (IComponent) items[0],
						(IContributor) items[1]));
				// The URL text is built once and reused in the event description of every new
				// link.
				String csURL = NLS.bind(Messages.getString("FilesystemWorkItemService.URL"), //$NON-NLS-1$
						getChangeSetURI(cs), csDesc);
				// The list is cleared so it can collect the result. For example, if the change set
				// is already linked to A and the call passes A and B, one link to B is returned.
				// If only A is passed, the result is an empty array.
				links.clear();
				for (int i = 0; i < workItems.length; i++) {
					IWorkItemHandle workItemHandle = workItems[i];
					// only create link if it does not already exist
					if (!existingLinkedWorkItems.contains(workItemHandle.getItemId())) {
						// The work item is fetched only to put its id into the event title and
						// description.
						IWorkItem workItem = (IWorkItem) getRepositoryItemServiceForScm().fetchItem(workItemHandle,
								null);
						IReference target = referenceFactory.createReferenceToItem(workItemHandle);
						IReference source = ChangeSetLocationFactory.createChangeSetItemReference(factory
								.getItemProvider(), changeSet, workspace, null);
						ILink link = ILinkFactory.INSTANCE.createLink(
								"com.ibm.team.filesystem.workitems.change_set", source, target); //$NON-NLS-1$

						// The link is saved inside this transaction, before its change event is
						// created.
						linkService.saveLink(link);
						links.add(link);
						// create the event for the linked work item
						Map<String, String> extension = new HashMap<String, String>();
						extension.put("com.ibm.team.scm.extension.link.id", link.getItemId().getUuidValue()); //$NON-NLS-1$
						extension.put("changeSetId", changeSet.getItemId().getUuidValue()); //$NON-NLS-1$
						String title = NLS
								.bind(Messages.getString("FilesystemWorkItemService.7"), workItem.getId()); //$NON-NLS-1$
						String desc = NLS.bind(Messages.getString("FilesystemWorkItemService.9"), workItem.getId(), //$NON-NLS-1$
								csURL);
						// The long literal keeps the product in long arithmetic: 1000·60·60·24·182
						// = 15,724,800,000 ms, which is 182 days. That value is far above the int
						// maximum of 2,147,483,647.
						ScmChangeEventUtils.createChangeEvent(rtc, workItem,
								"com.ibm.team.scm.eventCategory.workitem.link.create", title, desc, //$NON-NLS-1$
								null, 1000l * 60 * 60 * 24 * 182, contributor, extension);
					}
				}
				return links.toArray(new ILink[links.size()]);

			}
		}, null);
	}

	/**
	 * Wraps the plain text as an XMLString and returns its XML form, so characters in change-set
	 * descriptions do not break the XML message they are inserted into.
	 */
	private String sanitize(String s) {
		return XMLString.createFromPlainText(s).getXMLText();
	}

	/**
	 * Returns at once unless a project move is in progress. Otherwise it fetches every given
	 * change set, finds the owner record of each distinct component, and throws
	 * ProjectMoveInProgressException if any owner is one of the projects being moved.
	 */
	protected void protectProjectMove(IRepositoryItemService itemService, IChangeSetHandle... csHandles)
			throws TeamRepositoryException {
		IProjectMoveProgressService progressService = (IProjectMoveProgressService) getService(IProjectMoveProgressService.class);
		if (!progressService.isProjectMoveInProgress())
			return;

		IItem[] changes = itemService.fetchItems(csHandles, IRepositoryItemService.COMPLETE);
		// The maps are keyed by item ID, so change sets that share a component lead to a single
		// owner lookup. For example, three change sets in one component need one lookup.
		HashMap<UUID, IComponentHandle> compHandles = new HashMap<UUID, IComponentHandle>();
		for (IItem untyped : changes) {
			IChangeSet cs = (IChangeSet) untyped;
			compHandles.put(cs.getComponent().getItemId(), cs.getComponent());
		}

		HashMap<UUID, ComponentOwnerHandle> ownerHandles = new HashMap<UUID, ComponentOwnerHandle>();
		for (IComponentHandle compHandle : compHandles.values()) {
			ComponentOwnerHandle ownerHandle = getScmService().getComponentOwnerRecord((ComponentHandle) compHandle);
			ownerHandles.put(ownerHandle.getItemId(), ownerHandle);
		}

		IItem[] owners = itemService.fetchItems(
				ownerHandles.values().toArray(new ComponentOwnerHandle[ownerHandles.size()]),
				IRepositoryItemService.COMPLETE);

		// Every moved project is compared with every owner, and the first match stops the
		// operation.
		for (IItemHandle project : progressService.getProjectsMoved()) {
			for (IItem co : owners) {
				IAuditableHandle owner = ((ComponentOwner) co).getOwner();
				if (owner.sameItemId(project))
					throw new ProjectMoveInProgressException(Messages.getClientMessage("FilesystemWorkItemService.1")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Checks the license, then validates every link and groups the link targets by change set, all
	 * before the transaction. Inside the transaction it checks permissions for every change set,
	 * deletes all links in one call, and posts a removal event for each link whose references
	 * resolve to a change set and a work item.
	 */
	public void deleteLinks(final ILink[] links, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		final ILinkServiceLibrary linkService = (ILinkServiceLibrary) ((ILinkService) getService(ILinkService.class))
				.getServiceLibrary(ILinkServiceLibrary.class);
		final String operationMessage = Messages.getClientMessage("FilesystemWorkItemService.1"); //$NON-NLS-1$

		// The license is checked before the links are examined; assertLinkPermissions checks it
		// again for each change set.
		checkLicense(Messages.getClientMessage("FilesystemWorkItemService.LICENSE_ERROR")); //$NON-NLS-1$

		// For example, links X→A, X→B and Y→C give the map {X:[A,B], Y:[C]} and the array
		// changeSets = [X, X, Y].
		final Map<UUID, List<IAuditableHandle>> csToLinkTargets = new HashMap<UUID, List<IAuditableHandle>>(
				links.length);
		final IChangeSetHandle[] changeSets = new IChangeSetHandle[links.length];
		for (int i = 0; i < links.length; i++) {
			ILink link = links[i];

			// A link of any other type aborts the call before anything is deleted.
			if (!link.getLinkTypeId().equals("com.ibm.team.filesystem.workitems.change_set")) { //$NON-NLS-1$
				throw new IllegalArgumentException(
						"Internal error: you can only delete change set links of type com.ibm.team.filesystem.workitems.change_set"); //$NON-NLS-1$
			}

			// Both ends of each link must be item references, because the source is cast to a
			// change set handle and the target to an auditable handle.
			IChangeSetHandle changeSetHandle = (IChangeSetHandle) ((IItemReference) link.getSourceRef())
					.getReferencedItem();
			List<IAuditableHandle> linksList = csToLinkTargets.get(changeSetHandle.getItemId());
			if (linksList == null) {
				linksList = new ArrayList<IAuditableHandle>();
				csToLinkTargets.put(changeSetHandle.getItemId(), linksList);
			}
			IAuditableHandle targetHandle = (IAuditableHandle) ((IItemReference) link.getTargetRef())
					.getReferencedItem();
			linksList.add(targetHandle);
			// The array has one slot per link, so a change set appears once for each of its links.
			changeSets[i] = changeSetHandle;
		}

		protectProjectMove((IRepositoryItemService) getService(IRepositoryItemService.class), changeSets);

		runInTransaction(false, new IScmTransactionContextRunnable() {
			public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitorHandle)
					throws TeamRepositoryException {
				// Because changeSets can repeat an entry, a change set is checked once per link,
				// each time against its full target list. In the example above, X is checked twice
				// with [A,B].
				for (IChangeSetHandle cs : changeSets) {
					assertLinkPermissions(cs, ChangeType.REMOVE_LINK, csToLinkTargets.get(cs.getItemId()),
							operationMessage);
				}

				// All links are deleted only after every permission check has passed, so one
				// refusal leaves every link in place.
				linkService.deleteLinks(Arrays.asList(links));

				for (ILink link : links) {
					// Only links whose resolved source is a change set handle and whose resolved
					// target is a work item handle produce an event.
					Object changeSet = link.getSourceRef().resolve();
					Object workItem = link.getTargetRef().resolve();
					if (changeSet instanceof IChangeSetHandle && workItem instanceof IWorkItemHandle) {
						// The indices used below rely on this order: the work item first, then the
						// change set, then the current contributor.
						IItemHandle[] fetchHandles = new IItemHandle[] { (IWorkItemHandle) workItem,
								(IChangeSetHandle) changeSet, getAuthenticatedContributor() };

						IItem[] items = getRepositoryItemServiceForScm().fetchItems(fetchHandles,
								IRepositoryItemService.COMPLETE);
						IWorkItem wi = (IWorkItem) items[0];
						IChangeSet cs = (IChangeSet) items[1];
						IContributor contributor = (IContributor) items[2];

						// The author and component handles come from the change set just fetched,
						// so this needs a second fetch call.
						fetchHandles = new IItemHandle[] { cs.getAuthor(), cs.getComponent() };
						items = getRepositoryItemServiceForScm().fetchItems(fetchHandles,
								IRepositoryItemService.COMPLETE);

						IContributor author = (IContributor) items[0];
						IComponent component = (IComponent) items[1];

						String csDesc = sanitize(ChangeSetLocationFactory.getDescription(cs, component,
								author));

						String csURL = NLS.bind(Messages.getString("FilesystemWorkItemService.URL"), //$NON-NLS-1$
								getChangeSetURI(cs), csDesc);

						String title = NLS.bind(Messages.getString("FilesystemWorkItemService.8"), wi.getId()); //$NON-NLS-1$
						String desc = NLS.bind(Messages.getString("FilesystemWorkItemService.10"), wi.getId(), //$NON-NLS-1$
								csURL);
						Map<String, String> extension = new HashMap<String, String>();
						extension.put("com.ibm.team.scm.extension.link.id", link.getItemId().getUuidValue()); //$NON-NLS-1$
						extension.put("changeSetId", cs.getItemId().getUuidValue()); //$NON-NLS-1$
						ScmChangeEventUtils.createChangeEvent(rtc, wi,
								"com.ibm.team.scm.eventCategory.workitem.link.remove", title, desc, //$NON-NLS-1$
								null, 1000l * 60 * 60 * 24 * 182, contributor, extension);
					}
				}
				return null;
			}

		}, null);
	}

	/**
	 * Joins the public repository URL with the item location of the change set to give the
	 * absolute URI used in event descriptions.
	 */
	public URI getChangeSetURI(IChangeSetHandle csHandle) {
		String repoUrl = getPublicRepositoryURL();
		return Location.itemLocation(csHandle, repoUrl).toAbsoluteUri();
	}

	/**
	 * Checks the license, then loads the change set. When the caller is the author, or the
	 * override preference is off, only the process advice runs. When the caller is not the author
	 * and the preference is on: a JazzAdmins member still goes to the advice; a non-admin is
	 * refused for an active change set; for an inactive change set, the process permissions are
	 * checked with an ownership override.
	 */
	private void assertLinkPermissions(final IChangeSetHandle changeSetHandle, final ChangeType type,
			List<? extends IAuditableHandle> links, String operationMessage) throws TeamRepositoryException {
		checkLicense(Messages.getClientMessage("FilesystemWorkItemService.LICENSE_ERROR")); //$NON-NLS-1$

		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);

		IChangeSet changeSet = (IChangeSet) itemService.fetchItem(changeSetHandle,
				IRepositoryItemService.COMPLETE);

		boolean checkLinkPermission = false;
		// Because of the short-circuit &&, the preference is read only when the caller is not the
		// change set's author.
		if (!getAuthenticatedContributor().sameItemId(changeSet.getAuthor())
				&& getBooleanConfigProperty(OVERRIDE_PREF)) {
			try {
				permissionService.assertPermissionWithMessage("JazzAdmins", operationMessage); //$NON-NLS-1$
			} catch (PermissionDeniedException pdx) {
				// a non-admin may not change the links of another author's
				// active change set
				if (changeSet.isActive()) {
					throw pdx;
				}

				// for an inactive change set, check the process permissions
				// with the ownership override below
				checkLinkPermission = true;
			}
		}

		// either check the process permissions with the ownership override,
		// or run the normal operation advice
		if (checkLinkPermission) {
			// The override is given both the caller and the change set's author, so the permission
			// check can consider ownership.
			ChangeSetOwnershipProcessOverride override = new ChangeSetOwnershipProcessOverride(this, "", changeSet, //$NON-NLS-1$
					getAuthenticatedContributor(), changeSet.getAuthor());
			// Checks the modifyChangeset operation for the workitemlinks action, with operation
			// data describing this link change.
			assertAllPermissions(changeSet, null, "com.ibm.team.scm.server.modifyChangeset", //$NON-NLS-1$
					new String[] { "workitemlinks" }, new String[0], //$NON-NLS-1$
					new SaveClosedChangeSetOperationData(changeSet, type, (List) links), override);
		} else {
			// The boolean result is ignored, so a change set with no process area passes with no
			// advice at all.
			advise("com.ibm.team.scm.server.modifyChangeset", changeSet, type, links);
		}
	}

	/**
	 * Asserts the license and, if it is missing, rethrows with the caller's message bound to the
	 * original message, keeping the original as the cause.
	 */
	private void checkLicense(String message) throws LicenseNotGrantedException {
		ILicenseService licenseService = (ILicenseService) getService(ILicenseService.class);
		try {
			licenseService.assertLicense("com.ibm.team.scm.server.createPersonalWorkspace"); //$NON-NLS-1$
		} catch (LicenseNotGrantedException e) {
			throw new LicenseNotGrantedException(NLS.bind(message, e.getMessage()), e);
		}
	}

	/**
	 * Performs advise calls with operation id and data to perform the advice
	 * check.
	 * 
	 * @param opid
	 *            The operation id of the advisable operation that is about to
	 *            be performed.
	 * @param changeSet
	 *            The changeset that the advisable operation will operate against.
	 * @param type
	 *            The type of change that will occur for the changeset.
	 * @param links
	 *            The list of links that will be added or remove from the change
	 *            set.
	 * @return <code>true</code> if the operation advise was performed,
	 *         <code>false</code> if it was not.
	 * @throws TeamRepositoryException
	 */
	private boolean advise(String opid, IChangeSet changeSet, ChangeType type, List<? extends IAuditableHandle> links)
			throws TeamRepositoryException {
		// With no process area for the change set, no advice runs and false is returned.
		IProcessAreaHandle areaHandle = ProcessUtils.getProcessArea(changeSet, getItemProvider());
		if (areaHandle == null)
			return false;
		final IProcessServerService processService = getProcessService();
		final IRepositoryItemService itemService = getRepositoryItemServiceForScm();
		IProcessArea area = (IProcessArea) itemService.fetchItem(areaHandle, IRepositoryItemService.COMPLETE);
		// The operation's run does nothing, so adviseAndExecute is called only for the process
		// advice applied to this change and its links.
		final AdvisableOperation operation = new AdvisableOperation(opid, new SaveClosedChangeSetOperationData(
				changeSet, type, (List) links), area) {
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor)
					throws TeamRepositoryException {
				return null;
			}
		};

		processService.getServerProcess(operation.getProcessArea()).adviseAndExecute(operation);
		return true;
	}

	/**
	 * Built on first use and kept for the life of this service instance. The request URL and
	 * contributor captured at that moment are reused by every later call.
	 */
	private ItemProvider itemProvider;

	/**
	 * Used only by advise, to find the change set's process area.
	 */
	private ItemProvider getItemProvider() {
		if (itemProvider == null) {
			itemProvider = new ServerItemProvider(this, (IScmService) getService(IScmService.class),
					(IRepositoryItemService) getService(IRepositoryItemService.class),
					(IServerQueryService) getService(IServerQueryService.class),
					(IScmQueryService) getService(IScmQueryService.class),
					(ITransactionService) getService(ITransactionService.class), getRequestRepositoryURL(),
					getAuthenticatedContributor());
		}
		return itemProvider;
	}

}
