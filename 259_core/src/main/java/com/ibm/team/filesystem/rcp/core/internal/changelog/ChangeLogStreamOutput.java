/*
 * Writes change-log lines to a PrintStream, prefixing two spaces per indent level; an indent set
 * by setIndent applies only to the next writeLine, which resets it to zero.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import java.io.PrintStream;

public class ChangeLogStreamOutput implements IChangeLogOutput {

	final PrintStream out;
	int indent = 0;

	public ChangeLogStreamOutput(PrintStream out) { 
		this.out = out;
	}
	
	public void setIndent(int ct) {
		this.indent = ct;
	}
	
	public void writeLine(String s) {
		for (int i=0; i < indent; ++i) out.print("  ");
		indent = 0;
		out.print(s);
		out.println();
	}

}
