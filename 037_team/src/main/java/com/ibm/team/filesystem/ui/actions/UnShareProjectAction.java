/*
 * Disconnects the selected resources from their repository shares. run keeps only the resources in
 * the selection and asks for confirmation unless the user turned that off. It then queues a
 * background operation that calls unshare, passing the shell so later dialogs have a parent.
 * unshare sorts each root into shares to remove, keyed by path, or projects that only need
 * unmapping. It asks once about nested share roots, then unshares, refreshes local change
 * tracking, and finally unmaps. Progress is budgeted as one unit for share lookups, five per
 * sandbox scan, 80 for the unshare, ten for the refresh and the rest for unmapping.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaUtil;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ListDetailsDialog;
import com.ibm.team.filesystem.rcp.core.internal.resources.ApoRepositoryProvider;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnUnShareUser;
import com.ibm.team.jface.labelProviders.BaseLabelProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IWorkbenchPage;

public class UnShareProjectAction extends AbstractActionDelegate {

    @Override
    public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Only IResource elements are kept; anything else in the selection is skipped.
        List<IResource> shareRoots = new ArrayList<IResource>(selection.size());
        for (Iterator<?> it = selection.iterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof IResource) {
                shareRoots.add((IResource)o);
            }
        }
            
        String message;
        // The plural prompt is used only when more than one resource was collected.
        if (shareRoots.size() > 1) {
            message = Messages.UnShareAction_2;
        } else {
            message = Messages.UnShareAction_1;
        }
        
        // Final reference captured by the anonymous operation queued below.
        final List<IResource> shareRootProjects = shareRoots;
        
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        boolean prompt = store.getBoolean("pref_prompt_disconnect_project"); //$NON-NLS-1$
        boolean proceed = true;
        if (prompt) {
            MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(shell, Messages.UnShareAction_0, message, Messages.UnShareAction_3, false, null, null);
            if (dialog.getReturnCode() != MessageDialog.OK) {
                proceed = false;
            } else {
                // The toggle means "don't ask again", so its negation is stored, and only when OK
                // was pressed; cancelling leaves the preference unchanged.
                store.setValue("pref_prompt_disconnect_project", !dialog.getToggleState()); //$NON-NLS-1$
            }
        }
        if (proceed) {
            getOperationRunner().enqueue(Messages.UnShareAction_DisconnectingProjects, new RepositoryOperation() {
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                    unshare(shareRootProjects, monitor, problems, shell);
                } 
            });
        }
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // Non-structured selections leave enablement as the superclass set it.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sel = (IStructuredSelection)selection;
            for (Iterator<?> it = sel.iterator(); it.hasNext();) {
                Object next = it.next();
                if (!(next instanceof IProject)){
                    action.setEnabled(false);
                }
            }
            action.setEnabled(!sel.isEmpty());
        }
    }

	/**
	 * Blocks on a UI-thread dialog through the shell's display, so callers should run it off the
	 * UI thread, as run does by queueing it. If the nested-share prompt is declined it returns
	 * before unsharing or unmapping anything.
	 */
	public static void unshare(List<IResource> shareRoots, IProgressMonitor monitor,
			IStatusCollector problems, final Shell shell)
			throws FileSystemException, TeamRepositoryException {
		// Keyed by share path, so a share found both directly and by a nested scan is unshared
		// only once.
		Map<IRelativeLocation, IShare> toUnshareList = new HashMap<IRelativeLocation, IShare>();
		List<IResource> toUnmapList = new ArrayList<IResource>();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// One progress unit, split into one tick per root for the share lookups.
		SubMonitor subProgress = progress.newChild(1).setWorkRemaining(shareRoots.size());
		for (IResource root : shareRoots) {
		    // With no IShareable adapter the resource is outside any sandbox, so it can only be
		    // unmapped.
		    IShareable shareable = (IShareable) root.getAdapter(IShareable.class);
		    if (shareable == null){
		        // Not shared - seed for unmap 
		        toUnmapList.add(root);
		        continue;
		    }
		    IShare share = shareable.getShare(subProgress.newChild(1));
		    IRelativeLocation localPath = shareable.getLocalPath();
		    // In this branch every share in the sandbox is scanned for paths under the root. For
		    // example, with root a/b and shares a/b/c and a/d, only a/b/c is queued.
		    if (share == null || !share.getPath().equals(localPath.segmentCount())){
		        // Check whether there are shares inside the resource being removed
		        IShare[] allShares = shareable.getSandbox().allShares(progress.newChild(5));
		        boolean containsShares = false;
		        for (IShare currentShare : allShares) {
		            if (localPath.isPrefixOf(currentShare.getPath())){
		                containsShares = true;
		                toUnshareList.put(currentShare.getPath(), currentShare);
		            }
		        }
		        // A root is unmapped only when the scan found nothing nested under it.
		        if (!containsShares){
		            // Not shared and no share is nested - seed for unmap
		        	toUnmapList.add(root);
		        }
		    } else {
                toUnshareList.put(share.getPath(), share);
		    }
		}
		
        List<IShareable> shares = new ArrayList<IShareable>();
        for (IShare share : toUnshareList.values()) {
        	shares.add(share.getShareable());
        }

        // Declining here ends the whole method, so no share is removed and no project is unmapped.
        if (!promptDeleteNestedShareRoots(shell, shares.toArray(new IShareable[shares.size()])))
        	return;
	
		IUnshareOperation unshareOp = IOperationFactory.instance.getUnshareOperation(new WarnUnShareUser(shell, Messages.UnLoadAction_UnShareOperationTitle, false), IRepositoryResolver.EXISTING_SHARED);
		unshareOp.requestUnshareShares(toUnshareList.values());
		unshareOp.run(progress.newChild(80));
		// Refreshes after the unshare, so local change tracking is recomputed for the removed
		// shares.
		LocalChangeManager.getInstance().refreshChanges(toUnshareList.values().toArray(new IShare[toUnshareList.size()]), ILocalChangeManager.RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN, progress.newChild(10));
		// The remaining work is reset to one tick per unmap candidate.
		progress.setWorkRemaining(toUnmapList.size());
		for (IResource resource : toUnmapList) {
		    try {
		        // Only projects can be unmapped; other resources in the list are skipped.
		        if (resource instanceof IProject) {
					ApoRepositoryProvider.unmap((IProject) resource, progress.newChild(1));
				}
		    } catch (TeamException e) {
		        problems.reportException(e);
		    } 
		}
	}

	/**
	 * Returns true without prompting when there are no nested roots. Otherwise the answer comes
	 * from a Yes/No dialog run synchronously on the display thread.
	 */
	public static boolean promptDeleteNestedShareRoots (final Shell shell, IShareable[] shares) throws FileSystemException {
		// No nested inner shares
		if (!CopyFileAreaUtil.hasNestedShareRoots(shares))
			return true;
	
		// Get the list of inner shares for the user to decide on
		Collection<String> allnested = new TreeSet<String>();
		// Entries are formatted as "path (component)" into a TreeSet, so the list is sorted and
		// free of duplicates.
		for (IShareable share : shares) {
			Collection<IShare> nested = CopyFileAreaUtil.getNestedShares(share);
			for (IShare inner : nested)
				allnested.add(inner.getPath() + " (" + inner.getSharingDescriptor().getComponentName() +")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (allnested.size() == 0)
			return true;
	
		// Prompt only once on the UI thread
		final boolean[] unshareAll = new boolean[1];
		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				//  Figure Text. Both yes/no or all or none.
				String dialogText = NLS.bind(Messages.UnloadAction_NestedChildrenText,
											 (allnested.size() == 2) ? Messages.UnloadAction_NestedChildrenBoth
													                 : Messages.UnloadAction_NestedChildrenAll + " " + allnested.size());//$NON-NLS-1$
				ListDetailsDialog dialog = new ListDetailsDialog(shell,
						Messages.UnloadAction_NestedChildrenTitle,
						dialogText,
						1,
						DetailsDialog.ButtonBar.YesNoDetails,
						allnested);
				// Defaults to No, so pressing Enter does not unshare the nested roots.
				dialog.setDefaultButtonId(IDialogConstants.NO_ID);
				dialog.setLabelProvider(new BaseLabelProvider() {
					@Override
					public void updateLabel(ViewerLabel label, Object element) {
						// Elements are the preformatted strings built above.
						label.setText(element.toString());
					}
				});
				// Only an explicit Yes returns true; No or closing the dialog returns false.
				unshareAll[0] = (IDialogConstants.YES_ID == dialog.open());
			}});
		return unshareAll[0];
	}

}
