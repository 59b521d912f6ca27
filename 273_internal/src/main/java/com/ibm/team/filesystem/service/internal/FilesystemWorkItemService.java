/*
 * Server service that links change sets to work items, removes those links, and delivers change
 * sets while saving the related work items. Delivering and saving run together in one process
 * transaction, and the work items can be moved to their resolved state. Link creation and link
 * deletion both go through assertLinkPermissions before anything is written. That check asserts
 * the license, runs process advice on the change set, and demands the JazzAdmins permission when
 * the caller is not the change set's author. The item provider used to find a change set's process
 * area is built on first use and kept in a field.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.workitems.internal.IFilesystemWorkItemService;
import com.ibm.team.filesystem.common.workitems.internal.dto.DeliverAndResolveDTO;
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
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;
import com.ibm.team.scm.common.process.SaveClosedChangeSetOperationData;
import com.ibm.team.scm.common.providers.ItemProvider;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.utils.ProcessUtils;
import com.ibm.team.scm.service.internal.utils.ServerItemProvider;
import com.ibm.team.scm.service.internal.utils.ServerProviderFactory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class FilesystemWorkItemService extends AbstractScmService implements
        IFilesystemWorkItemService {

    /**
     * Built lazily by getItemProvider and then reused for every later advice call on this
     * instance.
     */
    private ItemProvider itemProvider;

    /**
     * Validates its inputs, then runs the delivery and the work item saves inside one process
     * transaction. The report returned by that transaction is attached to the delivery response.
     * An empty work item array is allowed, but at least one change set and both workspaces are
     * required.
     */
    public IObjectsResponse deliverAndResolve(
            final IWorkspaceHandle source,
            final IWorkspaceHandle target,
            final IChangeSetHandle[] changeSets,
            final IWorkItem[] workItems,
            final DeliverAndResolveDTO data,
            final IRepositoryProgressMonitor monitor) throws TeamRepositoryException {

        if (changeSets == null || changeSets.length == 0) {
            throw new TeamRepositoryException(new IllegalArgumentException("Needs change sets")); //$NON-NLS-1$
        }

        if (source == null || target == null) {
            throw new TeamRepositoryException(new IllegalArgumentException("Needs target workspace")); //$NON-NLS-1$
        }

        // Each work item must be a working copy because doDeliverAndResolve saves it directly with
        // saveWorkItem2.
        for (int i = 0; i < workItems.length; i++) {
            if (!workItems[i].isWorkingCopy()) {
                throw new TeamRepositoryException(new IllegalArgumentException("Work item needs to be a working copy")); //$NON-NLS-1$
            }
        }
        final IScmService scmService = (IScmService) getService(IScmService.class);
        final IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);
        final IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
        // One-element holder: the anonymous runnable can only capture final variables, so it
        // passes its result out through this array.
        final IObjectsResponse[] response = new IObjectsResponse[1];
        IOperationReport report = processService.executeInTransaction(
                new ProcessRunnable() {
                    public IOperationReport run(IProgressMonitor progress) throws TeamRepositoryException {
                        response[0] = doDeliverAndResolve(source, target, changeSets, workItems, data, monitor, scmService, workItemService);
                        // The runnable returns no report of its own; the report attached to the
                        // response is the one returned by executeInTransaction.
                        return null;
                    }
                }, Messages.getClientMessage("FilesystemWorkItemService.3")); //$NON-NLS-1$
        response[0].setOperationReport(report);
        return response[0];

    }

    /**
     * Delivers the change sets first, then saves each work item in array order. When resolving is
     * requested, an open work item is saved with its workflow's resolve action and one already in
     * a closed state is saved with no action. Any failure throws out of the transaction runnable
     * and stops the remaining saves.
     */
    private IObjectsResponse doDeliverAndResolve(IWorkspaceHandle source, IWorkspaceHandle target, IChangeSetHandle[] changeSets,
    		IWorkItem[] workItems, DeliverAndResolveDTO data,
    		IRepositoryProgressMonitor monitor, IScmService scmService, IWorkItemServer workItemService) throws TeamRepositoryException {
    	IObjectsResponse response =
    		scmService.deliverCombined(source, null, target, new IBaselineHandle[0], changeSets, IScmService.DELTA_PER_INVOCATION, IScmService.DELTA_PER_INVOCATION, null, monitor);
    	for (int i = 0; i < workItems.length; i++) {
    		IWorkItem workItem = workItems[i];
    		String actionId = null;
    		boolean alreadyClosed = false;
    		// Default type name used in the error message when no workflow info is found for the
    		// work item.
    		String workItemTypeName = Messages.getClientMessage("FilesystemWorkItemService.4"); //$NON-NLS-1$
    		if (data.isShouldResolveWorkItem()) {
    			IWorkflowInfo workflowInfo = workItemService.findWorkflowInfo(workItem, null);
    			if (workflowInfo != null) {
    				workItemTypeName = workflowInfo.getName();
    				// state group 2 holds the closed states
    				if(workflowInfo.getStateGroup(workItem.getState2()) != 2) {
    					Identifier<IWorkflowAction> resolveActionId = workflowInfo.getResolveActionId();
    					if (resolveActionId != null) actionId = resolveActionId.getStringIdentifier();
    				} else {
    					alreadyClosed = true;
    				}
    			}
    			// Examples: an item in state group 2 sets alreadyClosed and is saved with a null
    			// action. An item with no workflow info leaves both flags unset, so it throws with
    			// the default type name.
    			if (!alreadyClosed && actionId == null) {
    				throw new TeamRepositoryException(NLS.bind(Messages.getClientMessage("FilesystemWorkItemService.5"), workItemTypeName)); //$NON-NLS-1$
    			}
    		}
    		// When resolving is not requested, actionId stays null, so the work item is saved
    		// without a workflow transition.
    		IStatus status = workItemService.saveWorkItem2(workItem, null, actionId);
    		if (!status.isOK()) {
    			throw new TeamRepositoryException(status.getMessage());
    		}
    	}
		return response;
	}

    /**
     * Checks permissions outside the transaction, then, inside it, links the change set only to
     * work items it is not already linked to. It returns just the links created by this call, so
     * the result is empty when every given work item was already linked.
     */
    public ILink[] createLink(final IWorkspace workspace, final IChangeSetHandle changeSet, final IWorkItemHandle[] workItems,
            final IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
        final ILinkServiceLibrary linkService =
            (ILinkServiceLibrary) ((ILinkService)getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);
        final IReferenceFactory referenceFactory = IReferenceFactory.INSTANCE;
        final ServerProviderFactory factory = new ServerProviderFactory(this, (IRepositoryItemService)getService(IRepositoryItemService.class));

        // The work item handles are passed to the advice as the list of items being linked.
        assertLinkPermissions(changeSet, SaveClosedChangeSetOperationData.ChangeType.ADD_LINK, Arrays.asList(workItems), Messages.getClientMessage("FilesystemWorkItemService.2")); //$NON-NLS-1$

        return (ILink[]) runInTransaction(false, new ITransactionRunnable<ILink[]>() {

			public ILink[] run() throws TeamRepositoryException {
		        List<UUID> existingLinkedWorkItems = new ArrayList<UUID>();
		        List<ILink> links = ChangeSetLinks.findLinks(factory, changeSet, null);
		        for (ILink link : links) {
		            IReference targetRef = link.getTargetRef();
		            if (targetRef.isItemReference()) {
		                IItemHandle handle = ((IItemReference)targetRef).getReferencedItem();
		                // Only item references whose type is a work item count as existing links;
		                // links to other kinds of targets do not block a new link.
		                if (handle.getItemType() == IWorkItem.ITEM_TYPE) {
		                    existingLinkedWorkItems.add(handle.getItemId());
		                }
		            }
		        }
		        // The found links are no longer needed, so the same list is emptied and reused to
		        // collect the newly saved links.
		        links.clear();

		        for (int i = 0; i < workItems.length; i++) {
		            IWorkItemHandle workItemHandle = workItems[i];
		            if (!existingLinkedWorkItems.contains(workItemHandle.getItemId())) {

		                IReference target = referenceFactory.createReferenceToItem(workItemHandle);
		                // The source reference records the change set together with the given
		                // workspace.
		                IReference source = ChangeSetLocationFactory.createChangeSetItemReference(factory.getItemProvider(), changeSet, workspace, null);

		                ILink link = ILinkFactory.INSTANCE.createLink("com.ibm.team.filesystem.workitems.change_set", source, target); //$NON-NLS-1$
		                linkService.saveLink(link);
		                links.add(link);
		            }
		        }

		        return links.toArray(new ILink[0]);
			}

        });

    }

    /**
     * Validates every link and asserts permission for each one before anything is deleted, then
     * removes all of them in a single transaction. A link of any other type throws
     * IllegalArgumentException before any deletion. Each link's source and target must be item
     * references, since both are cast that way.
     */
    public void deleteLinks(final ILink[] links, final IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
        final ILinkServiceLibrary linkService =
            (ILinkServiceLibrary) ((ILinkService)getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);

        checkLicense(Messages.getClientMessage("FilesystemWorkItemService.LICENSE_ERROR")); //$NON-NLS-1$

        String operationMessage = Messages.getClientMessage("FilesystemWorkItemService.1"); //$NON-NLS-1$
        for (int i = 0; i < links.length; i++) {
            ILink link = links[i];
            if (!link.getLinkTypeId().equals("com.ibm.team.filesystem.workitems.change_set")) { //$NON-NLS-1$
                throw new IllegalArgumentException("Internal error: you can only delete change set links of type com.ibm.team.filesystem.workitems.change_set"); //$NON-NLS-1$
            }

            // The source of a change-set link is taken to be the change set, and its target the
            // linked auditable item.
            IChangeSetHandle changeSetHandle = (IChangeSetHandle) ((IItemReference)link.getSourceRef()).getReferencedItem();
            IAuditableHandle targetHandle = (IAuditableHandle) ((IItemReference)link.getTargetRef()).getReferencedItem();
            assertLinkPermissions(changeSetHandle, SaveClosedChangeSetOperationData.ChangeType.REMOVE_LINK, Collections.singletonList(targetHandle), operationMessage);
        }

        runInTransaction(false, new ITransactionRunnable() {

			public Object run() throws TeamRepositoryException {
		        linkService.deleteLinks(Arrays.asList(links));
		        return null;
			}

        });
    }

    /**
     * Runs the checks in a fixed order: license, then process advice on the fully fetched change
     * set, then the JazzAdmins permission for callers other than the author. Any check that fails
     * throws and stops the operation.
     */
    private void assertLinkPermissions(IChangeSetHandle changeSetHandle, SaveClosedChangeSetOperationData.ChangeType type, List<? extends IAuditableHandle> links, String operationMessage) throws TeamRepositoryException {
        checkLicense(Messages.getClientMessage("FilesystemWorkItemService.LICENSE_ERROR")); //$NON-NLS-1$

        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);

        IChangeSet changeSet = (IChangeSet) itemService.fetchItem(changeSetHandle, IRepositoryItemService.COMPLETE);
        advise("com.ibm.team.scm.server.modifyChangeset", changeSet, type, links); //$NON-NLS-1$
        // The author can change links on their own change set without the admin permission; anyone
        // else must hold JazzAdmins.
        if (!getAuthenticatedContributor().sameItemId(changeSet.getAuthor())) {
            permissionService.assertPermissionWithMessage("JazzAdmins", operationMessage); //$NON-NLS-1$
        }
    }

    /**
     * Rethrows a missing license as a new exception carrying the caller's message, so the user
     * sees wording specific to the operation.
     */
    private void checkLicense(String message) throws LicenseNotGrantedException {
        final ILicenseService licenseService = (ILicenseService) getService(ILicenseService.class);
        try {
            licenseService.assertLicense("com.ibm.team.scm.server.createPersonalWorkspace"); //$NON-NLS-1$
        } catch (LicenseNotGrantedException e) {
            throw new LicenseNotGrantedException(message);
        }
    }

    /**
     * Runs process advice for a change set modification in the change set's process area. When no
     * process area is found, no advice runs and the method returns false. The operation's run does
     * nothing, so adviseAndExecute only applies the configured advice.
     */
    private boolean advise(final String operationId, IChangeSet changeSet, SaveClosedChangeSetOperationData.ChangeType type, final List<? extends IAuditableHandle> links) throws TeamRepositoryException {
        IProcessAreaHandle areaHandle = ProcessUtils.getProcessArea(changeSet, getItemProvider());
        if (areaHandle == null) {
            return false;
        }
        IProcessServerService processService = getProcessService();
        IRepositoryItemService itemService = getRepositoryItemServiceForScm();
        IProcessArea area = (IProcessArea)itemService.fetchItem(areaHandle, IRepositoryItemService.COMPLETE);

        // The link list is passed as a raw List to match the operation data constructor, and the
        // change type tells advisors whether links are being added or removed.
        AdvisableOperation operation = new AdvisableOperation(operationId, new SaveClosedChangeSetOperationData(changeSet, type, (List) links), area) {
            public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
                return null;
            }
        };
        processService.getServerProcess(operation.getProcessArea()).adviseAndExecute(operation);

        return true;
    }

    /**
     * Creates the provider on first call from this service's SCM, item and query services, its
     * repository URL and the authenticated contributor, then returns the cached instance.
     */
    private ItemProvider getItemProvider() {
        if (itemProvider == null) {
            itemProvider = new ServerItemProvider(
                    this,
                    (IScmService) getService(IScmService.class),
                    (IRepositoryItemService) getService(IRepositoryItemService.class),
                    (IQueryService) getService(IQueryService.class),
                    (IScmQueryService) getService(IScmQueryService.class),
                    getRepositoryURL(),
                    getAuthenticatedContributor());
        }
        return itemProvider;
    }
}
