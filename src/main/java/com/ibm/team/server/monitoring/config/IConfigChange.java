package com.ibm.team.server.monitoring.config;

/**
 * Describes one property change, with old and new values given as strings and also as Boolean and
 * Long.
 */
public interface IConfigChange {

	/**
	 * @return the property
	 */
	public String getPropertyName();

	/**
	 * @return the oldValue
	 */
	public String getOldValue();
	
	public Boolean getOldBooleanValue();
	
	public Long getOldLongValue();

	/**
	 * @return the newValue
	 */
	public String getNewValue();
	
	public Boolean getNewBooleanValue();
	
	public Long getNewLongValue();

}
