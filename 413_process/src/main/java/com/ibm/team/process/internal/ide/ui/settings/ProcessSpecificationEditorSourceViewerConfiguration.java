/*
 * Adapts the shared viewer configuration to the process specification editor by supplying its tag
 * scanner and a completion processor bound to that editor. The base class caches the scanner after
 * first use and rebuilds the processor each time content assist is requested, disposing the
 * previous one.
 */
package com.ibm.team.process.internal.ide.ui.settings;

import com.ibm.team.process.internal.ide.ui.settings.assist.AbstractSourceEditorCompletionProcessor;
import com.ibm.team.process.internal.ide.ui.settings.assist.ProcessSpecificationEditorCompletionProcessor;
import com.ibm.team.process.internal.ide.ui.settings.text.AbstractProcessSourceTagScanner;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorTagScanner;

public class ProcessSpecificationEditorSourceViewerConfiguration extends AbstractProcessSourceViewerConfiguration {

    public ProcessSpecificationEditorSourceViewerConfiguration(ProcessSpecificationEditor editor) {
        super(editor);
    }

    protected AbstractSourceEditorCompletionProcessor createCompletionProcessor() {
        // The cast holds because the only constructor accepts a ProcessSpecificationEditor and
        // passes it up as fEditor.
        return new ProcessSpecificationEditorCompletionProcessor((ProcessSpecificationEditor) fEditor);
    }

    protected AbstractProcessSourceTagScanner createTagScanner() {
        return new ProcessSpecificationEditorTagScanner();
    }
}
