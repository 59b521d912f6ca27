/*
 * Holds the localized strings for the notifications preferences page. The static initializer asks
 * NLS to load the properties bundle named by BUNDLE_NAME and assign each entry to the public
 * static field with the matching name. The fields are therefore filled once, when the class is
 * first loaded, and callers read them directly.
 */
package com.ibm.team.jface.internal.notifications;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle; its keys must match the field names declared below.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.jface.internal.notifications.messages"; //$NON-NLS-1$

    /**
     * Each field name is also the key looked up in the bundle, so renaming a field requires
     * renaming its key as well.
     */
    public static String NotificationsPreferencesPage_EVENTS;

    public static String NotificationsPreferencesPage_PRIORITY;

    public static String NotificationsPreferencesPage_CONDITIONS;

    public static String NotificationsPreferencesPage_OPTIONS;

    public static String NotificationsPreferencesPage_ADD;

    public static String NotificationsPreferencesPage_HIGHEST;

    public static String NotificationsPreferencesPage_HIGH;

    public static String NotificationsPreferencesPage_NORMAL;

    public static String NotificationsPreferencesPage_LOW;

    public static String NotificationsPreferencesPage_LOWEST;

    public static String NotificationsPreferencesPage_SEVERITY;

    public static String NotificationsPreferencesPage_INFORMATION;

    public static String NotificationsPreferencesPage_WARNING;

    public static String NotificationsPreferencesPage_ERROR;

    public static String NotificationsPreferencesPage_ADD_NOTIFICATION;

    public static String NotificationsPreferencesPage_NOTIFIER;

    public static String NotificationsPreferencesPage_MATCH_STRING;

    public static String NotificationsPreferencesPage_REMOVE_NOTIFICATION;

    public static String NotificationsPreferencesPage_REMOVE;

    public static String NotificationsPreferencesPage_NOTIFICATIONS;
    
    public static String NotificationsPreferencesPage_CONFIRM_RESTORE_DEFAULTS;

    public static String NotificationsPreferencesPage_PLEASE_CONFIRM;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * static fields.
     */
    private Messages() {
    }
}
