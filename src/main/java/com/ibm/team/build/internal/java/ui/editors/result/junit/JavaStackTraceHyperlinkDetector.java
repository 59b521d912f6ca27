package com.ibm.team.build.internal.java.ui.editors.result.junit;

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
 * A link detector that looks for java stack trace lines in the text of a build result.
 * If it finds one it creates a link that opens the associated class at the
 * specific line number.
 */
public class JavaStackTraceHyperlinkDetector implements IHyperlinkDetector {

	IEditorSite fEditorSite;

	/**
	 * Constructor for JavaStackTraceHyperlinkDetector.
	 * @param editorSite
	 */
	public JavaStackTraceHyperlinkDetector(IEditorSite editorSite) {
		fEditorSite = editorSite;
	}

	/**
	 * Examines the line of text at the region, for a line that has a java syntax (e.g. at a.b.C.m(C.java:39)).
	 * If it does it creates a link on the full line.
	 * 
	 * @see org.eclipse.jface.text.hyperlink.IHyperlinkDetector#detectHyperlinks(ITextViewer,
	 *      IRegion, boolean)
	 */
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer,
			IRegion region, boolean canShowMultipleHyperlinks) {
		// A null return means there are no links.
		if (region == null)
			return null;
		try {
			IDocument document = textViewer.getDocument();

			int offset = region.getOffset();

			// Get information for a full line
			IRegion lineInformation = document.getLineInformation(document
					.getLineOfOffset(offset));
			int lineOffset = lineInformation.getOffset();
			String line = document.get(lineOffset, lineInformation.getLength());
			// matches() must fit the whole line: exactly one whitespace character, "at",
			// whitespace, and a line that ends in "(….java:digits)". For example "\tat
			// a.b.C.m(C.java:39)". \d* also accepts an empty number, as in "(C.java:)".
			String regex = "\\sat\\s.*\\(.*\\.java\\:\\d*\\)";//$NON-NLS-1$
			if (line.matches(regex))
			{
				// Construct a region that skips the leading whitespace and "at " prefix
				IRegion reg = new Region(lineOffset+4, lineInformation.getLength()-4);
				// The 4 is exact because the regex allows only one whitespace character before "at
				// ". The example line becomes "a.b.C.m(C.java:39)".
				line = line.substring(4);
				// create the link
				IHyperlink link = new JavaStackTraceHyperlinkNoConsole(line, reg, fEditorSite);
				return new IHyperlink[] {link};
			}			
		} catch (BadLocationException exception) {
			// A bad offset is only logged, and the method then returns null.
			BuildUIPlugin.log(exception);
		}

		return null;
	}
}
