/*
 * Writes text to an output stream through a buffer, and prefixes lines written by
 * println(CharSequence) with spaces. Every print and println flushes at once. I/O errors are
 * stored in the exception field rather than thrown. indent() returns a new stream one level deeper
 * that writes into this one's buffer, and subclasses change line content by overriding
 * createString.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * An output stream that supports indentation. <br>
 * The actual streaming is done via a <code>BufferedOutputStream</code>.
 */

public class IndentingPrintStream {
    public static final int INDENT = 2;
    final BufferedOutputStream stream;
    final String newline = System.getProperty("line.separator");  //$NON-NLS-1$
    Exception exception = null;
    int indent;
    
    public IndentingPrintStream (final OutputStream s) { 
        stream = new BufferedOutputStream(s);
        indent = 0;
    }
    
    public IndentingPrintStream (final OutputStream s, int indent) { 
        stream = new BufferedOutputStream(s);
        this.indent = indent;
    }
    
    public int getIndent() { return indent;}
    
    /**
     * Null is ignored without even a line break; otherwise the indented text is written, then the
     * line separator.
     */
    public void println(final CharSequence s){
        if (s == null) return;
        print(createString(s));
        println();
    }
    
    public void printIndent() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < indent; i++) { 
            buf.append(" "); //$NON-NLS-1$
        }
        print(buf);        
    }
    
    /**
     * Writes with no indent, encoding the text in the platform default charset, feeding the buffer
     * one byte at a time and then flushing.
     */
    public void print(final CharSequence s) {
   		if (s == null)
    		return;
   		try {
   			byte[] sBytes = s.toString().getBytes(Charset.defaultCharset().name());
   			int length = 0;
   			while (length < sBytes.length) {
   				stream.write(sBytes[length++]);
   			};
   			stream.flush();
   		}
   		catch(IOException e) {
   			exception = e;
   		}
   	}
    
    public void println() {
    	try {
    			stream.write(newline.getBytes(Charset.defaultCharset().name()));
    			stream.flush();
    		}
    	catch (IOException e) {
    		exception = e;
    	}
    }
    
    /**
     * The child wraps this stream's buffer in another buffer; since both flush after each write,
     * output from parent and child stays in call order.
     */
    public IndentingPrintStream indent() { 
        return new IndentingPrintStream(stream, indent + INDENT); 
    }
    
    public void setIndent(int indent) {
        this.indent = indent;
    }
    
    protected StringBuffer createString(CharSequence toWrite) {
        StringBuffer buf = new StringBuffer(indent + toWrite.length());
        for (int i = 0; i < indent; i++) {
            buf.append(" "); //$NON-NLS-1$
        }
        buf.append(toWrite);
        return buf;
    }
}
