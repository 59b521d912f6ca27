package com.ibm.team.enterprise.smpe.ui.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper functions for formatting data set related data
 * to matching scheme, ie uppercase data set name,
 * data set symbol segments, or special character
 * conversions.
 *
 */
public class DatasetTools
{

  /**
   * Data set name in uppercase or \$ prefixed.
   * In data set name segments can be replaced
   * using \$ syntax, all segments but those
   * are uppercase.
   * @param name data set name
   * @return formatted data set name
   */
  public static final String getFormattedName(String name) {
    // A null name is returned unchanged.
    if (name == null) {
      return name;
    } else if (name.contains(".")) {
      // Group 1 is the text before a $ symbol. Group 2 is the symbol itself, up to its closing
      // brace or the end of the name.
      Pattern pattern = Pattern.compile("(.*)(\\$\\{?.*?(?:}|$))");
      Matcher matcher = pattern.matcher(name);
      StringBuffer buffer = new StringBuffer();
      while (matcher.find()) {
        matcher.appendReplacement(
          buffer,
          new StringBuilder(matcher.group(1)).append(matcher.group(2).replace(".", "++||++")).toString().
          replace("\\", "\\\\").replace("$", "\\$")
        );
      }
      matcher.appendTail(buffer);
      // split drops a trailing empty segment, so the trailing dot of a name like "abc.def." is put
      // back on the last segment below.
      String[] segments = buffer.toString().split("\\.");
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < segments.length; i++) {
        // For example, "hlq.${proj}.load" becomes "HLQ.${proj}.LOAD", because segments starting
        // with "${" keep their case.
        if (!segments[i].startsWith("${")) {
          segments[i] = segments[i].toUpperCase();
        }
        if (i == segments.length - 1 && name.endsWith(".")) {
          segments[i] = new StringBuilder(segments[i]).append(".").toString();
        }
      }
      for (int i = 0; i < segments.length - 1; i++) {
        sb.append(segments[i]).append(".");
      }
      sb.append(segments[segments.length-1]);
      return sb.toString().replace("++||++", ".");
    } else if (name.startsWith("${")) {
      return name;
    } else {
      // A name without dots is uppercased whole unless it starts with "${".
      return name.toUpperCase();
    }
  }
  
}
