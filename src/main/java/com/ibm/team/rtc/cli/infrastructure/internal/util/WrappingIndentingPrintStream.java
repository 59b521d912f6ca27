/*
 * Writes text to the underlying stream in lines no wider than wrapSize, with each line prefixed by
 * the current indent in spaces. print passes the whole text to StringUtil.wrapAndIndent and writes
 * the resulting lines in the platform default charset, and println then adds a line end. Null text
 * is ignored.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collection;

public class WrappingIndentingPrintStream extends IndentingPrintStream {

    private int wrapSize;

    public WrappingIndentingPrintStream(OutputStream s, int wrapSize) {
        super(s);
        this.wrapSize = wrapSize;
    }

    public WrappingIndentingPrintStream(OutputStream s, int indent, int wrapSize) {
        super(s, indent);
        this.wrapSize = wrapSize;
    }

    @Override
    protected StringBuffer createString(CharSequence toWrite) {
        return null;
    }

    @Override
    public WrappingIndentingPrintStream indent() {
        // Returns a new stream over the same underlying stream, two spaces deeper and with the
        // same wrapSize; this stream's own indent is left unchanged.
        return new WrappingIndentingPrintStream(stream, indent + 2, wrapSize);
    }

    @Override
    public void println(CharSequence s) {
        if (s == null) {
            return;
        }

        print(s);
        println();
    }

    @Override
    public void print(CharSequence s) {
        if (s == null) {
            return;
        }
        try {
            Collection<String> lines =
                    StringUtil.wrapAndIndent(s.toString(), wrapSize, indent);
            int lineCount = 1;
            int size = lines.size();
            for (String line : lines) {
                stream.write(line.getBytes(Charset.defaultCharset().name()));
                // Separators go only between lines, so the text ends without one; println supplies
                // the final newline.
                if (lineCount < size) {
                    stream.write(newline.getBytes(Charset.defaultCharset().name()));
                }
                lineCount++;
            }

            stream.flush();
        } catch (IOException e) {
            exception = e;
        }

    }
}
