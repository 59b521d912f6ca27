/*
 * Stand-in for javax.wvcm.ProviderFactory of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Makes providers; its callback gives the credentials a provider asks for.
 */
public class ProviderFactory {

	/**
	 * Makes the provider of the given class: the class is loaded by name and made with its
	 * constructor that takes the callback and the arguments.
	 */
	public static Provider createProvider(String providerName, Callback callback, Map<String, String> initArgs)
			throws WvcmException {
		Class<?> providerClass;
		try {
			providerClass = Class.forName(providerName);
		} catch (ClassNotFoundException e) {
			throw new WvcmException("no provider class " + providerName, WvcmException.ReasonCode.NOT_FOUND, e); //$NON-NLS-1$
		}
		if (!Provider.class.isAssignableFrom(providerClass)) {
			throw new WvcmException(providerName + " is not a provider", WvcmException.ReasonCode.FORBIDDEN); //$NON-NLS-1$
		}
		try {
			return (Provider) providerClass.getConstructor(Callback.class, Map.class).newInstance(callback, initArgs);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof WvcmException) {
				throw (WvcmException) cause;
			}
			throw new WvcmException("could not create provider " + providerName, WvcmException.ReasonCode.FORBIDDEN, cause); //$NON-NLS-1$
		} catch (ReflectiveOperationException e) {
			throw new WvcmException("could not create provider " + providerName, WvcmException.ReasonCode.FORBIDDEN, e); //$NON-NLS-1$
		}
	}

	/** What a provider asks of its caller. */
	public interface Callback {

		/** The login name and password for the given realm; retryCount counts refusals so far. */
		Authentication getAuthentication(String realm, int retryCount);

		/** A login name with its password. */
		public interface Authentication {

			String loginName();

			String password();
		}
	}
}
