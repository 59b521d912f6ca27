/*
 * Adapts the shared viewer configuration to the process customization editor by supplying its tag
 * scanner and a completion processor bound to that editor. The base class caches the scanner after
 * first use and rebuilds the processor each time content assist is requested, disposing the
 * previous one.
 */
package com.ibm.team.process.internal.ide.ui.settings;

import com.ibm.team.process.internal.ide.ui.settings.assist.AbstractSourceEditorCompletionProcessor;
import com.ibm.team.process.internal.ide.ui.settings.assist.ProcessCustomizationEditorCompletionProcessor;
import com.ibm.team.process.internal.ide.ui.settings.text.AbstractProcessSourceTagScanner;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationEditorTagScanner;

public class ProcessCustomizationEditorSourceViewerConfiguration extends AbstractProcessSourceViewerConfiguration {

    public ProcessCustomizationEditorSourceViewerConfiguration(ProcessCustomizationEditor editor) {
        super(editor);
    }

    protected AbstractSourceEditorCompletionProcessor createCompletionProcessor() {
        // fEditor is the editor passed to the constructor.
        return new ProcessCustomizationEditorCompletionProcessor(fEditor);
    }

    protected AbstractProcessSourceTagScanner createTagScanner() {
        return new ProcessCustomizationEditorTagScanner();
    }
}
