/*
 * Runs on the display thread to open a compare editor between a local shareable and an earlier
 * file state, then tells an optional listener about the new input and editor.
 * OpenShareableInCompareOperation creates it once the repository work is done, so it only builds
 * the editor input and chooses which editor receives it.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ide.ui.internal.compare.DelegatingSaveableCompareEditorInput;
import com.ibm.team.internal.filesystem.ui.util.EditorUtils;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPage;

class OpenShareableInCompareEditorRunnable implements Runnable {
	final OpenShareableInCompareOperation operation;
	private final UIContext context;
	private final IShareable finalShareable;	
	private final FileState before;
	private final String customRightLabel;
	private final IReusableEditor editor;
	private final ICompareEditorListener listener;

	OpenShareableInCompareEditorRunnable(OpenShareableInCompareOperation o, UIContext context, IShareable finalShareable, FileState before, String customRightLabel, IReusableEditor editor, ICompareEditorListener listener) {
		this.operation = o;
		this.context = context;
		this.finalShareable = finalShareable;
		this.before = before;
		this.customRightLabel = customRightLabel;
		this.editor = editor;
		this.listener = listener;
	}

	@Override
	public void run() {
		IWorkbenchPage page = context.getPage();
		// finalShareable may be null when the local resource could not be opened, and the custom
		// label then names the right side.
		CompareEditorInput editorInput = DelegatingSaveableCompareEditorInput.createInput(page, finalShareable, before, customRightLabel, false);
		
		// open editor
		if (editor != null) {
			IEditorReference editorReference = EditorUtils.getEditorReference(editor, page);
			// The given editor is reused only if it is still open on this page and is neither
			// dirty nor pinned; otherwise a new compare editor is opened so unsaved or pinned
			// content is not replaced.
			if (editorReference == null || editorReference.isDirty() || editorReference.isPinned()) {
				OpenInCompareAction.openCompareEditor(editorInput, page);
			} else {
				OpenInCompareAction.openCompareEditor(editorInput, page, editor);
			}
		} else {
			OpenInCompareAction.openCompareEditor(editorInput, page);
		}
		
		// notify listener
		if (listener != null) {
			listener.created(editorInput);
			// The listener gets the input first, then the editor the page finds for that input,
			// cast to IReusableEditor.
			IReusableEditor newEditor = (IReusableEditor) page.findEditor(editorInput);
			listener.setEditor(newEditor);
		}
	}

}
