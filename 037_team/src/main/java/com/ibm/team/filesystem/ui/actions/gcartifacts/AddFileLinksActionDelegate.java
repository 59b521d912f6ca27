/*
 * Lets the user attach external links to the first selected item that adapts to IShareable. A
 * first queued repository operation resolves the item's share and repository, then switches to the
 * display thread to open SelectLinkTypeDialog. Only when that dialog returns OK does okHandler
 * queue a second operation. That operation finds the project area, builds a linking cache, opens a
 * resource picker scoped by the chosen global configuration, and adds one external link per picked
 * resource. When the project area or a matching association is missing, the flow ends with an
 * information dialog instead of linking.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts;

import com.ibm.team.calm.foundation.client.linking.CALMLinkingCache;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.rcp.ui.linking.CALMResourcePickerDialog;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.gc.ContextUtilities;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.SelectLinkTypeDialog;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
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
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.FileLinkTypes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class AddFileLinksActionDelegate extends AbstractActionDelegate {

    public AddFileLinksActionDelegate() {
    	super();
    }
    
    @Override
	public void run(final Shell shell, final IWorkbenchPage page,
			IStructuredSelection selection) {
    	// Only the first selected element is ever linked, even when several are selected.
    	if (selection.isEmpty() || selection.getFirstElement() == null)
    		return;
		
		// Going through Adapters lets elements that are not IShareable themselves, but adapt to
		// it, still qualify; anything else ends the action silently.
		final IShareable shareable = (IShareable) Adapters.getAdapter(selection.getFirstElement(), IShareable.class);
		if (shareable == null) {
			return;
		}

	    // Resolving the share can need the repository, so this runs through the operation runner
	    // rather than on the UI thread.
	    getOperationRunner().enqueue(Messages.FileExternalLink_OPERATION_FETCHING_PROVIDERS, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor Tmonitor, IStatusCollector problems)
				throws TeamRepositoryException, OperationFailedException {

				// An unshared item has no share, so the action stops without any message.
				IShare share = shareable.getShare(Tmonitor);
				if (share == null) {
					return;
				}
				
				final ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(share.getSharingDescriptor().getRepositoryId());
				
				// open the link type selection dialog and get the link type to connect to
				shell.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
					     
					     // The full map of supported types feeds the dialog, and its keys are
					     // later passed to okHandler as the id set for the linking cache.
					     Map<String,FileLinkTypes.FileLinkTypeInfo> supportedLinkTypes = FileLinkTypes.getSupportedLinkTypes();
						 String dialogTitle = Messages.FileExternalLink_SELECTLINKTYPE_DLG_TITLE;
						 String dialogMessage = Messages.FileExternalLink_SELECTLINKTYPE_DLG_LABEL;
						 String dialogDescription = Messages.FileExternalLink_SELECTLINKTYPE_DLG_DESC;
						 SelectLinkTypeDialog dlg = new SelectLinkTypeDialog(page,
								 dialogTitle, dialogMessage, dialogDescription, 
								 supportedLinkTypes, 
								 repo);
					    // Cancel or close ends the whole flow, so nothing is queued and no link is
					    // added.
					    if (dlg.open() == Window.OK) {
					    	final String linkTypeId = dlg.getSelectedItemData();
					    	final String linkTypeLabel = dlg.getSelectedItemLabel();
								 
							// Stays null when the dialog has no global context selected.
							String gcContext = null;
							GcContextReference ref = dlg.getSelectedGlobalContext();
							if (ref != null) {
								gcContext = ref.getResourceURI().toString();
							}
							// The key set is copied into an array of exactly the map's size, so
							// every supported type id is passed on, not just the chosen one.
							okHandler(shell, page, shareable, linkTypeId, linkTypeLabel,
									gcContext, supportedLinkTypes.keySet().toArray(new String[supportedLinkTypes.size()]));
					    }
					}
				});
			}	    	
		});
    }

    /**
     * Second stage, run after the link-type dialog: it resolves the project area and picker
     * dialog, then writes the links through one change-properties operation.
     */
    private void okHandler(final Shell shell, final IWorkbenchPage page, 
    		final IShareable shareable, final String linkTypeId,
    		final String linkTypeLabel, final String gcContext, final String[] supportedLinkTypeIds) {
	    getOperationRunner().enqueue(Messages.FileExternalLink_OPERATION_FETCHING_PROVIDERS, new RepositoryOperation() {

	    	@Override
	    	public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
	    			throws TeamRepositoryException, OperationFailedException {
	    		
	    		// Work units: 5 for the share, 5 for the project area, 30 for the cache, 50 for
	    		// linking; the 10-unit project fetch only happens on the no-association path.
	    		SubMonitor progress = SubMonitor.convert(monitor, 100);
	    		final IShare share = shareable.getShare(progress.newChild(5));
	    		if (share == null) {
	    			return;
	    		}

	    		final ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(share.getSharingDescriptor().getRepositoryId());
	    		// The connection handle is cast to a workspace handle because project-area lookup
	    		// below is done by workspace.
	    		IWorkspaceHandle wHandle = (IWorkspaceHandle) share.getSharingDescriptor().getConnectionHandle();
	    		// A repository that cannot be found by id ends the operation with no message to
	    		// the user.
	    		if (repo == null) {
	    			return;
	    		}

	    		// get a project area to check Resource type information with
	    		final IProjectAreaHandle projectArea = ContextUtilities.getProjectArea(wHandle, repo, progress.newChild(5));
	    		// Dialogs must open on the display thread, hence asyncExec; the return stops this
	    		// background operation at once.
	    		if (projectArea ==  null) {
	    			// no project area could be found
	    			shell.getDisplay().asyncExec(new Runnable() {
	    				@Override
	    				public void run() {
	    					MessageDialog.openInformation(shell, Messages.FileExternalLink_ADDLINKTYPE_DLG_TITLE,
	    							Messages.FileExternalLink_NO_PROJECT_AREA);
	    				}
	    			});
	    			return;
	    		}
	    		// The cache is built for every supported link type id rather than only the
	    		// selected one.
	    		CALMLinkingCache calmLinkCache = CALMLinkingCache.cache(supportedLinkTypeIds, projectArea, progress.newChild(30));
	    		// Starts as the raw context so that, if UTF-8 encoding fails, the unencoded value
	    		// is used after logging; "a/b c" would otherwise become "a%2Fb+c".
	    		String encodedContext = gcContext;
	    		try {
	    			encodedContext = URLEncoder.encode(gcContext, "UTF-8");
	    		} catch (UnsupportedEncodingException e) {
	    			StatusUtil.log(this, e.getMessage(), e);
	    		}
	    		// Yields a query fragment such as "oslc_config.context=a%2Fb+c", which the picker
	    		// receives to scope its resource search.
	    		encodedContext =  new StringBuilder().append("oslc_config.context").append("=").append(encodedContext).toString();
	    		CALMResourcePickerDialog calmResourcePickerDialog = null;
	    		// Stays true unless the picker constructor throws IllegalArgumentException, which
	    		// is the only case read as a missing association.
	    		boolean associationExists = true;
	    		try {
	    			calmResourcePickerDialog = new CALMResourcePickerDialog(shell, page.getWorkbenchWindow(),
	    					linkTypeId, calmLinkCache, encodedContext);
	    		}
	    		catch(IllegalArgumentException e) {
	    			// the link type has no matching association in the project area
	    			associationExists = false;
	    			
	    		}
	    		if (!associationExists) {
	    			// The complete project area is fetched only to show its name in the message.
	    			final IProjectArea proj = (IProjectArea) repo.itemManager().fetchCompleteItem(projectArea,
	    					0, progress.newChild(10));
	    			shell.getDisplay().asyncExec(new Runnable() {
	    				@Override
	    				public void run() {
	    					// The project name and link type label are bound into the message in
	    					// that order.
	    					MessageDialog.openInformation(shell, Messages.FileExternalLink_ADDLINKTYPE_DLG_TITLE,
	    							NLS.bind(Messages.FileExternalLink_NO_MATCHING_CONTAINER,
	    									new String[] { proj.getName(), linkTypeLabel }));
	    				};
	    			});
	    			return;
	    		}
	    		// now we have a resource picker dialog to work with
	    		Collection<OSLCReference> selections = calmResourcePickerDialog.openAndGetResults();
	    		IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(null);
	    		// link the selected resources to the shareable
	    		for (OSLCReference selection : selections) {
	    			operation.addExternalLink(shareable, linkTypeId, selection.getResourceURI());
	    		}
	    		// All links are applied in a single run, which still happens when no resource was
	    		// picked.
	    		operation.run(progress.newChild(50));
	    	}

	    });
    }
}
