package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

/**
 * Factory implementation that is responsible for creating
 * {@link UseWorkspaceParentFolderAspectEditor} instances.
 */
public class UseWorkspaceParentFolderAspectEditorFactory implements IProcessAspectEditorFactory {
	
	/* (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.IProcessAspectEditorFactory#createProcessAspectEditor(java.lang.String)
	 */
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		// Each call makes a new editor bound to the given aspect id. The editor writes that id
		// into its memento as "id".
		return new UseWorkspaceParentFolderAspectEditor(processAspectId);
	}
}
