package com.ibm.team.interop.service.managers.clearquest.common;

import java.nio.CharBuffer;
import java.text.MessageFormat;

/**
 * Utility class to encode control characters.
 */
public class XMLControlEscaper {

    private XMLControlEscaper() {
    }

    private static final char[] UNICODE_ESCAPE = { '\\', 'u' };

    private static final String ORIGINAL_UNICODE_LITERAL = "\\u"; //$NON-NLS-1$

    private static final char[] NUL = { '\\', 'u', '0', '0', '0', '0' };

    private static final char[] SOH = { '\\', 'u', '0', '0', '0', '1' };

    private static final char[] STX = { '\\', 'u', '0', '0', '0', '2' };

    private static final char[] ETX = { '\\', 'u', '0', '0', '0', '3' };

    private static final char[] EOT = { '\\', 'u', '0', '0', '0', '4' };

    private static final char[] ENQ = { '\\', 'u', '0', '0', '0', '5' };

    private static final char[] ACK = { '\\', 'u', '0', '0', '0', '6' };

    private static final char[] BEL = { '\\', 'u', '0', '0', '0', '7' };

    private static final char[] BS = { '\\', 'u', '0', '0', '0', '8' };

    private static final char[] TAB = { '&', '#', 'x', '9', ';' };

    private static final char[] LF = { '&', '#', 'x', 'A', ';' };

    private static final char[] VT = { '\\', 'u', '0', '0', '0', 'B' };

    private static final char[] FF = { '\\', 'u', '0', '0', '0', 'C' };

    private static final char[] CR = { '&', '#', 'x', 'D', ';' };

    private static final char[] SO = { '\\', 'u', '0', '0', '0', 'E' };

    private static final char[] SI = { '\\', 'u', '0', '0', '0', 'F' };

    private static final char[] DLE = { '\\', 'u', '0', '0', '1', '0' };

    private static final char[] DC1 = { '\\', 'u', '0', '0', '1', '1' };

    private static final char[] DC2 = { '\\', 'u', '0', '0', '1', '2' };

    private static final char[] DC3 = { '\\', 'u', '0', '0', '1', '3' };

    private static final char[] DC4 = { '\\', 'u', '0', '0', '1', '4' };

    private static final char[] NAK = { '\\', 'u', '0', '0', '1', '5' };

    private static final char[] SYN = { '\\', 'u', '0', '0', '1', '6' };

    private static final char[] ETB = { '\\', 'u', '0', '0', '1', '7' };

    private static final char[] CAN = { '\\', 'u', '0', '0', '1', '8' };

    private static final char[] EM = { '\\', 'u', '0', '0', '1', '9' };

    private static final char[] SUB = { '\\', 'u', '0', '0', '1', 'A' };

    private static final char[] ESC = { '\\', 'u', '0', '0', '1', 'B' };

    private static final char[] FS = { '\\', 'u', '0', '0', '1', 'C' };

    private static final char[] GS = { '\\', 'u', '0', '0', '1', 'D' };

    private static final char[] RS = { '\\', 'u', '0', '0', '1', 'E' };

    private static final char[] US = { '\\', 'u', '0', '0', '1', 'F' };

    private static final char[] BACKSLASH = { '\\', 'u', '0', '0', '5', 'C' };

    private static final char[][] CONTROL_CHARACTERS = { NUL, SOH, STX, ETX, EOT, ENQ, ACK, BEL, BS, TAB, LF, VT, FF, CR, SO, SI, 
        DLE, DC1, DC2, DC3, DC4, NAK, SYN, ETB, CAN, EM, SUB, ESC, FS, GS, RS, US };

