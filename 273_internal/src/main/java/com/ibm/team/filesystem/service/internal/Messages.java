package com.ibm.team.filesystem.service.internal;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;

/**
 * Static access to this package's message catalog, with keys such as
 * "FilesystemWorkItemService.3".
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.filesystem.service.internal.messages"; //$NON-NLS-1$

    private static final Messages SELF = new Messages();

    private Messages() {
        // prevent instantiation
    }

    /**
     * Retrieves the message with the given key from the message catalog. If there is no
     * matching message defined in the message catalog, simply returns '!key!' and does
     * not throw any exception.
     * 
     * @param key
     *            the message key
     * @return the message with the given key from the message catalog
     */
    public static String getClientMessage(String key) {
        try {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        }
        catch(MissingResourceException e) {
            // A missing key yields, for example, "!ChangesReviewedOnDelivery.0!", so an absent
            // entry shows up in the text rather than failing the operation.
            return "!" + key + "!"; //$NON-NLS-2$ //$NON-NLS-1$
        }
    }
}
