/*
 * Adds external links from a shared file to remote resources in two background steps, each ending
 * on the UI thread. First run resolves the file's share, repository, project area and link types,
 * then opens a dialog on the UI thread to choose a link type and global context. On OK, okHandler
 * queues a second operation that builds a linking cache, opens a resource picker and adds one
 * external link per picked resource. The chosen values are passed explicitly between these stages.
 * The share is resolved again in the second operation.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts;

import com.ibm.team.calm.foundation.client.linking.CALMLinkingCache;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.rcp.ui.linking.CALMResourcePickerDialog;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.gc.ContextUtilities;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.SelectLinkTypeDialog;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.LinkTypeClientUtils;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.links.CustomLinkTypeInfo;
import com.ibm.team.scm.common.links.ILinkTypeInfo;
import com.ibm.team.scm.common.links.LinkTypeIdentifier;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class AddFileLinksActionDelegate extends AbstractActionDelegate {

    @Override
    public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
        // Only the first selected element is used. Any other elements are ignored.
        if (!selection.isEmpty() && selection.getFirstElement() != null) {
            final IShareable shareable = (IShareable) Adapters.getAdapter(selection.getFirstElement(), IShareable.class);
            if (shareable == null) {
                return;
            }
            getOperationRunner().enqueue(Messages.FileExternalLink_OPERATION_ADDING_LINKS, new RepositoryOperation() {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                    // Three equal units of work: fetching the share, resolving the project area
                    // and loading the link types.
                    SubMonitor progress = SubMonitor.convert(monitor, 3);
                    final IShare share = shareable.getShare(progress.newChild(1));
                    if (share == null) {
                        return;
                    }
                    final ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(share.getSharingDescriptor().getRepositoryId());
                    IProjectAreaHandle projectArea = getProjectArea(share, repo, progress.newChild(1));
                    // Link types are loaded for file items only, and they are keyed by identifier
                    // for the dialog.
                    final Map<LinkTypeIdentifier, ILinkTypeInfo> supportedLinkTypes = asLinkIdMap(
                            LinkTypeClientUtils.getAllLinkTypes(repo, projectArea, IFileItem.ITEM_TYPE, progress.newChild(1)));
                    // The dialog is opened asynchronously on the display thread because this code
                    // runs in a background operation. The operation therefore finishes before the
                    // user answers.
                    shell.getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            String dialogTitle = Messages.FileExternalLink_SELECTLINKTYPE_DLG_TITLE;
                            String dialogMessage = Messages.FileExternalLink_SELECTLINKTYPE_DLG_LABEL;
                            String dialogDescription = Messages.FileExternalLink_SELECTLINKTYPE_DLG_DESC;
                            SelectLinkTypeDialog dlg = new SelectLinkTypeDialog(page, dialogTitle, dialogMessage, dialogDescription, supportedLinkTypes, repo);
                            if (dlg.open() == IDialogConstants.OK_ID) {
                                LinkTypeIdentifier linkTypeId = dlg.getSelectedItemData();
                                String linkTypeLabel = dlg.getSelectedItemLabel();
                                String gcContext = null;
                                GcContextReference ref = dlg.getSelectedGlobalContext();
                                if (ref != null) {
                                    gcContext = ref.getResourceURI().toString();
                                }
                                // Every supported identifier is passed along, not just the chosen
                                // one. okHandler builds the linking cache from all of them.
                                okHandler(shell, page, shareable, linkTypeId, linkTypeLabel, gcContext, supportedLinkTypes.keySet());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns null for shares whose descriptor is not tied to a workspace. The result is passed on
     * as given to the link type lookup.
     */
    protected IProjectAreaHandle getProjectArea(IShare share, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
        ISharingDescriptor descriptor = share.getSharingDescriptor();
        if (descriptor.associatedWithWorkspace()) {
            return ContextUtilities.getProjectArea(
                    (IWorkspaceHandle) descriptor.getConnectionHandle(), repo,
                    monitor);
        } else {
            return null;
        }
    }

    private Map<LinkTypeIdentifier, ILinkTypeInfo> asLinkIdMap(Collection<ILinkType> allLinkTypes) {
        // The initial capacity is twice the number of link types. When two link types map to the
        // same identifier, the later one replaces the earlier one.
        Map<LinkTypeIdentifier, ILinkTypeInfo> result = NewCollection.hashMap(allLinkTypes.size() * 2);
        for (ILinkType type : allLinkTypes) {
            ILinkTypeInfo typeInfo = CustomLinkTypeInfo.create(type);
            result.put(LinkTypeIdentifier.create(type), typeInfo);
        }
        return result;
    }

    /**
     * The ids come out in the collection's iteration order, one for each identifier.
     */
    private String[] asLinkServiceIds(Collection<LinkTypeIdentifier> linkTypeIdentifiers) {
        String[] result = new String[linkTypeIdentifiers.size()];
        int i = 0;
        for (LinkTypeIdentifier identifier : linkTypeIdentifiers) {
            result[i++] = identifier.toLinkServiceId();
        }
        return result;
    }

    private void okHandler(final Shell shell, final IWorkbenchPage page, final IShareable shareable, final LinkTypeIdentifier linkType, final String linkTypeLabel,
            final String gcContext, final Collection<LinkTypeIdentifier> supportedLinkTypeIds) {

        getOperationRunner().enqueue(Messages.FileExternalLink_OPERATION_ADDING_LINKS, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {

                // Work out of 100 units: 5 for the share, 5 for the project area, 30 for the
                // linking cache, 10 for fetching the project area when there is no association,
                // and 50 for adding links.
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                IShare share = shareable.getShare(progress.newChild(5));
                if (share == null) {
                    return;
                }

                ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(share.getSharingDescriptor().getRepositoryId());
                IWorkspaceHandle wHandle = (IWorkspaceHandle) share.getSharingDescriptor().getConnectionHandle();

                // Without a repository there is nothing to link against, so the operation ends
                // with no message.
                if (repo == null) {
                    return;
                }

                IProjectAreaHandle projectArea = ContextUtilities.getProjectArea(wHandle, repo, progress.newChild(5));
                // A missing project area is reported through an information dialog on the UI
                // thread, and no links are added.
                if (projectArea == null) {
                    shell.getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(shell, Messages.FileExternalLink_ADDLINKTYPE_DLG_TITLE, Messages.FileExternalLink_NO_PROJECT_AREA);
                        }
                    });
                    return;
                }

                CALMLinkingCache calmLinkCache = CALMLinkingCache.cache(asLinkServiceIds(supportedLinkTypeIds), projectArea, progress.newChild(30));

                String encodedContext = gcContext;
                // If UTF-8 encoding is not available, the error is logged and the raw context is
                // used. The parameter prefix is added either way.
                try {
                    encodedContext = URLEncoder.encode(gcContext, "UTF-8"); //$NON-NLS-1$
                } catch (UnsupportedEncodingException e) {
                    StatusUtil.log(this, e.getMessage(), e);
                }
                encodedContext = "oslc_config.context=" + encodedContext; //$NON-NLS-1$
                CALMResourcePickerDialog calmResourcePickerDialog = null;
                boolean associationExists = true;
                try {
                    calmResourcePickerDialog = new CALMResourcePickerDialog(shell, page.getWorkbenchWindow(), linkType.toLinkServiceId(), calmLinkCache, encodedContext);
                } catch (IllegalArgumentException e) {
                    associationExists = false;
                }

                if (!associationExists) {
                    // The full project area is fetched only so that its name can appear in the
                    // message.
                    final IProjectArea proj = (IProjectArea) repo.itemManager().fetchCompleteItem(projectArea, 0, progress.newChild(10));
                    shell.getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(shell, Messages.FileExternalLink_ADDLINKTYPE_DLG_TITLE,
                                    NLS.bind(Messages.FileExternalLink_NO_MATCHING_CONTAINER, new String[] { proj.getName(), linkTypeLabel }));
                        }
                    });
                    return;
                }

                // One external link is queued for each resource picked. An empty result still runs
                // the operation, with no links queued.
                Collection<OSLCReference> selections = calmResourcePickerDialog.openAndGetResults();
                IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(null);
                for (OSLCReference selection : selections) {
                    operation.addExternalLink(shareable, linkType, selection.getResourceURI());
                }
                // All links are applied together in a single properties operation.
                operation.run(progress.newChild(50));
            }
        });
    }

}
