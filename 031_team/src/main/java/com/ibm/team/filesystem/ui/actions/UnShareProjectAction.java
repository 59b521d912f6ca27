/*
 * Disconnects selected workspace projects from their shares, as the handler behind a menu action.
 * run gathers the selected resources, may ask the user to confirm, then queues a background
 * operation that calls unshare. unshare sorts each root into either shares to remove or projects
 * to unmap, and asks about nested share roots first through promptDeleteNestedShareRoots. Only
 * after that does it run the unshare operation, refresh local changes and strip team metadata from
 * the projects left over. selectionChanged enables the action only when the selection is made up
 * wholly of projects.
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
import com.ibm.team.filesystem.rcp.core.internal.resources.ApoRepositoryProvider;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnUnShareUser;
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
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action to disconnect projects from their shares
 */
public class UnShareProjectAction extends AbstractActionDelegate {

	public UnShareProjectAction() {
		super();
	}

	@Override
	public void run(final Shell shell, IWorkbenchPage page,
			IStructuredSelection selection) {

		// Non-resource elements are dropped silently, so the list can be shorter than the
		// selection.
		final List<IResource> shareRoots = new ArrayList<IResource>(selection.size());
		for(Iterator it = selection.iterator(); it.hasNext(); ) {
			Object o = it.next();
			if(o instanceof IResource) {
				shareRoots.add((IResource)o);
			}
		}

		String message;
		if(shareRoots.size() > 1) {
			message = Messages.UnShareAction_2;
		} else {
			message = Messages.UnShareAction_1;
		}

		IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
		boolean prompt = store.getBoolean("pref_prompt_disconnect_project"); //$NON-NLS-1$
		boolean proceed = true;

		// The stored flag is written as the inverse of the toggle. Ticking the box saves false,
		// and later runs then skip this dialog and proceed.
		if(prompt) {
			MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(shell,
					Messages.UnShareAction_0, message,
					Messages.UnShareAction_3, false, null, null);
			// A return code of 0 is the OK button's id. Cancel or closing the dialog leaves
			// proceed false, and the stored preference is left unchanged.
			if(dialog.getReturnCode() != 0){
				proceed = false;
			} else {
				store.setValue("pref_prompt_disconnect_project", !dialog.getToggleState()); //$NON-NLS-1$
			}
		}

		if(proceed) {
			// The selection is read here on the UI thread, but the disconnect runs later in the
			// queued operation. That is why shareRoots and shell are final.
			getOperationRunner().enqueue(Messages.UnShareAction_DisconnectingProjects, new RepositoryOperation() {
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
					unshare(shareRoots, monitor, problems, shell);
				}
			});
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection)selection;
			for(Iterator it = sel.iterator(); it.hasNext(); ) {
				Object next = it.next();
				// A single non-project element disables the action and ends the check. An empty
				// selection passes the loop and is disabled by the isEmpty test.
				if(!(next instanceof IProject)) {
					action.setEnabled(false);
					return;
				}
			}
			action.setEnabled(!sel.isEmpty());
		}
	}

	/**
	 * Progress is split out of 100 units: 1 for fetching shares, 5 per allShares lookup, 80 for
	 * unsharing and 10 for refreshing. The rest is reset to one unit per resource to unmap.
	 */
	public static void unshare(List<IResource> shareRoots, IProgressMonitor monitor, IStatusCollector problems, Shell shell) throws FileSystemException, TeamRepositoryException {

		// Prepare a list of shares to unshare
		Map<IRelativeLocation, IShare> toUnshareList = new HashMap<IRelativeLocation, IShare>();
		List<IResource> toUnmapList = new ArrayList<IResource>();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		SubMonitor subProgress = progress.newChild(1).setWorkRemaining(shareRoots.size());
		for (IResource root : shareRoots) {
			IShareable shareable = (IShareable)root.getAdapter(IShareable.class);
			if (shareable != null) {
				IShare share = shareable.getShare(subProgress.newChild(1));
				IRelativeLocation localPath = shareable.getLocalPath();
				// A root whose share sits exactly at its own path is unshared directly. Otherwise
				// every share whose path starts with the root's path is unshared. For example, a
				// root at /a with shares at /a/x and /a/y yields both. A root with no shares under
				// it is unmapped instead.
				if (share != null && share.getPath().equals(localPath)) {
					// Keying by share path merges a share that several selected roots reach into
					// one entry.
					toUnshareList.put(share.getPath(), share);
				} else {
					IShare[] allShares = shareable.getSandbox().allShares(progress.newChild(5));
					boolean containsShares = false;
					for (IShare currentShare : allShares) {
						if (localPath.isPrefixOf(currentShare.getPath())) {
							containsShares = true;
							toUnshareList.put(currentShare.getPath(), currentShare);
						}
					}
					if (!containsShares) {
						toUnmapList.add(root);
					}
				}
			} else {
				// This container is not shared, so just unmap it
				toUnmapList.add(root);
			}
		}
		List<IShareable> shares = new ArrayList<IShareable>();
		for (IShare share : toUnshareList.values()) {
			shares.add(share.getShareable());
		}

		// A refusal here returns before anything is unshared or unmapped, so the whole disconnect
		// is cancelled.
		if (promptDeleteNestedShareRoots(shell, shares.toArray(new IShareable[shares.size()])) == false) {
			return;
		}

		// Unshare the shares
		IUnshareOperation unshareOp = IOperationFactory.instance.getUnshareOperation(new WarnUnShareUser(shell,
				Messages.UnLoadAction_UnShareOperationTitle, false), IRepositoryResolver.EXISTING_SHARED);
		unshareOp.requestUnshareShares(toUnshareList.values());
		unshareOp.run(progress.newChild(80));

		LocalChangeManager.getInstance().refreshChanges(toUnshareList.values().toArray(new IShare[toUnshareList.size()]),
				ILocalChangeManager.RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN, progress.newChild(10));

		// Remove team meta data from the project
		progress.setWorkRemaining(toUnmapList.size());
		for (IResource resource : toUnmapList) {
			try {
				if (resource instanceof IProject) {
					// Only projects are unmapped. A TeamException is reported to the collector and
					// the loop moves on to the next resource.
					ApoRepositoryProvider.unmap((IProject) resource, progress.newChild(1));
				}
			} catch (TeamException e) {
				problems.reportException(e);
			}
		}
	}

	/**
	 * Returns true without a dialog when there are no nested share roots. Otherwise it returns
	 * true only if the user answers Yes.
	 */
	public static boolean promptDeleteNestedShareRoots(final Shell shell, IShareable[] shares) throws FileSystemException {

		if (!CopyFileAreaUtil.hasNestedShareRoots(shares)) {
			return true;
		}

		// The TreeSet sorts the lines shown, which take the form "path (component)", and drops
		// duplicates.
		final Collection<String> allnested = new TreeSet<String>();
		for (IShareable share : shares) {
			for (IShare inner : CopyFileAreaUtil.getNestedShares(share)) {
				allnested.add(inner.getPath() + " (" + inner.getSharingDescriptor().getComponentName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		if (allnested.size() == 0) {
			return true;
		}

		// A one-element array carries the answer out of the Runnable, which cannot assign a local.
		// syncExec blocks until the dialog closes, so the value is set before it is returned.
		final boolean[] unshareAll = new boolean[1];
		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				String title = Messages.UnShareProjectAction_0;
				StringBuilder message = new StringBuilder(Messages.UnShareProjectAction_1);
				message.append("\n"); //$NON-NLS-1$
				for (String nested : allnested) {
					message.append("\n").append(nested); //$NON-NLS-1$
				}
				MessageDialogWithToggle dialog = MessageDialogWithToggle.open(MessageDialogWithToggle.QUESTION, shell, title, message.toString(),
						Messages.UnShareProjectAction_2, false, null, null, SWT.NONE);
				unshareAll[0] = dialog.getReturnCode() == IDialogConstants.YES_ID;
			}
		});

		return unshareAll[0];
	}
}
