/*
 * Finds a Java stack frame in one line of text and turns its location into a link. substitute
 * inserts an HTML anchor into an output buffer, while scan reports the link's offset and length.
 * Both run the same hooks: createMatcher, then createURI from the type and line groups, then
 * getLinkGroup for the span to link. Subclasses override these hooks to recognize other line
 * shapes, and a null URI or a link group of -1 leaves the line unlinked.
 */
package com.ibm.team.workitem.java.ide.ui.internal.editor.comments.java;

import com.ibm.team.foundation.rcp.core.text.ReferencePosition;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.ILineBasedSubstitutionScanner;
import com.ibm.team.workitem.java.ide.ui.internal.editor.comments.JavaElementHyperlinkHandler;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaStackTraceScanner extends ILineBasedSubstitutionScanner {

	protected static final String JAVA_IDENTIFIER = "[\\w\\p{Sc}]+";
	protected static final String JAVA_CLASS_NAME = "((" + JAVA_IDENTIFIER + "\\.)*" + JAVA_IDENTIFIER + ")";
	/**
	 * For "\tat a.b.C$D.run(C.java:42)", group 1 is "a.b.C$D", group 3 is "C.java:42" and group 4
	 * is "42".
	 */
	private static final Pattern STACK_TRACE_PATTERN = Pattern.compile("^\\s*at\\s+" + JAVA_CLASS_NAME + "\\." + JAVA_IDENTIFIER + "\\(([\\w\\p{Sc}]+\\.java:(\\S*))\\)");

	public boolean substitute(String inputLine, StringBuilder outputBuffer, int outputOffset) {
		// Matches the buffer text from outputOffset on rather than inputLine, so match offsets are
		// relative to outputOffset.
		String line= outputBuffer.substring(outputOffset, outputBuffer.length());
		Matcher matcher= createMatcher(line);
		if (matcher.find()) {
			URI uri= createURI(matcher);
			if (uri == null)
				return false;

			int linkGroup= getLinkGroup(matcher);
			if (linkGroup == -1)
				return false;
			int linkOffset= outputOffset + matcher.start(linkGroup);
			String insert= "<a href=\"" + uri.toString() + "\">";
			outputBuffer.insert(linkOffset, insert);

			// For a span from 10 to 19 with outputOffset 0 and a 20-character opening tag, "</a>"
			// goes at 10 + 20 + 9 = 39.
			int endOffset= linkOffset + insert.length() + matcher.end(linkGroup) - matcher.start(linkGroup);
			insert= "</a>";
			outputBuffer.insert(endOffset, insert);
			return true;
		}
		return false;
	}

	public ReferencePosition[] scan(String line) {
		Matcher matcher= createMatcher(line);
		if (matcher.find()) {
			URI uri= createURI(matcher);
			if (uri == null)
				return new ReferencePosition[0];

			int linkGroup= getLinkGroup(matcher);
			if (linkGroup == -1)
				return new ReferencePosition[0];

			int offset= matcher.start(linkGroup);
			int length= matcher.end(linkGroup) - matcher.start(linkGroup);
			return new ReferencePosition[] { new ReferencePosition(offset, length, uri, true) };
		}
		return new ReferencePosition[0];
	}

	protected Matcher createMatcher(String line) {
		Matcher matcher= STACK_TRACE_PATTERN.matcher(line);
		return matcher;
	}

	protected int getLinkGroup(Matcher matcher) {return 3;}
	protected int getTypeGroup(Matcher matcher) {return 1;}
	protected int getLineGroup(Matcher matcher) {return 4;}

	protected URI createURI(Matcher matcher) {
		int lineNumber= getLineNumber(matcher);
		String qualifiedTypeName= getTypeName(matcher);
		if (qualifiedTypeName != null) {
			return JavaElementHyperlinkHandler.createURI(qualifiedTypeName, lineNumber);
		}
		return null;
	}

	protected final String getTypeName(Matcher matcher) {
		int typeGroup= getTypeGroup(matcher);
		if (typeGroup == -1)
			return null;
		String typeName= matcher.group(typeGroup);
		// Drops any nested-class suffix: "a.b.C$D" yields "a.b.C".
		int index= typeName.indexOf('$');
		if (index != -1)
			typeName= typeName.substring(0, index);
		return typeName;
	}

	protected final int getLineNumber(Matcher matcher) {
		int lineGroup= getLineGroup(matcher);
		if (lineGroup == -1)
			return -1;
		try {
			// An empty or non-numeric line text, such as "" from "C.java:", falls back to -1.
			return Integer.parseInt(matcher.group(lineGroup));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
