/*
 * Configures a source viewer so that Java stack-trace lines become hyperlinks: every request for
 * detectors returns one new JavaStackTraceHyperlinkDetector bound to the editor site given at
 * construction.
 */
package com.ibm.team.build.internal.ui.editors.result.junit;

import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.IEditorSite;

public class JavaStackTraceConfiguration extends SourceViewerConfiguration {

    private IEditorSite fEditorSite;
    
    public JavaStackTraceConfiguration(IEditorSite editorSite) {
        fEditorSite = editorSite;
    }
    
    public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
        return new IHyperlinkDetector[] {new JavaStackTraceHyperlinkDetector(fEditorSite)};
    }

    public int getHyperlinkStateMask(ISourceViewer sourceViewer) {
        // A mask of zero means no modifier key has to be held to activate these links.
        return 0;
    }

}
