/*
 * Creates the configuration model objects, either directly or reflectively from an EClass whose
 * classifier id selects the implementation class. init prefers a factory already registered under
 * the package namespace URI and otherwise builds a new one; a failed registry lookup is logged and
 * does not propagate.
 */
package com.ibm.team.rtc.common.internal.configuration.impl;

import com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration;
import com.ibm.team.rtc.common.internal.configuration.Configuration;
import com.ibm.team.rtc.common.internal.configuration.ConfigurationFactory;
import com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class ConfigurationFactoryImpl extends EFactoryImpl implements ConfigurationFactory {
	/**
	 * Creates the default factory implementation.
	 */
	public static ConfigurationFactory init() {
		try {
			// This string matches ConfigurationPackage.eNS_URI, so a factory registered for the
			// package is reused.
			ConfigurationFactory theConfigurationFactory = (ConfigurationFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.rtc.configuration"); 
			if (theConfigurationFactory != null) {
				return theConfigurationFactory;
			}
		}
		catch (Exception exception) {
			// The failure is logged and swallowed, and control falls through to create a fresh
			// factory.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ConfigurationFactoryImpl();
	}

	public EObject create(EClass eClass) {
		// Only classifier ids 0 and 2 are concrete; the facade classes, ids 1 and 3, are
		// interfaces, so passing ConfigurationFacade (id 3) reaches the default case and throws.
		switch (eClass.getClassifierID()) {
			case ConfigurationPackage.COMPONENT_CONFIGURATION: return (EObject)createComponentConfiguration();
			case ConfigurationPackage.CONFIGURATION: return (EObject)createConfiguration();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public ComponentConfiguration createComponentConfiguration() {
		ComponentConfigurationImpl componentConfiguration = new ComponentConfigurationImpl();
		return componentConfiguration;
	}

	public Configuration createConfiguration() {
		ConfigurationImpl configuration = new ConfigurationImpl();
		return configuration;
	}

	public ConfigurationPackage getConfigurationPackage() {
		return (ConfigurationPackage)getEPackage();
	}

	/**
	 * Static shortcut to the package singleton, which builds the package on first use.
	 */
	public static ConfigurationPackage getPackage() {
		return ConfigurationPackage.eINSTANCE;
	}

} //ConfigurationFactoryImpl