    /**
     * Converts XML 1.0 disallowed control characters (e.g. <code>\u000e</code>) into safe strings.
     * @param input
     *            A <code>String</code> which may contain the XML 1.0 disallowed control characters
     * @return A <code>String</code> containing the escaped text.
     */
    public static String encodeControlChars(String input) {
        boolean changed = false;
        int inputLength = input.length();
        int inputPos = 0;
        CharBuffer buffer = CharBuffer.allocate(input.length() * 6); // The maximum expansion is 1 to 6 characters
        char ch = 0;
        while (inputLength-- > 0) {
            ch = input.charAt(inputPos++);
            // Convert disallowed control characters, write away everything else
            switch (ch) {
            case '\0': // NUL
            case 1: // SOH
            case 2: // STX
            case 3: // ETX
            case 4: // EOT
            case 5: // ENQ
            case 6: // ACK
            case 7: // BEL
            case 8: // BS
            case 11: // VT
            case 12: // FF
            case 14: // SO
            case 15: // SI
            case 16: // DLE
            case 17: // DC1
            case 18: // DC2
            case 19: // DC3
            case 20: // DC4
            case 21: // NAK
            case 22: // SYN
            case 23: // ETB
            case 24: // CAN
            case 25: // EM
            case 26: // SUB
            case 27: // ESC
            case 28: // FS
            case 29: // GS
            case 30: // RS
            case 31: // US
                // Replace the consecutive backslash characters (if any) before the disallowed char with its escape sequence.
                int pos;
                for (pos = buffer.position(); pos != 0 && buffer.get(pos - 1) == '\\'; pos--) {
                }
                int cnt = buffer.position() - pos;
                buffer.position(pos); // Rewind
                for (; cnt != 0; cnt--) { // To make sure no direct (unintended) control character gets into the output
                    replaceChars(buffer, BACKSLASH);
                }
                replaceChars(buffer, CONTROL_CHARACTERS[ch]);
                changed = true;
                break;
            case 'u':
                if (inputPos >= 2 && input.charAt(inputPos - 2) == '\\') {
                    replaceChars(buffer, UNICODE_ESCAPE);
                    changed = true;
                    break;
                } else
                    buffer.append(ch);
                break;
            case '\t':
                //TODO: support TAB
                buffer.append(ch);
                break;
            case '\n':
                //TODO: support LF
                buffer.append(ch);
                break;
            case '\r':
                //TODO: support CR
                buffer.append(ch);
                break;
            default:
                buffer.append(ch);
                break;
            }
        }
        String retVal = input;
        if (changed)
            retVal = new String(buffer.array(), 0, buffer.position());
        return retVal;
    }

    private static void replaceChars(CharBuffer buffer, char[] replacement) {
        buffer.put(replacement, 0, replacement.length);
    }

    /**
     * Converts safe sequences of characters into the original control characters defined by the XML 1.0 standard.
     * @param value
     *            A <code>String</code> value which may contain safe character sequences.
     * @return A <code>String</code> containing the unescaped text, possibly with control characters.
     * @throws InteropException
     *             If the value contains some invalid input.
     */
    public static String decodeControlChars(String value) throws InteropException {
        if (value == null) {
            throw new IllegalArgumentException("value must not be null"); //$NON-NLS-1$
        }
        if (value.indexOf(ORIGINAL_UNICODE_LITERAL) == -1)
            return value;

        int inputLength = value.length();
        int inputPos = 0;
        StringBuffer buf = new StringBuffer(inputLength);
        try {
            while (inputPos < inputLength) {
                char ch = value.charAt(inputPos++);
                if (ch != '\\' || inputPos + 1 >= inputLength) {
                    buf.append(ch);
                    continue;
                }
                if (value.charAt(inputPos) == '\\' && value.charAt(inputPos + 1) == 'u') {
                    buf.append(ORIGINAL_UNICODE_LITERAL);
                    inputPos += 2;
                    continue;
                }
                if (value.charAt(inputPos) == 'u' && inputPos + 4 < inputLength) {
                    String numString = value.substring(inputPos + 1, inputPos + 5);
                    int cc = Integer.parseInt(numString, 16);
                    buf.append((char) cc);
                    inputPos += 5;
                } else {
                    buf.append(ch);
                }
            }
            value = buf.toString();
        } catch (Throwable ex) {
            throw new InteropException(MessageFormat.format(Messages.getString("XMLEscapeUtil.ErrorUnrecognizedControlSequence"), //$NON-NLS-1$
                    value), ex);
        }
        return value;
    }
}
