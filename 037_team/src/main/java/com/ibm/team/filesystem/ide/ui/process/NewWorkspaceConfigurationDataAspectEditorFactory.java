package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

/**
 * Factory for the Process editor configuration element editor of a new workspace configuration
 * data.
 */
public class NewWorkspaceConfigurationDataAspectEditorFactory implements IProcessAspectEditorFactory {

    /**
     * Returns a new editor for each call, bound to the given aspect id, which saveState writes
     * back as "id".
     */
    public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
      return new NewWorkspaceConfigurationDataAspectEditor(processAspectId);
    }

}
