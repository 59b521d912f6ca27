/*
 * Maps a process aspect id to the editor that configures it: of the four deliver-precondition ids
 * recognised, three get a GenericComponentScopeAspectEditor and the test-run one gets a
 * RequireTestRunAspectEditor.
 */
package com.ibm.team.filesystem.internal.ide.java.ui.deliver.editors;

import com.ibm.team.filesystem.ide.ui.process.GenericComponentScopeAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

import org.eclipse.osgi.util.NLS;

public class ProcessDefinitionsAspectEditorFactory implements
        IProcessAspectEditorFactory {

    /**
     * Compares the id against each literal in turn, so a null id throws NullPointerException at
     * the first equals call. Any id not listed falls through to an IllegalArgumentException whose
     * text is the bundled message with the id bound into its first placeholder.
     */
    public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
        if (processAspectId.equals("com.ibm.team.process.deliver.prohibitUnusedImports")) //$NON-NLS-1$
            return new GenericComponentScopeAspectEditor();
        else if (processAspectId.equals("com.ibm.team.process.deliver.prohibitCompilationErrors")) //$NON-NLS-1$
            return new GenericComponentScopeAspectEditor();
        else if (processAspectId.equals("com.ibm.team.process.deliver.prohibitNonexternalizedStrings")) //$NON-NLS-1$
            return new GenericComponentScopeAspectEditor();
        else if (processAspectId.equals("com.ibm.team.process.deliver.requireTestRun")) //$NON-NLS-1$
            return new RequireTestRunAspectEditor();
        else
            throw new IllegalArgumentException(NLS
                    .bind(
                            Messages.ProcessDefinitionsAspectEditorFactory_0,
                            processAspectId));
    }

}
