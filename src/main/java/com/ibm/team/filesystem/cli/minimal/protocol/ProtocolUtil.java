/*
 * Frames messages for a line-based wire protocol and reads and writes CRLF-terminated lines. A
 * message is the type's wire text, a '.', then one space-prefixed, double-quoted field per
 * argument, then a single LF. Inside a field, backslash, quote, CR and LF are written as a
 * backslash plus two lowercase hex digits, and Reader undoes this. writeSubcommandDescription
 * sends a fixed preamble through writeMessage: app name, each argument, each environment pair, the
 * working directory, then PREAMBLE_DONE.
 */
package com.ibm.team.filesystem.cli.minimal.protocol;

import com.ibm.team.filesystem.cli.minimal.client.HttpSwitchingClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

public abstract class ProtocolUtil {
    public static final String PROTOCOL_NAME = "vnd.ibm.jazz.cli.minimal-1.0";
    static final byte STRING_DELIM = '"';
    static final byte FIELD_SEPARATOR = ' ';

    static final byte MESSAGE_TYPE_TERMINATOR = '.';

    /**
     * LF ends a minimal-protocol message; the CRLF pair below ends the lines handled by writeLine
     * and readLine.
     */
    static byte MINIMAL_NEWLINE = (byte) '\n';
    static byte[] HTTP_NEWLINE = new byte[] { '\r', '\n' };

    public static final String CHARSET_NAME_UTF8 = "UTF-8";

