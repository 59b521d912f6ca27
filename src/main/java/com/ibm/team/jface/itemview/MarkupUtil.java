package com.ibm.team.jface.itemview;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * Builds CSS fragments and plain-text excerpts for markup rendering.
 */
public class MarkupUtil {

    final static boolean IS_MAC = "carbon".equals(SWT.getPlatform()) || "cocoa".equals(SWT.getPlatform()); //$NON-NLS-1$//$NON-NLS-2$
    final static boolean IS_WIN = "win32".equals(SWT.getPlatform()); //$NON-NLS-1$

    /**
     * Constructs a CSS font style string from the fontdata of the default
     * font of the ui.
     */
    public static String getFont() {
        // Only the first FontData of the default font is used.
        FontData fd = JFaceResources.getDefaultFont().getFontData()[0];
        return getFont(fd.getName(), fd.getHeight(), fd.getStyle());
    }

    /**
     * Constructs a CSS font style string from the fontdata of the default
     * font of the ui; on Windows the normal font weight is omitted.
     */
    public static String getGlobalFont() {
        FontData fd = JFaceResources.getDefaultFont().getFontData()[0];
        return getFont(fd.getName(), fd.getHeight(), fd.getStyle(), IS_WIN);
    }

    /**
     * Constructs a CSS font style string for the passed font name, using the
     * height and style of the default font of the ui.
     */
    public static String getFont(String name) {
        FontData fd = JFaceResources.getDefaultFont().getFontData()[0];
        return getFont(name, fd.getHeight(), fd.getStyle());
    }

    /**
     * Constructs a CSS font style string for the passed font name and height.
     */
    public static String getFont(String name, int height) {
        return getFont(name, height, SWT.NONE);
    }
    
    public static String getDefaultFont() {
        FontData fd = JFaceResources.getDefaultFont().getFontData()[0];
        return getFont(fd.getName(), fd.getHeight(), fd.getStyle());
    }

    public static String getFont(String name, int height, int style) {
        
        return getFont(name, height, style, false);
    }

    /**
     * Example, not on Mac: ("Arial", 10, SWT.BOLD, true) gives " font-family: Arial; font-size:
     * 10pt; font-weight: bold;". skipNormalWeight omits only the normal weight; bold is always
     * written.
     */
    public static String getFont(String name, int height,
                                 int style,
                                 boolean skipNormalWeight) {
        StringBuffer cssBuf = new StringBuffer();
        cssBuf.append(" font-family: ").append(name).append(';'); //$NON-NLS-1$

        // only mac uses different sizes
        String fontMetric = IS_MAC ? "px" : "pt";       //$NON-NLS-1$ //$NON-NLS-2$

        cssBuf.append(" font-size: ").append(height).append(fontMetric).append(';'); //$NON-NLS-1$
        if ((style & SWT.BOLD) != 0) {
            cssBuf.append(" font-weight: bold;"); //$NON-NLS-1$
        } else if (!skipNormalWeight) {
            cssBuf.append(" font-weight: normal;"); //$NON-NLS-1$
        }
        if ((style & SWT.ITALIC) != 0) {
            cssBuf.append(" font-style: italic;"); //$NON-NLS-1$
        }

        return cssBuf.toString();
    }

    /**
     * Return the passed RGB value in a string in the form "rgb(r, g, b)"
     */
    public static String toCSS(RGB rgb) {

        // Example: RGB(255, 0, 0) gives "rgb(255, 0, 0)".
        return "rgb("+rgb.red+", "+rgb.green+", "+rgb.blue+")";
    }

    /**
     * Collapses whitespace runs into single spaces and drops leading and
     * trailing whitespace.
     */
    public static String normalizeString( String str) {
        if (str == null)
            return "";

        char[] c = str.toCharArray();
        char[] n = new char[c.length];
        // Starts as true so leading whitespace emits nothing.
        boolean whiteSpace = true;
        int pos = 0;
        for (int i = 0; i < c.length; i++) {
            if (" \t\n\r".indexOf(c[i]) != -1) { //$NON-NLS-1$
                if (!whiteSpace) {
                    n[pos++] = ' ';
                    whiteSpace = true;
                }
                continue;
            }
            n[pos++] = c[i];
            whiteSpace = false;
        }
        // Drops the single space left by trailing whitespace. Example: "  a \t b\n" gives "a b".
        if (whiteSpace && pos > 0)
            pos--;
        return new String(n, 0, pos);
    }    

    /**
     * limit is compared with the index in the normalized string, tag characters included. Text at
     * or past it is dropped, but other tags are kept, so closing tags survive. Example: ("<b>hello
     * world</b>", 8) gives "<b>hello</b>...". "..." is always appended, except that a limit of 0
     * or less returns "".
     */
    public static String trim(String str, int limit) {
        str = normalizeString(str);
        if (limit <= 0)
            return ""; //$NON-NLS-1$
        StringBuffer tag = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        boolean inTag = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                // Falls into default so the '<' itself starts the tag buffer.
                case '<': {
                    inTag = true;
                    tag = new StringBuffer();
                    // fall thru
                }
                default: {
                    if (inTag)
                        tag.append(c);
                    else {
                        if (i < limit)
                            sb.append(c);
                    }
                }
                    break;
                case '>': {
                    tag.append(c);
                    inTag = false;
                    String t = tag.toString();
                    if (t.startsWith("<img ")) { //$NON-NLS-1$
                        // images are dropped
                    } else if ("<br>".equals(t) || "<br/>".equals(t)) { //$NON-NLS-1$ //$NON-NLS-2$
                        if (i < limit)
                            sb.append(t);
                    } else {
                        // it must be a tag / wrapper - we'll keep it as it
                        // may be useful
                        sb.append(t);
                    }
                }
            }
        }
        sb.append("..."); //$NON-NLS-1$
        return sb.toString();
    }
}
