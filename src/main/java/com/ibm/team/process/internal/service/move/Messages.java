package com.ibm.team.process.internal.service.move;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;

/**
 * Looks up client-facing messages for the project move handler.
 */
public class Messages {
    /* (non Java-doc) The name of the properties file. */
    private final static String BUNDLE_NAME = "com.ibm.team.process.internal.service.move.messages"; //$NON-NLS-1$

    /* (non Java-doc) Shared instance. */
    private final static Messages SELF = new Messages();

    // Private constructor, only the static accessor is used.
    private Messages() { /* Nothing to do. */ }

    /**
     * Get the client translated message.
     * 
     * @param key the key of the message.
     * 
     * @return the translated message. A '!' prefixed and suffixed string is returned if the string could not be found.
     */
    public static String getClientString(final String key) 
    {
        try {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        }
        catch (final MissingResourceException e) {
            // A missing key comes back as the key framed in '!', for example
            // "!ProcessProjectMoveTargetHandler.0!", so the text is still shown.
            return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
        }
    }
}
