/*
 * Loads the date picker's localized strings: when the class loads, NLS fills each public static
 * String field from the bundle named below.
 */
package com.ibm.team.jface.calendar;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
  
  private static final String BUNDLE_NAME = "com.ibm.team.jface.calendar.messages"; //$NON-NLS-1$  
  
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }
  
  private Messages() {}

  /**
   * NLS matches each field to the bundle key with the same name.
   */
  public static String DatePicker_TODAY;
  public static String DatePicker_TIME;
  public static String DatePicker_TIME_DESCRIPTION;
  public static String DatePicker_AM;
  public static String DatePicker_PM;
  public static String DatePicker_NOW;
  public static String DatePicker_NOW_DESCRIPTION;
}
