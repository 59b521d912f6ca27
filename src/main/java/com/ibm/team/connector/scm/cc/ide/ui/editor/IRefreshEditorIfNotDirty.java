package com.ibm.team.connector.scm.cc.ide.ui.editor;

/**
 * Lets hyperlink listeners request a full refresh that is skipped while there are unsaved edits.
 */
public interface IRefreshEditorIfNotDirty {
	/**
	 * Refresh the entire editor if the editor is not dirty.
	 */
	public void refreshEditorIfNotDirty();
}
