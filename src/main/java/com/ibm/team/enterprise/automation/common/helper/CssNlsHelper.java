/*
 * Resolves ${key} placeholders in text content against a ResourceBundle. getTranslatedContent
 * decodes the stream as UTF-8 and runs each line through translate when a bundle is set. It then
 * closes the input and returns the result as a new UTF-8 byte stream.
 */
package com.ibm.team.enterprise.automation.common.helper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CssNlsHelper {

    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
    /**
     * Group 1 is greedy, so a match always takes the last ${...} on the line, and groups 1 and 3
     * keep the text around it. Keys may contain only letters, digits and underscore.
     */
    private static final String MSG_PATTERN_STRING = "(.*)(\\$\\{[0-9a-zA-Z_]*})(.*)"; //$NON-NLS-1$
    private static final Pattern MSG_PATTERN = Pattern.compile(MSG_PATTERN_STRING);

    private ResourceBundle resourceBundle;

    public CssNlsHelper(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    public InputStream getTranslatedContent(InputStream content) throws UnsupportedEncodingException, IOException {
        StringBuffer translatedContent = null;
        if (content != null) {
            translatedContent = new StringBuffer();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(content, UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    translatedContent.append(resourceBundle != null ? translate(line) : line);
                }
            }
            finally {
                // Closed in finally so the input is released even if decoding fails.
                content.close();
            }
        }
        // translatedContent stays null only when content was null, so a null input comes back as
        // null.
        return (translatedContent == null) ? content : new ByteArrayInputStream(translatedContent.toString().getBytes(UTF_8));
    }

    private String translate(String line) {
        String translation = line;
        Matcher matcher;
        // The rebuilt string is matched again on each pass, so placeholders are resolved right to
        // left: "${a} and ${b}" resolves ${b} first, then ${a}. A missing key leaves the bare key
        // without "${", which no longer matches, so the loop ends.
        while ((matcher = MSG_PATTERN.matcher(translation)).find()) {
            String msg = matcher.group(2);
            // strip the leading "${" and the trailing "}"
            msg = msg.substring(2, msg.length() - 1);
            try {
                msg = resourceBundle.getString(msg);
            } catch (Exception e) {
                // keep the bare key if no translation is found
            }
            translation = new StringBuilder(matcher.group(1)).append(msg).append(matcher.group(3)).toString();
        }

        return translation;
    }
}
