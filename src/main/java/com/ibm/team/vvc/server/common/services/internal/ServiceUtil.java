package com.ibm.team.vvc.server.common.services.internal;

/**
 * Service argument validation and processing.
 *
 */
public final class ServiceUtil {

	//utils class
	private ServiceUtil() { }
	
	//validate incoming requests for services

	/**
	 * Check that the string is not null and not empty.
	 * @throws IllegalArgumentException if empty or null
	 */
	public static void checkNotEmpty(String name, String value) throws IllegalArgumentException {
		// Whitespace-only values pass; the name goes into the message, e.g. "itemId must not be
		// null or empty".
		if(value == null || value.length() == 0) {
			throw new IllegalArgumentException(String.format("%s must not be null or empty" , name));
		}
	}

	public static void checkNotNull(String name, Object value) throws IllegalArgumentException {
		if(value == null) {
			throw new IllegalArgumentException(String.format("%s must not be null", name));
		}		
	}
}
