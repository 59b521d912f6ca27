package com.ibm.es.nuvo.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Caches one date formatter and one time formatter per locale. Callers share the cached instance.
 */
public class DateTimeFormatter {
  private static final String copyright = "Example Corp Confidential OCO Source Materials 5724-R21 \u00a9 Copyright Example Corp.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
  
  /**
   * Keyed by Locale.toString(), e.g. "en_US". Entries are added for each new locale and never
   * removed.
   */
  private static final Map<String, DateFormat> dateFormatterMap = Collections
      .synchronizedMap(new TreeMap<String, DateFormat>());

  private static final Map<String, DateFormat> timeFormatterMap = Collections
      .synchronizedMap(new TreeMap<String, DateFormat>());

  /**
   * The same pattern is used for every locale, e.g. "13:05:09.042 UTC". Only things like zone
   * names vary by locale.
   */
  private static final String DEFAULT_TIME_FORMAT = "HH:mm:ss.SSS z";

  /**
   * 
   * Get the time format for displaying the time in a locale specific format. Time will be - hour,
   * minute, seconds, milliseconds, Timezone.
   * 
   * @param locale
   *          the locale; the default locale if null
   * @return A date formatter for the locale's time.
   */
  public static synchronized DateFormat getTimeFormatter(Locale locale) {
    DateFormat result = null;
    if (null == locale) {
      locale = Locale.getDefault();
    }
    // A null locale is resolved first, so it shares a cache entry with explicit requests for the
    // default locale.
    String localeStr = locale.toString();
    result = timeFormatterMap.get(localeStr);
    // The check and insert run under the class lock, so two callers never create separate
    // formatters for one locale.
    if (null == result) {
      result = new SimpleDateFormat(DEFAULT_TIME_FORMAT, locale);
      timeFormatterMap.put(localeStr, result);
    }
    return result;
  }

  /**
   * 
   * Get the date format for displaying a date for the specified locale.
   * 
   * @param locale
   *          the locale; the default locale if null
   * @return the default date formatter for the locale.
   */
  public static synchronized DateFormat getDateFormatter(Locale locale) {
    DateFormat result = null;
    if (null == locale) {
      locale = Locale.getDefault();
    }
    String localeStr = locale.toString();
    result = dateFormatterMap.get(localeStr);
    if (null == result) {
      // Uses the locale's long date style, unlike times, which use the fixed pattern above.
      result = DateFormat.getDateInstance(DateFormat.LONG, locale);
      dateFormatterMap.put(localeStr, result);
    }
    return result;
  }
}
