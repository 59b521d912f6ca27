package com.ibm.team.interop.common;

/**
 * Defines a mapping between a source property values and target property values for values to and from
 *
 */
public interface IValueMapping {

	/**
	 * 
	 * @return String the item value for this value mapping
	 */
	public String getItemValue();
		
	/**
	 * Sets the source value for the value mapping
	 */
	public void setItemValue(String itemValue);
	
	/**
	 * 
	 * @return String the external value for this value mapping
	 */
	public String getExternalValue();
	
	/**
	 * Sets the external value for the value mapping
	 */
	public void setExternalValue(String targetValue);
	
	/**
	 * 
	 * @return boolean if the item value is the default value
	 */
	public boolean isDefaultItemValue();

	/**
	 * sets the ItemValue to be a default value for the extenal value
	 */
	public void setDefaultItemValue(boolean isDefault);

	/**
	 * 
	 * @return boolean if the external value is the default value
	 */
	public boolean isDefaultExternalValue();

	/**
	 * sets the ExternalValue to be a default value for the item value
	 */
	public void setDefaultExternalValue(boolean isDefault);

}
