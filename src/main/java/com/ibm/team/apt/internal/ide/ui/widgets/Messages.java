/*
 * Holds the texts of this package's widgets; when the class loads, NLS.initializeMessages sets
 * each public static String field from the bundle key of the same name.
 */
package com.ibm.team.apt.internal.ide.ui.widgets;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.widgets.messages"; //$NON-NLS-1$

    public static String AnimatedLoadingLabel_LOADING_1;

    public static String AnimatedLoadingLabel_LOADING_2;

    public static String AnimatedLoadingLabel_LOADING_3;

    public static String CloseButtonAccessibleMessage;

    public static String ComboBoxPart_PENDING;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
