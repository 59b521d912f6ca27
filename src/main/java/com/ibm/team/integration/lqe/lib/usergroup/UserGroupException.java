/*
 * Exceptions for the user-group store that carry a message key and format arguments instead of
 * fixed text. The message is built when it is read: the overload taking an enumeration of locales
 * asks MsgKey for a client string in those locales, and the no-argument form asks MsgKey to format
 * the arguments. Without a key, the message falls back to the cause's localized message, or null
 * when there is no cause either. getMessage returns the same text as getLocalizedMessage. The
 * nested subclasses add only constructors, and let callers catch each kind of failure, such as
 * stale data, not found or forbidden, separately.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages.MsgKey;

import java.util.Enumeration;
import java.util.Locale;

import javax.naming.NamingException;

/**
 * Base class for all UserGroup store exceptions.   I18n messages
 * are provided by the message key and formatting arguments.
 * <p>
 * Note that this exception and its subclasses contain localizable text that may
 * be sent to the client.
 */
public class UserGroupException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Null when only a cause, or nothing, was given; the message getters then fall back to the
     * cause.
     */
    private final MsgKey msgKey;
    /**
     * Comes from the varargs parameter, so it is an empty array when a key is passed with no
     * arguments.
     */
    private final Object[] msgArgs;

    /**
     * With neither cause nor key, getMessage returns null.
     */
    public UserGroupException() {
        this((Throwable)null);
    }

    /**
     * The cast selects the constructor that takes a cause and a key and leaves the key null.
     */
    public UserGroupException(Throwable cause) {
        this(cause, (MsgKey)null);
    }

    public UserGroupException(MsgKey msgKey, Object... msgArgs) {
        this((Throwable)null, msgKey, msgArgs);
    }

    /**
     * Every other constructor ends here; the cause goes to Exception and the key and arguments are
     * kept for formatting later.
     */
    public UserGroupException(Throwable cause, MsgKey msgKey, Object... msgArgs)
    {
        super(cause);
        this.msgKey = msgKey;
        this.msgArgs = msgArgs;
    }

    // ---- Exception subclasses ----

    public static class UserGroupStaleDataException extends UserGroupException
    {
        private static final long serialVersionUID = 1L;
        /**
         * Used by the store when an expected version no longer matches the stored one.
         */
        public UserGroupStaleDataException(MsgKey msgKey, Object... msgArgs)
        {
            super(msgKey, msgArgs);
        }
    }

    public static class UserGroupResourceNotFoundException extends UserGroupException
    {
        private static final long serialVersionUID = 1L;

        public UserGroupResourceNotFoundException(MsgKey msgKey, Object... msgArgs) {
            super(msgKey, msgArgs);
        }

        /**
         * Lets a lower-level failure travel with the not-found error as its cause.
         */
        public UserGroupResourceNotFoundException(Throwable cause, MsgKey msgKey, Object... msgArgs)
        {
            super(cause, msgKey, msgArgs);
        }
    }

    public static class UserGroupStorageException extends UserGroupException
    {
        private static final long serialVersionUID = 1L;

        public UserGroupStorageException(MsgKey msgKey, Object... msgArgs)
        {
            super(msgKey, msgArgs);
        }

        public UserGroupStorageException(Throwable cause, MsgKey msgKey, Object... msgArgs)
        {
            super(cause, msgKey, msgArgs);
        }
    }

    /**
     * Always built with a cause, the underlying existing-key error from the store.
     */
    public static class UserGroupDuplicateKeyException extends UserGroupException
    {
        private static final long serialVersionUID = 1L;

        public UserGroupDuplicateKeyException(Throwable cause, MsgKey msgKey, Object... msgArgs)
        {
            super(cause, msgKey, msgArgs);
        }
    }

    public static class UserGroupInvalidInputException extends UserGroupException
    {
        private static final long serialVersionUID = 1L;

        /**
         * The store throws this for rejected input such as the reserved Everyone name or a changed
         * LDAP connection, DN or name.
         */
        public UserGroupInvalidInputException(MsgKey msgKey, Object... args)
        {
            super(msgKey, args);
        }

        public UserGroupInvalidInputException(Throwable cause, MsgKey msgKey, Object... msgArgs)
        {
            super(cause, msgKey, msgArgs);
        }

    }

    /**
     * Used by the store when a caller tries to modify or remove the built-in Everyone group.
     */
    public static class UserGroupForbiddenException extends UserGroupException
    {
        private static final long serialVersionUID = 1L;

        public UserGroupForbiddenException(MsgKey msgKey, Object... args)
        {
            super(msgKey, args);
        }

        public UserGroupForbiddenException(Throwable cause, MsgKey msgKey, Object... msgArgs)
        {
            super(cause, msgKey, msgArgs);
        }

    }

    public static class UserGroupDataIntegrityException extends UserGroupException
    {
        private static final long serialVersionUID = 1L;

        public UserGroupDataIntegrityException(MsgKey msgKey, Object... args)
        {
            super(msgKey, args);
        }

        public UserGroupDataIntegrityException(Throwable cause, MsgKey msgKey, Object... msgArgs)
        {
            super(cause, msgKey, msgArgs);
        }
    }

    /**
     * Exception that gets thrown on LDAP errors.
     */
    public static class UserGroupLdapException extends UserGroupException
    {
        private static final long serialVersionUID = 1L;

        public UserGroupLdapException(MsgKey msgKey, Object... args)
        {
            super(msgKey, args);
        }

        /**
         * The cause is typed as a JNDI NamingException, so only naming failures can be wrapped by
         * this constructor.
         */
        public UserGroupLdapException(NamingException cause, MsgKey msgKey, Object... msgArgs)
        {
            super(cause, msgKey, msgArgs);
        }
    }

    // ---- i18n ----
    public String getLocalizedMessage(Enumeration<Locale> locales) {
        // When no key was given, the locale list is ignored and the cause's own localized message
        // is returned.
        if (msgKey == null)
            return (getCause() == null) ? null : getCause().getLocalizedMessage();
        // MsgKey picks the text for the given locales and fills in the stored arguments.
        return msgKey.getClientString(locales, msgArgs);
    }


    // ---- i18n ----
    @Override
    public String getLocalizedMessage() {
        if (msgKey == null)
            return (getCause() == null) ? null : getCause().getLocalizedMessage();
        // Formats the key with the stored arguments, without a list of client locales.
        return msgKey.format(msgArgs);
    }

    @Override
    public String getMessage() {
        // Routes the standard message through the key-based formatting, so logs and stack traces
        // show the same text as getLocalizedMessage.
        return getLocalizedMessage();
    }
}
