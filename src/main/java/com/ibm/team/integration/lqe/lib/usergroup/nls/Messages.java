package com.ibm.team.integration.lqe.lib.usergroup.nls;

import com.ibm.team.integration.lqe.lib.utils.nls.ClientMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message Property file look up helper NOTE: Strongly recommend that English is subset of all, so all items must exist in English
 */
public class Messages {

    private static final String BUNDLE_NAME= "com.ibm.team.integration.lqe.lib.usergroup.nls.messages";                 //$NON-NLS-1$

    @SuppressWarnings("nls")
    public static enum MsgKey {
        CANNOT_HAVE_THE_SAME_NAME_AS_EVERYONE_GROUP,
        CANNOT_MODIFY_EVERYONE_GROUP,
        CANNOT_REMOVE_EVERYONE_GROUP,
        CANNOT_REMOVE_GROUP_USED_FOR_PERMISSION_CHECKS,
        CANNOT_SYNCHRONIZE_MEMBERS_OF_LOCAL_GROUP,
        DUPLICATE_NAMES_NOT_ALLOWED,
        ERROR_FETCHING_LDAP_USER,
        ERROR_SYNCHRONIZING_LDAP_GROUP,
        ERROR_SYNCHRONIZING_LDAP_GROUPS,
        GROUP_ALREADY_EXISTS,
        GROUP_JSON_ERROR,
        GROUP_NOT_FOUND,
        GROUP_STALE_DATA,
        INVALID_RESOURCE_ID,

        LDAP_AUTH_ERROR,
        LDAP_AUTH_NOT_SUPPORTED,
        LDAP_BASE_USER_DN_NOT_FOUND,
        LDAP_COMMUNICATION_ERROR,
        LDAP_CONNECTION_ALREADY_EXISTS,
        LDAP_CONNECTION_DELETE_ERROR,
        LDAP_CONNECTION_JSON_ERROR,
        LDAP_CONNECTION_NOT_FOUND,
        LDAP_CONNECTION_STALE_DATA,
        LDAP_CONNECTION_TEST_SUCCEEDED,
        LDAP_CONNECTION_UPDATE_ERROR,
        LDAP_ERROR,
        LDAP_GROUP_CANT_CHANGE_DN,
        LDAP_GROUP_CANT_CHANGE_LDAP_CONNECTION,
        LDAP_GROUP_CANT_CHANGE_NAME,
        LDAP_GROUP_NOT_FOUND,
        LDAP_GROUP_SYNCHRONIZER_NODE_LOCK_FAILED,
        LDAP_GROUP_SYNCHRONIZER_STARTED,
        LDAP_GROUP_SYNCHRONIZER_THREAD_WOULDNT_DIE,
        LDAP_GROUP_TEST_SUCCEEDED,
        LDAP_USER_NOT_FOUND,
        MEMBERS_JSON_ERROR,
        MISSING_BASE_USER_DN,
        MISSING_GROUP_DN,
        MISSING_GROUP_MEMBERS_ATTR,
        MISSING_GROUP_NAME_ATTR,
        MISSING_LDAP_CONNECTION_ID,
        MISSING_OR_INVALID_ATTRIBUTE_ON_LDAP_GROUP,
        MISSING_OR_INVALID_ATTRIBUTE_ON_LDAP_USER,
        MISSING_RESOURCE_ID,
        MISSING_RESOURCE_NAME,
        MISSING_SERVER_URL,
        MISSING_USER_DN,
        MISSING_USER_ID,
        MISSING_USER_ID_ATTR,
        MISSING_USER_NAME_ATTR,
        STORAGE_ERROR,


        // //////////////////////////////////////////////////////////////////////
        // STANDARD ERROR MESSAGES

        /** 0: String returned from server. 1: blurb if any */
        ErrorMessage_ServerActions,
        /** 0: String returned from server. 1: blurb if any */
        ErrorMessage_ServerExplanation,


        // //////////////////////////////////////////////////////////////////////
        // MISC
        INVALID_CHARS_DESCRIPTION, INVALID_CHARS_NAME

        ;

