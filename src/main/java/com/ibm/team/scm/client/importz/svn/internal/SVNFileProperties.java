/*
 * Holds the three Subversion file properties the import uses (MIME type, eol style and executable
 * flag) and turns them into the import's FileProperties. A line delimiter is derived only for text
 * content: a MIME type starting with "text" plus a known eol-style value picks the matching
 * delimiter, and anything else gives none.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.scm.client.importz.spi.FileProperties;

public class SVNFileProperties {

    public static final String SVN_MIME_TYPE_PROPERTY = "svn:mime-type";
    public static final String MIME_TYPE_TEXT_PREFIX = "text";

    public static final String SVN_EOL_STYLE_PROPERTY = "svn:eol-style";
    public static final String NATIVE_EOL = "native";
    public static final String CR_EOL = "CR";
    public static final String CRLF_EOL = "CRLF";
    public static final String LF_EOL = "LF";

    public static final String SVN_EXECUTABLE_PROPERTY = "svn:executable";

    private String contentType;
    private boolean executable;
    private String eolStyle;

    public SVNFileProperties(String contentType, String eolStyle, boolean executable) {
        this.contentType = contentType;
        this.eolStyle = eolStyle;
        this.executable = executable;
    }

    /**
     * Defaults to text/plain with no eol style and not executable, which gives no delimiter.
     */
    public SVNFileProperties() {
        this.contentType = "text/plain";
    }

    /**
     * Example: text/xml with CRLF gives LINE_DELIMITER_CRLF, while application/octet-stream with
     * LF, or text/plain with an unrecognised value, gives LINE_DELIMITER_NONE. The eol value must
     * match case exactly.
     */
    public FileLineDelimiter getLineDelimiter() {
        String eol = getEolStyle();
        if (getContentType().startsWith(MIME_TYPE_TEXT_PREFIX) && eol != null) {
            if (eol.equals(NATIVE_EOL)) {
                return FileLineDelimiter.LINE_DELIMITER_PLATFORM;
            } else if (eol.equals(CR_EOL)) {
                return FileLineDelimiter.LINE_DELIMITER_CR;
            } else if (eol.equals(CRLF_EOL)) {
                return FileLineDelimiter.LINE_DELIMITER_CRLF;
            } else if (eol.equals(LF_EOL)) {
                return FileLineDelimiter.LINE_DELIMITER_LF;
            } else {
                return FileLineDelimiter.LINE_DELIMITER_NONE;
            }
        }
        return FileLineDelimiter.LINE_DELIMITER_NONE;
    }

    public String getContentType() {
        return contentType;
    }

    public String getEolStyle() {
        return eolStyle;
    }

    public boolean isExecutable() {
        return executable;
    }

    /**
     * Null falls back to text/plain, as in the no-argument constructor; the three-argument
     * constructor stores whatever it is given.
     */
    public void setContentType(String contentType) {
        if (contentType == null) {
            contentType = "text/plain";
        }
        this.contentType = contentType;
    }

    public void setExecutable(boolean executable) {
        this.executable = executable;
    }

    public void setEolStyle(String eolStyle) {
        this.eolStyle = eolStyle;
    }

    /**
     * The delimiter is computed at this call, so setter calls made later do not change a
     * FileProperties already built.
     */
    public FileProperties toIFileProperties() {
        return new FileProperties(getLineDelimiter(), contentType, null, executable);
    }
}
