/*
 * Supplies localized strings for the move commands from one resource bundle, loaded once when the
 * class loads.
 */
package com.ibm.team.repotools.commands.move.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages {

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.team.repotools.commands.move.nls.messages"); //$NON-NLS-1$

    public static String getString(String key, Object... vars) {
        String value;
        try {
            value = RESOURCE_BUNDLE.getString(key);
            // Placeholders are bound only when arguments are passed.
            if (vars.length > 0) {
                value = NLS.bind(value, vars);
            }
        } catch (MissingResourceException e) {
            // A missing key yields the key wrapped in exclamation marks, e.g. "!Foo!", instead of
            // an exception.
            value = new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
        }
        return value;
    }

    private Messages() {
    }
}
