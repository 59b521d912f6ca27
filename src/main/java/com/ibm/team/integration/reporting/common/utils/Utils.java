/*
 * Stateless static helpers: a check that a string is an absolute URI, file copy, write and read,
 * escaping for JSON strings, HTML text and attributes, quoted input values and URI components,
 * HTML entity decoding, nested JSON lookup, and derivation of schema and file names. The methods
 * work independently. getSafeHTMLStr and the array form of encodeForHTML delegate to the
 * single-string encoders, decodeForHTML maps back most of the entities those encoders emit, and
 * the two name builders share one character class.
 */
package com.ibm.team.integration.reporting.common.utils;

import com.ibm.team.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Scanner;

public class Utils {

    /**
     * Characters replaced by underscore in schema and file names are space, both quote kinds,
     * slash, @, <, >, *, ?, &, # and $; each backslash only escapes the next character and is not
     * itself in the set.
     */
    private static final String REGEX_NORMALIZE_CHARS = "[ \"'/\\@<>\\*?&#$]"; //$NON-NLS-1$

    /**
     * True only for a non-empty string that parses as a URI with a scheme; a relative path such as
     * /reports/1, or text with a space, gives false.
     */
    public static boolean validateURL(String uriStr) {
        if (uriStr == null || uriStr.length() == 0)
            return false;
        URI uri;
        try {
            uri = new URI(uriStr);
            if (uri.isAbsolute())
                return true;
            else
                return false;
        } catch (URISyntaxException e) {
            return false;
        }

    }

    /**
     * Copies through file channels, and FileOutputStream truncates an existing destination before
     * the copy starts.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {

            // Each channel is closed only if it was opened, so a failure opening the destination
            // still closes the source.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Overwrites fileName with content in the platform default charset, and closing the writer
     * flushes it.
     */
    public static void writeToFile(String fileName, String content) throws IOException {
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(fileName));
            out.write(content);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Each line is appended with the platform line separator, so mixed line endings come out
     * uniform and non-empty output ends with a separator; an empty file gives an empty string, and
     * a missing file throws before the try.
     */
    public static String readFromFile(String fileName) throws FileNotFoundException {
        StringBuilder text = new StringBuilder();
        String NL = System.getProperty("line.separator"); //$NON-NLS-1$
        Scanner scanner = new Scanner(new FileInputStream(fileName));
        try {
            while (scanner.hasNextLine()) {
                text.append(scanner.nextLine() + NL);
            }
        } finally {
            scanner.close();
        }
        return text.toString();
    }

    public static String removeParameters(String path) {
        // Only a '?' after the first character cuts the string: a/b?x=1 becomes a/b, while ?x=1 is
        // returned whole.
        int quertionMarkIndex = path.indexOf('?');
        if (quertionMarkIndex > 0) {
            return path.substring(0, quertionMarkIndex);
        } else {
            return path;
        }
    }

    /**
     * Quote, backslash and slash get a backslash, and backspace, form feed, newline, carriage
     * return and tab become their short escapes; other control characters are copied as they are.
     */
    public static String forJSON(String originalStr) {
        StringBuilder jsonText = new StringBuilder();
        StringCharacterIterator iterator = new StringCharacterIterator(originalStr);
        // For an empty string current() already returns DONE, so the result is empty.
        char currentChar = iterator.current();
        while (currentChar != CharacterIterator.DONE) {
            if (currentChar == '"') {
                jsonText.append("\\\""); //$NON-NLS-1$
            } else if (currentChar == '\\') {
                jsonText.append("\\\\"); //$NON-NLS-1$
            } else if (currentChar == '/') {
                jsonText.append("\\/"); //$NON-NLS-1$
            } else if (currentChar == '\b') {
                jsonText.append("\\b"); //$NON-NLS-1$
            } else if (currentChar == '\f') {
                jsonText.append("\\f"); //$NON-NLS-1$
            } else if (currentChar == '\n') {
                jsonText.append("\\n"); //$NON-NLS-1$
            } else if (currentChar == '\r') {
                jsonText.append("\\r"); //$NON-NLS-1$
            } else if (currentChar == '\t') {
                jsonText.append("\\t"); //$NON-NLS-1$
            } else {
                jsonText.append(currentChar);
            }
            currentChar = iterator.next();
        }

        return jsonText.toString();
    }

