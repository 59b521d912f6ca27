package com.ibm.team.enterprise.buildmap.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Helper class to inject nls strings into CSS formatted buildmap2.xsl (used for build map task nls)
public class BuildMapCssNlsHelper {
    
    // Utility Private Constant Used a Couple of Times
    private static final String UTF_8 = "UTF-8";

    // MSG_PATTERN_STRING = Reg Ex Pattern to Replace ${XYZ} Strings with String from Message Bundle
    private static final String MSG_PATTERN_STRING = "(.*)(\\$\\{[0-9a-zA-Z_]*})(.*)";
    /**
     * Group 1 is greedy, so each pass replaces the last placeholder on the line. Keys may hold
     * only letters, digits and underscores, so "${A.B}" is left untouched.
     */
    private static final Pattern MSG_PATTERN = Pattern.compile(MSG_PATTERN_STRING);

    
    // Inject any Content in the Message Pattern
    public InputStream getTranslatedContent() throws UnsupportedEncodingException, IOException {

        // Set Resource Bundle
        ResourceBundle resourceBundle = ResourceBundle.getBundle("com.ibm.team.enterprise.internal.buildmap.common.nls.messages");
        
        // Instantiate the buildmap2.xsl Content
        InputStream is = getClass().getResourceAsStream("buildmap2.xsl");
        
        // sb stays null only when buildmap2.xsl is not found. In that case the null stream itself
        // is returned.
        StringBuffer sb = null;
        if (is != null) {
            sb = new StringBuffer();
            
            // Process each line
            try {
                // readLine drops line terminators, so the translated lines are appended with no
                // newline between them.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(resourceBundle != null?translate(line, resourceBundle):line);
                }
            } finally {
                is.close();
            }
        }

        // Return Stream To Caller
        return sb == null ? is : new ByteArrayInputStream(sb.toString().getBytes(UTF_8));
    }
    
    /*
     * Translates the given line, which contains (zero or more) NL_KEY place holders,
     * into a line with the place holders replaced by translatable strings
     */
    private String translate(String line, ResourceBundle resourceBundle) {
        String s = line;
        
        // Check for Match
        Matcher m = MSG_PATTERN.matcher(s);
        
        String key;
        while (m.find()) {
            key = m.group(2);
            // Strips the leading "${" and the closing "}". For example, "${TITLE}" becomes
            // "TITLE".
            key = key.substring(2, key.length() - 1);
            try {
                // A key missing from the bundle leaves the bare key in the text. The bare key no
                // longer matches the pattern.
                key = resourceBundle.getString(key); // MsgId should not have any NL_PREFIX
            } catch (Exception ex) {
                // Keep the bare key when no translation is available
            }
            
            // Set the Line and Continue in small chunks
            s = m.group(1) + key + m.group(3);
            
            // Continue Finding Matches
            m = MSG_PATTERN.matcher(s);
        }
        // Translated values are placed back into the line and scanned again, so placeholders
        // inside them are substituted too.
        return s;
    }
}
