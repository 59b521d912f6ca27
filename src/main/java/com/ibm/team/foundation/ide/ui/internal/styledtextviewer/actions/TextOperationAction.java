/*
 * Runs one fixed text operation on the source viewer that StyledEditingAction resolves, and
 * enables itself only while that viewer's operation target says it can do the operation. Both run
 * and update look the viewer up anew on each call, so they follow whichever viewer is active at
 * that moment.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Runs a text operation (an {@link ITextOperationTarget} operation code, such as
 * <code>ITextOperationTarget.COPY</code>) on the viewer of a {@link StyledEditingAction}.
 */
public class TextOperationAction extends StyledEditingAction {

	/**
	 * The operation code given to canDoOperation and doOperation; each constructor sets it once.
	 */
	private final int fOperationCode;

	public TextOperationAction(String text, String commandId, ImageDescriptor image, int operationCode) {
		super(text, commandId, image);
		fOperationCode = operationCode;
	}

	public TextOperationAction(String text, String commandId, ImageDescriptor image, IWorkbenchPart part, int operationCode) {
		super(text, commandId, image, part);
		fOperationCode = operationCode;
	}

	public TextOperationAction(String text, String commandId, ImageDescriptor image, ISourceViewer sourceViewer, int operationCode) {
		super(text, commandId, image, sourceViewer);
		fOperationCode = operationCode;
	}

	public int getOperationCode() {
		return fOperationCode;
	}

	@Override
	public void run() {
		ISourceViewer viewer = getSourceViewer();
		if (viewer == null) {
			return;
		}
		ITextOperationTarget target = viewer.getTextOperationTarget();
		// run checks canDoOperation again instead of trusting the enabled state, since the action
		// may run without a fresh update; a null target or a refused operation is ignored.
		if (target != null && target.canDoOperation(fOperationCode)) {
			target.doOperation(fOperationCode);
		}
	}

	/**
	 * Enables the action when the viewer can do the operation now.
	 */
	@Override
	public void update() {
		ISourceViewer viewer = getSourceViewer();
		ITextOperationTarget target = viewer == null ? null : viewer.getTextOperationTarget();
		setEnabled(target != null && target.canDoOperation(fOperationCode));
	}
}
