/*
 * Writes change log lines to a PrintStream and can prefix each one with two spaces for every
 * indent level set through setIndent.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import java.io.PrintStream;

public class ChangeLogStreamOutput implements IChangeLogOutput {

    private final PrintStream out;
    private boolean           shouldIndent = true;
    private int               indent       = 0;

    public ChangeLogStreamOutput(PrintStream out) {
        this(out, true);
    }

    public ChangeLogStreamOutput(PrintStream out, boolean shouldIndent) {
        this.out = out;
        this.shouldIndent = shouldIndent;
    }

    @Override
    public void setIndent(int ct) {
        this.indent = ct;
    }

    @Override
    public void writeLine(String s) {

        if (shouldIndent) {
            for (int i = 0; i < indent; i++) {
                out.print("  ");
            }
        }
        // The indent resets after every line, so setIndent affects only the next writeLine. For
        // example, setIndent(3) followed by two writes puts six spaces before the first line and
        // none before the second. The reset also happens when indenting is turned off.
        indent = 0;
        out.print(s);
        out.println();
    }

}
