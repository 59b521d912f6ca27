/*
 * Resolves the MsgKey enum constants against a resource bundle whose keys are the constant names.
 * format looks up the base message and appends the key's optional explanation and user-action
 * texts through two wrapper patterns. It then substitutes the caller's arguments, or returns
 * "!NAME!" if the base message is absent. getClientString resolves the same key for the caller's
 * locales through ClientMessages. Two diagnostics compare the enum with the bundle keys, in both
 * directions.
 */
package com.ibm.team.integration.lqe.lib.usergroup.nls;

import com.ibm.team.integration.lqe.lib.utils.nls.ClientMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    /**
     * Each constant's name() is used directly as the bundle key, so renaming a constant also
     * requires renaming its entry in the properties file.
     */
    public enum MsgKey {
        CANNOT_HAVE_THE_SAME_NAME_AS_EVERYONE_GROUP, CANNOT_MODIFY_EVERYONE_GROUP, CANNOT_REMOVE_EVERYONE_GROUP, CANNOT_REMOVE_GROUP_USED_FOR_PERMISSION_CHECKS, CANNOT_SYNCHRONIZE_MEMBERS_OF_LOCAL_GROUP, DUPLICATE_NAMES_NOT_ALLOWED, ERROR_FETCHING_LDAP_USER, ERROR_SYNCHRONIZING_LDAP_GROUP, ERROR_SYNCHRONIZING_LDAP_GROUPS, GROUP_ALREADY_EXISTS, GROUP_JSON_ERROR, GROUP_NOT_FOUND, GROUP_STALE_DATA, INVALID_RESOURCE_ID, LDAP_AUTH_ERROR, LDAP_AUTH_NOT_SUPPORTED, LDAP_BASE_USER_DN_NOT_FOUND, LDAP_COMMUNICATION_ERROR, LDAP_CONNECTION_ALREADY_EXISTS, LDAP_CONNECTION_DELETE_ERROR, LDAP_CONNECTION_JSON_ERROR, LDAP_CONNECTION_NOT_FOUND, LDAP_CONNECTION_STALE_DATA, LDAP_CONNECTION_TEST_SUCCEEDED, LDAP_CONNECTION_UPDATE_ERROR, LDAP_ERROR, LDAP_GROUP_CANT_CHANGE_DN, LDAP_GROUP_CANT_CHANGE_LDAP_CONNECTION, LDAP_GROUP_CANT_CHANGE_NAME, LDAP_GROUP_NOT_FOUND, LDAP_GROUP_SYNCHRONIZER_NODE_LOCK_FAILED, LDAP_GROUP_SYNCHRONIZER_STARTED, LDAP_GROUP_SYNCHRONIZER_THREAD_WOULDNT_DIE, LDAP_GROUP_TEST_SUCCEEDED, LDAP_USER_NOT_FOUND, MEMBERS_JSON_ERROR, MISSING_BASE_USER_DN, MISSING_GROUP_DN, MISSING_GROUP_MEMBERS_ATTR, MISSING_GROUP_NAME_ATTR, MISSING_LDAP_CONNECTION_ID, MISSING_OR_INVALID_ATTRIBUTE_ON_LDAP_GROUP, MISSING_OR_INVALID_ATTRIBUTE_ON_LDAP_USER, MISSING_RESOURCE_ID, MISSING_RESOURCE_NAME, MISSING_SERVER_URL, MISSING_USER_DN, MISSING_USER_ID, MISSING_USER_ID_ATTR, MISSING_USER_NAME_ATTR, STORAGE_ERROR, ErrorMessage_ServerActions, ErrorMessage_ServerExplanation;

        /**
         * Appends the optional explanation and user action texts of the given key to the message.
         */
        private static String getServerExtendedString(final String key, final String origString) {
            // Each found extension wraps the text built so far: first the explanation, then the
            // action, so the action pattern receives text that already contains the explanation.
            String eMsg = origString;

            try {
                // eMsg is passed as an argument rather than as the pattern, so placeholders such
                // as {0} inside it are inserted literally here and are left for format to
                // substitute later.
                String explanation = RESOURCE_BUNDLE.getString(key + ".explanation"); //$NON-NLS-1$
                eMsg = MessageFormat.format(RESOURCE_BUNDLE.getString("ErrorMessage.ServerExplanation"), //$NON-NLS-1$
                        eMsg,
                        explanation);
            }
            catch (MissingResourceException ex) {
                // do nothing; ex.getMessage() will be the resource key
            }
            // A missing ".useraction" entry leaves eMsg as it was after the explanation step.
            try {
                String action = RESOURCE_BUNDLE.getString(key + ".useraction"); //$NON-NLS-1$
                eMsg = MessageFormat.format(RESOURCE_BUNDLE.getString("ErrorMessage.ServerActions"), //$NON-NLS-1$
                        eMsg,
                        action);
            }
            catch (MissingResourceException ex) {
                // do nothing; ex.getMessage() will be the resource key
            }
            return eMsg;
        }

        /**
         * This routine will auto-substitute for i18n translations and replace substitution parameters in the message with
         * the supplied arguments. If the message key is not available, it will simply return the enum name enclosed in
         * exclamation marks.
         *
         * @param args
         *            substitution arguments
         * @return formatted message with substitutions and translations
         */
        public String format(final Object... args) {
            try {
                // The caller's arguments are substituted after the extensions are added, so
                // placeholders in the explanation and action texts also receive them.
                String msg = getServerExtendedString(name(), RESOURCE_BUNDLE.getString(name()));
                return MessageFormat.format(msg, args);
            }
            catch (MissingResourceException e) {
                // Only a missing base message reaches here; for example, an absent GROUP_NOT_FOUND
                // entry yields "!GROUP_NOT_FOUND!". Missing extensions are already tolerated
                // inside getServerExtendedString.
                return '!' + name() + "!"; //$NON-NLS-1$
            }
        }

        @SuppressWarnings("nls")
        public String getClientString(Enumeration<Locale> locales, final Object... args) {
            // The bundle is chosen from the caller's locales instead of the default-locale bundle,
            // and no explanation or action text is added.
            String msgFmt = ClientMessages.getString(Messages.class, BUNDLE_NAME, this.name(), locales);
            return MessageFormat.format(msgFmt, args);
        }
    }

    private static final String BUNDLE_NAME = "com.ibm.team.integration.lqe.lib.usergroup.nls.messages"; //$NON-NLS-1$

    /**
     * The bundle is loaded once for the JVM default locale when the class is initialized; if it
     * cannot be found, initializing this class fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * A null locale checks the default bundle. Lookups fall back to parent bundles, so a key
     * defined only in the base file does not count as missing.
     */
    public static List<String> getMissingMessages(final Locale loc) {
        ResourceBundle bundle = loc == null ? RESOURCE_BUNDLE : ResourceBundle.getBundle(BUNDLE_NAME, loc);
        List<String> missing = new ArrayList<String>();
        for (MsgKey key : MsgKey.values()) {
            try {
                bundle.getString(key.name());
            }
            catch (MissingResourceException e) {
                missing.add(key.name());
            }
        }
        return missing;
    }

    /**
     * Reports bundle keys that match no constant, including every ".explanation" and ".useraction"
     * key, each prefixed with the locale's display name, or with just ": " when the locale is
     * null.
     */
    public static List<String> getUnusedMessages(final Locale loc) {
        ResourceBundle bundle = loc == null ? RESOURCE_BUNDLE : ResourceBundle.getBundle(BUNDLE_NAME, loc);
        List<String> unused = new ArrayList<String>();
        Enumeration<String> keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            try {
                MsgKey.valueOf(key);
            }
            catch (IllegalArgumentException e) {
                unused.add(((loc == null) ? "" : loc.getDisplayName()) + ": " + key);
            }
        }
        return unused;
    }
}
