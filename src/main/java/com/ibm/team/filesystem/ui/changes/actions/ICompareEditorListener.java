package com.ibm.team.filesystem.ui.changes.actions;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.ui.IReusableEditor;

/**
 * Listens to events that occur during a capability which uses compare editors.
 */
public interface ICompareEditorListener {
	
	/**
	 * Invoked after a compare editor input is created.
	 * @param cei the created compare editor input
	 */
	public void created(CompareEditorInput cei);
	
	/**
	 * Invoked when editor open on a compare input completes
	 * @param reusableEditor the editor showing the compare input
	 */
	public void setEditor(IReusableEditor reusableEditor);

}
