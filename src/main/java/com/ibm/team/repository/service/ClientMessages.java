package com.ibm.team.repository.service;

import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.server.servletbridge.nls.LocaleLookupClassLoader;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Client message utility. Use with client code, not server code.
 */
public class ClientMessages {

    /*
     * Checks whether the key, with the <i>_NoId.</i> prefix removed or added,
     * exists in the bundle.<br>
     * Throws a <i>RuntimeException</i> in case the message key is wrong.<br>
     * The key could be wrong if there is a <i>_NoId.</i> prefix or if a missing prefix was not added.
     *
     * @param messageKey - The message key to check
     * @param resourceBundle - The bundle in which the key lookup operation can only success or fail
     */
    private static void checkForWrongKey(String messageKey, ResourceBundle resourceBundle) {
        // Flips the "_NoId." prefix to build the alternate key: "_NoId.Foo" becomes "Foo" and
        // "Foo" becomes "_NoId.Foo". If the alternate key exists, the caller used the wrong form,
        // and a RuntimeException is thrown instead of returning a missing-key marker.
        final String prefix = "_NoId."; //$NON-NLS-1$
        boolean startWith = messageKey.startsWith(prefix);

        String nlsMessageKey = startWith ? messageKey.substring(prefix.length()) : new StringBuilder(prefix).append(
                                                                                                                    messageKey).toString();

        try {
            // Only whether the lookup throws matters; the value is discarded.
            @SuppressWarnings("unused")
            String string = resourceBundle.getString(nlsMessageKey);

            // If we get here, it means we were successful in adjusting the key
            // Fail with an exception

            throw new RuntimeException(String.format(
                                                     "The message key \"%s\" is wrong. It should be \"%s\".", messageKey, nlsMessageKey)); //$NON-NLS-1$
        } catch (MissingResourceException e) {
            // We could not convert the original key so it is the correct one, just continue...
        }

    }

    /**
     * Resolve the class associated with the given receiver. If the receiver
     * is a class, it will return <code>the receiver</code>. If the receiver
     * is not a class, it will return the class of the receiver.
     * 
     * @param receiver an object whose class is needed
     * @return the class of the receiver
     */
    private static Class<?> getClass(Object receiver) {
        Class<?> clazz;
        // Accepting a Class lets static code pass SomeType.class and still resolve bundles through
        // that class's loader.
        if (receiver instanceof Class<?>) {
            clazz = (Class<?>) receiver;
        } else {
            // A null receiver would fail here; the public getString rejects it first.
            clazz = receiver.getClass();
        }
        return clazz;
    }

    /**
     * Get a class loader to load a resource bundle associated with the
     * given receiver.
     * 
     * @param receiver
     *            the object who needs a class loader
     * @return a class loader to load a resource bundle for the receiver
     */
    private static ClassLoader getClassLoader(Object receiver) {
        Class<?> clazz = getClass(receiver);
        final ClassLoader classLoader = clazz.getClassLoader();

        // Bundles are always loaded through a LocaleLookupClassLoader wrapped around the
        // receiver's own loader, never through that loader directly.
        return new LocaleLookupClassLoader(classLoader);
    }

    /**
     * @return an enumeration holding only the default locale
     */
    private static Enumeration<Locale> getDefaultLocales() {
        /*
         * There is no context so just get the default locale.
         */
        Locale defaultLocale = Locale.getDefault();
        // The enumeration holds exactly one locale, so this path never yields an empty one.
        Set<Locale> single = Collections.singleton(defaultLocale);
        Enumeration<Locale> defaultLocales = Collections.enumeration(single);

        return defaultLocales;
    }

