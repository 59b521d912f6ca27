package com.ibm.team.rtc.foundation.api.common.model;

/**
 * Represents a location element in the rtc object hierarchy, usually. 
 *
 */
public class Location {

	/**
	 * These public final fields are read directly; there are no getters.
	 */
	public final String locationUri = null;
	public final String namedUri = null;
	
	/**
	 * Creates a logical location. 
	 * @param locationUri The logical uri
	 * @param namedUri The named uri
	 */
	public Location(String locationUri, String namedUri) {
	}
	
	
}
