/*
 * Opens an import wizard for CVS remote folders picked in the workbench. selectionChanged enables
 * the action only when every selected element is a remote folder, all share one repository and
 * matching tags, and that tag is absent, HEAD or a branch. run then copies the selection into an
 * array and opens the wizard with the first folder's tag and the delegate's context.
 */
package com.ibm.team.filesystem.ccvs.ui;

import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteFolder;
import org.eclipse.team.internal.ccvs.core.ICVSRepositoryLocation;
import org.eclipse.ui.IWorkbenchPage;

public class CVSImportAction extends AbstractActionDelegate {
	
	public void run(Shell shell, IWorkbenchPage window, IStructuredSelection selection) {
		ICVSRemoteFolder[] cvsResources = new ICVSRemoteFolder[selection.size()]; 
		int i = 0;
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			// The cast relies on selectionChanged having disabled the action for any element that
			// is not a remote folder.
			cvsResources[i++] = (ICVSRemoteFolder) iter.next();
		}
		ImportFromCVSWizard wizard = new ImportFromCVSWizard(cvsResources, getTag(cvsResources));
		wizard.setContext(getContext());
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		dialog.open();
	}

	/*
	 * Return the tag of the first resource, or null if there are none
	 */
	private CVSTag getTag(ICVSRemoteFolder[] cvsResources) {
		// An empty selection yields no tag, which the wizard receives as null.
		if (cvsResources.length == 0) return null;
		return cvsResources[0].getTag();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		if (selection instanceof IStructuredSelection) {
			Object[] elements = ((IStructuredSelection) selection).toArray();
			// null means the repo has not been set
			ICVSRepositoryLocation location = null;
			CVSTag tag = null;
			for (int i = 0; i < elements.length; i++) {
				Object object = elements[i];
				if (!(object instanceof ICVSRemoteFolder)) {
					action.setEnabled(false);
					return;
				}
				ICVSRemoteFolder remoteFolder = (ICVSRemoteFolder) object;
				// The first folder fixes the repository; every later folder must equal it.
				if (location == null) {
					location = remoteFolder.getRepository();
				} else if (!remoteFolder.getRepository().equals(location)) {
					// mixed repos
					action.setEnabled(false);
					return;
				}
				// While no tag has been seen, the next folder's tag is adopted without comparing
				// it.
				if (tag == null) {
					tag = remoteFolder.getTag();			
				} else if (!equal(tag, remoteFolder.getTag())) {
					// mixed tags
					action.setEnabled(false);
					return;
				}
			}
			// A null tag, from untagged folders or an empty selection, enables the action; a
			// version tag disables it.
			action.setEnabled(tag == null || tag.getType() == CVSTag.HEAD || tag.getType() == CVSTag.BRANCH);
		}
	}

	private boolean equal(CVSTag tag1, CVSTag tag2) {
		// This also covers both tags being null.
		if (tag1 == tag2) return true;
		// check for null in case no tag is assigned
		if (tag1 == null) {
			// A missing tag counts as HEAD, so an untagged folder matches a HEAD-tagged one.
			if (tag2.getType() == CVSTag.HEAD) return true;
			return false;
		} else if (tag2 == null) {
			if (tag1.getType() == CVSTag.HEAD) return true;
			return false;
		}
		return tag1.equals(tag2);
	}

}
