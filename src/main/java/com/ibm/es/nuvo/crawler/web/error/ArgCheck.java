package com.ibm.es.nuvo.crawler.web.error;

/**
 * Checks of the arguments the web crawler's methods are given.
 */
public final class ArgCheck {

	private ArgCheck() {
	}

	/**
	 * @param name the name of the argument, for the message
	 * @param value the argument
	 * @throws NoValueException when the argument is null
	 */
	public static void notNull(String name, Object value) throws NoValueException {
		if (value == null) {
			throw new NoValueException(name);
		}
	}
}
