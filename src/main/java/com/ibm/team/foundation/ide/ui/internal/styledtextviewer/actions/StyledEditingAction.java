package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditorExtension2;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * An action that edits the text of a source viewer: a given viewer, or else the active
 * viewer of the {@link SourceViewerPane} of a workbench part (the given part, or else the
 * active part of the workbench).
 */
public abstract class StyledEditingAction extends Action implements IUpdate {

	private final IWorkbenchPart fPart;
	private final ISourceViewer fSourceViewer;

	public StyledEditingAction(String text, String commandId, ImageDescriptor image) {
		this(text, commandId, image, null, null);
	}

	public StyledEditingAction(String text, String commandId, ImageDescriptor image, IWorkbenchPart part) {
		this(text, commandId, image, part, null);
	}

	public StyledEditingAction(String text, String commandId, ImageDescriptor image, ISourceViewer sourceViewer) {
		this(text, commandId, image, null, sourceViewer);
	}

	private StyledEditingAction(String text, String commandId, ImageDescriptor image, IWorkbenchPart part, ISourceViewer sourceViewer) {
		super(text);
		fPart = part;
		fSourceViewer = sourceViewer;
		if (commandId != null) {
			setActionDefinitionId(commandId);
		}
		if (image != null) {
			setImageDescriptor(image);
		}
	}

	/**
	 * Sets the help context of this action.
	 */
	public void setHelpContextId(String contextId) {
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(this, contextId);
		}
	}

	/**
	 * @return the given part, else the active part of the workbench, or <code>null</code>
	 */
	protected IWorkbenchPart getPart() {
		if (fPart != null) {
			return fPart;
		}
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}
		IWorkbenchPage page = window.getActivePage();
		return page == null ? null : page.getActivePart();
	}

	/**
	 * @return the viewer to work on, or <code>null</code> if there is none
	 */
	protected ISourceViewer getSourceViewer() {
		if (fSourceViewer != null) {
			return fSourceViewer;
		}
		IWorkbenchPart part = getPart();
		if (part == null) {
			return null;
		}
		SourceViewerPane pane = (SourceViewerPane) part.getAdapter(SourceViewerPane.class);
		if (pane == null) {
			return null;
		}
		ISourceViewer viewer = pane.getActiveSourceViewer();
		return viewer != null ? viewer : pane.getLastActiveSourceViewer();
	}

	/**
	 * @return whether there is a viewer to work on and it may be edited
	 */
	protected boolean canModifyViewer() {
		ISourceViewer viewer = getSourceViewer();
		return viewer != null && viewer.isEditable();
	}

	/**
	 * Makes sure that the input of the part may be changed (an editor may ask to check out
	 * a read-only file first).
	 *
	 * @return whether the input may be changed
	 */
	protected boolean validatePartInputState() {
		IWorkbenchPart part = getPart();
		if (part instanceof ITextEditorExtension2) {
			return ((ITextEditorExtension2) part).validateEditorInputState();
		}
		if (part instanceof IEditorPart) {
			IEditorPart editor = (IEditorPart) part;
			ITextEditorExtension2 extension = (ITextEditorExtension2) editor.getAdapter(ITextEditorExtension2.class);
			if (extension != null) {
				return extension.validateEditorInputState();
			}
		}
		return true;
	}

	/**
	 * Enables the action when there is a viewer to work on.
	 */
	public void update() {
		setEnabled(getSourceViewer() != null);
	}
}
