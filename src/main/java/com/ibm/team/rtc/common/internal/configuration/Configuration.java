package com.ibm.team.rtc.common.internal.configuration;

import com.ibm.team.rtc.common.configuration.IConfiguration;

/**
 * A configuration defines a server side name value pair.   
 * 
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.rtc.common.internal.configuration.Configuration#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.rtc.common.internal.configuration.Configuration#getValue <em>Value</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage#getConfiguration()
 */
public interface Configuration extends IConfiguration {
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #setName(String)
	 * @see com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage#getConfiguration_Name()
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.ibm.team.rtc.common.internal.configuration.Configuration#getName <em>Name</em>}' attribute.
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #getName()
	 */
	void setName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.rtc.common.internal.configuration.Configuration#getName <em>Name</em>}' attribute.
	 * @see #isSetName()
	 * @see #getName()
	 * @see #setName(String)
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.rtc.common.internal.configuration.Configuration#getName <em>Name</em>}' attribute is set.
	 * @return whether the value of the '<em>Name</em>' attribute is set.
	 * @see #unsetName()
	 * @see #getName()
	 * @see #setName(String)
	 */
	boolean isSetName();

	/**
	 * Returns the value of the '<em><b>Value</b></em>' attribute.
	 * @return the value of the '<em>Value</em>' attribute.
	 * @see #isSetValue()
	 * @see #unsetValue()
	 * @see #setValue(String)
	 * @see com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage#getConfiguration_Value()
	 */
	String getValue();

	/**
	 * Sets the value of the '{@link com.ibm.team.rtc.common.internal.configuration.Configuration#getValue <em>Value</em>}' attribute.
	 * @param value the new value of the '<em>Value</em>' attribute.
	 * @see #isSetValue()
	 * @see #unsetValue()
	 * @see #getValue()
	 */
	void setValue(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.rtc.common.internal.configuration.Configuration#getValue <em>Value</em>}' attribute.
	 * @see #isSetValue()
	 * @see #getValue()
	 * @see #setValue(String)
	 */
	void unsetValue();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.rtc.common.internal.configuration.Configuration#getValue <em>Value</em>}' attribute is set.
	 * @return whether the value of the '<em>Value</em>' attribute is set.
	 * @see #unsetValue()
	 * @see #getValue()
	 * @see #setValue(String)
	 */
	boolean isSetValue();

} // Configuration
