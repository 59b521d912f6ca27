package com.ibm.team.build.internal.ui.editors.result.junit;

import com.ibm.team.build.internal.ui.BuildUIPlugin;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.ui.IEditorSite;

/**
 * Finds a link on the stack frame line that contains the requested region. Anywhere on a matching
 * line counts as on the link.
 */
public class JavaStackTraceHyperlinkDetector implements IHyperlinkDetector {

    IEditorSite fEditorSite;

    public JavaStackTraceHyperlinkDetector(IEditorSite editorSite) {
        fEditorSite = editorSite;
    }

    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
        if (region == null) {
            return null;
        }

        try {
            IDocument doc = textViewer.getDocument();
            /*
             * Get the line information. Text is considered on a link if it is
             * anywhere on a line which is of the form <code> at *(*.java:*)</code>
             */
            IRegion lineInfo = doc.getLineInformation(doc.getLineOfOffset(region.getOffset()));
            String line = doc.get(lineInfo.getOffset(), lineInfo.getLength());
            // matches() must cover the whole line: exactly one whitespace character, "at",
            // whitespace, and a trailing "(...java:digits)". A line indented by two spaces does
            // not match. The digits may be empty.
            if (line.matches("\\sat\\s.*\\(.*\\.java\\:\\d*\\)")) { //$NON-NLS-1$
                /*
                 * RePositioning the offset and length of the link by neglecting
                 * the prefix <code> at<space></code>
                 */
                IRegion stackTraceRegion = new Region(lineInfo.getOffset() + 4, lineInfo.getLength() - 4);
                /*
                 * After neglecting the prefix <code> at<space></code>
                 */
                line = line.substring(4);
                // The line and the region both skip the first 4 characters (whitespace, "at",
                // whitespace). For example, "\tat a.B.c(B.java:12)" becomes "a.B.c(B.java:12)".
                return new IHyperlink[] { new JavaStackTraceHyperlinkNoConsole(line, stackTraceRegion,fEditorSite) };
            } else {
                return null;
            }
        } catch (BadLocationException e) {
            // Offsets outside the document are logged and treated as no link.
            BuildUIPlugin.log(e);
            return null;
        }
    }

}