    /**
     * Delegates to the attribute encoder, so the wider character set below is escaped.
     */
    public static String getSafeHTMLStr(String originalStr) {
        return encodeForHTMLAttribute(originalStr);
    }

    /**
     * A single pass, so an & produced by one entity is never encoded again; null comes back as
     * null.
     */
    public static String encodeForHTML(String originalStr) {
        if (originalStr == null) {
            return null;
        }
        StringBuilder output = new StringBuilder();
        StringCharacterIterator iterator = new StringCharacterIterator(originalStr);
        char thisChar = iterator.current();
        while (thisChar != CharacterIterator.DONE) {
            if (thisChar == '&') {
                output.append("&amp;");
            } else if (thisChar == '<') {
                output.append("&lt;");
            } else if (thisChar == '>') {
                output.append("&gt;");
            } else if (thisChar == '"') {
                output.append("&quot;");
            } else if (thisChar == '\'') {
                output.append("&#x27;");
            } else if (thisChar == '/') {
                output.append("&#x2F;");
            } else {
                output.append(thisChar);
            }

            thisChar = iterator.next();
        }

        return output.toString();

    }

    /**
     * The result has the same length as the input, and null elements stay null.
     */
    public static String[] encodeForHTML(String[] originalStr) {
        String[] encodedStrs = new String[originalStr.length];
        for (int i = 0; i < originalStr.length; i++) {
            encodedStrs[i] = encodeForHTML(originalStr[i]);
        }

        return encodedStrs;
    }

    /**
     * Covers more punctuation than encodeForHTML, plus newline as &#13; and tab as &#9;; a
     * carriage return is copied as it is.
     */
    public static String encodeForHTMLAttribute(String originalStr) {
        if (originalStr == null) {
            return null;
        }
        StringBuilder output = new StringBuilder();
        StringCharacterIterator iterator = new StringCharacterIterator(originalStr);
        char thisChar = iterator.current();
        while (thisChar != CharacterIterator.DONE) {
            if (thisChar == '&') {
                output.append("&amp;");
            } else if (thisChar == '<') {
                output.append("&lt;");
            } else if (thisChar == '>') {
                output.append("&gt;");
            } else if (thisChar == '"') {
                output.append("&quot;");
            } else if (thisChar == '\'') {
                output.append("&#x27;");
            } else if (thisChar == '`') {
                output.append("&#x60;");
            } else if (thisChar == '/') {
                output.append("&#x2F;");
            } else if (thisChar == '!') {
                output.append("&#x21;");
            } else if (thisChar == '@') {
                output.append("&#x40;");
            } else if (thisChar == '$') {
                output.append("&#x24;");
            } else if (thisChar == '%') {
                output.append("&#x25;");
            } else if (thisChar == '(') {
                output.append("&#x28;");
            } else if (thisChar == ')') {
                output.append("&#x29;");
            } else if (thisChar == '=') {
                output.append("&#x3D;");
            } else if (thisChar == '+') {
                output.append("&#x2B;");
            } else if (thisChar == '{') {
                output.append("&#x7B;");
            } else if (thisChar == '}') {
                output.append("&#x7D;");
            } else if (thisChar == '[') {
                output.append("&#x5B;");
            } else if (thisChar == ']') {
                output.append("&#x5D;");
            } else if (thisChar == '\n') {
                output.append("&#13;");
            } else if (thisChar == '\t') {
                output.append("&#9;");
            } else if (thisChar == '\\') {
                output.append("&#92;");
            } else {
                output.append(thisChar);
            }
            thisChar = iterator.next();
        }

        return output.toString();

    }

