package com.ibm.team.filesystem.ui.editor;

import com.ibm.team.filesystem.client.IShareable;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Interface designed to allow for different types of 
 * creating editor inputs.
 * 
 *
 */
public interface ISandboxEditorInputSource {

	/**
	 * Create the editor tuple for opening the 
	 * shareable as an editor-input.
	 * 
	 * @param shell used to display menu or ui 
	 * for resolving the shareable
	 * @param workbenchPage page the editor
	 * will open in
	 * @param shareable represents container where
	 * the editor is opened in
	 * @return the EditorTuple or null if no
	 * editor tuple could be made
	 */
	EditorTuple createEditorInput(Shell shell,
			IWorkbenchPage workbenchPage, IShareable shareable);

}
