/*
 * Opens the file behind a selected download node, either as a URL or as repository content. The
 * workbench passes the selection to selectionChanged, which caches it and enables the action based
 * on the first node. setActivePart supplies the site that run later uses to build the opening
 * action.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.internal.ui.editors.result.download.DownloadContributionNode;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class OpenDownloadActionDelegate extends ActionDelegate implements IObjectActionDelegate {

	private IStructuredSelection fSelection;
	private IWorkbenchPart fTargetPart;

	public OpenDownloadActionDelegate() {
		super();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) selection;
			// Enablement is updated only for a single-item selection. For other sizes the cached
			// selection still changes, but the enabled state stays as it was.
			if (fSelection.size() == 1) {
				if (action != null) {
					updateEnablement(action, fSelection);
				}
			}
		}
	}
	
	protected void updateEnablement(IAction action, IStructuredSelection selection) {
        DownloadContributionNode node = getNode(selection);
        if (node != null) {
            // External artifacts are always openable. Other nodes also need extended contribution
            // data, which run passes as the content to open.
            boolean enable = node.isExternalArtifact();
            enable |= (node.getContribution().getExtendedContributionData() != null);
            action.setEnabled(enable);
        }
	}
	
	protected DownloadContributionNode getNode(IStructuredSelection selection) {
        Object o = selection.getFirstElement();
        if (o instanceof DownloadContributionNode) {
            final DownloadContributionNode node = (DownloadContributionNode) o;
            return node;
        }
        return null;
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fTargetPart = targetPart;
	}

	@Override
	public void run(final IAction action) {
		if (fSelection.getFirstElement() instanceof DownloadContributionNode) {
			IAction openAction = null;
			final DownloadContributionNode node = (DownloadContributionNode) fSelection.getFirstElement();
			if (node.isExternalArtifact()) {
				// The false flag is passed to URLHelper as openInBrowser.
				openAction = new OpenURLAction(node.getFileURL(), fTargetPart.getSite(), false);
			} else {
				openAction = new OpenRepositoryFileAction(fTargetPart.getSite(), node.getRepository(), node.getFileName(), 
						node.getContribution().getExtendedContributionData());
			}
			runAction(openAction);
		}
	}
	
	/**
	 * Protected so a subclass can replace how the built action is executed.
	 */
	protected void runAction(IAction action) {
		action.run();
	}

}
