/*
 * Holds translated labels for past and future relative times; when the class loads, its static
 * block calls the Eclipse NLS utility to read the named properties bundle and assign each value to
 * the public static field whose name matches a key.
 */
package com.ibm.team.jface;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("all")
class Messages extends NLS {
    /**
     * Base name of the properties bundle that NLS loads; locale-specific variants are chosen by
     * NLS.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.jface.messages"; //$NON-NLS-1$

    /**
     * NLS fills fields by exact name, so renaming a field needs the same change to its key, and
     * fields must stay non-final for the assignment to work.
     */
    public static String HistoryBin_ONE_MINUTE_AGO;
    public static String HistoryBin_N_MINUTES_AGO;
    public static String HistoryBin_NOW;
    public static String HistoryBin_ONE_HOUR_AGO;
    public static String HistoryBin_N_HOURS_AGO;
    public static String HistoryBin_ONE_DAY_AGO;
    public static String HistoryBin_N_DAYS_AGO;
    public static String HistoryBin_MORE_THAN_ONE_DAY_AGO;
    public static String HistoryBin_YESTERDAY;
    public static String HistoryBin_LAST_WEEK;
    public static String HistoryBin_TOMORROW;
    public static String HistoryBin_NEXT_WEEK;
    public static String HistoryBin_IN_ONE_MINUTE;
    public static String HistoryBin_IN_N_MINUTES;
    public static String HistoryBin_IN_ONE_HOUR;
    public static String HistoryBin_IN_N_HOURS;
    public static String HistoryBin_IN_ONE_DAY;
    public static String HistoryBin_IN_N_DAYS;
    public static String HistoryBin_IN_MORE_THAN_ONE_DAY;
    
    public static String HistoryItem_LAST_YEAR;
    public static String HistoryItem_BEFORE_LAST_YEAR;
    public static String HistoryItem_0;
    public static String HistoryItem_EARLIER_THIS_YEAR;
    public static String HistoryItem_LAST_MONTH;
    public static String HistoryItem_EARLIER_THIS_MONTH;
    public static String HistoryItem_LAST_WEEK;
    public static String HistoryItem_EARLIER_THIS_WEEK;
    public static String HistoryItem_YESTERDAY;
    public static String HistoryItem_UNKNOWN_DATE;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The class only holds static strings and is never instantiated.
     */
    private Messages() {}

}
