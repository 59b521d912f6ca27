/*
 * Holds the localized strings for the plan links page. NLS fills the public fields from the
 * messages bundle when the class loads, and getString looks keys up in the same bundle.
 */
package com.ibm.team.apt.internal.ide.ui.editor.pages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.editor.pages.messages"; //$NON-NLS-1$
    public static String PlanLinkActions_OWN_SERVICE_PROVIDER_LABEL;
    public static String PlanLinks_ADD;
    public static String PlanLinks_ADD_OPERATION;
    public static String PlanLinks_Links;
    public static String PlanLinks_NoLinks;
    public static String PlanLinks_OPEN;
    public static String PlanLinks_OPENING_REFERENCES;

    public static String PlanLinks_REMOVE;
    private static final ResourceBundle RESOURCE_BUNDLE;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        // getBundle throws MissingResourceException when the bundle cannot be found, which would
        // make this class fail to initialize.
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    }

    private Messages() {
    }

    /**
     * @param key
     * @return The resource for the given key or '!key!' if not present
     */
    public static String getString(String key) { //$JL-I18N$
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For example, a missing key ADD yields !ADD! instead of an exception.
            return new StringBuilder().append('!').append(key).append('!').toString(); //$NON-NLS-1$
        }
    }
}
