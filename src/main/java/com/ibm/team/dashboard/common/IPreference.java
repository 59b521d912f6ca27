package com.ibm.team.dashboard.common;

/**
 * Interface for a preference for a viewlet
 */
public interface IPreference {

	/**
	 * Get the ID of the preference
	 * @return the ID
	 */
	String getId();
	
	/**        	
	 * Get the value of the preference
	 * @return the value
	 */
	String getValue();
	
	/**        	
	 * Set the ID of the preference
	 */
	void setId(String id);
	
	/**
	 * Set the value of the preference
	 */
	void setValue(String value);
	
}
