package com.ibm.team.build.internal.java.ui.editors.result.junit;

import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.IEditorSite;

/**
 * The configuration for the stack trace SourceViewer.
 * The main function is to add the link detector.
 */
public class JavaStackTraceConfiguration extends SourceViewerConfiguration {

	private IEditorSite fEditorSite;
	
	/**
	 * Constructor for JavaStackTraceConfiguration.
	 * @param editorSite
	 */
	public JavaStackTraceConfiguration(IEditorSite editorSite) {
		fEditorSite=editorSite;
	}
	

	/**
	 * Provides the link detector which looks for java file and line number to link
	 * to for the source.
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getHyperlinkDetectors(ISourceViewer)
	 */
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		// A new detector is built on each call, bound to the editor site so a link can open an
		// editor.
		return new IHyperlinkDetector[] { new JavaStackTraceHyperlinkDetector(fEditorSite) };
	}

	/**
	 * Links cannot be selected using control key. Clicking opens the links.
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getHyperlinkStateMask(ISourceViewer)
	 */
	public int getHyperlinkStateMask(ISourceViewer sourceViewer) {
		// A mask of 0 means a plain click activates a link.
		return 0;
	}
}
