package com.ibm.team.rtc.common.internal.configuration;

import com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * @see com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage
 */
public interface ConfigurationFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 */
	ConfigurationFactory eINSTANCE = ConfigurationFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Component Configuration</em>'.
	 * @return a new object of class '<em>Component Configuration</em>'.
	 */
	ComponentConfiguration createComponentConfiguration();

	/**
	 * Returns a new object of class '<em>Configuration</em>'.
	 * @return a new object of class '<em>Configuration</em>'.
	 */
	Configuration createConfiguration();

	/**
	 * Returns the package supported by this factory.
	 * @return the package supported by this factory.
	 */
	ConfigurationPackage getConfigurationPackage();

} //ConfigurationFactory