    /**
     * Backslash-escapes for a double-quoted string: quote, backslash, tab, newline, carriage
     * return, backspace and form feed; unlike forJSON, slash is left alone.
     */
    public static String encapeForInputAttribute(String originalStr) {
        if (originalStr == null) {
            return null;
        }
        StringBuilder output = new StringBuilder();
        StringCharacterIterator iterator = new StringCharacterIterator(originalStr);
        char thisChar = iterator.current();
        while (thisChar != CharacterIterator.DONE) {
            if (thisChar == '"') {
                output.append("\\\"");
            } else if (thisChar == '\t') {
                output.append("\\t");
            } else if (thisChar == '\n') {
                output.append("\\n");
            } else if (thisChar == '\r') {
                output.append("\\r");
            } else if (thisChar == '\b') {
                output.append("\\b");
            } else if (thisChar == '\f') {
                output.append("\\f");
            } else if (thisChar == '\\') {
                output.append("\\\\");
            } else {
                output.append(thisChar);
            }
            thisChar = iterator.next();
        }

        return output.toString();

    }

    /**
     * Text without & is returned untouched.
     */
    public static String decodeForHTML(String input) {
        if (input == null) {
            return null;
        }
        if (input.indexOf((int) '&') == -1)
            return input;

        input = input.replace("&lt;", "<");
        input = input.replace("&gt;", ">");
        input = input.replace("&quot;", "\"");
        input = input.replace("&#x27;", "'");
        input = input.replace("&#x60;", "`");
        input = input.replace("&#x2F;", "/");
        input = input.replace("&#x21;", "!");
        input = input.replace("&#x40;", "@");
        input = input.replace("&#x24;", "$");
        input = input.replace("&#x25;", "%");
        input = input.replace("&#x28;", "(");
        input = input.replace("&#x29;", ")");
        input = input.replace("&#x3D;", "=");
        input = input.replace("&#x2B;", "+");
        input = input.replace("&#x7B;", "{");
        input = input.replace("&#x7D;", "}");
        input = input.replace("&#x5B;", "[");
        input = input.replace("&#x5D;", "]");
        input = input.replace("&#13;", "\n");
        input = input.replace("&#9;", "\t");
        // &amp; is decoded last so only one level of encoding is undone: &amp;lt; becomes &lt;,
        // not <.
        input = input.replace("&amp;", "&");

        return input;
    }

    /**
     * URLEncoder form-encodes in UTF-8; then !, ~, ', ( and ) are restored and + becomes %20, as
     * in JavaScript's encodeURIComponent. A literal + was already encoded as %2B, so a b+c becomes
     * a%20b%2Bc.
     */
    public static String encodeURIComponent(String input) throws UnsupportedEncodingException {
        if (input == null)
            return null;

        input = URLEncoder.encode(input, "UTF-8");
        input = input.replace("%21", "!");
        input = input.replace("%7E", "~");
        input = input.replace("%27", "'");
        input = input.replace("%28", "(");
        input = input.replace("%29", ")");
        input = input.replace("+", "%20");

        return input;
    }

    /**
     * Follows paths as successive keys; each value reached before the last must be a JSONObject or
     * the cast throws ClassCastException, and with no paths obj itself is returned.
     */
    public static Object findNestedJSONObject(JSONObject obj, String... paths) {
        Object temp = obj;
        for (String path : paths) {
            temp = ((JSONObject) temp).get(path);
        }
        return temp;
    }

    /**
     * For example, Q&A report becomes Q_A_report.
     */
    public static String computeSchemaName(String title) {
        String schemaName = title.replaceAll(REGEX_NORMALIZE_CHARS, "_"); //$NON-NLS-1$
        return schemaName;
    }

    /**
     * The extension is appended after normalizing, so it is not normalized, and then the whole
     * name is URL-encoded in UTF-8, which turns non-ASCII characters into %XX: My/Report with .csv
     * gives My_Report.csv.
     */
    public static String computeSafeFilename(String title, String extension) {
        String fileName = title.replaceAll(REGEX_NORMALIZE_CHARS, "_") + extension; //$NON-NLS-1$
        try {
            fileName = URLEncoder.encode(fileName, "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
        }
        return fileName;
    }
}
