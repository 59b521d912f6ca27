package com.ibm.team.repotools.rcp.internal.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    /**
     * The bundle is loaded once when the class is initialized. If it cannot be found, initializing
     * the class fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE;
    
    static {
        RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.team.repotools.rcp.internal.nls.messages");
    }
    

    public static String getString(String messageKey) {
        String message;
        try {
            message = RESOURCE_BUNDLE.getString(messageKey);
        } catch (MissingResourceException e) {
            // Whenever a key is missing, also check for the same key with the "_NoId." prefix added or removed.
            checkForWrongKey(messageKey);
            // Without a prefix mismatch, a missing key yields the key wrapped in exclamation
            // marks, e.g. "!Foo.Bar!", instead of throwing.
            message = '!' + messageKey + '!';
        }
        return message;
    }
    
    /**
     * Invoked whenever a key in the message properties file is missing.
     * This method checks whether there is a message available under the same key with the prefix _NoId. added or removed. And if there is, it throws a RuntimeException.
     * @param messageKey The name of the missing message.
     */
    private static void checkForWrongKey(String messageKey) {
        String korregedKey;
        String nonIdPrefix = "_NoId.";
        // The prefix is toggled: "_NoId.X" is retried as "X", and "X" as "_NoId.X".
        boolean keyWithoutIDAlreadyUsed = messageKey.startsWith(nonIdPrefix);
        if (keyWithoutIDAlreadyUsed) {
            korregedKey = messageKey.substring(nonIdPrefix.length());
        } else {
            korregedKey = nonIdPrefix + messageKey;
        }
        
        try {
            // If this lookup succeeds, the caller used the wrong prefix. The RuntimeException
            // below is not a MissingResourceException, so the catch does not swallow it.
            RESOURCE_BUNDLE.getString(korregedKey);
            String msg = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", messageKey, korregedKey);
            System.err.println(msg);
            throw new RuntimeException(msg);
        } catch (MissingResourceException e) {
            // This is the normal case, the alternative key should be missing as well.
        }
    }

    private Messages() {
        // Prevent instantiation
    }
}
