package com.ibm.team.rtc.cli.infrastructure.internal.util;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.osgi.util.NLS;

/**
 * Useful string munging methods.
 */
public class StringUtil {

    /**
     * Below this width, after wrapAndIndent has taken its one-column reserve, the text is returned
     * as a single unwrapped line.
     */
    public static final int MIN_WRAP_LIMIT = 10;

    /**
     * Prints out a table where strings are aligned in columns, based on the padding.
     * 
     * @param out
     * @param alignment
     * @param strings
     */
    public static void printTable(IndentingPrintStream out, PaddingInstruction[] alignment,
            CharSequence... strings) {
        // Strings fill the table row by row, and string i lands in column i % numColumns. The
        // unpadded printTable reads whole rows, so strings.length must be a multiple of
        // alignment.length.
        int numColumns = alignment.length;
        CharSequence[] padded = new CharSequence[strings.length];

        // Get the max width for each column
        int[] columnWidth = new int[numColumns];
        for (int i = 0; i < strings.length; i++) {
            // A column's width is its longest string across all rows. Example: "a", "bbb" in one
            // column gives width 3.
            columnWidth[i % numColumns] =
                    Math.max(columnWidth[i % numColumns], strings[i].length());
        }

        // Pad each string based on the column width
        for (int i = 0; i < strings.length; i++) {
            PaddingInstruction pi = alignment[i % numColumns];
            switch (pi) {
            case LEFT_WITH_SPACE:
                // The last column is not padded, since nothing to its right needs aligning.
                if ((i % numColumns) != (numColumns - 1)) {
                    padded[i] = pad(strings[i], columnWidth[i % numColumns]);
                } else {
                    padded[i] = strings[i];
                }
                break;
            case RIGHT_WITH_SPACE:
                // Right-aligned cells are padded even in the last column, because the padding is
                // what aligns them.
                padded[i] = padLeft(strings[i], columnWidth[i % numColumns], ' ');
                break;
            case LEFT_WITH_ALTERNATING_DOTS:
                if ((i % numColumns) != (numColumns - 1)) {
                    char padChar = ' ';
                    // Dots or spaces follow the parity of the overall index i. With an even column
                    // count, that puts the dots in the odd columns.
                    if ((i % 2) == 1) {
                        padChar = '.';
                    }
                    padded[i] = pad(strings[i], columnWidth[i % numColumns], padChar);
                } else {
                    padded[i] = strings[i];
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown alignment instruction: " + pi); //$NON-NLS-1$
            }
        }
        // pad is false because the cells are already padded, so this call only joins each row.
        printTable(out, numColumns, false, padded);
    }

    /**
     * Prints out a table where strings are aligned in columns, based on the number columns.
     * 
     * @param out
     * @param numColumns
     * @param pad
     * @param strings
     */
    public static void printTable(IndentingPrintStream out, int numColumns, boolean pad,
            CharSequence... strings) {
        if (pad) {
            CharSequence[] padded = new CharSequence[strings.length];

            // Get the max width for each column
            int[] columnWidth = new int[numColumns];
            for (int i = 0; i < strings.length; i++) {
                columnWidth[i % numColumns] =
                        Math.max(columnWidth[i % numColumns], strings[i].length());
            }

            // Pad each string based on the column width
            for (int i = 0; i < strings.length; i++) {
                if ((i % numColumns) != (numColumns - 1)) {
                    padded[i] = pad(strings[i], columnWidth[i % numColumns]);
                } else {
                    padded[i] = strings[i];
                }
            }
            printTable(out, numColumns, false, padded);
        } else {
            // Every cell is followed by one space, the last one included. A partial last row would
            // index past the end of strings.
            for (int i = 0; i < strings.length; i = i + numColumns) {
                StringBuilder builder = new StringBuilder();
                for (int j = i; j < i + numColumns; j++) {
                    builder.append(strings[j]);
                    builder.append(' ');
                }
                out.println(builder.toString());
            }
        }
    }

    /**
     * A method that pads the end of the string with the provided character
     * 
     * @param str
     * @param width
     * @param c
     * @return
     */
    public static CharSequence pad(CharSequence str, int width, char c) {
        // Padding never truncates: a string of width or more characters comes back unchanged.
        // Example: pad("ab", 4, '.') gives "ab..".
        StringBuffer buf = new StringBuffer(str);
        for (int i = str.length(); i < width; i++) {
            buf.append(c);
        }
        return buf;
    }

    /**
     * A method that pads the beginning of the string with the provided character
     * 
     * @param str
     * @param width
     * @param c
     * @return
     */
    public static CharSequence padLeft(CharSequence str, int width, char c) {
        // Example: padLeft("7", 3, '0') gives "007". Longer strings come back unchanged.
        StringBuffer buf = new StringBuffer();
        for (int i = str.length(); i < width; i++) {
            buf.append(c);
        }
        buf.append(str);
        return buf;
    }

    /**
     * Pads a string with spaces
     * 
     * @param str
     * @param width
     * @return
     */
    public static CharSequence pad(CharSequence str, int width) {
        return pad(str, width, ' ');
    }

    /**
     * Escapes a string
     * 
     * @param str The string to escape
     * @param toEscape The mapping of characters that need to be escaped to their replacement chars
     * @param escapeChar The character to use to denote the prescence of an escaped sequence
     * @return The string with characters escaped. This can be unescaped further unescape()
     */
    public static String escape(String str, Map<Character, Character> toEscape, char escapeChar) {
        // Only keys of toEscape are escaped, and escapeChar itself is escaped only if it is a key.
        // Example: with {'/'->'/'} and '\\', "a/b" becomes "a\\/b".
        StringBuffer buf = new StringBuffer(str.length());

        for (char c : str.toCharArray()) {
            Character item = toEscape.get(c);
            if (item == null) {
                buf.append(c);
            } else {
                buf.append(escapeChar);
                buf.append(item);
            }
        }

        return buf.toString();
    }

    /**
     * Unescapes a String produced by escape(), or returned by splitEscaped.
     */
    public static String unescape(String str, Map<Character, Character> toEscape, char escapeChar) {
        StringBuffer buf = new StringBuffer(str.length());
        Map<Character, Character> escaped = new HashMap<Character, Character>();

        // Construct escaped-to-unescaped lookup table
        for (Map.Entry<Character, Character> entry : toEscape.entrySet()) {
            // Values must be distinct, or one escape sequence would map back to two characters.
            if (escaped.containsKey(entry.getValue())) {
                throw new IllegalArgumentException(NLS.bind(
                        Messages.StringUtil_0,
                        entry.getValue()));
            }

            escaped.put(entry.getValue(), entry.getKey());
        }

        boolean isEscaped = false;
        for (char c : str.toCharArray()) {
            Character item = Character.valueOf(c);
            if (isEscaped) {
                // An escape char followed by a character that is not a value in toEscape is
                // rejected.
                if (!escaped.containsKey(item)) {
                    throw new IllegalArgumentException(NLS.bind(
                            Messages.StringUtil_1,
                            item));
                }

                buf.append(escaped.get(item));
                isEscaped = false;
            } else if (c == escapeChar) {
                isEscaped = true;
            } else {
                buf.append(c);
            }
        }

        // A lone escape char at the very end sets isEscaped and is dropped without error.
        return buf.toString();
    }

    private static final Map<Character, Character> PATH_ESCAPE_MAPPING =
            new HashMap<Character, Character>();
    static {
        // '/' maps to itself, so "\\/" in a path stands for a literal slash inside a segment.
        PATH_ESCAPE_MAPPING.put('/', '/');
    }
    public static final char PATH_SEPARATOR = '/';

    /**
     * Splits a previously escaped path
     * 
     * @param str The string to split
     * @return An array of path segments
     */
    public static String[] splitEscapedPath(String str) {
        // Example: "/a\\/b/c" splits into "", "a/b" and "c". The empty segment from the leading
        // separator is then removed, giving ["a/b", "c"].
        List<String> segments =
                splitEscaped(str, PATH_ESCAPE_MAPPING, PATH_SEPARATOR, '\\');

        // Some escaped strings will have '' strings in them from unescaped escape characters.
        // Those are due to escaped escape characters followed immediately by the splitOn character.
        for (Iterator<String> i = segments.iterator(); i.hasNext();) {
            String segment = i.next();
            assert segment != null;
            if (segment.length() == 0) {
                i.remove();
            }
        }

        return segments.toArray(new String[0]);
    }

    /**
     * Splits a string on the given character, ignoring escaped occurrences of it.
     * 
     * @param str The string to split
     * @param toEscape Mapping from characters to their escaped values
     * @param splitOn What to split on
     * @param escapeChar The chacter used to denote the escaped value
     * 
     * @return The split string
     */
    public static List<String> splitEscaped(String str, Map<Character, Character> toEscape,
            char splitOn, char escapeChar) {
        // The result always has at least one element. An empty string gives a single empty
        // segment.
        LinkedList<String> toReturn = new LinkedList<String>();
        StringBuffer accumulator = new StringBuffer(str.length());

        boolean isEscaped = false;
        // The escape char stays in the accumulator so unescape() can decode it. The character
        // after it is taken literally, so an escaped splitOn does not split.
        for (char c : str.toCharArray()) {
            if (isEscaped) {
                accumulator.append(c);
                isEscaped = false;
            } else if (c == escapeChar) {
                isEscaped = true;
                accumulator.append(c);
            } else if (c == splitOn) {
                toReturn.add(unescape(accumulator.toString(), toEscape, escapeChar));
                accumulator = new StringBuffer(str.length());
            } else {
                accumulator.append(c);
            }
        }

        // Add the last string
        toReturn.add(accumulator.toString());

        return toReturn;
    }

    /**
     * Prints out a comma separated list of items
     * 
     * @param items
     * @return A string containg the objects in the list separated by commas
     */
    public static <T> CharSequence listToString(List<T> items) {
        StringBuffer buf = new StringBuffer();
        for (T item : items) {
            // The separator goes only between items, so an empty list gives an empty buffer. A
            // null item throws NullPointerException.
            if (buf.length() > 0) {
                buf.append(", "); //$NON-NLS-1$
            }

            buf.append(item.toString());
        }

        return buf;
    }

    /**
     * Takes an array of strings and joins them with PATH_SEPERATOR
     * 
     * @param segments
     * @return A string containing all the path segments joined by SEPARATOR
     */
    public static String createPathString(String[] segments) {
        StringBuffer sb = new StringBuffer();

        // Each segment gets a leading separator, so ["a","b"] gives "/a/b" and an empty array
        // gives "". Segments are appended as they are, without escaping.
        for (String segment : segments) {
            sb.append(PATH_SEPARATOR);
            sb.append(segment);
        }

        return sb.toString();
    }

    public static String createPathString(List<String> segments) {
        String[] path = segments.toArray(new String[segments.size()]);
        return createPathString(path);
    }

    /**
     * Trivial join method for our limited use.
     * 
     * @param pieces The Strings to join.
     * @return The joined String or an empty String if there were no pieces.
     */
    public static String join(String glue, String[] pieces) {
        // Example: join(", ", {"a","b"}) gives "a, b". A single piece is returned without glue.
        if (pieces.length == 0) {
            return ""; //$NON-NLS-1$
        }

        StringBuffer buf = new StringBuffer();
        buf.append(pieces[0]);
        for (int i = 1; i < pieces.length; i++) {
            buf.append(glue);
            buf.append(pieces[i]);
        }
        return buf.toString();
    }

    /**
     * Extracts the absolute path of the effective working directory from the directory argument.
     * 
     * @param args the arguments to parse
     * @return the given directory, or the user directory if it was not given.
     */
    public static String findEffectiveCwd(String[] args) {
        String path = getPathArgument(args, "-d", "--directory"); //$NON-NLS-1$ //$NON-NLS-2$
        File result;
        if (path == null) {
            result = new File(System.getProperty("user.dir")); //$NON-NLS-1$
        } else {
            result = new File(path);
            if (!result.isAbsolute()) {
                // Get the absolute path based on the user-dir (as opposed to the JVM working
                // directory).
                result = new File(System.getProperty("user.dir"), path); //$NON-NLS-1$
            }
        }

        // If canonicalization fails, the absolute but uncanonicalized path is used.
        try {
            result = result.getCanonicalFile();
        } catch (IOException e) {
            // Ignore
        }

        return result.getAbsolutePath();
    }

    /**
     * Returns the value of the first argument after either short or long occurance of the path
     * argument.
     * 
     * @param args
     * @param shortName
     * @param longName
     * @return the path or <code>null</code> if it was not set.
     * 
     * @see #findEffectiveCwd(String[])
     */
    public static String getPathArgument(String[] args, String shortName, String longName) {
        boolean returnNextValue = false;
        // The first occurrence wins. A flag given as the last argument has no value and yields
        // null. The following argument is returned even if it looks like another option.
        for (String arg : args) {
            if (returnNextValue) {
                return arg;
            }
            if (arg.equals(shortName) || arg.equals(longName)) {
                returnNextValue = true;
            }
        }
        return null;
    }

    public enum PaddingInstruction {

        LEFT_WITH_SPACE,

        RIGHT_WITH_SPACE,

        LEFT_WITH_ALTERNATING_DOTS

    }

    /**
     * Split the given string and return an array of strings
     * 
     * @param str the string to split.
     * @param delim the delim string which use in str.
     * @param maxLength maximum length of the string within a line.
     * @return the string array of line (the length of each item inside this arrary should less than
     *         maximum length)
     */
    public static String[] splitString(String str, String delim, int maxLength) {
        // maxLength must be positive. Strings shorter than maxLength come back as one unchanged
        // element. Example: length 25 with maxLength 10 reserves capacity 3.
        int noOfLines = (str.length() / maxLength) + 1;
        List<String> strArr = new ArrayList<String>(noOfLines);

        if (noOfLines != 1) {
            StringTokenizer token = new StringTokenizer(str, delim);
            StringBuffer line = new StringBuffer();
            String word = null;

            while (token.hasMoreTokens()) {
                word = token.nextToken();

                // The check does not count the delim appended after each word, so every line ends
                // with delim and can run past maxLength by that length.
                if (line.length() + word.length() > maxLength) {
                    strArr.add(line.toString());
                    line.delete(0, line.length());
                }

                line.append(word);
                line.append(delim);
            }

            if (line.length() > 0) {
                strArr.add(line.toString());
            }
        } else {
            strArr.add(str);
        }

        return strArr.toArray(new String[strArr.size()]);
    }

    public static Collection<String> wrapAndIndent(String text, int width) {
        return wrapAndIndent(text, " - ", width); //$NON-NLS-1$
    }

    /**
     * Create the text is within the limmition of terminal width and alignment text.
     * 
     * @param text
     * @param allignmentText - String used to align all subsequent lines in paragraph
     * @param width
     * @return
     */
    public static Collection<String> wrapAndIndent(String text, String allignmentText, int width) {
        // One column is left unused, so lines hold at most width - 1 characters.
        width--;
        if ((text == null) || (text.length() == 0)) {
            return new ArrayList<String>();
        }

        // A null alignment text falls back to wrap(), which passes "" and so indents nothing.
        if (allignmentText == null) {
            return wrap(text, width);
        } else {
            // Too narrow to wrap usefully, so the text is returned as one line.
            if (width < MIN_WRAP_LIMIT) {
                Collection<String> lines = new ArrayList<String>();
                lines.add(text);
                return lines;
            }

            Collection<String> lines = new ArrayList<String>();
            if (text.length() <= width) {
                lines.add(text);
                return lines;
            }

            int cursor = 0;
            String line = getWrapLine(text, 0, width);

            lines.add(line);
            cursor = cursor + line.length();

            // Continuation lines start just after the first occurrence of allignmentText, provided
            // that position fits within the width; otherwise they start at column 0. Example:
            // "Usage: app " at index 0 (length 11) gives indent 11. An empty alignment text gives
            // 0.
            int indent = text.indexOf(allignmentText);
            if ((indent == -1) || (indent > (width - allignmentText.length()))) {
                indent = 0;

            } else {
                indent = indent + allignmentText.length();
            }

            char[] padChars = new char[indent];
            Arrays.fill(padChars, ' ');
            String padString = new String(padChars);

            while (cursor < text.length()) {
                // width - indent is at least allignmentText.length(), or width when indent is 0,
                // so each pass consumes text.
                line = getWrapLine(text, cursor, width - indent);

                lines.add(padString + line.trim());
                // The cursor advances by the untrimmed length, so whitespace removed by trim()
                // still counts as consumed.
                cursor = cursor + line.length();
            }

            return lines;
        }
    }

    /**
     * Return a line of text wrapped to the last space before index width.
     * 
     * @param text - Text to wrap
     * @param start - Starting position in text to wrap from
     * @param maxLength - maximum number of characters to wrap
     * @return
     */
    private static String getWrapLine(String text, int start, int maxLength) {
        // Breaks at the last whitespace at or before start + maxLength, and that whitespace begins
        // the next piece, which callers trim. Example: "aaa bbb" from 0 with maxLength 5 gives
        // "aaa", then " bbb".
        int end = Math.min(text.length(), start + maxLength);

        if (end < text.length()) {
            while (!Character.isWhitespace(text.charAt(end)) && end > start) {
                end--;
            }
        }

        // No whitespace was found, so the piece is cut hard at maxLength. A piece is therefore
        // never empty while start < text.length() and maxLength >= 1.
        if (end == start) {
            end = Math.min(text.length(), start + maxLength);

        } else {
            end = Math.min(end, text.length());
        }

        return text.substring(start, end);
    }

    /**
     * With "", indexOf returns 0 and the alignment length is 0, so continuation lines get no
     * indent.
     */
    public static Collection<String> wrap(String text, int width) {
        return wrapAndIndent(text, "", width); //$NON-NLS-1$
    }

    /**
     * Every line, including the first, is trimmed and indented. width must be greater than indent
     * so each pass consumes at least one character.
     */
    public static Collection<String> wrapAndIndent(String text, int width, int indent) {
        int cursor = 0;
        char[] padChars = new char[indent];
        Arrays.fill(padChars, ' ');
        String padString = new String(padChars);

        Collection<String> lines = new ArrayList<String>();
        while (cursor < text.length()) {

            String line = getWrapLine(text, cursor, width - indent);
            lines.add(padString + line.trim());
            cursor = cursor + line.length();
        }

        return lines;
    }
}
