/*
 * Lets a context menu entry preview the files of a selected build subset. run takes the first
 * selected element and, if it is a subset, builds a preview action for that subset's working copy
 * and runs it at once. The preview action shows the build subset files view using the subset's
 * origin as the repository, and it logs any exception instead of throwing it.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.subset.views.BuildSubsetFilesView;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class PreviewSubsetAction extends ActionDelegate implements IObjectActionDelegate {

	private IStructuredSelection fSelection;

	private IWorkbenchPart fTargetPart;

	private Action getPreviewSubsetAction(final ISubset subset) {
		return new Action(Messages.BuildableSubsetEditor_ACTION_PREVIEW) {
			public void run() {
				try {
					// The origin is cast to a team repository, so the subset must carry its
					// repository connection as its origin.
					BuildSubsetFilesView.displayBuildSubsetFilesView(subset, (ITeamRepository) subset.getOrigin(), true, false, null);
				} catch (Exception e) {
					Activator.getDefault().logError(e);
				}
			}

			public ImageDescriptor getImageDescriptor() {
				return Activator.getImageDescriptor("icons/elcl16/preview.gif"); //$NON-NLS-1$
			}

		};
	}


	public void run(IAction action) {
		if (fSelection.getFirstElement() instanceof ISubset) {
			ISubset subset = (ISubset) fSelection.getFirstElement();
			getPreviewSubsetAction((ISubset) subset.getWorkingCopy()).run();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// A selection that is not structured is ignored and the previous one is kept, so run still
		// sees the last structured selection.
		if (selection instanceof IStructuredSelection){
			fSelection = (IStructuredSelection) selection;
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fTargetPart = targetPart;
	}

}
