package com.ibm.team.rtc.common.internal.configuration;

import com.ibm.team.rtc.common.configuration.IComponentConfiguration;

import java.util.List;

/**
 * A ComponentConfiguration is a collection of server side configurations that are defined by specific components.  
 * Each item in the collection of configurations is a name value pair.  How a component uses the configuration data
 * is up to the component to define. 
 * 
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration#getComponentId <em>Component Id</em>}</li>
 *   <li>{@link com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration#getConfigurations <em>Configurations</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage#getComponentConfiguration()
 */
public interface ComponentConfiguration extends IComponentConfiguration {
	/**
	 * Returns the value of the '<em><b>Component Id</b></em>' attribute.
	 * @return the value of the '<em>Component Id</em>' attribute.
	 * @see #isSetComponentId()
	 * @see #unsetComponentId()
	 * @see #setComponentId(String)
	 * @see com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage#getComponentConfiguration_ComponentId()
	 */
	String getComponentId();

	/**
	 * Sets the value of the '{@link com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration#getComponentId <em>Component Id</em>}' attribute.
	 * @param value the new value of the '<em>Component Id</em>' attribute.
	 * @see #isSetComponentId()
	 * @see #unsetComponentId()
	 * @see #getComponentId()
	 */
	void setComponentId(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration#getComponentId <em>Component Id</em>}' attribute.
	 * @see #isSetComponentId()
	 * @see #getComponentId()
	 * @see #setComponentId(String)
	 */
	void unsetComponentId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration#getComponentId <em>Component Id</em>}' attribute is set.
	 * @return whether the value of the '<em>Component Id</em>' attribute is set.
	 * @see #unsetComponentId()
	 * @see #getComponentId()
	 * @see #setComponentId(String)
	 */
	boolean isSetComponentId();

	/**
	 * Returns the value of the '<em><b>Configurations</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.rtc.common.configuration.IConfiguration}.
	 * @return the value of the '<em>Configurations</em>' reference list.
	 * @see #isSetConfigurations()
	 * @see #unsetConfigurations()
	 * @see com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage#getComponentConfiguration_Configurations()
	 */
	List getConfigurations();

	/**
	 * Unsets the value of the '{@link com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration#getConfigurations <em>Configurations</em>}' reference list.
	 * @see #isSetConfigurations()
	 * @see #getConfigurations()
	 */
	void unsetConfigurations();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration#getConfigurations <em>Configurations</em>}' reference list is set.
	 * @return whether the value of the '<em>Configurations</em>' reference list is set.
	 * @see #unsetConfigurations()
	 * @see #getConfigurations()
	 */
	boolean isSetConfigurations();

} // ComponentConfiguration
