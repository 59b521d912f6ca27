/*
 * Action that asks the plan item outline viewer to cut its text, using the workbench's shared cut
 * icons for the enabled and disabled states.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Action to cut text in the plan item outline viewer.
 */
public class CutTextAction extends Action {

	private final PlanItemOutlineViewer fViewer;
	
	public CutTextAction(PlanItemOutlineViewer viewer) {
		fViewer= viewer;
		
		setText(Messages.CutTextAction_LABEL);
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
		setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT_DISABLED));		
	}
	
	@Override
	public void run() {
		// Enablement is not handled here, and run always calls the viewer's cutText.
		fViewer.cutText();
	}	
	
}