    /**
     * Get the English language string for the given string key. This is used
     * to provide a fallback when we cannot find any string for the given key
     * in the caller's locale(s) resource bundles.
     * 
     * @param receiver
     *            the object who requested the resource string
     * @param bundleName
     *            the name of the resource bundle
     * @param key
     *            the lookup key
     * @return the localized string, or a default value
     */
    private static String getEnglishString(Object receiver, String bundleName, String key) {
        ClassLoader cl = getClassLoader(receiver);
        String resourceString = null;
        try {
            // This is the English fallback. If even the English bundle is missing, the
            // missing-bundle marker is returned rather than an exception.
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.ENGLISH, cl);
            resourceString = getMessage(key, bundle);
        } catch (MissingResourceException e) {
            resourceString = getMissingBundleMessage(bundleName);
        }
        return resourceString;
    }

    /**
     * Get the Locale enumeration for the current request, or if there is
     * no active request, the default locale. There is always at least one
     * locale, specifically the default locale.
     * 
     * @return an enumeration of Locales in the client's preference order
     */
    public static Enumeration<Locale> getLocales() {
        Enumeration<Locale> locales;

        ITeamServiceContext serviceCtx = getServiceContext();
        if (serviceCtx == null) {
            // There is no context so just get the default locale.
            locales = getDefaultLocales();
        } else {
            HttpServletRequest httpRequest = serviceCtx.getHttpServletRequest();
            if (httpRequest == null) {
                // there is a context, but it did not originate from an http request
                locales = getDefaultLocales();
            } else {
                // Per the servlet API this is the Accept-Language preference order, or the
                // server's default locale when the header is absent.
                locales = httpRequest.getLocales();
            }
        }
        return locales;
    }

    /**
     * @param messageKey the lookup key
     * @param bundle the bundle to look the key up in
     * @return the message, or a missing key message
     */
    private static String getMessage(String messageKey, ResourceBundle bundle) {
        String message;
        try {
            message = bundle.getString(messageKey);
        } catch (MissingResourceException e) {
            // Before to return an invalid message, we check if the key respect the prefixing policy.
            checkForWrongKey(messageKey, bundle);
            // Reached only for keys missing in both the prefixed and the unprefixed form, since
            // checkForWrongKey throws otherwise. A missing key "Foo" yields "!Foo!", so the result
            // is never null.
            message = NLS.bind(MISSING_KEY, new Object[] { messageKey });
        }

        return message;
    }

    /**
     * Creates the proper message for a missing bundle.
     *
     * @param key The missing bundle name to use as a message
     * @return The missing bundle message
     */
    private static String getMissingBundleMessage(String key) {
        return NLS.bind(MISSING_BUNDLE, new Object[] { key });
    }

    /**
     * Get the current service context. Returns null if there is no service
     * context.
     * 
     * @return the service context
     */
    private static final ITeamServiceContext getServiceContext() {
        return TeamServiceContext.getCurrent();
    }

    /**
     * Get a string from the bundle associated with the given receiver and localized for
     * with the context identified by the request in the service context for the current
     * thread.
     * <p>
     * This method obtains and returns bundles for the given receiver class's ClassLoader.
     * 
     * @param receiver an object who needs access to its resource bundle
     * @param bundleName the name of the default resource bundle
     * @param key the lookup key
     * @return the localized string, or if there is no localized string for the key, a
     * default value message
     */
    public static String getString(Object receiver, String bundleName, String key) {
        // Arguments are checked up front, before any locale or class loader lookup.
        if (receiver == null) {
            throw new IllegalArgumentException("receiver must not be null"); //$NON-NLS-1$
        }
        if (bundleName == null) {
            throw new IllegalArgumentException("bundleName must not be null"); //$NON-NLS-1$
        }
        if (key == null) {
            throw new IllegalArgumentException("key must not be null"); //$NON-NLS-1$
        }
        Enumeration<Locale> locales = getLocales();

        return getString(receiver, bundleName, key, locales);
    }

    /**
     * Get a string from the bundle associated with the given receiver, trying
     * the given locales in order.
     * <p>
     * This method obtains and returns bundles for the given receiver class's ClassLoader.
     * 
     * @param receiver an object who needs access to its resource bundle
     * @param bundleName the name of the default resource bundle
     * @param key the lookup key
     * @param locales the enumeration of Locales for which the resource bundle is
     * needed
     * @return the localized string, or if there is no localized string for the key, a
     * default value message
     */
    public static String getString(Object receiver, String bundleName, String key, Enumeration<Locale> locales) {
        String resourceString = null;
        ClassLoader cl = getClassLoader(receiver);

        /*
         * Lookup the resource string.
         */
        ResourceBundle bundle = null;
        try {
            // getMessage never returns null, so the loop ends after the first locale whose bundle
            // loads. ResourceBundle.getBundle itself falls back through parent and default-locale
            // bundles.
            for (Locale l; resourceString == null && locales.hasMoreElements();) {
                l = locales.nextElement();
                bundle = ResourceBundle.getBundle(bundleName, l, cl);
                resourceString = getMessage(key, bundle);
            }
        } catch (MissingResourceException e) {
            // A bundle missing for any locale ends the search with the missing-bundle marker; the
            // remaining locales are not tried.
            resourceString = getMissingBundleMessage(bundleName);
        }

        if (resourceString == null) {
            // Reached only when the locales enumeration was empty.
            resourceString = getEnglishString(receiver, bundleName, key);
        }
        return resourceString;
    }

    /**
     * Section for non-dynamic Strings
     */
    private static final String MISSING_BUNDLE = "!Missing bundle {0}!"; //$NON-NLS-1$
    private static final String MISSING_KEY = "!{0}!"; //$NON-NLS-1$

    /**
     * Static-only utility; never instantiated.
     */
    private ClientMessages() {

    }
}
