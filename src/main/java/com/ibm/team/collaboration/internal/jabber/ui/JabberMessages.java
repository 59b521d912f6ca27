/*
 * Holds the plug-in's localized UI strings as static fields, which Eclipse NLS fills from the
 * resource bundle named by BUNDLE_NAME when the class loads.
 */
package com.ibm.team.collaboration.internal.jabber.ui;

import org.eclipse.osgi.util.NLS;

public class JabberMessages extends NLS {
    /**
     * Each public static String field is looked up in this bundle under its own field name.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.collaboration.internal.jabber.ui.JabberMessages";//$NON-NLS-1$

    public static String JabberAccountControl_0;

    public static String JabberAccountControl_1;

    public static String JabberAccountControl_2;

    public static String JabberAccountControl_3;

    public static String JabberAccountControl_5;

    public static String JabberAccountControl_6;

    public static String JabberAccountControl_7;

    public static String JabberAccountControl_8;

    public static String JabberAccountControl_9;

    public static String JabberAccountControl_11;

    public static String JabberAccountControl_12;

    public static String JabberAccountControl_19;

    public static String JabberAccountControl_14;

    public static String JabberAccountControl_15;

    public static String GoogleTalkAccountControl_0;

    public static String GoogleTalkAccountControl_1;

    public static String GoogleTalkAccountControl_2;

    public static String GoogleTalkAccountControl_3;

    public static String GoogleTalkAccountControl_4;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, JabberMessages.class);
    }

    /**
     * Private because the class only carries static message fields and is never instantiated.
     */
    private JabberMessages() {
    }
}
