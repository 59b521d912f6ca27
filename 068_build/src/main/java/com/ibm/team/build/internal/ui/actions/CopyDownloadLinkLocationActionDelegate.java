package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.internal.ui.editors.result.download.CopyToClipboardAction;
import com.ibm.team.build.internal.ui.editors.result.download.DownloadContributionNode;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Implements IEditorActionDelegate for running a CopyToClipboardAction on the selected
 * download contribution node
 *
 */
public class CopyDownloadLinkLocationActionDelegate extends ActionDelegate implements IEditorActionDelegate {
	/**
	 * The current selection
	 */
	private IStructuredSelection fSelection;
	
	/**
	 * The selection is stored and the label refreshed only for structured selections. A null
	 * action skips the label update.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection)selection;
			if (action != null) {
				updateEnablement(action, fSelection);
			}
		}
	}
	
	/**
	 * Updates the text of the action to match the selected node
	 * @param action
	 * @param selection
	 */
	protected void updateEnablement(IAction action, IStructuredSelection selection) {
		// Only the menu text is set here, and the enabled state is not changed. The wording is the
		// link text for external artifacts and the file text otherwise.
		DownloadContributionNode node = getNode(selection);
		if (node != null) {
			action.setText(node.isExternalArtifact()
							? BuildUIActionMessages.CopyToClipboardAction_LinkMenuText
							: BuildUIActionMessages.CopyToClipboardAction_FileMenuText);
		}
	}
	
	/**
	 * Returns the DownloadContributionNode for the given structured selection
	 * @param selection
	 * @return DownloadContributionNode or null
	 */
	protected DownloadContributionNode getNode(IStructuredSelection selection) {
		// Only the first element counts, so a multi-selection is treated as its first node.
		Object element = selection.getFirstElement();
		if (element instanceof DownloadContributionNode) {
			return(DownloadContributionNode) element;
		}
		return null;
	}

	/**
	 * Sets the active IEditorPart
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// do nothing
	}

	/**
	 * runs the copy action based on the selection
	 */
	public void run(IAction action) {
		// This relies on selectionChanged having stored a structured selection beforehand.
		if (fSelection.getFirstElement() instanceof DownloadContributionNode) {
			DownloadContributionNode node = (DownloadContributionNode)fSelection.getFirstElement();
			runAction(new CopyToClipboardAction(node.getFileURL(), node.isExternalArtifact()));
		}
	}
	
	/**
	 * Runs the given action.
	 * 
	 * @param action The action to run
	 */
	protected void runAction(IAction action) {
		// Subclasses can replace this. The default runs the action directly on the calling thread.
		action.run();
	}

}
