/*
 * Holds localized user-facing strings as public static fields that the Eclipse NLS class fills in
 * when the class loads, reading the properties bundle named by BUNDLE_NAME and matching each key
 * to a field of the same name. Class loading runs the static initializer before any field can be
 * read.
 */
package com.ibm.team.foundation.rcp.core;

import org.eclipse.osgi.util.NLS;

/**
 * String constants for <code>com.ibm.team.foundation.rcp.core</code>.
 */
class Messages extends NLS {
  /**
   * Base name of the properties bundle, which NLS resolves through the class loader, preferring a
   * locale-specific file over the default one.
   */
  private static final String BUNDLE_NAME = "com.ibm.team.foundation.rcp.core.messages"; //$NON-NLS-1$
  /**
   * Each field receives the text of the property whose key equals the field name, so renaming a
   * field also requires renaming its key.
   */
  public static String HistoryItem_0;
  public static String HistoryItem_BEFORE_LAST_YEAR;
  public static String HistoryItem_EARLIER_THIS_MONTH;
  public static String HistoryItem_EARLIER_THIS_WEEK;
  public static String HistoryItem_EARLIER_THIS_YEAR;
  public static String HistoryItem_LAST_MONTH;
  public static String HistoryItem_LAST_WEEK;
  public static String HistoryItem_LAST_YEAR;
  public static String HistoryItem_UNKNOWN_DATE;
  public static String HistoryItem_YESTERDAY;
  public static String HistoryBin_IN_MORE_THAN_ONE_DAY;
  public static String HistoryBin_IN_N_DAYS;
  public static String HistoryBin_IN_N_HOURS;
  public static String HistoryBin_IN_N_MINUTES;
  public static String HistoryBin_IN_ONE_DAY;
  public static String HistoryBin_IN_ONE_HOUR;
  public static String HistoryBin_IN_ONE_MINUTE;
  public static String HistoryBin_LAST_WEEK;
  public static String HistoryBin_MORE_THAN_ONE_DAY_AGO;
  public static String HistoryBin_N_DAYS_AGO;
  public static String HistoryBin_N_HOURS_AGO;
  public static String HistoryBin_N_MINUTES_AGO;
  public static String HistoryBin_NEXT_WEEK;
  public static String HistoryBin_NOW;
  public static String HistoryBin_ONE_DAY_AGO;
  public static String HistoryBin_ONE_HOUR_AGO;
  public static String HistoryBin_ONE_MINUTE_AGO;
  public static String HistoryBin_TOMORROW;
  public static String HistoryBin_YESTERDAY;
  public static String ClientEventTypeManager_ERROR_INIT_EVENT_TYPE;
  public static String SescureStorage_NoPassword;
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private so the class is used only through its static fields and is never instantiated.
   */
  private Messages() {
  }
}
