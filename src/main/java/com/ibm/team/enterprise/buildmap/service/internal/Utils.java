/*
 * Reads classpath resources either as UTF-8 text, optionally with ${key} placeholders replaced by
 * localized messages, or as raw bytes, and builds a SPARQL query string. The two- and one-argument
 * getStringFromResource overloads delegate to the three-argument one, whose per-line translate
 * step loops over MSG_PATTERN and resolves keys through Messages. The query builder passes both
 * caller values through escapeSparqlLiteral before placing them inside quoted literals.
 */
package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.enterprise.buildmap.service.internal.nls.Messages;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

  /**
   * getImageFromResource makes a single read into a buffer of this size, so at most 4096 bytes are
   * returned.
   */
  private static final int MAX_IMAGE_SIZE = 4096;

  private static final String UTF_8 = "UTF-8";//$NON-NLS-1$
  
  /**
   * Group 1 is greedy, so on "a ${x} b ${y}" group 2 matches "${y}", the rightmost placeholder,
   * and group 3 holds the rest of the line.
   */
  private static final String MSG_PATTERN_STRING = "(.*)(\\$\\{[0-9a-zA-Z_]*})(.*)"; //$NON-NLS-1$
  private static final Pattern MSG_PATTERN = Pattern.compile(MSG_PATTERN_STRING);

  public static String getStringFromResource(String resourcePath) throws UnsupportedEncodingException, IOException {
    return getStringFromResource(resourcePath, true, null);
  }
  
  public static String getStringFromResource(String resourcePath, boolean translate) throws UnsupportedEncodingException, IOException {
    return getStringFromResource(resourcePath, translate, null);
  }

  /**
   * Returns null when the resource is not on the classpath; readLine drops line terminators, so
   * the lines are joined with no separator between them.
   */
  public static String getStringFromResource(String resourcePath, boolean translate, Vector<Locale> locales) throws UnsupportedEncodingException, IOException {
    InputStream ins = Utils.class.getResourceAsStream(resourcePath);
    StringBuffer sb = null;
    if (ins != null) {
      sb = new StringBuffer();
      try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(ins, UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
          sb.append(translate ? translate(line, locales) : line);
        }
      } finally {
        ins.close();
      }
    }
    return sb == null ? null : sb.toString();
  }

  public static byte[] getImageFromResource(String resourcePath) throws IOException {
    InputStream ins = Utils.class.getResourceAsStream(resourcePath);
    byte[] buffer = null;
    if (ins != null) {
      buffer = new byte[MAX_IMAGE_SIZE];
      try {
        BufferedInputStream bis = new BufferedInputStream(ins);
        // If the read returns 0 or -1, the array is not trimmed and the full 4096-byte buffer is
        // returned.
        int len = bis.read(buffer);
        if (len > 0) {
          byte[] resized = new byte[len];
          System.arraycopy(buffer, 0, resized, 0, len);
          buffer = resized;
        }
      } finally {
        ins.close();
      }
    }
    return buffer;
  }
  
  private static String translate(String line, Vector<Locale> locales) {
    String text = line;
    Matcher matcher;
    // A new matcher is built on each pass because text changes, so placeholders are replaced from
    // right to left until none remain.
    while((matcher = MSG_PATTERN.matcher(text)).find()) {
      // replace each ${key} placeholder with its message
      String key = matcher.group(2);
      // Strips the leading "${" and the trailing "}", turning "${title}" into "title".
      key = key.substring(2, key.length() - 1);
      key = Messages.getClientString(key, locales);
      text = matcher.group(1) + key + matcher.group(3);
    }
    return text;
  }
  
  /**
   * The query selects the buildable file UUIDs of build maps that have this build definition UUID
   * and an input file of type SELF in the named component.
   */
  public static String createFindFilesWithBuildMapForComponentQuery(String componentName, String buildDefinitionUUID){
	StringBuffer buffer= new StringBuffer();
	buffer.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> \n"); //$NON-NLS-1$
	buffer.append("PREFIX inputs: <http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/> \n"); //$NON-NLS-1$
	buffer.append("SELECT ?buildableFileUUID\n"); //$NON-NLS-1$
	buffer.append("WHERE \n"); //$NON-NLS-1$
	buffer.append("{\n"); //$NON-NLS-1$
	buffer.append("    ?resource buildmap:buildDefinitionUUID \"" + escapeSparqlLiteral(buildDefinitionUUID) + "\"" + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	buffer.append("    ?resource buildmap:buildableFileUUID ?buildableFileUUID.\n"); //$NON-NLS-1$
	buffer.append("    ?resource buildmap:inputs ?inputs.\n"); //$NON-NLS-1$
	buffer.append("    ?inputs inputs:file ?file.\n"); //$NON-NLS-1$
	buffer.append("    ?file inputs:type \"SELF\".\n"); //$NON-NLS-1$
	buffer.append("    ?file inputs:componentName \"" + escapeSparqlLiteral(componentName) + "\".\n"); //$NON-NLS-1$ //$NON-NLS-2$
	buffer.append("}\n"); //$NON-NLS-1$

    return buffer.toString();
  }

  // escapes a value so it stays inside a quoted SPARQL string literal
  private static String escapeSparqlLiteral(String value) {
    if (value == null) {
      return null;
    }
    // Backslashes are doubled first so that the backslashes added for quotes and newlines are not
    // doubled again; for example, a"b becomes a\"b.
    return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
  }
  
}
