/*
 * Localized strings for this package. The static block has NLS.initializeMessages fill each public
 * static String field from the bundle entry whose key matches the field name.
 */
package com.ibm.team.apt.internal.ide.ui.jface;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME =
            "com.ibm.team.apt.internal.ide.ui.jface.messages"; //$NON-NLS-1$

    public static String CheckboxListViewer_ConfigureLink;

    public static String CheckboxListViewer_DESC_LESS;

    public static String CheckboxListViewer_DESC_MORE;

    public static String CheckboxListViewer_LABEL_LESS;

    public static String CheckboxListViewer_LABEL_MORE;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
        // Do not instantiate
    }
}
