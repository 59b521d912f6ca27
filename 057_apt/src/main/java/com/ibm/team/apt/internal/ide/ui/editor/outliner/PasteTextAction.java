/*
 * Toolbar action that shows the workbench's shared paste icons and, when run, hands the paste to
 * the plan item outline viewer it was created for.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class PasteTextAction extends Action {

	private final PlanItemOutlineViewer fViewer;

	public PasteTextAction(PlanItemOutlineViewer viewer) {
		super();
		
		fViewer= viewer;
		setText(Messages.PasteTextAction_LABEL);
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
		setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));

	}
	
	@Override
	public void run() {
		fViewer.pasteText();
	}
}
