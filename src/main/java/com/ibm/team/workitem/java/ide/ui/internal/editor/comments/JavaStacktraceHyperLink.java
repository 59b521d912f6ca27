/*
 * Turns one line of a Java stack trace into a JDT stack trace hyperlink. The constructor first
 * finds or creates a Java stack trace console for the superclass. It then stores the line, adding
 * a placeholder line number if the line has none. Type resolution parses the type name from that
 * line and searches the whole workspace for it.
 */
package com.ibm.team.workitem.java.ide.ui.internal.editor.comments;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.core.search.TypeNameMatchRequestor;
import org.eclipse.jdt.internal.debug.ui.console.JavaStackTraceConsole;
import org.eclipse.jdt.internal.debug.ui.console.JavaStackTraceHyperlink;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.TextConsole;

/**
 * Hyperlink for the JDT Stacktrace links.
 */
@SuppressWarnings("restriction")
public final class JavaStacktraceHyperLink extends JavaStackTraceHyperlink {

	/**
	 * The stack trace line that all lookups parse, possibly with ":-1" inserted.
	 */
	private final String fLine;

	/**
	 * Returns the first registered text console of the Java stack trace type; only if none exists
	 * does it create one and register it with the console manager.
	 */
	private static TextConsole getStacktraceConsole() {
		final IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		IConsole[] consoles = manager.getConsoles();
		if (consoles != null) {
			for (IConsole console : consoles) {
				if (console instanceof TextConsole && "javaStackTraceConsole".equals(console.getType())) {
					return (TextConsole)console;
				}
			}
		}
		// We always need a console for the JDT hyperlink
		final TextConsole[] console= new TextConsole[1];
		// syncExec blocks until the runnable has run on the UI thread, so console[0] is set on
		// return; the one-element array carries the result out of the runnable.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				console[0]= new JavaStackTraceConsole();
				manager.addConsoles(new IConsole[] { console[0] });
			}
		});
		return console[0];
	}

	public JavaStacktraceHyperLink(String line) {
		super(getStacktraceConsole());
		Assert.isNotNull(line);
		// A line without a line number gets ":-1" inserted before the closing parenthesis.
		int i= line.indexOf(':');
		// A colon anywhere in the line counts as a line number. For example, "a.B.m(Unknown
		// Source)" becomes "a.B.m(Unknown Source:-1)", and a line with no ')' stays unchanged.
		if (i == -1) {
			int j= line.indexOf(')');
			if (j != -1) {
				line= line.substring(0, j) + ":-1" + line.substring(j);
			}
		}
		fLine= line;
	}

	protected String getLinkText() throws CoreException {
		return fLine;
	}

	/**
	 * @see org.eclipse.jdt.internal.debug.ui.console.JavaStackTraceHyperlink#getTypeName()
	 */
	public String getTypeName() throws CoreException {
		return super.getTypeName(fLine);
	}

	public IType resolveType() throws CoreException {
		return resolveType(getTypeName());
	}

	public IType resolveType(String typeName) throws CoreException {
		return findTypeInWorkspace(typeName);
	}

	/**
	 * Returns the type matching the given fully qualified name, or <code>null</code> if none
	 * could be found.
	 */
	private static IType findTypeInWorkspace(String typeName) throws CoreException {
		// Splits at the last dot: "a.b.C" gives qualification "a.b" and simple name "C"; with no
		// dot, null qualifications match the name in any package.
		int dot= typeName.lastIndexOf('.');
		char[][] qualifications;
		String simpleName;
		if (dot != -1) {
			qualifications= new char[][] { typeName.substring(0, dot).toCharArray() };
			simpleName= typeName.substring(dot + 1);
		} else {
			qualifications= null;
			simpleName= typeName;
		}
		char[][] typeNames= new char[][] { simpleName.toCharArray() };
		TypeNameMatchRequestor requestor= new TypeNameMatchRequestor() {
			public void acceptTypeNameMatch(TypeNameMatch match) {
				// Throwing stops the search at the first match and carries its type out to the
				// catch below.
				throw new ResultException(match.getType());
			}
		};
		try {
			// Waits until the search indexes are ready; a normal return means no type matched.
			new SearchEngine().searchAllTypeNames(qualifications, typeNames, SearchEngine.createWorkspaceScope(), requestor, IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, null);
		} catch (ResultException e) {
			return e.fType;
		}
		return null;
	}
}
