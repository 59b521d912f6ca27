/*
 * Looks up localized strings for text shown to clients. getString wraps the caller's class loader
 * in a cached LocaleLookupClassLoader, picks a locale from the client's list via LQEUtil and reads
 * the key from that bundle. If that bundle cannot be found it retries with English. A missing
 * bundle or key ends as a "!...!" placeholder rather than an exception. The one case that throws
 * is a key that differs from an existing key only by the "_NoId." prefix.
 */
package com.ibm.team.jis.lqe.nls;

import com.ibm.team.jis.lqe.web.LQEUtil;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientMessages {
    private static Log _log = LogFactory.getLog(ClientMessages.class);
    private static final String MISSING_BUNDLE = "!Missing bundle {0}!"; //$NON-NLS-1$
    private static final String MISSING_KEY = "!{0}!"; //$NON-NLS-1$
    /**
     * Static and shared by all callers, so the locale fallback is logged at most once for the life
     * of this class.
     */
    private static final AtomicBoolean WAS_NPE_LOGGED = new AtomicBoolean(false);
    
    /**
     * Example: key "A.b" is missing while "_NoId.A.b" exists, so this throws. RuntimeException is
     * not a MissingResourceException, so the catch below does not absorb it, and it reaches
     * getString's caller.
     */
    private static void checkForWrongKey(String key, ResourceBundle resourceBundle) {
        String prefix  = "_NoId."; //$NON-NLS-1$
        boolean prefixExists = key.startsWith(prefix);
        String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
        try {
            resourceBundle.getString(newKey);

            // The new key exists in the bundle, which means that the original key given is wrong...
            String error = String.format("The message key \"%s\" is wrong. It should be \"%s\".", key, newKey); //$NON-NLS-1$
            
            throw new RuntimeException(error);
        } catch (MissingResourceException mre) {
            // We got a MissingResourceException again, so don't try again
        }
    }
    
    /**
     * Keyed weakly by the caller's class loader. The values are weak references because each
     * wrapper holds its parent loader, and a strong value would keep the key from ever being
     * collected.
     */
    private static Map<ClassLoader, WeakReference<LocaleLookupClassLoader>> cache =
            new WeakHashMap<ClassLoader, WeakReference<LocaleLookupClassLoader>>();
    private static Class<?> getClass(Object obj) {
        // The receiver may be a Class itself or any instance, whose runtime class is then used.
        Class<?> clazz = obj instanceof Class<?> ? (Class<?>) obj : obj.getClass();
        return clazz;
    }

    private static ClassLoader getClassLoader(Object receiver, String prefix) {
        ClassLoader classLoader;
        if (receiver instanceof ClassLoader) {
            classLoader = (ClassLoader) receiver;
        } else {
            Class<?> clazz = getClass(receiver);  
            classLoader = clazz.getClassLoader();   
        }
        
        // WeakHashMap is not thread-safe, so the lookup, the rebuild and the prefix update all
        // happen under its lock.
        synchronized (cache) {
            WeakReference<LocaleLookupClassLoader> ref = cache.get(classLoader);
            LocaleLookupClassLoader localeLookupClassLoader = null;
            if (ref != null) {
                localeLookupClassLoader = ref.get();
            }
            // A wrapper can be collected while its key loader is still alive. It is then rebuilt
            // here with the current prefix.
            if (ref == null || localeLookupClassLoader == null) {
                localeLookupClassLoader = new LocaleLookupClassLoader(classLoader, prefix);
                cache.put(classLoader, new WeakReference<LocaleLookupClassLoader>(localeLookupClassLoader));
            }
            // The first non-null prefix sticks. A later call with a different prefix keeps the
            // stored one, and a null prefix never clears it.
            if (localeLookupClassLoader.getPrefix() == null && prefix != null) {
                localeLookupClassLoader.setPrefix(prefix);
            }
            classLoader = localeLookupClassLoader;
        }
        return classLoader;
    }

    private static Enumeration<Locale> getDefaultLocales() {
    	Locale defaultLocale = Locale.getDefault();
    	Set<Locale> locales = Collections.singleton(defaultLocale);
    	Enumeration<Locale> enumeration = Collections.enumeration(locales);
    	return enumeration;
    }

    private static String getEnglishString(Object receiver, String bundleName, String key) {
    	String message;
        ClassLoader classLoader = getClassLoader(receiver, null);
        try {
            // The wrapper maps a missing "_en.properties" resource to the base ".properties" file,
            // so the default bundle can serve English here.
            ResourceBundle rb = ResourceBundle.getBundle(bundleName, Locale.ENGLISH, classLoader);
            message = getMessage(key, rb);
        } catch (MissingResourceException e) {
            message = getMissingBundleMessage(bundleName);
        }
        return message;
    }

    public static Enumeration<Locale> getLocales(HttpServletRequest request) {
    	Enumeration<Locale> locales;
    	if (request == null) {
    		// try to recover: fall back to JVM default locale
    		locales = getDefaultLocales();
    	} else {
	        try {
	            locales = request.getLocales();
	        } catch (NullPointerException npe) {
	        	// fall back to server's locale, logging the failure only once
	        	if (! WAS_NPE_LOGGED.getAndSet(true)) {
	        		_log.info("Unable to determine client locale, falling back to server locale"); //$NON-NLS-1$
	        		_log.debug(npe);
	        	}
	        	// try to recover: fall back to JVM default locale
	           	locales = getDefaultLocales();
	        }
    	}
        return locales;
    }

    private static String getMessage(String key, ResourceBundle rb) {
    	String message;
        try {
            message = rb.getString(key);
        } catch (MissingResourceException mre) {
            // May throw when the key looks like a "_NoId." mix-up. Otherwise the result is a
            // placeholder such as "!Foo.bar!".
            checkForWrongKey(key, rb);
            message = MessageFormat.format(MISSING_KEY, key);
        }
        return message;
    }

    private static String getMissingBundleMessage(String bundleName) {
    	String message;
        message = MessageFormat.format(MISSING_BUNDLE, bundleName);
        return message;
    }

    /**
     * Return the NLS messages for the specified (or closest
     * match) locale
     *
     * @param key The key for the message to return
     * @param requestLocales The client's requested locales
     * @return The NLS string
     */
    public static String getString(Object receiver, String bundleName, String key, Enumeration<Locale> requestLocales) {
    	// A null prefix leaves any prefix already stored on the cached wrapper unchanged.
    	return getString(receiver, bundleName, key, requestLocales, null);
    }
    
    public static String getString(Object receiver, String bundleName, String key, Enumeration<Locale> requestLocales, String prefix) {
        String mssg = null;
        ClassLoader classLoader = getClassLoader(receiver, prefix);
        ResourceBundle rb = null;        
        Locale locale = LQEUtil.getBestSupportedLocale(requestLocales);
        
        try {
            // If the bundle loads but lacks the key, getMessage returns the placeholder and
            // English is not tried. Only a missing bundle leaves mssg null.
            rb = ResourceBundle.getBundle(bundleName, locale, classLoader);
            mssg = getMessage(key, rb);
        } catch (MissingResourceException mre) {
            // Try English resources
        }
        
        if (mssg == null) {
            // The English lookup gives "!Missing bundle <name>!" when that bundle is absent too.
            mssg = getEnglishString(receiver, bundleName, key);
        }
        
        return mssg;
    }

    
    /**
     * Never instantiated; all access goes through the static methods.
     */
    private ClientMessages() {
        
    }
}
