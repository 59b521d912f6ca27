/*
 * Shares selected local or remote resources by turning them into IShareable objects and opening a
 * FileSharingWizard for them. selectionChanged enables the action only when every element of a
 * structured selection is one of those two kinds and all share the same parent; run converts each
 * element, removes duplicates through a set and opens the wizard if at least one shareable
 * results.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.file;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;
import com.ibm.team.internal.filesystem.ui.wizards.sharing.files.FileSharingWizard;
import com.ibm.team.internal.filesystem.ui.wizards.sharing.files.FileSharingWizardInput;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShareFilesAction extends AbstractActionDelegate {

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Starts true, so an empty structured selection leaves the action enabled.
		boolean enable = true;
		if (selection instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection) selection;
			Object foundParent = null;

			for (Object object : ss.toList()) {
				// Stops once a parent mismatch on the previous element has disabled the action.
				if (!enable) {
					break;
				}
				Object thisParent = null;
				if (object instanceof IResource) {
					IResource thisFile = (IResource) object;
					thisParent = thisFile.getParent();
				} else if (object instanceof AbstractAdaptableRemoteResource) {
					AbstractAdaptableRemoteResource remoteParent = ((AbstractAdaptableRemoteResource) object).getParent();
					// For a remote resource the parent's location is compared; a remote resource
					// with no parent disables the action.
					thisParent = remoteParent == null ? null : remoteParent.getLocation();
				}

				// Elements of any other type also reach here with a null parent, so they disable
				// the action too.
				if (thisParent == null) {
					enable = false;
					break;
				} else if (foundParent == null) {
					foundParent = thisParent;
				} else if (!foundParent.equals(thisParent)) {
					enable = false;
				}
			}
		} else {
			// Selections that are not a StructuredSelection always disable the action.
			enable = false;
		}
		action.setEnabled(enable);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate#run(org.eclipse.swt.widgets.Shell, org.eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void run(Shell shell, IWorkbenchPage activePage, IStructuredSelection selection) {
		List selectionList = selection.toList();
		List<IShareable> files = new ArrayList<IShareable>(selectionList.size());
		for (Object thisSel : selectionList) {
			IShareable thisShareable = null;
			if (thisSel instanceof IResource) {
				// Local resources go through ShareablesUtil; elements of other types produce no
				// shareable and are skipped.
				thisShareable = ShareablesUtil.getShareableWithoutSandbox((IResource) thisSel);
			} else if (thisSel instanceof AbstractAdaptableRemoteResource) {
				AbstractAdaptableRemoteResource remoteResource = (AbstractAdaptableRemoteResource) thisSel;
				thisShareable = getShareablesWithoutSandbox(remoteResource);
			}
			if (thisShareable != null) {
				files.add(thisShareable);
			}
		}
		if (!files.isEmpty()) {
			// The HashSet drops elements that map to equal shareables; if every element was
			// skipped, no wizard opens.
			shareFiles(getContext(), new HashSet<IShareable>(files));
		}
	}

	/**
	 * Prefers the resource's IShareable adapter and creates a shareable only when there is none; a
	 * resource without a parent yields null even if an adapter exists.
	 */
	public IShareable getShareablesWithoutSandbox(AbstractAdaptableRemoteResource remoteResource) {
		IShareable shareable = (IShareable) remoteResource.getAdapter(IShareable.class);

		AbstractAdaptableRemoteResource parent = remoteResource.getParent();
		if (parent == null) {
			return null;
		}
		if (shareable == null) {
			shareable = remoteResource.createShareableToShare();
		}
		return shareable;
	}

	/**
	 * Static so a caller that already has a set of shareables can open the sharing wizard
	 * directly; the dialog is parented to the context's shell.
	 */
	public static void shareFiles(UIContext context, Set<IShareable> files) {
		try {
			FileSharingWizardInput input = new FileSharingWizardInput(files);
			FileSharingWizard shareWizard = new FileSharingWizard(input);
			WizardDialog dialog = new WizardDialog(context.getShell(), shareWizard);
			dialog.open();
		} catch (InvocationTargetException e) {
		}
	}

}
