/*
 * Holds user-visible texts as public static String fields that NLS fills once, on first use of the
 * class, from the bundle named by BUNDLE_NAME. Each field takes the key that exactly matches its
 * name, and a translation missing a key falls back to base-file text.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.presentations.messages"; //$NON-NLS-1$

    public static String GenericListAttributePart_ADD;

    public static String GenericListAttributePart_NEW;

    public static String GenericListAttributePart_REMOVE;

    public static String LongAttributePart_VALUE_NOT_VALID;

    public static String TimestampAttributePart_DATE_CONTRIBUTOR_SEPARATOR;

    public static String TimestampAttributePart_NONE;

    public static String TimestampAttributePart_PICK_DATE;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
