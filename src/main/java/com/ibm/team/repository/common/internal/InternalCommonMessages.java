package com.ibm.team.repository.common.internal;

/**
 * Holds the provider through which {@link com.ibm.team.repository.common.util.CommonMessages} looks up
 * texts when the code runs in the server: there a text is given in the locale of the client whose
 * request is served, not in the server's own.
 */
public class InternalCommonMessages {

	/**
	 * Looks up the text of a key in a message bundle.
	 */
	public interface ICommonMessagesProvider {

		/**
		 * @param receiver the class (or an object of the class) whose class loader holds the bundle
		 * @param bundleName the base name of the bundle
		 * @param key the key of the text
		 * @return the text of the key
		 */
		String getString(Object receiver, String bundleName, String key);
	}

	private static volatile ICommonMessagesProvider serverMessages;

	private InternalCommonMessages() {
	}

	/**
	 * Sets the provider that the server looks texts up through; null when not running in a server.
	 */
	public static void setServerMessages(ICommonMessagesProvider provider) {
		serverMessages = provider;
	}

	/**
	 * @return the provider set by the server, or null
	 */
	public static ICommonMessagesProvider getServerMessages() {
		return serverMessages;
	}
}
