/*
 * Parses one message per call from a stream, reversing ProtocolUtil.writeMessage. It first
 * collects the type text up to '.', resolves it with MessageType.fromWireFormat, then runs a
 * byte-by-byte state machine over quoted fields with hex escapes. A message ends at an LF that
 * comes after the type or after a closing quote, and the field count must match the type's
 * cardinality. Reading stops right after that LF, so later messages stay in the stream.
 */
package com.ibm.team.filesystem.cli.minimal.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Reader {
    /**
     * DONE_FIELD expects a space or LF, IN_FIELD_START expects an opening quote, IN_FIELD collects
     * bytes, and the two ESCAPE states each take one hex digit.
     */
    private enum MessageReadState {
        DONE_FIELD, IN_FIELD_START, IN_FIELD, IN_FIELD_ESCAPE_0, IN_FIELD_ESCAPE_1
    }

    public static Message readMessage(InputStream in) throws IOException {
        int c;

        StringBuilder msgBuf = new StringBuilder();

        while (true) {
            c = in.read();
            // If the stream ends anywhere before the '.', null is returned and any partial type
            // text is dropped.
            if (c == -1) {
                return null;
            } else if (c == ProtocolUtil.MESSAGE_TYPE_TERMINATOR) {
                // done with message type
                break;
            } else if (c < '!' || c > 'z') {
                throw new IOException("Unexpected message character: \"" + (char) c + "\" (" + c + ")");
            } else {
                msgBuf.append((char) c);
            }
        }

        MessageType type = MessageType.fromWireFormat(msgBuf.toString());

        MessageReadState state = MessageReadState.DONE_FIELD;
        // Holds the two ASCII hex digits of the current escape and is reset on each backslash.
        byte[] hexAccumulator = new byte[2];
        ByteArrayOutputStream fieldAccumulator = null;

        List<byte[]> fields = new ArrayList<byte[]>(type.getCardinality());

        while (true) {
            c = in.read();

            switch (state) {
            case DONE_FIELD: {
                if (c == ProtocolUtil.MINIMAL_NEWLINE) {
                    // A message with too few or too many fields is rejected, even though every
                    // field parsed cleanly.
                    if (fields.size() != type.getCardinality()) {
                        throw new IOException("Field cardinality incorrect for " + type);
                    }
                    return new Message(type, fields.toArray(new byte[fields.size()][]));
                } else if (c == ProtocolUtil.FIELD_SEPARATOR) {
                    state = MessageReadState.IN_FIELD_START;
                    continue;
                } else {
                    throw new IOException("Unexpected byte: " + (byte) c + " (" + c + ") in state " + state);
                }
            }
            case IN_FIELD_START: {
                if (c == ProtocolUtil.STRING_DELIM) {
                    state = MessageReadState.IN_FIELD;
                    fieldAccumulator = new ByteArrayOutputStream();
                    continue;
                } else {
                    throw new IOException("Unexpected byte: " + (byte) c + " (" + c + ") in state " + state);
                }
            }
            case IN_FIELD: {
                // Quotes inside a field always arrive escaped, so a raw quote can only close the
                // field.
                if (c == ProtocolUtil.STRING_DELIM) {
                    state = MessageReadState.DONE_FIELD;
                    assert fieldAccumulator != null;
                    fields.add(fieldAccumulator.toByteArray());
                    fieldAccumulator = null;
                    continue;
                } else if (c == ProtocolUtil.ESCAPE_CHAR) {
                    state = MessageReadState.IN_FIELD_ESCAPE_0;
                    hexAccumulator[0] = 0;
                    hexAccumulator[1] = 0;
                    continue;
                } else {
                    assert fieldAccumulator != null;
                    // Any other byte, including a space, is stored as received.
                    fieldAccumulator.write(c);
                    continue;
                }
            }
            case IN_FIELD_ESCAPE_0: {
                // Only lowercase hex digits are accepted, which matches what the writer emits; an
                // uppercase escape such as \5C throws.
                if (c >= '0' && c <= '9') {
                    hexAccumulator[0] = (byte) c;
                    state = MessageReadState.IN_FIELD_ESCAPE_1;
                    continue;
                } else if (c >= 'a' && c <= 'f') {
                    hexAccumulator[0] = (byte) c;
                    state = MessageReadState.IN_FIELD_ESCAPE_1;
                    continue;
                } else {
                    throw new IOException("Unexpected byte: " + (byte) c + " (" + c + ") in state " + state);
                }
            }
            case IN_FIELD_ESCAPE_1: {
                assert fieldAccumulator != null;

                if (c >= '0' && c <= '9') {
                    hexAccumulator[1] = (byte) c;
                    // The two digits are parsed as base 16, e.g. "5c" gives 92, a backslash. Any
                    // two-digit escape is accepted, not only the four the writer produces.
                    fieldAccumulator.write(Integer.parseInt(new String(hexAccumulator, ProtocolUtil.CHARSET_NAME_UTF8),
                            16));
                    state = MessageReadState.IN_FIELD;
                    continue;
                } else if (c >= 'a' && c <= 'f') {
                    hexAccumulator[1] = (byte) c;
                    fieldAccumulator.write(Integer.parseInt(new String(hexAccumulator, ProtocolUtil.CHARSET_NAME_UTF8),
                            16));
                    state = MessageReadState.IN_FIELD;
                    continue;
                } else {
                    throw new IOException("Unexpected byte: " + (byte) c + " (" + c + ") in state " + state);
                }
            }
            }
        }
    }
}