        /**
         * Extend the original error message to include explanation and useraction if there are corresponding entries (key.explanation, key.useraction) in the messages.properties.
         * 
         * @param key - The message key that maps to origString
         * @param origString - The error message. e.g "CRVVA0656E: cannot have the same name (blarah)"
         * @return the message with explanation and user action appended when present
         */
        private static String getServerExtendedString(String key, String origString) {
            // A missing .explanation or .useraction key leaves the message unchanged, so a key
            // with neither returns the plain message.
            String eMsg= origString;
            try {
                String explanation= RESOURCE_BUNDLE.getString(key + ".explanation"); //$NON-NLS-1$
                // The explanation is folded in first, and the user action then wraps that result.
                // Both bundle patterns take {0} as the message so far and {1} as the extra text.
                // These bundle keys use dots, unlike the enum constants, which use underscores.
                eMsg= MessageFormat.format(RESOURCE_BUNDLE.getString("ErrorMessage.ServerExplanation"), eMsg, explanation); //$NON-NLS-1$
            } catch (MissingResourceException e1) {
                // keep calm and do nothing
            }
            try {
                String action= RESOURCE_BUNDLE.getString(key + ".useraction"); //$NON-NLS-1$
                eMsg= MessageFormat.format(RESOURCE_BUNDLE.getString("ErrorMessage.ServerActions"), eMsg, action); //$NON-NLS-1$
            } catch (MissingResourceException e1) {
                // keep calm and do nothing
            }
            return eMsg;
        }

        public String format(Object... objects) {
            try {
                // The extended text is formatted a second time here. Placeholders in the
                // .explanation and .useraction texts are therefore filled from the same arguments
                // as the main message.
                String msg= getServerExtendedString(name(), RESOURCE_BUNDLE.getString(name()));
                return MessageFormat.format(msg, objects);
            } catch (MissingResourceException e) {
                // A key absent from the bundle yields a marker such as "!GROUP_NOT_FOUND!" instead
                // of an exception.
                return new StringBuilder("!").append(name()).append('!').toString();
            }
        }

        /**
         * Get client string for key using Enumeration of Locales
         * 
         * @param locales
         * @param args
         * @return the formatted message
         */
        @SuppressWarnings("nls")
        public String getClientString(Enumeration<Locale> locales, Object... args) {
            // Resolved against the client's locales. Unlike format, this appends no explanation or
            // user action and has no marker fallback.
            String msgFmt= ClientMessages.getString(Messages.class, BUNDLE_NAME, name(), locales);
            return MessageFormat.format(msgFmt, args);
        }
    }

    /**
     * Loaded once for the default locale when the class initializes. format always uses this
     * bundle, whatever the caller's locale.
     */
    private static final ResourceBundle RESOURCE_BUNDLE= ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {}                                                                                            // not to be instantiated.

    /**
     * NOTE: This method checks whether there are any missing keys in the messages files.
     */
    @SuppressWarnings({"nls", "boxing"})
    public static List<String> getMissingMessages(Locale loc) {

        // A null locale checks the default bundle. Lookups fall back to parent bundles, so a key
        // counts as missing only when no file in the chain has it.
        ResourceBundle bundle= loc == null ? RESOURCE_BUNDLE : ResourceBundle.getBundle(BUNDLE_NAME, loc);
        List<String> missing= new ArrayList<String>();
        for (MsgKey key: MsgKey.values()) {
            try {
                bundle.getString(key.name());
            } catch (MissingResourceException e) {
                missing.add(key.name());
            }
        }
        return missing;
    }

    /**
     * Get the message keys that are present in the messages.properties files but unused in the java MsgKeys enum.
     * 
     * @param loc
     * @return the unused keys, each prefixed with the locale display name
     */
    @SuppressWarnings({"nls"})
    public static List<String> getUnusedMessages(Locale loc) {

        ResourceBundle bundle= loc == null ? RESOURCE_BUNDLE : ResourceBundle.getBundle(BUNDLE_NAME, loc);
        List<String> unused= new ArrayList<String>();
        // getKeys also returns the keys of parent bundles. Keys such as X.explanation,
        // X.useraction and ErrorMessage.ServerActions are not enum names, so they are listed too.
        for (Enumeration<String> keys= bundle.getKeys(); keys.hasMoreElements();) {
            String key= keys.nextElement();
            try {
                Messages.MsgKey.valueOf(key);
            } catch (IllegalArgumentException e) {
                // With a null locale the prefix is empty, which gives ": KEY".
                unused.add((loc == null ? "" : loc.getDisplayName()) + ": " + key);
            }
        }
        return unused;
    }
}