    /**
     * Null or unsupported charsets give false; otherwise a match on the canonical name or any
     * alias, ignoring case, gives true.
     */
    public static boolean isCharsetUtf8(Charset charset) {
        if ((null == charset) || (false == Charset.isSupported(charset.name()))) {
            return false;
        }
        if (CHARSET_NAME_UTF8.equalsIgnoreCase(charset.name())) {
            return true;
        }
        for (String alias : charset.aliases()) {
            if (CHARSET_NAME_UTF8.equalsIgnoreCase(alias)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null input or a null charset throws IllegalArgumentException. When the source is already
     * UTF-8, or the input is empty, the same array is returned rather than a new one.
     */
    public static byte[] transcodeToUtf8(final byte[] input, final Charset srcCharset) throws UnsupportedEncodingException {

        if ((null == input) || (0 > input.length) || (null == srcCharset)) {
            throw new IllegalArgumentException();
        }

        if (true == isCharsetUtf8(srcCharset)) {
            return input;
        }

        //file content length == 0 => return input
        if (0 == input.length) {
            return input;
        }

        byte[] utf8Bytes = null;
        // Decodes to a String and re-encodes as UTF-8; any failure while encoding is rethrown as
        // UnsupportedEncodingException.
        String srcStr = new String(input, srcCharset);

        try {
            utf8Bytes = srcStr.getBytes(CHARSET_NAME_UTF8);
        } catch (Exception e) {
            throw new UnsupportedEncodingException(e.getMessage());
        }
        
        return utf8Bytes;
    }

    /**
     * toWrite is sent without escaping, so it must not contain CR or LF, or readLine on the other
     * side would split or reject the line.
     */
    public static void writeLine(OutputStream out, String toWrite) throws IOException {
        out.write(toWrite.getBytes("UTF-8"));
        out.write(HTTP_NEWLINE);
    }

    /**
     * Writes an HTTP block terminator.
     */
    public static void writeHttpBlockTerminator(OutputStream out) throws IOException {
        out.write(HTTP_NEWLINE);
    }

    /**
     * Reads one byte at a time so nothing past the CRLF is consumed, and returns the line without
     * it, e.g. "OK\r\n" gives "OK". End of stream before any byte gives null; end mid-line, or a
     * CR not followed by LF, throws. Each byte is cast straight to a char, so only single-byte
     * text comes back intact.
     */
    public static String readLine(InputStream in) throws IOException {
        // need to use a state machine to try and read a CRLF-terminated line
        // be purposeful here. We might block forever, so we don't want to read any "extra" data

        StringBuilder b = new StringBuilder();
        int read;

        boolean inText = true;
        while (true) {
            read = in.read();
            if (read == -1) {
                if (b.length() == 0 && inText) {
                    return null;
                } else {
                    throw new IOException("Client closed connection. Received: " + b);
                }
            } else if (read == '\r' && inText) {
                inText = false;
                continue;
            } else if (read == '\n' && !inText) {
                return b.toString();
            } else if (!inText) {
                throw new IOException("Unexpected state/input. State: " + (inText ? "inText" : "!inText") + " input: "
                        + read + "  current line: " + b);
            } else {
                b.append((char) read);
                continue;
            }
        }
    }

    static final byte ESCAPE_CHAR = '\\';

    /**
     * Each escape is a backslash plus the byte's hex value: 5c is backslash, 22 is quote, 0d is
     * CR, 0a is LF.
     */
    private static final byte[] ESCAPE_ESCAPE = new byte[] { '\\', '5', 'c' };
    private static final byte[] ESCAPE_QUOTE = new byte[] { '\\', '2', '2' };
    private static final byte[] ESCAPE_CR = new byte[] { '\\', '0', 'd' };
    private static final byte[] ESCAPE_LF = new byte[] { '\\', '0', 'a' };

    /**
     * Wraps arg in quotes and escapes only the four bytes above. Every other byte, including
     * spaces, is copied as is, e.g. a"b becomes "a\22b".
     */
    private static void writeEscaped(OutputStream out, byte[] arg) throws IOException {
        out.write(STRING_DELIM);

        for (byte b : arg) {
            switch (b) {
            case ESCAPE_CHAR:
                out.write(ESCAPE_ESCAPE);
                break;
            case STRING_DELIM:
                out.write(ESCAPE_QUOTE);
                break;
            case '\r':
                out.write(ESCAPE_CR);
                break;
            case '\n':
                out.write(ESCAPE_LF);
                break;

            default:
                out.write(b);
            }
        }

        out.write(STRING_DELIM);
    }

    /**
     * The argument count must equal the type's cardinality. The whole message is built in memory
     * and passed to out in a single write. For example, args "a" and "b c" produce the wire text,
     * then . "a" "b c" and an LF.
     */
    public static void writeMessage(OutputStream out, MessageType msg, byte[]... args) throws IOException {
        if (args.length != msg.getCardinality()) {
            throw new IllegalArgumentException();
        }

        ByteArrayOutputStream toWrite = new ByteArrayOutputStream();

        toWrite.write(msg.getWireText().getBytes("UTF-8"));
        toWrite.write(MESSAGE_TYPE_TERMINATOR);

        for (byte[] arg : args) {
            toWrite.write(FIELD_SEPARATOR);
            writeEscaped(toWrite, arg);
        }

        toWrite.write(MINIMAL_NEWLINE);

        out.write(toWrite.toByteArray());
    }

    public static void writeSubcommandDescription(HttpSwitchingClient.HttpSwitchResult conn, String appName,
            String[] args, Map<String, String> env, String cwd) throws IOException {
        OutputStream out = conn.getOutputStream();
        final String UTF8 = "UTF-8";

        writeMessage(out, MessageType.APP_NAME, appName.getBytes(UTF8));

        // Arguments keep their order, while environment pairs follow the map's iteration order.
        for (String arg : args) {
            writeMessage(out, MessageType.ARGUMENT, arg.getBytes(UTF8));
        }
        for (Map.Entry<String, String> entry : env.entrySet()) {
            writeMessage(out, MessageType.ENVIRONMENT, entry.getKey().getBytes(UTF8), entry.getValue().getBytes(UTF8));
        }
        writeMessage(out, MessageType.CWD, cwd.getBytes(UTF8));
        // PREAMBLE_DONE is sent with no fields, so its cardinality must be zero or writeMessage
        // throws.
        writeMessage(out, MessageType.PREAMBLE_DONE);

        // Flushes so that the full preamble is pushed through any buffering in out before the
        // caller goes on.
        out.flush();
    }

    /**
     * Utility method for sending with 0 or more String arguments, which are encoded as UTF-8
     */
    public static void writeMessage(OutputStream out, MessageType type, String[] strings) throws IOException {
        // Each string is encoded as UTF-8, and the cardinality check is left to the byte[]
        // overload.
        byte[][] arrays = new byte[strings.length][];
        for (int i = 0; i < strings.length; i++) {
            arrays[i] = strings[i].getBytes(CHARSET_NAME_UTF8);
        }
        writeMessage(out, type, arrays);
    }
}
