/*
 * Extends IndentingPrintStream so each line written through println is cut to a fixed total
 * length, with the indent counted in that length.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.util;

import java.io.OutputStream;

/**
 * A variant of IndentingPrintStream that truncates lines longer than a fixed size
 */

public class ChoppingIndentingPrintStream extends IndentingPrintStream {
    /**
     * The maximum total characters per line, counting the indent and the three-dot marker.
     */
    private int chopSize;
    
    public ChoppingIndentingPrintStream(OutputStream s, int chopSize) { 
        super(s); 
        this.chopSize = chopSize;
    }
    public ChoppingIndentingPrintStream(OutputStream s, int indent, int chopSize) { 
        super(s, indent); 
        this.chopSize = chopSize;
    }

    @Override
    protected StringBuffer createString(CharSequence toWrite) {
        StringBuffer buf = super.createString(toWrite);
        String bufStr = buf.toString();
        // Chopping happens after the indent is added. With chopSize 10, indent 2 and text
        // abcdefghij, the 12-character result becomes its first 7 characters plus three dots,
        // exactly 10.
        if (bufStr.length() > chopSize) {
            bufStr = bufStr.substring(0, chopSize - 3).concat("..."); //$NON-NLS-1$
            return new StringBuffer(bufStr);
        } else {
            return buf;
        }
    }
    /**
     * The child keeps chopSize and adds INDENT, so nested output is cut at the same total width.
     */
    @Override
    public ChoppingIndentingPrintStream indent() { 
        return new ChoppingIndentingPrintStream(stream, indent + INDENT, chopSize); 
    }
}
