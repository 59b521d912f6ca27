/*
 * Maps a process aspect id to its editor: only the set-up-project aspect id is recognized and
 * yields a new SetupProjectAspectEditor on each call, while any other id throws
 * IllegalArgumentException with a message naming that id.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

import org.eclipse.osgi.util.NLS;

public class ProcessDefinitionsAspectEditorFactory implements IProcessAspectEditorFactory {
   
    public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
        if (processAspectId.equals("com.ibm.team.enterprise.process.server.setUpProject")) { //$NON-NLS-1$
            return new SetupProjectAspectEditor();
        } else {
            throw new IllegalArgumentException(NLS.bind(Messages.ProcessDefinitionsAspectEditorFactory_0, processAspectId));
        }
    }
}
