/*
 * Plugs the state editor's own completion processor and tag scanner into the shared source viewer
 * configuration through the base class's two factory methods. The processor factory casts fEditor
 * back to ProcessStateEditor, relying on the constructor accepting only that type.
 */
package com.ibm.team.process.internal.ide.ui.settings;

import com.ibm.team.process.internal.ide.ui.settings.assist.AbstractSourceEditorCompletionProcessor;
import com.ibm.team.process.internal.ide.ui.settings.assist.ProcessStateEditorCompletionProcessor;
import com.ibm.team.process.internal.ide.ui.settings.text.AbstractProcessSourceTagScanner;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessStateEditorTagScanner;

/**
 * Configuration for the process state editor source viewer.
 *
 */
public class ProcessStateEditorSourceViewerConfiguration extends AbstractProcessSourceViewerConfiguration {

	public ProcessStateEditorSourceViewerConfiguration(ProcessStateEditor editor) {
		super(editor);
	}
	
	protected AbstractSourceEditorCompletionProcessor createCompletionProcessor() {
		return new ProcessStateEditorCompletionProcessor((ProcessStateEditor) fEditor);
	}
	
	protected AbstractProcessSourceTagScanner createTagScanner() {
		return new ProcessStateEditorTagScanner();
	}
}
