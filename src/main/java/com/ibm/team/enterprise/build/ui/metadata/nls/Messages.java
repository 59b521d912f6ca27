/*
 * Holds the localized strings for the metadata code: the static block uses NLS to bind each public
 * String field to the key of the same name in the bundle named by BUNDLE_NAME. getCommonString
 * looks up other keys through CommonMessages using SELF, and marks a key that cannot be found
 * instead of throwing.
 */
package com.ibm.team.enterprise.build.ui.metadata.nls;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("all")
public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.build.ui.metadata.nls.Messages"; //$NON-NLS-1$
    
    public static String Metadata_CANNOT_ADAPT;
    public static String Metadata_CANNOT_RESOLVE;
    public static String DefaultValidator_OK_STATUS;
    public static String AbstractMetadata_NO_VALIDATOR;
    
    
    // Do not allow instantiation of this class.
    private Messages() {
    }
    
    /**
     * Static initializers run in textual order, so SELF already exists before the block below
     * binds the fields.
     */
    private static final Messages SELF = new Messages();
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }
    
    public static String getCommonString(String key) {
        try {
            return CommonMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in exclamation marks, so key FOO yields "!FOO!".
            return new StringBuilder().append('!').append(key).append('!').toString();
        }
    }
    
}
