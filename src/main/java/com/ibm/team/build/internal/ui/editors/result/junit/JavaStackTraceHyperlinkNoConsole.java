/*
 * Turns one stack-trace frame into a hyperlink, keeping the frame text without its leading " at "
 * and the region it covers. getLinkText cuts out the "Class.method(File.java:N)" token, and
 * getTypeName and getLineNumber each parse that token again to get a qualified class name and a
 * line number. fFileName is set only as a side effect of getTypeName, so getFileName returns null
 * until getTypeName has run.
 */
package com.ibm.team.build.internal.ui.editors.result.junit;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.hyperlink.AbstractJavaSourceHyperlink;

import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorSite;

public class JavaStackTraceHyperlinkNoConsole extends AbstractJavaSourceHyperlink {
    private final String  fLine;

    private final IRegion fRegion;

    private String        fFileName;

    public JavaStackTraceHyperlinkNoConsole(String line, IRegion region, IEditorSite editorSite) {
        super(editorSite);
        fLine = line;
        fRegion = region;
    }

    protected String getLinkText() {
        int position = fLine.indexOf(".java:"); //$NON-NLS-1$
        // Searching back from ".java:" for a space drops any text before the token; with no space
        // the token starts at 0, and it ends at the first ')' after ".java:".
        int prevSpace = fLine.lastIndexOf(' ', position);
        int nextParen = fLine.indexOf(')', position);
        return fLine.substring(prevSpace == -1 ? 0 : prevSpace + 1, nextParen + 1);
    }

    public String getHyperlinkText() {
        return fLine;
    }

    public String getTypeLabel() {
        return BuildResultEditorMessages.JavaStackTraceHyperlinkNoConsole_JAVA_STACK_TRACE_LABEL;
    }

    public IRegion getHyperlinkRegion() {
        return fRegion;
    }

    protected String getFileName() {
        return fFileName;

    }

    public String getTypeName() {
        String linkText = getLinkText();
        int firstParen = linkText.indexOf('(');
        int firstClosedParen = linkText.indexOf(')');
        // With no "(...)" part, no type is derived and fFileName keeps its previous value.
        if (firstParen < 0 || firstClosedParen <= firstParen)
            return null;

        // Determine the filename
        String fileNamePlusLineNumber = linkText.substring(firstParen + 1, firstClosedParen);
        int colon = fileNamePlusLineNumber.indexOf(":"); //$NON-NLS-1$
        if (colon >= 0)
            fileNamePlusLineNumber = fileNamePlusLineNumber.substring(0, colon);
        fFileName = fileNamePlusLineNumber;

        // Determine the package name
        String packageAndClassName = linkText.substring(0, firstParen);
        int lastDot = packageAndClassName.lastIndexOf('.');
        int nextToLastDot = -1;
        if (lastDot >= 0) {
            // For "com.foo.Bar.run" the second-to-last dot gives package "com.foo"; for "Bar.run"
            // it is forced to 0, so the package is empty.
            nextToLastDot = packageAndClassName.substring(0, lastDot).lastIndexOf('.');
            if (nextToLastDot == -1) {
                nextToLastDot = 0; // Only one dot found, so there is no package name
            }
        }
        String packageName = (nextToLastDot >= 0 ? packageAndClassName.substring(0, nextToLastDot) : packageAndClassName);

        // Build the resulting string
        String className = fileNamePlusLineNumber;
        int dotJava = className.indexOf(".java"); //$NON-NLS-1$
        if (dotJava >= 0)
            className = className.substring(0, dotJava);

        if (packageName.length() > 0)
            className = packageName + "." + className; //$NON-NLS-1$

        return className;
    }

    public int getLineNumber() {
        String linkText = getLinkText();
        // For "Bar.java:42)" the text after the last colon is "42)", trimmed to 42; an empty
        // number, as in "Bar.java:)", fails to parse, is logged and gives -1.
        int colon = linkText.lastIndexOf(':');
        if (colon >= 0) {
            String lineNumber = linkText.substring(colon + 1);
            int closeParen = lineNumber.indexOf(')');
            if (closeParen >= 0)
                lineNumber = lineNumber.substring(0, closeParen);
            try {
                return Integer.parseInt(lineNumber);
            } catch (NumberFormatException e) {
                BuildUIPlugin.log(e);
            }
        }

        // No line number
        return -1;
    }

}
