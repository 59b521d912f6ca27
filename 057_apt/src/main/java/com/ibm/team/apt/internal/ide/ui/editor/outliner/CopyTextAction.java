/*
 * Action that asks the plan item outline viewer to copy its text, using the workbench's shared
 * copy icons for the enabled and disabled states.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Action to copy text in the plan item outline viewer.
 */
public class CopyTextAction extends Action {

	private final PlanItemOutlineViewer fViewer;
	
	public CopyTextAction(PlanItemOutlineViewer viewer) {
		fViewer= viewer;
		
		setText(Messages.CopyTextAction_LABEL);
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
	}
	
	@Override
	public void run() {
		// Enablement is not handled here, and run always calls the viewer's copyText.
		fViewer.copyText();
	}	
	
}
