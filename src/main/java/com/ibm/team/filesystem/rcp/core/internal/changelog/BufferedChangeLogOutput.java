/*
 * Collects written lines in memory, each prefixed by two spaces per indent level, for retrieval as
 * one string.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

public class BufferedChangeLogOutput implements IChangeLogOutput {
	int indent = 0;
	StringBuffer buf = new StringBuffer();
	private static final String NL = System.getProperty("line.separator"); //$NON-NLS-1$

	public void setIndent(int count) {
		indent = count;
	}

	public void writeLine(String text) {
		for (int i = 0; i < indent; i++) {
			buf.append("  "); //$NON-NLS-1$
		}
		// Indent applies to one line only, so callers set it before each write.
		indent = 0;
		buf.append(text);
		buf.append(NL);
	}
	
	public String getOutput() {
		return buf.toString();
	}
}
